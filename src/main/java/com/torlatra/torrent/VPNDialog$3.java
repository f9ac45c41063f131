/*
 * Click handler for the VPN dialog's neutral button: runs vpn.onNeutral first, then dismisses the
 * dialog.
 */
package com.torlatra.torrent;

import android.view.View;

class VPNDialog$3 implements View.OnClickListener {
    final VPNDialog dialog;

    VPNDialog$3(VPNDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        this.dialog.vpn.onNeutral();
        this.dialog.dismiss();
    }
}
