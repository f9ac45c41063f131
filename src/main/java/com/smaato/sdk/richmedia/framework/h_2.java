/*
 * Class factory bound to one module instance; every get call delegates to that module's j method
 * with the DI constructor and returns the result unchanged.
 */
package com.smaato.sdk.richmedia.framework;

import com.smaato.sdk.core.di.ClassFactory;
import com.smaato.sdk.core.di.DiConstructor;

public final class h_2 implements ClassFactory<Object> {
    public final RichMediaModuleInterface a;

    public h_2(final RichMediaModuleInterface moduleInterface) {
        this.a = moduleInterface;
    }

    @Override
    public final Object get(final DiConstructor lazySingleton) {
        return this.a.j(lazySingleton);
    }
}
