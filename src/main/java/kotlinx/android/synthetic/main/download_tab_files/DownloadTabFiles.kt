package kotlinx.android.synthetic.main.download_tab_files

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.torlatra.torrent.R
import kotlinx.android.synthetic.ViewLookup

// Views of layout/download_tab_files.xml in the fragment's view, looked up by id;
// null while the fragment has no view or when the layout has no such id.
val Fragment.recycler_view get() = ViewLookup.find<RecyclerView>(this, R.id.recycler_view)
