/*
 * An untyped Provider holding another Provider; each get() hands the held provider itself, not a
 * value taken from it, to CoreModule.access$8900 and returns the outcome.
 */
package com.smaato.sdk.core;

import com.smaato.sdk.inject.Provider;

public final class SmaatoSdkLazyProvider implements Provider {
    public final Provider pushConfigurationProvider;

    public SmaatoSdkLazyProvider(Provider pushConfigurationProvider) {
        this.pushConfigurationProvider = pushConfigurationProvider;
    }

    @Override
    public final Object get() {
        return CoreModule.access$8900(this.pushConfigurationProvider);
    }
}
