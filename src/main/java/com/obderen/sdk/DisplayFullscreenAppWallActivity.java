/*
 * Full-screen app wall activity whose layout is built in code. onCreate runs the base setup, which
 * reads the intent, then builds a transparent frame holding a bordered placeholder and a close
 * button. initUI puts the base class's ad view into that placeholder. The border color shows
 * whether the cache indicator extra is set. After a configuration change the base class calls
 * initUI again, which re-lays-out the same ad view.
 */
package com.obderen.sdk;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * Activity for displaying AppWall 
 */
@SuppressLint("SetJavaScriptEnabled")
public class DisplayFullscreenAppWallActivity extends DisplayAppWallBase {

	private static final int VIEW_ID_TOP_LEVEL = 1;
	private static final int VIEW_ID_WEBVIEW_PLACEHOLDER = 2;

	private int borderColor;

	protected RelativeLayout webViewPlaceholder;

	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before initUI: it stores the content source that getAdView loads and creates
		// the placeholder that initUI looks up.
		oneTimeSetup();
		
		initUI();
	}

	/* (non-Javadoc)
	 * @see com.obderen.sdk.DisplayAppWallBase#oneTimeSetup()
	 */
	@Override
	protected void oneTimeSetup() {
		super.oneTimeSetup();

		// remove title bar/label
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Uses the highlight color when the indicator extra is true and black otherwise; an absent
		// extra counts as false.
		this.borderColor = 
				getIntent().getBooleanExtra(APP_WALL_CACHE_INDICATOR_ENABLED, false) 
				? DrawingUtils.highlightColor
						: Color.BLACK;

				Bitmap closeButtonImage = DrawingUtils.loadCloseButton(this);

				FrameLayout bannerViewTopLevel = new FrameLayout(this);
				bannerViewTopLevel.setId(VIEW_ID_TOP_LEVEL);
				bannerViewTopLevel.setBackgroundColor(Color.TRANSPARENT);

				// using relative layout for webview placeholder
				RelativeLayout webViewPlaceholder = new RelativeLayout(this);
				webViewPlaceholder.setId(VIEW_ID_WEBVIEW_PLACEHOLDER);

				webViewPlaceholder.setBackgroundDrawable(DrawingUtils.createBorderDrawable(this.borderColor));
				// The 1 px padding leaves room for the inner half of the 2 px stroke that
				// createBorderDrawable draws centered on the edge.
				webViewPlaceholder.setPadding(1, 1, 1, 1);

				android.widget.FrameLayout.LayoutParams webViewPlaceholderLp = 
						new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT , ViewGroup.LayoutParams.WRAP_CONTENT);
				webViewPlaceholderLp.gravity = Gravity.TOP | Gravity.LEFT;
				webViewPlaceholderLp.setMargins(
						0, 
						0, 
						0, 
						0);


				ImageView closeButton = new ImageView(this);
				closeButton.setImageBitmap(closeButtonImage);
				closeButton.setPadding(0, 0, 0, 0);
				closeButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						DisplayFullscreenAppWallActivity.this.finish();
					}
				});

				android.widget.FrameLayout.LayoutParams closeButtonLp = 
						new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT , ViewGroup.LayoutParams.WRAP_CONTENT);
				closeButtonLp.gravity = Gravity.RIGHT;				
				// Puts the close button 5 px from the top and right edges; RIGHT gravity keeps the
				// default top alignment.
				int margin = 5;
				closeButtonLp.setMargins(
						0, 
						margin, 
						margin, 
						0);


				// assemble the hierarchy
				setContentView(bannerViewTopLevel);
				// Children are added after setContentView, and the close button is added last, so
				// the frame draws it above the placeholder.
				bannerViewTopLevel.addView(webViewPlaceholder, webViewPlaceholderLp);
				bannerViewTopLevel.addView(closeButton, closeButtonLp);
				
	}


	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void initUI() {

		webViewPlaceholder = (RelativeLayout)findViewById(VIEW_ID_WEBVIEW_PLACEHOLDER);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, 
				ViewGroup.LayoutParams.WRAP_CONTENT
				);
		lp.setMargins(
				0, 
				0, 
				0, 
				0);

		// The first call adds the ad view. When it already has a parent, as after a configuration
		// change, only its layout params are replaced, because adding it again would throw.
		if (this.getAdView().getParent() == null) {
			this.webViewPlaceholder.addView(this.getAdView(), lp);
		} else {
			this.getAdView().setLayoutParams(lp);
		}
	}


	@Override
	protected ViewGroup getWebViewPlaceholder() {
		// Set by initUI, so this is null until initUI has run.
		return this.webViewPlaceholder;
	}
}
