package com.velroza.uroqjkfvu228687;

import android.view.View;

import java.util.Set;

import org.apache.http.message.BasicNameValuePair;

/**
 * Handles a tap on the ad icon. It opens the icon's click URL. When the icon has click-tracking
 * URLs, it queues an icon-click tracking pair on the layout and hands those URLs to the layout to
 * send. It reaches all state through the parent chain of the captured callback.
 */
final class VpaidLayout$6$1$1 implements View.OnClickListener
{
    final IconLoadedCallback outer;
    
    VpaidLayout$6$1$1(final IconLoadedCallback outer) {
        this.outer = outer;
    }
    
    public final void onClick(final View view) {
        try {
            IntentUtils.openUrl(outer.parent.layout.context, outer.parent.clickUrl);
            final Set iconClickTracking = outer.parent.icon.getIconClickTracking();
            if (iconClickTracking != null && !iconClickTracking.isEmpty()) {
                final String[] array = new String[iconClickTracking.size()];
                iconClickTracking.toArray(array);
                AdLog.debug("Sending icon click tracking: ");
                outer.parent.layout.trackingParams.add(new BasicNameValuePair("iconClick", "1"));
                VpaidLayout.access$6600(outer.parent.layout, array);
            }
        }
        catch (Exception ex) {
            AdLog.error("Icon clicked failed:" + ex.getMessage());
        }
        // This sits outside the try, so it runs even when opening or tracking failed: a started or
        // prepared video stops and the click refresh is scheduled.
        if (outer.parent.layout.videoView != null && (outer.parent.layout.playbackStarted || outer.parent.layout.playbackPrepared)) {
            outer.parent.layout.videoView.stopPlayback();
        }
        outer.parent.layout.scheduleRefresh(outer.parent.layout.adConfig.getClickRefreshTime());
    }
}
