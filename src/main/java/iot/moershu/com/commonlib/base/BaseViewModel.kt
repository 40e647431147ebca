/*
 * Base ViewModel whose LiveData fields carry failures, toasts, loading state and device-share
 * results to the observing screen, filled by request callbacks such as CommonFormatCallBack. They
 * are set by value assignment, so calls must happen on the main thread. mHandler's pending
 * callbacks are all removed in onCleared.
 */
package iot.moershu.com.commonlib.base

import android.os.Handler
import android.os.Looper
import android.text.TextUtils

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.google.gson.JsonObject

import iot.moershu.com.datalib.api.Api
import iot.moershu.com.datalib.net.HttpRequestManager

/**
 * ViewModel 父类
 */
open class BaseViewModel : ViewModel(){
    var useServiceRemind=true//在需要失败的提示是否使用来自服务端的提示，默认是使用的
    val dealWithFailure=MutableLiveData<String>()
    val toastShow=MutableLiveData<String>()
    val loadingShow=MutableLiveData<Boolean>()
    //关于设备分享的处理
    val dealDeviceShareMld=MutableLiveData<Boolean>()

    val mHandler= Handler(Looper.getMainLooper())


    fun onFailure(errorCode:Int, errorMsg:String?){
        // Packs the pair as "code,message", leaving the message empty when errorMsg is null or
        // empty; 404 with null gives "404,".
        dealWithFailure.value="$errorCode,${if(TextUtils.isEmpty(errorMsg))"" else errorMsg}"
    }

    fun showLoading(isShow:Boolean){
        loadingShow.value=isShow
    }

    fun showToast(text:String){
        toastShow.value=text
    }

    public override fun onCleared() {
        mHandler.removeCallbacksAndMessages(null)
        super.onCleared()
    }

    /**
     *请求分享设备
     */
    fun dealDeviceShare(inviteId:String,flag:Int){
        val map= hashMapOf<String,Any>("inviteId" to inviteId,"flag" to flag)
        HttpRequestManager.postRequest(Api.USER_ACCEPT_INVITATION,map,object : CommonFormatCallBack<JsonObject>(this){
            override fun onSuccess(data: JsonObject?) {
                super.onSuccess(data)
                // Set after the base callback has hidden the loading state.
                dealDeviceShareMld.value=true
            }
        })
    }
}
