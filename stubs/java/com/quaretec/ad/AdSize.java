// Stand-in for the Quaretec ad library's ad sizes (the library's core is not in the tree and no
// registry serves it): the two sizes its callers name, in dp, and the code sent for each.
package com.quaretec.ad;

import com.quaretec.common.Constants;

public enum AdSize {
    BANNER_320x50(320, 50),
    INTERSTITIAL(Constants.BASE_WIDTH, Constants.BASE_HEIGHT);

    private final int width;
    private final int height;

    AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static AdDimension getAdSizeDimension(AdSize size) {
        return new AdDimension(size.width, size.height);
    }

    public static String getAdSizeCode(AdSize size) {
        return size.name();
    }
}
