/*
 * Drives the account screens end to end under Robolectric, as a user would. Before each test,
 * AccountBase gives the test a fresh BackendStand holding one user, clears the first-launch flag
 * and waits out the request repeat window. Its helpers find views on the phone's top activity,
 * type text, tap and then let time pass, read the code the backend issued, and store a session.
 * Each job launches a screen, walks through it and then checks both the UI and the backend's
 * record of the stored token. SpUtils and GlobalInfoManager are process-wide, so the tests depend
 * on start() resetting what an earlier test left behind.
 */
package iot.moershu.com.userlib

import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import com.google.gson.JsonObject
import iot.moershu.com.R
import iot.moershu.com.datalib.net.HttpFormatCallback
import iot.moershu.com.datalib.net.HttpRequestManager
import iot.moershu.com.datalib.utils.GlobalInfoManager
import iot.moershu.com.datalib.utils.SpUtils
import iot.moershu.com.host.Phone
import iot.moershu.com.host.Stands
import iot.moershu.com.ui.ActivityForHomePage
import iot.moershu.com.ui.ActivityForWelcome
import iot.moershu.com.userlib.ui.ActivityForAccount
import iot.moershu.com.userlib.ui.ActivityForAgreement
import iot.moershu.com.userlib.ui.ActivityForLogin
import iot.moershu.com.userlib.ui.ActivityForPassword
import iot.moershu.com.userlib.ui.ActivityForVerificationCode
import iot.moershu.stand.BackendStand
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.LooperMode

/**
 * ACCOUNT and PASSWORD are the user that start() adds to the backend, and the jobs sign in with
 * this pair. The password mixes letters and digits, which the login screen's password check needs.
 */
const val ACCOUNT = "13800000000"
const val PASSWORD = "abc12345"

/** What the account screens need from a test: the stand-in, a phone, and a user's hands. */
open class AccountBase {
    /**
     * Set again in every start(), so each test sees a backend that knows only ACCOUNT, and stop()
     * ends it after the test.
     */
    lateinit var backend: BackendStand
    /**
     * JUnit builds a new instance for each test, so each test also gets its own Phone.
     */
    val phone = Phone()

    @Before
    fun start() {
        backend = Stands.backend()
        backend.addUser(ACCOUNT, PASSWORD)
        // Left true, the login screen opens the agreement popup on launch, as job1 shows, and that
        // popup would sit over the screens the other jobs use.
        SpUtils.isFirstLaunch = false
        Thread.sleep(1100) // HttpRequestManager's 1 s repeat window, left by an earlier test
    }

    @After
    fun stop() = backend.stop()

    /**
     * Fails with a NullPointerException when no activity is on top. The cast to T is unchecked, so
     * a wrong type only fails where the caller uses the view.
     */
    fun <T : View> v(id: Int): T = phone.top!!.findViewById(id)
    fun type(id: Int, text: String) = v<EditText>(id).setText(text)
    fun click(id: Int) {
        v<View>(id).performClick()
        phone.run(700) // past BaseActivity's click interval (666 ms): a second tap on one view sooner is dropped
    }

    /** Waits for the code the stand-in "sent" to [account] and types it into the code page. */
    fun enterCode(account: String) {
        // Fails the test when the code page never appears, or when the backend has issued no code
        // for this account within 5000 ms of phone time.
        assertTrue(phone.waitFor(ActivityForVerificationCode::class.java))
        assertTrue(phone.run(5000) { backend.lastCode(account) != null })
        (v<ViewGroup>(R.id.vcv_code_container_for_verification_code).getChildAt(1) as EditText).setText(backend.lastCode(account))
    }

    /**
     * Returns the backend's JSON answer. The jobs take status 0 to mean the account and password
     * were accepted.
     */
    fun login(account: String, password: String) = Stands.login(backend, account, password)

    fun storeSession() = Stands.storeSession(backend, ACCOUNT, PASSWORD)

    /**
     * A stored session lets the welcome screen go straight to the home page. The assertion fails
     * the test if that does not happen.
     */
    fun home() {
        storeSession()
        phone.launch(ActivityForWelcome::class.java)
        assertTrue(phone.waitFor(ActivityForHomePage::class.java))
    }

    fun mine() {
        home()
        // Switches the home page to the mine tab. The job tests use that tab to reach the account,
        // password, WeChat and log-out rows.
        click(R.id.rd_mine_for_home)
    }

    /**
     * Sends getSelfInfo with no parameters. Tests use it to make the app send one authenticated
     * request whenever they choose.
     */
    fun selfInfo(callback: HttpFormatCallback<JsonObject>) =
        HttpRequestManager.postRequest("base-user-api/account/getSelfInfo", HashMap<String, Any>(), callback)
}

/**
 * In PAUSED looper mode, queued main-thread work runs only when the test lets the looper run.
 * NATIVE graphics draws real pixels for the screenshots. The qualifiers fix the screen size and
 * density.
 */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
class AccountJobsTest : AccountBase() {

    @Test
    fun job0_welcomeWithStoredSessionOpensHome() {
        home()
        // The stored session is enough to load the user: GlobalInfoManager has the phone number
        // without any login step.
        assertEquals(ACCOUNT, GlobalInfoManager.user?.phone)
        phone.run(1000)
        phone.screenshot("job0-home")
    }

    @Test
    fun job1_agreementOnFirstLaunch() {
        // Turns the first-launch flag back on, so this launch shows the agreement popup. The 600
        // ms run gives it time to appear.
        SpUtils.isFirstLaunch = true
        phone.launch(ActivityForLogin::class.java)
        phone.run(600)
        val pop = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        assertTrue(pop.isShowing)
        val text = pop.contentView.findViewById<TextView>(R.id.tv_content_for_agreement_pop)
        // The popup text holds two clickable spans in order. Span 0 opens Agreement.pdf and span 1
        // opens Policy.pdf, each in the pdf.js viewer with the asset passed as its file parameter.
        for ((i, file) in listOf("Agreement.pdf", "Policy.pdf").withIndex()) {
            (text.text as Spanned).getSpans(0, text.length(), ClickableSpan::class.java)[i].onClick(text)
            assertTrue(phone.waitFor(ActivityForAgreement::class.java))
            val url = shadowOf(v<WebView>(R.id.help_web)).lastLoadedUrl
            assertEquals("file:///android_asset/pdfjs/web/viewer.html?file=file:///android_asset/$file", url)
            val assets = phone.top!!.assets
            // Every PDF file starts with the bytes "%PDF", so this proves the asset is a real PDF.
            assertEquals("%PDF", assets.open(file).use { String(it.readBytes(), 0, 4) })
            assertTrue(assets.open("pdfjs/web/viewer.html").use { String(it.readBytes()) }.contains("pdf.worker"))
            phone.screenshot("job1-$file")
            // Closing the agreement page returns to the login screen with the popup still up,
            // ready for the next span.
            phone.top!!.finish()
            assertTrue(phone.waitFor(ActivityForLogin::class.java))
        }
        phone.screenshot("job1-popup", pop.contentView.rootView)
        // Tapping agree must close the popup and clear the flag, so later launches do not show the
        // popup again.
        pop.contentView.findViewById<View>(R.id.tv_agree_for_agreement_pop).performClick()
        assertFalse(pop.isShowing)
        assertFalse(SpUtils.isFirstLaunch)
    }

    @Test
    fun job2_logIn() {
        phone.launch(ActivityForLogin::class.java)
        type(R.id.iet_account_frame_for_login, ACCOUNT)
        type(R.id.iet_password_frame_for_login, PASSWORD)
        // Ticks the agreement box. Without it, the login button only shows a toast, as
        // AccountRulesTest checks.
        click(R.id.cb_agreement)
        phone.screenshot("job2-login")
        click(R.id.tv_login_btn_for_login)
        assertTrue(phone.waitFor(ActivityForHomePage::class.java))
        // The token the app stored must be one the backend issued to ACCOUNT, and not just any
        // non-empty string.
        assertEquals(ACCOUNT, backend.accountOf(SpUtils.accessToken))
        assertEquals(ACCOUNT, GlobalInfoManager.user?.phone)
    }

    @Test
    fun job3_register() {
        // An email address, so registration is also tested with an account that is not a phone
        // number.
        val account = "new@example.com"
        phone.launch(ActivityForLogin::class.java)
        click(R.id.tv_register_for_login)
        // The first-launch flag is false here, yet tapping register still shows the agreement
        // popup, and it must be accepted before the account page opens.
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
            .findViewById<View>(R.id.tv_agree_for_agreement_pop).performClick()
        assertTrue(phone.waitFor(ActivityForAccount::class.java))
        type(R.id.iet_account_frame_for_account, account)
        click(R.id.tv_finish_btn_for_account)
        enterCode(account)
        phone.screenshot("job3-code")
        assertTrue(phone.waitFor(ActivityForPassword::class.java))
        type(R.id.iet_password_frame_for_password, "pass1234")
        phone.screenshot("job3-password")
        click(R.id.tv_finish_btn_for_password)
        assertTrue(phone.waitFor(ActivityForHomePage::class.java))
        assertEquals(account, backend.accountOf(SpUtils.accessToken))
        // After signing up with an email, the loaded user carries that email.
        assertEquals(account, GlobalInfoManager.user?.email)
    }

    @Test
    fun job4_forgotPassword() {
        phone.launch(ActivityForLogin::class.java)
        // Forgot password follows the same account, code and password pages as registration, but
        // it ends on the login screen instead of home.
        click(R.id.tv_forget_password_for_login)
        assertTrue(phone.waitFor(ActivityForAccount::class.java))
        type(R.id.iet_account_frame_for_account, ACCOUNT)
        phone.screenshot("job4-account")
        click(R.id.tv_finish_btn_for_account)
        enterCode(ACCOUNT)
        assertTrue(phone.waitFor(ActivityForPassword::class.java))
        type(R.id.iet_password_frame_for_password, "newpass99")
        click(R.id.tv_finish_btn_for_password)
        assertTrue(phone.waitFor(ActivityForLogin::class.java))
        // Signing in on the backend directly proves that the new password was saved.
        assertEquals(0, login(ACCOUNT, "newpass99")["status"].asInt)
    }

    @Test
    fun job5_changePasswordFromMine() {
        mine()
        phone.screenshot("job5-mine")
        click(R.id.v_modify_password_container_for_mine)
        // From the mine page, the code page opens without an account step. The test taps resend
        // before it waits for the backend's code.
        assertTrue(phone.waitFor(ActivityForVerificationCode::class.java))
        click(R.id.tv_resend_btn_for_verification_code)
        enterCode(ACCOUNT)
        assertTrue(phone.waitFor(ActivityForPassword::class.java))
        type(R.id.iet_password_frame_for_password, "changed77")
        click(R.id.tv_finish_btn_for_password)
        assertTrue(phone.waitFor(ActivityForHomePage::class.java))
        assertEquals(0, login(ACCOUNT, "changed77")["status"].asInt)
    }

    @Test
    fun job6_changeAccountFromMine() {
        // A second phone number that start() never added to the backend.
        val account = "13900000000"
        mine()
        click(R.id.v_account_container_for_mine)
        assertTrue(phone.waitFor(ActivityForAccount::class.java))
        type(R.id.iet_account_frame_for_account, account)
        click(R.id.tv_finish_btn_for_account)
        enterCode(account)
        assertTrue(phone.waitFor(ActivityForPassword::class.java))
        type(R.id.iet_password_frame_for_password, PASSWORD)
        click(R.id.tv_finish_btn_for_password)
        assertTrue(phone.waitFor(ActivityForHomePage::class.java))
        // Gives the mine page time to refresh, so its account label can show the new number.
        phone.run(500)
        assertEquals(account, v<TextView>(R.id.tv_account_value_for_mine).text.toString())
        // The old PASSWORD still works with the new account, so the move kept the password.
        assertEquals(0, login(account, PASSWORD)["status"].asInt)
        phone.screenshot("job6-mine")
    }

    @Test
    fun job7_logOutFromMine() {
        mine()
        // The token is read before logging out, so the test can then ask the backend whether that
        // same token still works.
        val token = SpUtils.accessToken
        click(R.id.tv_login_out_for_mine)
        val pop = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        phone.screenshot("job7-popup", pop.contentView.rootView)
        pop.contentView.findViewById<View>(R.id.tv_sure_for_login_out).performClick()
        assertTrue(phone.waitFor(ActivityForLogin::class.java))
        // Logging out must end the token on the backend as well as on the phone. Locally the token
        // becomes an empty string and the user becomes null.
        assertFalse(backend.isAccessTokenValid(token))
        assertEquals("", SpUtils.accessToken)
        assertEquals(null, GlobalInfoManager.user)
    }

    @Test
    fun job8_failedRefreshReturnsToLogin() {
        home()
        val homePage = phone.top!!
        // An unknown refresh token together with expired access tokens means the next request can
        // neither pass nor be refreshed.
        SpUtils.refreshToken = "unknown"
        backend.expireAccessTokens(ACCOUNT)
        selfInfo(object : HttpFormatCallback<JsonObject>() {
            override fun onSuccess(data: JsonObject?) {}
            override fun onFailure(code: Int, error: String?) {}
        })
        assertTrue(phone.waitFor(ActivityForLogin::class.java))
        // A failed refresh must close the home page, not leave it under the login screen.
        assertTrue(homePage.isFinishing || homePage.isDestroyed)
        // Any token left on the phone must no longer belong to ACCOUNT.
        assertNotEquals(ACCOUNT, backend.accountOf(SpUtils.accessToken))
        phone.screenshot("job8-login")
    }
}
