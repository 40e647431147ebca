/*
 * Checks the home screen for a logged-in user. Rows must show online or offline text per device
 * and reload from the server after the add-device event. The three bottom tabs must move the pager
 * and follow it when it moves by hand. Two back presses must leave the app.
 */
package iot.moershu.com.device

import android.widget.RadioGroup
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import iot.moershu.com.R
import iot.moershu.com.commonlib.event.EventData
import iot.moershu.com.host.Phone
import iot.moershu.com.host.Stands
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.LooperMode
import java.security.Permission

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
class DeviceListTest {
    private val backend = Stands.backend()
    private val phone = Phone()

    @Test
    fun job13_listShowsOnlineAndOfflineAndReloadsAfterAdd() {
        backend.addUser("13800000001", "abc12345")
        backend.addDevice("uid-1", "YOUR_PRODUCT_ID", "Bathroom", "13800000001", true)
        backend.addDevice("uid-2", "YOUR_PRODUCT_ID", "Guest", "13800000001", false)
        phone.loginToHome(backend, "13800000001")
        // Looks up the row by device name and reads its on/off text. getValue throws when no row
        // with that name is shown.
        val state = { name: String -> phone.rows().getValue(name).findViewById<TextView>(R.id.tv_on_off_text_for_device_item).text }
        assertEquals(string(R.string.de_text_for_on_line), state("Bathroom"))
        assertEquals(string(R.string.de_text_for_off_line), state("Guest"))
        phone.screenshot("13-device-list")

        // Kitchen exists only on the backend until the app reloads on the posted add-device event.
        // The wait first keeps this reload from being treated as a repeat of the one made at
        // login.
        backend.addDevice("uid-3", "YOUR_PRODUCT_ID", "Kitchen", "13800000001", true)
        phone.run(1100) // the same request within 1 s is dropped
        EventBus.getDefault().post(EventData().apply { action = "iot.moershu.com.action.EVENT_ACTION_FOR_ADD_DEVICE_HAS_FINISHED" })
        assertTrue(phone.run(3000) { "Kitchen" in phone.rows() })
        // Exactly three rows: the reload replaces the list instead of appending the two earlier
        // rows again.
        assertEquals(3, phone.rows().size)
    }

    @Test
    fun job32_threeTabsAndBackTwiceQuits() {
        backend.addUser("13800000002", "abc12345")
        val home = phone.loginToHome(backend, "13800000002")
        val pager = home.findViewById<ViewPager>(R.id.vp_fragment_container_for_home)
        val tabs = home.findViewById<RadioGroup>(R.id.rg_navigation_bar_container_for_home)
        home.findViewById<TextView>(R.id.rb_discover_for_home).performClick()
        phone.run(500)
        assertEquals(1, pager.currentItem)
        phone.screenshot("32-discover-tab")
        home.findViewById<TextView>(R.id.rd_mine_for_home).performClick()
        phone.run(500)
        assertEquals(2, pager.currentItem)
        phone.screenshot("32-mine-tab")
        // Moving the pager by hand must check the device radio button, so the tab bar follows the
        // pager as well as taps.
        pager.currentItem = 0
        phone.run(300)
        assertEquals(R.id.rb_device_for_home, tabs.checkedRadioButtonId)

        // The first back press only shows the double-click toast and leaves the activity running.
        home.onBackPressed()
        assertEquals(string(R.string.exit_with_double_click), lastToast())
        assertFalse(home.isFinishing)
        // The second press within 2 s ends the process (exitProcess): stopped here at System.exit.
        System.setSecurityManager(object : SecurityManager() {
            // checkPermission does nothing so that installing this manager and the test's other
            // calls are allowed; only checkExit throws.
            override fun checkPermission(perm: Permission) {}
            override fun checkExit(status: Int) = throw SecurityException("exit $status")
        })
        try {
            // The thrown SecurityException shows that exit status 0 was asked for. finally removes
            // the manager whether or not the assertion holds.
            assertEquals("exit 0", assertThrows(SecurityException::class.java) { home.onBackPressed() }.message)
        } finally {
            System.setSecurityManager(null)
        }
        // The activity was already marked finishing before the exit call was stopped.
        assertTrue(home.isFinishing)
    }
}
