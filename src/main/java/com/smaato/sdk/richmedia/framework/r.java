package com.smaato.sdk.richmedia.framework;

import com.smaato.sdk.core.di.DiRegistry;
import com.smaato.sdk.core.util.fi.Consumer;

public final class r implements Consumer<DiRegistry> {
    public static final r a;

    static {
        a = new r();
    }

    private r() {
    }

    @Override
    public final void accept(final DiRegistry object) {
        RichMediaModuleInterface.access$24400(object);
    }
}
