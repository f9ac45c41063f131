/*
 * An Action1 error callback that forwards each Throwable it is invoked with to the loader's
 * onError, with no filtering or wrapping.
 */
package com.smaato.sdk.banner.widget;

import com.smaato.sdk.flow.Action1;

public final class LoaderErrorHandler implements Action1<Throwable> {
    public final BannerViewLoader loader;

    public LoaderErrorHandler(BannerViewLoader loader) {
        this.loader = loader;
    }

    @Override
    public final void invoke(Throwable error) {
        this.loader.onError(error);
    }
}
