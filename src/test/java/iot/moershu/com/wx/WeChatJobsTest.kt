/*
 * Runs the WeChat jobs through the app's screens: WeChat login, binding an account, binding and
 * unbinding from the mine page, sharing an article, and reusing a stored WeChat token. WeChatStand
 * starts with each test instance and stops after it. wx.install() lets the app find WeChat, and
 * backend.setThird links its openId to an account. wechatLogin and bindPage chain the login and
 * bind-account screens. The tests then check the backend's third-party id, the session token and
 * what WeChatStand recorded.
 */
package iot.moershu.com.wx

import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonParser
import com.tencent.mm.stand.WeChatStand
import iot.moershu.com.R
import iot.moershu.com.commonlib.base.CommonWebPageActivity
import iot.moershu.com.commonlib.wx.WeiXinUtils
import iot.moershu.com.datalib.utils.GlobalInfoManager
import iot.moershu.com.datalib.utils.SpUtils
import iot.moershu.com.device.lastToast
import iot.moershu.com.mine.SignedIn
import iot.moershu.com.ui.ActivityForHomePage
import iot.moershu.com.ui.discover.FragmentForDiscover
import iot.moershu.com.ui.discover.FragmentForDiscoverRefer
import iot.moershu.com.userlib.ACCOUNT
import iot.moershu.com.userlib.AccountBase
import iot.moershu.com.userlib.PASSWORD
import iot.moershu.com.userlib.ui.ActivityForAccount
import iot.moershu.com.userlib.ui.ActivityForLogin
import iot.moershu.com.userlib.ui.ActivityForPassword
import iot.moershu.com.userlib.ui.ActivityForVerificationCode
import iot.moershu.com.wxapi.WXEntryActivity
import java.net.URL
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.LooperMode

/** WeChat jobs 9-12 against the WeChat stand-in (app and OAuth web API) and the back-end stand-in. */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
class WeChatJobsTest : AccountBase() {
    /**
     * The field initialiser runs when JUnit builds the test instance, which is before
     * AccountBase.start(). stopWx() ends it after each test.
     */
    private val wx = WeChatStand().start()

    @After
    fun stopWx() = wx.stop()

    /**
     * Reads the popup again on every call, so a popup opened by a later tap is the one returned.
     */
    private fun pop() = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow

    /** Login screen → box ticked → WeChat icon. */
    private fun wechatLogin() {
        phone.launch(ActivityForLogin::class.java)
        // The box is ticked before the WeChat icon, because the login screen refuses to go on with
        // it unticked.
        click(R.id.cb_agreement)
        click(R.id.iv_wechat_icon_for_login)
    }

    /** Not bound: status 60 → the bind-account page (type 3), agreement accepted, [account] entered. */
    private fun bindPage(account: String) {
        wx.install()
        wechatLogin()
        assertTrue(phone.waitFor(ActivityForAccount::class.java))
        // The bind-account page shows the agreement popup after about 600 ms, and it must be
        // accepted before typing.
        phone.run(600)
        pop().contentView.findViewById<View>(R.id.tv_agree_for_agreement_pop).performClick()
        type(R.id.iet_account_frame_for_account, account)
        phone.screenshot("job10-bind-account")
        click(R.id.tv_finish_btn_for_account)
    }

    @Test
    fun job9_wechatLoginBoundOpensHome() {
        wx.install()
        // With the openId already bound to ACCOUNT, WeChat login goes straight to home. The loaded
        // user name is the WeChat nickname.
        backend.setThird(ACCOUNT, wx.openId, wx.nickName)
        wechatLogin()
        assertTrue(phone.waitFor(ActivityForHomePage::class.java))
        assertEquals(ACCOUNT, backend.accountOf(SpUtils.accessToken))
        assertEquals(wx.nickName, GlobalInfoManager.user?.userName)
        phone.run(500)
        phone.screenshot("job9-home")
    }

    @Test
    fun job10_bindToNewAccount() {
        val account = "wx@example.com"
        bindPage(account)
        enterCode(account)
        assertTrue(phone.waitFor(ActivityForPassword::class.java))
        type(R.id.iet_password_frame_for_password, "pass1234")
        click(R.id.tv_finish_btn_for_password)
        assertTrue(phone.waitFor(ActivityForHomePage::class.java))
        // Polled for up to 3000 ms, so the binding is given time to reach the backend after the
        // home page appears.
        assertTrue(phone.run(3000) { backend.thirdIdOf(account) == wx.openId })
        assertEquals(account, backend.accountOf(SpUtils.accessToken))
    }

    @Test
    fun job10_bindToExistingAccount() {
        bindPage(ACCOUNT)
        // ACCOUNT already exists, so the bind flow skips the code page and asks for its password.
        assertTrue(phone.waitFor(ActivityForPassword::class.java))
        type(R.id.iet_password_frame_for_password, PASSWORD)
        phone.screenshot("job10-password")
        click(R.id.tv_finish_btn_for_password)
        assertTrue(phone.waitFor(ActivityForHomePage::class.java))
        assertTrue(phone.run(3000) { backend.thirdIdOf(ACCOUNT) == wx.openId })
    }

    /** Bind page: a new account's code page, back, then an existing account goes on to its password. */
    @Test
    fun job10_backFromCodeThenExistingAccount() {
        bindPage("wx@example.com")
        assertTrue(phone.waitFor(ActivityForVerificationCode::class.java))
        // Closing the code page goes back to the bind page, where the agreement popup shows again
        // and must be accepted again.
        phone.top!!.finish()
        assertTrue(phone.waitFor(ActivityForAccount::class.java))
        phone.run(600)
        pop().contentView.findViewById<View>(R.id.tv_agree_for_agreement_pop).performClick()
        type(R.id.iet_account_frame_for_account, ACCOUNT)
        click(R.id.tv_finish_btn_for_account)
        assertTrue(phone.waitFor(ActivityForPassword::class.java))
    }

    @Test
    fun job11_bindAndUnbindFromMine() {
        wx.install()
        mine()
        val label = v<TextView>(R.id.tv_wechat_value_for_mine)
        // The WeChat label starts empty because ACCOUNT has no binding. One tap binds and shows
        // the nickname.
        assertEquals("", label.text.toString())
        click(R.id.v_wechat_container_for_mine)
        assertTrue(phone.run(5000) { label.text.toString() == wx.nickName })
        assertEquals(wx.openId, backend.thirdIdOf(ACCOUNT))
        phone.screenshot("job11-bound")
        phone.run(1000) // the same row again: BaseFragment drops repeat taps within its click interval
        click(R.id.v_wechat_container_for_mine)
        phone.screenshot("job11-unbind-popup", pop().contentView.rootView)
        // On an account that is already bound, the same row opens the unbind popup. Confirming
        // clears both the label and the backend binding.
        pop().contentView.findViewById<View>(R.id.tv_sure_btn_for_unbind_wechat_pop).performClick()
        assertTrue(phone.run(5000) { label.text.isEmpty() })
        assertNull(backend.thirdIdOf(ACCOUNT))
    }

    @Test
    fun job12_shareArticleToFriendsAndMoments() {
        wx.install()
        home()
        click(R.id.rb_discover_for_home)
        // Discover is a fragment of the home page, and the article list belongs to a child
        // fragment inside it. So the list is found through both fragment managers.
        val discover = (phone.top as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<FragmentForDiscover>().single()
        val refer = discover.childFragmentManager.fragments.filterIsInstance<FragmentForDiscoverRefer>().single()
        val list = refer.requireView().findViewById<RecyclerView>(R.id.xrv_list_for_base_list)
        assertTrue(phone.run(5000) { list.childCount > 4 })
        // Waits until more than 4 rows have loaded, then taps the row with this title.
        SignedIn.clickRow(list, "读懂尿常规报告")
        assertTrue(phone.waitFor(CommonWebPageActivity::class.java))
        val page = phone.top!!
        // Each pair is a share button and the scene WeChatStand should record: 0 for the friend
        // button, 1 for the moments button.
        for ((button, scene) in listOf(R.id.tv_share_to_good_friend_btn to 0, R.id.tv_share_to_friends_circle_btn to 1)) {
            click(R.id.tv_right_1)
            if (scene == 0) phone.screenshot("job12-share-popup", pop().contentView.rootView)
            pop().contentView.findViewById<View>(button).performClick()
            // Each share adds one record, and the phone must be back on the article page before
            // the next round opens the share popup again.
            assertTrue(phone.run(3000) { wx.shares().size == scene + 1 && phone.top === page })
            assertEquals(scene, wx.shares()[scene].scene)
            assertEquals(backend.baseUrl() + "page/article-2", wx.shares()[scene].url)
        }
    }

    @Test
    fun withoutWechatInstalledLoginShowsToast() {
        wechatLogin()
        // Without WeChat installed, login only shows the not-installed toast and never reaches
        // WXEntryActivity.
        assertEquals(phone.top!!.getString(R.string.lg_text_for_not_install_weixin), lastToast())
        assertFalse(phone.shown.contains("WXEntryActivity"))
    }

    @Test
    fun expiredWechatTokenIsRefreshed() {
        wx.install()
        backend.setThird(ACCOUNT, wx.openId, wx.nickName)
        // Gets a real token set from WeChatStand's OAuth endpoint with a new code, and stores it
        // under the keys WeiXinUtils reads.
        val token = JsonParser.parseString(URL(wx.baseUrl() + "oauth2/access_token?code=" + wx.newCode()).readText()).asJsonObject
        SpUtils.put(WeiXinUtils.KEY_FOR_WX_OPEN_ID, token["openid"].asString)
        SpUtils.put(WeiXinUtils.KEY_FOR_WX_ACCESS_TOKEN, token["access_token"].asString)
        SpUtils.put(WeiXinUtils.KEY_FOR_WX_REFRESH_TOKEN, token["refresh_token"].asString)
        wx.expireAccessTokens()
        wechatLogin()
        assertTrue(phone.waitFor(ActivityForHomePage::class.java))
        // With the access token expired, login still reaches home without opening WXEntryActivity.
        // The stored access token then differs from the old one, so the stored refresh token was
        // used.
        assertFalse(phone.shown.contains(WXEntryActivity::class.java.simpleName))
        assertTrue(SpUtils.getString(WeiXinUtils.KEY_FOR_WX_ACCESS_TOKEN, "") != token["access_token"].asString)
    }
}
