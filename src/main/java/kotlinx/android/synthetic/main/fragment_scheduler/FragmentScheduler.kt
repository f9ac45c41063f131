package kotlinx.android.synthetic.main.fragment_scheduler

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.torlatra.torrent.R
import kotlinx.android.synthetic.ViewLookup

// Views of layout/fragment_scheduler.xml in the fragment's view, looked up by id;
// null while the fragment has no view or when the layout has no such id.
val Fragment.toolbar get() = ViewLookup.find<Toolbar>(this, R.id.toolbar)
