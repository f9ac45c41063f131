// Stand-in for the Airpush SDK's video overlay (the SDK's core is not in the tree): the frame
// over a playing video, and the room its control bar takes at the bottom.
package com.velroza.uroqjkfvu228687;

import android.content.Context;
import android.widget.FrameLayout;

class VideoOverlay extends FrameLayout {
    private final int bottomOffset;

    VideoOverlay(Context context, int bottomOffset) {
        super(context);
        this.bottomOffset = bottomOffset;
    }

    int getBottomOffset() {
        return bottomOffset;
    }
}
