/*
 * Stateless registry consumer held as one static instance; accept hands the DI registry to
 * RichMediaModuleInterface.access$23800 and returns nothing.
 */
package com.smaato.sdk.richmedia.framework;

import com.smaato.sdk.core.di.DiRegistry;
import com.smaato.sdk.core.util.fi.Consumer;

public final class j_2 implements Consumer<DiRegistry> {
    public static final j_2 a;

    static {
        a = new j_2();
    }

    private j_2() {
    }

    @Override
    public final void accept(final DiRegistry object) {
        RichMediaModuleInterface.access$23800(object);
    }
}
