// Stand-in for the Airpush SDK's delayed close button of an end card (the SDK's core is not in
// the tree).
package com.velroza.uroqjkfvu228687;

class EndcardShowCloseTask implements Runnable {
    private final VpaidLayout$EndcardWebView view;

    EndcardShowCloseTask(VpaidLayout$EndcardWebView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.addClose();
    }
}
