/*
 * Manages the list of RSS feeds: shows them, adds new ones, removes failed ones and requests
 * refreshes. Feed rows are Bundles held by the adapter, and setFeeds replaces them all at once.
 * Service work goes through an RssServiceClient that exists only between onStart and onStop, so
 * the menu and dialog actions that use it expect the activity to be started. Tapping a working
 * feed opens RssItemsActivity with that feed's Bundle; tapping a failed one offers to remove it.
 */
package com.torlatra.torrent.screen.rss;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import androidx.appcompat.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.torlatra.torrent.R;
import com.torlatra.torrent.clientservice.RssServiceClient;

import java.util.ArrayList;

public class RssListActivity extends AppCompatActivity implements AdapterView.OnItemClickListener
{
	RssListAdapter feedAdapter;
	RssServiceClient rssClient;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rss_list);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		ListView rssListView = (ListView)findViewById(R.id.rss_list);
		feedAdapter = new RssListAdapter(this, R.layout.rss_item, new ArrayList<Bundle>());
		rssListView.setAdapter(feedAdapter);
		rssListView.setOnItemClickListener(this);
		// When the activity is opened with a data URI, the add dialog appears with that URI
		// already filled in.
		if(getIntent() != null)
		{
			Uri intent_url = getIntent().getData();
			if(intent_url != null)
			{
				showAddRssDialog(intent_url.toString());
			}
		}
	}

	@Override protected void onStart()
	{
		// Created before super.onStart and dropped in onStop, so each start binds a new client.
		rssClient = new RssServiceClient(this);
		super.onStart();
	}

	@Override protected void onStop()
	{
		rssClient.unbind();
		rssClient = null;
		super.onStop();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.rss_list, menu);
		return true;
	}	
	
	@Override
	public boolean onOptionsItemSelected(final MenuItem item)
	{
		switch(item.getItemId())
		{
		case android.R.id.home:
			onBackPressed();
			break;
		case R.id.add_rss:
			showAddRssDialog((String)null);
			break;
		case R.id.upate_rss:
			rssClient.update();
		}
		// Returns false for every item, including the ones handled above.
		return false;
	}

	private void showAddRssDialog(String url)
	{
		LayoutInflater inflater = getLayoutInflater();
		final LinearLayout container = (LinearLayout)inflater.inflate(R.layout.url_open_dialog, null);
		((TextView)container.findViewById(R.id.url_open_textview)).setText(R.string.add_rss_dialog_summory);
		final EditText urlEditText = (EditText)container.findViewById(R.id.url_edit_text);
		if(url != null) urlEditText.setText(url);
		((ImageView)container.findViewById(R.id.paste_button)).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Paste works only when the dialog was opened without a URL; with a URL already
				// filled in, the button does nothing. A null clipboard result leaves the field
				// unchanged.
				if(url == null)
				{
					String clipboardString = readClipboardText();
					if(clipboardString != null)
					{
						urlEditText.setText(clipboardString);
					}
				}
			}
		});
		new MaterialDialog.Builder(this)
				.title(R.string.add_rss_dialog_title)
				.customView(container, false)
				.positiveText(R.string.open_download)
				.negativeText(R.string.cancel)
				.callback(new MaterialDialog.ButtonCallback()
				{
					@Override
					public void onPositive(MaterialDialog dialog)
					{
						String link = urlEditText.getText().toString();
						// Only emptiness is checked, so a string of spaces is still sent.
						if(!link.isEmpty())
						{
							// Message code 17 carries the new feed URL under the key new_rss, and
							// an update is then requested from the client.
							Message msg = Message.obtain(null, 17, 0, 0);
							msg.getData().putString("new_rss", link);
							rssClient.sendMessage(msg);
							rssClient.update();
						}
						else
						{
							Toast.makeText(getApplicationContext(), "TextField is empty", Toast.LENGTH_LONG).show();
						}
					}

					@Override
					public void onNegative(MaterialDialog dialog)
					{
						dialog.cancel();
					}
				}).show();

	}

	@SuppressWarnings("deprecation")
	public String readClipboardText()
	{
		ClipboardManager clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
		// Returns null when the clipboard has no primary clip or its text is null. getText is the
		// deprecated accessor, which is why the warning is suppressed.
		if(!clipboard.hasPrimaryClip())
		{
			return null;
		}
		CharSequence text = clipboard.getText();
		return text == null ? null : text.toString();
	}

	public void setFeeds(ArrayList<Bundle> feeds)
	{
		feedAdapter.clear();
		for(Bundle b: feeds)
		{
			feedAdapter.add(b);
		}
		feedAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id)
	{
		final Bundle feed = feedAdapter.getItem(position);
		// rss_is_error defaults to false, so a feed Bundle without that key opens normally. The
		// whole Bundle becomes rss_info, and RssItemsActivity reads rss_name and rss_id from it.
		if(!feed.getBoolean("rss_is_error"))
		{
			Intent i = new Intent(this, RssItemsActivity.class);
			i.putExtra("rss_info", feed);
			startActivity(i);
		}
		else
		{
			String error = feed.getString("rss_error");
			new MaterialDialog.Builder(this)
					.title(R.string.add_rss_error_dialog_title)
					.content(getString(R.string.add_rss_error_dialog_summory, error))
					.positiveText(R.string.yes)
					.negativeText(R.string.no)
					.callback(new MaterialDialog.ButtonCallback()
					{
						@Override
						public void onPositive(MaterialDialog dialog)
						{
							// Confirming removes the failed feed, using the rss_id stored in its
							// Bundle.
							int id = feed.getInt("rss_id");
							rssClient.removeRss(id);
						}

						@Override
						public void onNegative(MaterialDialog dialog)
						{
							dialog.cancel();
						}
					}).show();
		}
	}
}
