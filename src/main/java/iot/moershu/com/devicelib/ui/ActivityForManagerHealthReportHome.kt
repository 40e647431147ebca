/*
 * Shows two pages of the health record fragment in a ViewPager and keeps a RadioGroup title bar in
 * step with the visible page. initData reads the device uid from the bundle and creates both
 * fragments before setting the adapter, because the adapter's getItem returns those lateinit
 * fields. The first fragment gets the flag true and the second gets false. Checking a radio button
 * moves the pager, and swiping the pager checks the matching button. The two listeners don't loop,
 * because ViewPager reports a selection only when the page actually changes.
 */
package iot.moershu.com.devicelib.ui

import android.view.View
import android.widget.RadioGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import iot.moershu.com.commonlib.base.BaseActivity
import iot.moershu.com.commonlib.base.BaseViewModel
import iot.moershu.com.commonlib.imllistener.CommonOnPageChangeListener
import iot.moershu.com.commonlib.utils.Constant
import iot.moershu.com.devicelib.R

class  ActivityForManagerHealthReportHome : BaseActivity<BaseViewModel>(){
    private lateinit var myRecordFragment: FragmentForHealthRecord
    private lateinit var deviceRecordFragment: FragmentForHealthRecord

    override fun loadLayoutRes(): Int {
        return R.layout.activity_for_health_report_home
    }

    override fun initData() {
        super.initData()
        setDarkStatusBar(false)
        // Falls back to an empty string when the key is absent, so both fragments always receive a
        // non-null uid.
        val deviceUid = bundle.getString(Constant.KEY_FOR_DEVICE_UID, "")
        myRecordFragment = FragmentForHealthRecord.newInstance(deviceUid,true)
        deviceRecordFragment = FragmentForHealthRecord.newInstance(deviceUid,false)

        val mViewPager = findViewById<ViewPager>(R.id.vp_content_container_for_manager_record)
        mViewPager.adapter = MFragmentAdapter(supportFragmentManager)
        // With only two pages, a limit of 2 keeps both fragments attached, so switching tabs
        // doesn't rebuild either page.
        mViewPager.offscreenPageLimit = 2
    }

    override fun initUi() {
        super.initUi()
        setCenterBg(R.color.dl_eff2f7)
        setToolBarBg(R.color.dl_47a6ff)
        setTitle(R.string.hrc_text_for_measure_record)
        setLeft1Content("", R.drawable.dl_closestool_btn_back)
    }

    override fun initListener() {
        // Radio ids other than the two known buttons are ignored, and the pager indexes 0 and 1
        // match the adapter's positions.
        findViewById<RadioGroup>(R.id.rg_title_bar_container_for_manager_record).setOnCheckedChangeListener { _, i ->
            when(i){
                R.id.rb_my_record_for_manager_record ->{
                    findViewById<ViewPager>(R.id.vp_content_container_for_manager_record).currentItem = 0
                }
                R.id.rb_device_record_for_manager_record ->{
                    findViewById<ViewPager>(R.id.vp_content_container_for_manager_record).currentItem = 1
                }
            }
        }
        findViewById<ViewPager>(R.id.vp_content_container_for_manager_record).addOnPageChangeListener(object : CommonOnPageChangeListener(){
            // Only positions 0 and 1 can arrive here, since getCount returns 2.
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                when(position){
                    0 -> {
                        findViewById<RadioGroup>(R.id.rg_title_bar_container_for_manager_record).check(R.id.rb_my_record_for_manager_record)
                    }
                    1 -> {
                        findViewById<RadioGroup>(R.id.rg_title_bar_container_for_manager_record).check(R.id.rb_device_record_for_manager_record)
                    }
                }
            }
        })
    }

    override fun clickResponse(view: View) {
    }

    override fun subscribeEvents() {

    }

    /**
     * Hands out the two fragment instances built in initData instead of creating new ones, and any
     * position other than 0 maps to the second fragment.
     */
    private inner class MFragmentAdapter constructor(fm: FragmentManager) : FragmentPagerAdapter(fm){

        override fun getItem(position: Int): Fragment {
            return if (position == 0) {
                myRecordFragment
            }else{
                deviceRecordFragment
            }
        }

        override fun getCount(): Int {
            return 2
        }

    }

}
