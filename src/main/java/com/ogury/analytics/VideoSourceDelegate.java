/*
 * Holds a VideoSource and implements Dispatcher.Listener without declaring any methods of its own.
 */
package com.ogury.analytics;

public class VideoSourceDelegate implements Dispatcher.Listener {

    public final VideoSource delegate;

    public VideoSourceDelegate(VideoSource delegate) {
        this.delegate = delegate;
    }

}
