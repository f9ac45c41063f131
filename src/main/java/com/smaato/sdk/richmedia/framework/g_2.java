/*
 * Stateless class factory shared through one static instance; get passes the DI constructor to
 * RichMediaModuleInterface.access$12500 and returns whatever comes back.
 */
package com.smaato.sdk.richmedia.framework;

import com.smaato.sdk.core.di.ClassFactory;
import com.smaato.sdk.core.di.DiConstructor;

public final class g_2 implements ClassFactory<Object> {
    public static final g_2 a;

    static {
        a = new g_2();
    }

    private g_2() {
    }

    @Override
    public final Object get(final DiConstructor lazySingleton) {
        return RichMediaModuleInterface.access$12500(lazySingleton);
    }
}
