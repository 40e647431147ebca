/*
 * Drives the urine test under Robolectric against a back-end stand and a cloud stand, and reads
 * the device's side through the cloud's data points. startTest is the shared entry: it logs in
 * only when not already on the device home, then taps through to the start and waits for step one.
 * A test can therefore call it again after a stop that led back to that home. Pop-ups go through
 * confirmPop, which returns the message and dismisses the pop-up before the test goes on.
 */
package iot.moershu.com.measure

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.velrivik.lib.itv.DataTypeEnum
import com.velrivik.stand.CloudStand
import iot.moershu.com.commonlib.utils.Constant
import iot.moershu.com.device.loginToHome
import iot.moershu.com.device.openDevice
import iot.moershu.com.device.popView
import iot.moershu.com.device.string
import iot.moershu.com.devicelib.R
import iot.moershu.com.devicelib.ui.ActivityForDeviceHomePage
import iot.moershu.com.devicelib.ui.ActivityForHealthMeasureHome
import iot.moershu.com.devicelib.ui.ActivityForHealthReportDetail
import iot.moershu.com.devicelib.ui.ActivityForMeasureStepOne
import iot.moershu.com.devicelib.ui.ActivityForMeasureStepThree
import iot.moershu.com.devicelib.ui.ActivityForMeasureStepTwo
import iot.moershu.com.host.Phone
import iot.moershu.com.host.Stands
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.LooperMode

/** Job 18: the urine test, from the device home through the steps to the report, and its stops. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
class MeasureTest {
    private val backend = Stands.backend()
    /**
     * The cloud stand is built on this back end, so the users and devices added to the back end
     * are the ones the cloud side serves.
     */
    private val cloud: CloudStand = Stands.cloud(backend)
    private val phone = Phone()

    /**
     * Throws if no activity is on top or the view is missing, so a wrong screen fails the test at
     * once.
     */
    private fun text(id: Int) = phone.top!!.findViewById<TextView>(id).text.toString()

    private fun click(id: Int) {
        phone.top!!.findViewById<View>(id).performClick()
        phone.run(100)
    }

    /** Device home → health test → start: the device is told dp8=8 and step one follows dp1=1. */
    private fun startTest(stepDelay: Long) {
        // Set before the start tap so it applies from step one. The stop test raises it afterwards
        // to keep step one on screen.
        cloud.setStepDelay(stepDelay)
        // Only the first call in a test adds the user and device and logs in. A later call starts
        // from the device home that the earlier stop led back to.
        if (phone.top !is ActivityForDeviceHomePage) {
            backend.addUser("13800000003", "abc12345")
            backend.addDevice("uid-1", "YOUR_PRODUCT_ID", "Bathroom", "13800000003", true)
            phone.loginToHome(backend, "13800000003")
            assertTrue(phone.run(5000) { cloud.hasLogin() })
            phone.openDevice("Bathroom")
        }
        phone.run(1200) // BaseActivity drops a second tap within 666 ms
        click(R.id.tv_health_measure_btn_for_device_home)
        assertTrue(phone.waitFor(ActivityForHealthMeasureHome::class.java))
        click(R.id.tv_start_measure_btn_for_measure_remind)
        // Step one is expected only after the start has reached the cloud as data point 8.
        assertTrue(phone.run(3000) { cloud.dataPoint("uid-1", 8) == "8" })
        assertTrue(phone.waitFor(ActivityForMeasureStepOne::class.java))
    }

    /**
     * The application's latest pop-up window, or null when none has been shown; callers guard it
     * with ?.
     */
    private fun pop() = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow

    /** The pop-up's picture, its message, then its "I know" tapped. */
    private fun confirmPop(label: String): String {
        // The pop-up has to be showing before its views are read.
        assertTrue(phone.run(3000) { pop()?.isShowing == true })
        phone.screenshot(label, pop().contentView)
        val message = popView<TextView>(R.id.tv_content_for_measure_failed).text.toString()
        popView<View>(R.id.tv_i_know_btn_for_measure_failed).performClick()
        phone.run(300)
        return message
    }

    /**
     * True once Glide's GIF drawable is on the image, that is, once the step's animation has
     * loaded.
     */
    private fun gifShown(id: Int) = phone.run(3000) { phone.top!!.findViewById<ImageView>(id).drawable is GifDrawable }

    @Test
    fun job18_urineTestWalksTheStepsToTheReport() {
        // Byte 0 is 01 and byte 1 is 02; the rest match the all-normal baseline of
        // MeasureResultParserTest. By its rules these two give level 1 (微量) and level 2 (偏高),
        // which the report is checked for.
        cloud.setMeasureResult("010200000000000F000600000000")
        startTest(1000)
        assertTrue(gifShown(R.id.iv_top_gif_for_measure_step_one))
        phone.screenshot("18-step-one")
        assertTrue(phone.waitFor(ActivityForMeasureStepTwo::class.java))
        assertTrue(gifShown(R.id.iv_top_gif_for_measure_step_two))
        assertTrue(phone.waitFor(ActivityForMeasureStepThree::class.java))
        assertTrue(gifShown(R.id.iv_top_gif_for_measure_step_three))
        // The step-three text must be the is-measuring string filled with "60".
        assertTrue(phone.run(3000) { text(R.id.tv_is_measuring_for_measure_step_three) == phone.top!!.getString(R.string.hm_text_for_is_measuring, "60") })
        phone.screenshot("18-step-three")
        assertTrue(phone.waitFor(ActivityForHealthReportDetail::class.java))
        phone.run(300)
        phone.screenshot("18-report")
        assertEquals("微量", text(R.id.tv_hemameba_index_value_for_health_report_detail))
        assertEquals("偏高", text(R.id.tv_ketone_body_index_value_for_health_report_detail))
        assertEquals(string(R.string.hrp_text_for_suggestion_2), text(R.id.tv_suggestion_text_for_health_report_detail))
        // After the report, data point 29 holds the measuring user's id.
        assertEquals(backend.userIdOf("13800000003"), cloud.dataPoint("uid-1", 29))
        click(R.id.iv_go_back_icon_for_health_report_detail)
        assertTrue(phone.waitFor(ActivityForDeviceHomePage::class.java))
    }

    @Test
    fun job18_cancelTimeOutFailureAndFaultStopTheTest() {
        startTest(400)
        // Raised after the start so step one stays on screen long enough for the failure report.
        cloud.setStepDelay(4000)
        // Failure (dp2) on step one: "I know" stops the test (dp8=0).
        cloud.report("uid-1", 2, "4", DataTypeEnum.BYTE)
        assertEquals("采尿不足，请重试", confirmPop("18-failed"))
        assertTrue(phone.run(3000) { cloud.dataPoint("uid-1", 8) == "0" })
        assertTrue(phone.waitFor(ActivityForDeviceHomePage::class.java))
        // After the stop, data point 1 must go back to 0 within the 6000 given.
        assertTrue(phone.run(6000) { cloud.dataPoint("uid-1", 1) == "0" })

        // Time-out on step one: the screen's own one-second ticks, moved on to the 99th.
        startTest(4000)
        (phone.top as ActivityForMeasureStepOne).index = 98
        assertEquals(string(R.string.device_label_measure_time_out), confirmPop("18-time-out"))
        // A time-out shows in the cloud as data point 6 equal to "2", where the failure case was
        // checked through data point 8.
        assertTrue(phone.run(3000) { cloud.dataPoint("uid-1", 6) == "2" })
        assertTrue(phone.waitFor(ActivityForDeviceHomePage::class.java))
        assertTrue(phone.run(6000) { cloud.dataPoint("uid-1", 1) == "0" })

        // Cancel on step two.
        startTest(300)
        assertTrue(phone.waitFor(ActivityForMeasureStepTwo::class.java))
        click(R.id.tv_left_1)
        assertTrue(phone.run(3000) { cloud.dataPoint("uid-1", 8) == "0" })
        assertTrue(phone.waitFor(ActivityForDeviceHomePage::class.java))
        assertTrue(phone.run(2000) { cloud.dataPoint("uid-1", 1) == "0" })

        // A fault (dp3) on the start page: the pop-up only informs.
        phone.run(1200)
        click(R.id.tv_health_measure_btn_for_device_home)
        assertTrue(phone.waitFor(ActivityForHealthMeasureHome::class.java))
        // Reported while the start page shows, not during a step.
        cloud.report("uid-1", 3, "2", DataTypeEnum.BYTE)
        assertEquals("液泵故障，请联系售后", confirmPop("18-fault"))
        // Unlike the failure and the time-out, dismissing this pop-up leaves the start page open.
        assertTrue(phone.top is ActivityForHealthMeasureHome)
    }

    /** A step left by the back key: its one-second count-down ends with it, so no time-out pop-up follows. */
    @Test
    fun job18_backKeyEndsEachStepsCountDown() {
        backend.addUser("13800000003", "abc12345")
        backend.addDevice("uid-1", "YOUR_PRODUCT_ID", "Bathroom", "13800000003", true)
        phone.loginToHome(backend, "13800000003")
        // Launches the step for uid-1, presses back and waits until the step is destroyed. It
        // returns the closed screen so its counter can still be set.
        fun <T : Activity> leave(cls: Class<T>): T {
            phone.launch(cls, Intent(RuntimeEnvironment.getApplication(), cls).putExtra(Constant.KEY_FOR_DEVICE_UID, "uid-1"))
            @Suppress("UNCHECKED_CAST") val step = phone.top as T
            step.onBackPressed()
            assertTrue(phone.run(2000) { step.isDestroyed })
            return step
        }
        // 98 is set after destruction. Had a count-down kept running, the 2500 run would carry it
        // past 98 and bring up the time-out pop-up.
        val one = leave(ActivityForMeasureStepOne::class.java).apply { index = 98 }
        val two = leave(ActivityForMeasureStepTwo::class.java).apply { index = 98 }
        val three = leave(ActivityForMeasureStepThree::class.java).apply { index = 98 }
        phone.run(2500)
        // All three counters are unchanged, which shows none of them ticked after its screen
        // closed.
        assertEquals(listOf(98, 98, 98), listOf(one.index, two.index, three.index))
        assertFalse(pop()?.isShowing == true)
    }
}
