/*
 * Sets up the search field with an IME search action, a SearchEditorActionListener and a
 * SearchTextWatcher that also receives the start button. It also wires a paste button, a
 * beginner's-guide panel link, the logo and the version label. The start button runs startSearch
 * until setPastedSearch replaces its listener.
 */
package com.torlatra.torrent;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.torlatra.atorrent.utils.FileUtils;
import com.torlatra.torrent.screen.addtorrent.AddTorrent;

/**
 * Search screen. Typed text goes to a web search, and a pasted link can go to the add screen
 * (screen/addtorrent's AddTorrent) instead.
 */
public  class WebSearchActivity extends Activity  {
	/**
	 * Created with the activity on the main thread, so runnables posted to it run on the UI
	 * thread.
	 */
	Handler handler = new Handler();
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
	}
	
	@Override
	public void onBackPressed() {
		if (MainView.mainActivity != null) {
			MainView.mainActivity.moveTaskToBack(true);
		} else {
			super.onBackPressed();
		}
	}	
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.web_search_view);
		    
		ImageButton button = (ImageButton)findViewById(R.id.start_search);
		TextView searchRequest = (TextView)findViewById(R.id.search_request);
			searchRequest.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		    
			searchRequest.setOnEditorActionListener(new SearchEditorActionListener(this));
			searchRequest.addTextChangedListener(new SearchTextWatcher(this, button));
				
		ImageView appLogo = (ImageView)findViewById(R.id.app_logo);
				
			findViewById(R.id.for_noobs_panel).setOnClickListener (new OnClickListener() {
				public void onClick(View v) {
			    		startActivity( new Intent(Intent.ACTION_VIEW, Uri.parse("http://lifehacker.com/285489/a-beginners-guide-to-bittorrent")) );
				}
			});
				
			// Picks the pro icon when App reports a pro build.
			appLogo.setImageResource(App.Companion.isPro() ? R.drawable.icon_pro : R.drawable.icon);
			((ImageButton)findViewById(R.id.paste_button)).setOnClickListener( new PasteClickListener( this, searchRequest, button) );
				
			FileUtils.VersionInfo version = FileUtils.getVersionInfo(this);
				
			((TextView) findViewById(R.id.version)).setText( this.getString(R.string.version, version.versionName) );

			// Default listener; setPastedSearch later replaces it.
			button.setOnClickListener(new OnClickListener() {
			    		@Override
				public void onClick(View v) {
					startSearch();
				}
			});
	}
	
	
	    /**
	     * Replaces the button's search listener with one that opens the pasted text in
	     * the add screen. The button update is posted to the handler created with the activity.
	     */
	    void setPastedSearch(final String pastedSearch) { 
		((ImageButton)findViewById(R.id.start_search)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
					Intent intent = new Intent(WebSearchActivity.this, AddTorrent.class);
					    
					// The pasted text is used unchanged as the intent's data URI.
					intent.setData(Uri.parse(pastedSearch));
					    
					startActivity(intent);
			}
		});
		    
			handler.post( new PasteButtonUpdater(this) );
		    }
		    
		    void startSearch() {
		    	CharSequence searchText = ((EditText)findViewById(R.id.search_request)).getText();
					// The text is URL-encoded and "+.torrent" is appended; for example, "ubuntu
					// iso" gives q=ubuntu%20iso+.torrent.
					String query = "http://google.com/search?q=" + Uri.encode(searchText.toString()) + "+.torrent";
					
    			// An empty field opens nothing, even though the query string has already been
    			// built.
    			if (searchText.length() != 0) 
    				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(query)));
		    }
};
