package com.torlatra.torrent.dialog

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.torlatra.core.common.extension.onClick
import com.torlatra.torrent.R

/**
 * Fluent builder: each setter returns this builder, and build() creates the dialog and then fills
 * its header view.
 */
class InputDialogBuilder(context: Context) {

    private val builder = MaterialDialog.Builder(context).customView(R.layout.dialog_header, false)

    private var titleRes: Int = 0
    private var message: String? = null
    private var actionClickListener: ((MaterialDialog, View) -> Unit)? = null
    private var positiveCallback: ((MaterialDialog, DialogAction) -> Unit)? = null
    private var inputCallback: ((MaterialDialog, CharSequence) -> Unit)? = null
    private var actionTextRes: Int = R.string.more_info
    private var positiveTextRes: Int = android.R.string.ok
    private var negativeTextRes: Int = android.R.string.cancel
    private var headerIconRes: Int = R.drawable.status_empty
    private var accentColorRes: Int = R.color.orangetranparent

    private var inputIconRes = 0
    private var inputText: CharSequence = ""
    private var hintRes = 0
    private var inputField: EditText? = null
    private var iconClickListener: ((View) -> Unit)? = null

    fun setTitle(@StringRes title: Int) = apply { this.titleRes = title }

    /**
     * Call only after build() with an input configured; before that inputField is null and the !!
     * throws.
     */
    fun setInputText(text: CharSequence) = apply {
        inputText = text
        inputField!!.setText(inputText)
    }

    fun setMessageRes(@StringRes message: Int) = apply { this.message = builder.context.getString(message) }

    fun setMessage(message: String) = apply { this.message = message }

    fun setActionButton(@StringRes textRes: Int, clickListener: (MaterialDialog, View) -> Unit) = apply {
        this.actionTextRes = textRes
        this.actionClickListener = clickListener
    }

    fun setPositiveButton(@StringRes textRes: Int, callback: ((MaterialDialog, DialogAction) -> Unit)?) = apply {
        this.positiveTextRes = textRes
        this.positiveCallback = callback
    }

    fun setAccentColor(@ColorRes colorRes: Int) = apply { accentColorRes = colorRes }

    fun setHeaderIcon(@DrawableRes iconRes: Int) = apply { headerIconRes = iconRes }

    fun setInput(@StringRes hint: Int, @DrawableRes iconRes: Int, iconClickListener: ((View) -> Unit)?, inputCallback: (MaterialDialog, CharSequence) -> Unit) = apply {
        this.hintRes = hint
        this.inputIconRes = iconRes
        this.iconClickListener = iconClickListener
        this.inputCallback = inputCallback
    }

    fun build(): MaterialDialog {
        builder.positiveText(positiveTextRes).negativeText(negativeTextRes)

        // Without an input callback a positive callback must have been set, or the !! throws here.
        if (inputCallback == null) {
            builder.onPositive(MaterialDialog.SingleButtonCallback(positiveCallback!!))
        } else {
            builder.onPositive(object : MaterialDialog.SingleButtonCallback {
                override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                    // Reads the field's text when OK is pressed, not when the dialog was built;
                    // does nothing if the field was never bound.
                    inputField?.let { inputCallback!!.invoke(dialog, it.text) }
                }
            })
        }

        // The custom view exists only on the built dialog, so the header is bound after build().
        val dialog = builder.build()
        bindHeader(dialog)
        return dialog
    }

    private fun bindHeader(dialog: MaterialDialog) {
        // No custom view means nothing is bound and inputField stays null.
        val root = (dialog.customView ?: return)
        val tvHeader = root.findViewById<TextView>(R.id.headerTitle).apply { setText(titleRes) }
        val tvMessage = root.findViewById<TextView>(R.id.headerContent).apply { text = message }
        val ivIcon = root.findViewById<ImageView>(R.id.headerIcon).apply { setImageResource(headerIconRes) }
        val ivBackground = root.findViewById<ImageView>(R.id.headerBackground).apply { setImageResource(accentColorRes) }

        // The action button and input row are shown only when their listener or callback was set.
        if (actionClickListener != null) bindActionButton(dialog, root)
        if (inputCallback != null) bindInputField(root)
    }

    private fun bindActionButton(dialog: MaterialDialog, root: View) {
        val button = root.findViewById<Button>(R.id.actionButton).apply {
            visibility = View.VISIBLE
            setText(actionTextRes)
            onClick { actionClickListener?.invoke(dialog, this@apply) }
        }
    }

    private fun bindInputField(root: View) {
        val container = root.findViewById<LinearLayout>(R.id.inputContainer).apply {
            visibility = View.VISIBLE
        }

        // 0 means no input icon, so the icon view keeps its layout state.
        if (inputIconRes != 0) {
            container.findViewById<ImageView>(R.id.inputIcon).apply {
                setImageResource(inputIconRes)
                visibility = View.VISIBLE

                iconClickListener?.let {
                    onClick {
                        iconClickListener?.invoke(this@apply)
                    }
                } ?: run {
                    isClickable = false
                }
            }
        }

        inputField = container.findViewById(R.id.inputField)
        // Shows the stored text, which is empty unless set earlier.
        inputField!!.setText(inputText)
        // A hint of 0 means no hint is set.
        if (hintRes != 0) inputField!!.setHint(hintRes)
    }
}
