package iot.moershu.com.mine

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import iot.moershu.com.device.loginToHome
import iot.moershu.com.host.Phone
import iot.moershu.com.host.Stands
import iot.moershu.stand.BackendStand

/** The app started by a signed-in user: LOGIN on the back-end stand-in, session kept as LoginVm keeps it, welcome → auto-login → home. */
object SignedIn {
    const val ACCOUNT = "13800000000"

    /**
     * Registers ACCOUNT on a fresh back-end, logs in to home and taps the [tab] view; the back-end
     * is returned so the test can keep setting it up.
     */
    fun home(phone: Phone, tab: Int): BackendStand {
        val backend = Stands.backend()
        backend.addUser(ACCOUNT, "abc12345")
        phone.loginToHome(backend, ACCOUNT).findViewById<View>(tab).performClick()
        phone.run(300)
        return backend
    }

    /** Clicks the row of [list] that shows [text]. */
    fun clickRow(list: ViewGroup, text: String) {
        // Searches the whole subtree. Throws NoSuchElementException below if no direct child of
        // [list] holds the text.
        fun has(v: View): Boolean = (v is TextView && v.text.toString() == text) || (v is ViewGroup && (0 until v.childCount).any { has(v.getChildAt(it)) })
        (0 until list.childCount).map { list.getChildAt(it) }.first { has(it) }.performClick()
    }
}
