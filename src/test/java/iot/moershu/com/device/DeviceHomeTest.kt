/*
 * Drives the device home page for one online device and one offline device. Taps and gear taps
 * must reach the cloud as the expected data point values, cloud pushes must update the buttons,
 * and guard states must block controls with a toast or a text. login seeds the account, devices
 * and starting data points, then waits for the cloud session. Each step then taps through click or
 * gear and confirms the sent value with sent.
 */
package iot.moershu.com.device

import android.view.View
import android.widget.TextView
import com.velrivik.lib.itv.DataTypeEnum
import com.velrivik.lib.tsmart.interfaces.TSmartTcp
import com.velrivik.stand.CloudStand
import iot.moershu.com.devicelib.R
import iot.moershu.com.host.Phone
import iot.moershu.com.host.Stands
import iot.moershu.com.ui.ActivityForHomePage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
class DeviceHomeTest {
    private val backend = Stands.backend()
    private val cloud: CloudStand = Stands.cloud(backend)
    private val phone = Phone()

    /**
     * Each pair is a data point index and a value stored on uid-1 before login, so the page opens
     * in that state. dp 15 is 1 in the control test and 0 in the guards test, where a clean tap
     * then only toasts is_setting_state.
     */
    private fun login(vararg points: Pair<Int, String>) {
        backend.addUser("13800000003", "abc12345")
        backend.addDevice("uid-1", "YOUR_PRODUCT_ID", "Bathroom", "13800000003", true)
        backend.addDevice("uid-2", "YOUR_PRODUCT_ID", "Guest", "13800000003", false)
        for ((i, v) in points) backend.putDataPoint("uid-1", i, v, 1)
        TSmartTcp.getTSmartCloud().clearLoginStatus() // a login left in flight by an earlier test's SDK
        phone.loginToHome(backend, "13800000003")
        // Every later step checks values through cloud.dataPoint or pushes through cloud.report,
        // so nothing goes on until cloud.hasLogin() holds, for up to 5 s.
        assertTrue(phone.run(5000) { cloud.hasLogin() })
    }

    private fun view(id: Int): View = phone.top!!.findViewById(id)

    private fun click(id: Int) {
        view(id).performClick()
        phone.run(700) // past BaseActivity's click interval (666 ms): a second tap on one view sooner is dropped
    }

    /** The device got data point [i] = [v] (cmd 60) and pushed it back (cmd 52). */
    private fun sent(i: Int, v: String) = assertTrue("dp$i=$v", phone.run(4000) { cloud.dataPoint("uid-1", i) == v }.also { phone.run(300) })

    private fun gear(id: Int) {
        phone.run(300)
        // Tapping at the view's full width lands on its end gear. So each gear check expects the
        // value of that end gear, such as 180 for the clean time and 240 for the dry time.
        view(id).let { assertEquals(View.VISIBLE, it.visibility); it.tapAt(it.width.toFloat()) }
    }

    @Test
    fun job14_deviceHomeFollowsPushesAndSendsEveryControl() {
        login(15 to "1")
        phone.openDevice("Bathroom")
        assertEquals("Bathroom", (view(R.id.tv_title_for_device_home) as TextView).text)
        // A push of dp 8 = 1 alone, with no tap, must select the clean button and show the working
        // overlay.
        cloud.report("uid-1", 8, "1", DataTypeEnum.BYTE)
        assertTrue(phone.run(3000) { view(R.id.tv_clean_btn_for_device_home).isSelected })
        assertEquals(View.VISIBLE, view(R.id.cl_work_loading_container_for_device_home).visibility)

        // The clean button opens a pop-up of wash types. The spa choice must send dp 8 = 5 and the
        // woman choice dp 8 = 2.
        click(R.id.tv_clean_btn_for_device_home)
        popView<View>(R.id.tv_spa_clean_for_clean_type).performClick()
        sent(8, "5")
        phone.screenshot("14-spa-wash")
        phone.run(700)
        click(R.id.tv_clean_btn_for_device_home)
        popView<View>(R.id.tv_woman_clean_for_clean_type).performClick()
        sent(8, "2")
        // The top handle opens the adjust panel. 800 ms lets it lay out, because gear() asserts
        // each gear view is visible and taps at its measured width.
        click(R.id.v_top_handler_for_device_home)
        phone.run(800)
        phone.screenshot("14-adjust-panel")
        gear(R.id.gv_water_press_for_device_home); sent(10, "4")
        gear(R.id.gv_pipe_position_for_device_home); sent(11, "4")
        gear(R.id.gv_clean_time_duration_for_device_home); sent(12, "180")
        click(R.id.tv_water_massage_for_device_home); sent(26, "1")
        click(R.id.tv_move_massage_for_device_home); sent(26, "4")
        click(R.id.tv_dry_btn_for_device_home); sent(8, "7")
        assertTrue(view(R.id.tv_dry_btn_for_device_home).isSelected)
        gear(R.id.gv_wind_temp_for_device_home); sent(13, "3")
        gear(R.id.gv_dry_time_duration_for_device_home); sent(14, "240")
        gear(R.id.gv_seat_temp_for_device_home); sent(23, "3")
        // Stop sends dp 8 = 0 and brings back the not-working layout, where the water temperature
        // gear and the night light live.
        click(R.id.tv_stop_btn_for_device_home); sent(8, "0")
        assertEquals(View.VISIBLE, view(R.id.cl_not_work_container_for_device_home).visibility)
        gear(R.id.gv_water_temp_for_device_home); sent(9, "40")
        click(R.id.tv_night_light_btn_for_device_home); sent(17, "1")
        assertEquals(string(R.string.dh_text_for_on), (view(R.id.tv_light_status_for_device_home) as TextView).text)
        // Auto and push water are disabled on the screen (initUi); their handlers still send.
        click(R.id.tv_one_key_auto_btn_for_device_home); sent(8, "6")
        click(R.id.tv_push_water_btn_for_device_home); sent(16, "1")
        // After push water sends dp 16 = 1 and the interval passes, a second tap brings the
        // is_push_water toast instead of another send.
        phone.run(700) // a second tap on one view within 666 ms is dropped (BaseActivity)
        click(R.id.tv_push_water_btn_for_device_home)
        assertEquals(string(R.string.dh_text_for_is_push_water), lastToast())
        phone.screenshot("14-device-home")
    }

    @Test
    fun deviceHomeGuards_notSeatedMeasuringFaultOffline() {
        // The guards come in turn. With dp 15 = 0 the clean tap only toasts. dp 1 = 3 makes the
        // dry tap toast is_checking. dp 27 = 4 disables the controls and shows the fault text, and
        // dp 27 = 0 enables them again.
        login(15 to "0")
        phone.openDevice("Bathroom")
        click(R.id.tv_clean_btn_for_device_home)
        assertEquals(string(R.string.dh_text_for_is_setting_state), lastToast())
        cloud.report("uid-1", 1, "3", DataTypeEnum.BYTE)
        phone.run(800)
        click(R.id.tv_dry_btn_for_device_home)
        assertEquals(string(R.string.dh_text_for_is_checking), lastToast())
        cloud.report("uid-1", 27, "4", DataTypeEnum.BYTE)
        assertTrue(phone.run(3000) { !view(R.id.tv_clean_btn_for_device_home).isEnabled })
        assertEquals("座温故障报警", (view(R.id.tv_device_fault_text_for_device_home) as TextView).text)
        assertFalse(view(R.id.tv_health_measure_btn_for_device_home).isEnabled)
        phone.screenshot("14-fault")
        cloud.report("uid-1", 27, "0", DataTypeEnum.BYTE)
        assertTrue(phone.run(3000) { view(R.id.tv_clean_btn_for_device_home).isEnabled })

        // Back on the home list, the offline Guest device opens with its clean button disabled and
        // the offline text in the fault field.
        click(R.id.iv_go_back_icon_for_device_home)
        assertTrue(phone.waitFor(ActivityForHomePage::class.java))
        phone.openDevice("Guest")
        assertFalse(view(R.id.tv_clean_btn_for_device_home).isEnabled)
        assertEquals(string(R.string.st_text_for_device_off_line), (view(R.id.tv_device_fault_text_for_device_home) as TextView).text)
        phone.screenshot("14-offline")
    }
}
