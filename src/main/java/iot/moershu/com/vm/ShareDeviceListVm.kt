/*
 * Fetches the devices that can be shared and publishes them to the inherited listData, which the
 * base list view model exposes to observers. No paging parameters are sent, so the whole list
 * comes back in one reply whatever page index is passed.
 */
package iot.moershu.com.vm

import iot.moershu.com.commonlib.base.BaseListViewModel
import iot.moershu.com.commonlib.base.CommonFormatCallBack
import iot.moershu.com.datalib.api.Api
import iot.moershu.com.datalib.entity.ShareDevice
import iot.moershu.com.datalib.net.HttpRequestManager

/**
 *description 设备分享 列表
 */

class ShareDeviceListVm : BaseListViewModel() {

    override fun loadListData(pageIndex: Int) {
        super.loadListData(pageIndex)
        val params = HashMap<String, Any>()
        HttpRequestManager.postRequest(
            Api.MANAGER_CAN_SHARE_DEVICE_LIST,
            params,
            object : CommonFormatCallBack<List<ShareDevice>>(this) {
                override fun onSuccess(data: List<ShareDevice>?) {
                    super.onSuccess(data)
                    val list = ArrayList<Any>()
                    // A null payload becomes an empty list rather than null, so observers receive
                    // a list either way.
                    if (data != null) {
                        list.addAll(data)
                    }
                    listData.value = list
                }

                override fun onFailure(code: Int, error: String?) {
                    super.onFailure(code, error)
                    listData.value = ArrayList()
                }
            })
    }
}
