/*
 * Static helpers for screen and image geometry and for the close button and border drawables used
 * by the ad activities. getScreenSize reads the display size using whichever API the running
 * release supports. getScaleType decides which dimension limits an image inside a container.
 * loadCloseButton finds a density-specific PNG on the class path through getResourceUrl and
 * decodes it; it returns null when lookup or reading fails. createBorderDrawable builds a stroked
 * rectangle.
 */
package com.obderen.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.io.IOException;
import java.io.InputStream;

/**
 * Utility class for loading drawing resources and basic graphics operations.
 */
class DrawingUtils {

	private static final String TAG = "obderen.DrawingUtils";

	public enum ScaleType {WIDTH, HEIGHT, NONE};
	
	/**
	 * Border color that the fullscreen app wall uses when the cache indicator is on.
	 */
	public static int highlightColor = Color.parseColor("#FFBB33");

	/**
	 * Extracts screen size in a version compatible way.
	 * 
	 * @param context
	 * @return Point object (width and height).
	 */
	@SuppressLint("NewApi")
	public static Point getScreenSize(Context context) {
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int width = 0;
		int height = 0;

		// Display.getSize exists from API 13; older releases fall back to the deprecated getWidth
		// and getHeight.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			Point size = new Point();
			display.getSize(size);
			width = size.x;
			height = size.y;
		} else {
			@SuppressWarnings("deprecation")
			int w = display.getWidth();
			@SuppressWarnings("deprecation")
			int h = display.getHeight();
			width = w;
			height = h;
		}

		ObderenLogger.v(TAG, String.format("Screen size: width=%d height=%d", width, height));
		return new Point(width, height);
	}
	
	public static ScaleType getScaleType(int imageWidth, int imageHeight, int containerWidth, int containerHeight) {
		// The image fits unscaled only when the container is strictly larger in both directions;
		// equal sizes fall through to the ratio test.
		if (containerWidth > imageWidth && containerHeight > imageHeight) {
			return ScaleType.NONE;
		}
		
		// A zero or negative height gives a ratio of 0 instead of dividing by zero.
		float ratioContainer = (containerHeight > 0) ? (float)containerWidth / (float) containerHeight : 0.0f;
		float ratioImage = (imageHeight > 0) ? (float)imageWidth / (float) imageHeight : 0.0f;		
		// A wider aspect than the container means width limits the image. For example, a 400x100
		// image (ratio 4) in a 300x300 container (ratio 1) gives WIDTH, a 100x400 image gives
		// HEIGHT, and equal ratios give HEIGHT.
		return (ratioImage > ratioContainer) ? ScaleType.WIDTH : ScaleType.HEIGHT;
	}


	static private java.net.URL getResourceUrl(Activity activity, String resourceName) {
		
		DisplayMetrics displayMetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		String densityFolderName;
		// Only hdpi, xhdpi and xxhdpi have their own folders; every other density, including mdpi
		// and xxxhdpi, uses /drawable/.
		switch (displayMetrics.densityDpi) {		
		case DisplayMetrics.DENSITY_HIGH:
			densityFolderName = "/drawable-hdpi/";
			break;
		case DisplayMetrics.DENSITY_XHIGH:
			densityFolderName = "/drawable-xhdpi/";
			break;
		case DisplayMetrics.DENSITY_XXHIGH:
			densityFolderName = "/drawable-xxhdpi/";
			break;
		default:
			densityFolderName = "/drawable/";
			break;
		}

		String path = "/com/obderen/res" + densityFolderName + resourceName;

		// The leading slash makes the path absolute on the class path rather than relative to this
		// package.
		java.net.URL url = DisplayBannerActivity.class.getResource(path);
		if (url == null) {
			ObderenLogger.e(TAG, "Cannot find resource " + resourceName + " at path: " + path);
		}

		return url;
	}

	static public Bitmap loadCloseButton(Activity activity) {

		Bitmap closeButtonImage = null;
		InputStream stream = null;
		try {
			java.net.URL closeButtonUrl = DrawingUtils.getResourceUrl(activity, "close_active.png");
			if (closeButtonUrl == null) {
				// A missing resource yields null; the banner activity treats that as a 0 x 0
				// button.
				return closeButtonImage;
			}

			ObderenLogger.d(TAG, String.format("Use high res close button: %s", closeButtonUrl.toString()));
			stream = closeButtonUrl.openStream();
			// decodeStream returns null when the bytes are not a decodable image.
			closeButtonImage = BitmapFactory.decodeStream(stream);
		} catch (IOException e) {
			ObderenLogger.e(TAG, "Error loading close button resource: " + e.getMessage());
		} finally {
			// Once opened, the stream is closed on every path, including after an IOException
			// while decoding.
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					ObderenLogger.w(TAG, "Error closing input stream. " + e.getMessage());
				}
			}
		}

		return closeButtonImage;
	}
	
	static public LayerDrawable createBorderDrawable(int color) {
		RectShape shape = new RectShape();
		ShapeDrawable border = new ShapeDrawable(shape);
		Paint paint = border.getPaint();
		paint.setColor(color);
		paint.setStyle(Paint.Style.STROKE);
		// The stroke-only paint leaves the inside transparent, so whatever lies under the
		// placeholder's background still shows through.
		paint.setStrokeWidth(2f);
		
		LayerDrawable ld = new LayerDrawable(new Drawable[] { border });
		
		return ld;
	}


}
