// Stand-in for the kotlin-android-extensions plugin (kotlinx.android.synthetic), which can't run in
// this Maven build: the view accessors it would generate for layout activity_for_ad_pairing_successfully.xml, written out.
@file:Suppress("PackageDirectoryMismatch")

package kotlinx.android.synthetic.main.activity_for_ad_pairing_successfully

import android.app.Activity
import iot.moershu.com.R

/**
 * Looks the view up on every read; the plugin's accessors cache it per activity.
 */
inline val Activity.iet_name_frame_for_pairing_successfully: com.xb.viewlib.widget.InputEditText
    get() = findViewById(R.id.iet_name_frame_for_pairing_successfully)

inline val Activity.tv_save_btn_for_pairing_successfully: android.widget.TextView
    get() = findViewById(R.id.tv_save_btn_for_pairing_successfully)
