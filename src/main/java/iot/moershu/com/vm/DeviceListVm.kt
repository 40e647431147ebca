/*
 * Loads the user's devices and accepts device-share invitations through POST requests.
 * loadListData copies any returned devices into a fresh list. It replaces the shared
 * GlobalInfoManager.deviceList with that list and publishes it through listData.
 * receiveInviteShare turns on loading, posts the invite id, and signals success through
 * receiveInviteMld.
 */
package iot.moershu.com.vm

import androidx.lifecycle.MutableLiveData
import iot.moershu.com.commonlib.base.BaseListViewModel
import iot.moershu.com.commonlib.base.CommonFormatCallBack
import iot.moershu.com.datalib.api.Api
import iot.moershu.com.datalib.entity.TBDevice
import iot.moershu.com.datalib.net.HttpRequestManager
import iot.moershu.com.datalib.utils.GlobalInfoManager

class DeviceListVm : BaseListViewModel() {

    /**
     * Set to true only when accepting an invitation succeeds; observers react to that value.
     */
    val receiveInviteMld = MutableLiveData<Boolean>()

    /**
     * The pageIndex is passed to the base class but not sent in the request, so every call asks
     * for the full device list.
     */
    override fun loadListData(pageIndex: Int) {
        super.loadListData(pageIndex)
        val param = HashMap<String, Any>()
        param["companyId"] = "YOUR_COMPANY_ID"

        HttpRequestManager.postRequest(
            Api.DEVICE_LIST,
            param,
            object : CommonFormatCallBack<ArrayList<TBDevice>>(this) {
                override fun onSuccess(data: ArrayList<TBDevice>?) {
                    super.onSuccess(data)
                    // Copying into a new list turns a null response into an empty list, so the
                    // success path never publishes null.
                    val list = ArrayList<TBDevice>()
                    if (null != data) {
                        list.addAll(data)
                    }
                    // Clearing before adding keeps the global list an exact mirror of the latest
                    // response rather than an accumulation.
                    GlobalInfoManager.deviceList.clear()
                    GlobalInfoManager.deviceList.addAll(list)
                    listData.value = list
                }

                override fun onFailure(code: Int, error: String?) {
                    super.onFailure(code, error)
                    // A failure publishes null, so observers can tell a failed load from an empty
                    // one.
                    listData.value = null
                }

            }
        )
    }

    fun receiveInviteShare(id: String) {
        showLoading(true)
        // The request carries the invite id and a fixed flag of 1.
        val param = hashMapOf<String, Any>("inviteId" to id, "flag" to 1)
        HttpRequestManager.postRequest(Api.USER_ACCEPT_INVITATION, param, object : CommonFormatCallBack<Any>(this) {
            override fun onSuccess(data: Any?) {
                super.onSuccess(data)
                receiveInviteMld.value = true
            }
        })
    }

}
