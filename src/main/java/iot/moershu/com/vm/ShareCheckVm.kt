/*
 * Lists the users a device is shared with and cancels individual shares. setDeviceUid must be
 * called before loadListData or cancelShare, because both read the lateinit deviceUid. A load
 * publishes the users and sets headerShowMld to true only when the list has entries. A failed load
 * publishes an empty list. cancelShare posts the device uid and the user id, and signals success
 * through cancelShareMld.
 */
package iot.moershu.com.vm

import androidx.lifecycle.MutableLiveData
import iot.moershu.com.commonlib.base.BaseListViewModel
import iot.moershu.com.commonlib.base.CommonFormatCallBack
import iot.moershu.com.datalib.api.Api
import iot.moershu.com.datalib.entity.ShareUser
import iot.moershu.com.datalib.net.HttpRequestManager

class ShareCheckVm : BaseListViewModel() {

    /**
     * Reading this before setDeviceUid throws UninitializedPropertyAccessException.
     */
    private lateinit var deviceUid: String
    val headerShowMld = MutableLiveData<Boolean>()
    val cancelShareMld = MutableLiveData<Boolean>()

    fun setDeviceUid(deviceUid: String) {
        this.deviceUid = deviceUid
    }

    /**
     * Like DeviceListVm, the page index is not sent, so the whole share list is requested each
     * time.
     */
    override fun loadListData(pageIndex: Int) {
        super.loadListData(pageIndex)

        val param = HashMap<String, Any>()
        param["uid"] = deviceUid
        HttpRequestManager.postRequest(
            Api.SHARE_USER_LIST,
            param,
            object : CommonFormatCallBack<ArrayList<ShareUser>>(this) {
                override fun onSuccess(data: ArrayList<ShareUser>?) {
                    super.onSuccess(data)
                    // Null data becomes an empty list, so the header flag is false and the list is
                    // never null on success.
                    val list = ArrayList<Any>()
                    if (null != data) {
                        list.addAll(data)
                    }
                    headerShowMld.value = list.isNotEmpty()
                    listData.value = list
                }

                override fun onFailure(code: Int, error: String?) {
                    super.onFailure(code, error)
                    // A failure shows an empty list instead of null, and the header flag keeps its
                    // last value.
                    listData.value = ArrayList()
                }

            }
        )

    }

    /**
     * Uses the same deviceUid as the list, so it only cancels shares for the device set through
     * setDeviceUid.
     */
    fun cancelShare(beSharedUserId: String) {
        showLoading(true)
        val param = HashMap<String, Any>()
        param["uid"] = deviceUid
        param["userId"] = beSharedUserId

        HttpRequestManager.postRequest(
            Api.MANAGER_CANCEL_SHARE,
            param,
            object : CommonFormatCallBack<Any>(this) {
                override fun onSuccess(data: Any?) {
                    super.onSuccess(data)
                    cancelShareMld.value = true
                }
            }
        )


    }

}
