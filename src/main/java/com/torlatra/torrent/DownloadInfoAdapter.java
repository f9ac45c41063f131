/*
 * Backs a drag-sortable list of DownloadInfo rows. getView inflates or reuses a row, and bindView
 * fills it from the download's state. updateInfo, refreshView and refreshItem rebind a single
 * visible row, found by hash through the ViewTagFinder, without notifying the whole list. Adding,
 * removing and dropping shift the queue positions of the other downloads and then re-sort with
 * DownloadInfoComparator. drag pauses notifyDataSetChanged and drop resumes it. Most changes are
 * reported to the shared MainView.instance, which must exist before items are added, removed or
 * clicked.
 */
package com.torlatra.torrent;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;
import com.torlatra.atorrent.utils.PreferenceReader;
import com.torlatra.bitTorrent.DownloadInfo;
import com.torlatra.bitTorrent.LibTorrent;
import com.torlatra.torrent.screen.main.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class DownloadInfoAdapter extends ArrayAdapter implements View.OnClickListener, DragSortListView.DropListener, DragSortListView.DragListener{

	public static boolean sortEnabled = false;

	/**
	 * When positive, a row whose queue position is at or beyond this value shows the queued status
	 * whatever its state says; 0 turns the check off.
	 */
	public static int queueLimit = 0; 


	//an enumerator to return a view for data item
	ViewTagFinder viewEnumerator;

	/**
	 * Torrent id of the download just added or inserted; getView resets it to 0 once that
	 * download's row has been drawn.
	 */
	private int selectedId;


	/**
	 * Set by drag and cleared by drop; while true, notifyDataSetChanged drops notifications.
	 */
	private boolean updatesPaused = false;

	private boolean dragHandlesHidden = false;

	private DownloadListListener listener;

	ToolbarView toolbar;

	/**
	 * The toolbar of the screen that shows this adapter's list; MainView updates its buttons.
	 */
	void setToolbar(ToolbarView toolbar){
		this.toolbar = toolbar;
	}

	public void setListener(DownloadListListener listener){
		this.listener = listener;
	}

	/**
	 * Used by bindView to resolve string resources.
	 */
	final Context context;	
	
	@Override
	public void remove(Object object){
		// Routed through removeInfo so that removals made through the base adapter API also notify
		// MainView.
		removeInfo((DownloadInfo) object);
	}
	
	public DownloadInfoAdapter(Context mainView, int textViewResourceId, ArrayList objects) {
		super(mainView, textViewResourceId, objects);
		context = mainView;
	}


	static void attach(ListView listView, DownloadInfoAdapter adapter){
		
		// A drag sort list registers its observer again on each setAdapter, which the adapter
		// refuses, so a list that already shows this adapter keeps it.
		if (!(listView instanceof DragSortListView) || ((DragSortListView) listView).getInputAdapter() != adapter)
		listView.setAdapter(adapter);
		// A drag sort list gets the adapter's drag controller, which drags rows by their handle.
		if (listView instanceof DragSortListView) {
			DragSortController controller = adapter.createDragController((DragSortListView) listView);
			((DragSortListView) listView).setFloatViewManager(controller);
			listView.setOnTouchListener(controller);
		}
		
		// Handed to the long-click listener, which reads the common preferences.
		final SharedPreferences preferences = MainActivity.getCommonPrefs(MainView.instance); 

		listView.setItemsCanFocus(false);
		// Multiple choice lets several rows be selected at once, alongside the per-row checkboxes
		// that onClick handles.
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

		// set up long-click
		listView.setOnItemLongClickListener(new DownloadLongClickListener(adapter, preferences)
		);

		listView.setOnItemClickListener(	new DownloadClickListener());
	}


	public void setViewTagFinder(ViewTagFinder viewEnumerator){
		this.viewEnumerator = viewEnumerator;
		System.out.println("Set view Enumerator: " + viewEnumerator);
	}


	/**
	 * Rows are reused for other downloads, so this overwrites state a previous download may have
	 * left, such as a red rate text or a hidden progress bar. It is called from getView and from
	 * the single-row refresh methods.
	 */
	public void bindView(View v, DownloadInfo downloadInfo){

		boolean running = !downloadInfo.getPaused();
		boolean isSeeding = downloadInfo.isComplete();
		boolean isChecking = downloadInfo.isCreating();

		// name!
		TextView name = (TextView) v.findViewById(R.id.downloadName);
		String nameText = downloadInfo.toString();
		name.setText(nameText);

		if (downloadInfo.isZombie()){
			name.setTextColor(v.getResources().getColor(R.color.zombie_text_color));
		} else if (MainView.instance != null){
			TypedArray a = MainView.instance.getTheme().obtainStyledAttributes(new int[] { R.attr.main_text_color });
			name.setTextColor(a.getColor(0, Color.BLACK));
			a.recycle();
		}

		// ProgressBar
		ProgressBar progressBar = (ProgressBar) v.findViewById(R.id.downloadProgress);
		TextView percentText = (TextView) v.findViewById(R.id.percentComplete);
		// Seeding and created-but-checking downloads hide both the bar and the percentage; every
		// other state shows them.
		if (isSeeding || isChecking){
			progressBar.setVisibility(View.INVISIBLE);
			percentText.setVisibility(View.INVISIBLE); 
		} else {
			if (! progressBar.isShown()) {
				progressBar.setVisibility(View.VISIBLE);
				percentText.setVisibility(View.VISIBLE); // once visible, always visible
			}

			progressBar.setIndeterminate(false);

			int progress = isSeeding ? 100 : downloadInfo.getPercent();
			progressBar.setProgress(progress);

			percentText.setText(progress+"%");
		}

		// BytesInfo
		TextView textViewRate = (TextView) v.findViewById(R.id.byteRate);
		// A seeding download with a file stack shows a red missing-files notice when any file is
		// missing, and otherwise shows the upload speed, or the paused label when paused.
		if (isSeeding){
			if (downloadInfo.getFileStack() != null){
				if (downloadInfo.countMissingFiles() > 0) {
					textViewRate.setText(context.getString(R.string.files_missing) );
					textViewRate.setTextColor(Color.RED);
					textViewRate.setVisibility(View.VISIBLE);
				} else {
					if (MainView.instance != null){
						TypedArray a = MainView.instance.getTheme().obtainStyledAttributes(new int[] { R.attr.main_text_color });
						int color = a.getColor(0, Color.BLACK);
						textViewRate.setTextColor(color);
						a.recycle();
					}

					// "uploaded"
					((TextView)v.findViewById(R.id.byteRate)).setText(
						running ? context.getString(R.string.arrow_up) + downloadInfo.getUploadSpeedText() : context.getString(R.string.paused_label));
				}
			}		
		}
		else {
			// Not seeding: the down arrow and speed appear only when running and active, the text
			// is empty when running but idle, and the paused label appears when paused.
			if (MainView.instance != null){
				TypedArray a = MainView.instance.getTheme().obtainStyledAttributes(new int[] { R.attr.main_text_color });
				int color = a.getColor(0, Color.BLACK);
				textViewRate.setTextColor(color);
				a.recycle();
			}

			((TextView)v.findViewById(R.id.byteRate)).setText(
				running ? ( downloadInfo.getActive() ? context.getString(R.string.arrow_down) + downloadInfo.getDownloadSpeedText()	: "") : context.getString(R.string.paused_label));	
		}


		((TextView)v.findViewById(R.id.bytesInfo)).setText(downloadInfo.getSizeProgressText());

		// left time
		TextView textViewTime = (TextView) v.findViewById(R.id.timeLeft);
		// GONE rather than INVISIBLE, so a seeding row takes no space for the time left.
		if (isSeeding){
			textViewTime.setVisibility(View.GONE);		
		} else {
			textViewTime.setVisibility(View.VISIBLE);
			((TextView)v.findViewById(R.id.timeLeft)).setText(
					running && downloadInfo.getActive() ? downloadInfo.getEtaText(context)	: "");
		}


		// status
		TextView statusView = (TextView) v.findViewById(R.id.downloadStatus);

		ImageView imageView = (ImageView) v.findViewById(R.id.torrent_state_image );
		// -1 marks states with no icon; for those, the image view keeps the drawable it already
		// had.
		int idStatusImg = -1;


		// A download being created shows case 11 whatever state getState reports.
		int s = isChecking ? 11 : downloadInfo.getState();

		// icon resource
		switch (s) {
		case 0: // queued for checking
			statusView.setText(R.string.status_queued_for_checking);
			idStatusImg = R.attr.torrent_download_icon;
			break;

		case 1: // checking
			statusView.setText(R.string.status_checking_files);
			idStatusImg = R.attr.torrent_checking_icon;
			break;

		case 6: // 'ALLOC_FILES?'
			statusView.setText(R.string.status_allocating);
			break;

		case 7: // 'checking resume data?'
			statusView.setText(R.string.status_checking_resume_data);
			break;


		case -1: // error
			if (downloadInfo.getPaused()){
				statusView.setText("");
				idStatusImg = R.attr.torrent_pause_icon;
			}
			else {
				// download error of download is not disabled 
				statusView.setText(R.string.status_error);
			}
			break;

		case 2: // downloading metadata
			statusView.setText(R.string.status_downloading_metadata);
			idStatusImg = R.attr.torrent_download_icon;
			break;

		case 3: // downloading
			statusView.setText(context.getString(R.string.status_downloading) 
					+ " " + MainView.instance.getResources().getString(R.string.from)+ " " 
					+ downloadInfo.getConnectedPeers() + "/" + downloadInfo.getScrapedPeers() 
					+ " " + MainView.instance.getResources().getString(R.string.peers));
			idStatusImg = R.attr.torrent_download_icon;
			break;

		// finished downloading
		case 4:
			statusView.setText(R.string.status_finished);
			idStatusImg = R.attr.torrent_finished_icon;
			break;

		// seeding
		case 5:
			statusView.setText(R.string.status_seeding);
			idStatusImg = R.attr.torrent_finished_icon;
			break;

		case 8: // paused
			statusView.setText("");
			idStatusImg = R.attr.torrent_pause_icon;
			break;

		case 9:
			statusView.setText(R.string.status_queued);
			break;

		case 10: // torrent file not found
			statusView.setText(R.string.status_torrent_file_not_found);
			break;

		case 11:
			idStatusImg = R.attr.torrent_checking_icon;
			statusView.setText(R.string.status_creating);
			break;

		case 12: // no peers
			statusView.setText(R.string.peers_not_found);
			break;
		}

		// Applied after the switch, so it replaces the state text. With queueLimit 3, a row at
		// position 3 shows queued, while a row at position 2 keeps its own state text.
		if(queueLimit > 0 && downloadInfo.getQueuePosition() >= queueLimit){
			statusView.setText(R.string.status_queued);
		}

		// Only the not-found and no-peers states are red; all others get the theme's main text
		// color.
		if (s == 10
				|| s == 12){

			statusView.setTextColor(Color.RED);
		}
		else{
			if (MainView.instance != null){
				TypedArray a = MainView.instance.getTheme().obtainStyledAttributes(new int[] { R.attr.main_text_color });
				int color = a.getColor(0, Color.BLACK);
				statusView.setTextColor(color);
				a.recycle();
			}
		}



		if (idStatusImg != -1) {
			// idStatusImg holds a theme attribute, not a drawable id, so it is resolved through
			// the current theme.
			TypedArray a = MainView.instance.getTheme().obtainStyledAttributes(new int[] { idStatusImg });
			Drawable d = a.getDrawable(0);
			a.recycle();

			imageView.setImageDrawable(d);
		}

		// Update image in descriptor
		{
			// When the descriptor view shows this same torrent, its state icon is kept in step
			// with the row's icon.
			View descriptorView =  MainView.instance.getDescriptor().view;

			if (descriptorView != null && downloadInfo.getTorrentId()== MainView.instance.getDescriptor().torrentId) {

				ImageView ii = (ImageView)descriptorView.findViewById(R.id.torrent_state_image );

				ii.setImageDrawable(imageView.getDrawable());
			}
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {


		// assign the view we are converting to a local variable
		View v = convertView;

		// first check to see if the view is null. if so, we have to inflate it
		// to get the download_info_item layout.
		DownloadInfo download = (DownloadInfo) getItem(position);

		// A null convertView means there is no row to reuse, so one is inflated from the layout.
		if (v == null) {

			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.download_info_item, null);
		}

		// A null item returns the row unbound.
		if (download != null ) {

			if (dragHandlesHidden){
				v.findViewById(R.id.drag_handle).setVisibility(View.GONE);
				v.findViewById(R.id.torrent_state_image ).setVisibility(View.GONE);
				v.findViewById(R.id.selectionCheckbox ).setVisibility(View.GONE);
			}
			else{
				v.findViewById(R.id.drag_handle).setVisibility(View.VISIBLE);
				v.findViewById(R.id.torrent_state_image ).setVisibility(View.VISIBLE);
				v.findViewById(R.id.selectionCheckbox ).setVisibility(View.VISIBLE);
			}


			bindView(v, download);

			// The row is tagged with the hash, the same key findViewFor passes to the
			// ViewTagFinder.
			v.setTag(download.getHash());

			CheckBox checkBox = (CheckBox) v.findViewById(R.id.selectionCheckbox);
			View lil = v.findViewById(R.id.first_linear); 

			// Clicks on this area also reach onClick, which toggles the row's checkbox.
			lil.setOnClickListener(this);

			checkBox.setChecked(download.isSelected());

			// onClick reads this id back to find the download.
			checkBox.setTag(new Integer(download.getTorrentId()));
			checkBox.setOnClickListener(this);


			if (download.getTorrentId() == selectedId){
				selectedId = 0;
			}
		}

		return v;

	}

	public void setSelectedId(int selectedId) {
		this.selectedId = selectedId;
	}
	
	/**
	 * Linear scan that returns the first download with this id, or null when none matches.
	 */
	public DownloadInfo getById(int id) {
		for (int i = 0; i < getCount(); i++) {
			if (((DownloadInfo) getItem(i)).getTorrentId() == id) {
				return (DownloadInfo) getItem(i);
			}
		}
		
		return null;
	}

	/**
	 * A null hash returns null at once; null items are skipped.
	 */
	public DownloadInfo getByHash(String hash){
		if (hash == null) return null;
		for (int i = 0; i < getCount(); i++) {
			DownloadInfo di = ((DownloadInfo) getItem(i));
			if (di != null && hash.equals(di.getHash())) return di;
		}

		return null;

	}

	/**
	 * A deleted download is shut down and removed; otherwise its progress is updated. The matching
	 * visible row, if there is one, is then rebound in place without a list notification. Returns
	 * the download, or null when the id is unknown.
	 */
	public DownloadInfo updateInfo(int id, boolean isDeleted, float progress, long time) {

		DownloadInfo download = getById(id);

		if (download != null) {


			if (isDeleted) {
				download.markShutdown();

				removeInfo(download);
			} else {
				download.updateProgress(progress, time);
			}

			View view = viewEnumerator != null ? viewEnumerator.findDownloadView(download.getHash()) : null;

			if (view != null){
				bindView(view, download);			
				view.invalidate();
			}
		} else {
			Log.w("client","DI is not found for id: " + id);			
		}


		return download;
	}



	/**
	 * With change set and a queue position p of 0 or more, every existing download at p or later
	 * moves back one place before the new one is added. For example, a new download at 1 turns
	 * existing positions 0, 1, 2 into 0, 2, 3. The list is then re-sorted.
	 */
	public void addDownload(DownloadInfo downloadInfo, boolean change){

		Log.i("downloads list","ADD " + downloadInfo);

		// we will insert new download BEFORE curent possition
		// so, move all old infos down
		if(change && downloadInfo.getQueuePosition() > -1 ){
			for (int i = 0; i < this.getCount(); i++) {
				DownloadInfo current = (DownloadInfo) getItem(i);
				if(downloadInfo.getQueuePosition()<=current.getQueuePosition()){
					current.setQueuePosition(current.getQueuePosition()+1);
				}
			}
		}

		add(downloadInfo);

		MainView.instance.onDownloadsChanged();


		setSelectedId(downloadInfo.getTorrentId());


		sortItems();

	}

	/**
	 * Unlike addDownload, this shifts no queue positions and doesn't sort; drop relies on that.
	 */
	public void insertDownload(DownloadInfo downloadInfo, int postion){

		Log.i("downloads list","ADD " + downloadInfo);

		insert(downloadInfo, postion);

		MainView.instance.onDownloadsChanged();


		setSelectedId(downloadInfo.getTorrentId());

	}

	/**
	 * Unlike setAllChecked, this also rebinds every visible row so the checkboxes show the change
	 * at once.
	 */
	public void setAllSelected(boolean selected) {

		for (int i = 0; i < this.getCount(); i++) {
			((DownloadInfo) getItem(i)).setSelected(selected);
		}

		for (int i = 0; i < this.getCount(); i++) {
			refreshItem(i);
		}

	}

	public void setAllChecked(boolean checked) {

		for (int i = 0; i < this.getCount(); i++) {
			((DownloadInfo) getItem(i)).setSelected(checked);
		}
	}
	
	/**
	 * Rebinds only if the row is currently on screen, as found through the ViewTagFinder.
	 */
	private void refreshItem(int i){
			DownloadInfo downloadInfo = (DownloadInfo) getItem(i);
		if (downloadInfo != null) {
			View view = findViewFor(downloadInfo);
			if(view!=null){			
				
				bindView(view, downloadInfo);			
				view.invalidate();
			}
		}
	}

	public View findViewFor(DownloadInfo downloadInfo) {
		View view = viewEnumerator != null ? viewEnumerator.findDownloadView(downloadInfo.getHash()) : null;
		return view;
	}

	public void refreshView(DownloadInfo downloadInfo) {		

		View view = findViewFor(downloadInfo);
		if(view != null){			
			bindView(view, downloadInfo);			
			view.invalidate();
		}
	}


	/**
	 * i is a torrent id, not a list index. Downloads queued after the removed one move up one
	 * place: removing position 1 turns 0, 2, 3 into 0, 1, 2. The list is sorted even when the id
	 * isn't found.
	 */
	public void removeDownload(int i, boolean updateQueue) {

		DownloadInfo downloadInfo = getById(i);
		if (downloadInfo != null) {
			removeInfo(downloadInfo);
			if(updateQueue && downloadInfo.getQueuePosition() > -1){
				for (int j = 0; j < this.getCount(); j++) {
					DownloadInfo current = (DownloadInfo) getItem(j);
					if(downloadInfo.getQueuePosition() < current.getQueuePosition()){
						current.setQueuePosition(current.getQueuePosition()-1);
					}
				}
			}
		}
		sortItems();
	}



	public boolean containsId(int id) {
		boolean ret = false;

		for (int i = 0; i < getCount(); i++) {
			if (((DownloadInfo) getItem(i)).getTorrentId() == id) {
				ret = true;
				break;
			}
		}

		return ret;
	}

	/**
	 * Ids are returned in the current list order.
	 */
	public int[] getCheckedIds() {
		int[] res = null;

		ArrayList<Integer>
		list = new ArrayList<Integer>();

		for (int i = 0; i < getCount(); i++) {
			if (((DownloadInfo) getItem(i)).isSelected()) {
				list.add( ((DownloadInfo) getItem(i)).getTorrentId());
			}
		}


		res = new int[list.size()];
		for (int i = 0; i < list.size(); i++) {
			res[i]= list.get(i);
		}

		return res;
	}

	public ArrayList getCheckedHashes() {

		ArrayList<String>
		list = new ArrayList<String>();

		for (int i = 0; i < getCount(); i++) {
			if (((DownloadInfo) getItem(i)).isSelected()) {
				list.add(((DownloadInfo) getItem(i)).getHash());
			}
		}

		return list;
	}

	/**
	 * Only sets selection; downloads whose hash isn't listed keep their current state.
	 */
	public void selectByHash(List newItems) {
		for (int i = 0; i < getCount(); i++) {
			if (newItems.contains(((DownloadInfo) getItem(i)).getHash())) {
				((DownloadInfo) getItem(i)).setSelected(true);
			}
		}
	}

	public void removeInfo(DownloadInfo downloadInfo) {

		// Calls the base remove directly, because this class's remove(Object) calls back into
		// removeInfo.
		super.remove(downloadInfo);

		MainView.instance.onDownloadsChanged();

	}

	@Override
	public void onClick(View v) {

		// onClick receives either the checkbox itself or the row's first_linear area.
		final SharedPreferences prefs = MainActivity.getCommonPrefs(MainView.instance); 

		View checkBoxView = v.findViewById(R.id.selectionCheckbox);

		CheckBox checkbox = null;

		boolean doSwap = false;
		// findViewById returns the view itself when its id matches, so a different view means the
		// click hit the row area and the checkbox must be toggled by hand.
		if (checkBoxView != v){
			doSwap = true;
			checkbox = (CheckBox) checkBoxView;
		}
		else {
			checkbox = (CheckBox) v;
		}

		DownloadInfo info = getById((Integer)checkbox.getTag());

		if(doSwap) checkbox.setChecked(!checkbox.isChecked());

		boolean checked = checkbox.isChecked();

		if (info != null ){
			info.setSelected(checked);

			// Checking a download makes sure a short link has been requested for it.
			if (checked) ensureShortLink(info, prefs);

			MainView.instance.onCheckedChanged();
			MainView.instance.updateActionButtons();


		}	
	}



	/**
	 * While paused, notifications are dropped, not deferred. The sortItems in drop() is what
	 * refreshes the list afterwards.
	 */
	@Override 
	public void notifyDataSetChanged() {
		if(!updatesPaused )super.notifyDataSetChanged();
	};

	public void sortItems() {

		Log.i("sort_adapter", "sort");

		// The base sort notifies on its own unless paused; the explicit call below is also dropped
		// while paused.
		sort(new DownloadInfoComparator(this));

		notifyDataSetChanged();

	}



	// requests a short link when none is stored for this download
	private void ensureShortLink(DownloadInfo downloadInfo,
			SharedPreferences prefs) {
		// The short link is stored in preferences under the torrent id; a request goes out only
		// when none is stored, built from the magnet link LibTorrent derives from the download's
		// URI.
		if (PreferenceReader.getString(prefs, String.valueOf(downloadInfo.getTorrentId()), "shortLink") == null){
			Log.i("newlink","shortLink==null: ");
			String magnetUri = LibTorrent.instance.GetTorrentMagnet(downloadInfo.getUri());
			MainView.requestShortLink(downloadInfo.getTorrentId(),magnetUri,MainView.instance.shortLinkHandler);
		}
	}


	public void setUpdatesPaused(boolean paused){

		Log.i("testlist", "Not updater "+paused);
		this.updatesPaused = paused;
	}

	@Override
	public void drop(int from, int to) {

		// if from == to -> assume that curent torrent is droped to empty space
		if (from != to){			


		// from and to are list indexes; queue positions are read from the items there, and -1
		// marks a download that has no queue place.
		int possitionTo = (int) ((DownloadInfo)getItem(to)).getQueuePosition();

		DownloadInfo downloadInfo = (DownloadInfo)getItem(from);
		int possitionFrom = (int) downloadInfo.getQueuePosition();

		Log.i("testlist","from " + possitionFrom + " to " + possitionTo);
		Log.i("testlist","lidt position from " + from + " to " + to);

		// do real action only of starged queue >= 0 
		if(possitionFrom != -1){

			// The message carries the torrent id in arg2 and, in its data bundle, how far the
			// queue position drops. Moving from position 3 to position 1 gives a value of 2.
			Message message = Message.obtain(null, 0, 9, downloadInfo.getTorrentId());

			long diff = 0;
			if(possitionTo != -1){
				// not drop to queoe
				diff = possitionFrom-possitionTo;
				// set possition to possitionTo
				downloadInfo.setQueuePosition(possitionTo);			
			}
			else{
				// drop to queoe 
				diff = possitionFrom;
				downloadInfo.setQueuePosition(0);			
			}

			Log.i("testlist","from " + possitionFrom + " to " + possitionTo + " diff " + diff );
			message.getData().putLong("queue_possition", diff);
			MainView.instance.client.sendMessage(message);
			// correct queue position in others


			DownloadInfoAdapter ada = this;

			// Rows between the two indexes shift to fill the gap. Dragging from index 3 to index 1
			// moves the rows at 1 and 2 back one position each; queued rows at -1 are left alone.
			if (to < from){
				// more down
				for (int i = to; i < from; i++) {
					DownloadInfo dii = ((DownloadInfo)ada.getItem(i));
					if(dii.getQueuePosition()!=-1)
						dii.setQueuePosition(dii.getQueuePosition()+1);
				}
			}
			else {
				// more up
				for(int i = from + 1; i<= to; i++){
					DownloadInfo dii = ((DownloadInfo)ada.getItem(i));
					if(dii.getQueuePosition()!=-1)
						dii.setQueuePosition(dii.getQueuePosition()-1);
				}
			}

		}

		// updatesPaused is still true here, so the notifications from this remove and insert are
		// dropped; the list is refreshed once by sortItems below.
		this.removeInfo(downloadInfo);

		this.insertDownload(downloadInfo, to);

		}		

		// Reached even when from == to, so updates paused by drag() are always resumed.
		setUpdatesPaused(false);

		// Updates are no longer paused, so this sort's notification reaches the list.
		sortItems();
	}

	/**
	 * Pauses adapter notifications while a row is dragged. drop() resumes them and re-sorts.
	 */
	@Override
	public void drag(int from, int to){
		setUpdatesPaused(true);
	}

	public DragSortController createDragController(
		DragSortListView listView) {
		// Drags start on touch-down on a row's handle, rows can't be removed by swiping, and the
		// dragged row is drawn on a gray background.
		DragSortController c = new DragSortController(
			listView);

		
	
		c.setDragHandleId(R.id.drag_handle);
		c.setRemoveEnabled(false);
		c.setSortEnabled(true);

		c.setDragInitMode(DragSortController.ON_DOWN);
		c.setBackgroundColor(Color.GRAY);

		return c;
	}

	public void setDragHandlesHidden(boolean b) {
		this.dragHandlesHidden = b;
		// The notification makes getView apply the new handle visibility; it is dropped while a
		// drag has updates paused.
		notifyDataSetChanged();
	}
}
