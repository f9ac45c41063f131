package com.torlatra.core.common.extension

import android.util.Log

/**
 * Prints [Exception] to global log plane string.
 * @receiver [Exception] for print it's stacktrace string.
 */
fun Exception.logException() = Log.e("myTag", "", this)

/**
 * Prints [Any] object calling it's toString method with print output to global log plane string.
 * @param value object for print it's string value.
 */
fun logObject(value: Any?) = logMessage(value.toString())

/**
 * Prints [String] message to global log plane string.
 * @param value message for print to global log plane.
 */
fun logMessage(value: String?) = Log.d("myTag", value!!)

/**
 * Prints [Throwable] to global log plane string.
 * @receiver [Throwable] for print it's stacktrace string.
 */
fun Throwable.logThrowable() = Log.e("myTag", "", this)
