// Stand-in for the app-wall SDK's banner size (the SDK's core is not in the tree): a width and
// a height that travel in an Intent.
package com.obderen.sdk;

import android.os.Parcel;
import android.os.Parcelable;

public class BannerAdSize implements Parcelable {
    private final int width;
    private final int height;

    public BannerAdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(width);
        out.writeInt(height);
    }

    public static final Creator<BannerAdSize> CREATOR = new Creator<BannerAdSize>() {
        @Override
        public BannerAdSize createFromParcel(Parcel in) {
            return new BannerAdSize(in.readInt(), in.readInt());
        }

        @Override
        public BannerAdSize[] newArray(int size) {
            return new BannerAdSize[size];
        }
    };
}
