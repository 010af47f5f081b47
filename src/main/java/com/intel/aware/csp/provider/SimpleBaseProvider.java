/*
 * Adapts a DataLooper to the context framework's state-provider interface. start keeps the
 * publisher and starts the looper with the bundle's "option" value. Each string the looper
 * reports, data or error, is parsed as JSON, wrapped in a Custom item under the subclass's URI and
 * published. stop halts the looper.
 */
package com.intel.aware.csp.provider;

import android.content.Context;
import android.os.Bundle;

import com.intel.aware.csp.datalooper.DataLooper;
import com.intel.context.item.Custom;
import com.intel.context.provider.IProviderPublisher;
import com.intel.context.provider.IStateProvider;
import com.intel.exception.ContextProviderException;

import org.json.JSONObject;

public abstract class SimpleBaseProvider implements IStateProvider {
	
	private IProviderPublisher mPublisher;
	
    private DataLooper mDataLooper;
    
    protected abstract String getURI();
    
    protected abstract DataLooper createDataLooper();
    
    public SimpleBaseProvider() {
    	// Runs inside the superclass constructor, before subclass instance fields are initialized,
    	// so createDataLooper must not depend on them.
    	mDataLooper = createDataLooper();
    }
    
    private DataLooper.Callback mListener = new DataLooper.Callback() {
		@Override
		public void onData(String str) throws Exception {
			Custom customState = new Custom(getURI());
			JSONObject valueJSON = new JSONObject(str);
			customState.setCustomValue(valueJSON);
			mPublisher.updateState(customState);
		}
		
		// Errors are published exactly like data, so the error string must also be a JSON object
		// or the parse throws.
		@Override
		public void onError(String str) throws Exception {
			Custom customState = new Custom(getURI());
			JSONObject valueJSON = new JSONObject(str);
			customState.setCustomValue(valueJSON);
			mPublisher.updateState(customState);
		}
	};
	
	@Override
	public void start(Context context, IProviderPublisher publisher, Bundle options) throws ContextProviderException {
		// Stored before the looper starts so its callbacks find a publisher to update.
		mPublisher = publisher;
		String option = null;
		try {
			// A missing key yields null, which is passed on to the looper; a null bundle throws
			// here and surfaces as ContextProviderException.
			option = options.getString("option");
		} catch (Exception e) {
			e.printStackTrace();
			throw new ContextProviderException();
		}
		try {
			mDataLooper.start(context, mListener, option);
		} catch (Exception e) {
			e.printStackTrace();
			throw new ContextProviderException();
		}
	}

	@Override
	public void stop() {
		try {
			// Failures while stopping are logged and not rethrown.
			mDataLooper.stop();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
