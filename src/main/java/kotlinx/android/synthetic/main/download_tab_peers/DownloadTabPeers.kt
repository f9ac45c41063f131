package kotlinx.android.synthetic.main.download_tab_peers

import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.torlatra.torrent.R
import kotlinx.android.synthetic.ViewLookup

// Views of layout/download_tab_peers.xml in the fragment's view, looked up by id;
// null while the fragment has no view or when the layout has no such id.
val Fragment.list_empty_indicator get() = ViewLookup.find<View>(this, R.id.list_empty_indicator)
val Fragment.peer_list get() = ViewLookup.find<RecyclerView>(this, R.id.peer_list)
