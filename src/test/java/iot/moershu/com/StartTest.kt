package iot.moershu.com

import iot.moershu.com.host.Phone
import iot.moershu.com.ui.ActivityForWelcome
import iot.moershu.com.userlib.ui.ActivityForLogin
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
}
