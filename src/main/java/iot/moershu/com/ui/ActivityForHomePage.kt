/*
 * Hosts three fragments in a view pager under a radio-group bottom bar, keeps the two in step in
 * both directions, and turns back presses into a double-press-to-exit. Tapping a radio button sets
 * the pager's current item, and swiping the pager checks the matching button. The three fragments
 * are created once per activity instance and handed to the pager by position through the inner
 * adapter. The first back press shows a toast and records the time, and a second press within two
 * seconds ends the process.
 */
package iot.moershu.com.ui

import android.util.DisplayMetrics
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import iot.moershu.com.R
import iot.moershu.com.commonlib.base.BaseActivity
import iot.moershu.com.commonlib.base.BaseViewModel
import iot.moershu.com.commonlib.imllistener.CommonOnPageChangeListener
import iot.moershu.com.commonlib.utils.ActivityManager
import iot.moershu.com.ui.device.FragmentForDevice
import iot.moershu.com.ui.discover.FragmentForDiscover
import iot.moershu.com.ui.mine.FragmentForMine
import kotlinx.android.synthetic.main.activity_for_home_page.*
import kotlin.system.exitProcess

open class ActivityForHomePage : BaseActivity<BaseViewModel>() {

    private val deviceFragment = FragmentForDevice.newInstance()

    private val discoverFragment = FragmentForDiscover.newInstance()

    private val mineFragment = FragmentForMine.newInstance()

    /**
     * 退出应用时的时间
     * */
    private var mExitTime: Long = 0

    override fun loadLayoutRes(): Int = R.layout.activity_for_home_page

    override fun initData() {
        super.initData()
        setDarkStatusBar(false)
    }

    override fun initUi() {
        super.initUi()
        setToolBarShow(false)

        vp_fragment_container_for_home.adapter = MFragmentAdapter(supportFragmentManager)
        // With only three pages, a limit of 3 keeps every page retained, so switching tabs does
        // not recreate fragment views.
        vp_fragment_container_for_home.offscreenPageLimit = 3
    }

    override fun clickResponse(view: View) {
    }

    override fun initListener() {
        // The ids map to positions 0, 1 and 2 in the same order as the adapter; the page listener
        // below maps them back the same way.
        rg_navigation_bar_container_for_home.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.rb_device_for_home -> vp_fragment_container_for_home.currentItem = 0
                R.id.rb_discover_for_home -> vp_fragment_container_for_home.currentItem = 1
                R.id.rd_mine_for_home -> vp_fragment_container_for_home.currentItem = 2
            }
        }

        vp_fragment_container_for_home.addOnPageChangeListener(object : CommonOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                when (position) {
                    0 -> rg_navigation_bar_container_for_home.check(R.id.rb_device_for_home)
                    1 -> rg_navigation_bar_container_for_home.check(R.id.rb_discover_for_home)
                    2 -> rg_navigation_bar_container_for_home.check(R.id.rd_mine_for_home)
                }
            }
        })
    }

    override fun subscribeEvents() {
    }

    /**
     * Returns true only when the container's measured height equals the display's pixel height;
     * before layout the height is 0, so it returns false then.
     */
    open fun isConsistentHeight(): Boolean {
        val height = cl_home_page_container.height
        val dm = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(dm)
        return height == dm.heightPixels
    }

    private inner class MFragmentAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

        /**
         * Must match the three positions handled by both listeners in initListener.
         */
        override fun getCount(): Int = 3

        override fun getItem(position: Int): Fragment {
            return when (position) {
                0 -> deviceFragment
                1 -> discoverFragment
                else -> mineFragment
            }
        }
    }

    override fun onBackPressed() {
        exit()
    }

    /**
     * 判断用户是否要退出应用
     * */
    private fun exit() {
        // With mExitTime at 0 the first press always shows the toast; a second press 1200 ms later
        // takes the else branch, but one 2500 ms later shows the toast again and resets the timer.
        if (System.currentTimeMillis() - mExitTime > 2000) {
            playToast(resources.getString(R.string.exit_with_double_click), 1)
            mExitTime = System.currentTimeMillis()
        } else {
            // The finally block kills the process even if closing the other activities throws.
            finish()
            //关闭所有Activity
            try {
                ActivityManager.getManager().closeAllActivity();
            } catch (e: Exception) {
                e.printStackTrace();
            } finally {
                //杀死该应用进程
                android.os.Process.killProcess(android.os.Process.myPid())
                exitProcess(0)
            }
        }
    }

}
