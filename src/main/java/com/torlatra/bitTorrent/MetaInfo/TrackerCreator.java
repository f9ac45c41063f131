package com.torlatra.bitTorrent.MetaInfo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a Tracker from the fields Tracker.writeToParcel wrote.
 */
class TrackerCreator implements Parcelable.Creator<Tracker> {

    @Override
    public Tracker createFromParcel(Parcel in) {
        return new Tracker(in);
    }

    @Override
    public Tracker[] newArray(int size) {
        return new Tracker[size];
    }
}
