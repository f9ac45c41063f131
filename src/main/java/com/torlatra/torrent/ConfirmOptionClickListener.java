/*
 * Opens a confirmation dialog whose OK button is handled by a DeleteConfirmListener, then
 * dismisses the toolbar menu.
 */
package com.torlatra.torrent;

import android.app.AlertDialog;
import android.view.View;
import android.view.View.OnClickListener;

class ConfirmOptionClickListener implements OnClickListener {
	final ToolbarView toolbar;
	
	ConfirmOptionClickListener( ToolbarView toolbar ) {
		this.toolbar = toolbar;
	}

	public void onClick(View v) {
		// The same ConfirmOption instance goes to both the dialog builder and the OK listener.
		ConfirmOption 		deleteOption = new ConfirmOption( false );
			AlertDialog.Builder deleteDialog = MainView.createConfirmDialog( this.toolbar.view.getContext(), deleteOption );
						
	    	deleteDialog.setPositiveButton("OK", new DeleteConfirmListener(this, deleteOption ));
				
			deleteDialog.create().show();
	    	// show() does not block, so the menu closes while the dialog is still open.
	    	toolbar.dismissMenu();
	}
	    
}
