/*
 * Stateless registry consumer shared as one static instance; accept passes the DI registry to
 * RichMediaModuleInterface.access$24500 and returns nothing.
 */
package com.smaato.sdk.richmedia.framework;

import com.smaato.sdk.core.di.DiRegistry;
import com.smaato.sdk.core.util.fi.Consumer;

public final class o implements Consumer<DiRegistry> {
    public static final o a;

    static {
        a = new o();
    }

    private o() {
    }

    @Override
    public final void accept(final DiRegistry object) {
        RichMediaModuleInterface.access$24500(object);
    }
}
