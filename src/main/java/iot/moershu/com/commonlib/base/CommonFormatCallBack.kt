/*
 * Request callback base: hides loading on success and failure; on failure it toasts a non-empty
 * server message when useServiceRemind allows, then calls the ViewModel's onFailure.
 */
package iot.moershu.com.commonlib.base

import android.text.TextUtils

import iot.moershu.com.datalib.net.HttpFormatCallback

open class CommonFormatCallBack<T>(private val vm:BaseViewModel):HttpFormatCallback<T>(){

    override fun onSuccess(data: T?) {
        vm.showLoading(false)
    }

    override fun onFailure(code: Int, error: String?) {
        vm.showLoading(false)
        if(!TextUtils.isEmpty(error) && vm.useServiceRemind) vm.showToast(error!!)
        vm.onFailure(code, error)
    }
}
