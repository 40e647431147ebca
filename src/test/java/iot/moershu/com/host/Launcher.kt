package iot.moershu.com.host

import iot.moershu.com.ui.ActivityForWelcome
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.LooperMode

/**
 * The app's start in its host (mvn test -Pstart): Robolectric creates App from the manifest, the
 * launcher activity starts, and every screen reached is saved as a PNG and named on the console.
 * The back-end stand-in starts first, with one account. -Dstart.seconds=N runs longer;
 * -Dstart.log=1 prints the app's log.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
class Launcher {
    @Test
    fun start() {
        // Sends the app's Log output to the console.
        if (System.getProperty("start.log") != null) org.robolectric.shadows.ShadowLog.stream = System.out
        val backend = Stands.backend()
        backend.addUser("13800000000", "abc12345")
        backend.addDevice("uid-0001", "YOUR_PRODUCT_ID", "Bathroom", "13800000000", true)
        println("back-end stand-in: ${backend.baseUrl()} (account 13800000000, password abc12345)")
        val wx = com.tencent.mm.stand.WeChatStand().start().install()
        println("WeChat stand-in: installed, web API ${wx.baseUrl()}")
        // -Dstart.session=1: a session stored by an earlier login, so the welcome page opens the home page
        if (System.getProperty("start.session") != null) Stands.storeSession(backend, "13800000000", "abc12345")
        val phone = Phone()
        phone.launch(ActivityForWelcome::class.java)
        phone.screenshot()
        var last = phone.top
        // 8 seconds by default; a value that is not a number throws NumberFormatException.
        val end = System.currentTimeMillis() + 1000L * (System.getProperty("start.seconds") ?: "8").toLong()
        while (System.currentTimeMillis() < end) {
            phone.run(200)
            // Compares identity, so a new instance of the same screen, as after a re-create, also
            // gets a shot.
            if (phone.top !== last) {
                last = phone.top
                // Lets the new screen draw before the shot.
                phone.run(500)
                phone.screenshot()
            }
        }
        println("screens reached: " + phone.shown.joinToString(" -> "))
    }
}
