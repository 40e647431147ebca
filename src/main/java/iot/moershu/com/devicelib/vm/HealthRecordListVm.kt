/*
 * Loads pages of health records for one device and deletes single records through HTTP POST calls,
 * publishing the results to LiveData. initParam must run before loadListData, because deviceId is
 * lateinit and isMyDevice is a notNull delegate, and both throw when read before they are set.
 * Each page result sets total and replaces listData with that page's rows, and a failed request
 * publishes an empty list.
 */
package iot.moershu.com.devicelib.vm

import androidx.lifecycle.MutableLiveData
import iot.moershu.com.commonlib.base.BaseListViewModel
import iot.moershu.com.commonlib.base.CommonFormatCallBack
import iot.moershu.com.datalib.api.Api
import iot.moershu.com.datalib.entity.CommonPageList
import iot.moershu.com.datalib.entity.HealthRecord
import iot.moershu.com.datalib.net.HttpRequestManager
import kotlin.properties.Delegates

class HealthRecordListVm : BaseListViewModel() {

    private lateinit var deviceId: String

    fun initParam(deviceId: String, isMyDevice: Boolean) {
        this.deviceId = deviceId
        this.isMyDevice = isMyDevice
    }

    val deleteRecordMld = MutableLiveData<Boolean>()

    private var isMyDevice: Boolean by Delegates.notNull()

    override fun loadListData(pageIndex: Int) {
        super.loadListData(pageIndex)
        val params = HashMap<String, Any>()
        params["productId"] = "YOUR_PRODUCT_ID"
        params["deviceId"] = deviceId
        // The server receives the isMyDevice flag under the key hasUserId.
        params["hasUserId"] = isMyDevice
        params["pageNumber"] = pageIndex
        params["pageSize"] = pageSize
        HttpRequestManager.postRequest(
            Api.GET_HISTORY_HEALTH_RECORD,
            params,
            object : CommonFormatCallBack<CommonPageList<HealthRecord>>(this) {
                override fun onSuccess(data: CommonPageList<HealthRecord>?) {
                    super.onSuccess(data)
                    val list = arrayListOf<Any>()
                    // A null body still publishes an empty list but leaves total at its previous
                    // value.
                    if (data != null) {
                        total = data.total
                        list.addAll(data.rows)
                    }
                    listData.value = list
                }

                override fun onFailure(code: Int, error: String?) {
                    super.onFailure(code, error)
                    listData.value = arrayListOf()
                }
            }
        )
    }

    /**
     * Only the success path sets deleteRecordMld here, and any failure is left to the base
     * callback.
     */
    fun deleteRecord(recordId: String) {
        showLoading(true)
        val params = HashMap<String, Any>()
        params["productId"] = "YOUR_PRODUCT_ID"
        params["id"] = recordId
        HttpRequestManager.postRequest(
            Api.DELETE_HELTH_REPORT,
            params,
            object : CommonFormatCallBack<Any>(this) {
                override fun onSuccess(data: Any?) {
                    super.onSuccess(data)
                    deleteRecordMld.value = true
                }
            }
        )
    }
}
