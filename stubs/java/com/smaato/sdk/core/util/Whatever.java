// Stand-in for the Smaato SDK core's unit value (the SDK's core is not served by any registry
// here): the one token sent when only the fact of a change matters.
package com.smaato.sdk.core.util;

public enum Whatever {
    INSTANCE
}
