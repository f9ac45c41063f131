// Stand-in for the background SDK's service starter (the SDK's core is not in the tree): starts
// the SDK's service; where the system refuses a background start, the exception reaches the
// caller.
package com.obletia.classes;

import android.content.Context;
import android.content.Intent;

import com.obletia.m1w.sdk.framework.AnaSDKService;

public class ServiceStarter {
    public ServiceStarter(Context context) {
        context.startService(new Intent(context, AnaSDKService.class));
    }
}
