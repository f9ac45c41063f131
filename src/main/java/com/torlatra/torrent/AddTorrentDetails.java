package com.torlatra.torrent;

import android.app.Activity;

import androidx.fragment.app.Fragment;

/**
 * The details part of an add screen whose cancel button is AddTorrentDetails$6: cancelling closes
 * the screen without adding.
 */
public class AddTorrentDetails extends Fragment {

    void cancel() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.setResult(Activity.RESULT_CANCELED);
            activity.finish();
        }
    }
}
