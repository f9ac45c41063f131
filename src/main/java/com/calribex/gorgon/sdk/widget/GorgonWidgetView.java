/*
 * Shows an ad as one ImageButton with a transparent background filling a FrameLayout, and opens
 * the ad's URL when it is tapped. Each constructor calls setUp, which resets the children, builds
 * the button and its click handler, and sets the view's alpha to 0. The view therefore stays
 * invisible until the alpha is raised. A tap reads the ad field at that moment, launches an
 * ACTION_VIEW intent for its URL, then posts the registered AdClickCallback. The standard click
 * and touch listener setters do not install listeners, so callbacks go through
 * setOnClickEventListener.
 */
package com.calribex.gorgon.sdk.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.calribex.gorgon.sdk.ad.AdItem;
import com.calribex.gorgon.sdk.util.GorgonLogger;

import java.lang.ref.WeakReference;

public class GorgonWidgetView extends FrameLayout {

    // Context
    protected Context appContext;

    // Ad View
    protected ImageView adButton;

    // Click Callback
    protected WeakReference<AdClickCallback> adClickCallback;

    // Ad Item
    protected AdItem ad;

    public GorgonWidgetView(@NonNull Context context) {
        super(context);
        setUp(context);
    }

    public GorgonWidgetView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setUp(context);
    }

    public GorgonWidgetView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setUp(context);
    }

    protected void setUp(Context context) {

        // Context
        appContext = context;

        // Remove already added children
        if (getChildCount() != 0) {
            // Clearing existing children means a repeated setUp call replaces the button instead
            // of adding a second one.
            removeAllViews();
        }

        // Ad View
        adButton = new ImageButton(context);
        // CENTER_CROP scales the image to cover the whole button and crops any overflow, so the ad
        // fills the view at any aspect ratio.
        adButton.setScaleType(ImageView.ScaleType.CENTER_CROP);
        adButton.setBackgroundColor(Color.TRANSPARENT);
        addView(adButton);

        // Click Listener
        adButton.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The ad is read at tap time, not at setup, so it can be assigned after
                        // construction. Until it is, taps only log.
                        if (ad == null) {
                            GorgonLogger.log(getClass(), "Unable to process BANNER click due to null ad}");
                            return;
                        }

                        // Start view intent
                        appContext.startActivity(
                                new Intent(Intent.ACTION_VIEW,
                                        Uri.parse(ad.getUrl())));

                        // Click callback
                        if (adClickCallback != null && adClickCallback.get() != null) {
                            // Posts the callback to the view's UI thread after the view intent
                            // has started.
                            if (appContext != null) {
                                GorgonWidgetView widget = GorgonWidgetView.this;
                                if (widget != null) {
                                    // onAdClicked runs in a later pass of the UI message loop, not
                                    // inside this click handler.
                                    widget.post(
                                            new Runnable() {
                                                @Override
                                                public void run() {
                                                    adClickCallback.get().onAdClicked();
                                                }
                                            });
                                }
                            }
                        }
                    }
                }
        );

        // Alpha
        setAlpha(0.0f);
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        // This override only logs, so a listener passed here is never installed and taps reach
        // only the inner button's handler.
        GorgonLogger.log(getClass(),
                "Please Implement 'setOnClickEventListener' for click callbacks");
    }

    @Override
    public void setOnTouchListener(OnTouchListener l) {
        GorgonLogger.log(getClass(),
                "Please Implement 'setOnClickEventListener' for click callbacks");
    }

    public void setOnClickEventListener(AdClickCallback p) {
        // Only a weak reference is kept, so the caller must hold the callback elsewhere or it may
        // be collected and never called.
        adClickCallback = new WeakReference<AdClickCallback>(p);
    }

    public interface AdClickCallback {
        void onAdClicked();
    }
}
