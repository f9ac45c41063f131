// Stand-in for the Airpush SDK's VAST icon (the SDK's core is not in the tree): the addresses
// that a click on the icon reports to.
package com.velroza.uroqjkfvu228687;

import java.util.Set;

class VastIcon {
    private final Set<String> iconClickTracking;

    VastIcon(Set<String> iconClickTracking) {
        this.iconClickTracking = iconClickTracking;
    }

    Set<String> getIconClickTracking() {
        return iconClickTracking;
    }
}
