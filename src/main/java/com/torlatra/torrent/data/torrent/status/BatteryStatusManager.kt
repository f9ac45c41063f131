/*
 * Tracks battery level, charging state and the power-save setting, and calls onStatusChanged
 * whenever any of them may have changed. Construction starts a 30-second polling task that reads
 * the sticky battery broadcast, registers one receiver for both power-connected and
 * power-disconnected broadcasts, and loads the saved threshold and power-only preference. The two
 * public properties are the derived conditions a listener reads after each callback. reset undoes
 * the receiver, the timer and the wake lock.
 */
package com.torlatra.torrent.data.torrent.status

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import android.os.PowerManager
import com.torlatra.core.common.extension.createReceiver
import com.torlatra.core.common.util.RepeatingTask
import com.torlatra.torrent.prefs.batteryLevel as savedBatteryLevel
import com.torlatra.torrent.prefs.powerOnly
import com.torlatra.torrent.data.torrent.status.base.TorrentStatusBase
import java.util.concurrent.TimeUnit

class BatteryStatusManager(
    private val context: Context,
    private val onStatusChanged: () -> Unit
) : TorrentStatusBase() {
    private lateinit var powerReceiver: BroadcastReceiver
    private val wakeLock: PowerManager.WakeLock

    private var isPlugged = false

    private val batteryTimer by lazy {
        RepeatingTask(CHECK_INTERVAL_MILLIS) { refreshBatteryState() }
    }

    private var batteryLevelThreshold = 0f
    private var batteryLevel = 0f
    private var powerSaveEnabled = false

    /**
     * Both values are percentages: a level of 15 with a threshold of 20 is below, while with the
     * default threshold of 0 no non-negative level is.
     */
    val isBatteryBelowThreshold get() = batteryLevel < batteryLevelThreshold
    val isPowerSaveNotCharging get() = powerSaveEnabled && !isPlugged

    private var receiverRegistered = false

    init {
        powerReceiver = createReceiver { _, intent ->
            val action = intent.action
            if (!action.isNullOrEmpty()) {
                // Any non-empty action other than POWER_CONNECTED counts as unplugged, which
                // covers POWER_DISCONNECTED, the only other action registered.
                isPlugged = action == Intent.ACTION_POWER_CONNECTED
                onStatusChanged()
            }
        }

        batteryTimer.start()
        registerPowerReceiver(Intent.ACTION_POWER_CONNECTED)
        registerPowerReceiver(Intent.ACTION_POWER_DISCONNECTED)

        // setBatteryLevelThreshold inside this call refreshes the battery state at once, so level
        // and plug state are set before construction finishes.
        loadPowerSettings()

        val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        // The wake lock is only created here; reset releases it only if it is held.
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "pm_tag")
    }

    override fun reset() {
        if (receiverRegistered) {
            // One flag guards both registrations, because unregisterReceiver removes the receiver
            // for every filter it was registered with.
            context.unregisterReceiver(powerReceiver)
            receiverRegistered = false
        }
        batteryTimer.release()

        if (wakeLock.isHeld) {
            wakeLock.release()
        }
    }

    fun setBatteryLevelThreshold(threshold: Float) {
        batteryLevelThreshold = threshold
        refreshBatteryState()
    }

    fun setPowerSaveEnabled(enabled: Boolean) {
        powerSaveEnabled = enabled
        onStatusChanged()
    }

    // Reads the sticky battery broadcast to get the current level in percent and the plugged state.
    private fun refreshBatteryState() {
        // Passing a null receiver returns the current sticky intent without registering anything;
        // if it is null, nothing is updated and no callback runs.
        context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))?.let { intent ->
            val level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
            val scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1)

            // EXTRA_PLUGGED is 0 on battery and a nonzero plug type otherwise, and this overwrites
            // whatever the power receiver last set.
            isPlugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0
            // Float division avoids integer truncation: level 45 on scale 100 gives 45.0, and
            // level 150 on scale 200 gives 75.0.
            batteryLevel = level.toFloat() / scale * 100

            onStatusChanged()
        }
    }

    private fun registerPowerReceiver(action: String) {
        context.registerReceiver(powerReceiver, IntentFilter(action))
        receiverRegistered = true
    }

    private fun loadPowerSettings() {
        setBatteryLevelThreshold(savedBatteryLevel.toFloat())
        // Assigned directly, so unlike setPowerSaveEnabled this does not call onStatusChanged.
        powerSaveEnabled = powerOnly
    }

    companion object {
        private val CHECK_INTERVAL_MILLIS = TimeUnit.SECONDS.toMillis(30)
    }
}
