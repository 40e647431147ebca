/*
 * Saves a device's new name: saveDeviceName shows loading and posts the uid and name to
 * Api.MODIFY_DEVICE_NAME. SaveDeviceNameCallback then sets saveNameMld to true when the request
 * succeeds.
 */
package iot.moershu.com.pairingnetlib.vm

import androidx.lifecycle.MutableLiveData
import iot.moershu.com.commonlib.base.BaseViewModel
import iot.moershu.com.datalib.api.Api
import iot.moershu.com.datalib.net.HttpRequestManager

class PairingSuccessfullyVm:BaseViewModel() {

val saveNameMld=MutableLiveData<Boolean>()

    fun saveDeviceName(deviceUid:String,deviceName:String){
        showLoading(true)
        HttpRequestManager.postRequest(Api.MODIFY_DEVICE_NAME, hashMapOf<String, Any>("uid" to deviceUid, "deviceName" to deviceName), SaveDeviceNameCallback(this, this))
    }
}
