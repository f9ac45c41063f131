// Stand-in for the Airpush SDK's icon store (the SDK's core is not in the tree): the close icon
// would be fetched from the ad's address; nothing is fetched here, so there is no icon.
package com.velroza.uroqjkfvu228687;

import android.content.Context;
import android.graphics.Bitmap;

class IconStore {
    static void loadCloseIcon(Context context, String iconUrl) {
    }

    static Bitmap getCloseIcon() {
        return null;
    }
}
