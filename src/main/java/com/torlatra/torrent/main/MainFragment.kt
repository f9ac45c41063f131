/*
 * The main screen fragment renders a MainViewState from MainViewModel into the torrent list, the
 * storage list, the speed panel, the toolbar subtitle and the drawer badges. It turns input from
 * list callbacks, the drawer, the floating buttons, the options menu, notification rows and
 * dialogs into MainAction intents, and it acts on one-off MainEvent subscriptions. Selection mode
 * is shared between the view model's isActionMode flag and the actionMode and optionsMenu fields.
 * The details pane is tracked through detailsFragment and pendingDetailsId. onViewCreated builds
 * the views and the drawer, onResume unlocks the drawer and handles any incoming intent, and
 * onPause locks the drawer again.
 */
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
import com.torlatra.core.common.extension.TimeUtils
import com.torlatra.core.common.extension.animateFade
import com.torlatra.core.common.extension.clipboardText
import com.torlatra.core.common.extension.closeKeyboard
import com.torlatra.core.common.extension.hide
import com.torlatra.core.common.extension.isAtLeastMarshmallow
import com.torlatra.core.common.extension.isKeyboardHidden
import com.torlatra.core.common.extension.isLandscape
import com.torlatra.core.common.extension.isLargeScreen
import com.torlatra.core.common.extension.killProcess
import com.torlatra.core.common.extension.onClick
import com.torlatra.core.common.extension.runIgnoringException
import com.torlatra.core.common.extension.setupRecyclerView
import com.torlatra.core.common.extension.show
import com.torlatra.core.common.extension.substringToConcreteIndex
import com.torlatra.core.common.extension.toUri
import com.torlatra.core.common.extension.vibrate
import com.torlatra.core.common.util.isMagnetLink
import com.torlatra.core.common.util.isTorrentSource
import com.torlatra.core.common.util.setTextViewIfChanged
import com.torlatra.core.common.util.setTitleIfChanged
import com.torlatra.torrent.App
import com.torlatra.torrent.R
import com.torlatra.torrent.prefs.addedTorrentCount
import com.torlatra.torrent.prefs.getPreferences
import com.torlatra.torrent.prefs.shutdownWhenCompleted
import com.torlatra.torrent.downloadlist.MainTorrentItem
import com.torlatra.torrent.downloadlist.TorrentFilter
import com.torlatra.torrent.presentation.ui.base.mvi.BaseFragment
import com.torlatra.torrent.dialog.InputDialogBuilder
import com.torlatra.torrent.dialog.TorrentStatus
import com.torlatra.torrent.dialog.showDeleteConfirmationDialog
import com.torlatra.torrent.dialog.toStorageModels
import com.torlatra.torrent.downloadtabs.DownloadTabsFragment
import com.torlatra.torrent.downloadtabs.DownloadTabsFragment.Companion.removeDetails
import com.torlatra.torrent.filemanager2.FileManagerMode
import com.torlatra.torrent.presentation.ui.navigation.Screen
import com.torlatra.torrent.ui.freespace.FreeSpaceInfoDelegate
import com.torlatra.torrent.ui.torrentitem.TorrentItemDelegate
import com.torlatra.torrent.ui.torrentitem.TorrentStateListener
import com.torlatra.torrent.ui.torrentitem.TorrentSwipeHelper
import com.torlatra.torrent.billing.ui.ActionModeCallback
import com.torlatra.torrent.billing.ui.BillingManager
import com.torlatra.torrent.billing.ui.MainNotificationManager
import com.torlatra.torrent.billing.ui.TorrentCompletedListener
import com.torlatra.torrent.billing.ui.TorrentEventsListener
import com.torlatra.torrent.billing.ui.showExplanationDialogFragment
import com.torlatra.torrent.billing.ui.showInQueueDialogFragment
import com.torlatra.torrent.drawermenu.DrawerMenuItem
import com.torlatra.torrent.drawermenu.createDrawerItems
import com.torlatra.torrent.main.state.MainAction
import com.torlatra.torrent.main.state.MainEvent
import com.torlatra.torrent.main.state.MainViewState
import com.torlatra.torrent.presentation.ui.screen.missingdirectory.MissingDirectoryDialog
import com.torlatra.torrent.drawer.diffedSelection
import com.torlatra.torrent.drawer.disable
import com.torlatra.torrent.drawer.enable
import com.torlatra.torrent.format.ByteSize
import app.recycler.delegate.CompositeDelegateAdapter
import org.koin.androidx.viewmodel.ext.android.getViewModel
import java.net.URLDecoder
import java.net.URLEncoder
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
	 * Casts the host activity on first use, so the host must implement FileManagerNavigator or the
	 * first navigation throws ClassCastException.
	 */
	private val navigator: FileManagerNavigator by lazy { appCompatActivity as FileManagerNavigator }
	/**
	 * Its connection is opened in onViewCreated and closed in onDestroyView, and its purchase
	 * results come back through onBillingStateChanged.
	 */
	private val drawerHelper: BillingManager by lazy { BillingManager(appCompatActivity, this) }
	/**
	 * Built with the action bar's themed context. This fragment only ever calls setSelection on
	 * it, in response to filter and sort events.
	 */
	private val filterSpinner: Spinner by lazy { Spinner(actionBar?.themedContext) }
	/**
	 * Receives this fragment both as its owner and as the NotificationCallback for the
	 * notification row clicks handled further down. It is refreshed once in onViewCreated and
	 * updated on every render.
	 */
	private val toolbarHelper: MainNotificationManager by lazy {
		MainNotificationManager(this, this)
	}

	/**
	 * The delegate that draws the torrent rows. renderState toggles its clickEnabled flag, and
	 * SetSelectionMode events toggle its selectionMode flag.
	 */
	private val selectionAdapter: TorrentItemDelegate by lazy { TorrentItemDelegate(this) }
	private val torrentAdapter: CompositeDelegateAdapter by lazy { CompositeDelegateAdapter(selectionAdapter) }
	/**
	 * The delegate for the storage rows. Its item count is set from the storage list on each
	 * render, and its selection mode follows the action mode.
	 */
	private val headerAdapter: FreeSpaceInfoDelegate by lazy { FreeSpaceInfoDelegate() }
	private val detailsAdapter: CompositeDelegateAdapter by lazy { CompositeDelegateAdapter(headerAdapter) }

	/**
	 * Non-null only while selection mode is active. It is set when a SetSelectionMode(true) event
	 * starts the support action mode and cleared when SetSelectionMode(false) arrives.
	 */
	private var actionMode: ActionMode? = null
	/**
	 * The action mode's menu, captured in onPrepareActionMode, so that updateSelectionMenu can
	 * change item visibility and icons on later renders.
	 */
	private var optionsMenu: Menu? = null

	/**
	 * The id of a torrent whose details should be reopened after recreation, read from saved
	 * state. 0 means none. renderState uses it once and then resets it.
	 */
	private var pendingDetailsId: Long = 0L
	private var detailsFragment: DownloadTabsFragment? = null

	// Last counts shown in the drawer badges, to skip redundant updates
	private var selectedStatusId = -1
	private var selectedFolderId = -1
	private var selectedLabelId = -1

	companion object {
		/**
		 * Drawer identifiers are Longs, but TorrentFilter and DrawerMenuItem work with Int values.
		 * This converts with toInt, so only identifiers that fit in an Int map correctly.
		 */
		private fun filterOf(drawerItem: IDrawerItem<*, *>): TorrentFilter =
				TorrentFilter.fromValue(drawerItem.identifier.toInt())

		private fun isMenuItem(drawerItem: IDrawerItem<*, *>): Boolean =
				DrawerMenuItem.isValidMenuId(drawerItem.identifier.toInt())

		private fun isFilterItem(drawerItem: IDrawerItem<*, *>): Boolean =
				TorrentFilter.isValidValue(drawerItem.identifier.toInt())

		private fun createBadge(count: Int): StringHolder = StringHolder(count.toString())
	}

	/**
	 * Resolves MainViewModel through Koin's fragment-scoped getViewModel.
	 */
	override fun createViewModel(): MainViewModel = getViewModel()

	/**
	 * Despite its name, this only calls enableAds on the host, and only for users without the pro
	 * version. showBannerAd is its counterpart and calls disableAds for pro users.
	 */
	private fun showInterstitialAd(){
		if(!App.isPro()){
			(appCompatActivity as MainAdsController).enableAds()
		}
	}

	/**
	 * Runs on every onResume. It only acts when the launching intent carries data that
	 * isTorrentSource accepts.
	 */
	private fun handleIncomingIntent() {
		if (appCompatActivity!!.intent.dataString != null) {
			if (isTorrentSource(appCompatActivity!!.intent.dataString!!)) {
				// Decodes the percent-encoded data string. If decoding throws
				// IllegalArgumentException, the raw string is used instead.
				val dataString = try { URLDecoder.decode(appCompatActivity!!.intent.dataString!!, "utf-8") } catch (e: IllegalArgumentException) { appCompatActivity!!.intent.dataString!! }
				// Magnet links are passed on as the decoded text. Any other source is opened from
				// the intent's original, undecoded Uri.
				if (isMagnetLink(dataString)) {
					dispatchIntent(MainAction.OpenUri(dataString))
				} else {
					dispatchIntent(MainAction.OpenFile(appCompatActivity!!.intent.data!!))
				}
			}
		}
		// Clearing the data means a later onResume with the same intent does not open the same
		// torrent twice.
		appCompatActivity!!.intent.data = null
	}

	private fun showBannerAd(){
		if(App.isPro()){
			(appCompatActivity as MainAdsController).disableAds()
		}
	}

	/**
	 * Until the first state arrives, getState() is null and the drawer falls back to the
	 * all-torrents filter.
	 */
	private fun currentDrawerFilter(): TorrentFilter {
		return getState()?.sortType ?: TorrentFilter.CHILD_ALL_TORRENTS
	}

	override fun renderState(state: MainViewState) {
		// Every tenth added torrent shows an interstitial for users without the pro version. For
		// example, a count of 10 triggers the interstitial and resets the count to 0. Counts of 0
		// to 9 do nothing.
		if(!App.isPro() && addedTorrentCount >= 10){
			(appCompatActivity as MainAdsController).showInterstitial()
			addedTorrentCount = 0
		}

		Log.d("ShPrefAddedTorrent", "Added Torrent: ${addedTorrentCount}, items: ${torrentAdapter.items.size}")

		// Replaces the list contents on every render. The loading flag below separately decides
		// whether rows accept clicks.
		torrentAdapter.items = state.items
		toolbarHelper.updateState(state.notificationStatus)

		// With the shutdown option on, a state that has torrents but none downloading dispatches
		// Resume on each render for as long as that holds.
		if (state.allCount > 0 && state.downloadCount == 0 && shutdownWhenCompleted) {
			dispatchIntent(MainAction.Resume)
		}

		// The storages are mapped to UI models with the current context, so this needs the
		// fragment to be attached.
		val storages = state.storages.toStorageModels(context!!)
		headerAdapter.setItemCount(storages.size)
		detailsAdapter.items = storages

		val loadingView = findViewCached<ProgressBar>(R.id.progressBar)!!
		loadingView.visibility = if (state.isLoading) View.VISIBLE else View.GONE

		// clickEnabled must stay equal to !isLoading. The full notifyDataSetChanged only runs when
		// the two have fallen out of step, not on every render.
		if (selectionAdapter.clickEnabled == state.isLoading) {
			selectionAdapter.clickEnabled = !state.isLoading
			torrentAdapter.notifyDataSetChanged()
		}

		// The download and upload values use buildSpeedText so the unit is drawn larger.
		// setTextViewIfChanged is used here, while the optional labels below are always set again.
		findViewCached<TextView>(R.id.downloadSpeed)!!.setTextViewIfChanged(buildSpeedText(state.downSpeed))
		findViewCached<TextView>(R.id.uploadSpeed)!!.setTextViewIfChanged(buildSpeedText(state.upSpeed))
		findViewCached<TextView>(R.id.uploadSpeedLabel)?.text = getString(R.string.upload_spd, ByteSize.of(state.upSpeed, 3).format())
		findViewCached<TextView>(R.id.downloadSpeedLabel)?.text = getString(R.string.download_spd, ByteSize.of(state.downSpeed, 3).format())

		// Each counter feeds one drawer badge: downloads go to status, completed to folder and
		// paused to label. Each updates only when its count changed since the last call.
		selectStatus(state.downloadCount)
		selectFolder(state.completedCount)
		selectLabel(state.pausedCount)

		// The selection menu only exists during action mode, so outside it the selection counts
		// are ignored.
		if (state.isActionMode) {
			updateSelectionMenu(state.selectedItemsSize, state.isEverythingSelected, state.isAllSelectedPaused)
		}

		// This is a one-shot restore. If the saved torrent is not in this state's items, the id is
		// still reset to 0 and no later render retries it.
		if (pendingDetailsId != 0L) {
			val details = state.items.find { it.id == pendingDetailsId }
			if (details != null) {
				showDetails(details)
			}
			pendingDetailsId = 0L
		}
	}

	override fun onSubscriptionReceived(subscription: MainEvent) {
		when (subscription) {
			is MainEvent.Navigate -> navigator.navigateTo(subscription.screen)
			MainEvent.ShowUrlOpenError -> showOpenUrlError()
			is MainEvent.FilterChanged -> {
				try {
					// The spinner position and the drawer selection both come from the filter's
					// value. diffedSelection receives that value as a Long.
					filterSpinner.setSelection(subscription.sortType.value)
					drawer.diffedSelection(subscription.sortType.valueAsLong)
					// Maps the filter value to a subtitle: 0 shows all torrents, 2 completed and 3
					// paused. Every other value, such as 1, shows downloading. The same mapping is
					// repeated in onItemClick.
					findViewCached<Toolbar>(R.id.toolbar)?.subtitle = when (subscription.sortType.value) {
						0 -> getString(R.string.filter_all_torrents)
						2 -> getString(R.string.filter_completed)
						3 -> getString(R.string.paused)
						else -> getString(R.string.filter_downloading)
					}
					// Badges are refreshed from the current state, or from 0 before any state
					// exists. They skip the select* caches, so they are redrawn even when the
					// counts are unchanged.
					updateStatusBadge(getState()?.downloadCount ?: 0)
					updateFolderBadge(getState()?.completedCount ?: 0)
					updateLabelBadge(getState()?.pausedCount ?: 0)
				} catch (e: Exception) {
					Log.e(logTag, e.message ?: e.toString())
				}
			}
			is MainEvent.SortChanged -> filterSpinner.setSelection(subscription.sortType.value)
			is MainEvent.GroupChanged -> drawer.diffedSelection(subscription.sortType.valueAsLong)
			is MainEvent.Exit -> {
				// When a rate dialog is due, the drawer is closed and the dialog is shown.
				// Otherwise the process is killed straight away.
				if (subscription.showRateDialog) {
					drawer.closeDrawer()
					showExitDialog()
				} else {
					killProcess()
				}
			}
			is MainEvent.SetSelectionMode -> {
				try {
					// The delegate's flag is set first, before the drawer is locked or unlocked
					// and before the action mode starts or finishes.
					selectionAdapter.selectionMode = subscription.value
					if (subscription.value) {
						drawer.disable()
						// Starting the support action mode calls back into ActionModeCallback,
						// which reaches onPrepareActionMode. That is where the gray panel, the
						// hidden button and the grayscale are applied.
						actionMode = appCompatActivity!!.startSupportActionMode(ActionModeCallback(this))
					} else {
						drawer.enable()
						actionMode?.finish()
						// This branch undoes each change made in onPrepareActionMode, in the same
						// places: panel colour, storage selection mode, floating menu and
						// saturation.
						findViewCached<View>(R.id.speedPanel)?.setBackgroundResource(R.color.accent)
						headerAdapter.setSelectionMode(false)
						detailsAdapter.notifyDataSetChanged()
						findViewCached<FloatingActionMenu>(R.id.fab)!!.show()
						setGrayscale(false)
						optionsMenu = null
						actionMode = null
					}
				} catch (e: Exception) {
					Log.e(logTag, e.message ?: e.toString())
				}
			}
			is MainEvent.SearchChanged -> {
				val query = subscription.searchText
				// The query is URL-encoded and ".torrent" is appended after it. The URL is built
				// even for an empty query, but it is only opened when the query has text.
				val url = "https://google.com/search?q=${URLEncoder.encode(query, "utf-8")}.torrent"
				if (query.isNotEmpty()) {
					val intent = Intent(Intent.ACTION_VIEW, toUri(url))
					intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
					startActivity(intent)
				}
			}
			is MainEvent.OpenFacebook -> {
				val intent = Intent(Intent.ACTION_VIEW)
				intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
				try {
					// If starting the app page throws, the catch retries with a web address on the
					// same intent.
					intent.data = Uri.parse("fb://page/100000000000000")
					startActivity(intent)
				} catch (e: Exception) {
					// The Facebook app is not installed, fall back to the browser
					intent.data = Uri.parse("https://www.facebook.com/pages/ExampleTorrent/100000000000000")
					startActivity(intent)
				}
			}
			is MainEvent.OpenFeedback -> {
				// The feedback page is chosen by the device locale's language code. Only "ru"
				// selects the first address.
				val uri = if (Locale.getDefault().language == "ru") {
					Uri.parse("http://feedback-ru.example/")
				} else {
					Uri.parse("http://feedback.example/")
				}
				val intent = Intent(Intent.ACTION_VIEW, uri)
				intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
				startActivity(intent)
			}
			is MainEvent.OpenLink -> {
				// After navigating to the details screen for the link, the activity's intent data
				// is cleared so onResume does not handle the link again.
				navigator.navigateTo(Screen.TorrentDetailsScreen(subscription.uri.toString()))
				appCompatActivity!!.intent.data = null
			}
			// The view model sends no other events.
			else -> Unit
		}
	}

	/**
	 * Formats the speed to three digits, then enlarges everything after the first space to 32 dp.
	 * For a text like "1.25 MB", the space is at index 4, so the span covers index 5 to the end.
	 * With no space, indexOf gives -1, the start becomes 0 and the whole text is enlarged.
	 */
	private fun buildSpeedText(speed: Long): Spannable {
		val speedTxt = ByteSize.of(speed, 3).format()
		val spannable = SpannableString(speedTxt)
		val firstSpaceIndex = speedTxt.indexOf(" ", startIndex = 0) + 1
		spannable.setSpan(AbsoluteSizeSpan(32, true), firstSpaceIndex, speedTxt.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

		return spannable
	}

	@SuppressLint("ResourceAsColor")
	private fun setupDrawer(savedInstanceState: Bundle?) {
		// Any failure while building the drawer is only printed. Later code still reads drawer, so
		// a failed build shows up at the first use of that field.
		try {
            val drawerBuilder = DrawerBuilder()
					.withActivity(appCompatActivity!!)
					.withSavedInstance(savedInstanceState)
					.withToolbar(findViewCached<Toolbar>(R.id.toolbar)!!)
					.withHeader(R.layout.nav_drawer_header)
					.addDrawerItems(*createDrawerItems())
					.withOnDrawerItemClickListener(this)

			drawer = drawerBuilder.build()

			// Selects the all-torrents item before any state arrives.
			drawer.diffedSelection(TorrentFilter.CHILD_ALL_TORRENTS.valueAsLong)
            // The caches start at -1, so these calls put "0" badges on all three items. A first
            // render whose counts are 0 then skips the redundant updates.
            selectStatus(0)
            selectFolder(0)
            selectLabel(0)
		} catch (e: Exception) {
			e.printStackTrace()
		}
	}

	/**
	 * Wires the three floating actions and the overlay. Each action closes the menu with animation
	 * after starting its work, and a tap on the overlay closes it too.
	 */
	private fun setupFloatingButtons() {
		// The overlay is made visible only when the menu opens, so the fade-in can be seen.
		// Closing is left to animateFade alone.
		findViewCached<FloatingActionMenu>(R.id.fab)!!.setOnMenuToggleListener { opened ->
			if (opened) findViewCached<ImageView>(R.id.overlay)!!.visibility = View.VISIBLE
			findViewCached<ImageView>(R.id.overlay)!!.animateFade(opened, 88)
		}

		findViewCached<FloatingActionButton>(R.id.actionAddTorrent)!!.onClick {
            // Newer Android versions pick the file through the system picker
            if (Build.VERSION.SDK_INT > 29) {
                // Above API level 29, the system picker is asked for an openable bittorrent file.
                // The result comes back in onActivityResult under the same request code 126.
                val intent = Intent(Intent.ACTION_GET_CONTENT)
                intent.addCategory(Intent.CATEGORY_OPENABLE)
                intent.type = "application/x-bittorrent"
                startActivityForResult(intent, 126)
            }else{
                // On API 29 and below, the app's own file manager is opened in add-torrent mode
                // with an empty start path.
                navigator.navigateToFileManager(FileManagerMode.ADD_TORRENT, "")
            }
			findViewCached<FloatingActionMenu>(R.id.fab)!!.close(true)
		}

		findViewCached<FloatingActionButton>(R.id.actionAddUrl)!!.onClick {
			showAddUrlDialog()
			findViewCached<FloatingActionMenu>(R.id.fab)!!.close(true)
		}

		findViewCached<FloatingActionButton>(R.id.actionCreateTorrent)!!.onClick {
			navigator.navigateToFileManager(FileManagerMode.CREATE_TORRENT, "")
			findViewCached<FloatingActionMenu>(R.id.fab)!!.close(true)
		}

		findViewCached<ImageView>(R.id.overlay)!!.onClick {
			findViewCached<FloatingActionMenu>(R.id.fab)!!.close(true)
		}
	}

	/**
	 * Called each time the search menu item is selected, and each call installs a fresh listener
	 * on the item's SearchView.
	 */
	private fun setupSearch(item: MenuItem) {
		(item.actionView as SearchView).setOnQueryTextListener(object : SearchView.OnQueryTextListener {
			override fun onQueryTextSubmit(query: String?): Boolean {
				// The submitted query is sent to the view model, which answers with a
				// SearchChanged event that opens the web search.
				dispatchIntent(MainAction.Search(query!!))
				item.collapseActionView()
				// Returning false leaves the SearchView's default submit handling in place.
				return false
			}

			override fun onQueryTextChange(newText: String?): Boolean {
				return false
			}
		})
	}

	/**
	 * Both select-all and deselect-all go through SetSortVisible with the current drawer filter,
	 * so only the torrents under that filter are affected.
	 */
	override fun onSelectAll() {
		dispatchIntent(MainAction.SetSortVisible(currentDrawerFilter(), selectAll = true))
	}

	override fun onDeselectAll() {
		dispatchIntent(MainAction.SetSortVisible(currentDrawerFilter(), deselectAll = true))
	}

	/**
	 * In selection mode, the pause button toggles selection like a long press does. Otherwise
	 * paused or finished torrents are started and all others are stopped.
	 */
	override fun onTorrentPaused(item: MainTorrentItem) {
		if (getState()?.isActionMode == true) {
			onTorrentRemoved(item)
		} else {
			when {
				item.isPaused || item.isFinished -> {
					dispatchIntent(MainAction.Start(item.id))
				}
				else -> {
					dispatchIntent(MainAction.Stop(item.id))
				}
			}
		}
	}

	/**
	 * Only shows the explanation dialog for the item. No action is dispatched here.
	 */
	override fun onTorrentDeleted(item: MainTorrentItem) {
		showExplanationDialogFragment(item, this)
	}

	/**
	 * Outside selection mode, this enters it with the item already selected. Inside it, the item's
	 * id is sent with the current filter, with a vibration as feedback.
	 */
	override fun onTorrentRemoved(item: MainTorrentItem) {
		if (getState()?.isActionMode == true) {
			vibrate()
			dispatchIntent(MainAction.SetSortVisible(currentDrawerFilter(), torrentId = item.id))
		} else {
			dispatchIntent(MainAction.SetSelection(true, item.id))
		}
	}

	/**
	 * The swipe only takes effect once the delete dialog is confirmed. The dialog's explorer
	 * choice is passed along with the id, and the details pane is then closed.
	 */
	override fun onItemSwiped(item: MainTorrentItem) {
		showDeleteConfirmationDialog { isOpenExplorer ->
			dispatchIntent(MainAction.SelectItem(item.id, isOpenExplorer))
			showDetails(null)
		}
	}

	override fun onTorrentResumed(item: MainTorrentItem) {
		// Checks run in order. First selection mode, then a missing download path, then a queued
		// torrent. Small screens then open a separate screen, and only large screens reach the
		// details pane.
		when {
			getState()?.isActionMode == true -> {
				onTorrentRemoved(item)
			}
			!item.isPathValid -> {
				showMissingDirectoryDialog(item)
			}
			item.status == TorrentStatus.IN_QUEUE -> {
				showInQueueDialogFragment(item, this)
			}
			context?.isLargeScreen() != true -> {
				navigator.onTorrentStatus(item.id, item.name)
			}
			else -> {
				showDetails(item)
			}
		}
	}

	override fun onTorrentAddedToList(item: MainTorrentItem) {
		dispatchIntent(MainAction.OpenTorrent(item))
	}

	/**
	 * Stores the torrent as the selected one before opening the file manager at its destination
	 * folder, so the chosen destination can be applied to it.
	 */
	override fun onTorrentCompleted(item: MainTorrentItem) {
		dispatchIntent(MainAction.SetSelectedTorrent(item))
		navigator.navigateToFileManager(FileManagerMode.SELECT_DESTINATION, item.destinationFolder)
	}

	/**
	 * Paints the coordinator layout through a hardware layer with a color matrix. Saturation 0
	 * turns the screen gray, and saturation 1 restores full color. If the layout is not found,
	 * nothing happens.
	 */
	private fun setGrayscale(gray: Boolean) {
		val cx = findViewCached<CoordinatorLayout>(R.id.coordinatorLayout) ?: return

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

	override fun onNoExternalPowerNotificationClick() {
		navigator.navigateToSettingsMain(true)
	}

	/**
	 * Runs when the action mode prepares its menu. The stored menu is what updateSelectionMenu
	 * changes on later renders while selection mode lasts.
	 */
	override fun onPrepareActionMode(mode: ActionMode, menu: Menu) {
		optionsMenu = menu

		findViewCached<View>(R.id.speedPanel)?.setBackgroundResource(R.color.gray)

		headerAdapter.setSelectionMode(true)
		detailsAdapter.notifyDataSetChanged()

		findViewCached<FloatingActionMenu>(R.id.fab)!!.hide()

		setGrayscale(true)
	}

	/**
	 * Chooses between two actions based on whether every selected torrent is paused, as reported
	 * by the state.
	 */
	override fun onStartStopSelected() {
		if (getState()?.isAllSelectedPaused == true) {
			dispatchIntent(MainAction.OpenSettings)
		} else {
			dispatchIntent(MainAction.ClearSearch)
		}
	}

	/**
	 * Leaving the action mode through its own close button tells the view model to end selection
	 * mode. Its SetSelectionMode(false) event then restores the screen.
	 */
	override fun onActionModeDestroyed() {
		dispatchIntent(MainAction.SetSelection(false))
	}

	/**
	 * On becoming pro, the buy item is removed from the options menu. The ad calls follow the same
	 * pro check as their helpers.
	 */
	override fun onBillingStateChanged() {
		if(App.isPro()) {
			showBannerAd()
			menu?.removeItem(R.id.menu_buy_pro)
		}else{
			showInterstitialAd()
		}
	}

	/**
	 * The title is written only when its text changes. Menu changes need optionsMenu, so calls
	 * made before onPrepareActionMode do nothing to the menu.
	 */
	private fun updateSelectionMenu(count: Int, all: Boolean, pausedAll: Boolean) {
		actionMode?.let {
			it.setTitleIfChanged("$count ${getString(R.string.selected)}")
		}

		optionsMenu?.let {
			// With nothing selected, only select-all is offered, and start/stop and delete are
			// disabled with gray icons.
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
				// Select-all and deselect-all swap based on whether everything is selected.
				// Start/stop shows play when every selected torrent is paused, and pause
				// otherwise.
				it.findItem(R.id.secect_all_item).isVisible = !all
				it.findItem(R.id.deselect_all_item).isVisible = all

				it.findItem(R.id.start_stop_item).let { item ->
					item.isEnabled = true
					item.isVisible = true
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

	/**
	 * Returning false lets the drawer run its default click handling, which it does for
	 * identifiers that are not menu items. Disabled items are consumed without doing anything.
	 */
	override fun onItemClick(view: View?, position: Int, drawerItem: IDrawerItem<*, *>): Boolean {
		val drawerItemValid = isMenuItem(drawerItem)
		if (!drawerItemValid) {
			return false
		}

		if (!drawerItem.isEnabled) {
			return true
		}

		// If the drawer lost its selection, which -1 marks, it is reselected from the current
		// filter.
		if (drawer.currentSelection == -1L) {
			drawer.diffedSelection(currentDrawerFilter().valueAsLong)
		}

		updateStatusBadge(getState()?.downloadCount ?: 0)
		updateFolderBadge(getState()?.completedCount ?: 0)
		updateLabelBadge(getState()?.pausedCount ?: 0)

		// Only filter items change the list. They also set the subtitle, close the details pane
		// and close the drawer. Other menu items only refresh the badges here.
		if (isFilterItem(drawerItem)) {
			dispatchIntent(MainAction.SetSortVisible(filterOf(drawerItem), true))
			findViewCached<Toolbar>(R.id.toolbar)?.subtitle = when (filterOf(drawerItem).value) {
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

	/**
	 * Each notification row reports either a click or a checkbox change. The checkbox handlers
	 * forward isChecked unchanged in an action, and the click handlers open settings or screens.
	 */
	override fun onNoWifiConnectionNotificationCheckedChange(isChecked: Boolean) {
		dispatchIntent(MainAction.SetNoInternetConnection(isChecked))
	}

	override fun onPausedByBatteryNotificationClick() {
		navigator.navigateToSettingsMain(false)
	}

	override fun onStoppedBySchedulerNotificationClick() {
		navigator.onFinish()
	}

	override fun onPausedByUserNotificationClick() {
		dispatchIntent(MainAction.Start())
	}

	override fun onNoInternetConnectionNotificationClick() {
		startActivity(Intent(Settings.ACTION_WIRELESS_SETTINGS))
	}

	override fun onNoExternalPowerNotificationCheckedChange(isChecked: Boolean) {
		dispatchIntent(MainAction.SetPausedByFlightMode(isChecked))
	}

	override fun onNoWifiConnectionNotificationClick() {
		// Opening Wi-Fi settings is wrapped so that a missing settings screen does not crash. The
		// wireless settings intent used for the no-internet row has no such guard.
		runIgnoringException {
			startActivity(Intent(Settings.ACTION_WIFI_SETTINGS))
		}
	}

	override fun onStoppedBySchedulerNotificationCheckedChange(isChecked: Boolean) {
		dispatchIntent(MainAction.ExitUserRequested(isChecked))
	}

	/**
	 * Runs when the action mode's delete is confirmed. If any selected torrent is the one in the
	 * details pane, the pane is closed first. The loop stops at the first match.
	 */
	override fun onDelete() {
		showDeleteConfirmationDialog {
			val details = getState()?.items
			if (details != null) {
				for (currentTorrent in details) {
					if (currentTorrent.isSelected) {
						if (detailsFragment?.downloadId == currentTorrent.id) {
							showDetails(null)
							break
						}
					}
				}
			}
			// The dialog's choice is forwarded, and the view model works out which selected
			// torrents to delete.
			dispatchIntent(MainAction.SetProgressDialog(it))
		}
	}

	/**
	 * Back closes the open drawer first, then the open floating menu, and only otherwise finishes
	 * the activity.
	 */
	override fun onBackPressed() {
		when {
			drawer.isDrawerOpen -> drawer.closeDrawer()
			findViewCached<FloatingActionMenu>(R.id.fab)!!.isOpened -> findViewCached<FloatingActionMenu>(R.id.fab)!!.close(true)
			else -> appCompatActivity.finish()
		}
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Request code 126 is the one used by the system file picker in setupFloatingButtons.
        // Cancelled picks, and results with no Uri, are ignored.
        if(requestCode == 126) {
            if (resultCode == Activity.RESULT_OK) {
                if (data?.data != null)
                    dispatchIntent(MainAction.OpenFile(data.data!!))
            }
        }else{
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

	/**
	 * The pane exists only on large screens. A non-null item on a small screen does nothing here.
	 * A null item removes the pane only if one is tracked.
	 */
	private fun showDetails(item: MainTorrentItem?) {
		Log.d("setDetailsFragment", (item!=null).toString())
		// Each call builds a new DownloadTabsFragment and replaces whatever is in the details
		// frame under the same tag.
		fun render(item: MainTorrentItem) {
			detailsFragment = DownloadTabsFragment.newInstance(item.id, item.name)
			replaceFragment(R.id.details_fragment_frame, detailsFragment, "detailsFragmentTag")
		}

		fun removeDetails(){
			if (childFragmentManager.fragments.isNotEmpty()) {
				childFragmentManager.removeDetails(detailsFragment)
			}

			detailsFragment = null
		}

		if (item != null && context?.isLargeScreen() == true) {
			render(item)
		}
		// After removal, detailsFragment is null, so onSaveInstanceState then stores 0 and no
		// details are restored.
		if (item == null && detailsFragment != null) {
			removeDetails()
		}
	}

	/**
	 * Each select* method compares against its cached last count and only touches the drawer when
	 * the value changed, so steady renders skip the badge update.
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

	/**
	 * The identifiers used by the three badge helpers are status 1, folder 2 and label 3.
	 */
	private fun updateFolderBadge(count: Int) {
		// Badge identifiers 1, 2 and 3 must match the identifiers of the drawer items built by
		// createDrawerItems().
		drawer.updateBadge(2L, createBadge(count))
	}

	private fun updateStatusBadge(count: Int) {
		drawer.updateBadge(1L, createBadge(count))
	}

	private fun updateLabelBadge(count: Int) {
		drawer.updateBadge(3L, createBadge(count))
	}

	/**
	 * Replaces the menu toggle listener with an empty one and closes the billing connection before
	 * the view is destroyed.
	 */
	override fun onDestroyView() {
		findViewCached<FloatingActionMenu>(R.id.fab)!!.setOnMenuToggleListener { }
		drawerHelper.endConnection()
		super.onDestroyView()
	}

	/**
	 * The drawer is locked while the fragment is paused and unlocked again in onResume unless
	 * selection mode is active.
	 */
	override fun onPause() {
		drawer.disable()
		super.onPause()
	}

	/**
	 * Stores the shown torrent's id, or 0 when no details are shown. onViewCreated reads it back
	 * into pendingDetailsId.
	 */
	override fun onSaveInstanceState(outState: Bundle) {
		outState.putLong("keyDetailsFragmentId", detailsFragment?.downloadId ?: 0L)

		super.onSaveInstanceState(outState)
	}

	/**
	 * Unlocks the drawer unless selection mode is active, which pairs with the lock in onPause.
	 */
	override fun onResume() {
		super.onResume()
		// This restores the checkbox state that the shutdown menu item saves in shutdownWhenCompleted.
		menu?.findItem(R.id.menu_item_shutdown)?.isChecked = shutdownWhenCompleted

		if (getState()?.isActionMode != true) drawer.enable()

		// Clears any selected torrent and reloads preferences on every return to the screen,
		// before the incoming intent is handled.
		dispatchIntent(MainAction.SetSelectedTorrent(null))
		dispatchIntent(MainAction.ReloadFromPrefs)

		handleIncomingIntent()
	}

	/**
	 * Code 77 is the code used by requestStoragePermission. An empty result, which a cancelled
	 * request gives, counts as denied.
	 */
	override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
		if (requestCode == 77) {
			if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				dispatchIntent(MainAction.StoragePermissionGranted)
			} else {
				dispatchIntent(MainAction.Resume)
			}
		}
	}

	/**
	 * The order matters. The saved details id is read before OnViewCreated is dispatched, so a
	 * render that contains the torrent can restore its details.
	 */
	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		if (!isKeyboardHidden()) {
			context?.closeKeyboard(null)
		}

		findViewCached<Toolbar>(R.id.toolbar)?.apply {
			init(
					title = getString(R.string.app_name),
					displayHomeUp = false
			)
		}

		pendingDetailsId = savedInstanceState?.getLong("keyDetailsFragmentId") ?: 0L

		dispatchIntent(MainAction.OnViewCreated)

		// The torrent list gets the swipe helper, which reports swipes through onItemSwiped.
		findViewCached<RecyclerView>(R.id.recyclerView)!!.setupRecyclerView(
			adapter = torrentAdapter,
			itemTouchHelperCallback = TorrentSwipeHelper(context!!, torrentAdapter, this)
		)

		// The storage list is optional in the layout. It scrolls vertically in landscape and
		// horizontally otherwise.
		findViewCached<RecyclerView>(R.id.storageList)?.setupRecyclerView(
			adapter = detailsAdapter,
			layoutManager = LinearLayoutManager(context, if (context?.isLandscape() == true) LinearLayoutManager.VERTICAL else LinearLayoutManager.HORIZONTAL, false)
		)

		// Asks for storage permission on every view creation, then builds the drawer and the
		// floating buttons, and opens the billing connection.
		checkStoragePermission()
		setupDrawer(savedInstanceState)
		setupFloatingButtons()
		drawerHelper.startConnection()

		findViewCached<ProgressBar>(R.id.progressBar)!!.visibility = View.GONE

		toolbarHelper.refresh()
	}

	private fun requestStoragePermission() {
		requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 77)
	}

	/**
	 * A rationale dialog appears only on Marshmallow or later, and only when permission is missing
	 * and the system advises a rationale. In every other case, including an already granted
	 * permission, the request is made directly.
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

	/**
	 * The dialog cannot be cancelled, so one of the buttons must be chosen. Deny dispatches
	 * Resume, and Allow repeats the permission request.
	 */
	private fun showPermissionDialog() {
		MaterialDialog.Builder(appCompatActivity!!)
				.title("Permission")
				.content("Write external storage")
				.positiveText("Allow")
				.negativeText("Deny")
				.cancelable(false)
				.onNegative { _, _ ->
					dispatchIntent(MainAction.Resume)
				}
				.onPositive { dialog, _ ->
					requestStoragePermission()
					dialog.dismiss()
				}.build().show()
	}

	private fun showAddUrlDialog() {
		InputDialogBuilder(appCompatActivity).apply {
			setHeaderIcon(R.drawable.ic_magnet)
			setTitle(R.string.url_open_title)
			setMessageRes(R.string.url_open_textview)
			setPositiveButton(R.string.open, null)
			// The input row's icon button pastes the clipboard. The confirmed text goes to OpenUri
			// as it was typed, and the view model reports a bad link through ShowUrlOpenError.
			setInput(R.string.url_open_edit_text, R.drawable.ic_button_paste,
					{ showAddUrlDialog(this) },
					{ _, input ->
						dispatchIntent(MainAction.OpenUri(input.toString()))
					})
		}.build().show()
	}

	// Fills the dialog input with the clipboard text, if there is any
	private fun showAddUrlDialog(builder: InputDialogBuilder){
		appCompatActivity!!.clipboardText()?.let {
			builder.setInputText(it)
		}
	}

	/**
	 * Picks which torrents to pass to MissingDirectoryDialog when the clicked torrent's download
	 * path is invalid.
	 */
	private fun showMissingDirectoryDialog(item: MainTorrentItem) {
		// Takes a prefix of the destination folder with substringToConcreteIndex, using 3 for
		// paths that start with "/" and 2 otherwise. A trailing "/" is then ensured.
		var data = item.destinationFolder.substringToConcreteIndex("/", if (item.destinationFolder.startsWith("/")) 3 else 2)

		if (!data.endsWith("/")) {
			data += "/"
		}

		// The preference key is the prefix followed by "_missPathDialog", and it defaults to true.
		val dontAskAgain = getPreferences()
				.getBoolean("${data}_missPathDialog", true)

		val allItems = ArrayList<MainTorrentItem>()
		// When the preference is true, every torrent whose folder contains the prefix is
		// collected, which can include the clicked one. When it is false, only the clicked torrent
		// is passed.
		if (dontAskAgain) {
			getState()?.items?.forEach {
				if (it.destinationFolder.contains(data)) {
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
		MissingDirectoryDialog(ids, item.id).show(appCompatActivity!!.supportFragmentManager, "MissingDirectoryDialogFragment")
	}

	private fun showOpenUrlError() {
		MaterialDialog.Builder(appCompatActivity!!)
				.title(R.string.url_open_error_title)
				.content(R.string.url_open_error)
				.negativeText(R.string.ok)
				.show()
	}

	/**
	 * The dialog cannot be cancelled. Rate stores -1 as the timeout and opens the store page. Not
	 * now stores the current time. Both then dispatch Resume.
	 */
	private fun showExitDialog() {
		MaterialDialog.Builder(appCompatActivity!!)
				.title(R.string.app_name)
				.content(R.string.exit_dialog_text)
				.positiveText(R.string.exit_dialog_rate)
				.negativeText(R.string.exit_dialog_not_now)
				.cancelable(false)
				.onPositive { _, _ ->

					dispatchIntent(MainAction.SetTimeout(-1L))

					startActivity(Intent(Intent.ACTION_VIEW, toUri("market://details?id=com.example.torrent")))
					dispatchIntent(MainAction.Resume)
				}
				.onNegative { _, _ ->
					dispatchIntent(MainAction.SetTimeout(TimeUtils.currentTimeMillis()))
					dispatchIntent(MainAction.Resume)
				}
				.show()
	}

	/**
	 * Most items dispatch an action or navigate. The shutdown item keeps its checkbox in the
	 * shutdownWhenCompleted preference.
	 */
	override fun Menu.onItemSelected(item: MenuItem) {
		when (item.itemId) {
			R.id.start_all_item -> dispatchIntent(MainAction.Start())
			R.id.stop_all_item -> dispatchIntent(MainAction.Stop())
			R.id.facebook -> dispatchIntent(MainAction.OpenFacebook)
			R.id.menu_item_feedback -> {
				dispatchIntent(MainAction.OpenFeedback)
			}
			R.id.exit_item -> {
				dispatchIntent(MainAction.Resume)
			}
			R.id.menu_vpn -> {
				navigator.onDismiss()
			}
			// The new checked state is written to the preference, which renderState and onResume
			// both read.
			R.id.menu_item_shutdown -> {
				item.isChecked = !item.isChecked
				shutdownWhenCompleted = item.isChecked
			}
			R.id.settings_item -> {
				navigator.navigateToSettingsMain(false)
			}
			// The search listener is attached when this item is selected, not when the menu is
			// created.
			R.id.search -> {
				setupSearch(item)
			}
			R.id.menu_buy_pro -> {
				drawerHelper.launchPurchaseFlow()
			}
		}
	}
}
