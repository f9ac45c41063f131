package com.torlatra.torrent.main

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.view.ActionMode
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.github.clans.fab.FloatingActionButton
import com.github.clans.fab.FloatingActionMenu
import com.mikepenz.materialdrawer.Drawer
import com.mikepenz.materialdrawer.DrawerBuilder
import com.mikepenz.materialdrawer.holder.StringHolder
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem
import com.torlatra.core.common.extension.animateAlpha
import com.torlatra.core.common.extension.asUri
import com.torlatra.core.common.extension.clipboardText
import com.torlatra.core.common.extension.currentTime
import com.torlatra.core.common.extension.exitApplication
import com.torlatra.core.common.extension.hideFab
import com.torlatra.core.common.extension.hideKeyboard
import com.torlatra.core.common.extension.isAtLeastMarshmallow
import com.torlatra.core.common.extension.isKeyboardHidden
import com.torlatra.core.common.extension.isSupportedLink
import com.torlatra.core.common.extension.isTablet
import com.torlatra.core.common.extension.onClick
import com.torlatra.core.common.extension.safeRun
import com.torlatra.core.common.extension.setupRecycler
import com.torlatra.core.common.extension.showFab
import com.torlatra.core.common.extension.takeUntilNth
import com.torlatra.core.common.extension.vibrate
import com.torlatra.core.common.util.isLandscape
import com.torlatra.core.common.util.isMagnetLink
import com.torlatra.core.common.util.setTextIfChanged
import com.torlatra.core.common.util.setTitleIfChanged
import com.torlatra.torrent.App
import com.torlatra.torrent.R
import com.torlatra.torrent.ViewIds
import com.torlatra.torrent.prefs.addedTorrentCount
import com.torlatra.torrent.prefs.getPreferences
import com.torlatra.torrent.prefs.shutdownWhenCompleted
import com.torlatra.torrent.downloadlist.MainTorrentItem
import com.torlatra.torrent.downloadlist.TorrentFilter
import com.torlatra.torrent.presentation.ui.base.mvi.BaseFragment
import com.torlatra.torrent.dialog.InputDialogBuilder
import com.torlatra.torrent.dialog.TorrentStatus
import com.torlatra.torrent.presentation.ui.common.showConfirmDialog
import com.torlatra.torrent.presentation.ui.common.toStorageItems
import com.torlatra.torrent.downloadtabs.DownloadTabsFragment
import com.torlatra.torrent.filemanager2.FileManagerMode
import com.torlatra.torrent.presentation.ui.screen.filemanager2.FileManagerScreen
import com.torlatra.torrent.ui.freespace.FreeSpaceInfoDelegate
import com.torlatra.torrent.ui.torrentitem.TorrentItemDelegate
import com.torlatra.torrent.ui.torrentitem.TorrentStateListener
import com.torlatra.torrent.ui.torrentitem.TorrentSwipeHelper
import com.torlatra.torrent.billing.ui.ActionModeCallback
import com.torlatra.torrent.billing.ui.BillingManager
import com.torlatra.torrent.billing.ui.MainNotificationManager
import com.torlatra.torrent.billing.ui.TorrentCompletedListener
import com.torlatra.torrent.billing.ui.TorrentEventsListener
import com.torlatra.torrent.drawermenu.DrawerItems
import com.torlatra.torrent.drawermenu.DrawerMenuItem
import com.torlatra.torrent.presentation.ui.screen.main.helper.showQueueDialog
import com.torlatra.torrent.presentation.ui.screen.main.helper.showStatusDialog
import com.torlatra.torrent.main.state.MainAction
import com.torlatra.torrent.main.state.MainEvent
import com.torlatra.torrent.main.state.MainViewState
import com.torlatra.torrent.presentation.ui.screen.missingdirectory.MissingDirectoryDialog
import com.torlatra.torrent.util.drawer.lockDrawer
import com.torlatra.torrent.util.drawer.selectItem
import com.torlatra.torrent.util.drawer.unlockDrawer
import com.torlatra.torrent.format.ByteSize
import app.recycler.delegate.CompositeDelegateAdapter
import org.koin.androidx.viewmodel.ext.android.getViewModel
import java.net.URLDecoder
import java.util.ArrayList
import java.util.Locale

class MainFragment : BaseFragment<MainAction, MainViewState, MainEvent>(R.layout.fragment_main, R.menu.main_menu, true),
		ActionModeCallback.ActionModeListener,
		TorrentEventsListener, TorrentSwipeHelper.SwipeCallback,
		TorrentCompletedListener, MainNotificationManager.NotificationCallback,
		TorrentStateListener, Drawer.OnDrawerItemClickListener, BillingManager.PurchaseCallback {

	private val logTag: String = MainFragment::class.java.simpleName

	private lateinit var drawer: Drawer

	/**
	 * The host activity must implement FileManagerNavigator. Otherwise the cast fails with
	 * ClassCastException on first use.
	 */
	private val navigator: FileManagerNavigator by lazy { appCompatActivity as FileManagerNavigator }
	private val drawerHelper: BillingManager by lazy { BillingManager(appCompatActivity, this) }
	private val filterSpinner: Spinner by lazy { Spinner(supportActionBar?.themedContext) }
	private val toolbarHelper: MainNotificationManager by lazy {
		MainNotificationManager(this, this)
	}

	private val selectionAdapter: TorrentItemDelegate by lazy { TorrentItemDelegate(this) }
	private val torrentAdapter: CompositeDelegateAdapter by lazy { CompositeDelegateAdapter(selectionAdapter) }
	private val headerAdapter: FreeSpaceInfoDelegate by lazy { FreeSpaceInfoDelegate() }
	private val detailsAdapter: CompositeDelegateAdapter by lazy { CompositeDelegateAdapter(headerAdapter) }

	private var actionMode: ActionMode? = null
	private var optionsMenu: Menu? = null

	private var pendingDetailsId: Long = 0L
	private var detailsFragment: DownloadTabsFragment? = null

	// Last counts shown in the drawer badges, to skip redundant updates
	private var selectedStatusId = -1
	private var selectedFolderId = -1
	private var selectedLabelId = -1

	companion object {
		private fun filterOf(drawerItem: IDrawerItem<*>): TorrentFilter =
				TorrentFilter.fromId(drawerItem.identifier.toInt())

		private fun isMenuItem(drawerItem: IDrawerItem<*>): Boolean =
				DrawerMenuItem.isMenuItemId(drawerItem.identifier.toInt())

		private fun isFilterItem(drawerItem: IDrawerItem<*>): Boolean =
				TorrentFilter.isFilterId(drawerItem.identifier.toInt())

		private fun createBadge(count: Int): StringHolder = StringHolder(count.toString())
	}

	override fun provideViewModel(): MainViewModel = getViewModel()

	private fun showInterstitialAd(){
		if(!isPremium()){
			(appCompatActivity as MainAdsController).enableAds()
		}
	}

	private fun handleIncomingIntent() {
		if (appCompatActivity!!.intent.dataString != null) {
			if (appCompatActivity!!.intent.dataString!!.isSupportedLink(context!!)) {
				// Only the magnet check and the OpenUri action use the decoded text. A non-magnet
				// link is opened from the original, undecoded intent Uri.
				val dataString = URLDecoder.decode(appCompatActivity!!.intent.dataString!!, "utf-8")
				if (dataString.isMagnetLink()) {
					dispatch(MainAction.OpenUri(dataString))
				} else {
					dispatch(MainAction.OpenFile(appCompatActivity!!.intent.data!!))
				}
			}
		}
		// The data is cleared because this runs from onResume. Without it, the same link or file
		// would be opened again on every resume.
		appCompatActivity!!.intent.data = null
	}

	private fun showBannerAd(){
		if(!isPremium()){
			(appCompatActivity as MainAdsController).disableAds()
		}
	}

	private fun currentDrawerFilter(): TorrentFilter {
		return currentState?.filter ?: TorrentFilter.CHILD_ALL_TORRENTS
	}

	override fun renderState(state: MainViewState) {
		// This runs on every render. Resetting the counter to 0 means the interstitial fires once
		// per ten added torrents, not on each render after the tenth.
		if(!App.isPro() && addedTorrentCount >= 10){
			(appCompatActivity as MainAdsController).showInterstitial()
			addedTorrentCount = 0
		}

		Log.d("ShPrefAddedTorrent", "Added Torrent: ${addedTorrentCount}, items: ${torrentAdapter.items.size}")

		torrentAdapter.items = state.torrents
		toolbarHelper.update(state.notifications)

		if (state.totalCount > 0 && state.downloadingCount == 0 && shutdownWhenCompleted) {
			dispatch(MainAction.Resume)
		}

		val storages = state.storages.toStorageItems(context!!)
		headerAdapter.storagesCount = storages.size
		detailsAdapter.items = storages

		val loadingView = findViewCached<ProgressBar>(ViewIds.progressBar)!!
		loadingView.visibility = if (state.isLoading) View.VISIBLE else View.GONE

		// itemsEnabled must stay equal to !isLoading. The full notifyDataSetChanged only runs when
		// the two have fallen out of step, not on every render.
		if (selectionAdapter.itemsEnabled == state.isLoading) {
			selectionAdapter.itemsEnabled = !state.isLoading
			torrentAdapter.notifyDataSetChanged()
		}

		findViewCached<TextView>(ViewIds.downloadSpeed)!!.setTextIfChanged(buildSpeedText(state.downloadSpeed))
		findViewCached<TextView>(ViewIds.uploadSpeed)!!.setTextIfChanged(buildSpeedText(state.uploadSpeed))
		findViewCached<TextView>(ViewIds.uploadSpeedLabel)?.text = getString(R.string.upload_spd, ByteSize.of(state.uploadSpeed, 3).shortText)
		findViewCached<TextView>(ViewIds.downloadSpeedLabel)?.text = getString(R.string.download_spd, ByteSize.of(state.downloadSpeed, 3).shortText)

		selectStatus(state.downloadingCount)
		selectFolder(state.completedCount)
		selectLabel(state.pausedCount)

		if (state.isSelectionMode) {
			updateSelectionMenu(state.selectedCount, state.isAllSelected, state.isAllPaused)
		}

		// The saved details id is used once. It is reset to 0 even when no torrent with that id is
		// in the list, so the pane does not open later on an unrelated render.
		if (pendingDetailsId != 0L) {
			val details = state.torrents.find { it.id == pendingDetailsId }
			if (details != null) {
				showDetails(details)
			}
			pendingDetailsId = 0L
		}
	}

	override fun renderSubscription(subscription: MainEvent) {
		when (subscription) {
			is MainEvent.Navigate -> navigator.navigateTo(subscription.screen)
			MainEvent.ShowUrlOpenError -> showOpenUrlError()
			is MainEvent.FilterChanged -> {
				try {
					filterSpinner.setSelection(subscription.filter.position)
					drawer.selectItem(subscription.filter.drawerId)
					findViewCached<Toolbar>(ViewIds.toolbar)?.subtitle = when (subscription.filter.position) {
						0 -> getString(R.string.filter_all_torrents)
						2 -> getString(R.string.filter_completed)
						3 -> getString(R.string.paused)
						else -> getString(R.string.filter_downloading)
					}
					// Badges are rewritten from the current state, or 0 when there is no state
					// yet. This bypasses the selectStatus cache.
					updateStatusBadge(currentState?.downloadingCount ?: 0)
					updateFolderBadge(currentState?.completedCount ?: 0)
					updateLabelBadge(currentState?.pausedCount ?: 0)
				} catch (e: Exception) {
					Log.e(logTag, e.message ?: e.toString())
				}
			}
			is MainEvent.SelectSpinner -> filterSpinner.setSelection(subscription.filter.position)
			is MainEvent.SelectDrawerItem -> drawer.selectItem(subscription.filter.drawerId)
			is MainEvent.Exit -> {
				if (subscription.showRateDialog) {
					drawer.closeDrawer()
					showExitDialog()
				} else {
					exitApplication()
				}
			}
			is MainEvent.SelectionMode -> {
				try {
					selectionAdapter.selectionMode = subscription.enabled
					if (subscription.enabled) {
						drawer.lockDrawer()
						// The drawer stays locked for the whole action mode. It is unlocked only
						// when the SelectionMode event turns selection off.
						actionMode = appCompatActivity!!.startSupportActionMode(ActionModeCallback(this))
					} else {
						drawer.unlockDrawer()
						// The action mode is finished before the reference is nulled, so its
						// callback can still run against the live fragment.
						actionMode?.finish()
						findViewCached<View>(ViewIds.speedPanel)?.setBackgroundResource(R.color.accent)
						headerAdapter.selectionMode = false
						detailsAdapter.notifyDataSetChanged()
						findViewCached<FloatingActionMenu>(ViewIds.fab)!!.showFab()
						setGrayscale(false)
						optionsMenu = null
						actionMode = null
					}
				} catch (e: Exception) {
					Log.e(logTag, e.message ?: e.toString())
				}
			}
			is MainEvent.SearchWeb -> {
				val query = subscription.query
				val url = "https://google.com/search?q=$query.torrent"
				// An empty query opens nothing, even though the URL is already built.
				if (query.isNotEmpty()) {
					val intent = Intent(Intent.ACTION_VIEW, url.asUri())
					intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
					startActivity(intent)
				}
			}
			is MainEvent.OpenFacebook -> {
				val intent = Intent(Intent.ACTION_VIEW)
				intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
				try {
					intent.data = Uri.parse("fb://page/100000000000000")
					startActivity(intent)
				} catch (e: Exception) {
					// The Facebook app is not installed, fall back to the browser
					intent.data = Uri.parse("https://www.facebook.com/pages/ExampleTorrent/100000000000000")
					startActivity(intent)
				}
			}
			is MainEvent.OpenFeedback -> {
				// Only a Russian device language selects the first feedback page.
				val uri = if (Locale.getDefault().language == "ru") {
					Uri.parse("http://feedback-ru.example/")
				} else {
					Uri.parse("http://feedback.example/")
				}
				val intent = Intent(Intent.ACTION_VIEW, uri)
				intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
				startActivity(intent)
			}
			is MainEvent.OpenFileManager -> {
				navigator.navigateTo(FileManagerScreen.create(context!!, subscription.data))
				appCompatActivity!!.intent.data = null
			}
		}
	}

	private fun buildSpeedText(speed: Long): Spannable {
		val speedTxt = ByteSize.of(speed, 3).text
		val spannable = SpannableString(speedTxt)
		// A text without a space makes indexOf return -1, so the start becomes 0 and the whole
		// text is enlarged. For a text like "1.25 MB/s" the space is at 4, so the 32dp span covers
		// "MB/s" from index 5 to the end.
		val firstSpaceIndex = speedTxt.indexOf(" ", startIndex = 0) + 1
		spannable.setSpan(AbsoluteSizeSpan(32, true), firstSpaceIndex, speedTxt.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

		return spannable
	}

	@SuppressLint("ResourceAsColor")
	private fun setupDrawer(savedInstanceState: Bundle?) {
		try {
            val drawerBuilder = DrawerBuilder()
					.withActivity(appCompatActivity!!)
					.withSavedInstance(savedInstanceState)
					.withToolbar(findViewCached<Toolbar>(ViewIds.toolbar)!!)
					.withHeader(R.layout.nav_drawer_header)
					.addDrawerItems(*DrawerItems.create())
					.withOnDrawerItemClickListener(this)

			drawer = drawerBuilder.build()

			drawer.selectItem(TorrentFilter.CHILD_ALL_TORRENTS.drawerId)
            selectStatus(0)
            selectFolder(0)
            selectLabel(0)
		} catch (e: Exception) {
			e.printStackTrace()
		}
	}

	private fun setupFloatingButtons() {
		// The overlay is made visible only when the menu opens, so the fade-in can be seen.
		// Closing is left to animateAlpha alone.
		findViewCached<FloatingActionMenu>(ViewIds.fab)!!.setOnMenuToggleListener { opened ->
			if (opened) findViewCached<ImageView>(ViewIds.overlay)!!.visibility = View.VISIBLE
			findViewCached<ImageView>(ViewIds.overlay)!!.animateAlpha(opened, 88)
		}

		findViewCached<FloatingActionButton>(ViewIds.actionAddTorrent)!!.onClick {
            // Newer Android versions pick the file through the system picker
            if (Build.VERSION.SDK_INT > 29) {
                val intent = Intent(Intent.ACTION_GET_CONTENT)
                intent.addCategory(Intent.CATEGORY_OPENABLE)
                intent.type = "application/x-bittorrent"
                startActivityForResult(intent, 126)
            }else{
                navigator.openFileManager(FileManagerMode.ADD_TORRENT)
            }
			findViewCached<FloatingActionMenu>(ViewIds.fab)!!.close(true)
		}

		findViewCached<FloatingActionButton>(ViewIds.actionAddUrl)!!.onClick {
			showAddUrlDialog()
			findViewCached<FloatingActionMenu>(ViewIds.fab)!!.close(true)
		}

		findViewCached<FloatingActionButton>(ViewIds.actionCreateTorrent)!!.onClick {
			navigator.openFileManager(FileManagerMode.CREATE_TORRENT)
			findViewCached<FloatingActionMenu>(ViewIds.fab)!!.close(true)
		}

		findViewCached<ImageView>(ViewIds.overlay)!!.onClick {
			findViewCached<FloatingActionMenu>(ViewIds.fab)!!.close(true)
		}
	}

	private fun setupSearch(item: MenuItem) {
		(item.actionView as SearchView).setOnQueryTextListener(object : SearchView.OnQueryTextListener {
			override fun onQueryTextSubmit(query: String?): Boolean {
				// Returning false lets the SearchView run its default submit handling after the
				// action is dispatched.
				dispatch(MainAction.SearchText(query!!))
				item.collapseActionView()
				return false
			}

			override fun onQueryTextChange(newText: String?): Boolean {
				return false
			}
		})
	}

	/**
	 * The view is looked up on every call, not cached. The result is null whenever the fragment
	 * has no view.
	 */
	private fun <T : View> findViewCached(id: Int): T? = view?.findViewById(id)

	override fun onSelectAll() {
		dispatch(MainAction.SetSortVisible(currentDrawerFilter(), selectAll = true))
	}

	override fun onDeselectAll() {
		dispatch(MainAction.SetSortVisible(currentDrawerFilter(), deselectAll = true))
	}

	/**
	 * In selection mode, a tap toggles the item's selection instead of starting or stopping it.
	 */
	override fun onTorrentPaused(item: MainTorrentItem) {
		if (currentState?.isSelectionMode == true) {
			onTorrentDeleted(item)
		} else {
			when {
				item.isPaused || item.isStopped -> {
					dispatch(MainAction.Start(item.id))
				}
				else -> {
					dispatch(MainAction.Stop(item.id))
				}
			}
		}
	}

	override fun onTorrentStatus(item: MainTorrentItem) {
		showStatusDialog(item, this)
	}

	/**
	 * Outside selection mode, this enters selection mode with this torrent selected. Inside it,
	 * the torrent's selection is toggled with a vibration.
	 */
	override fun onTorrentDeleted(item: MainTorrentItem) {
		if (currentState?.isSelectionMode == true) {
			vibrate()
			dispatch(MainAction.SetSortVisible(currentDrawerFilter(), torrentId = item.id))
		} else {
			dispatch(MainAction.SetSelection(true, item.id))
		}
	}

	override fun onTorrentAddedToList(item: MainTorrentItem) {
		showConfirmDialog { isOpenExplorer ->
			dispatch(MainAction.SelectItem(item.id, isOpenExplorer))
			showDetails(null)
		}
	}

	/**
	 * Checks run in order. Selection mode wins over everything, then a missing save path, then the
	 * queue dialog, and only then are the details opened.
	 */
	override fun onTorrentResumed(item: MainTorrentItem) {
		when {
			currentState?.isSelectionMode == true -> {
				onTorrentDeleted(item)
			}
			!item.isPathExists -> {
				showMissingDirectoryDialog(item)
			}
			item.status == TorrentStatus.IN_QUEUE -> {
				showQueueDialog(item, this)
			}
			!isTablet() -> {
				navigator.openDetails(item.id, item.name)
			}
			else -> {
				showDetails(item)
			}
		}
	}

	override fun onRequestFileNames(item: MainTorrentItem) {
		dispatch(MainAction.RequestFileNames(item))
	}

	override fun onTorrentRemoved(item: MainTorrentItem) {
		dispatch(MainAction.SetSelectedTorrent(item))
		navigator.openFileManager(FileManagerMode.SELECT_DESTINATION, item.savePath)
	}

	/**
	 * Saturation 0 turns the whole layout gray and 1 restores the original colours. The filter
	 * applies through the layer paint, and the call does nothing once the view is gone.
	 */
	private fun setGrayscale(gray: Boolean) {
		val cx = findViewCached<CoordinatorLayout>(ViewIds.coordinatorLayout) ?: return

		if (gray) {
			val paint = Paint()
			val cm = ColorMatrix()
			cm.setSaturation(0f)
			paint.colorFilter = ColorMatrixColorFilter(cm)
			cx.setLayerType(View.LAYER_TYPE_HARDWARE, paint)
		} else {
			val paint = Paint()
			val defaultCM = ColorMatrix()
			defaultCM.setSaturation(1f)
			paint.colorFilter = ColorMatrixColorFilter(defaultCM)
			cx.setLayerType(View.LAYER_TYPE_HARDWARE, paint)
		}
	}

	override fun onStartStopSelected() {
		navigator.openStorageSettings(true)
	}

	/**
	 * The menu is kept so updateSelectionMenu can edit its items. It is set back to null when
	 * selection mode ends.
	 */
	override fun onCreateActionMode(mode: ActionMode, menu: Menu) {
		optionsMenu = menu

		findViewCached<View>(ViewIds.speedPanel)?.setBackgroundResource(R.color.gray)

		headerAdapter.selectionMode = true
		detailsAdapter.notifyDataSetChanged()

		findViewCached<FloatingActionMenu>(ViewIds.fab)!!.hideFab()

		setGrayscale(true)
	}

	override fun onPausedByUserNotificationClick() {
		if (currentState?.isAllPaused == true) {
			dispatch(MainAction.OpenSettings)
		} else {
			dispatch(MainAction.ClearSearch)
		}
	}

	override fun onLoadMore() {
		dispatch(MainAction.SetSelection(false))
	}

	override fun onTorrentCompleted() {
		if(App.isPro()) {
			showBannerAd()
			menu?.removeItem(R.id.menu_buy_pro)
		}else{
			showInterstitialAd()
		}
	}

	private fun updateSelectionMenu(count: Int, all: Boolean, pausedAll: Boolean) {
		actionMode?.let {
			it.setTitleIfChanged("$count ${getString(R.string.selected)}")
		}

		optionsMenu?.let {
			// With nothing selected, only "select all" is shown and start/stop and delete are
			// disabled with gray icons. Otherwise "select all" and "deselect all" swap by whether
			// every item is selected.
			if (count == 0) {
				it.findItem(R.id.secect_all_item).isVisible = true
				it.findItem(R.id.deselect_all_item).isVisible = false
				it.findItem(R.id.start_stop_item).let { item ->
					item.isEnabled = false
					item.setIcon(R.drawable.play_gray)
				}
				it.findItem(R.id.delete_item).let { item ->
					item.isEnabled = false
					item.setIcon(R.drawable.delete_gray)
				}
			} else {
				it.findItem(R.id.secect_all_item).isVisible = !all
				it.findItem(R.id.deselect_all_item).isVisible = all

				it.findItem(R.id.start_stop_item).let { item ->
					item.isEnabled = true
					item.isVisible = true
					// When every selected torrent is paused, the button offers play; otherwise it
					// offers pause.
					item.setIcon(if (pausedAll) R.drawable.play else R.drawable.pause)
					item.setTitle(if (pausedAll) R.string.menu_item_play else R.string.menu_item_pause)
				}
				it.findItem(R.id.delete_item).let { item ->
					item.isEnabled = true
					item.setIcon(R.drawable.delete)
				}
			}
		}
	}

	override fun onItemClick(view: View?, position: Int, drawerItem: IDrawerItem<*>): Boolean {
		// Returning false for ids outside the menu set lets the drawer apply its default handling.
		// Disabled items return true so the click is consumed with no action.
		val drawerItemValid = isMenuItem(drawerItem)
		if (!drawerItemValid) {
			return false
		}

		if (!drawerItem.isEnabled) {
			return true
		}

		// -1 means the drawer has no selected item. The current filter is selected again so the
		// highlight does not vanish.
		if (drawer.currentSelection == -1L) {
			drawer.selectItem(currentDrawerFilter().drawerId)
		}

		updateStatusBadge(currentState?.downloadingCount ?: 0)
		updateFolderBadge(currentState?.completedCount ?: 0)
		updateLabelBadge(currentState?.pausedCount ?: 0)

		// Only filter items change the list. The open details pane is closed because the torrent
		// it shows may not be in the new filter.
		if (isFilterItem(drawerItem)) {
			dispatch(MainAction.SetSortVisible(filterOf(drawerItem), true))
			// Positions 0, 2 and 3 have their own subtitle. Position 1 and any other value show
			// the downloading subtitle, which mirrors the mapping in renderSubscription.
			findViewCached<Toolbar>(ViewIds.toolbar)?.subtitle = when (filterOf(drawerItem).position) {
				0 -> getString(R.string.filter_all_torrents)
				2 -> getString(R.string.filter_completed)
				3 -> getString(R.string.paused)
				else -> getString(R.string.filter_downloading)
			}
			showDetails(null)
			drawer.closeDrawer()
		}

		return true
	}

	override fun onNoInternetConnectionCheckedChange(isChecked: Boolean) {
		dispatch(MainAction.SetNoInternetConnection(isChecked))
	}

	override fun onPausedByBatteryNotificationClick() {
		navigator.openSettings()
	}

	override fun onPausedBySchedulerNotificationClick() {
		navigator.openSchedulerSettings()
	}

	override fun onStartAllClick() {
		dispatch(MainAction.Start())
	}

	override fun onWirelessSettings() {
		startActivity(Intent(Settings.ACTION_WIRELESS_SETTINGS))
	}

	override fun onPausedByFlightModeCheckedChange(isChecked: Boolean) {
		dispatch(MainAction.SetPausedByFlightMode(isChecked))
	}

	override fun onNoWifiConnectionNotificationClick() {
		safeRun {
			startActivity(Intent(Settings.ACTION_WIFI_SETTINGS))
		}
	}

	override fun onStoppedByAppExitCheckedChange(isChecked: Boolean) {
		dispatch(MainAction.ExitUserRequested(isChecked))
	}

	/**
	 * If a selected torrent is the one in the details pane, the pane is closed before the action
	 * is dispatched.
	 */
	override fun onCheckedChange() {
		showConfirmDialog {
			val details = currentState?.torrents
			if (details != null) {
				for (currentTorrent in details) {
					if (currentTorrent.isSelected) {
						if (detailsFragment?.torrentId == currentTorrent.id) {
							showDetails(null)
							break
						}
					}
				}
			}
			dispatch(MainAction.SetTimeout(it))
		}
	}

	/**
	 * Back closes the drawer first, then the open action menu, and only then finishes.
	 */
	override fun onBackPressed() {
		when {
			drawer.isDrawerOpen -> drawer.closeDrawer()
			findViewCached<FloatingActionMenu>(ViewIds.fab)!!.isOpened -> findViewCached<FloatingActionMenu>(ViewIds.fab)!!.close(true)
			else -> finish()
		}
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if(requestCode == 126) {
            if (resultCode == Activity.RESULT_OK) {
                // A cancelled pick or a result without a Uri is ignored.
                if (data?.data != null)
                    dispatch(MainAction.OpenFile(data.data!!))
            }
        }else{
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

	/**
	 * A pane is only rendered on tablets, so a non-null item on a phone does nothing here. A null
	 * item removes the pane if one exists.
	 */
	private fun showDetails(item: MainTorrentItem?) {
		Log.d("setDetailsFragment", (item!=null).toString())
		fun render(item: MainTorrentItem) {
			detailsFragment = DownloadTabsFragment.newInstance(item.id, item.name)
			replaceFragment(R.id.details_fragment_frame, detailsFragment, "detailsFragmentTag")
		}

		fun removeDetails(){
			// The remove call is skipped when no child fragments are attached, but the reference
			// is always cleared.
			if (childFragmentManager.fragments.isNotEmpty()) {
				DownloadTabsFragment.remove(childFragmentManager, detailsFragment)
			}

			detailsFragment = null
		}

		if (item != null && isTablet()) {
			render(item)
		}
		if (item == null && detailsFragment != null) {
			removeDetails()
		}
	}

	/**
	 * The cache starts at -1, so the first call with 0 from setupDrawer always writes the badge.
	 * After that, a badge is rewritten only when its count changes.
	 */
	private fun selectStatus(count: Int) {
		if (selectedStatusId == count) {
			return
		}
		selectedStatusId = count
		updateStatusBadge(count)
	}

	private fun selectFolder(count: Int) {
		if (selectedFolderId == count) {
			return
		}
		selectedFolderId = count
		updateFolderBadge(count)
	}

	private fun selectLabel(count: Int) {
		if (selectedLabelId == count) {
			return
		}
		selectedLabelId = count
		updateLabelBadge(count)
	}

	private fun updateFolderBadge(count: Int) {
		// Badge identifiers 1, 2 and 3 must match the identifiers of the drawer items built by
		// DrawerItems.create().
		drawer.updateBadge(2L, createBadge(count))
	}

	private fun updateStatusBadge(count: Int) {
		drawer.updateBadge(1L, createBadge(count))
	}

	private fun updateLabelBadge(count: Int) {
		drawer.updateBadge(3L, createBadge(count))
	}

	override fun onDestroyView() {
		// An empty listener replaces the toggle callback, which refers to views of this fragment.
		findViewCached<FloatingActionMenu>(ViewIds.fab)!!.setOnMenuToggleListener { }
		drawerHelper.destroy()
		super.onDestroyView()
	}

	/**
	 * The drawer is locked while the fragment is paused and unlocked again in onResume.
	 */
	override fun onPause() {
		drawer.lockDrawer()
		super.onPause()
	}

	override fun onSaveInstanceState(outState: Bundle) {
		// 0 means no details pane is open. The id is read back in onViewCreated and turned into a
		// pane on the first render that holds that torrent.
		pendingDetailsId = detailsFragment?.torrentId ?: 0L
		outState.putLong("keyDetailsFragmentId", pendingDetailsId)

		super.onSaveInstanceState(outState)
	}

	/**
	 * The incoming intent is handled last, after the selected torrent is cleared and the
	 * preferences are reloaded.
	 */
	override fun onResume() {
		super.onResume()
		// This restores the checkbox state that the shutdown menu item saves in shutdownWhenCompleted.
		menu?.findItem(R.id.menu_item_shutdown)?.isChecked = shutdownWhenCompleted

		drawer.unlockDrawer()

		dispatch(MainAction.SetSelectedTorrent(null))
		dispatch(MainAction.ReloadFromPrefs)

		handleIncomingIntent()
	}

	/**
	 * Request code 77 must match requestStoragePermission. An empty grantResults, which happens
	 * when the request is interrupted, counts as denied.
	 */
	override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
		if (requestCode == 77) {
			if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				dispatch(MainAction.StoragePermissionGranted)
			} else {
				dispatch(MainAction.Resume)
			}
		}
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		if (!isKeyboardHidden()) {
			hideKeyboard(null)
		}

		findViewCached<Toolbar>(ViewIds.toolbar)?.apply {
			setupToolbar(
					title = getString(R.string.app_name),
					showBackButton = false
			)
		}

		// getLong returns 0 when the key is absent, which is the same as "no details pane".
		pendingDetailsId = savedInstanceState?.getLong("keyDetailsFragmentId") ?: 0L

		dispatch(MainAction.OnViewCreated)

		findViewCached<RecyclerView>(ViewIds.recyclerView)!!.setupRecycler(
			adapter = torrentAdapter,
			itemDecoration = TorrentSwipeHelper(context!!, torrentAdapter, this)
		)

		// The storage list may be absent from the layout, so it is looked up with ?. while the
		// torrent list is required.
		findViewCached<RecyclerView>(ViewIds.storageList)?.setupRecycler(
			adapter = detailsAdapter,
			layoutManager = LinearLayoutManager(context, if (context?.isLandscape() == true) LinearLayoutManager.VERTICAL else LinearLayoutManager.HORIZONTAL, false)
		)

		checkStoragePermission()
		setupDrawer(savedInstanceState)
		setupFloatingButtons()
		drawerHelper.start()

		findViewCached<ProgressBar>(ViewIds.progressBar)!!.visibility = View.GONE

		toolbarHelper.setup()
	}

	private fun requestStoragePermission() {
		requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 77)
	}

	/**
	 * If the user has refused before, the explanation dialog asks first. Otherwise, and on all
	 * versions below Marshmallow, the request goes out directly.
	 */
	private fun checkStoragePermission() {
		if (isAtLeastMarshmallow()) {
			val writePermission = ContextCompat.checkSelfPermission(context!!, Manifest.permission.WRITE_EXTERNAL_STORAGE)
			if (writePermission != PackageManager.PERMISSION_GRANTED
					&& shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				showPermissionDialog()
				return
			}
		}
		requestStoragePermission()
	}

	private fun showPermissionDialog() {
		MaterialDialog.Builder(appCompatActivity!!)
				.title("Permission")
				.content("Write external storage")
				.positiveText("Allow")
				.negativeText("Deny")
				.cancelable(false)
				.onNegative { _, _ ->
					dispatch(MainAction.Resume)
				}
				.onPositive { dialog, _ ->
					requestStoragePermission()
					dialog.dismiss()
				}.build().show()
	}

	private fun showAddUrlDialog() {
		InputDialogBuilder(appCompatActivity).apply {
			icon(R.drawable.ic_magnet)
			title(R.string.url_open_title)
			message(R.string.url_open_textview)
			positive(R.string.open, null)
			input(R.string.url_open_edit_text, R.drawable.ic_button_paste,
					{ showAddUrlDialog(this) },
					{ _, input ->
						dispatch(MainAction.OpenUri(input.toString()))
					})
		}.build().show()
	}

	// Fills the dialog input with the clipboard text, if there is any
	private fun showAddUrlDialog(builder: InputDialogBuilder){
		// When the clipboard holds no text, the input is left as it was.
		appCompatActivity!!.clipboardText()?.let {
			builder.inputText(it)
		}
	}

	private fun showMissingDirectoryDialog(item: MainTorrentItem) {
		// A path starting with "/" keeps one more segment, because its leading slash counts as a
		// separator.
		var data = item.savePath.takeUntilNth("/", if (item.savePath.startsWith("/")) 3 else 2)

		// The trailing slash makes the contains() test below match whole folder names, so a
		// sibling folder that only shares a name prefix is not included.
		if (!data.endsWith("/")) {
			data += "/"
		}

		// The preference key is per folder and defaults to true. While it is true, every torrent
		// under that folder goes to the dialog, not just the tapped one.
		val dontAskAgain = getPreferences()
				.getBoolean("${data}_missPathDialog", true)

		val allItems = ArrayList<MainTorrentItem>()
		if (dontAskAgain) {
			currentState?.torrents?.forEach {
				if (it.savePath.contains(data)) {
					allItems.add(it)
				}
			}
		} else {
			allItems.add(item)
		}

		val ids = ArrayList<Long>(allItems.size)
		for (torrent in allItems) {
			ids.add(torrent.id)
		}
		// The tapped torrent's id is passed on its own as well as inside the list, because the
		// list can hold other torrents from the same folder.
		MissingDirectoryDialog.newInstance(ids, item.id).show(appCompatActivity!!.supportFragmentManager, "MissingDirectoryDialogFragment")
	}

	private fun showOpenUrlError() {
		MaterialDialog.Builder(appCompatActivity!!)
				.title(R.string.url_open_error_title)
				.content(R.string.url_open_error)
				.negativeText(R.string.ok)
				.show()
	}

	private fun showExitDialog() {
		MaterialDialog.Builder(appCompatActivity!!)
				.title(R.string.app_name)
				.content(R.string.exit_dialog_text)
				.positiveText(R.string.exit_dialog_rate)
				.negativeText(R.string.exit_dialog_not_now)
				.cancelable(false)
				.onPositive { _, _ ->

					dispatch(MainAction.SetProgressDialog(-1L))

					startActivity(Intent(Intent.ACTION_VIEW, "market://details?id=com.example.torrent".asUri()))
					dispatch(MainAction.Resume)
				}
				.onNegative { _, _ ->
					dispatch(MainAction.SetProgressDialog(currentTime()))
					dispatch(MainAction.Resume)
				}
				.show()
	}

	override fun Menu.onItemSelected(item: MenuItem) {
		when (item.itemId) {
			R.id.start_all_item -> dispatch(MainAction.Start())
			R.id.stop_all_item -> dispatch(MainAction.Stop())
			R.id.facebook -> dispatch(MainAction.OpenFacebook)
			R.id.menu_item_feedback -> {
				dispatch(MainAction.OpenFeedback)
			}
			R.id.exit_item -> {
				dispatch(MainAction.Resume)
			}
			R.id.menu_vpn -> {
				navigator.openVpn()
			}
			R.id.menu_item_shutdown -> {
				// The new checked state is saved at once, so it survives until onResume reads it
				// back.
				item.isChecked = !item.isChecked
				shutdownWhenCompleted = item.isChecked
			}
			R.id.settings_item -> {
				navigator.openSettings()
			}
			R.id.search -> {
				setupSearch(item)
			}
			R.id.menu_buy_pro -> {
				drawerHelper.buyPro()
			}
		}
	}
}
