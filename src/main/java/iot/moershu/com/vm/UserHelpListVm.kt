/*
 * Loads a paged list of help questions and decides whether the screen shows its header.
 * loadListData posts a fixed type with the page index and page size; the reply fills listData and
 * the inherited total. headerShowMld is then worked out from listData, so it has to be set after
 * listData.
 */
package iot.moershu.com.vm

import androidx.lifecycle.MutableLiveData
import iot.moershu.com.commonlib.base.BaseListViewModel
import iot.moershu.com.commonlib.base.CommonFormatCallBack
import iot.moershu.com.datalib.api.Api
import iot.moershu.com.datalib.entity.CommonPageList
import iot.moershu.com.datalib.entity.HelpQuestion
import iot.moershu.com.datalib.net.HttpRequestManager

class UserHelpListVm : BaseListViewModel() {
    /**
     * True only when the list just loaded holds at least one question, and false after a failed
     * request.
     */
    val headerShowMld: MutableLiveData<Boolean> = MutableLiveData()

    override fun loadListData(pageIndex: Int) {
        super.loadListData(pageIndex)
        val params = HashMap<String, Any>()
        params["type"] = 1
        params["page"] = pageIndex
        params["pageSize"] = pageSize
        HttpRequestManager.postRequest(
            Api.USER_HELP_LIST,
            params,
            object : CommonFormatCallBack<CommonPageList<HelpQuestion>>(this) {
                override fun onSuccess(data: CommonPageList<HelpQuestion>?) {
                    super.onSuccess(data)
                    if (data != null) {
                        total = data.total
                        listData.value = data.rows
                    } else {
                        // Resetting total to 0 keeps it in step with the empty list published on
                        // the next line.
                        total = 0
                        listData.value = ArrayList()
                    }
                    // Reads back the value set just above, so a reply with zero rows also hides
                    // the header.
                    headerShowMld.value = !listData.value.isNullOrEmpty()
                }

                override fun onFailure(code: Int, error: String?) {
                    super.onFailure(code, error)
                    listData.value = ArrayList()
                    headerShowMld.value = false
                }
            })
    }
}
