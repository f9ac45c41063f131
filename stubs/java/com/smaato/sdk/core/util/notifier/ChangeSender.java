// Stand-in for the Smaato SDK core's change sender (the SDK's core is not served by any registry
// here): what a receiver calls to announce a new value.
package com.smaato.sdk.core.util.notifier;

public interface ChangeSender<T> {
    void newValue(T value);
}
