// Stand-in for the background SDK's status reader (the SDK's core is not in the tree): no
// engine runs, so the status is 0.
package com.obletia.m1w.sdk.framework;

class StatusReader {
    static int status() {
        return 0;
    }
}
