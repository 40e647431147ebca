/*
 * Fetches one page of refer entries with the requested page index and the base class's pageSize. A
 * non-null response records its total count and publishes its rows. A null response sets the total
 * to 0 and publishes an empty list, while a failed request publishes null.
 */
package iot.moershu.com.vm

import iot.moershu.com.commonlib.base.BaseListViewModel
import iot.moershu.com.commonlib.base.CommonFormatCallBack
import iot.moershu.com.datalib.api.Api
import iot.moershu.com.datalib.entity.CommonPageList
import iot.moershu.com.datalib.entity.Refer
import iot.moershu.com.datalib.net.HttpRequestManager

class DiscoverReferVm : BaseListViewModel() {

    override fun loadListData(pageIndex: Int) {
        super.loadListData(pageIndex)

        val param = HashMap<String, Any>()
        // With a pageSize of 10, pageIndex 2 requests the second page of ten entries.
        param["page"] = pageIndex
        param["pageSize"] = pageSize

        HttpRequestManager.postRequest(
            Api.HEALTH_REFER_LIST,
            param,
            object : CommonFormatCallBack<CommonPageList<Refer>>(this) {
                override fun onSuccess(data: CommonPageList<Refer>?) {
                    super.onSuccess(data)
                    // The total passed to setTotal lets the base class decide whether more pages
                    // remain.
                    if (null != data) {
                        setTotal(data.total)
                        listData.value = data.rows
                    } else {
                        setTotal(0)
                        listData.value = ArrayList()
                    }
                }

                override fun onFailure(code: Int, error: String?) {
                    super.onFailure(code, error)
                    // Null, unlike the empty list on a null success, marks the load as failed.
                    listData.value = null
                }

            }
        )
    }


}
