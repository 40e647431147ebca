package iot.moershu.com.device

import android.view.MotionEvent
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import iot.moershu.com.commonlib.R
import iot.moershu.com.datalib.utils.SpUtils
import iot.moershu.com.devicelib.ui.ActivityForDeviceHomePage
import iot.moershu.com.host.Phone
import iot.moershu.com.host.Stands
import iot.moershu.com.ui.ActivityForHomePage
import iot.moershu.com.ui.ActivityForWelcome
import iot.moershu.stand.BackendStand
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Logs in at the back-end stand-in, keeps the tokens as LoginVm does, and starts the app at its welcome screen. */
fun Phone.loginToHome(backend: BackendStand, account: String, password: String = "abc12345"): ActivityForHomePage {
    // Stores the tokens first, so the welcome screen goes straight to the home screen.
    Stands.storeSession(backend, account, password)
    SpUtils.account = account
    launch(ActivityForWelcome::class.java)
    assertTrue(waitFor(ActivityForHomePage::class.java))
    // Waits for rows but returns even when none come, as for an account with no devices.
    run(1500) { rows().isNotEmpty() }
    return top as ActivityForHomePage
}

/** The device list's rows (device name to row view) on the home screen. */
fun Phone.rows(): Map<String, View> {
    // Empty when the top screen has no device list.
    val list = top?.findViewById<RecyclerView>(R.id.xrv_list_for_base_list) ?: return emptyMap()
    // Only attached children are seen, so rows scrolled out of view are missing.
    return (0 until list.childCount).map { list.getChildAt(it) }.mapNotNull { row ->
        row.findViewById<TextView>(iot.moershu.com.R.id.tv_device_name_for_device_item)?.let { it.text.toString() to row }
    }.toMap()
}

/** Taps a device in the list and waits for its device home page. */
fun Phone.openDevice(name: String): ActivityForDeviceHomePage {
    rows().getValue(name).performClick()
    assertTrue(waitFor(ActivityForDeviceHomePage::class.java))
    // Gives the device home time to load its state before tests read it.
    run(800)
    return top as ActivityForDeviceHomePage
}

/** Text of the latest CustomToast (a toast with its own view). */
fun lastToast(): String? = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.tv_content)?.text?.toString()

fun string(id: Int): String = RuntimeEnvironment.getApplication().getString(id)

/** The pop-up window shown last, and a view in it. */
fun <T : View> popView(id: Int): T {
    // This can be a window shown earlier and since dismissed; the isShowing check catches that.
    val pop: PopupWindow = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
    assertTrue("pop-up not shown; last toast: ${lastToast()}", pop.isShowing)
    return pop.contentView.findViewById(id)
}

/** A finger's tap at [x] on the view (GearView picks the nearest gear). */
fun View.tapAt(x: Float) {
    for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
        // Down and up at mid-height with zero down and event times.
        dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, height / 2f, 0))
    }
}
