/*
 * Starts the app at its welcome screen under Robolectric with the main looper paused. The first
 * test checks that, with no stored session, the welcome screen gives way to the login screen
 * within the default wait. The second checks that finishing the welcome screen while its
 * auto-login request hangs stops the wait counter kept in hasWaitTime.
 */
package iot.moershu.com

import iot.moershu.com.datalib.PtDataManager
import iot.moershu.com.datalib.utils.EnvUtils
import iot.moershu.com.host.Phone
import iot.moershu.com.ui.ActivityForWelcome
import iot.moershu.com.userlib.ui.ActivityForLogin
import java.net.ServerSocket
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.LooperMode

@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class StartTest {
    @Test
    fun welcomeThenLoginWithoutSession() {
        assertTrue(RuntimeEnvironment.getApplication() is App)
        val phone = Phone()
        phone.launch(ActivityForWelcome::class.java)
        assertTrue(phone.top is ActivityForWelcome)
        assertTrue(phone.waitFor(ActivityForLogin::class.java))
    }

    /** The user leaves the welcome page while the auto-login still waits for a slow server: its wait loop ends. */
    @Test
    fun leavingWelcomeBeforeAnswerEndsWait() {
        ServerSocket(0).use { slow -> // takes the request and never answers
            System.setProperty("moershu.baseUrl", "http://127.0.0.1:${slow.localPort}/")
            // The environment is set again after the base URL property changes, so the app's
            // requests go to the socket that never replies.
            PtDataManager.setEnv(EnvUtils.getEnvType())
            val phone = Phone()
            phone.launch(ActivityForWelcome::class.java)
            val welcome = phone.top!!
            welcome.finish()
            phone.run(300)
            // hasWaitTime is read by reflection twice: 300 ms after finish and again after 1.6 s
            // more of running. A rise of at most 500 over those 1600 ms fails any counter that
            // keeps pace with real time after the screen is gone.
            val waited = ActivityForWelcome::class.java.getDeclaredField("hasWaitTime").apply { isAccessible = true }
            val before = waited.getInt(welcome)
            phone.run(1600)
            assertTrue(waited.getInt(welcome) - before <= 500)
        }
    }
}
