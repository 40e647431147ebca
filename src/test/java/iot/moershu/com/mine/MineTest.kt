/*
 * Covers the Mine tab's help, feedback, customer-service and about screens. Each test starts from
 * SignedIn.home, which adds an account on a fresh back-end stand, logs it in and taps the given
 * tab. Screens are followed by waiting for the expected activity class. System actions are read
 * from the application shadow's next started intent, and web pages from the WebView shadow's last
 * loaded URL.
 */
package iot.moershu.com.mine

import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import iot.moershu.com.R
import iot.moershu.com.commonlib.base.CommonWebPageActivity
import iot.moershu.com.device.lastToast
import iot.moershu.com.host.Phone
import iot.moershu.com.ui.ActivityForHomePage
import iot.moershu.com.ui.mine.ActivityForAboutUs
import iot.moershu.com.ui.mine.ActivityForFeedback
import iot.moershu.com.ui.mine.ActivityForUserHelp
import iot.moershu.com.userlib.ui.ActivityForAgreement
import iot.moershu.com.vm.FeedbackVm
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

@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
class MineTest {
    private val phone = Phone()

    private fun click(id: Int) {
        phone.top!!.findViewById<View>(id).performClick()
        // The 700 after each tap gives the next screen time to open before it is awaited.
        phone.run(700)
    }


    /** Job 28: Mine → help → FAQ list from USER_HELP_LIST → tap → its page in CommonWebPageActivity. */
    @Test
    fun helpQuestionOpensInWebPage() {
        // The returned back end supplies the base URL that the help page's address is built from.
        val backend = SignedIn.home(phone, R.id.rd_mine_for_home)
        click(R.id.tv_user_help_for_mine)
        assertTrue(phone.waitFor(ActivityForUserHelp::class.java))
        val list = phone.top!!.findViewById<RecyclerView>(R.id.xrv_list_for_base_list)
        // More than five rows must be laid out before one is picked by its text.
        assertTrue(phone.run(5000) { list.childCount > 5 })
        phone.screenshot("28-help")
        // Fails with first's exception if no laid-out row shows this question.
        SignedIn.clickRow(list, "设备显示离线怎么办？")
        assertTrue(phone.waitFor(CommonWebPageActivity::class.java))
        phone.screenshot("28-help-page")
        assertEquals(backend.baseUrl() + "page/faq-2", shadowOf(phone.top!!.findViewById<WebView>(R.id.wv_h5_content)).lastLoadedUrl)
    }

    /** Job 29: Mine → feedback: the contact must be an e-mail or a mobile, the content not empty; SUBMIT_FEEDBACK → toast, close. */
    @Test
    fun feedbackChecksThenSubmits() {
        val backend = SignedIn.home(phone, R.id.rd_mine_for_home)
        click(R.id.tv_feedback_for_mine)
        assertTrue(phone.waitFor(ActivityForFeedback::class.java))
        val a = phone.top!!
        val contact = a.findViewById<EditText>(R.id.et_contact_way_frame_for_feedback)
        // The contact field starts filled with the signed-in account.
        assertEquals(SignedIn.ACCOUNT, contact.text.toString())
        click(R.id.rb_app_for_feedback)
        // Seven digits are neither a mobile number nor an e-mail address, so the submit stops at
        // the contact check.
        contact.setText("1380000")
        click(R.id.tv_submit_btn_for_feedback)
        assertEquals(a.getString(R.string.me_text_for_contact_way_error_remind), lastToast())
        contact.setText("me@example.com")
        // Blanks alone count as empty content, so this passes the contact check but fails the
        // content check.
        a.findViewById<EditText>(R.id.et_content_frame_for_feedback).setText("   ")
        click(R.id.tv_submit_btn_for_feedback)
        assertEquals(a.getString(R.string.me_text_for_input_feedback), lastToast())
        a.findViewById<EditText>(R.id.et_content_frame_for_feedback).setText("冲水声音有点大")
        // Ends the radio group's drawable animations so the screenshot shows the checked state.
        a.findViewById<View>(R.id.rg_select_container_for_feedback).jumpDrawablesToCurrentState()
        phone.screenshot("29-feedback")
        click(R.id.tv_submit_btn_for_feedback)
        // A successful submit closes the feedback screen back to home.
        assertTrue(phone.waitFor(ActivityForHomePage::class.java))
        assertEquals(a.getString(R.string.me_text_for_submit_successfully), lastToast())
        val f = backend.feedbacks().single()
        // The rb_app choice reaches the back end as type 2, with the typed contact stored in the
        // phone field.
        assertEquals(listOf(2, "me@example.com", "冲水声音有点大", SignedIn.ACCOUNT), listOf(f["type"], f["phone"], f["content"], f["account"]))
    }

    @Test
    fun feedbackContactIsEmailOrMobile() {
        val vm = FeedbackVm()
        // Eleven digits starting with 13 pass as a mobile number, and an address with a dotted
        // domain passes as an e-mail.
        assertTrue(vm.isContactWay("13912345678") && vm.isContactWay("me@example.com"))
        // A leading 12 fails the mobile rule, a missing dot after @ fails the e-mail rule, and an
        // empty string fails both.
        assertFalse(vm.isContactWay("12912345678") || vm.isContactWay("me@example") || vm.isContactWay(""))
    }

    /** Job 30: Mine → contact customer service → pop-up → sure → the dialer with the service number. */
    @Test
    fun contactServiceOpensDialer() {
        SignedIn.home(phone, R.id.rd_mine_for_home)
        click(R.id.tv_contact_server_for_mine)
        val pop = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        assertTrue(pop.isShowing)
        phone.screenshot("30-contact-pop", pop.contentView)
        pop.contentView.findViewById<View>(R.id.tv_sure_for_contact_server).performClick()
        // Read from the application shadow, since the dialer is not one of the app's own
        // activities.
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, intent.action)
        assertEquals("tel:400 0000000", intent.dataString)
        // Tapping sure also closes the pop-up.
        assertFalse(pop.isShowing)
    }

    /** Job 31: Mine → about: version, the two agreement PDFs in ActivityForAgreement, the web site in the browser. */
    @Test
    fun aboutShowsVersionAgreementsAndSite() {
        SignedIn.home(phone, R.id.rd_mine_for_home)
        click(R.id.v_about_us_container_for_mine)
        assertTrue(phone.waitFor(ActivityForAboutUs::class.java))
        phone.screenshot("31-about")
        assertEquals("V1.0.0", phone.top!!.findViewById<TextView>(R.id.text_app_version).text.toString())
        // Both agreement links are checked the same way: open it, check the local asset given to
        // the viewer, close it.
        for ((id, pdf) in listOf(R.id.tv_agreement_user_for_about_us to "Agreement.pdf", R.id.tv_agreement_privacy_for_about_us to "Policy.pdf")) {
            click(id)
            assertTrue(phone.waitFor(ActivityForAgreement::class.java))
            phone.screenshot("31-$pdf")
            assertTrue(shadowOf(phone.top!!.findViewById<WebView>(R.id.help_web)).lastLoadedUrl.endsWith("viewer.html?file=file:///android_asset/$pdf"))
            // Finished from code so the loop returns to the about screen for the next link.
            phone.top!!.finish()
            assertTrue(phone.waitFor(ActivityForAboutUs::class.java))
        }
        phone.top!!.findViewById<View>(R.id.tv_visit_home_page_for_about_us).performClick()
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        // The home page goes to the system browser as a VIEW intent carrying this URL.
        assertEquals("http://www.vendor.example", intent.dataString)
    }
}
