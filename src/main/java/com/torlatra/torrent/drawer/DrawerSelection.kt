package com.torlatra.torrent.drawer

import com.mikepenz.materialdrawer.Drawer

// Selects the item only when it differs from the current selection
fun Drawer.diffedSelection(id: Long) {
    // A matching id returns here, so setSelection is never called for it.
    if(currentSelection == id) return
    setSelection(id, false)
}
