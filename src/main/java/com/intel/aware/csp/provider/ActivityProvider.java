/*
 * Publishes activity data as a custom context state, tagged with this URN and read from an
 * ActivityDataLooper by the shared base provider.
 */
package com.intel.aware.csp.provider;

import com.intel.aware.csp.datalooper.ActivityDataLooper;
import com.intel.aware.csp.datalooper.DataLooper;

public class ActivityProvider extends SimpleBaseProvider {

	static final String URI = "urn:x-intel:context:type:custom:aware-activity";
	
	@Override
	protected String getURI() {
		return URI;
	}

	@Override
	protected DataLooper createDataLooper() {
		return new ActivityDataLooper();
	}

}
