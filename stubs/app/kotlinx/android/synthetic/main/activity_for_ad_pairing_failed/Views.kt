// Stand-in for the kotlin-android-extensions plugin (kotlinx.android.synthetic), which can't run in
// this Maven build: the view accessors it would generate for layout activity_for_ad_pairing_failed.xml, written out.
@file:Suppress("PackageDirectoryMismatch")

package kotlinx.android.synthetic.main.activity_for_ad_pairing_failed

import android.app.Activity
import iot.moershu.com.R

/**
 * Looks the view up on every read; the plugin's accessors cache it per activity.
 */
inline val Activity.tv_reconnect_btn_for_pairing_failed: android.widget.TextView
    get() = findViewById(R.id.tv_reconnect_btn_for_pairing_failed)

inline val Activity.tv_look_help_for_pairing_failed: android.widget.TextView
    get() = findViewById(R.id.tv_look_help_for_pairing_failed)
