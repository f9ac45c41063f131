/*
 * Extension properties give any Fragment the main settings screen's views, and each read is a
 * fresh lookup through ViewLookup. The four switches, autorun, power_only, stop_downloaded and
 * wifi_only, are typed CompoundButton, and each has a matching _layout View. min_battery has a
 * title, a description and a layout but no switch.
 */
package kotlinx.android.synthetic.main.fragment_settings_main

import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.torlatra.torrent.R
import kotlinx.android.synthetic.ViewLookup

// Views of layout/fragment_settings_main.xml in the fragment's view, looked up by id;
// null while the fragment has no view or when the layout has no such id.
val Fragment.toolbar get() = ViewLookup.find<Toolbar>(this, R.id.toolbar)
val Fragment.advanced_layout get() = ViewLookup.find<View>(this, R.id.advanced_layout)
val Fragment.autorun get() = ViewLookup.find<CompoundButton>(this, R.id.autorun)
val Fragment.autorun_layout get() = ViewLookup.find<View>(this, R.id.autorun_layout)
val Fragment.min_battery_description
    get() = ViewLookup.find<TextView>(this, R.id.min_battery_description)
val Fragment.min_battery_layout get() = ViewLookup.find<View>(this, R.id.min_battery_layout)
val Fragment.min_battery_title get() = ViewLookup.find<TextView>(this, R.id.min_battery_title)
/**
 * A view under this id that is not a CompoundButton makes the read throw ClassCastException.
 */
val Fragment.power_only get() = ViewLookup.find<CompoundButton>(this, R.id.power_only)
val Fragment.power_only_layout get() = ViewLookup.find<View>(this, R.id.power_only_layout)
val Fragment.stop_downloaded get() = ViewLookup.find<CompoundButton>(this, R.id.stop_downloaded)
val Fragment.stop_downloaded_layout get() = ViewLookup.find<View>(this, R.id.stop_downloaded_layout)
val Fragment.wifi_only get() = ViewLookup.find<CompoundButton>(this, R.id.wifi_only)
/**
 * Nothing is cached: read after the fragment's view is recreated, the property finds the new view.
 */
val Fragment.wifi_only_layout get() = ViewLookup.find<View>(this, R.id.wifi_only_layout)
