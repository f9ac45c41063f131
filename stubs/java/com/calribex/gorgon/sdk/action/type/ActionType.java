// Stand-in for the Gorgon SDK's action types (the SDK's core is not in the tree): the SDK's own
// list is not known here, so every action is an unknown one.
package com.calribex.gorgon.sdk.action.type;

public enum ActionType {
}
