/*
 * A shared stateless Function that casts its argument to ResponseHolder and returns value(); any
 * other argument type causes a ClassCastException.
 */
package com.smaato.sdk.core;

import com.smaato.sdk.core.util.fi.Function;

public final class ResponseValueFunction implements Function {
    public static final ResponseValueFunction instance = new ResponseValueFunction();

    private ResponseValueFunction() {
    }

    @Override
    public final Object apply(Object holder) {
        return ((ResponseHolder) holder).value();
    }
}
