package kotlinx.android.synthetic.main.fragment_settings_ports_advanced

import android.view.View
import android.widget.CompoundButton
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.torlatra.torrent.R
import kotlinx.android.synthetic.ViewLookup

// Views of layout/fragment_settings_ports_advanced.xml in the fragment's view, looked up by id;
// null while the fragment has no view or when the layout has no such id.
val Fragment.toolbar get() = ViewLookup.find<Toolbar>(this, R.id.toolbar)
val Fragment.lsd get() = ViewLookup.find<CompoundButton>(this, R.id.lsd)
val Fragment.lsd_layout get() = ViewLookup.find<View>(this, R.id.lsd_layout)
val Fragment.natpmp get() = ViewLookup.find<CompoundButton>(this, R.id.natpmp)
val Fragment.natpmp_layout get() = ViewLookup.find<View>(this, R.id.natpmp_layout)
val Fragment.upnp get() = ViewLookup.find<CompoundButton>(this, R.id.upnp)
val Fragment.upnp_layout get() = ViewLookup.find<View>(this, R.id.upnp_layout)
