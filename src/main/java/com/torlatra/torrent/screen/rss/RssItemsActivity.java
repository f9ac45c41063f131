/*
 * Lists the entries of one RSS feed and opens them. The feed name and id come from the rss_info
 * bundle on the launching intent. A subscription for that id is created in onStart and unbound in
 * onStop, and setItems replaces the shown entries. Tapping an entry sends torrent-file and magnet
 * links to AddTorrent and any other link to an external viewer.
 */
package com.torlatra.torrent.screen.rss;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.torlatra.core.common.util.TorrentPathUtilsKtKt;
import com.torlatra.bitTorrent.RssItem;
import com.torlatra.torrent.R;
import com.torlatra.torrent.clientservice.RssSubscription;
import com.torlatra.torrent.screen.AdvertisementActivity;
import com.torlatra.torrent.screen.addtorrent.AddTorrent;

import java.util.ArrayList;
import java.util.Locale;

public class RssItemsActivity extends AdvertisementActivity implements android.widget.AdapterView.OnItemClickListener
{
	RssItemsAdapter itemsAdapter;
	RssSubscription rssSubscription;
	int rssId;

	@Override protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rss_items);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		Bundle b = getIntent().getBundleExtra("rss_info");
		setTitle(b.getString("rss_name"));
		// getInt returns 0 when rss_id is absent; the check at the end of onCreate treats 0 as no
		// feed and closes the screen.
		rssId = b.getInt("rss_id");
		itemsAdapter = new RssItemsAdapter(this, R.layout.rss_item, new ArrayList<RssItem>());
		ListView listView = (ListView)findViewById(R.id.rss_items_list);
		listView.setAdapter(itemsAdapter);
		listView.setOnItemClickListener(this);
		if(rssId == 0) finish();
	}

	@Override public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.rss_items, menu);
		return true;
	}

	@Override public boolean onOptionsItemSelected(MenuItem item)
	{
		switch(item.getItemId())
		{
		case android.R.id.home:
			onBackPressed();
			break;
		case R.id.delete_rss:
			// Deletes this feed through the subscription, then closes the screen; the call still
			// falls through to the super method.
			rssSubscription.deleteRss();
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override protected void onStart()
	{
		super.onStart();
		// A new subscription on each start, paired with the unbind in onStop; the field is null
		// while the activity is stopped.
		rssSubscription = new RssSubscription(this, rssId);
	}

	@Override protected void onStop()
	{
		rssSubscription.unbind();
		rssSubscription = null;
		super.onStop();
	}

	public void setItems(ArrayList<RssItem> items)
	{
		// Clearing before adding leaves the list holding exactly the given items, in their order.
		itemsAdapter.clear();
		for(RssItem i: items)
		{
			itemsAdapter.add(i);
		}
		itemsAdapter.notifyDataSetChanged();
	}

	@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		RssItem item = itemsAdapter.getItem(position);
		String url = item.getLink();
		int idx = url.lastIndexOf('.');
		String extension = null;
		// The extension is everything after the last dot of the whole URL, lowercased. A link
		// ending in .TORRENT gives torrent, but one ending in .torrent?x=1 gives torrent?x=1 and
		// goes to the browser unless it is a magnet link.
		if(idx != -1) extension = url.substring(idx + 1).toLowerCase(Locale.US);
		// torrent files and torrent links go to the add dialog, everything else to the browser
		if((extension != null && extension.equals("torrent")) || TorrentPathUtilsKtKt.isMagnetLink(url))
		{
			Intent i = new Intent(this, AddTorrent.class);
			i.setData(Uri.parse(url));
			i.putExtra("from_main", true);
			startActivity(i);
		}
		else
		{
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			// If no app can handle the URL, a toast is shown instead of letting the exception
			// escape.
			try
			{
				startActivity(i);
			}
			catch(ActivityNotFoundException e)
			{
				Toast.makeText(this, "Browser not found", Toast.LENGTH_LONG).show();
			}
		}
	}
}
