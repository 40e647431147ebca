package iot.moershu.com.pairingnetlib.vm

import androidx.lifecycle.MutableLiveData
import iot.moershu.com.commonlib.base.BaseViewModel

class PairingSuccessfullyVm:BaseViewModel() {

val saveNameMld=MutableLiveData<Boolean>()

    fun saveDeviceName(deviceUid:String,deviceName:String){
        showLoading(true)
        // The name is not sent anywhere; success is posted after 1000 ms whatever the arguments
        // are.
        mHandler.postDelayed({

            saveNameMld.value=true
            showLoading(false)
        },1_000)
    }
}
