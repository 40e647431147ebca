/*
 * Drives the app on a Robolectric phone through the sharing screens and checks what the backend,
 * the toasts and the lists show afterwards. Every test starts with the owner account and its
 * device uid-1, named Bathroom, which init adds before the test body runs. openFromHome, listRows
 * and invite walk from the home page's add popup to the share list and fill in the invite screen.
 * request acts as a second phone: it logs another account in and posts straight to the backend.
 * Each wait goes through phone.run with a time limit, because the looper is paused and nothing
 * moves unless the test runs it.
 */
package iot.moershu.com.share

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonParser
import com.velrivik.lib.tsmart.interfaces.TSmartTcp
import iot.moershu.com.R
import iot.moershu.com.commonlib.base.BaseFragment
import iot.moershu.com.vm.DeviceListVm
import iot.moershu.com.device.lastToast
import iot.moershu.com.device.loginToHome
import iot.moershu.com.device.popView
import iot.moershu.com.device.rows
import iot.moershu.com.device.string
import iot.moershu.com.host.Phone
import iot.moershu.com.host.Stands
import iot.moershu.com.ui.device.ActivityForSDInviteUser
import iot.moershu.com.ui.device.ActivityForSDList
import iot.moershu.com.ui.device.ActivityForSDShareCheck
import iot.moershu.com.ui.device.FragmentForDevice
import iot.moershu.stand.BackendStand.PRODUCT_ID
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
import java.net.HttpURLConnection
import java.net.URL

/** Jobs 23-25: sharing a device, its sharees, and an incoming share, with two or more accounts. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
class ShareJobsTest {
    /**
     * JUnit creates a new instance for each test, so users, devices and shares added in one test
     * never carry into the next.
     */
    private val backend = Stands.backend()
    private val phone = Phone()
    /**
     * Owner of uid-1; job25 expects this number shown as 139****5678, which keeps the first three
     * and the last four digits.
     */
    private val owner = "13912345678"

    init {
        backend.addUser(owner, "abc12345")
        // Every test relies on this device existing under the owner before login, since
        // openFromHome looks for its Bathroom row.
        backend.addDevice("uid-1", PRODUCT_ID, "Bathroom", owner, true)
    }

    /** A request of [account]'s other phone, straight to the back-end stand-in; returns its status. */
    private fun request(account: String, path: String, body: String): Int {
        // Logs in afresh on each call and reads data.token from the reply, so the account must
        // exist with password abc12345 or this line throws.
        val token = Stands.login(backend, account, "abc12345")["data"].asJsonObject["token"].asString
        val c = URL(backend.baseUrl() + "base-device-api/" + path).openConnection() as HttpURLConnection
        // Writing the body with doOutput set makes HttpURLConnection send a POST.
        c.doOutput = true
        c.setRequestProperty("Authorization", token)
        c.outputStream.use { it.write(body.toByteArray()) }
        // Returns the backend's status field, not the HTTP code; a share that is taken answers 0,
        // and the requests made after access is taken away expect 1.
        return JsonParser.parseString(c.inputStream.reader().readText()).asJsonObject["status"].asInt
    }

    /** Rows of the top screen's list, by the text of [textId] in them. */
    private fun listRows(textId: Int): Map<String, View> {
        // Only rows the RecyclerView has laid out are its children, so rows scrolled out of view
        // are not seen.
        val list = phone.top!!.findViewById<RecyclerView>(iot.moershu.com.commonlib.R.id.xrv_list_for_base_list)
        // Rows without the text view are dropped; if two rows show the same text, toMap keeps the
        // later one.
        return (0 until list.childCount).map { list.getChildAt(it) }
            .mapNotNull { row -> row.findViewById<TextView>(textId)?.let { it.text.toString() to row } }.toMap()
    }

    /** From the home page's add icon through "share a device" to the row of Bathroom, and taps [button] in it. */
    private fun openFromHome(button: Int) {
        // Needs the home page on top; the 300 ms run lets the add popup appear before popView
        // looks it up.
        phone.top!!.findViewById<View>(R.id.iv_add_icon_for_device).performClick()
        phone.run(300)
        popView<View>(R.id.tv_share_device_for_add_pop).performClick()
        assertTrue(phone.waitFor(ActivityForSDList::class.java))
        // The list loads from the backend, so the Bathroom row is polled for up to 3 s before it
        // is tapped.
        assertTrue(phone.run(3000) { "Bathroom" in listRows(R.id.tv_device_name_for_sd_item) })
        listRows(R.id.tv_device_name_for_sd_item).getValue("Bathroom").findViewById<View>(button).performClick()
    }

    private fun invite(account: String) {
        // Fills in and submits the invite screen on top; callers then wait for a toast or for the
        // screen to finish.
        phone.top!!.findViewById<EditText>(R.id.et_account_container_for_invite_user).setText(account)
        phone.top!!.findViewById<View>(R.id.tv_sure_btn_for_invite_user).performClick()
    }

    @Test
    fun job23_shareADeviceByEmail() {
        backend.addUser("friend@example.com", "abc12345")
        val invited = ArrayList<String>()
        // Records each invitation the backend sends, with the inviter's phone as the backend
        // passes it; exactly one entry is expected below.
        backend.setInviteListener { to, p -> invited.add("$to from ${p["phone"]}") }
        phone.loginToHome(backend, owner)
        openFromHome(R.id.tv_share_btn_for_sd_item)
        phone.screenshot("23-share-list")
        assertTrue(phone.waitFor(ActivityForSDInviteUser::class.java))
        // Kept before inviting, because phone.top changes once this screen finishes.
        val screen = phone.top!!
        invite("friend@example.com")
        phone.screenshot("23-invite")
        // A successful invite closes the invite screen and leads back to the share list.
        assertTrue(phone.run(3000) { screen.isFinishing })
        assertEquals(string(R.string.sd_text_for_share_successfully), lastToast())
        assertEquals(listOf("friend@example.com from $owner"), invited)
        assertTrue(phone.waitFor(ActivityForSDList::class.java))
    }

    @Test
    fun job23_eachRefusalHasItsToast() {
        backend.addUser("13800000002", "abc12345")
        backend.addShare("uid-1", "13800000002")
        phone.loginToHome(backend, owner)
        openFromHome(R.id.tv_share_btn_for_sd_item)
        assertTrue(phone.waitFor(ActivityForSDInviteUser::class.java))
        val screen = phone.top!!
        // Each account must give its own toast: malformed input, the owner, an unknown account, a
        // sharee added above and, last, a failed share.
        val cases = listOf(
            "not-an-account" to R.string.sd_text_for_error_user_account,
            owner to R.string.sd_text_for_share_yourself,
            "13800000009" to R.string.sd_text_for_share_not_exist,
            "13800000002" to R.string.sd_text_for_share_exist,
            "13800000003" to R.string.sd_text_for_share_failure)
        // All cases run on the same invite screen, which must stay open after each refusal.
        for ((account, toast) in cases) {
            // 1: the device has meanwhile gone to another owner
            if (toast == R.string.sd_text_for_share_failure) backend.addDevice("uid-1", PRODUCT_ID, "Bathroom", "13800000002", true)
            invite(account)
            // account is the assertion message, so a failing run names its case.
            assertTrue(account, phone.run(3000) { lastToast() == string(toast) })
            // past the screen's click interval and the client's repeated-request guard (1 s)
            phone.run(1000)
            // The same toast after the wait means no later toast replaced it.
            assertEquals(string(toast), lastToast())
            assertFalse(screen.isFinishing)
        }
    }

    @Test
    fun job24_seeAndRevokeSharees() {
        backend.addUser("13800000002", "abc12345")
        backend.addUser("friend@example.com", "abc12345")
        backend.addShare("uid-1", "13800000002")
        backend.addShare("uid-1", "friend@example.com")
        phone.loginToHome(backend, owner)
        openFromHome(R.id.tv_check_btn_for_sd_item)
        assertTrue(phone.waitFor(ActivityForSDShareCheck::class.java))
        // Both sharees added above must be listed before anything is tapped.
        assertTrue(phone.run(3000) { listRows(R.id.tv_account_for_shared_user_item).size == 2 })
        phone.screenshot("24-sharees")
        // Tapping a sharee's cancel button opens a confirm popup; the 300 ms run lets it show.
        val cancel = { who: String ->
            listRows(R.id.tv_account_for_shared_user_item).getValue(who).findViewById<View>(R.id.tv_cancel_btn_for_shared_user_item).performClick()
            phone.run(300)
        }
        cancel("13800000002")
        phone.screenshot("24-revoke-pop", shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.rootView)
        // Answering no must leave both sharees in the list.
        popView<View>(R.id.tv_no_cancel_btn_for_cancel_share_pop).performClick()
        phone.run(1000)
        assertEquals(setOf("13800000002", "friend@example.com"), listRows(R.id.tv_account_for_shared_user_item).keys)
        cancel("13800000002")
        // Confirming removes only 13800000002, and that account's own deviceInfo request for uid-1
        // then gets status 1.
        popView<View>(R.id.tv_agree_btn_for_device_share_pop).performClick()
        assertTrue(phone.run(3000) { listRows(R.id.tv_account_for_shared_user_item).keys == setOf("friend@example.com") })
        phone.screenshot("24-revoked")
        assertEquals(1, request("13800000002", "deviceInfo", """{"uid":"uid-1"}"""))
    }

    @Test
    fun job25_acceptAndDeclineAnIncomingShare() {
        // The listener below forwards each invitation to this cloud as a push, which is how the
        // invitee's app learns of it.
        val cloud = Stands.cloud(backend)
        val invites = ArrayList<String>()
        backend.setInviteListener { _, p ->
            invites.add(p["inviteId"] as String)
            cloud.pushShareInvitation(p["inviteId"] as String?, p["phone"] as String?, p["email"] as String?)
        }
        backend.addUser("13800000001", "abc12345")
        backend.addUser("owner@example.com", "abc12345")
        backend.addDevice("uid-2", PRODUCT_ID, "Guest", "owner@example.com", true)
        phone.loginToHome(backend, "13800000001")
        // Pushes reach the app only over the cloud link, so both ends must report a login first,
        // within 10 s.
        assertTrue(phone.run(10000) { TSmartTcp.getCloudManager().isCloudLogin && cloud.hasLogin() })
        // The invitee starts with no devices.
        assertEquals(emptySet<String>(), phone.rows().keys)

        // the owner shares from their phone: the invitee's app shows it, phone number masked
        val share = { from: String, uid: String ->
            assertEquals(0, request(from, "invite/shareInvitionByAccount", """{"userName":"13800000001","uid":"$uid","notifyDevice":0,"notifyApp":1}"""))
            assertTrue(phone.run(5000) { shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow?.isShowing == true })
        }
        share(owner, "uid-1")
        val content = popView<TextView>(R.id.tv_content_for_device_share_pop)
        // The masked form of the owner 13912345678: first three digits, four asterisks, last four.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.sd_content, "139****5678"), content.text.toString())
        phone.screenshot("25-share-pop", content.rootView)
        popView<View>(R.id.tv_agree_btn_for_device_share_pop).performClick()
        // Accepting adds the shared Bathroom to the invitee's list.
        assertTrue(phone.run(5000) { "Bathroom" in phone.rows() })
        phone.screenshot("25-accepted")

        // an owner with an e-mail only is shown as is; declining leaves the list and ends the invitation
        share("owner@example.com", "uid-2")
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.sd_content, "owner@example.com"),
            popView<TextView>(R.id.tv_content_for_device_share_pop).text.toString())
        popView<View>(R.id.tv_refuse_btn_for_device_share_pop).performClick()
        phone.run(1500)
        assertEquals(setOf("Bathroom"), phone.rows().keys)
        // Accepting invites[1] after it was declined gives status 1.
        assertEquals(1, request("13800000001", "invite/acceptInvition", """{"inviteId":"${invites[1]}","flag":1}"""))
    }

    @Test
    fun deviceListVmReceiveInviteShareAcceptsAndReloads() {
        // Only collects invite ids; no cloud push is set up, so the app learns of the invitation
        // only through receiveInviteShare.
        val invites = ArrayList<String>()
        backend.setInviteListener { _, p -> invites.add(p["inviteId"] as String) }
        backend.addUser("13800000001", "abc12345")
        val home = phone.loginToHome(backend, "13800000001") as FragmentActivity
        // The reply status is not checked here; invites.single() fails unless exactly one
        // invitation was sent.
        request(owner, "invite/shareInvitionByAccount", """{"userName":"13800000001","uid":"uid-1"}""")
        val fragment = home.supportFragmentManager.fragments.first { it is FragmentForDevice } as FragmentForDevice
        // nothing in the app calls it yet: the device list's own view model, as its fragment holds it
        val vm = BaseFragment::class.java.getDeclaredField("vm").apply { isAccessible = true }.get(fragment) as DeviceListVm
        vm.receiveInviteShare(invites.single())
        // After accepting, the reloaded list must show Bathroom within 5 s.
        assertTrue(phone.run(5000) { "Bathroom" in phone.rows() })
    }
}
