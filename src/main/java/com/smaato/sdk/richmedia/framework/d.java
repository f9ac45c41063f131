/*
 * Nullable function that pairs a captured DI constructor with each string argument and returns the
 * result of RichMediaModuleInterface.access$8900 for that pair.
 */
package com.smaato.sdk.richmedia.framework;

import com.smaato.sdk.core.di.DiConstructor;
import com.smaato.sdk.core.util.fi.NullableFunction;

public final class d implements NullableFunction<String, Object> {
    public final DiConstructor a;

    public d(final DiConstructor constructor) {
        this.a = constructor;
    }

    @Override
    public final Object apply(final String str) {
        return RichMediaModuleInterface.access$8900(this.a, str);
    }
}
