/*
 * Loads the provider by reflection, starts it under Robolectric with the application context and
 * prints each published state's type and value to standard output.
 */
package com.intel.aware.csp;

import android.os.Bundle;

import com.intel.context.provider.IStateProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Does the context framework's part: starts the provider named by -Dprovider with the option -Doption, prints each
 * state it publishes for about a second, then stops it.
 */
@RunWith(RobolectricTestRunner.class)
public class ProviderExample {
    @Test
    public void run() throws Exception {
        // The name is resolved inside the provider package, so -Dprovider takes a simple class
        // name, and the class needs an accessible no-argument constructor.
        IStateProvider provider = (IStateProvider) Class.forName(
                "com.intel.aware.csp.provider." + System.getProperty("provider", "PedometerProvider"))
                .getDeclaredConstructor().newInstance();
        Bundle options = new Bundle();
        options.putString("option", System.getProperty("option", "{}"));
        provider.start(RuntimeEnvironment.getApplication(), state ->
                System.out.println(state.getType() + " " + state.getCustomValue()), options);
        // States published after this pause, before stop returns, are printed too, but nothing
        // waits for them.
        Thread.sleep(1000);
        provider.stop();
    }
}
