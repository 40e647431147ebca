/*
 * Exercises the settings screen reached from a device's home page. One test covers its info rows,
 * its two switches and their guards. Another covers renaming with an empty-name check, and a third
 * covers deleting a device that the user owns or that was shared with them. Each test seeds users
 * and devices on the backend, logs in with loginToHome and opens settings through openSettings.
 * reloadedNames posts the add-device event, so the final list comes from the server and not from
 * what the screen already shows.
 */
package iot.moershu.com.device

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.velrivik.lib.itv.DataTypeEnum
import com.velrivik.lib.tsmart.interfaces.TSmartTcp
import iot.moershu.com.commonlib.event.EventData
import iot.moershu.com.devicelib.R
import iot.moershu.com.devicelib.ui.ActivityForRenameDevice
import iot.moershu.com.devicelib.ui.ActivityForSetting
import iot.moershu.com.host.Phone
import iot.moershu.com.host.Stands
import iot.moershu.com.ui.ActivityForHomePage
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.LooperMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
class DeviceSettingTest {
    private val backend = Stands.backend()
    private val phone = Phone()

    private fun view(id: Int): View = phone.top!!.findViewById(id)

    private fun text(id: Int) = (view(id) as TextView).text.toString()

    /**
     * 100 ms lets a tap's result show. Two taps on one view that must both count are spaced by a
     * separate 700 ms run, as in the rename test.
     */
    private fun click(id: Int) {
        view(id).performClick()
        phone.run(100)
    }

    private fun openSettings(name: String) {
        phone.openDevice(name)
        click(R.id.iv_setting_icon_for_device_home)
        assertTrue(phone.waitFor(ActivityForSetting::class.java))
        // 300 ms more lets the settings screen fill its values before they are read.
        phone.run(300)
    }

    /** The device list as the server has it now (the add-device event reloads it). */
    private fun reloadedNames(): Set<String> {
        assertTrue(phone.waitFor(ActivityForHomePage::class.java))
        EventBus.getDefault().post(EventData().apply { action = "iot.moershu.com.action.EVENT_ACTION_FOR_ADD_DEVICE_HAS_FINISHED" })
        // A fixed 1.5 s is awaited instead of a condition, because an empty list is also a valid
        // outcome of the reload.
        phone.run(1500)
        return phone.rows().keys
    }

    @Test
    fun job15_settingsSwitchesSendDp22AndDp24WithTheirGuards() {
        val cloud = Stands.cloud(backend)
        backend.addUser("13800000004", "abc12345")
        backend.addDevice("uid-1", "YOUR_PRODUCT_ID", "Bathroom", "13800000004", true)
        backend.addDevice("uid-2", "YOUR_PRODUCT_ID", "Guest", "13800000004", false)
        TSmartTcp.getTSmartCloud().clearLoginStatus() // a login left in flight by an earlier test's SDK
        phone.loginToHome(backend, "13800000004")
        assertTrue(phone.run(5000) { cloud.hasLogin() })
        openSettings("Bathroom")
        // Name, hardware version, device id and model must match what the backend holds for uid-1.
        assertEquals(listOf("Bathroom", "1.0.0", "uid-1", "MS-T1"), listOf(R.id.tv_current_name_for_setting,
            R.id.tv_hard_version_value_for_setting, R.id.tv_device_id_value_for_setting, R.id.tv_device_model_value_for_setting).map { text(it) })
        // Each switch tap must reach the cloud as 1: dp 22 for the sprayer switch and dp 24 for
        // the save-energy switch.
        click(R.id.sb_switch_sprayer_for_setting)
        assertTrue(phone.run(4000) { cloud.dataPoint("uid-1", 22) == "1" })
        click(R.id.sb_switch_save_energy_for_setting)
        assertTrue(phone.run(4000) { cloud.dataPoint("uid-1", 24) == "1" })
        phone.screenshot("15-settings")

        // A push of dp 15 = 1 lays an overlay on the sprayer switch whose tap toasts device_sit.
        // dp 27 = 4 does the same for the save-energy switch with the fault toast.
        cloud.report("uid-1", 15, "1", DataTypeEnum.BYTE)
        assertTrue(phone.run(3000) { view(R.id.v_off_line_sprayer_btn_for_setting).visibility == View.VISIBLE })
        click(R.id.v_off_line_sprayer_btn_for_setting)
        assertEquals(string(R.string.st_text_for_device_sit), lastToast())
        cloud.report("uid-1", 27, "4", DataTypeEnum.BYTE)
        assertTrue(phone.run(3000) { view(R.id.v_off_line_save_energy_btn_for_setting).visibility == View.VISIBLE })
        click(R.id.v_off_line_save_energy_btn_for_setting)
        assertEquals(string(R.string.st_text_for_device_fault), lastToast())

        // Two finishes close settings and then the device home page. The 300 ms run lets the first
        // one close so that top names the device home page.
        phone.top!!.finish()
        phone.run(300)
        phone.top!!.finish()
        assertTrue(phone.waitFor(ActivityForHomePage::class.java))
        // For the offline Guest device, the sprayer overlay is shown and its tap toasts the
        // offline text.
        openSettings("Guest")
        click(R.id.v_off_line_sprayer_btn_for_setting)
        assertEquals(string(R.string.st_text_for_device_off_line), lastToast())
    }

    @Test
    fun job16_renameRefusesAnEmptyNameThenSaves() {
        backend.addUser("13800000005", "abc12345")
        backend.addDevice("uid-1", "YOUR_PRODUCT_ID", "Bathroom", "13800000005", true)
        phone.loginToHome(backend, "13800000005")
        openSettings("Bathroom")
        click(R.id.tv_rename_for_setting)
        assertTrue(phone.waitFor(ActivityForRenameDevice::class.java))
        val name = view(R.id.iet_name_frame_for_rename_device) as EditText
        // A name of only spaces counts as empty and is refused with the not_input_content toast.
        name.setText("  ")
        click(R.id.tv_sure_btn_for_rename_device)
        assertEquals(string(R.string.st_text_for_not_input_content), lastToast())
        name.setText("Kitchen")
        phone.screenshot("16-rename")
        // Waits past the click interval so the second tap on the sure button is not dropped.
        phone.run(700)
        click(R.id.tv_sure_btn_for_rename_device)
        // The new name must appear in four places: in settings, on the device home page, in the
        // home list, and in a list reloaded from the server.
        assertTrue(phone.waitFor(ActivityForSetting::class.java))
        assertEquals("Kitchen", text(R.id.tv_current_name_for_setting))
        phone.top!!.finish()
        phone.run(300)
        assertEquals("Kitchen", text(R.id.tv_title_for_device_home))
        phone.top!!.finish()
        assertTrue(phone.waitFor(ActivityForHomePage::class.java))
        assertTrue(phone.run(1000) { "Kitchen" in phone.rows() })
        assertEquals(setOf("Kitchen"), reloadedNames())
    }

    @Test
    fun job17_deleteByOwnerUnbindsAndByShareeLeavesTheShare() {
        backend.addUser("13800000006", "abc12345")
        backend.addUser("13800000007", "abc12345")
        backend.addDevice("uid-1", "YOUR_PRODUCT_ID", "Bathroom", "13800000006", true)
        backend.addDevice("uid-5", "YOUR_PRODUCT_ID", "Lounge", "13800000007", true)
        // uid-5 belongs to the second account and is shared with the first. So the first account
        // deletes Bathroom as its owner and Lounge as a sharee.
        backend.addShare("uid-5", "13800000006")
        phone.loginToHome(backend, "13800000006")
        // Each device's delete pop-up must show its own reminder: the owner text for Bathroom and
        // the share text for Lounge. Both deletes end on the home screen with the same success
        // toast and the row gone.
        for ((device, remind) in listOf("Bathroom" to R.string.st_myself_delet_device, "Lounge" to R.string.st_share_delet_device)) {
            openSettings(device)
            click(R.id.tv_delete_device_for_setting)
            assertEquals(string(remind), popView<TextView>(R.id.tv_content_for_delete_device_pop).text.toString())
            phone.screenshot("17-delete-$device")
            popView<View>(R.id.tv_sure_btn_for_delete_device_pop).performClick()
            assertTrue(phone.waitFor(ActivityForHomePage::class.java))
            assertEquals(string(R.string.st_share_delet_device_success), lastToast())
            phone.run(500)
            assertTrue(device !in phone.rows())
        }
        // After both deletes the server returns no devices for this account.
        assertEquals(emptySet<String>(), reloadedNames())
    }
}
