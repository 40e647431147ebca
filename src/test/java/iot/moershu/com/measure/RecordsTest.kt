/*
 * Tests the health-record screens against the back-end stand. init seeds it with an owner (…03), a
 * sharee (…04) and one shared device, and each test adds records with its own hex results and
 * times relative to t0. openRecords logs in and opens the records screen. list then finds the
 * list: on the owner's screen, the fragment whose my-records flag matches the tab; elsewhere, the
 * whole window. count reads the adapter and so shows what is loaded, while rows reads the laid-out
 * item views and so shows what is drawn.
 */
package iot.moershu.com.measure

import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.xb.viewlib.xrecycler.XRecyclerView
import iot.moershu.com.device.loginToHome
import iot.moershu.com.device.openDevice
import iot.moershu.com.device.string
import iot.moershu.com.devicelib.R
import iot.moershu.com.devicelib.ui.ActivityForDeviceHomePage
import iot.moershu.com.devicelib.ui.ActivityForHealthReportDetail
import iot.moershu.com.devicelib.ui.ActivityForManagerHealthReportHome
import iot.moershu.com.devicelib.ui.ActivityForUserHealthReportHome
import iot.moershu.com.devicelib.ui.FragmentForHealthRecord
import iot.moershu.com.devicelib.utils.DlConstant
import iot.moershu.com.host.Phone
import iot.moershu.com.host.Stands
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.LooperMode
import org.robolectric.shadows.ShadowDialog
import java.text.SimpleDateFormat
import java.util.Date

/** Jobs 19 and 20: the health records of a device (owner and sharee), a record's report, delete. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
class RecordsTest {
    private val backend = Stands.backend()
    private val phone = Phone()
    /**
     * A fixed base time in milliseconds. Records are placed relative to it, so their order and the
     * times shown are known.
     */
    private val t0 = 1_700_000_000_000L

    init {
        Stands.cloud(backend)
        backend.addUser("13800000003", "abc12345")
        backend.addUser("13800000004", "abc12345")
        backend.addDevice("uid-1", "YOUR_PRODUCT_ID", "Bathroom", "13800000003", true)
        // Sharing makes …04 the sharee, whose records screen differs from the owner's.
        backend.addShare("uid-1", "13800000004")
    }

    /** Logs in as [account], opens the device and its records (the owner's or the sharee's screen). */
    private fun openRecords(account: String) {
        phone.loginToHome(backend, account)
        phone.openDevice("Bathroom")
        phone.top!!.findViewById<View>(R.id.tv_health_report_btn_for_device_home).performClick()
        // Only checks that the device home was left; each test checks which records screen it
        // expected.
        assertTrue(phone.run(5000) { phone.top !is ActivityForDeviceHomePage })
    }

    /** The list of the owner's tab [page] (0 mine, 1 the device's guests), or the sharee's list. */
    private fun list(page: Int = 0): XRecyclerView {
        val a = phone.top!!
        // The owner's screen holds two FragmentForHealthRecord tabs. Page 0 takes the one flagged
        // as my records, page 1 the other; first throws when no fragment matches.
        val root = if (a is ActivityForManagerHealthReportHome) {
            (a as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<FragmentForHealthRecord>()
                .first { it.requireArguments().getBoolean(DlConstant.KEY_FOR_IS_MY_HEALTH_RECORD) == (page == 0) }.requireView()
        } else a.window.decorView
        // The list id comes from commonlib's R, not devicelib's.
        return root.findViewById(iot.moershu.com.commonlib.R.id.xrv_list_for_base_list)
    }

    private fun count(list: RecyclerView) = list.adapter!!.itemCount

    /**
     * Only children that hold an item's content container count as rows, so other child views are
     * left out. Only views that are laid out are covered.
     */
    private fun rows(list: RecyclerView) = (0 until list.childCount).map { list.getChildAt(it) }
        .filter { it.findViewById<View>(R.id.cl_content_container_for_health_record_item) != null }

    /**
     * Uses the JVM's default time zone, so for example t0 + 11 * 60_000 prints eleven minutes
     * after t0, in the form the assertions compare to.
     */
    private fun time(ms: Long) = SimpleDateFormat("yyyy/MM/dd HH:mm").format(Date(ms))

    private fun text(id: Int) = phone.top!!.findViewById<TextView>(id).text.toString()

    private fun back() {
        phone.top!!.findViewById<View>(R.id.iv_go_back_icon_for_health_report_detail).performClick()
        assertTrue(phone.run(3000) { phone.top !is ActivityForHealthReportDetail })
        // Lets the list screen settle before its rows are read again.
        phone.run(800)
    }

    @Test
    fun job20_ownerTabsPageOpenAndDelete() {
        val owner = backend.userIdOf("13800000003")
        // Twelve records for the owner, one minute apart, which is more than the first page
        // brings.
        for (k in 0 until 12) backend.addHealthRecord("uid-1", owner, "000000000000000F000600000000", t0 + k * 60_000L)
        // The sharee's record on this device is counted in neither of the owner's tabs: mine ends
        // at 12 and guests at 1.
        backend.addHealthRecord("uid-1", backend.userIdOf("13800000004"), "000000000000000F000600000000", t0)
        // A record with no user, which lands in the device tab. Its byte 6 is 04, and by the
        // parser rules that gives glucose level 4, "高".
        backend.addHealthRecord("uid-1", null, "000000000000040F000600000000", t0 + 3_600_000L)
        openRecords("13800000003")
        assertTrue(phone.top is ActivityForManagerHealthReportHome)
        val mine = list(0)
        // The first page brings 10 of the 12.
        assertTrue(phone.run(5000) { count(mine) == 10 })
        phone.screenshot("20-my-records")
        // Newest first: the top row is the last record added, eleven minutes after t0.
        assertEquals(time(t0 + 11 * 60_000L), rows(mine)[0].findViewById<TextView>(R.id.tv_measure_time_for_health_record_item).text)
        // Scrolled to the end, the next page is asked for and appended.
        mine.scrollToPosition(count(mine) + 1)
        phone.run(1100) // HttpRequestManager drops a request to the same path within 1 s
        mine.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE)
        // The second page adds the remaining two.
        assertTrue(phone.run(5000) { count(mine) == 12 })
        phone.run(1100) // HttpRequestManager drops a request to the same path within 1 s
        phone.top!!.findViewById<View>(R.id.rb_device_record_for_manager_record).performClick()
        // Looked up after the switch, since list(1) reads the other fragment.
        val guests = list(1)
        assertTrue(phone.run(5000) { count(guests) == 1 })
        phone.run(300)
        val row = rows(guests)[0]
        assertEquals("高", row.findViewById<TextView>(R.id.tv_glucose_index_value_for_health_record_item).text)
        // The value's background drawable level follows the parsed level of the index, here 4.
        assertEquals(4, row.findViewById<TextView>(R.id.tv_glucose_index_value_for_health_record_item).background.level)
        phone.screenshot("20-device-records")
        row.findViewById<View>(R.id.cl_content_container_for_health_record_item).performClick()
        assertTrue(phone.waitFor(ActivityForHealthReportDetail::class.java))
        assertEquals(time(t0 + 3_600_000L), text(R.id.tv_create_time_for_health_report_detail))
        back()
        // list(1) is looked up again because the screen was left and reopened.
        rows(list(1))[0].findViewById<View>(R.id.cl_delete_container_for_health_record_item).performClick()
        assertTrue(phone.run(5000) { count(list(1)) == 0 })
        phone.run(300)
        phone.screenshot("20-deleted")
        // An empty list is hidden rather than shown empty.
        assertEquals(View.GONE, list(1).visibility)
        // Deleting the device record leaves the owner's own 12 in place.
        assertEquals(12, count(list(0)))
    }

    @Test
    fun job20_shareeSeesOwnRecordsAndDeletes() {
        val sharee = backend.userIdOf("13800000004")
        backend.addHealthRecord("uid-1", sharee, "000000000000000F000600000000", t0)
        backend.addHealthRecord("uid-1", sharee, "000000000000000F000600000000", t0 + 60_000L)
        backend.addHealthRecord("uid-1", backend.userIdOf("13800000003"), "000000000000000F000600000000", t0)
        openRecords("13800000004")
        assertTrue(phone.top is ActivityForUserHealthReportHome)
        // The sharee sees only their two records, not the owner's record at t0.
        assertTrue(phone.run(5000) { count(list()) == 2 })
        phone.run(300)
        phone.screenshot("20-sharee-records")
        // Row 0 is the newer record at t0 + 60_000, so the one left shows t0.
        rows(list())[0].findViewById<View>(R.id.cl_delete_container_for_health_record_item).performClick()
        assertTrue(phone.run(5000) { count(list()) == 1 })
        assertEquals(time(t0), rows(list())[0].findViewById<TextView>(R.id.tv_measure_time_for_health_record_item).text)
    }

    /** Job 20: the records screen closed by the app (e.g. a kick-out) while a delete is under way takes its loading dialog away too. */
    @Test
    fun job20_closedWhileDeletingTakesDialogAway() {
        backend.addHealthRecord("uid-1", backend.userIdOf("13800000003"), "000000000000000F000600000000", t0)
        openRecords("13800000003")
        assertTrue(phone.run(5000) { count(list()) == 1 })
        phone.run(300)
        // Held around the delete so the delete cannot complete while the dialog and the close are
        // checked.
        synchronized(backend) { // the stand answers no request meanwhile
            rows(list())[0].findViewById<View>(R.id.cl_delete_container_for_health_record_item).performClick()
            phone.run(200)
            // The loading dialog that the delete raised.
            val dialog = ShadowDialog.getLatestDialog()
            assertTrue(dialog.isShowing)
            // Closes the screen from code, not by back, while the delete is still pending.
            phone.top!!.finish()
            assertTrue(phone.run(3000) { phone.top is ActivityForDeviceHomePage })
            // The dialog must go away with its screen.
            assertFalse(dialog.isShowing)
        }
    }

    /** Job 19: a record's report: 14 indices with their levels, the counts and the suggestion. */
    @Test
    fun job19_reportShowsIndicesCountsAndSuggestion() {
        val me = backend.userIdOf("13800000003")
        // t0 + 2 is newer than t0 + 1, so this mixed result is row 0 and the all-normal one is row
        // 1.
        backend.addHealthRecord("uid-1", me, "010201050306041906090001040A", t0 + 2)
        backend.addHealthRecord("uid-1", me, "000000000000000F000600000000", t0 + 1)
        openRecords("13800000003")
        assertTrue(phone.run(5000) { count(list()) == 2 })
        phone.run(300)
        rows(list())[0].findViewById<View>(R.id.cl_content_container_for_health_record_item).performClick()
        assertTrue(phone.waitFor(ActivityForHealthReportDetail::class.java))
        phone.run(300)
        phone.screenshot("19-report")
        val ids = listOf(R.id.tv_hemameba_index_value_for_health_report_detail, R.id.tv_ketone_body_index_value_for_health_report_detail,
            R.id.tv_nitrite_index_value_for_health_report_detail, R.id.tv_urobilinogen_index_value_for_health_report_detail,
            R.id.tv_bilirubin_index_value_for_health_report_detail, R.id.tv_protein_index_value_for_health_report_detail,
            R.id.tv_glucose_index_value_for_health_report_detail, R.id.tv_usg_index_value_for_health_report_detail,
            R.id.tv_occult_blood_index_value_for_health_report_detail, R.id.tv_ph_value_index_value_for_health_report_detail,
            R.id.tv_vitamin_c_index_value_for_health_report_detail, R.id.tv_calcium_index_value_for_health_report_detail,
            R.id.tv_creatinine_index_value_for_health_report_detail, R.id.tv_microalbumin_index_value_for_health_report_detail)
        // Each index is read as "text/level", where level is the value background's drawable
        // level.
        val shown = ids.map { val tv = phone.top!!.findViewById<TextView>(it); "${tv.text}/${tv.background.level}" }
        // Traced through the parser rules: byte 2 is 01, giving "阳性" at level 4. Byte 7 is 0x19 =
        // 25, giving "1.025" at level 2. Byte 9 is 09, giving "9" at level 2.
        assertEquals(listOf("微量/1", "偏高/2", "阳性/4", "暂无数据/5", "高/4", "暂无数据/5", "高/4",
            "1.025/2", "大量/4", "9/2", "正常/0", "略高/1", "高/4", "暂无数据/5"), shown)
        // Of the 14 levels, ten lie in 1 to 4, one is 0 and three are 5. That makes 10 abnormal
        // and 1 normal, with no-data counted in neither.
        assertEquals(string(R.string.hrp_text_for_exception_num).format(10), text(R.id.tv_exception_num_for_health_report_detail))
        assertEquals(string(R.string.hrp_text_for_normal_num).format(1), text(R.id.tv_normal_num_for_health_report_detail))
        assertEquals(string(R.string.hrp_text_for_suggestion_3), text(R.id.tv_suggestion_text_for_health_report_detail))
        back()
        rows(list())[1].findViewById<View>(R.id.cl_content_container_for_health_record_item).performClick()
        assertTrue(phone.waitFor(ActivityForHealthReportDetail::class.java))
        // All 14 indices of the baseline record are level 0.
        assertEquals(string(R.string.hrp_text_for_normal_num).format(14), text(R.id.tv_normal_num_for_health_report_detail))
        assertEquals(string(R.string.hrp_text_for_suggestion_1), text(R.id.tv_suggestion_text_for_health_report_detail))
    }
}
