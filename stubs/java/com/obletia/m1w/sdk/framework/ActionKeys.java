// Stand-in for the background SDK's broadcast names (the SDK's core is not in the tree): the
// actions that start and stop its service and the extra that carries the state.
package com.obletia.m1w.sdk.framework;

class ActionKeys {
    static String extraKey() {
        return "com.obletia.m1w.sdk.STATE";
    }

    static String startAction() {
        return "com.obletia.m1w.sdk.START";
    }

    static String stopAction() {
        return "com.obletia.m1w.sdk.STOP";
    }
}
