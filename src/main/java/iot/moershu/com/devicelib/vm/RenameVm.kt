/*
 * Renames a device on the server through an HTTP POST, with loading shown first. On success it
 * updates the locally cached device's name and then signals renameMld.
 */
package iot.moershu.com.devicelib.vm

import androidx.lifecycle.MutableLiveData
import iot.moershu.com.commonlib.base.CommonFormatCallBack
import iot.moershu.com.commonlib.base.BaseViewModel
import iot.moershu.com.datalib.api.Api
import iot.moershu.com.datalib.net.HttpRequestManager
import iot.moershu.com.datalib.utils.GlobalInfoManager

class RenameVm : BaseViewModel() {

    val renameMld = MutableLiveData<Boolean>()

    fun renameDevice(newName: String, deviceId: String) {
        showLoading(true)
        val params = HashMap<String, Any>()
        params["deviceId"] = deviceId
        params["deviceName"] = newName
        HttpRequestManager.postRequest(
            Api.MODIFY_DEVICE_NAME2,
            params,
            object : CommonFormatCallBack<Any>(this) {
                override fun onSuccess(data: Any?) {
                    super.onSuccess(data)
                    // The cached device is renamed only if it is known locally. An unknown
                    // deviceId still signals success.
                    GlobalInfoManager.getDeviceByDeviceId(deviceId)?.let {
                        it.deviceName = newName
                    }
                    renameMld.value = true
                }
            }
        )
    }
}
