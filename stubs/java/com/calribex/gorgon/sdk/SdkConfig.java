// Stand-in for the Gorgon SDK's configuration (the SDK's core is not in the tree): no app id is
// configured.
package com.calribex.gorgon.sdk;

public class SdkConfig {
    private static final SdkConfig instance = new SdkConfig();

    public static SdkConfig getInstance() {
        return instance;
    }

    public String getAppId() {
        return null;
    }
}
