/*
 * Shows a companion ad in a full-size WebView that serves as the owning layout's content bar. The
 * constructor picks what to load from the layout config and the parsed companion: an iframe URL,
 * an HTML URL, inline HTML, or generated markup for a static image with a click-through link.
 * Clicks arrive through handleClick or the static access$ helpers, open the target, then funnel
 * into onCompanionClick. On failure they fall back to close, which hides the view. Tracking names,
 * log text, markup pieces, MIME type and charset are produced by decode over strData.
 */
package com.velroza.uroqjkfvu228687;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import java.net.URLEncoder;
import java.util.Set;

import org.apache.http.message.BasicNameValuePair;

public class VpaidLayout$ContentBarView extends WebView
{
    /**
     * Read only through decode. Each call walks a consecutive run of these bytes, so editing one
     * entry alters every string that passes over it.
     */
    static final byte[] strData = { 109, 34, 113, -80, -5, -12, 33, -25, 16, -47, 38, -30, -2, 87, -62, 2, -7, 10, 72, -81, 8,
            82, -79, 16, 4, -2, -6, 16, 5, -14, 61, 29, 16, -48, -10, 14, -18, 62, 5, 16, -54, -9, 10, 4, 49, 18, -16,
            7, 72, -54, -9, 10, 4, 4, 17, 60, -8, -2, 20, -5, 8, -41, 4, -3, 18, -6, -3, 21, 4, -14, 85, -47, -16, 4,
            -2, -6, 16, 5, -14, 14, -2, 10, 44, 3, 33, -9, 4, -3, 18, -6, -3, 21, 4, -14, 44, -33, 0, 1, 16, -11, 3, 13,
            -3, 4, -41, 4, -3, 18, -6, -3, 87, -63, 4, -14, 85, -77, 18, -14, 2, 17, -10, 85, -64, 5, -10, 81, -75, 2,
            -2, 87, -63, 0, 72, -75, -4, 12, 3, 65, -42, 3, 6, 0, 85, -76, 15, 3, -15, 6, 3, 16, 4, 71, -70, -2, 81,
            -80, 17, -6, 13, 34, -38, 13, 4, 5, -14, 17, 36, -38, 6, 9, -5, 52, 29, -42, 3, 6, 0, 85, -76, 15, 3, -15,
            6, 3, 16, 4, 71, -70, -2, 81, -80, 17, -6, 13, 34, -38, 13, 4, 5, -14, 17, 30, -33, 0, 1, 16, -11, 3, 13,
            -3, -1, 8, 55, 29, -9, 4, -3, 18, -6, -3, 21, 4, -14, 38, -30, 14, -6, -9, 4, -3, 18, -6, -3, 21, 4, -14,
            50, -27, -8, 3, 10, -62, -8, -5, 58, 25, 4, 17, 28, -8, 18, -4, 46, -47, -16, 4, -2, -6, 16, 5, -14, 87,
            -82, 6, 9, 53, 29, -16, -9, -1, 15, -6, 16, -11, 86, -65, 2, -12, 22, -5, 0, -4, 86, -67, -6, 0, 85, -32,
            -41, 4, -3, 18, -6, -3, 87, -63, 4, -14, 85, -62, -14, 16, 72, -75, 2, -2, 87, -77, 1, 16, -11, 17, -6, -3,
            87, -70, -2, 81, -79, 16, -11, 6, 4, 4, -2, 17, 58, -41, -9, 10, 4, 49, 5, -41, 6, 7, 0, 41, 5, -52, 2, -2,
            16, 10, 42, 23, 13, -88, 17, 15, -14, 14, 1, -2, 55, 13, -8, -50, 18, 0, 3, -2, -2, 10, 48, 13, -8, -63, 68,
            16, -65, 2, -2, 16, 10, 42, 5, 16, -54, 6, 7, 0, 41, 5, -35, -10, 14, -18, 62, -9, 4, -3, 18, -6, -3, 21, 4,
            -14, 48, -42, 3, 6, 0, -34, 68, -69, -7, 16, 2, 44, 25, -16, 4, -2, -6, 16, 5, -14, 87, -82, 6, 9, 79, -70,
            -7, 86, -75, -4, 12, 3, 53, 29, -9, 4, -3, 18, -6, -3, 21, 4, -14, 34, -23, -3, -12, 10, 44, -47, -16, 4,
            -2, -6, 16, 5, -14, 87, -82, 6, 9, 53, 29, -48, 24, 1, -8, -1, 14, -3, 4, -73, 0, 6, 9, 50, -20, -42, -1, 9,
            74, -80, 4, 18, 41, 25 };
    /**
     * Combined with bit masks to form some decode arguments, so its value is part of those
     * strings.
     */
    static int seed = 125;
    /**
     * Set true on every down touch and reset to false at the start of handleClick.
     */
    boolean touching;
    final VpaidLayout layout;
    /**
     * Marks a companion that could not be shown. The impression helper then closes the view
     * instead of sending tracking.
     */
    boolean loadFailed = false;
    /**
     * The constructor exposes this to page scripts under a decoded name.
     */
    Object jsBridge = new ContentBarJsBridge(this);
    final XmlParser$CompanionAdParser companionAd;

    /**
     * Opens an action target with a value, then runs the shared click path. If opening or tracking
     * throws, the error is logged and the view closes.
     */
    static void access$5000(final VpaidLayout$ContentBarView view, final String value, final String target) {
        try {
            IntentUtils.openAction(view.getContext(), target, value);
            view.onCompanionClick(decode(strData[135], strData[30], strData[82] - 1));
        }
        catch (Exception ex) {
            final byte errorLength = strData[20];
            AdLog.logException(decode(errorLength, errorLength | 0x17, strData[35]), ex);
            view.close();
        }
    }

    /**
     * Marks the load as failed and always returns true.
     */
    static boolean access$6600(final VpaidLayout$ContentBarView view, final boolean flag) {
        view.loadFailed = true;
        return true;
    }

    /**
     * Opens a plain link, then runs the shared click path with its own decoded tracking name. Any
     * failure is logged and the view closes.
     */
    static void access$6800(final VpaidLayout$ContentBarView view, final String target) {
        try {
            IntentUtils.openLink(view.getContext(), target);
            view.onCompanionClick(decode(strData[101], strData[30], 248));
        }
        catch (Exception ex) {
            final byte errorLength = strData[20];
            AdLog.logException(decode(errorLength, errorLength | 0x17, strData[35]), ex);
            view.close();
        }
    }

    /**
     * A failed load closes the view. Otherwise a tracking pair is queued, and the companion's
     * tracking-event URLs are copied into an array and passed to the layout to send. Errors are
     * logged, not rethrown.
     */
    static void access$6900(final VpaidLayout$ContentBarView view) {
        try {
            if (view.loadFailed) {
                view.close();
            }
            else {
                view.layout.trackingParams.add(new BasicNameValuePair(decode(strData[58] - 1, strData[30], 390), decode(strData[96], -strData[99], 430)));
                final Set trackingEventMap = view.companionAd.getTrackingEventMap();
                if (trackingEventMap != null && !trackingEventMap.isEmpty()) {
                    final String[] array = new String[trackingEventMap.size()];
                    trackingEventMap.toArray(array);
                    VpaidLayout.access$6600(view.layout, array);
                }
            }
        }
        catch (Exception ex) {
            AdLog.error(decode(strData[337], seed >>> 2, 302) + ex.getMessage());
        }
    }
    
    /**
     * Requires a non-null companion and throws NullPointerException before any view setup
     * otherwise. It configures a full-size, scroll-bar-free view with JavaScript on and no cache,
     * then loads content in a fixed priority order.
     */
    @SuppressLint({ "SetJavaScriptEnabled" })
    public VpaidLayout$ContentBarView(final VpaidLayout layout, final Context context, final XmlParser$CompanionAdParser companionAd) {
        super(context);
        this.layout = layout;
        if (companionAd == null) {
            throw new NullPointerException(decode(strData[1], strData[31], 371));
        }
        this.companionAd = companionAd;
        this.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
        // -16777216 is 0xFF000000, opaque black.
        this.setBackgroundColor(-16777216);
        this.setVerticalScrollBarEnabled(false);
        this.setHorizontalScrollBarEnabled(false);
        this.addJavascriptInterface(this.jsBridge, decode(strData[24], strData[151], 418));
        // 33554432 is 0x02000000, View.SCROLLBARS_OUTSIDE_OVERLAY.
        this.setScrollBarStyle(33554432);
        final WebSettings settings = this.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setUseWideViewPort(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(false);
        // 2 is WebSettings.LOAD_NO_CACHE, so pages are not served from the cache.
        settings.setCacheMode(2);
        try {
            // Any Throwable from setting the plugin state is swallowed so construction goes on.
            if (Build.VERSION.SDK_INT >= 8) {
                settings.setPluginState(WebSettings.PluginState.ON);
            }
        }
        catch (Throwable t) {}
        this.setWebViewClient(new ContentBarWebClient(this, layout));
        // The iframe URL comes first when iframes are enabled. Otherwise the HTML value is loaded
        // as a URL for tag type 0 or as inline markup for tag type 1, and anything else falls to
        // the static image. For example, enableIframe 1 with an empty iframe URL and tag type 1
        // reaches the inline branch.
        if (layout.adConfig.getEnableIframe() == 1 && this.companionAd.getIframeUrl() != null && !this.companionAd.getIframeUrl().isEmpty()) {
            this.loadUrl(this.companionAd.getIframeUrl());
        }
        else if (layout.adConfig.getTagTypeContentbar() == 0 && this.companionAd.getHtmlUrl() != null && !this.companionAd.getHtmlUrl().isEmpty()) {
            this.loadUrl(this.companionAd.getHtmlUrl());
        }
        else if (layout.adConfig.getTagTypeContentbar() == 1 && this.companionAd.getHtmlUrl() != null && !this.companionAd.getHtmlUrl().isEmpty()) {
            // Here the HTML value is used as document text, not fetched; the base and history URLs
            // are null.
            final String htmlUrl = this.companionAd.getHtmlUrl();
            final byte mimeLength = strData[20];
            this.loadDataWithBaseURL(null, htmlUrl, decode(mimeLength, mimeLength | 0x46, 430), decode(strData[24], strData[422], 422), null);
        }
        else {
            // The static image needs both an image URL and a click-through. Without either, the
            // load is flagged failed and a NullPointerException leaves the constructor.
            if (this.companionAd.getStaticUrl() == null || this.companionAd.getStaticUrl().isEmpty() || this.companionAd.getCompanionClickThrough() == null || this.companionAd.getCompanionClickThrough().isEmpty()) {
                this.loadFailed = true;
                throw new NullPointerException(decode(strData[55], strData[82], 208));
            }
            // Builds the markup for a static image companion
            final StringBuilder sb = new StringBuilder();
            final StringBuilder append = sb.append(decode(strData[37], strData[278], 148));
            final String prefix = decode(strData[20], strData[278], strData[18]);
            // Companion values are HTML-escaped before being spliced into the markup, so quotes
            // and angle brackets in them stay text.
            final String companionClickThrough = TextUtils.htmlEncode(this.companionAd.getCompanionClickThrough());
            final byte suffixLength = strData[97];
            append.append(prefix + companionClickThrough + decode(suffixLength, suffixLength, suffixLength));
            final String imagePrefix = decode(strData[169], strData[278], strData[96]);
            final String staticUrl = TextUtils.htmlEncode(this.companionAd.getStaticUrl());
            final byte separatorLength = strData[140];
            final byte separatorStart = strData[97];
            final String separator = decode(separatorLength, separatorStart, separatorStart | 0xea);
            // String.valueOf turns a missing alt text into the text null rather than throwing.
            final String altText = TextUtils.htmlEncode(String.valueOf(this.companionAd.getAltText()));
            final byte trailerLength = strData[47];
            final byte trailerStart = strData[97];
            final String html = sb.append(imagePrefix + staticUrl + separator + altText + decode(trailerLength, trailerStart, trailerStart | 0x1d6))
                    .append(decode(strData[101], strData[278], 443)).toString();
            final byte mimeLength = strData[20];
            this.loadDataWithBaseURL(null, html, decode(mimeLength, mimeLength | 0x46, 430), decode(strData[24], -strData[9], 229), null);
        }
    }

    /**
     * The shared end of every click: queues a tracking pair named s, sends the companion's
     * click-tracking URLs, stops any video, calls the layout helper, cancels the timer runnable,
     * notifies the listener and schedules a refresh after the click delay. An exception skips the
     * remaining steps and is only logged.
     */
    private void onCompanionClick(final String s) {
        try {
            this.layout.trackingParams.add(new BasicNameValuePair(s, decode(strData[96], -strData[99], 430)));
            final Set companionClickTracking = this.companionAd.getCompanionClickTracking();
            if (companionClickTracking != null && !companionClickTracking.isEmpty()) {
                final String[] array = new String[companionClickTracking.size()];
                companionClickTracking.toArray(array);
                VpaidLayout.access$6600(this.layout, array);
            }
            if (this.layout.videoView != null) {
                this.layout.videoView.stopPlayback();
            }
            VpaidLayout.access$7200(this.layout, false);
            // Removing the callbacks keeps the layout's pending timer runnable from firing after
            // the click.
            this.layout.handler.removeCallbacks(this.layout.timerRunnable);
            if (this.layout.adListener != null) {
                this.layout.adListener.onAdClickedListener();
            }
            this.layout.scheduleRefresh(this.layout.adConfig.getClickRefreshTime());
        }
        catch (Exception ex) {
            final int errorLength = -strData[384];
            AdLog.error(decode(errorLength, errorLength - 4, 337) + ex.getMessage());
        }
    }
    
    /**
     * Queues a tracking pair, stops loading and sets visibility 8, View.GONE. Unlike the end card,
     * it schedules no refresh.
     */
    final void close() {
        try {
            this.layout.trackingParams.add(new BasicNameValuePair(decode(strData[35], strData[30], strData[274]), decode(strData[96], -strData[99], 430)));
            this.stopLoading();
            this.setVisibility(8);
        }
        catch (Exception ex) {
            final int errorLength = -strData[384];
            AdLog.error(decode(errorLength, errorLength - 4, 337) + ex.getMessage());
        }
    }
    
    /**
     * Synchronized so clicks are handled one at a time. A null or empty target only logs an error.
     * Otherwise the link is opened directly when the config asks for SDK redirect, or wrapped in
     * the track URL, and then onCompanionClick runs. Any failure logs and closes the view.
     */
    final synchronized void handleClick(String str) {
        this.touching = false;
        try {
            if (str != null && !str.equals("")) {
                AdLog.debug(decode(strData[462], strData[31], 414));
                if (this.layout.adConfig.isSdkRedirect()) {
                    new StringBuilder().append(decode(strData[54], seed & 0xaf, 225)).append(str);
                    AdLog.trace();
                    IntentUtils.openUrl(this.getContext(), str);
                }
                else {
                    // The target is URL-encoded with a decoded charset name so it can be appended
                    // after the track URL.
                    final String encoded = URLEncoder.encode(str, decode(strData[24], -strData[9], 229));
                    final String trackUrl = this.layout.adConfig.getTrackUrl();
                    // Built before the check. When trackUrl is null or empty, this value is
                    // dropped and the raw target is opened.
                    final String trackedUrl = trackUrl + decode(strData[28], strData[96], strData[140]) + encoded;
                    // Routes the click through the tracking URL when one is set
                    if (trackUrl != null && !trackUrl.isEmpty()) {
                        str = trackedUrl;
                    }
                    final StringBuilder sb = new StringBuilder();
                    final byte messageLength = strData[54];
                    final int messageStart = -strData[237];
                    sb.append(decode(messageLength, messageStart, messageStart + 4)).append(str);
                    AdLog.trace();
                    IntentUtils.openUrl(this.getContext(), str);
                }
                this.onCompanionClick(decode(strData[101], strData[30], 261));
            }
            else {
                AdLog.error(decode(strData[67], strData[82], -strData[122]));
            }
        }
        catch (Exception ex) {
            AdLog.logException(decode(strData[67], seed & 0xaa, 464), ex);
            this.close();
        }
    }
    
    @Override
    public boolean dispatchTouchEvent(final MotionEvent motionEvent) {
        boolean handled;
        // Action 0 is MotionEvent.ACTION_DOWN. Both branches pass the event on; only a down also
        // sets touching.
        if (motionEvent.getAction() == 0) {
            this.touching = true;
            handled = super.dispatchTouchEvent(motionEvent);
        }
        else {
            handled = super.dispatchTouchEvent(motionEvent);
        }
        return handled;
    }

    // Decodes a string from the obfuscated byte table
    static String decode(final int length, final int start, final int offset) {
        // Reading starts after index 474 - offset, and the first output byte is start + 38. For
        // offset 430, the loop reads from index 45 onward.
        int index = 474 - offset;
        int value = start + 38;
        final byte[] data = VpaidLayout$ContentBarView.strData;
        // The result has length + 1 bytes, so every index read must stay inside strData or
        // ArrayIndexOutOfBoundsException is thrown.
        final int size = length + 1;
        final byte[] bytes = new byte[size];
        final int last = size - 1;
        int pos;
        if (data == null) {
            value = -value + index + 3;
            pos = 0;
        }
        else {
            pos = 0;
        }
        while (true) {
            bytes[pos] = (byte) value;
            final int next = pos + 1;
            if (pos == last) {
                // The hibyte-0 constructor maps each byte to a char from 0 to 255; intern returns
                // one shared instance per distinct text.
                return new String(bytes, 0).intern();
            }
            index++;
            // Each next byte is the previous byte minus the next table entry plus 3, so changing
            // one byte shifts all the bytes after it.
            value = -data[index] + value + 3;
            pos = next;
        }
    }
}
