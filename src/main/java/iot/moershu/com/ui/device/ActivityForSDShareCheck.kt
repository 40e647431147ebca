/*
 * Shows the users a device is currently shared with and lets each share be cancelled after a
 * confirmation popup. The device uid comes from the launch bundle and is handed to the view model
 * before the first load. Two view-model streams drive the UI. headerShowMld toggles the header
 * row. A true value on cancelShareMld reloads the list, so a removed user disappears.
 */
package iot.moershu.com.ui.device

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.lifecycle.Observer

import iot.moershu.com.R
import iot.moershu.com.adapter.AdapterForSharedUserList
import iot.moershu.com.commonlib.base.BasePopWindow
import iot.moershu.com.commonlib.base.BaseListActivity
import iot.moershu.com.commonlib.base.BaseRvAdapter
import iot.moershu.com.commonlib.utils.Constant
import iot.moershu.com.datalib.entity.ShareUser
import iot.moershu.com.pop.PopForCancelShareDevice
import iot.moershu.com.vm.ShareCheckVm

class ActivityForSDShareCheck : BaseListActivity<ShareCheckVm, ShareUser>() {
    private lateinit var deviceUid: String

    private lateinit var header: View

    /**
     * A single popup instance is created in initData and reused for every cancel tap.
     */
    internal lateinit var cancelSharePop: PopForCancelShareDevice
    override fun createListAdapter(): BaseRvAdapter<*> {
        return AdapterForSharedUserList(this, listData)
    }

    override fun initData() {
        super.initData()
        setDarkStatusBar(false)
        deviceUid = bundle.getString(Constant.KEY_FOR_DEVICE_UID, "")
        cancelSharePop = PopForCancelShareDevice(this)
        // The uid must reach the view model before loadListData runs, so the first load targets
        // this device.
        vm.setDeviceUid(deviceUid)

        // The first load is started here directly, with argument 1.
        vm.loadListData(1)
    }

    override fun initUi() {
        super.initUi()
        setCenterBg(R.color.al_eff2f7)
        setToolBarBg(R.color.al_47a6ff)
        setTitle(R.string.sd_text_for_share_check)
        setLeft1Content("", R.drawable.al_closestool_btn_back)
    }

    override fun xrvListOtherSet() {
        super.xrvListOtherSet()
        // The headerShowMld observer writes to this lateinit field. If it fired before this
        // assignment, Kotlin would throw UninitializedPropertyAccessException.
        header = LayoutInflater.from(this).inflate(R.layout.header_for_share_check, null)
        // The header starts hidden and stays hidden until the view model emits true.
        header.visibility = View.GONE
        listView.addHeaderView(header)

        // The shared empty layout is reused with its text replaced, so an empty list shows a
        // no-shared-users message.
        val emptyView = LayoutInflater.from(this@ActivityForSDShareCheck).inflate(R.layout.al_common_empty_layout, null)
        emptyView.findViewById<TextView>(R.id.tv_empty_text_for_common_empty)
            .text = resources.getString(R.string.sd_text_for_no_share_user)
        addEmptyView(emptyView)
    }

    override fun subscribeEvents() {
        vm.headerShowMld.observe(this@ActivityForSDShareCheck, Observer { t ->
            header.visibility = if (t) View.VISIBLE else View.GONE
        })
        // Only a successful cancel reloads the list. A false value leaves the current rows as they
        // are.
        vm.cancelShareMld.observe(this@ActivityForSDShareCheck, Observer { t ->
            if (t) refreshList()
        })
    }

    override fun initListener() {
        super.initListener()
        listAdapter?.setOnRvViewInItemClickListener(object : BaseRvAdapter.OnRvViewInItemClickListener {
            override fun onViewInItemClick(view: View, position: Int) {
                when (view.id) {
                    R.id.tv_cancel_btn_for_shared_user_item -> {
                        cancelSharePop.initPopShow(object : BasePopWindow.OperationPopListener() {
                            override fun onSure(vararg objects: Any?) {
                                super.onSure(*objects)
                                // The userId is read from listData when the user confirms, not
                                // when the cancel button is tapped.
                                vm.cancelShare(listData[position].userId)
                            }
                        })
                    }
                }
            }
        }, R.id.tv_cancel_btn_for_shared_user_item)
    }

    override fun clickResponse(view: View) {
    }
}
