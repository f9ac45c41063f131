// Stand-in for the Gorgon SDK's ad item (the SDK's core is not in the tree): an ad's link.
package com.calribex.gorgon.sdk.ad;

public class AdItem {
    private final String url;

    public AdItem(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
