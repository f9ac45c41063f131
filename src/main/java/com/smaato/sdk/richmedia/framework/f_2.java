/*
 * Stateless class factory exposed as a single static instance; get forwards the DI constructor to
 * RichMediaModuleInterface.access$23400 and returns that method's result.
 */
package com.smaato.sdk.richmedia.framework;

import com.smaato.sdk.core.di.ClassFactory;
import com.smaato.sdk.core.di.DiConstructor;

public final class f_2 implements ClassFactory<Object> {
    public static final f_2 a;

    static {
        a = new f_2();
    }

    private f_2() {
    }

    @Override
    public final Object get(final DiConstructor lazySingleton) {
        return RichMediaModuleInterface.access$23400(lazySingleton);
    }
}
