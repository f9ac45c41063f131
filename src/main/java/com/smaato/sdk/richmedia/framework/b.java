/*
 * Class factory bound to one module instance; each get call delegates to that module's r method
 * with the DI constructor and returns its result unchanged.
 */
package com.smaato.sdk.richmedia.framework;

import com.smaato.sdk.core.di.ClassFactory;
import com.smaato.sdk.core.di.DiConstructor;

public final class b implements ClassFactory<Object> {
    public final RichMediaModuleInterface a;

    public b(final RichMediaModuleInterface moduleInterface) {
        this.a = moduleInterface;
    }

    @Override
    public final Object get(final DiConstructor lazySingleton) {
        return this.a.r(lazySingleton);
    }
}
