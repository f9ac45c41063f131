/*
 * Contract for starting the SDK from an Activity or Application, reporting through a listener,
 * checking readiness, forwarding permission results and shutting it down.
 */
package com.soldavex.data.monetization.android.sdk;

import android.app.Activity;
import android.app.Application;

public interface DataMonetizationSDK {
    void destroy();

    void init(Activity activity, SoldaVexSdkInitializationListener initializationListener);

    void init(Application application, SoldaVexSdkInitializationListener initializationListener);

    boolean initialized();

    void onRequestPermissionsResult(Activity activity, int requestCode,
                                    String[] permissions,
                                    int[] grantResults);
}
