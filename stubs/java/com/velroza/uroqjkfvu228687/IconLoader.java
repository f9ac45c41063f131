// Stand-in for the Airpush SDK's icon loader (VpaidLayout's anonymous class $6, which the tree
// lacks): the layout, the icon and the address a click on it opens.
package com.velroza.uroqjkfvu228687;

class IconLoader {
    final VpaidLayout layout;
    final VastIcon icon;
    final String clickUrl;

    IconLoader(VpaidLayout layout, VastIcon icon, String clickUrl) {
        this.layout = layout;
        this.icon = icon;
        this.clickUrl = clickUrl;
    }
}
