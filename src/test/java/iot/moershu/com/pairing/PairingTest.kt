/*
 * Runs the add-device flow against a DeviceStand listening on the local port the pairing code
 * reaches, with the phone's Wi-Fi faked through Robolectric shadows. Each test sets the SSID the
 * app reads: the home network while on the Wi-Fi screen, then a "T-Smart_" access point before the
 * affirm tap. The pairing screen's waits are crossed with skip, which idles the main looper by
 * whole seconds, while phone.run lets the device's replies arrive. The stand kept in device is
 * stopped after each test, and SlowDevice holds back each answer until the test releases it.
 */
package iot.moershu.com.pairing

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.DhcpInfo
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.test.platform.app.InstrumentationRegistry
import com.velrivik.lib.tsmart.interfaces.TSmartTcp
import com.velrivik.stand.DeviceStand
import iot.moershu.com.R
import iot.moershu.com.datalib.utils.SpUtils
import iot.moershu.com.device.lastToast
import iot.moershu.com.host.Phone
import iot.moershu.com.host.Stands
import iot.moershu.com.mine.SignedIn
import iot.moershu.com.pairingnetlib.ui.*
import iot.moershu.com.ui.ActivityForHomePage
import iot.moershu.com.ui.ActivityForWelcome
import iot.moershu.stand.BackendStand
import java.net.BindException
import java.net.ServerSocket
import java.time.Duration
import java.util.concurrent.Semaphore
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.json.JSONObject
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.LooperMode
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowWifiInfo

/** Jobs 21–22: adding a device over its access point (DeviceStand on 127.0.0.1:10086), then naming it. */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
class PairingTest {
    private val phone = Phone()
    private val app = RuntimeEnvironment.getApplication()
    private val backend = Stands.backend()
    /**
     * Set by device(); it stays null when the port is kept closed, so stop has nothing to do.
     */
    private var device: DeviceStand? = null

    @After
    fun stop() {
        device?.stop()
    }

    /** The phone's Wi-Fi as the host's shadows give it: joined to [ssid], DHCP gateway 127.0.0.1. */
    private fun wifi(ssid: String) {
        val wm = app.getSystemService(Context.WIFI_SERVICE) as WifiManager
        // This is the SSID the detect-Wi-Fi screen reads; the hidden-SSID test passes an empty
        // one.
        shadowOf(wm).setConnectionInfo(ShadowWifiInfo.newInstance().also { shadowOf(it).setSSID(ssid) })
        // The gateway is where the pairing code reaches the device, which is why the stand listens
        // on the local address.
        shadowOf(wm).setDhcpInfo(DhcpInfo().apply { gateway = 0x0100007F })
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Marks Wi-Fi as the connected network.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
    }

    /** Port 10086 on 127.0.0.1 for the device: its stand, or (null) kept closed. */
    private fun device(stand: DeviceStand?) {
        try {
            // With no stand, binding and closing at once only proves the port is free, so the
            // pairing finds nothing listening there.
            if (stand == null) ServerSocket(DeviceStand.DEFAULT_PORT).close() else stand.start(DeviceStand.DEFAULT_PORT)
        } catch (e: BindException) {
            // Failing here keeps a busy port from being mistaken for a device that does not
            // answer.
            fail("port ${DeviceStand.DEFAULT_PORT} is busy on this machine; the pairing code reaches the device only there")
        }
        device = stand
    }

    /**
     * view defaults to the top screen's window; taps in a pop-up pass its content view instead.
     */
    private fun click(id: Int, view: View = phone.top!!.window.decorView) {
        view.findViewById<View>(id).performClick()
        phone.run(700)
    }

    private fun text(id: Int) = phone.top!!.findViewById<TextView>(id).text.toString()

    /** The main looper's clock moved on (the pairing screen's 6 s and 30 s waits). */
    private fun skip(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /** From the add-device route: home Wi-Fi read, password typed, next → the affirm screen. */
    private fun detectWifi(password: String) {
        assertTrue(phone.waitFor(ActivityForADDetectWifi::class.java))
        // HomeNet comes from wifi(), which was called before this screen opened.
        assertEquals("HomeNet", text(R.id.tv_name_frame_for_detect_wifi))
        phone.top!!.findViewById<EditText>(R.id.iet_password_frame_for_detect_wifi).setText(password)
        phone.screenshot("21-detect-wifi")
        click(R.id.tv_next_btn_for_detect_wifi)
        assertTrue(phone.waitFor(ActivityForADPairingAffirm::class.java))
    }

    /** Job 21: device list → add → Wi-Fi → device AP → cmd 13, cmd 82 → bindUser → cloud login → success. */
    @Test
    fun addDeviceFromDeviceList() {
        val cloud = Stands.cloud(backend)
        backend.addUser(SignedIn.ACCOUNT, "abc12345")
        // A stored session lets the welcome screen go on to home without a typed login.
        Stands.storeSession(backend, SignedIn.ACCOUNT, "abc12345")
        device(DeviceStand("TS00AB12CD34", BackendStand.PRODUCT_ID))
        wifi("HomeNet")
        phone.launch(ActivityForWelcome::class.java)
        assertTrue(phone.waitFor(ActivityForHomePage::class.java))
        click(R.id.iv_add_icon_for_device)
        // The add menu is a pop-up, so its button is looked up in the pop-up's content.
        click(R.id.tv_add_device_for_add_pop, shadowOf(app).latestPopupWindow.contentView)
        detectWifi("home-pass-1")
        phone.screenshot("21-affirm")
        // Joins the device's access point before affirm; its name ends with the uid's last four
        // characters.
        wifi("T-Smart_CD34")
        click(R.id.tv_affirm_btn_for_pairing_affirm)
        assertTrue(phone.waitFor(ActivityForADPairing::class.java))
        phone.screenshot("21-pairing")
        // A baseline of cloud logins (cmd 13) taken before pairing, so the later check can see a
        // new one.
        val logins = cloud.count(13)
        // The first try at the device comes after 6 s.
        skip(6)
        assertTrue(phone.run(10000) { device!!.network() != null })
        // The device got cmd 0, then 13, then 82, in that order.
        assertEquals(listOf(0, 13, 82), device!!.received().map { it.getInt("cmd") })
        assertEquals("HomeNet", device!!.network()!!.getString("ssid"))
        assertEquals("home-pass-1", device!!.network()!!.getString("passwd"))
        // Moves past the screen's 30 s wait, after which the result screen follows.
        skip(30)
        assertTrue(phone.waitFor(ActivityForADPairingSuccessfully::class.java))
        // The device is bound to the account under "我的马桶" plus the last four characters of its
        // uid.
        assertEquals("我的马桶CD34", backend.ownedDeviceName("TS00AB12CD34", SignedIn.ACCOUNT))
        // The home Wi-Fi password is kept under its SSID.
        assertEquals("home-pass-1", SpUtils.getString("HomeNet", ""))
        assertTrue(phone.run(10000) { cloud.count(13) > logins && cloud.hasLogin() })
        phone.screenshot("21-success")
    }

    /** A device that answers cmd 13 and cmd 82 each once the test lets it. */
    private class SlowDevice : DeviceStand("TS00AB12CD34", BackendStand.PRODUCT_ID) {
        /**
         * Both semaphores start with no permits, so the device thread blocks on these two commands
         * until the test releases one. Any other cmd is answered at once.
         */
        val answer = mapOf(13 to Semaphore(0), 82 to Semaphore(0))
        override fun onRequest(conn: Conn, request: JSONObject) {
            // optInt gives 0 when cmd is missing, and 0 has no semaphore, so such requests pass
            // straight on.
            answer[request.optInt("cmd")]?.acquire()
            super.onRequest(conn, request)
        }
    }

    /** Set-up done with 30 s left: the bind waits to the count-down's end and its answer decides; the screen's Wi-Fi request ends with it. */
    @Test
    fun setupLateInTheCountdownStillSucceeds() {
        Stands.cloud(backend)
        backend.addUser(SignedIn.ACCOUNT, "abc12345")
        Stands.storeSession(backend, SignedIn.ACCOUNT, "abc12345")
        val stand = SlowDevice().also { device(it) }
        wifi("HomeNet")
        phone.launch(ActivityForWelcome::class.java)
        assertTrue(phone.waitFor(ActivityForHomePage::class.java))
        // Opened directly, without going through the add pop-up.
        phone.launch(ActivityForADDetectWifi::class.java)
        detectWifi("home-pass-1")
        wifi("T-Smart_CD34")
        click(R.id.tv_affirm_btn_for_pairing_affirm)
        assertTrue(phone.waitFor(ActivityForADPairing::class.java))
        skip(6)
        // login answered after 45 s, set-up after 9 s more: each inside its command's time-out
        for ((cmd, wait) in listOf(13 to 45L, 82 to 9L)) {
            // The request must have arrived before the clock moves.
            assertTrue(phone.run(5000) { stand.count(cmd) > 0 })
            skip(wait)
            stand.answer.getValue(cmd).release()
        }
        assertTrue(phone.run(5000) { stand.network() != null })
        // The final 30 s wait, after which the bind's answer decides which screen follows.
        skip(30)
        assertTrue(phone.waitFor(ActivityForADPairingSuccessfully::class.java))
        // The failed screen must never have appeared along the way.
        assertFalse(ActivityForADPairingFailed::class.java.simpleName in phone.shown)
        // No network callback may still be registered once pairing has ended.
        assertTrue(shadowOf(app.getSystemService(ConnectivityManager::class.java)).networkCallbacks.isEmpty())
    }

    /** Job 22: the success screen names the new device: empty → toast, else modifyDeviceName, flow closed. */
    @Test
    fun nameNewDevice() {
        backend.addUser(SignedIn.ACCOUNT, "abc12345")
        Stands.storeSession(backend, SignedIn.ACCOUNT, "abc12345")
        backend.addDevice("TS00AB12CD34", BackendStand.PRODUCT_ID, "我的马桶CD34", SignedIn.ACCOUNT, true)
        // Opened with the uid under the key the screen reads.
        phone.launch(ActivityForADPairingSuccessfully::class.java, Intent(app, ActivityForADPairingSuccessfully::class.java)
            .putExtra("iot.moershu.com.key.KEY_FOR_PAIRING_DEVICE_UID", "TS00AB12CD34"))
        val name = phone.top!!.findViewById<EditText>(R.id.iet_name_frame_for_pairing_successfully)
        assertEquals("我的马桶CD34", name.text.toString())
        // Blanks alone count as no name.
        name.setText("  ")
        click(R.id.tv_save_btn_for_pairing_successfully)
        assertEquals(app.getString(R.string.ad_text_for_input_name_remind), lastToast())
        phone.screenshot("22-name-empty")
        name.setText("卫生间马桶")
        // Kept because the save is expected to finish this screen.
        val screen = phone.top!!
        click(R.id.tv_save_btn_for_pairing_successfully)
        assertTrue(phone.run(5000) { screen.isFinishing })
        // The new name must have reached the back end.
        assertEquals("卫生间马桶", backend.ownedDeviceName("TS00AB12CD34", SignedIn.ACCOUNT))
    }

    /** SSID hidden: location permission asked, refused → its pop-up; granted in settings but location off → the service pop-up. */
    @Test
    fun hiddenSsidAsksLocationPermissionThenService() {
        // An empty SSID makes the screen ask for location permission.
        wifi("")
        phone.launch(ActivityForADDetectWifi::class.java)
        val screen = phone.top!!
        val ask = shadowOf(screen).lastRequestedPermission
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, ask.requestedPermissions[0])
        // Both requested permissions are answered as denied.
        screen.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, IntArray(2) { PackageManager.PERMISSION_DENIED })
        phone.run(700)
        val pop = shadowOf(app).latestPopupWindow
        // It must be the pop-up with the open-permission settings button.
        assertTrue(pop.isShowing && pop.contentView.findViewById<View>(R.id.tv_to_setting_btn_for_open_lp) != null)
        phone.screenshot("21-permission-pop", pop.contentView.rootView)
        click(R.id.tv_to_setting_btn_for_open_lp, pop.contentView)
        assertFalse(pop.isShowing)
        // back from the app's settings with the permission granted, location still off
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val lm = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false)
        // Pausing and resuming plays the return from settings, which makes the screen check again.
        InstrumentationRegistry.getInstrumentation().run { callActivityOnPause(screen); callActivityOnResume(screen) }
        // It must be a new pop-up, not the first one again.
        assertTrue(phone.run(2000) { shadowOf(app).latestPopupWindow.let { it !== pop && it.isShowing } })
        // This pop-up offers the location-service settings.
        assertNotNull(shadowOf(app).latestPopupWindow.contentView.findViewById<View>(R.id.tv_to_setting_btn_for_open_ls))
        phone.screenshot("21-location-pop", shadowOf(app).latestPopupWindow.contentView.rootView)
    }

    /** Not on a T-Smart_ AP → detect-failed screen; joining one there goes on to pairing. */
    @Test
    fun wrongAccessPointShowsDetectFailed() {
        wifi("HomeNet")
        phone.launch(ActivityForADDetectWifi::class.java)
        detectWifi("home-pass-1")
        val affirm = phone.top!!
        // Still on HomeNet, so the device's access point is not found.
        click(R.id.tv_affirm_btn_for_pairing_affirm)
        assertTrue(phone.waitFor(ActivityForADDetectDeviceFailed::class.java))
        phone.screenshot("21-detect-failed")
        wifi("T-Smart_CD34")
        // off to the system's Wi-Fi settings and back: resumed, the screen finishes with RESULT_OK
        InstrumentationRegistry.getInstrumentation().run { phone.top!!.let { callActivityOnPause(it); callActivityOnResume(it) } }
        assertTrue(phone.run(2000) { affirm === phone.top })
        // Delivers RESULT_OK to the affirm screen as coming from the failed screen, and affirm
        // then goes on to pairing.
        shadowOf(affirm).receiveResult(Intent(affirm, ActivityForADDetectDeviceFailed::class.java), Activity.RESULT_OK, Intent())
        assertTrue(phone.waitFor(ActivityForADPairing::class.java))
    }

    /** No device at the gateway: three tries, then the failed screen; help opens, retry goes back to the Wi-Fi screen. */
    @Test
    fun deviceNotAnsweringShowsFailed() {
        Stands.cloud(backend)
        // Nothing listens, so every try fails.
        device(null)
        wifi("HomeNet")
        phone.launch(ActivityForADDetectWifi::class.java)
        detectWifi("home-pass-1")
        wifi("T-Smart_CD34")
        click(R.id.tv_affirm_btn_for_pairing_affirm)
        assertTrue(phone.waitFor(ActivityForADPairing::class.java))
        // each try 6 s after the last (18 s in all, well inside the 90 s count-down)
        repeat(3) { skip(6); phone.run(2000) }
        assertTrue(phone.waitFor(ActivityForADPairingFailed::class.java, 2000))
        phone.screenshot("21-failed")
        click(R.id.tv_look_help_for_pairing_failed)
        assertTrue(phone.waitFor(ActivityForADPairingHelp::class.java))
        phone.screenshot("21-help")
        // Leaving help returns to the failed screen.
        phone.top!!.finish()
        assertTrue(phone.waitFor(ActivityForADPairingFailed::class.java))
        // Retry leads back to the Wi-Fi screen.
        click(R.id.tv_reconnect_btn_for_pairing_failed)
        assertTrue(phone.waitFor(ActivityForADDetectWifi::class.java))
    }

    /** Two devices at different addresses drop their local links at once: each is logged in again 15 s later. */
    @Test
    fun twoDroppedLocalLinksAreBothRetried() {
        Stands.cloud(backend)
        val uids = listOf("TS00AB12CD34", "TS00AB12CD35")
        val stands = uids.map { DeviceStand(it, BackendStand.PRODUCT_ID) }
        try {
            // Both links go through the one object returned by getTSmartLocal.
            val local = TSmartTcp.getTSmartLocal()
            // start(0) lets the system pick a free port, and its return value is the port
            // connected to.
            local.connectLocalDevice("127.0.0.1", stands[0].start(0), null)
            // "localhost" gives the second device a different address string from the first.
            local.connectLocalDevice("localhost", stands[1].start(0), null)
            assertTrue(phone.run(10000) { uids.all { local.getDeviceByUid(it)?.isConnect == true } })
            stands.forEach { it.dropClients() }
            // Both devices must first show as disconnected.
            assertTrue(phone.run(5000) { uids.none { local.getDeviceByUid(it)!!.isConnect } })
            // 16 s is past the 15 s wait before reconnecting.
            skip(16)
            // Two logins each: the first connect and the retry.
            assertTrue(phone.run(10000) { stands.all { it.count(13) == 2 } })
        } finally {
            // Stopped in finally so the ports are freed even when an assertion fails.
            stands.forEach { it.stop() }
        }
    }
}
