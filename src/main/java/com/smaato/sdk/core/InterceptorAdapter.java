/*
 * A network Interceptor that delegates every intercepted chain to the owning CoreModule's
 * interceptChain and returns that Response unchanged.
 */
package com.smaato.sdk.core;

import com.smaato.sdk.net.Interceptor;
import com.smaato.sdk.net.Response;

public final class InterceptorAdapter implements Interceptor {
    public final CoreModule owner;

    public InterceptorAdapter(CoreModule owner) {
        this.owner = owner;
    }

    @Override
    public final Response intercept(Interceptor.Chain chain) {
        return this.owner.interceptChain(chain);
    }
}
