/*
 * A Provider whose get() builds a new SdkSchedulers on every call, so callers sharing the single
 * static instance still receive separate objects.
 */
package com.smaato.sdk.core;

import com.smaato.sdk.inject.Provider;
import com.smaato.sdk.util.SdkSchedulers;

public final class SchedulersProvider implements Provider<SdkSchedulers> {
    public static final SchedulersProvider instance = new SchedulersProvider();

    private SchedulersProvider() {
    }

    @Override
    public final SdkSchedulers get() {
        return new SdkSchedulers();
    }
}
