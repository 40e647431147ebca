// Stand-in for the kotlin-android-extensions plugin (kotlinx.android.synthetic), which can't run in
// this Maven build: the view accessors it would generate for layout activity_for_common_web_page.xml, written out.
@file:Suppress("PackageDirectoryMismatch")

package kotlinx.android.synthetic.main.activity_for_common_web_page

import android.app.Activity
import iot.moershu.com.R

/**
 * Looks the view up on every read; the plugin's accessors cache it per activity.
 */
inline val Activity.cl_loading_successfully: androidx.constraintlayout.widget.ConstraintLayout
    get() = findViewById(R.id.cl_loading_successfully)

inline val Activity.wv_h5_content: android.webkit.WebView
    get() = findViewById(R.id.wv_h5_content)

inline val Activity.pb_web_loading_progress: android.widget.ProgressBar
    get() = findViewById(R.id.pb_web_loading_progress)

inline val Activity.cl_loading_failure: androidx.constraintlayout.widget.ConstraintLayout
    get() = findViewById(R.id.cl_loading_failure)

inline val Activity.tv_load_failure_for_web_page: android.widget.TextView
    get() = findViewById(R.id.tv_load_failure_for_web_page)

inline val Activity.tv_click_try_again_btn: android.widget.TextView
    get() = findViewById(R.id.tv_click_try_again_btn)
