// Stand-in for the data SDK's wrapper of the Mobknow network (the SDK's core and the network's own
// SDK are not in the tree): see NetworkWrapper.
package com.soldavex.data.monetization.android.sdk.networks.wrappers;

import android.app.Application;

import com.soldavex.data.monetization.android.sdk.credentials.NetworkCredential;

public class MobknowNetworkWrapper extends NetworkWrapper {
    public static final String CREDENTIAL_KEY = "mobknow";

    public MobknowNetworkWrapper(Application application, NetworkCredential credential) {
        super(application, credential);
    }
}
