// Stand-in for the app-wall SDK's banner result (the SDK's core is not in the tree): the view
// that BannerAdHelper built.
package com.obderen.sdk;

import android.view.View;

class BannerAdResult {
    private final View view;

    BannerAdResult(View view) {
        this.view = view;
    }

    View getView() {
        return view;
    }

    void willRotateToInterfaceOrientation(int orientation, int duration) {
    }
}
