package kotlinx.android.synthetic.main.fragment_vpn_poll

import android.webkit.WebView
import androidx.fragment.app.Fragment
import com.torlatra.torrent.R
import kotlinx.android.synthetic.ViewLookup

// Views of layout/fragment_vpn_poll.xml in the fragment's view, looked up by id;
// null while the fragment has no view or when the layout has no such id.
val Fragment.web_view get() = ViewLookup.find<WebView>(this, R.id.web_view)
