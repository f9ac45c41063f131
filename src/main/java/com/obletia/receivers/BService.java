/*
 * On any broadcast, initializes the SDK and then creates a ServiceStarter, each in its own try, so
 * a failure in the first does not block the second; failures go to ErrorReporter.
 */
package com.obletia.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obletia.reporting.ErrorReporter;
import com.obletia.classes.SdkInitializer;
import com.obletia.classes.ServiceStarter;

public class BService extends BroadcastReceiver {
	

	@Override
	public void onReceive(Context context, Intent intent) {

		
		try {
			SdkInitializer.initialize(context);
		} catch (Exception e) {
			ErrorReporter.report(context, BService.class, "", e);
		}
		
		try {
			new ServiceStarter(context);
		} catch (Exception e) {
			ErrorReporter.report(context, BService.class, "", e);
		}
		
	}

	



}
