package kotlinx.android.synthetic.main.fragment_add_torrent_files_tab

import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.torlatra.torrent.R
import kotlinx.android.synthetic.ViewLookup

// Views of layout/fragment_add_torrent_files_tab.xml in the fragment's view, looked up by id;
// null while the fragment has no view or when the layout has no such id.
val Fragment.recycler_view get() = ViewLookup.find<RecyclerView>(this, R.id.recycler_view)
val Fragment.toggle_all get() = ViewLookup.find<CompoundButton>(this, R.id.toggle_all)
val Fragment.toggle_text get() = ViewLookup.find<TextView>(this, R.id.toggle_text)
val Fragment.toggle_wrap get() = ViewLookup.find<View>(this, R.id.toggle_wrap)
