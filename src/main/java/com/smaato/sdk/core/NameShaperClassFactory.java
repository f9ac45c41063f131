/*
 * A ClassFactory that always yields the same AdPresenterNameShaper it was built with, no matter
 * which DiConstructor asks for it.
 */
package com.smaato.sdk.core;

import com.smaato.sdk.core.ad.AdPresenterNameShaper;
import com.smaato.sdk.core.di.ClassFactory;
import com.smaato.sdk.core.di.DiConstructor;

public final class NameShaperClassFactory implements ClassFactory<AdPresenterNameShaper> {
    public final AdPresenterNameShaper nameShaper;

    public NameShaperClassFactory(AdPresenterNameShaper nameShaper) {
        this.nameShaper = nameShaper;
    }

    @Override
    public final AdPresenterNameShaper get(DiConstructor constructor) {
        AdPresenterNameShaper shaper = this.nameShaper;
        // Before the shaper is returned, it and the DiConstructor are passed to
        // SmaatoSdk.access$8900, and any return value from that call is not used.
        SmaatoSdk.access$8900(shaper, constructor);
        return shaper;
    }
}
