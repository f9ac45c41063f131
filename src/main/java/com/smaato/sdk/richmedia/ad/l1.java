/*
 * Adapts the ad state machine's listener callback to the interactor: each state change, with its
 * previous state, new state and metadata, is handed unchanged to RichMediaAdInteractor.f together
 * with the held interactor.
 */
package com.smaato.sdk.richmedia.ad;

import com.smaato.sdk.core.ad.AdStateMachine;
import com.smaato.sdk.core.util.Metadata;
import com.smaato.sdk.core.util.StateMachine;

public final class l1 implements StateMachine.Listener<AdStateMachine.State> {
    public final RichMediaAdInteractor a;

    public l1(final RichMediaAdInteractor interactor) {
        this.a = interactor;
    }

    @Override
    public final void onStateChanged(final AdStateMachine.State prevState, final AdStateMachine.State newState, final Metadata instanceState) {
        RichMediaAdInteractor.f(this.a, prevState, newState, instanceState);
    }
}
