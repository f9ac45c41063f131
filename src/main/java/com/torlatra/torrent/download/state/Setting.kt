/*
 * Sealed setting value: an Int, a Boolean, or the NoSetting singleton.
 */
package com.torlatra.torrent.download.state

sealed class Setting {
    class IntSetting(val value: Int): Setting()
    class BooleanSetting(val value: Boolean): Setting()
    object NoSetting: Setting()
}
