// Stand-in for the Airpush SDK's icon-loaded callback (VpaidLayout's anonymous class $6$1, which
// the tree lacks): the loader that the icon's click listener reads.
package com.velroza.uroqjkfvu228687;

class IconLoadedCallback {
    final IconLoader parent;

    IconLoadedCallback(IconLoader parent) {
        this.parent = parent;
    }
}
