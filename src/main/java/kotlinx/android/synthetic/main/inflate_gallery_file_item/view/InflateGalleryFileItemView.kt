/*
 * View extension properties for a gallery file item, each a findViewById below the receiver, which
 * matches the receiver itself if it carries the id; on a view from another layout they search that
 * view's tree instead.
 */
package kotlinx.android.synthetic.main.inflate_gallery_file_item.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.torlatra.torrent.R
import kotlinx.android.synthetic.ViewLookup

// Views of layout/inflate_gallery_file_item.xml below a view inflated from it, looked up by id.
val View.description get() = ViewLookup.find<TextView>(this, R.id.description)
val View.icon get() = ViewLookup.find<ImageView>(this, R.id.icon)
val View.layout get() = ViewLookup.find<View>(this, R.id.layout)
val View.location_icon get() = ViewLookup.find<View>(this, R.id.location_icon)
val View.title get() = ViewLookup.find<TextView>(this, R.id.title)
val View.uiContainerCl get() = ViewLookup.find<View>(this, R.id.uiContainerCl)
