// Stand-in for the Airpush SDK's MRAID view (the SDK's core is not in the tree): the inline web
// view showing the response's MRAID markup; no MRAID bridge is offered.
package com.velroza.uroqjkfvu228687;

import android.content.Context;

class MraidView extends InlineAdView {
    MraidView(Context context, AdView adView, AdResponse response, AdEventDispatcher dispatcher) {
        super(context, response, response.getMraidContent());
    }
}
