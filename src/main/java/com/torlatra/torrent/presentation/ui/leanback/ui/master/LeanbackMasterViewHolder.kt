/*
 * Holds one leanback master row and offers setters that a binder calls to show an icon, file
 * progress, a checking spinner, highlight colors and title text. Click, long-click and focus
 * events are forwarded to listener lambdas the binder assigns, each carrying the holder's adapter
 * position. Views and colors are looked up lazily on first use, so a setter throws if the row
 * layout lacks the matching id.
 */
package com.torlatra.torrent.presentation.ui.leanback.ui.master

import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.jackandphantom.circularprogressbar.CircleProgressbar
import com.torlatra.core.common.extension.getColorCompat
import com.torlatra.core.common.extension.getViewHolderContext
import com.torlatra.torrent.R

class LeanbackMasterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    var onItemClickListener: ((position: Int) -> Unit)? = null
    var onItemLongClickListener: ((position: Int) -> Boolean)? = null
    var onItemFocusListener: ((position: Int) -> Unit)? = null

    init {
        itemView.setOnLongClickListener {
            // Returning false when no listener is set lets the long press count as unhandled.
            onItemLongClickListener?.invoke(adapterPosition) ?: false
        }
        itemView.setOnClickListener {
            // adapterPosition is read when the event fires, so it follows the row's current place
            // and can be RecyclerView.NO_POSITION while the list is changing.
            onItemClickListener?.invoke(adapterPosition)
        }
        itemView.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                onItemFocusListener?.invoke(adapterPosition)
            }
        }
    }

    /**
     * The !! turns a missing view id into an exception on first access instead of a later null
     * failure.
     */
    private val fileProgress: CircleProgressbar by lazy { itemView.findViewById<CircleProgressbar>(R.id.fileProgress)!! }
    private val progressIcon: ImageView by lazy { itemView.findViewById<ImageView>(R.id.progressIcon)!! }

    private val checkingIndicator: ProgressBar by lazy { itemView.findViewById<ProgressBar>(R.id.checkingIndicator)!! }

    private val icon: ImageView by lazy { itemView.findViewById<ImageView>(R.id.icon_master)!! }
    private val iconBackground: ImageView by lazy {
        itemView.findViewById<ImageView>(
            R.id.icon_background_master
        )!!
    }


    private val container: ConstraintLayout by lazy { itemView.findViewById<ConstraintLayout>(R.id.container)!! }

    private val text: TextView by lazy { itemView.findViewById<TextView>(R.id.text)!! }
    private val subtextLeft: TextView by lazy { itemView.findViewById<TextView>(R.id.subtextLeft)!! }
    private val subtextRight: TextView by lazy { itemView.findViewById<TextView>(R.id.subtextRight)!! }

    /**
     * Each color resolves against the holder's context on first use and is then cached for the
     * holder's lifetime.
     */
    private val colorGrayLight: Int by lazy { getViewHolderContext().getColorCompat(R.color.gray_light) }
    private val colorWhite: Int by lazy { getViewHolderContext().getColorCompat(android.R.color.white) }
    private val colorGrayMedium: Int by lazy { getViewHolderContext().getColorCompat(R.color.gray_medium) }
    private val colorAccent: Int by lazy { getViewHolderContext().getColorCompat(R.color.accent_leanback) }

    fun showIcon(
        @DrawableRes resId: Int,
        backgroundVisible: Boolean
    ) {
        // The icon is always made visible here and is never hidden by this class.
        icon.visibility = View.VISIBLE
        icon.setImageResource(resId)
        // Tints the icon white when its background is shown, otherwise light gray.
        if (backgroundVisible) {
            iconBackground.visibility = View.VISIBLE
            icon.setColorFilter(colorWhite)
        } else {
            iconBackground.visibility = View.GONE
            icon.setColorFilter(colorGrayLight)
        }
    }

    fun setHighlighted(highlighted: Boolean) {
        // Highlighted rows use a light gray foreground on medium gray; normal rows use white on
        // the accent color. The same foreground tints both the progress ring and its icon.
        val foregroundColor = if (highlighted) colorGrayLight else colorWhite
        fileProgress.setForegroundProgressColor(foregroundColor)
        progressIcon.setColorFilter(foregroundColor)

        val backgroundColor = if (highlighted) colorGrayMedium else colorAccent
        container.setBackgroundColor(backgroundColor)
    }

    fun showFileProgress(progress: Int) {
        // The ring is shown but never hidden by this class; progress is passed as a float, so 42
        // becomes 42.0.
        fileProgress.visibility = View.VISIBLE
        fileProgress.setProgress(progress.toFloat())
    }

    fun setProgressState(@DrawableRes resId: Int?, isChecking: Boolean) {
        // A null resId keeps the previous image; isChecking swaps the icon for the spinner, so
        // exactly one of the two is visible.
        resId?.let { progressIcon.setImageResource(resId) }
        progressIcon.visibility = if (isChecking) View.GONE else View.VISIBLE
        checkingIndicator.visibility = if (isChecking) View.VISIBLE else View.GONE
    }

    fun setSubtexts(
        subtextLeftValue: String?,
        subtextRightValue: String?
    ) {
        text.apply {
            // Bolds the title and centers it vertically on every call, keeping its current
            // typeface family.
            setTypeface(typeface, Typeface.BOLD)
            gravity = Gravity.CENTER_VERTICAL
        }

        // Null and empty strings both hide their subtext, so ("", "2 MB") shows only the right
        // one; a hidden view keeps its old text.
        val visibleLeft = !subtextLeftValue.isNullOrEmpty()
        val visibleRight = !subtextRightValue.isNullOrEmpty()

        subtextLeft.visibility = if (visibleLeft) View.VISIBLE else View.GONE
        subtextRight.visibility = if (visibleRight) View.VISIBLE else View.GONE

        if (visibleLeft) subtextLeft.setText(subtextLeftValue)
        if (visibleRight) subtextRight.setText(subtextRightValue)
    }

    fun setText(textValue: String) {
        text.setText(textValue)
    }

}
