/*
 * A Consumer of a DiRegistry that hands each registry it receives, together with the
 * AdPresenterNameShaper fixed at construction, to SmaatoSdk.access$6100, with the shaper first.
 */
package com.smaato.sdk.core;

import com.smaato.sdk.core.ad.AdPresenterNameShaper;
import com.smaato.sdk.core.di.DiRegistry;
import com.smaato.sdk.core.util.fi.Consumer;

public final class DiRegistryConsumer implements Consumer<DiRegistry> {
    public final AdPresenterNameShaper nameShaper;

    public DiRegistryConsumer(AdPresenterNameShaper nameShaper) {
        this.nameShaper = nameShaper;
    }

    @Override
    public final void accept(DiRegistry registry) {
        SmaatoSdk.access$6100(this.nameShaper, registry);
    }
}
