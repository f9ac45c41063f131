/*
 * Fills a native ad layout from an Avocarrot custom-ad callback. When an ad loads, it takes the
 * first model, sets the title and call-to-action text, loads the icon, binds the container and
 * makes it visible. A load error shows a toast and writes a log line.
 */
package com.torlatra.torrent.ads;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.avocarrot.androidsdk.AdError;
import com.avocarrot.androidsdk.AvocarrotCustom;
import com.avocarrot.androidsdk.AvocarrotCustomListener;
import com.avocarrot.androidsdk.CustomModel;
import com.torlatra.torrent.R;

import java.util.List;

public final class AvocarrotAdHelper {

    /**
     * One object is both the ad callback and the button's click handler, so the adModel stored by
     * onAdLoaded is the one that onClick passes to handleClick.
     */
    private static class Listener extends AvocarrotCustomListener implements View.OnClickListener {

        private ViewGroup adContainer;
        private AvocarrotCustom ad;
        private CustomModel adModel;

        @Override
        public void onAdLoaded( List<CustomModel> adModels ) {
            super.onAdLoaded( adModels );
            // A null or empty list leaves the container unchanged and adModel unset.
            if ( adModels == null || adModels.isEmpty() ) {
                return;
            }
            adModel = adModels.get( 0 );
            TextView title = (TextView) adContainer.findViewById( R.id.title );
            ImageView icon = (ImageView) adContainer.findViewById( R.id.icon );
            Button callToAction = (Button) adContainer.findViewById( R.id.button );
            // The container becomes visible only once a model exists to fill it.
            adContainer.setVisibility( View.VISIBLE );
            title.setText( adModel.getTitle() );
            callToAction.setText( adModel.getCTAText() );
            ad.loadIcon( adModel, icon );
            ad.bindView( adModel, adContainer, null );
            callToAction.setOnClickListener( this );
        }

        @Override
        public void onAdError( AdError adError ) {
            super.onAdError( adError );
            Toast.makeText( adContainer.getContext().getApplicationContext(), "Failed to load Avocarrot ad", Toast.LENGTH_SHORT ).show();
            Log.d( "AvocarrotAdHelper", "failed to load Ad" );
        }

        @Override
        public void onClick( View v ) {
            // A click before any ad has loaded finds adModel null and is ignored.
            if ( adModel != null ) {
                ad.handleClick( adModel );
            }
        }

    }

}
