/*
 * Shows one status banner on the main screen for the current PauseReason and forwards taps and
 * switch toggles on it to a NotificationCallback. updateState and refresh decide whether to
 * redraw. updateNotificationView then picks the show method for the reason, and each show method
 * passes fixed resources to bindNotification. Finally it shows or hides the banner and calls
 * slowRendering(150) on its container. The last reason applied is kept in currentState, so
 * repeating the same reason does nothing while the banner is visible.
 */
package com.torlatra.torrent.billing.ui

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import com.torlatra.core.common.extension.clearOnCheckedChangeListener
import com.torlatra.core.common.extension.fromHtml
import com.torlatra.core.common.extension.getColor
import com.torlatra.core.common.extension.getString
import com.torlatra.core.common.extension.onCheck
import com.torlatra.core.common.extension.onClick
import com.torlatra.core.common.extension.slowRendering
import com.torlatra.torrent.R
import com.torlatra.torrent.c.f.state.PauseReason
import com.torlatra.torrent.main.MainFragment

class MainNotificationManager(
    private val activity: MainFragment,
    private val callback: NotificationCallback
) {
    /**
     * Click methods fire when the whole banner is tapped, and CheckedChange methods receive the
     * switch's new value. Only the no-Wi-Fi, no-external-power and scheduler banners call a
     * CheckedChange method.
     */
    interface NotificationCallback {
        fun onPausedByBatteryNotificationClick()
        fun onPausedByUserNotificationClick()
        fun onStoppedBySchedulerNotificationClick()

        fun onNoInternetConnectionNotificationClick()

        fun onNoWifiConnectionNotificationClick()
        fun onNoWifiConnectionNotificationCheckedChange(value: Boolean)

        fun onNoExternalPowerNotificationClick()
        fun onNoExternalPowerNotificationCheckedChange(value: Boolean)

        fun onStoppedBySchedulerNotificationCheckedChange(value: Boolean)
    }

    /**
     * Because this starts as NO_NOTIFICATION, a first updateState(NO_NOTIFICATION) leaves the
     * banner as the layout defined it, since neither half of the redraw condition holds.
     */
    private var currentState = PauseReason.NO_NOTIFICATION

    /**
     * Each show method fixes only resources and handlers. Passing a switch handler makes the
     * switch visible, and passing an icon shows the action icon; the no-internet, battery and
     * paused-by-user banners use an icon instead of a switch.
     */
    private fun showNoExternalPowerNotification(root: View) {
        bindNotification(
            root,
            R.drawable.status_warning,
            R.string.notify_no_power_title,
            R.string.notify_no_power_description,
            R.color.error_notify_background_color,
            null,
            { callback.onNoExternalPowerNotificationClick() },
            { callback.onNoExternalPowerNotificationCheckedChange(it) }
        )
    }

    private fun showNoInternetConnectionNotification(root: View) {
        bindNotification(
            root,
            R.drawable.status_warning,
            R.string.notify_no_internet_title,
            R.string.notify_no_internet_description,
            R.color.error_notify_background_color,
            R.drawable.ic_menu_wireless,
            { callback.onNoInternetConnectionNotificationClick() },
            null
        )
    }

    private fun showNoWifiConnectionNotification(root: View) {
        bindNotification(
            root,
            R.drawable.status_warning,
            R.string.notify_no_wifi_title,
            R.string.notify_no_wifi_description,
            R.color.error_notify_background_color,
            null,
            { callback.onNoWifiConnectionNotificationClick() },
            { callback.onNoWifiConnectionNotificationCheckedChange(it) }
        )
    }

    private fun showPausedByBatteryNotification(root: View) {
        bindNotification(
            root,
            R.drawable.status_empty,
            R.string.notify_battety_paused_tiitle,
            R.string.notify_battety_paused_item_description,
            R.color.error_notify_background_color,
            R.drawable.ic_battery_alert_black_24dp,
            { callback.onPausedByBatteryNotificationClick() },
            null
        )
    }

    private fun showPausedByUserNotification(root: View) {
        bindNotification(
            root,
            R.drawable.status_empty,
            R.string.notify_paused_title,
            R.string.notify_paused_description,
            R.color.warning_notify_background_color,
            R.drawable.ic_menu_play,
            { callback.onPausedByUserNotificationClick() },
            null
        )
    }

    private fun showStoppedBySchedulerNotification(root: View) {
        bindNotification(
            root,
            R.drawable.ic_atorrent_time,
            R.string.notify_paused_title_schedule,
            R.string.notify_paused_description_schedule,
            R.color.warning_notify_background_color,
            null,
            { callback.onStoppedBySchedulerNotificationClick() },
            { callback.onStoppedBySchedulerNotificationCheckedChange(it) }
        )
    }

    private fun updateNotificationView() {
        // The !! means notify_item must exist in the fragment's layout before any state is
        // applied.
        val root = activity.findViewCached<View>(R.id.notify_item)!!
        when (currentState) {
            PauseReason.PAUSED_BY_USER -> {
                showPausedByUserNotification(root)
            }
            PauseReason.NO_EXTERNAL_POWER -> {
                showNoExternalPowerNotification(root)
            }
            PauseReason.NO_INTERNET_CONNECTION -> {
                showNoInternetConnectionNotification(root)
            }
            PauseReason.PAUSED_BY_BATTERY -> {
                showPausedByBatteryNotification(root)
            }
            PauseReason.NO_WIFI_CONNECTION -> {
                showNoWifiConnectionNotification(root)
            }
            PauseReason.STOPPED_BY_SCHEDULER -> {
                showStoppedBySchedulerNotification(root)
            }
            // The early return skips the VISIBLE assignment below, but the container still gets
            // the same slowRendering call so hiding is treated like showing.
            PauseReason.NO_NOTIFICATION -> {
                root.visibility = View.GONE
                activity.findViewCached<ViewGroup>(R.id.notify_container)!!
                    .slowRendering(150)
                return
            }
            else -> {
            }
        }
        // This is also reached through the empty else branch, which leaves the previous binding
        // unchanged but makes it visible.
        root.visibility = View.VISIBLE
        activity.findViewCached<ViewGroup>(R.id.notify_container)!!
            .slowRendering(150)
    }

    /**
     * root is the notify_item view itself. View.findViewById matches the view it is called on, so
     * the notify_item lookup below returns root and the click covers the whole banner.
     */
    private fun bindNotification(
        root: View,
        iconRes: Int,
        title: Int,
        description: Int,
        color: Int,
        icon: Int? = null,
        click: () -> Unit,
        switchClick: ((value: Boolean) -> Unit)? = null
    ) {
        root.setBackgroundColor(root.getColor(color))
        root.findViewById<View>(R.id.notify_item)!!.onClick(click)
        root.findViewById<ImageView>(R.id.status_icon)!!.setImageResource(iconRes)
        val t = root.findViewById<TextView>(R.id.title)!!
        t.text = root.getString(title).fromHtml()
        val d = root.findViewById<TextView>(R.id.description)!!
        d.text = root.getString(description).fromHtml()
        // When icon is null, the old image stays set but the view is hidden.
        root.findViewById<ImageView>(R.id.action_icon)!!.apply {
            icon?.let { setImageResource(it) }
            visibility = if (icon != null) View.VISIBLE else View.GONE
        }
        root.findViewById<Switch>(R.id.notify_switch)!!.apply {
            // The old listener must be cleared before isChecked is set. Otherwise resetting the
            // switch to on would fire the previous reason's handler. Each bind therefore shows the
            // switch as checked, and only later toggles reach the new handler.
            clearOnCheckedChangeListener()
            isChecked = true
            switchClick?.let { this.onCheck(it) }
            visibility = if (switchClick != null) View.VISIBLE else View.GONE
        }
    }

    /**
     * Redraws only if the banner is currently hidden and the state is not NO_NOTIFICATION, because
     * the state itself is unchanged.
     */
    fun refresh() {
        updateState(currentState)
    }

    // Re-renders on a state change, or when the same state is set while its notification is hidden.
    fun updateState(value: PauseReason) {
        // && binds tighter than ||. For example, if currentState is PAUSED_BY_USER and the banner
        // is hidden, updateState(PAUSED_BY_USER) still redraws. If currentState is NO_NOTIFICATION
        // and the banner is hidden, updateState(NO_NOTIFICATION) does not.
        if (currentState != value || activity.findViewCached<View>(R.id.notify_item)!!.visibility != View.VISIBLE && value != PauseReason.NO_NOTIFICATION) {
            currentState = value
            updateNotificationView()
        }
    }
}
