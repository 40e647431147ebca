/*
 * Checks the rules the account jobs rely on. These are the VerifyUtils format checks, the order in
 * which the login screen refuses input, the FormatUtil span helpers, quitting when the agreement
 * is declined, and the way HttpRequestManager handles expired tokens, kicked accounts and repeated
 * requests. Result records every callback a request makes, so the tests can count answers as well
 * as read them. Through AccountBase, each test gets a fresh backend and the 1.1 s wait, so the
 * repeat window of the previous test cannot drop its first request.
 */
package iot.moershu.com.userlib

import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import com.google.gson.JsonObject
import iot.moershu.com.R
import iot.moershu.com.commonlib.utils.VerifyUtils
import iot.moershu.com.datalib.net.HttpFormatCallback
import iot.moershu.com.datalib.net.HttpRequestManager
import iot.moershu.com.datalib.utils.SpUtils
import iot.moershu.com.device.lastToast
import iot.moershu.com.userlib.ui.ActivityForLogin
import iot.moershu.com.userlib.utils.FormatUtil
import java.security.Permission
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.LooperMode

/** The rules the account jobs rest on. */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class AccountRulesTest : AccountBase() {

    /** Collects what a request hands back. */
    private class Result : HttpFormatCallback<JsonObject>() {
        /**
         * onSuccess adds its data, which may be null, and onFailure adds the Int code. So [null]
         * means one success with no data, and [49] means one failure with code 49.
         */
        val got = ArrayList<Any?>()
        override fun onSuccess(data: JsonObject?) { got.add(data) }
        override fun onFailure(code: Int, error: String?) { got.add(code) }
    }


    @Test
    fun accountAndPasswordFormats() {
        // For mobile numbers, a number starting 12 and a 10-digit number both fail. Passwords need
        // letters and digits together: "abc123" (6 characters) passes, while 5 and 17 characters
        // fail.
        assertTrue(VerifyUtils.isEmail("new.user@example.com"))
        assertFalse(VerifyUtils.isEmail("new.user@example"))
        assertTrue(VerifyUtils.isMobileNumber("13800000000"))
        assertFalse(VerifyUtils.isMobileNumber("12800000000"))
        assertFalse(VerifyUtils.isMobileNumber("1380000000"))
        assertTrue(VerifyUtils.checkPassword("abc123"))
        assertFalse(VerifyUtils.checkPassword("abcdefgh"))
        assertFalse(VerifyUtils.checkPassword("12345678"))
        assertFalse(VerifyUtils.checkPassword("abc12"))
        assertFalse(VerifyUtils.checkPassword("abc1234567890abcd"))
    }

    /**
     * The login screen checks the box first, then the account, then the password. Each step keeps
     * the earlier inputs valid, so exactly one rule is broken at a time.
     */
    @Test
    fun loginNeedsTickedBoxAndValidAccount() {
        phone.launch(ActivityForLogin::class.java)
        val res = phone.top!!.resources
        type(R.id.iet_account_frame_for_login, ACCOUNT)
        type(R.id.iet_password_frame_for_login, PASSWORD)
        click(R.id.tv_login_btn_for_login)
        assertEquals(res.getString(R.string.lg_text_for_check_error_remind), lastToast())
        click(R.id.cb_agreement)
        type(R.id.iet_account_frame_for_login, "1380000000")
        click(R.id.tv_login_btn_for_login)
        assertEquals(res.getString(R.string.lg_text_for_input_account_error_remind), lastToast())
        type(R.id.iet_account_frame_for_login, ACCOUNT)
        type(R.id.iet_password_frame_for_login, "12345678") // digits only: not a valid password
        click(R.id.tv_login_btn_for_login)
        assertEquals(res.getString(R.string.lg_text_for_input_password_error_remind), lastToast())
        // After three refusals and a second of phone time, the app still shows login and has no
        // token, so no refusal reached the backend.
        phone.run(1000)
        assertTrue(phone.top is ActivityForLogin)
        assertEquals("", SpUtils.accessToken)
    }

    @Test
    fun agreementSpansSkipWordsNotInText() {
        val text = TextView(RuntimeEnvironment.getApplication()).apply { text = "I agree to the User Agreement" }
        // Only "User Agreement" occurs in the text. One span and no exception show that words
        // missing from the text are skipped.
        FormatUtil.addUnderLineAndClick(text, true, null, -1, "User Agreement", "Privacy Policy")
        assertEquals(1, (text.text as Spanned).getSpans(0, text.length(), ClickableSpan::class.java).size)
        // Styling "x" inside "abc" produces no spans at all.
        assertEquals(0, FormatUtil.changeTextSizeAndColor("abc", 0, 12, "x").getSpans(0, 3, Any::class.java).size)
    }

    @Test
    fun declineQuits() {
        SpUtils.isFirstLaunch = true
        phone.launch(ActivityForLogin::class.java)
        phone.run(600)
        val login = phone.top!!
        val pop = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        // System.exit goes through checkExit, so throwing there turns the quit into an exception
        // that carries the status, and the test keeps running. Allowing every other permission
        // lets the finally block remove the manager again.
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: Permission?) {}
            override fun checkExit(status: Int) = throw SecurityException("exit $status")
        })
        val exit = try {
            pop.contentView.findViewById<View>(R.id.tv_not_agree_for_agreement_pop).performClick()
            null
        } catch (e: SecurityException) {
            e.message
        } finally {
            System.setSecurityManager(null)
        }
        // Declining quits with status 0 and finishes the login screen. The first-launch flag stays
        // set, so the popup comes back on the next launch.
        assertEquals("exit 0", exit)
        assertTrue(login.isFinishing)
        assertTrue(SpUtils.isFirstLaunch)
    }

    @Test
    fun expiredTokenIsRefreshedAndRequestRetried() {
        storeSession()
        val old = SpUtils.accessToken
        backend.expireAccessTokens(ACCOUNT)
        val result = Result()
        selfInfo(result)
        // The answer comes after a refresh and a retry. The extra 500 ms proves that the retry
        // does not deliver a second callback.
        assertTrue(phone.run(5000) { result.got.isNotEmpty() })
        phone.run(500)
        assertEquals(1, result.got.size)
        // The answer of the retried request carries the user's data, and the new token belongs to
        // ACCOUNT.
        assertEquals(ACCOUNT, (result.got[0] as JsonObject)["phone"].asString)
        assertNotEquals(old, SpUtils.accessToken)
        assertEquals(ACCOUNT, backend.accountOf(SpUtils.accessToken))
    }

    @Test
    fun retriedRequestWithoutDataSucceedsOnce() {
        storeSession()
        backend.expireAccessTokens(ACCOUNT)
        val result = Result()
        // modifyNickName answers without data, so a single null means one success after the retry.
        HttpRequestManager.postRequest("base-user-api/account/modifyNickName",
            hashMapOf<String, Any>("nickName" to "Nick"), result)
        assertTrue(phone.run(5000) { result.got.isNotEmpty() })
        phone.run(500)
        assertEquals(listOf<Any?>(null), result.got)
    }

    @Test
    fun kickedAccountReturnsToLogin() {
        home()
        // A fresh sign-in on the backend leaves this phone's session unusable. The next request
        // then fails with code 49, sends the app to login and clears the token.
        login(ACCOUNT, PASSWORD) // the same account signs in on another phone
        val result = Result()
        selfInfo(result)
        assertTrue(phone.waitFor(ActivityForLogin::class.java))
        assertEquals(listOf<Any?>(49), result.got)
        assertEquals("", SpUtils.accessToken)
    }

    @Test
    fun samePathWithinOneSecondIsDropped() {
        storeSession()
        val result = Result()
        // Same path and same empty parameters: the second call falls inside the one-second window
        // and is dropped, so after 1500 ms there is one answer.
        selfInfo(result)
        selfInfo(result)
        phone.run(1500)
        assertEquals(1, result.got.size)
        // By now the window has passed, so this call goes through and makes two answers.
        selfInfo(result)
        assertTrue(phone.run(5000) { result.got.size == 2 })
    }

    @Test
    fun samePathWithOtherParametersWithinOneSecondGoesThrough() {
        storeSession()
        val first = Result()
        val second = Result()
        // The same path but different nickName values are not repeats, and both requests reach the
        // backend.
        HttpRequestManager.postRequest("base-user-api/account/modifyNickName", hashMapOf<String, Any>("nickName" to "One"), first)
        HttpRequestManager.postRequest("base-user-api/account/modifyNickName", hashMapOf<String, Any>("nickName" to "Two"), second)
        assertTrue(phone.run(5000) { first.got.isNotEmpty() && second.got.isNotEmpty() })
        assertEquals(listOf<Any?>(null), second.got)
    }
}
