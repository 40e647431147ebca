/*
 * Runs the app's cloud link against CloudStand, after the backend has issued the tokens the app
 * starts with. start() logs in over HTTP, stores both tokens in SpUtils, launches the welcome
 * screen and waits for the home page and the cloud login, so each test calls it first. The tests
 * then send a data point, push share invitations, and expire tokens so that the link refreshes and
 * logs in again before the session logs out. What reached the cloud is read through
 * cloud.received() and cloud.count().
 */
package iot.moershu.com.tcp

import android.widget.TextView
import com.velrivik.lib.itv.DataTypeEnum
import com.velrivik.lib.tsmart.entity.AttributeSend
import com.velrivik.lib.tsmart.interfaces.CommandCallback
import com.velrivik.lib.tsmart.interfaces.TSmartTcp
import com.velrivik.stand.CloudStand
import iot.moershu.com.commonlib.R
import iot.moershu.com.commonlib.utils.AppUtils
import iot.moershu.com.datalib.net.HttpFormatCallback
import iot.moershu.com.datalib.net.HttpRequestManager
import iot.moershu.com.datalib.utils.GlobalInfoManager
import iot.moershu.com.datalib.utils.SpUtils
import iot.moershu.com.host.Phone
import iot.moershu.com.host.Stands
import iot.moershu.com.ui.ActivityForHomePage
import iot.moershu.com.ui.ActivityForWelcome
import iot.moershu.stand.BackendStand
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.LooperMode
import java.net.HttpURLConnection
import java.net.URL
import java.util.Observer

/** The cloud link as the app runs it, behind the refusing licence check (Stands.cloud). */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class CloudLinkTest {
    private val backend = Stands.backend()
    private val cloud: CloudStand = Stands.cloud(backend)
    private val phone = Phone()

    /** A user logged in earlier (tokens kept) starts the app: home page, then the cloud login with the stored token. */
    private fun start() {
        backend.addUser("13800000000", "abc12345")
        backend.addDevice("uid-1", BackendStand.PRODUCT_ID, "马桶", "13800000000", true)
        // Logs in as the app would, but without its screens, so the app starts with stored tokens;
        // the password is sent as the MD5 of abc12345.
        val c = URL(backend.baseUrl() + "base-user-api/appLogin/login").openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.outputStream.write("{\"userName\":\"13800000000\",\"password\":\"${AppUtils.getMD5("abc12345")}\"}".toByteArray())
        val reply = c.inputStream.reader().readText()
        // Pulls a string field out of the raw reply by regex and throws if the key is missing.
        fun token(key: String) = Regex("\"$key\":\"([^\"]+)\"").find(reply)!!.groupValues[1]
        SpUtils.accessToken = token("token")
        SpUtils.refreshToken = token("refresh_token")
        phone.launch(ActivityForWelcome::class.java)
        assertTrue(phone.waitFor(ActivityForHomePage::class.java))
        assertTrue(phone.run(10000) { TSmartTcp.getCloudManager().isCloudLogin && cloud.hasLogin() })
        // The last cmd 13 frame the cloud received must carry the stored access token.
        assertEquals(SpUtils.accessToken, cloud.received().last { it.optInt("cmd") == 13 }.getString("token"))
    }

    @Test
    fun dataPointReachesDeviceAndItsStateComesBack() {
        start()
        // The device list arrives after login, so it is polled for up to 5 s.
        assertTrue(phone.run(5000) { GlobalInfoManager.getDeviceByDeviceUid("uid-1") != null })
        val device = GlobalInfoManager.getDeviceByDeviceUid("uid-1")!!
        val seen = ArrayList<Any?>()
        // Records the argument of every change notified on the device object.
        device.addObserver(Observer { _, arg -> seen.add(arg) })
        val replies = ArrayList<Int>()
        // as DeviceHomeVm.sendCommand sends the night light on
        val send = AttributeSend().apply { i = 17; v = "1"; t = DataTypeEnum.BYTE.value }
        TSmartTcp.getTSmartCloud().sendDataPoint(device, listOf(send), false, CommandCallback { replies.add(it.cmd) })
        // Both the observer and the command callback must fire before the checks.
        assertTrue(phone.run(5000) { seen.isNotEmpty() && replies.isNotEmpty() })
        assertEquals("1", cloud.dataPoint("uid-1", 17))
        assertEquals("1", device.getDataPoint(17).value)
        // The callback saw exactly one reply, with cmd 60.
        assertEquals(listOf(60), replies)
    }

    @Test
    fun sharePushesShowOnTopScreenOneAfterAnother() {
        start()
        // Two pushes in turn, each popup refused before the next push, so the second popup must
        // replace the first.
        for (from in listOf("13900000001", "13900000002")) {
            cloud.pushShareInvitation("inv-$from", from, null)
            // For 13900000002, substring(7) gives 0002, so the expected text is 139****0002.
            assertTrue(phone.run(5000) { sharePopText() == "139****${from.substring(7)}" })
            shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
                .findViewById<TextView>(R.id.tv_refuse_btn_for_device_share_pop).performClick()
        }
    }

    @Test
    fun heartbeatTokenRefreshAndLogout() {
        start()
        // Waits up to 25 s for the first cmd 3 frame to reach the cloud.
        assertTrue(phone.run(25000) { cloud.count(3) > 0 })
        // a request answered 17: the token is refreshed, the link dropped and logged in with the new token
        backend.expireAccessTokens("13800000000")
        val old = SpUtils.accessToken
        // Any authenticated request will do; its result is ignored, and only the refresh it
        // triggers matters.
        HttpRequestManager.postRequest("base-device-api/findMyDevices", HashMap(), object : HttpFormatCallback<Any>() {
            override fun onSuccess(data: Any?) {}
            override fun onFailure(code: Int, error: String?) {}
        })
        // count(13) == 2 means a second login after the one in start().
        assertTrue(phone.run(15000) { SpUtils.accessToken != old && cloud.count(13) == 2 && TSmartTcp.getCloudManager().isCloudLogin })
        assertEquals(SpUtils.accessToken, cloud.received().last { it.optInt("cmd") == 13 }.getString("token"))
        // as MineVm.loginOut ends the session: no login follows the dropped link
        TSmartTcp.getCloudManager().cloudLogout()
        assertTrue(phone.run(5000) { cloud.count(43) == 1 && !cloud.hasLogin() && !TSmartTcp.getCloudManager().isCloudLogin })
        phone.run(1000)
        // Still two logins a second after the logout, so no login followed the dropped link.
        assertEquals(2, cloud.count(13))
    }

    private fun sharePopText(): String? {
        // Null when no popup was ever shown or the latest one is closed.
        val pop = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow ?: return null
        if (!pop.isShowing) return null
        val text = pop.contentView.findViewById<TextView>(R.id.tv_content_for_device_share_pop).text.toString()
        // Keeps only the masked number, such as 139****5678; a text showing an e-mail gives null.
        return Regex("1\\d\\d\\*{4}\\d{4}").find(text)?.value
    }
}
