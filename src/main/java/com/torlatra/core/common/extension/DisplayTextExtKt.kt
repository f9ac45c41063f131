package com.torlatra.core.common.extension

/**
 * Text shown for a stored value in an edit field: "-1", which marks an unset value, shows as
 * empty text; any other value shows as it is.
 */
fun String.toDisplayText(): String = if (this == "-1") "" else this
