package com.torlatra.torrent

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView
import com.android.vending.billing.InAppBillingService
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * The start command (README): starts the program on Robolectric as Android starts it, App first,
 * then the launcher activity that the manifest names, or, given -Dstart.open=<.torrent path or
 * link>, the activity that the manifest names for the VIEW intent a file manager or browser sends.
 * It prints what the screen shows and saves a picture of it in target/start.png.
 * Not part of the test run (its name matches no test pattern): mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        registerStore()
        val open = System.getProperty("start.open")?.takeIf { it.isNotBlank() }
        val intent = if (open == null) {
            app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        } else {
            val uri = if (open.contains(":")) Uri.parse(open) else Uri.fromFile(File(open).absoluteFile)
            Intent(Intent.ACTION_VIEW, uri)
        }
        val component = intent.resolveActivity(app.packageManager)
            ?: error("The manifest names no activity for $intent")
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(component.className) as Class<out Activity>
        val activity = Robolectric.buildActivity(type, intent.setComponent(component)).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

        println("== ${component.className}" + if (open != null) " <- VIEW $open" else "")
        println("title: ${activity.title}")
        print(activity.window.decorView, 0)

        val root = activity.window.decorView.rootView
        if (root.width > 0 && root.height > 0) {
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(android.graphics.Canvas(bitmap))
            val png = File("target/start.png")
            png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("picture: ${png.absolutePath}")
        }
    }

    private fun print(view: View, depth: Int) {
        if (view.visibility != View.VISIBLE) return
        val label = when (view) {
            is CompoundButton -> "[${if (view.isChecked) "x" else " "}] ${view.text}" + if (!view.isEnabled) " (disabled)" else ""
            is TextView -> view.text?.toString()?.takeIf { it.isNotBlank() }?.let { if (!view.isEnabled) "$it (disabled)" else it }
            else -> null
        }
        if (label != null) println("  ".repeat(depth) + label)
        if (view is ViewGroup) for (i in 0 until view.childCount) print(view.getChildAt(i), depth + if (label != null) 1 else 0)
    }
}

/** The host's part: the billing stand-in (stubs/) is the store's billing service that the billing library binds to. */
internal fun registerStore() {
    val app = RuntimeEnvironment.getApplication()
    val bind = Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending")
    val store = ComponentName("com.android.vending", InAppBillingService::class.java.name)
    shadowOf(app.packageManager).addServiceIfNotPresent(store)
    shadowOf(app.packageManager).addIntentFilterForService(store, IntentFilter(bind.action))
    val service = Robolectric.setupService(InAppBillingService::class.java)
    shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(Intent(bind).setComponent(store), store, service.onBind(bind))
}
