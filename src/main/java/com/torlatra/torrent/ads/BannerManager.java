package com.torlatra.torrent.ads;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torlatra.torrent.App;
import com.torlatra.torrent.R;

/**
 * Stand-in for the banner network of the older screens: for an unpaid user it puts the program's
 * "Ad space" placeholder in the screen's banner place; a pro user gets no banner. No ad network
 * is contacted.
 */
public class BannerManager {

    private static BannerManager instance;

    private View banner;

    public static synchronized BannerManager getInstance() {
        if (instance == null) {
            instance = new BannerManager();
        }
        return instance;
    }

    public void showBanner(Activity activity, RelativeLayout place) {
        place.removeAllViews();
        if (App.Companion.isPro()) {
            place.setVisibility(View.GONE);
            banner = null;
            return;
        }
        TextView view = new TextView(activity);
        view.setText(R.string.ad_placeholder);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundResource(R.color.ad_background);
        place.addView(view, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                (int) (50 * activity.getResources().getDisplayMetrics().density)));
        place.setVisibility(View.VISIBLE);
        banner = view;
    }

    public void resumeBanner() {
        if (banner != null) {
            banner.setVisibility(View.VISIBLE);
        }
    }

    public void pauseBanner(RelativeLayout place) {
        if (banner != null && banner.getParent() == place) {
            banner.setVisibility(View.INVISIBLE);
        }
    }

    public void destroyBanner(RelativeLayout place) {
        if (banner != null && banner.getParent() == place) {
            banner = null;
        }
        place.removeAllViews();
    }
}
