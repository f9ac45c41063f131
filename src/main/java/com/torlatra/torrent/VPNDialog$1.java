/*
 * Click handler for the VPN dialog's positive button: runs vpn.onPositive first, then dismisses
 * the dialog.
 */
package com.torlatra.torrent;

import android.view.View;

class VPNDialog$1 implements View.OnClickListener {
    final VPNDialog dialog;

    VPNDialog$1(VPNDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        this.dialog.vpn.onPositive();
        this.dialog.dismiss();
    }
}
