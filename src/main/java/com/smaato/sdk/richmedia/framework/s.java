/*
 * Stateless class factory shared via its one static instance; get hands the DI constructor to
 * RichMediaModuleInterface.access$18500 and returns whatever comes back.
 */
package com.smaato.sdk.richmedia.framework;

import com.smaato.sdk.core.di.ClassFactory;
import com.smaato.sdk.core.di.DiConstructor;

public final class s implements ClassFactory<Object> {
    public static final s a;

    static {
        a = new s();
    }

    private s() {
    }

    @Override
    public final Object get(final DiConstructor lazySingleton) {
        return RichMediaModuleInterface.access$18500(lazySingleton);
    }
}
