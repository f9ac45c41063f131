/*
 * Locks the drawer closed or unlocks it by setting the lock mode on the Drawer's underlying
 * DrawerLayout.
 */
package com.torlatra.torrent.drawer

import androidx.drawerlayout.widget.DrawerLayout
import com.mikepenz.materialdrawer.Drawer

fun Drawer.disable() = drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
fun Drawer.enable() = drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
