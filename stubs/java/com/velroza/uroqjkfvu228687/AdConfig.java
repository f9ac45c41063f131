// Stand-in for the Airpush SDK's configuration (the SDK's core is not in the tree): the app-wide
// listener, placement and test mode, and a video ad's settings, which keep their defaults as no
// ad server sends any.
package com.velroza.uroqjkfvu228687;

public class AdConfig {
    public enum AdType {
        smartwall
    }

    private static AdListener adListener;
    private static int placementId;

    public static AdListener getAdListener() {
        return adListener;
    }

    public static void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public static int getPlacementId() {
        return placementId;
    }

    public static void setPlacementId(int id) {
        placementId = id;
    }

    public static boolean isTestMode() {
        return false;
    }

    int getEnableIframe() {
        return 0;
    }

    int getTagTypeContentbar() {
        return 0;
    }

    boolean isSdkRedirect() {
        return false;
    }

    String getTrackUrl() {
        return null;
    }

    long getClickRefreshTime() {
        return 0;
    }

    long getCloseRefreshTime() {
        return 0;
    }

    String getCicon() {
        return null;
    }

    boolean isAddClose() {
        return true;
    }

    long getCloseDelay() {
        return 0;
    }

    long getDelay() {
        return 0;
    }

    int getDoubleClick() {
        return 0;
    }
}
