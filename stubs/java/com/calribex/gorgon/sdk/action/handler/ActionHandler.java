// Stand-in for the Gorgon SDK's action handler type (the SDK's core is not in the tree).
package com.calribex.gorgon.sdk.action.handler;

public interface ActionHandler {
}
