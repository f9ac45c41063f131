package com.torlatra.core.common.customview

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * Text view drawn in the bold condensed Roboto face (the platform's sans-serif-condensed family).
 */
class RobotoCondensedBoldTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    init {
        typeface = Typeface.create("sans-serif-condensed", Typeface.BOLD)
    }
}
