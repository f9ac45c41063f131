// Stand-in for the Airpush SDK's ad response (the SDK's core is not in the tree): reads an ad's
// type, size, refresh interval and content from the JSON it is given. No ad server sends one.
package com.velroza.uroqjkfvu228687;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

class AdResponse {
    private final JSONObject json;
    private String adType;
    private int width;
    private int height;
    private int refreshInterval;
    private int urlMode;
    private String adUrl;
    private String inlineContent;
    private String mraidContent;

    AdResponse(Context context, JSONObject json) {
        this.json = json;
    }

    void parseAd() throws JSONException {
        parseCommon();
        inlineContent = json.optString("content", null);
    }

    void parseMraidAd() throws JSONException {
        parseCommon();
        mraidContent = json.optString("content", null);
    }

    private void parseCommon() throws JSONException {
        adType = json.getString("adtype");
        width = json.optInt("width");
        height = json.optInt("height");
        refreshInterval = json.optInt("refresh");
        urlMode = json.optInt("urlmode");
        adUrl = json.optString("adurl", "");
    }

    String getAdType() {
        return adType;
    }

    int getWidth() {
        return width;
    }

    int getHeight() {
        return height;
    }

    int getRefreshInterval() {
        return refreshInterval;
    }

    int getUrlMode() {
        return urlMode;
    }

    String getAdUrl() {
        return adUrl;
    }

    String getInlineContent() {
        return inlineContent;
    }

    String getMraidContent() {
        return mraidContent;
    }
}
