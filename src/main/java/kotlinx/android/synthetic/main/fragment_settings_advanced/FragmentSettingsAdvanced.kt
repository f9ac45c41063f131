/*
 * Extension properties give any Fragment the advanced settings screen's rows, switches and text
 * views, typed as the calling code uses them. Each read runs a new findViewById through ViewLookup
 * and nothing is cached, so code that reads one property many times repeats the walk. A property
 * compiles on any Fragment; on one inflated from another layout it returns whatever view has that
 * id.
 */
package kotlinx.android.synthetic.main.fragment_settings_advanced

import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.torlatra.torrent.R
import kotlinx.android.synthetic.ViewLookup

// Views of layout/fragment_settings_advanced.xml in the fragment's view, looked up by id;
// null while the fragment has no view or when the layout has no such id.
val Fragment.toolbar get() = ViewLookup.find<Toolbar>(this, R.id.toolbar)
/**
 * Typed as plain View: only View members, such as click listeners and visibility, are available
 * without a cast.
 */
val Fragment.bandwidth_layout get() = ViewLookup.find<View>(this, R.id.bandwidth_layout)
/**
 * Typed as CompoundButton: if the view with this id is of another class, reading the property
 * throws ClassCastException at the call site.
 */
val Fragment.download_complete_notification
    get() = ViewLookup.find<CompoundButton>(this, R.id.download_complete_notification)
val Fragment.download_complete_notification_layout
    get() = ViewLookup.find<View>(this, R.id.download_complete_notification_layout)
val Fragment.download_complete_sound
    get() = ViewLookup.find<CompoundButton>(this, R.id.download_complete_sound)
val Fragment.download_complete_sound_description
    get() = ViewLookup.find<TextView>(this, R.id.download_complete_sound_description)
val Fragment.download_complete_sound_layout
    get() = ViewLookup.find<View>(this, R.id.download_complete_sound_layout)
val Fragment.download_complete_sound_title
    get() = ViewLookup.find<TextView>(this, R.id.download_complete_sound_title)
val Fragment.download_complete_vibration
    get() = ViewLookup.find<CompoundButton>(this, R.id.download_complete_vibration)
val Fragment.download_complete_vibration_description
    get() = ViewLookup.find<TextView>(this, R.id.download_complete_vibration_description)
val Fragment.download_complete_vibration_layout
    get() = ViewLookup.find<View>(this, R.id.download_complete_vibration_layout)
val Fragment.download_complete_vibration_title
    get() = ViewLookup.find<TextView>(this, R.id.download_complete_vibration_title)
val Fragment.language_description get() = ViewLookup.find<TextView>(this, R.id.language_description)
val Fragment.language_layout get() = ViewLookup.find<View>(this, R.id.language_layout)
val Fragment.libtorrent_license_layout
    get() = ViewLookup.find<View>(this, R.id.libtorrent_license_layout)
val Fragment.max_downloads_description
    get() = ViewLookup.find<TextView>(this, R.id.max_downloads_description)
val Fragment.max_downloads_layout get() = ViewLookup.find<View>(this, R.id.max_downloads_layout)
val Fragment.peer_id_description get() = ViewLookup.find<TextView>(this, R.id.peer_id_description)
val Fragment.ports_advanced_layout get() = ViewLookup.find<View>(this, R.id.ports_advanced_layout)
val Fragment.ports_layout get() = ViewLookup.find<View>(this, R.id.ports_layout)
/**
 * The property and R.id names follow the layout id as written; changing the id in the XML needs
 * both changed here, or R.id stops compiling.
 */
val Fragment.protocol_encription_layout
    get() = ViewLookup.find<View>(this, R.id.protocol_encription_layout)
val Fragment.proxy_layout get() = ViewLookup.find<View>(this, R.id.proxy_layout)
/**
 * Typed TextView, so callers can set text on it without a cast.
 */
val Fragment.version_info_description
    get() = ViewLookup.find<TextView>(this, R.id.version_info_description)
