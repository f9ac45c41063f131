/*
 * Stateless class factory used through one static instance; get forwards the DI constructor to
 * RichMediaModuleInterface.access$23700 and returns its result directly.
 */
package com.smaato.sdk.richmedia.framework;

import com.smaato.sdk.core.di.ClassFactory;
import com.smaato.sdk.core.di.DiConstructor;

public final class p implements ClassFactory<Object> {
    public static final p a;

    static {
        a = new p();
    }

    private p() {
    }

    @Override
    public final Object get(final DiConstructor lazySingleton) {
        return RichMediaModuleInterface.access$23700(lazySingleton);
    }
}
