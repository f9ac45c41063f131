package kotlinx.android.synthetic.main.fragment_add_torrent

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.torlatra.torrent.R
import kotlinx.android.synthetic.ViewLookup

// Views of layout/fragment_add_torrent.xml in the fragment's view, looked up by id;
// null while the fragment has no view or when the layout has no such id.
val Fragment.action_add_torrent get() = ViewLookup.find<View>(this, R.id.action_add_torrent)
val Fragment.add_torrent_name get() = ViewLookup.find<TextView>(this, R.id.add_torrent_name)
val Fragment.progress_bar get() = ViewLookup.find<View>(this, R.id.progress_bar)
val Fragment.tab_layout get() = ViewLookup.find<TabLayout>(this, R.id.tab_layout)
val Fragment.text_view_timer get() = ViewLookup.find<TextView>(this, R.id.text_view_timer)
val Fragment.toolbar get() = ViewLookup.find<Toolbar>(this, R.id.toolbar)
val Fragment.view_pager get() = ViewLookup.find<ViewPager>(this, R.id.view_pager)
