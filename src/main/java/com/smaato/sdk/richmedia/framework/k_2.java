/*
 * Stateless class factory shared via one static instance; get forwards the DI constructor to
 * RichMediaModuleInterface.access$14100 and returns its result unchanged.
 */
package com.smaato.sdk.richmedia.framework;

import com.smaato.sdk.core.di.ClassFactory;
import com.smaato.sdk.core.di.DiConstructor;

public final class k_2 implements ClassFactory<Object> {
    public static final k_2 a;

    static {
        a = new k_2();
    }

    private k_2() {
    }

    @Override
    public final Object get(final DiConstructor lazySingleton) {
        return RichMediaModuleInterface.access$14100(lazySingleton);
    }
}
