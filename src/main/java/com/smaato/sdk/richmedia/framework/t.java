/*
 * Registry consumer bound to one module instance; every accept call passes the DI registry on to
 * that module's c method and returns nothing.
 */
package com.smaato.sdk.richmedia.framework;

import com.smaato.sdk.core.di.DiRegistry;
import com.smaato.sdk.core.util.fi.Consumer;

public final class t implements Consumer<DiRegistry> {
    public final RichMediaModuleInterface a;

    public t(final RichMediaModuleInterface moduleInterface) {
        this.a = moduleInterface;
    }

    @Override
    public final void accept(final DiRegistry diRegistry) {
        this.a.c(diRegistry);
    }
}
