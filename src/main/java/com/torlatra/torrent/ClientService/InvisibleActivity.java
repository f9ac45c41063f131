/*
 * Shows a non-cancelable confirmation dialog over a themed activity with no content of its own.
 * The positive button opens a store listing through a market URI and the negative button dismisses
 * the dialog; both then finish the activity.
 */
package com.torlatra.torrent.ClientService;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.torlatra.torrent.R;

public class InvisibleActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A value of 1 selects the dark dialog theme
        if ("1".equals(PreferenceManager.getDefaultSharedPreferences(this).getString("themeChange", "0")))
            setTheme(R.style.Theme_aTorrent_Dark_Dialog);
        else
            setTheme(R.style.Theme_aTorrent_Light_Dialog);
        // The theme is chosen before super.onCreate so it applies when the activity's window is
        // set up.
        super.onCreate(savedInstanceState);

        // Because cancelable is false, back presses and outside touches do not dismiss the dialog,
        // so the activity closes only through one of the two buttons.
        new MaterialDialog.Builder(this)
                .content(R.string.notvp_dialog_msg)
                .positiveText(R.string.ok)
                .negativeText(R.string.cancel)
                .cancelable(false)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog materialDialog) {
                        Intent storemarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.torlatra.tvp"));
                        startActivity(storemarket);
                        // Finishing here keeps this dialog activity from remaining on the back
                        // stack beneath the store page.
                        finish();
                    }

                    @Override
                    public void onNegative(MaterialDialog materialDialog) {
                        materialDialog.cancel();
                        finish();
                    }
                })
                .show();


    }

}
