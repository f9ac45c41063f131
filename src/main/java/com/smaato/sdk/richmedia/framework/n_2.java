/*
 * Registry consumer bound to one module instance; each accept call passes the DI registry on to
 * that module's x method, returning nothing.
 */
package com.smaato.sdk.richmedia.framework;

import com.smaato.sdk.core.di.DiRegistry;
import com.smaato.sdk.core.util.fi.Consumer;

public final class n_2 implements Consumer<DiRegistry> {
    public final RichMediaModuleInterface a;

    public n_2(final RichMediaModuleInterface moduleInterface) {
        this.a = moduleInterface;
    }

    @Override
    public final void accept(final DiRegistry diRegistry) {
        this.a.x(diRegistry);
    }
}
