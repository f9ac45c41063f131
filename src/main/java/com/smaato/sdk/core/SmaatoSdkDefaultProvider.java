/*
 * A stateless untyped Provider, exposed as one static instance, whose get() returns whatever
 * CoreModule.access$6100 produces, unchanged.
 */
package com.smaato.sdk.core;

import com.smaato.sdk.inject.Provider;

public final class SmaatoSdkDefaultProvider implements Provider {
    public static final SmaatoSdkDefaultProvider instance = new SmaatoSdkDefaultProvider();

    private SmaatoSdkDefaultProvider() {
    }

    @Override
    public final Object get() {
        return CoreModule.access$6100();
    }
}
