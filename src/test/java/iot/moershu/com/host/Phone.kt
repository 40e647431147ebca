package iot.moershu.com.host

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

/**
 * The host's part of a phone under Robolectric: starts each activity the app asks for, ends the
 * ones it finishes, and runs the main looper while real time passes.
 */
class Phone {
    /**
     * visible is false once the screen has been paused and stopped.
     */
    private class Screen(val controller: ActivityController<out Activity>) {
        var visible = true
        var destroyed = false
        val activity: Activity get() = controller.get()
    }

    private val screens = ArrayList<Screen>()
    private var shots = 0
    /** Names of the screens shown, in order. */
    val shown = ArrayList<String>()

    /**
     * The last screen not destroyed, even if it is stopped.
     */
    val top: Activity? get() = screens.lastOrNull { !it.destroyed }?.activity

    init {
        // The screens an earlier test's phone left open end first, so their EventBus subscribers
        // (e.g. the device list's reload on a share) don't answer this test's events.
        last?.screens?.filter { !it.destroyed }?.reversed()?.forEach {
            // A screen that throws while ending must not stop this test.
            runCatching { if (it.visible) it.controller.pause().stop(); it.controller.destroy() }
            it.destroyed = true
        }
        last = this
    }

    private companion object {
        var last: Phone? = null
    }

    fun launch(cls: Class<out Activity>, intent: Intent = Intent(RuntimeEnvironment.getApplication(), cls)) {
        // Only the visible top is paused and stopped, before the new screen is created.
        screens.lastOrNull { !it.destroyed && it.visible }?.let {
            it.controller.pause().stop()
            it.visible = false
        }
        // setup() runs the new screen up to resumed and visible.
        screens.add(Screen(Robolectric.buildActivity(cls, intent).setup()))
        shown.add(cls.simpleName)
    }

    /** Runs the app for [ms] of real time or until [until] holds; true when it held. */
    fun run(ms: Long, until: () -> Boolean = { false }): Boolean {
        val end = System.currentTimeMillis() + ms
        while (true) {
            // Steps before the first check, so even ms = 0 runs the looper once.
            step()
            if (until()) return true
            if (System.currentTimeMillis() >= end) return false
            // Matches the 20 ms idleFor in step(), so looper time keeps pace with real time.
            Thread.sleep(20)
        }
    }

    /** Runs until a screen of [cls] is on top. */
    fun waitFor(cls: Class<out Activity>, ms: Long = 10000): Boolean = run(ms) { cls.isInstance(top) }

    private fun step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        val app = shadowOf(RuntimeEnvironment.getApplication())
        while (true) {
            val intent = app.nextStartedActivity ?: break
            // Intents without an explicit component, such as a deep link, are taken off the queue
            // and not started.
            val name = intent.component?.className ?: continue
            @Suppress("UNCHECKED_CAST")
            launch(Class.forName(name) as Class<out Activity>, intent)
            // Runs the new screen's posted work before the next queued intent is started.
            shadowOf(Looper.getMainLooper()).idle()
        }
        var changed = false
        for (s in screens) {
            if (!s.destroyed && s.activity.isFinishing) {
                // Hidden screens were already stopped when covered, so only the visible one is
                // paused and stopped.
                if (s.visible) s.controller.pause().stop()
                s.controller.destroy()
                s.destroyed = true
                s.visible = false
                changed = true
            }
        }
        if (changed) {
            // The screen now on top is brought back only if it was hidden.
            screens.lastOrNull { !it.destroyed }?.takeIf { !it.visible }?.let {
                it.controller.restart().start().resume()
                it.visible = true
            }
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /** Saves the top screen (or [view], e.g. a pop-up's content) as a PNG under target/screens and names it on the console. */
    fun screenshot(label: String = top?.javaClass?.simpleName ?: "none", view: android.view.View = top!!.window.decorView): File {
        // A view not yet laid out is drawn at 1080 by 1920.
        val w = if (view.width > 0) view.width else 1080
        val h = if (view.height > 0) view.height else 1920
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val dir = File("target/screens").apply { mkdirs() }
        // Numbers count per Phone, so a later Phone overwrites files that share a number.
        val file = File(dir, String.format("%02d-%s.png", ++shots, label))
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen: ${file.path}")
        return file
    }
}
