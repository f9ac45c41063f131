/*
 * An untyped Provider that keeps another Provider and, on each get(), passes it to
 * CoreModule.access$14800 and returns that result without calling it directly.
 */
package com.smaato.sdk.core;

import com.smaato.sdk.inject.Provider;

public final class SmaatoSdkDependencyProvider implements Provider {
    public final Provider pushConfigurationProvider;

    public SmaatoSdkDependencyProvider(Provider pushConfigurationProvider) {
        this.pushConfigurationProvider = pushConfigurationProvider;
    }

    @Override
    public final Object get() {
        return CoreModule.access$14800(this.pushConfigurationProvider);
    }
}
