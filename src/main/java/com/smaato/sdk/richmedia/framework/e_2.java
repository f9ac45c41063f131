/*
 * Stateless class factory reached through one static instance; each get hands the DI constructor
 * to RichMediaModuleInterface.access$14800 and returns its result directly.
 */
package com.smaato.sdk.richmedia.framework;

import com.smaato.sdk.core.di.ClassFactory;
import com.smaato.sdk.core.di.DiConstructor;

public final class e_2 implements ClassFactory<Object> {
    public static final e_2 a;

    static {
        a = new e_2();
    }

    private e_2() {
    }

    @Override
    public final Object get(final DiConstructor lazySingleton) {
        return RichMediaModuleInterface.access$14800(lazySingleton);
    }
}
