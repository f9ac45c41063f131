// Stand-in for the Airpush SDK's end card close step (the SDK's core is not in the tree).
package com.velroza.uroqjkfvu228687;

class EndcardCloseTask implements Runnable {
    private final VpaidLayout$EndcardWebView view;

    EndcardCloseTask(VpaidLayout$EndcardWebView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.close();
    }
}
