// Stand-in for the data SDK's network wrapper base (the SDK's core is not in the tree): the data
// networks' own SDKs are not here either, so no wrapper is ever enabled and each call does
// nothing.
package com.soldavex.data.monetization.android.sdk.networks.wrappers;

import android.app.Activity;
import android.app.Application;

import com.soldavex.data.monetization.android.sdk.credentials.NetworkCredential;

import org.json.JSONObject;

public abstract class NetworkWrapper {
    protected final Application application;
    protected final NetworkCredential credential;

    NetworkWrapper(Application application, NetworkCredential credential) {
        this.application = application;
        this.credential = credential;
    }

    public static JSONObject getNetworkInfo() {
        return new JSONObject();
    }

    public boolean isEnabled() {
        return false;
    }

    public void init() {
    }

    public void updateStatus() {
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    }
}
