/*
 * An untyped Provider that wraps another Provider and, on every get(), forwards it to
 * CoreModule.access$12500, returning that call's result as a plain Object.
 */
package com.smaato.sdk.core;

import com.smaato.sdk.inject.Provider;

public final class SmaatoSdkProvider implements Provider {
    public final Provider pushConfigurationProvider;

    public SmaatoSdkProvider(Provider pushConfigurationProvider) {
        this.pushConfigurationProvider = pushConfigurationProvider;
    }

    @Override
    public final Object get() {
        return CoreModule.access$12500(this.pushConfigurationProvider);
    }
}
