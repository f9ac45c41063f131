/*
 * Shows a companion ad as a transparent, full-size WebView end card for the owning layout. The
 * constructor loads content the same way the content bar does. sendEndcardImpressiosn records a
 * tracking pair, sends tracking-event URLs and schedules the close and delay runnables. Down
 * touches are blocked until access$6900 sets impressionSent. Link and action requests go through
 * addDoubleClickButton, which may wait for a confirmation tap, and clicks finish in
 * onCompanionClick, which asks the layout to close the card and refresh.
 */
package com.velroza.uroqjkfvu228687;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.net.URLEncoder;
import java.util.Set;

import org.apache.http.message.BasicNameValuePair;

public class VpaidLayout$EndcardWebView extends WebView
{
    /**
     * Read only through decode. Its entries chain together, so editing one alters every string
     * that passes over it.
     */
    private static final byte[] strData = { 41, -52, 104, 115, -7, -14, 31, -27, 14, -49, 36, -40, 11, 2, 3, -16, 15, 69, -49,
            -18, 2, -4, -8, 14, 3, -16, 12, -4, 8, 42, 1, 31, -40, 11, 2, 3, -16, 15, 4, -2, 1, 34, -40, -2, -3, 15,
            -32, -4, 85, -64, 0, -9, 8, 70, -83, 6, 80, -81, 14, 2, -4, -8, 14, 3, -16, 59, 27, 14, -50, -12, 12, -20,
            60, 3, 14, -56, -11, 8, 2, 47, 16, -18, 5, 70, -56, -11, 8, 2, 2, 15, 58, -10, -34, 69, -64, -10, -5, 14, 5,
            -2, -20, 90, -67, 0, -14, 16, 3, -4, 4, 2, 69, -64, -2, 1, -4, -4, 8, 72, -66, -8, -2, -3, 15, 70, -64, 0,
            -12, -2, -1, 16, 2, 55, -4, 18, -7, 6, -40, 4, 7, -7, 76, -67, 0, -6, 12, -23, 90, -81, -2, 8, 1, 6, -4, 8,
            -8, 11, 2, 3, -16, 15, 22, -32, 12, -8, -8, 11, 2, 3, -16, 15, 32, -44, 1, 4, -2, -40, 11, 2, 3, -16, 15,
            69, -78, 2, 43, -32, -14, 20, -1, -4, 4, 2, 31, -43, 4, 3, 23, -17, -4, 11, -10, -7, 88, -66, 3, -10, 1, 8,
            2, 39, 1, -44, 1, 4, -2, 83, -78, 13, 1, -17, 4, 1, 14, 2, 69, -72, -4, 79, -82, 15, -8, 11, 32, -40, 11, 2,
            3, -16, 15, 34, -40, 4, 7, -7, 50, 27, -44, 1, 4, -2, 83, -78, 13, 1, -17, 4, 1, 14, 2, 69, -72, -4, 79,
            -82, 15, -8, 11, 32, -40, 11, 2, 3, -16, 15, 28, -35, -2, -1, 14, -13, 1, 11, -5, -3, 6, 53, 27, 8, -64,
            -10, -7, 56, 23, -8, 11, 2, 3, -16, 15, 28, -35, -2, -1, 14, -13, 1, 11, -5, 2, -40, 11, 69, -66, 3, -16,
            15, 69, -79, 16, -16, 0, 15, -12, 83, -66, 3, -12, 79, -77, 0, -4, 85, -65, -2, 70, -77, -6, 10, 1, 63, 2,
            15, 26, -10, 16, -6, 44, -49, -18, 2, -4, -8, 14, 3, -16, 85, -84, 4, 7, 51, 27, -18, -11, -3, 13, -8, 14,
            -13, 84, -67, 0, -14, 20, -7, -2, -6, 84, -69, -8, -2, 83, -34, -43, 2, -5, 16, -8, -5, 85, -65, 2, -16, 83,
            -64, -16, 14, 70, -77, 0, -4, 85, -79, -1, 14, -13, 15, -8, -5, 85, -72, -4, 79, -81, 14, -13, 4, 2, 2, -4,
            15, 56, -43, -11, 8, 2, 47, 3, -43, 4, 5, -2, 39, 3, -54, 0, -4, 14, 8, 40, 21, 11, -90, 15, 13, -16, 12,
            -1, -4, 53, 11, -10, -52, 16, -2, 1, -4, -4, 8, 46, 11, -10, -65, 66, 14, -67, 0, -4, 14, 8, 40, 3, 14, -56,
            4, 5, -2, 39, 3, -37, -12, 12, -20, 60, -36, 66, -71, -9, 14, 0, 42, 23, -18, -9, 11, -10, -18, 2, -4, -8,
            14, 3, -16, 85, -84, 4, 7, 77, -72, -9, 84, -77, -6, 10, 1, 51, 27, -14, 8, 42, -49, -18, 2, -4, -8, 14, 3,
            -16, 85, -84, 4, 7, 51, 27, -75, -2, 4, 7, 48, -22, -44, -3, 7, 72, -82, 2, 16, 39, 23 };
    /**
     * Masked to form some decode offsets, so its value is part of those strings.
     */
    private static int seed = 211;
    /**
     * Set on an allowed down touch and reset at the start of handleClick.
     */
    boolean touching;
    /**
     * Gates touch handling: until this is true, down touches are consumed and never reach the
     * page.
     */
    boolean impressionSent;
    final VpaidLayout layout;
    /**
     * When true, sendEndcardImpressiosn closes the card instead of recording tracking.
     */
    boolean loadFailed = false;
    /**
     * Posted by sendEndcardImpressiosn after the close delay when the config enables a close
     * control. The same instance is reused on every post.
     */
    private Runnable closeRunnable = new EndcardShowCloseTask(this);
    /**
     * Posted by sendEndcardImpressiosn after the config's delay on every load that did not fail.
     */
    private Runnable skipRunnable = new EndcardDelayTask(this);
    Object jsBridge = new EndcardJsBridge(this);
    final XmlParser$CompanionAdParser companionAd;

    /**
     * Wraps the action target and value in a callback and routes it through the optional
     * confirmation button.
     */
    static void access$5000(final VpaidLayout$EndcardWebView view, final String value, final String target) {
        view.addDoubleClickButton(new EndcardActionCallback(view, target, value));
    }

    /**
     * Flags the load as failed and always returns true.
     */
    static boolean access$6600(final VpaidLayout$EndcardWebView view, final boolean flag) {
        view.loadFailed = true;
        return true;
    }

    /**
     * Lets other classes run the shared click path with the tracking name s.
     */
    static void access$6800(final VpaidLayout$EndcardWebView view, final String s) {
        view.onCompanionClick(s);
    }

    /**
     * Enables touch handling by setting impressionSent; always returns true.
     */
    static boolean access$6900(final VpaidLayout$EndcardWebView view, final boolean flag) {
        view.impressionSent = true;
        return true;
    }

    /**
     * Like access$5000, but for a plain link target.
     */
    static void access$7100(final VpaidLayout$EndcardWebView view, final String target) {
        view.addDoubleClickButton(new EndcardLinkCallback(view, target));
    }

    /**
     * Posts the close task to the layout's handler; does nothing when the handler is null.
     */
    static void access$7200(final VpaidLayout$EndcardWebView view) {
        if (view.layout.handler != null) {
            view.layout.handler.post(new EndcardCloseTask(view));
        }
    }
    
    /**
     * Throws NullPointerException for a missing companion before any view setup. It then loads the
     * close icon that addClose later takes from IconStore, sets up a no-cache, JavaScript-enabled
     * view, and picks content in the same priority as the content bar.
     */
    @SuppressLint({ "SetJavaScriptEnabled" })
    public VpaidLayout$EndcardWebView(final VpaidLayout layout, final Context context, final XmlParser$CompanionAdParser companionAd) {
        super(context);
        this.layout = layout;
        this.companionAd = companionAd;
        if (companionAd == null) {
            final byte errorStart = strData[6];
            throw new NullPointerException(decode(errorStart, errorStart, 230));
        }
        IconStore.loadCloseIcon(context, layout.adConfig.getCicon());
        this.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
        // 0 is fully transparent, so whatever lies under the card shows through.
        this.setBackgroundColor(0);
        this.setVerticalScrollBarEnabled(false);
        this.setHorizontalScrollBarEnabled(false);
        final int bridgeStart = -strData[485];
        final byte bridgeLength = strData[38];
        this.addJavascriptInterface(this.jsBridge, decode(bridgeStart, bridgeLength, bridgeLength | 0x193));
        this.setScrollBarStyle(33554432);
        final WebSettings settings = this.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setUseWideViewPort(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(false);
        settings.setCacheMode(2);
        try {
            if (Build.VERSION.SDK_INT >= 8) {
                settings.setPluginState(WebSettings.PluginState.ON);
            }
        }
        catch (Throwable t) {}
        this.setBackgroundColor(0);
        this.setWebViewClient(new EndcardWebClient(this, layout));
        // The iframe URL comes first when enabled. Next, the HTML value loads as a URL for tag
        // type 0 or as inline markup for tag type 1; otherwise generated static-image markup is
        // used.
        if (layout.adConfig.getEnableIframe() == 1 && this.companionAd.getIframeUrl() != null && !this.companionAd.getIframeUrl().isEmpty()) {
            this.loadUrl(this.companionAd.getIframeUrl());
        }
        else if (layout.adConfig.getTagTypeContentbar() == 0 && this.companionAd.getHtmlUrl() != null && !this.companionAd.getHtmlUrl().isEmpty()) {
            this.loadUrl(this.companionAd.getHtmlUrl());
        }
        else if (layout.adConfig.getTagTypeContentbar() == 1 && this.companionAd.getHtmlUrl() != null && !this.companionAd.getHtmlUrl().isEmpty()) {
            final String htmlUrl = this.companionAd.getHtmlUrl();
            final int mimeStart = -strData[182];
            final byte mimeLength = strData[28];
            this.loadDataWithBaseURL(null, htmlUrl, decode(mimeStart, mimeLength, mimeLength | 0x1c3),
                    decode(strData[227], strData[38], 451), null);
        }
        else {
            // Without both an image URL and a click-through, the load is flagged failed and
            // construction ends with a NullPointerException.
            if (this.companionAd.getStaticUrl() == null || this.companionAd.getStaticUrl().isEmpty() || this.companionAd.getCompanionClickThrough() == null || this.companionAd.getCompanionClickThrough().isEmpty()) {
                this.loadFailed = true;
                throw new NullPointerException(decode(strData[346], strData[72], 178));
            }
            // Builds the markup for a static image companion
            final StringBuilder sb = new StringBuilder();
            final byte headStart = strData[160];
            final StringBuilder append = sb.append(decode(headStart, headStart | 0x28, 118));
            final String prefix = decode(strData[160], strData[28], strData[291]);
            // Values are HTML-escaped before going into the markup, and String.valueOf turns a
            // null alt text into the text null.
            final String companionClickThrough = TextUtils.htmlEncode(this.companionAd.getCompanionClickThrough());
            final byte suffixStart = strData[30];
            append.append(prefix + companionClickThrough + decode(suffixStart, suffixStart, suffixStart));
            final String imagePrefix = decode(strData[160], -strData[51], strData[50]);
            final String staticUrl = TextUtils.htmlEncode(this.companionAd.getStaticUrl());
            final String separator = decode(strData[30], strData[55], 252);
            final String altText = TextUtils.htmlEncode(String.valueOf(this.companionAd.getAltText()));
            final byte trailerStart = strData[30];
            final byte trailerLength = strData[138];
            final String html = sb.append(imagePrefix + staticUrl + separator + altText + decode(trailerStart, trailerLength, trailerLength | 0x210))
                    .append(decode(strData[160], strData[217], 472)).toString();
            final int mimeStart = -strData[182];
            final byte mimeLength = strData[28];
            final String mimeType = decode(mimeStart, mimeLength, mimeLength | 0x1c3);
            final byte encodingStart = strData[79];
            final byte encodingLength = strData[38];
            this.loadDataWithBaseURL(null, html, mimeType, decode(encodingStart, encodingLength, encodingLength | 0xc3), null);
        }
    }
    
    /**
     * A failed load closes the card, which also triggers a refresh. Otherwise it queues a tracking
     * pair, schedules the close runnable when the config asks for a close control, always
     * schedules the delay runnable, and hands the tracking-event URLs to the layout. Exceptions
     * are only logged, so later steps can be skipped.
     */
    protected void sendEndcardImpressiosn() {
        try {
            if (this.loadFailed) {
                this.close();
            }
            else {
                final byte nameLength = strData[80];
                final byte valueLength = strData[50];
                this.layout.trackingParams.add(new BasicNameValuePair(decode(strData[339], nameLength, nameLength | 0xe6), decode(strData[12], valueLength, valueLength | 0x1cb)));
                if (this.layout.adConfig.isAddClose()) {
                    // postDelayed takes milliseconds. Because the runnables are fields, repeated
                    // calls post the same instances again.
                    this.layout.handler.postDelayed(this.closeRunnable, this.layout.adConfig.getCloseDelay());
                }
                this.layout.handler.postDelayed(this.skipRunnable, this.layout.adConfig.getDelay());
                final Set trackingEventMap = this.companionAd.getTrackingEventMap();
                if (trackingEventMap != null && !trackingEventMap.isEmpty()) {
                    final String[] array = new String[trackingEventMap.size()];
                    trackingEventMap.toArray(array);
                    VpaidLayout.access$6600(this.layout, array);
                }
            }
        }
        catch (Exception ex) {
            AdLog.error(decode(strData[6], strData[0], 293) + ex.getMessage());
        }
    }
    
    /**
     * The shared end of a click: queues a tracking pair named s, sends click-tracking URLs and
     * notifies the listener. It then has the layout close this card and refresh after the click
     * delay. Unlike the content bar, it neither stops the video nor cancels the timer here.
     */
    private void onCompanionClick(final String s) {
        try {
            final byte valueLength = strData[50];
            this.layout.trackingParams.add(new BasicNameValuePair(s, decode(strData[12], valueLength, valueLength | 0x1cb)));
            final Set companionClickTracking = this.companionAd.getCompanionClickTracking();
            if (companionClickTracking != null && !companionClickTracking.isEmpty()) {
                final String[] array = new String[companionClickTracking.size()];
                companionClickTracking.toArray(array);
                VpaidLayout.access$6600(this.layout, array);
            }
            if (this.layout.adListener != null) {
                this.layout.adListener.onAdClickedListener();
            }
            this.layout.closeAndRefresh(this, this.layout.adConfig.getClickRefreshTime());
        }
        catch (Exception ex) {
            AdLog.error(decode(strData[6], -strData[275], 328) + ex.getMessage());
        }
    }
    
    /**
     * Queues a tracking pair, stops loading and asks the layout to close the card and refresh
     * after the close delay. Errors are only logged.
     */
    final void close() {
        try {
            final byte valueLength = strData[50];
            this.layout.trackingParams.add(new BasicNameValuePair(decode(strData[339], strData[12], 375), decode(strData[12], valueLength, valueLength | 0x1cb)));
            this.stopLoading();
            this.layout.closeAndRefresh(this, this.layout.adConfig.getCloseRefreshTime());
        }
        catch (Exception ex) {
            AdLog.error(decode(strData[6], -strData[275], 328) + ex.getMessage());
        }
    }
    
    /**
     * Synchronized so clicks are handled one at a time. A null or empty target logs an error.
     * Otherwise the target opens directly under SDK redirect or through the track URL, then
     * onCompanionClick runs. A failure logs and closes the card.
     */
    final synchronized void handleClick(String str) {
        this.touching = false;
        try {
            if (str != null && !str.equals("")) {
                AdLog.debug(decode(strData[6], strData[439], 528));
                if (this.layout.adConfig.isSdkRedirect()) {
                    new StringBuilder().append(decode(strData[458] - 1, -strData[197], seed & 0x3ef)).append(str);
                    AdLog.trace();
                    IntentUtils.openUrl(this.getContext(), str);
                }
                else {
                    final byte encodingStart = strData[79];
                    final byte encodingLength = strData[38];
                    // Encoded so the target can be appended after the track URL and a decoded
                    // separator.
                    final String encoded = URLEncoder.encode(str, decode(encodingStart, encodingLength, encodingLength | 0xc3));
                    final String trackUrl = this.layout.adConfig.getTrackUrl();
                    // Built even when trackUrl is null; it is used only when trackUrl is
                    // non-empty.
                    final String trackedUrl = trackUrl + decode(strData[50], strData[82], strData[55]) + encoded;
                    // Routes the click through the tracking URL when one is set
                    if (trackUrl != null && !trackUrl.isEmpty()) {
                        str = trackedUrl;
                    }
                    new StringBuilder().append(decode(strData[66], -strData[197], strData[196])).append(str);
                    AdLog.trace();
                    IntentUtils.openUrl(this.getContext(), str);
                }
                this.onCompanionClick(decode(strData[339], strData[337], 385));
            }
            else {
                AdLog.error(decode(strData[346], strData[439], strData[346]));
            }
        }
        catch (Exception ex) {
            AdLog.logException(decode(strData[438], strData[439], 493), ex);
            this.close();
        }
    }
    
    @Override
    public boolean dispatchTouchEvent(final MotionEvent motionEvent) {
        // Starts true so a blocked down event still reports as consumed.
        boolean handled = true;
        if (motionEvent.getAction() == 0) {
            // Touches are swallowed until the view is enabled for clicks
            if (!this.impressionSent) {
                final int warnStart = strData[274] + 1;
                final byte warnLength = strData[133];
                AdLog.warn(decode(warnStart, warnLength, warnLength | 0x181));
            }
            else {
                this.touching = true;
                handled = super.dispatchTouchEvent(motionEvent);
            }
        }
        else {
            handled = super.dispatchTouchEvent(motionEvent);
        }
        return handled;
    }
    
    /**
     * With double-click mode 1, this adds a confirmation button and defers the callback until the
     * button is tapped. In any other mode, the callback gets true at once.
     */
    private void addDoubleClickButton(final ValueCallback valueCallback) {
        if (this.layout.adConfig.getDoubleClick() == 1) {
            final float density = this.getResources().getDisplayMetrics().density;
            final Button button = new Button(this.getContext());
            button.setId(32943252);
            // Sized in dp: at density 2.0 the button is 400 by 100 pixels.
            final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int)(200.0f * density), (int)(density * 50.0f));
            // 81 is Gravity.BOTTOM | CENTER_HORIZONTAL (80 | 1), placing the button at bottom
            // center.
            layoutParams.gravity = 81;
            layoutParams.bottomMargin = 0;
            button.setLayoutParams(layoutParams);
            button.setText(decode(strData[537], strData[38], strData[537]));
            button.setTextColor(-1);
            // -16776961 is 0xFF0000FF, opaque blue; the typeface style 1 below is bold.
            button.setBackgroundColor(-16776961);
            button.setTextAppearance(this.getContext(), android.R.attr.textAppearanceMedium);
            button.setTypeface(null, 1);
            // The listener gets this root content frame so it can remove the button later.
            final FrameLayout frameLayout = (FrameLayout)this.getRootView().findViewById(android.R.id.content);
            button.setOnClickListener(new VpaidLayout$EndcardWebView$6(this, valueCallback, frameLayout, button));
            // When an overlay is present, it hosts the button instead of the root frame, and the
            // listener then leaves the button in place.
            if (this.layout.overlay != null) {
                this.layout.overlay.addView(button);
            }
            else {
                frameLayout.addView(button);
            }
        }
        else {
            valueCallback.onReceiveValue(true);
        }
    }
    
    /**
     * When the layout hides the close control, this only logs a trace. Otherwise it adds a 30 dp
     * close icon to the root content frame, top-right or bottom-right depending on closeOnTop;
     * tapping it posts the close task.
     */
    @SuppressLint({ "RtlHardcoded" })
    protected synchronized void addClose() {
        try {
            if (this.layout.closeHidden) {
                final byte messageStart = strData[66];
                final byte messageLength = strData[438];
                decode(messageStart, messageLength, messageLength | 0x197);
                AdLog.trace();
            }
            else {
                final float density = this.getResources().getDisplayMetrics().density;
                // At density 3.0 the icon is 90 by 90 pixels, and each 1 dp margin is 3 pixels.
                final int size = (int)(30.0f * density);
                final ImageView imageView = new ImageView(this.getContext());
                final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(size, size);
                if (this.layout.closeOnTop) {
                    // 53 is Gravity.TOP | RIGHT (48 | 5).
                    layoutParams.gravity = 53;
                    layoutParams.rightMargin = (int)(1.0f * density);
                    layoutParams.topMargin = (int)(density * 1.0f);
                }
                else {
                    // 85 is Gravity.BOTTOM | RIGHT (80 | 5).
                    layoutParams.gravity = 85;
                    if (this.layout.overlay != null) {
                        layoutParams.bottomMargin = this.layout.overlay.getBottomOffset();
                    }
                    layoutParams.rightMargin = (int)(density * 1.0f);
                }
                imageView.setLayoutParams(layoutParams);
                imageView.setImageBitmap(IconStore.getCloseIcon());
                imageView.setPadding(0, 0, 0, 0);
                imageView.setOnClickListener(new VpaidLayout$EndcardWebView$7(this));
                imageView.setId(439759797);
                ((FrameLayout)this.getRootView().findViewById(android.R.id.content)).addView(imageView);
            }
        }
        catch (Exception ex) {
            AdLog.logException(decode(strData[6], strData[8], seed | 0x128), ex);
        }
    }
    
    /**
     * Adds only a trace log after the standard detach handling.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        final byte messageStart = strData[6];
        final byte messageLength = strData[10];
        decode(messageStart, messageLength, messageLength | 0x148);
        AdLog.trace();
    }

    // Decodes a string from the obfuscated byte table
    private static String decode(final int start, final int length, final int offset) {
        // Uses the same chain as the content bar's decode, but with arguments ordered (start,
        // length, offset), reading after index 538 - offset and adding 1 instead of 3 per step.
        // For offset 451, reading begins at index 88.
        int index = 538 - offset;
        final byte[] data = VpaidLayout$EndcardWebView.strData;
        // Returns length + 1 bytes: the first is start + 38, and each next one is the previous
        // byte minus the next table entry plus 1.
        final int size = length + 1;
        int value = start + 38;
        final byte[] bytes = new byte[size];
        final int last = size - 1;
        int pos;
        if (data == null) {
            pos = 0;
            value = -last + index + 1;
        }
        else {
            pos = 0;
        }
        while (true) {
            bytes[pos] = (byte) value;
            if (pos == last) {
                // Hibyte 0 maps each byte to a char from 0 to 255, and the result is interned.
                return new String(bytes, 0).intern();
            }
            index++;
            pos++;
            value = -data[index] + value + 1;
        }
    }
}
