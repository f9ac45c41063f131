/*
 * Stateless class factory held as a single static instance; get passes the DI constructor to
 * RichMediaModuleInterface.access$16300 and returns that method's result.
 */
package com.smaato.sdk.richmedia.framework;

import com.smaato.sdk.core.di.ClassFactory;
import com.smaato.sdk.core.di.DiConstructor;

public final class q implements ClassFactory<Object> {
    public static final q a;

    static {
        a = new q();
    }

    private q() {
    }

    @Override
    public final Object get(final DiConstructor lazySingleton) {
        return RichMediaModuleInterface.access$16300(lazySingleton);
    }
}
