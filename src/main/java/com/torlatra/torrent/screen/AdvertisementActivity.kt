package com.torlatra.torrent.screen

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import android.widget.RelativeLayout
import com.torlatra.torrent.R
import com.torlatra.torrent.ads.SoldaVexSdkManager
import com.torlatra.torrent.ads.BannerManager

/**
 * Banner calls below run only when the layout has a RelativeLayout with id banner_place; otherwise
 * findViewById returns null and each one is skipped.
 */
abstract class AdvertisementActivity : AppCompatActivity() {

    /**
     * Lazy, so the first access in onCreate creates it with this activity.
     */
    private val soldaVexSdkManager by lazy { SoldaVexSdkManager(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        soldaVexSdkManager.onCreate(savedInstanceState)
    }

    override fun onStart() {
        super.onStart()
        // By onStart the subclass's onCreate has finished, so any content view it set is in place
        // for this lookup.
        if (findViewById<RelativeLayout>(R.id.banner_place) != null) {
            BannerManager.getInstance().showBanner(this, findViewById(R.id.banner_place))
        }
    }

    override fun onResume() {
        super.onResume()
        if (findViewById<RelativeLayout>(R.id.banner_place) != null) {
            BannerManager.getInstance().resumeBanner()
        }
    }

    override fun onPause() {
        // Pause and destroy call the banner manager before super, the reverse order of create,
        // start and resume.
        if (findViewById<RelativeLayout>(R.id.banner_place) != null) {
            BannerManager.getInstance().pauseBanner(findViewById(R.id.banner_place))
        }
        super.onPause()
    }

    override fun onDestroy() {
        if (findViewById<RelativeLayout>(R.id.banner_place) != null) {
            BannerManager.getInstance().destroyBanner(findViewById(R.id.banner_place))
        }
        super.onDestroy()
    }
}
