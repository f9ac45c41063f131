/*
 * Hands the base master fragment a caller-supplied adapter and passes the optional callback
 * straight through.
 */
package com.torlatra.torrent.presentation.ui.leanback.ui.master

import android.annotation.SuppressLint

@SuppressLint("ValidFragment")
class LeanbackMasterFragment<T>(private val adapter: LeanbackMasterAdapter, callback: MasterCallback<T>?) :
    LeanbackMasterViewFragment<T>(callback) {

    override fun createAdapter(): LeanbackMasterAdapter = adapter
}
