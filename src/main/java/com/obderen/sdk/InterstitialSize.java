/*
 * Deprecated fixed ad sizes, each pairing a width and a height, in that order, with an ad type id.
 * The enum is made Parcelable by writing only its ordinal, and CREATOR maps that ordinal back
 * through values(). The constant order must therefore match between the code that writes a parcel
 * and the code that reads it.
 */
package com.obderen.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.EnumSet;

@Deprecated
public enum InterstitialSize implements Parcelable {

	// {width, height, adType}
	
	SIZE_300x50(300, 50, 4),
	SIZE_320x50(320, 50, 5),
	SIZE_300x250(300, 250, 6),
	SIZE_320x480(320, 480, 7),
	SIZE_480x320(480, 320, 8),
	SIZE_768x1024(768, 1024, 9),
	SIZE_1024x768(1024, 768, 10);

	/**
	 * Holds all seven constants, the same set EnumSet.allOf would give.
	 */
	public static final EnumSet<InterstitialSize> ALL_SIZES = EnumSet.of(
			SIZE_300x50, 
			SIZE_320x50, 
			SIZE_300x250, 
			SIZE_320x480,
			SIZE_480x320,
			SIZE_768x1024,
			SIZE_1024x768
			);

	private int width;
	private int height;
	private int adTypeId;

	private InterstitialSize(int width, int height, int adTypeId) {
		this.width = width;
		this.height = height;
		this.adTypeId = adTypeId;
	};
	
	public int getWidth() {
		return width;
	}
	
	public int getHeight() {
		return height;
	}
	
	public int getAdTypeId() {
		return adTypeId;
	}
	
	@Override
	public String toString() {
		return String.format("[InterstitialSize width=%d height=%d adTypeId=%d]", 
				this.width,
				this.height,
				this.adTypeId);
	}
	
	// /////////////////////////////////////////////////////////////////////////
	// Parcelable methods
	// /////////////////////////////////////////////////////////////////////////

	@Override
    public int describeContents() {
            return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
            // Only the ordinal is written; for example, SIZE_300x250 is written as 2.
            out.writeInt(ordinal());
    }
    
    
    public static final Parcelable.Creator<InterstitialSize> CREATOR = new Parcelable.Creator<InterstitialSize>() {
        public InterstitialSize createFromParcel(Parcel in) {
        	// A value outside 0 to 6 throws ArrayIndexOutOfBoundsException.
        	return InterstitialSize.values()[in.readInt()];
        }
        public InterstitialSize[] newArray(int size) {
                return new InterstitialSize[size];
        }
    };
    
    
}
