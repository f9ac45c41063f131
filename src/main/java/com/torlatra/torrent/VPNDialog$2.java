/*
 * Click handler for the VPN dialog's negative button: runs vpn.onNegative first, then dismisses
 * the dialog.
 */
package com.torlatra.torrent;

import android.view.View;

class VPNDialog$2 implements View.OnClickListener {
    final VPNDialog dialog;

    VPNDialog$2(VPNDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        this.dialog.vpn.onNegative();
        this.dialog.dismiss();
    }
}
