// Stand-in for the Gorgon SDK's entry point (the SDK's core is not in the tree): with no SDK
// account or configuration here, external listening is off and no action has a handler.
package com.calribex.gorgon.sdk;

import android.content.Context;

import com.calribex.gorgon.sdk.action.handler.ActionHandler;
import com.calribex.gorgon.sdk.action.type.ActionType;

import java.util.Collections;
import java.util.Map;

public class GorgonSdk {
    public static int initErrorCode;
    private static final GorgonSdk instance = new GorgonSdk();

    public static void init(Context context) {
    }

    public static GorgonSdk getInstance() {
        return instance;
    }

    public boolean isExternalListeningEnabled() {
        return false;
    }

    public Map<ActionType, ActionHandler> getActionHandlers() {
        return Collections.emptyMap();
    }
}
