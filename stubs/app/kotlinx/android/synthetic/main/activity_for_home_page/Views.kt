// Stand-in for the kotlin-android-extensions plugin (kotlinx.android.synthetic), which can't run in
// this Maven build: the view accessors it would generate for layout activity_for_home_page.xml, written out.
@file:Suppress("PackageDirectoryMismatch")

package kotlinx.android.synthetic.main.activity_for_home_page

import android.app.Activity
import iot.moershu.com.R

/**
 * Looks the view up on every read; the plugin's accessors cache it per activity.
 */
inline val Activity.cl_home_page_container: androidx.constraintlayout.widget.ConstraintLayout
    get() = findViewById(R.id.cl_home_page_container)

inline val Activity.vp_fragment_container_for_home: androidx.viewpager.widget.ViewPager
    get() = findViewById(R.id.vp_fragment_container_for_home)

inline val Activity.v_navigation_divider_for_home: android.view.View
    get() = findViewById(R.id.v_navigation_divider_for_home)

inline val Activity.rg_navigation_bar_container_for_home: android.widget.RadioGroup
    get() = findViewById(R.id.rg_navigation_bar_container_for_home)

inline val Activity.rb_device_for_home: android.widget.RadioButton
    get() = findViewById(R.id.rb_device_for_home)

inline val Activity.rb_discover_for_home: android.widget.RadioButton
    get() = findViewById(R.id.rb_discover_for_home)

inline val Activity.rd_mine_for_home: android.widget.RadioButton
    get() = findViewById(R.id.rd_mine_for_home)
