/*
 * Shows the user's devices as a list under a header that holds a title and an add icon, with a
 * separate empty view that has its own add button. The first load happens in lazyLoad through
 * refreshList. After that, the list is kept current in two ways: EventBus events (registered in
 * initData, unregistered in onDestroy) and the view model's receiveInviteMld. Add and share events
 * reload from the source, while delete and rename events rebuild listData from GlobalInfoManager's
 * device list. Every click is routed to clickResponse, which branches on the clicked view to open
 * the add/share pop, start adding a device, or retry.
 */
package iot.moershu.com.ui.device

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager

import iot.moershu.com.R
import iot.moershu.com.adapter.AdapterForDeviceList
import iot.moershu.com.commonlib.arouter.RouterRuler
import iot.moershu.com.commonlib.base.BaseListFragment
import iot.moershu.com.commonlib.base.BaseRvAdapter
import iot.moershu.com.commonlib.event.EventData
import iot.moershu.com.commonlib.utils.Constant
import iot.moershu.com.commonlib.utils.DensityUtil
import iot.moershu.com.datalib.entity.TBDevice
import iot.moershu.com.datalib.utils.GlobalInfoManager
import iot.moershu.com.devicelib.utils.DlConstant
import iot.moershu.com.pairingnetlib.utils.PlConstant
import iot.moershu.com.pop.PopForAddAndShare
import iot.moershu.com.ui.ActivityForHomePage
import iot.moershu.com.vm.DeviceListVm

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 设备列表
 */
class FragmentForDevice : BaseListFragment<DeviceListVm, TBDevice>() {

    //显示在标题的TextView
    private lateinit var tvTitle: TextView

    //header里面的添加按钮
    private lateinit var ivAddIcon: ImageView

    //当列表为空时的添加按钮
    private var tvAddBtn: TextView ?= null

    /**
     * Created in initData and positioned in xrvListOtherSet, so it must exist before the header is
     * set up.
     */
    private lateinit var addSharePop: PopForAddAndShare

    companion object {
        fun newInstance(): FragmentForDevice {
            val args = Bundle()
            val fragment =
                FragmentForDevice()
            fragment.arguments = args
            return fragment
        }
    }

    override fun initData() {
        super.initData()
        EventBus.getDefault().register(this)
        // activity!! throws if the fragment is not attached when initData runs.
        addSharePop = PopForAddAndShare(activity!!)
    }

    override fun lazyLoad() {
        super.lazyLoad()
        refreshList()
    }

    override fun createListAdapter(): BaseRvAdapter<*> {
        // A vertical linear layout for the device rows.
        layoutManager = LinearLayoutManager(activity)
        return AdapterForDeviceList(context!!, listData)
    }

    override fun xrvListOtherSet() {
        super.xrvListOtherSet()
        val headerView =
            LayoutInflater.from(context).inflate(R.layout.device_fragment_header, null)
        // Sizes the header's placeholder to the status bar height so the title is not drawn under
        // the status bar.
        headerView.findViewById<View>(R.id.v_status_bar_place_holder_for_device).layoutParams.height =
            DensityUtil.getStatusHeight(activity)
        tvTitle = headerView.findViewById(R.id.tv_title_for_device)
        ivAddIcon =headerView.findViewById(R.id.iv_add_icon_for_device)
        addContentHeader(headerView)
        // Opens the pop below the header, offset from the left by the screen width minus 115dp;
        // for example, on a 1080px screen at density 3 the offset is 1080 − 345 = 735px.
        addSharePop.setDrawDown(true).setRelateView(headerView)
            .setxOffSet(DensityUtil.getScreenWidth(context) - DensityUtil.dip2px(context, 115))

    }

    /**
     * MAIN delivery keeps the listData and adapter changes below on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventMethod(event: EventData) {
        when (event.action) {
            // A finished pairing or an accepted share can add devices, so the list is fetched
            // again.
            PlConstant.EVENT_ACTION_FOR_ADD_DEVICE_HAS_FINISHED, Constant.EVENT_ACTION_FOR_AGREE_DEVICE_SHARE_SUCCESSFULLY -> {
                refreshList()
            }
            DlConstant.EVENT_ACTION_FOR_DELETE_DEVICE_SUCCESSFULLY, DlConstant.EVENT_ACTION_FOR_RENAME_DEVICE_SUCCESSFULLY -> {
                // Delete and rename rebuild the rows from GlobalInfoManager's device list without
                // a new request; the adapter is then told the whole set changed.
                listData.clear()
                listData.addAll(GlobalInfoManager.getDeviceList())
                listAdapter?.notifyDataSetChanged()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in initData; events keep arriving until the fragment itself
        // is destroyed.
        EventBus.getDefault().unregister(this)
    }

    override fun subscribeEvents() {
        // Observed with the fragment as lifecycle owner; only a true value triggers a reload.
        vm.receiveInviteMld.observe(this, Observer<Boolean> {
            if (it) {
                refreshList()
            }
        })
    }

    override fun addEmptyView() {
        val emptyView = LayoutInflater.from(context).inflate(R.layout.device_fragment_empty, null)
        // Kept nullable because it exists only once the empty view has been inflated; its click
        // goes to clickResponse through this fragment.
        tvAddBtn = emptyView.findViewById(R.id.tv_submit_btn_for_feedback)
        Log.e("FragmentForDevice","tvAddBtn===="+tvAddBtn)
        tvAddBtn?.setOnClickListener(this)
        addEmptyView(emptyView)

    }

    override fun initListener() {
        super.initListener()

        // ivAddIcon is lateinit and assigned in xrvListOtherSet, so this throws if that setup has
        // not run first.
        ivAddIcon.setOnClickListener(this)

        listAdapter?.setOnRvItemClickListener(object : BaseRvAdapter.OnRvItemClickListener {
            override fun onItemClick(v: View, position: Int) {
                // Defaults to true when the host is not ActivityForHomePage; otherwise the home
                // page's answer is passed on to the device page.
                var isConsistent = true
                if (activity is ActivityForHomePage) {
                    isConsistent = (activity as ActivityForHomePage).isConsistentHeight()
                }
                // Opens the device page for the tapped row's deviceUid, taking the position
                // straight as an index into listData.
                RouterRuler.getInstance().startToDeviceHomePage(
                    activity!!,
                    listData[position].deviceUid,
                    isConsistent
                )
            }
        })

    }

    override fun clickResponse(view: View) {
        when (view) {
            // The when compares the clicked view against each field; while tvAddBtn is still null,
            // its branch can never match.
            ivAddIcon -> {
                addSharePop.initPopShow(object : PopForAddAndShare.AddShareListener() {
                    override fun onAddDevice() {
                        super.onAddDevice()
                        RouterRuler.getInstance().startToAddDeviceHomePage(activity!!)
                    }

                    override fun onShareDevice() {
                        super.onShareDevice()
                        // Share goes to ActivityForSDList rather than through RouterRuler.
                        switchToActivity(
                            ActivityForSDList::class.java
                        )
                    }
                })
            }
            tvAddBtn ->{
                RouterRuler.getInstance().startToAddDeviceHomePage(activity!!)
            }
            // tvTryAgain reloads the list with the same refreshList used for the first load.
            tvTryAgain -> {
                refreshList()
            }
            else -> {
            }
        }
    }


}
