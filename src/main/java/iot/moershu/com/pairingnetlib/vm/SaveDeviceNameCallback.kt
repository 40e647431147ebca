/*
 * On a successful rename request, runs the base success handling first, then sets saveNameMld on
 * the given view model to true.
 */
package iot.moershu.com.pairingnetlib.vm

import iot.moershu.com.commonlib.base.BaseViewModel
import iot.moershu.com.commonlib.base.CommonFormatCallBack

class SaveDeviceNameCallback(private val vm:PairingSuccessfullyVm,model: BaseViewModel) : CommonFormatCallBack<Any>(model) {
    override fun onSuccess(data:Any?) {
        super.onSuccess(data)
        vm.saveNameMld.value=true
    }
}
