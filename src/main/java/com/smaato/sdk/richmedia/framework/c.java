/*
 * Stateless class factory shared through its single static instance; get passes the DI constructor
 * to RichMediaModuleInterface.access$6100 and returns whatever that yields.
 */
package com.smaato.sdk.richmedia.framework;

import com.smaato.sdk.core.di.ClassFactory;
import com.smaato.sdk.core.di.DiConstructor;

public final class c implements ClassFactory<Object> {
    public static final c a;

    static {
        a = new c();
    }

    private c() {
    }

    @Override
    public final Object get(final DiConstructor lazySingleton) {
        return RichMediaModuleInterface.access$6100(lazySingleton);
    }
}
