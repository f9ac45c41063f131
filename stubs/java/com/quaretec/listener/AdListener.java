// Stand-in for the Quaretec ad library's listener (the library's core is not in the tree): the
// one callback its ads call.
package com.quaretec.listener;

public interface AdListener {
    void onAdClose();
}
