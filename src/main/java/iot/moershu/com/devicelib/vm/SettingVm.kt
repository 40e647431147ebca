/*
 * Binds a settings screen to one device, looked up by uid, and turns that device's attribute
 * values into LiveData flags. init must run first, because every other method reads the lateinit
 * operatedDevice. init also registers the view model as an observer of the device, and onCleared
 * removes it again. Deleting sends an HTTP request. The endpoint depends on whether the user owns
 * the device or only has it shared with them. On success, the device is removed from the global
 * list and deleteDeviceMld fires. sendCommand writes a single byte-typed data point to the device
 * over the TCP client.
 */
package iot.moershu.com.devicelib.vm

import android.text.TextUtils

import androidx.lifecycle.MutableLiveData

import com.velrivik.lib.itv.DataTypeEnum
import com.velrivik.lib.tsmart.entity.AttributeSend
import com.velrivik.lib.tsmart.interfaces.CommandCallback
import com.velrivik.lib.tsmart.interfaces.ICommandReceive
import com.velrivik.lib.tsmart.interfaces.TSmartTcp

import iot.moershu.com.commonlib.base.BaseViewModel
import iot.moershu.com.commonlib.base.CommonFormatCallBack
import iot.moershu.com.commonlib.utils.LogUtil
import iot.moershu.com.datalib.api.Api
import iot.moershu.com.datalib.entity.TBAttributeRec
import iot.moershu.com.datalib.entity.TBDevice
import iot.moershu.com.datalib.net.HttpRequestManager
import iot.moershu.com.datalib.tcp.MsAttributeIndex
import iot.moershu.com.datalib.utils.GlobalInfoManager

import java.util.ArrayList
import java.util.HashMap
import java.util.Observable
import java.util.Observer

/**
 * 设置vm
 */
class SettingVm : BaseViewModel(), Observer {
    /**
     * Set only by init; reading it before init throws UninitializedPropertyAccessException.
     */
    lateinit var operatedDevice: TBDevice

    /**
     * 解绑设备直播
     */
    val deleteDeviceMld = MutableLiveData<Boolean>()

    /**
     * 祈祷洗模式直播
     */
    val prayerCleanMld = MutableLiveData<Boolean>()

    /**
     * 节能模式直播
     */
    val saveEnergyMld = MutableLiveData<Boolean>()

    /**
     * 设备故障直播
     */
    val deviceFaultMld = MutableLiveData<Boolean>()

    /**
     * 是否入座直播
     */
    val deviceSitMld = MutableLiveData<Boolean>()

    fun init(deviceUid: String) {
        // Throws if no device with this uid is in the global list.
        operatedDevice = GlobalInfoManager.getDeviceByDeviceUid(deviceUid)!!
        operatedDevice.addObserver(this)
        // A java.util.Observable only calls update on a later notifyObservers, so the current
        // attribute map is pushed here once to seed every LiveData.
        update(operatedDevice, operatedDevice.attributeMap)
    }

    /**
     * 删除设备
     */
    fun deleteDevice() {
        // A userType of 0 takes the owner unbind path; any other value takes the shared-user path.
        if (operatedDevice.userType == 0) {//拥有者删除设备
            managerDeletedDevice(operatedDevice.deviceUid)
        } else {//该用户被分享
            beSharedUserDeleteDevice(operatedDevice.deviceUid)
        }
    }

    /**
     * 被分享者解除绑定
     */
    private fun beSharedUserDeleteDevice(deviceUid: String) {
        showLoading(true)
        val params = HashMap<String, Any>()
        params["uid"] = deviceUid
        HttpRequestManager.postRequest(Api.BE_SHARED_USER_DELETE_DEVICE, params, object :
            CommonFormatCallBack<Any?>(this) {
            override fun onSuccess(data: Any?) {
                super.onSuccess(data)
                // The local list is updated before the LiveData fires, so observers reacting to it
                // already see the device gone.
                deleteLocalDevice(deviceUid)
                deleteDeviceMld.value = true
            }
        })
    }

    /**
     * 管理者解除设备绑定
     */
    private fun managerDeletedDevice(deviceUid: String) {
        showLoading(true)
        val params = HashMap<String, Any>()
        params["uid"] = deviceUid
        // Throws if no user is logged in.
        val curUser = GlobalInfoManager.user!!
        params["userId"] = curUser.userId
        params["notifyDevice"] = 0
        params["notifyApp"] = 0
        HttpRequestManager.postRequest(Api.MANAGER_UNBIND_DEVICE, params, object :
            CommonFormatCallBack<Any?>(this) {
            override fun onSuccess(data: Any?) {
                super.onSuccess(data)
                deleteLocalDevice(deviceUid)
                deleteDeviceMld.value = true
            }
        })
    }

    /**
     * 删除本地设备
     */
    internal fun deleteLocalDevice(deviceUid: String) {
        // The size is read once before the loop. This holds only because the loop breaks straight
        // after removing an item. Only the first matching device is removed, and a uid with no
        // match leaves the list unchanged.
        val count = GlobalInfoManager.deviceList.size
        for (i in 0 until count) {
            val tbDevice = GlobalInfoManager.deviceList[i]
            if (tbDevice.deviceUid == deviceUid) {
                GlobalInfoManager.deviceList.removeAt(i)
                break
            }
        }
    }

    /**
     * Builds a one-element send list with the value as a decimal string. For example, index 5 and
     * value 1 give i=5, v="1", type BYTE.
     */
    fun sendCommand(index: Int, value: Int) {
        val attributeList = ArrayList<AttributeSend>()
        val attributeSend = AttributeSend()
        attributeSend.i = index
        attributeSend.v = "$value"
        val type = DataTypeEnum.BYTE
        attributeSend.t = type.value
        attributeList.add(attributeSend)
        LogUtil.i("发送指令==>index：$index;value:$value")
        val tSmartCloud = TSmartTcp.getTSmartCloud()
        tSmartCloud.sendDataPoint(operatedDevice, attributeList, false, object : CommandCallback {
            override fun onProgressMessage(receive: ICommandReceive) {
                // Only a result of 0 is logged; any other result is ignored.
                if (receive.result == 0) {
                    LogUtil.i("发送成功，index==>$index")
                }
            }
        })
    }

    override fun onCleared() {
        // Without this, the device would keep calling update on a cleared view model.
        operatedDevice.deleteObserver(this)
        super.onCleared()
    }

    /**
     * 故障
     */
    fun hasFaultForDeviceCurrent(): String {
        // With no warning data point, this returns an empty string; otherwise it returns the fault
        // text for the code.
        val attributeRec = operatedDevice.getDataPoint(MsAttributeIndex.Warning_Mes_INDEX)
        return if (attributeRec == null) {
            ""
        } else {
            val type = attributeRec.asUnsignedInt.toInt()
            getDeviceFaultByFaultType(type)
        }
    }

    /**
     * 是否入座
     */
    fun issit(): Boolean {
        val attributeRec = operatedDevice.getDataPoint(MsAttributeIndex.Sitting_State_INDEX)
        // Returns true only when the sitting data point exists and its value is exactly 1; a
        // missing point counts as not seated.
        return attributeRec != null && attributeRec.asUnsignedInt.toInt() == 1
    }

    override fun update(o: Observable?, arg: Any?) {
        // Notifications from other Observable types, or from a device other than the operated one,
        // are ignored.
        if (o is TBDevice && arg is Map<*, *>) {
            if (o.deviceUid == operatedDevice.deviceUid) {
                // The cast assumes the map is keyed by attribute index with TBAttributeRec values.
                val attributes = arg as Map<Int, TBAttributeRec>
                val attributeRec22 = attributes[MsAttributeIndex.Noz_Cleaning_INDEX]
                // An attribute missing from the map leaves its LiveData unchanged. Only the value
                // 1 maps to true, so a value of 2 sets false.
                if (attributeRec22 != null) {
                    val value = attributeRec22.asUnsignedInt
                    prayerCleanMld.value = value == 1L
                }
                val attributeRec24 = attributes[MsAttributeIndex.Ene_Sav_Swi_INDEX]
                if (attributeRec24 != null) {
                    val value = attributeRec24.asUnsignedInt
                    saveEnergyMld.value = value == 1L
                }
                val attributeRec27 = attributes[MsAttributeIndex.Warning_Mes_INDEX]
                if (attributeRec27 != null) {
                    val value = attributeRec27.asUnsignedInt
                    val type = value.toInt()
                    // A code with none of the mapped fault bits, including 0, sets false.
                    deviceFaultMld.value = !TextUtils.isEmpty(getDeviceFaultByFaultType(type))
                }
                val attributeRec15 = attributes[MsAttributeIndex.Sitting_State_INDEX]
                if (attributeRec15 != null) {
                    val value = attributeRec15.asUnsignedInt
                    val type = value.toInt()
                    deviceSitMld.value = type == 1
                }
            }
        }
    }

    /**
     * The listed masks are tested in ascending order. A code whose only set bits are unlisted,
     * such as 0x20 or 0x40, yields the empty string, which callers treat as no fault.
     */
    private fun getDeviceFaultByFaultType(type: Int): String {
        // A code with several fault bits set, such as 0x03, maps to its lowest known one.
        return when (listOf(0x01, 0x02, 0x04, 0x08, 0x10, 0x80).firstOrNull { type and it != 0 }) {
            0x01 -> "热模块无通讯"
            0x02 -> "热模块故障"
            0x04 -> "座温故障"
            0x08 -> "环温故障"
            0x10 -> "风温故障"
            0x80 -> "电机过载"
            else -> ""
        }
    }
}
