/*
 * Lists the devices that can be shared, with a header row above the items. Each row has two
 * buttons. Check opens ActivityForSDShareCheck and share opens ActivityForSDInviteUser. Both pass
 * the row's gatewayUid under KEY_FOR_DEVICE_UID, which those screens read back in their initData.
 * Loading is started by refreshList from the base list activity.
 */
package iot.moershu.com.ui.device

import android.view.LayoutInflater
import android.view.View

import iot.moershu.com.R
import iot.moershu.com.adapter.AdapterForShareDeviceList
import iot.moershu.com.commonlib.base.BaseListActivity
import iot.moershu.com.commonlib.base.BaseRvAdapter
import iot.moershu.com.commonlib.utils.Constant
import iot.moershu.com.datalib.entity.ShareDevice
import iot.moershu.com.vm.ShareDeviceListVm

class ActivityForSDList : BaseListActivity<ShareDeviceListVm, ShareDevice>() {
    override fun initData() {
        super.initData()
        setDarkStatusBar(false)
        // Posting the refresh queues it on the list view's message queue, so it runs after the
        // current setup pass returns rather than in the middle of it.
        listView.post {
            refreshList()
        }
    }

    override fun createListAdapter(): BaseRvAdapter<*> {
        return AdapterForShareDeviceList(this, listData)
    }

    override fun initUi() {
        super.initUi()
        setCenterBg(R.color.al_eff2f7)
        setToolBarBg(R.color.al_47a6ff)
        setTitle(R.string.sd_text_for_can_share)
        setLeft1Content("", R.drawable.al_closestool_btn_back)
    }

    override fun xrvListOtherSet() {
        super.xrvListOtherSet()
        // The header is inflated with no parent, so its root layout attributes are not resolved
        // against a container before addHeaderView takes it.
        val headerView =
            LayoutInflater.from(this@ActivityForSDList).inflate(R.layout.header_for_share_device_list, null)
        listView.addHeaderView(headerView)
    }

    override fun initListener() {
        super.initListener()
        // The trailing ids name the child views whose clicks reach onViewInItemClick. If
        // listAdapter is still null, no listener is attached and the row buttons do nothing.
        listAdapter?.setOnRvViewInItemClickListener(object : BaseRvAdapter.OnRvViewInItemClickListener {
            override fun onViewInItemClick(view: View, position: Int) {
                when (view.id) {
                    R.id.tv_check_btn_for_sd_item -> {
                        // The row's gatewayUid is sent as the device uid that the next screen
                        // reads in its initData.
                        switchToActivity(ActivityForSDShareCheck::class.java, Pair(Constant.KEY_FOR_DEVICE_UID, listData[position].gatewayUid))
                    }
                    R.id.tv_share_btn_for_sd_item -> {
                        switchToActivity(ActivityForSDInviteUser::class.java, Pair(Constant.KEY_FOR_DEVICE_UID, listData[position].gatewayUid))
                    }
                }
            }
        }, R.id.tv_check_btn_for_sd_item, R.id.tv_share_btn_for_sd_item)
    }

    override fun clickResponse(view: View) {
    }

    override fun subscribeEvents() {
    }
}
