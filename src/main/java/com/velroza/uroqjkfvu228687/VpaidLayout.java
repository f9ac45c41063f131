// Stand-in for the Airpush SDK's video ad layout (VpaidLayout; the SDK's core is not in the tree
// and no registry serves it), holding the members that its pieces in this folder use
// (VpaidLayout$ContentBarView, VpaidLayout$EndcardWebView and their listeners). It plays no
// video and sends no tracking request: tracking addresses are only logged.
package com.velroza.uroqjkfvu228687;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.VideoView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;

public class VpaidLayout extends FrameLayout {
    final Context context;
    final Handler handler = new Handler(Looper.getMainLooper());
    final List<NameValuePair> trackingParams = new ArrayList<>();
    final AdConfig adConfig = new AdConfig();
    final AdListener adListener = AdConfig.getAdListener();
    final Runnable timerRunnable = () -> { };
    VideoView videoView;
    VideoOverlay overlay;
    boolean playbackStarted;
    boolean playbackPrepared;
    boolean closeHidden;
    boolean closeOnTop;

    public VpaidLayout(Context context) {
        super(context);
        this.context = context;
    }

    static void access$6600(VpaidLayout layout, String[] trackingUrls) {
        AdLog.debug("Tracking not sent (no ad server): " + Arrays.toString(trackingUrls) + " " + layout.trackingParams);
    }

    static void access$7200(VpaidLayout layout, boolean visible) {
    }

    void scheduleRefresh(long delayMillis) {
        AdLog.debug("No ad server: no refresh in " + delayMillis + " ms");
    }

    void closeAndRefresh(View view, long delayMillis) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        scheduleRefresh(delayMillis);
    }
}
