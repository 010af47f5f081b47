// Stand-in for the context framework (the host program that loads providers): a provider it starts and stops.
package com.intel.context.provider;

import android.content.Context;
import android.os.Bundle;

import com.intel.exception.ContextProviderException;

public interface IStateProvider {
    void start(Context context, IProviderPublisher publisher, Bundle options) throws ContextProviderException;

    void stop();
}
