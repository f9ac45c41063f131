/*
 * Device queries: the Settings.Secure ANDROID_ID of a context, checks of the running SDK against
 * fixed API levels, and ending the current process.
 */
package com.torlatra.core.common.extension

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.os.Process
import android.provider.Settings

val Context.deviceId: String
    /**
     * ANDROID_ID is flagged by lint as a hardware identifier, so the warning is suppressed.
     */
    @SuppressLint("HardwareIds")
    get() = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)

fun isAtLeastJellyBeanMr1() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
fun isAtLeastMarshmallow() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
fun isAtLeastNougat() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
fun isAtLeastOreo() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O

/**
 * Kills the app's own process by its pid, so code after this call should not be expected to run.
 */
fun killProcess() = Process.killProcess(Process.myPid())
