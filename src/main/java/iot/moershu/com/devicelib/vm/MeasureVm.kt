/*
 * Links one TCP-connected device to the measuring screen. init looks up the device by uid and
 * registers this view model as its java.util Observer, and onCleared removes it again. update
 * takes each incoming data-point map and splits it into LiveData for status, response time, result
 * text, failure reason and fault type. sendCommand and sendUserId push single attribute values to
 * the device through the TSmartTcp cloud client and log only acknowledgements with result 0. Call
 * init before any other method, because operatedDevice is lateinit.
 */
package iot.moershu.com.devicelib.vm

import androidx.lifecycle.MutableLiveData
import com.velrivik.lib.itv.DataTypeEnum
import com.velrivik.lib.tsmart.entity.AttributeSend
import com.velrivik.lib.tsmart.interfaces.CommandCallback
import com.velrivik.lib.tsmart.interfaces.ICommandReceive
import com.velrivik.lib.tsmart.interfaces.TSmartTcp
import iot.moershu.com.commonlib.base.BaseViewModel
import iot.moershu.com.commonlib.utils.LogUtil
import iot.moershu.com.datalib.entity.TBAttributeRec
import iot.moershu.com.datalib.entity.TBDevice
import iot.moershu.com.datalib.tcp.MsAttributeIndex
import iot.moershu.com.datalib.tcp.MsAttributeValue
import iot.moershu.com.datalib.utils.GlobalInfoManager
import java.util.Observable
import java.util.Observer

class MeasureVm : BaseViewModel(), Observer {

    private lateinit var operatedDevice: TBDevice

    val responseTimeMld = MutableLiveData<Int>()
    val measureStatusMld = MutableLiveData<Int>()
    val measureResultMld = MutableLiveData<String>()
    val measureFailureMld = MutableLiveData<String>()
    val measureFaultMld = MutableLiveData<String>()
    /**
     * Each property already compiles to a JVM getter with this same signature, so these explicit
     * getters get different JVM names to avoid a clash. From Kotlin they return the same LiveData.
     */
    @JvmName("measureStatus") fun getMeasureStatusMld() = measureStatusMld
    @JvmName("measureFailure") fun getMeasureFailureMld() = measureFailureMld
    @JvmName("measureFault") fun getMeasureFaultMld() = measureFaultMld

    fun init(deviceUid: String) {
        // Throws if no device with this uid is known, because the lookup result is forced
        // non-null.
        operatedDevice = GlobalInfoManager.getDeviceByDeviceUid(deviceUid)!!
        operatedDevice.addObserver(this)
    }

    fun sendCommand(index: Int, value: Int) {
        val params = arrayListOf<AttributeSend>()
        val dataType = DataTypeEnum.BYTE
        AttributeSend().also {
            it.i = index
            // The value travels as decimal text tagged with the BYTE type, so a value of 3 is sent
            // as "3".
            it.v = "" + value.toString()
            it.t = dataType.value
            params.add(it)
        }
        LogUtil.i("发送指令==>index：$index;value:$value")
        TSmartTcp.getTSmartCloud().sendDataPoint(operatedDevice, params, false, object :
            CommandCallback {
            override fun onProgressMessage(receive: ICommandReceive) {
                // Only a result of 0 is logged, and any other result is silently ignored.
                if (receive.result == 0) {
                    LogUtil.i("发送成功，index==>$index")
                }
            }

        })
    }

    // Data point 29 carries the current user id
    fun sendUserId() {
        val params = arrayListOf<AttributeSend>()
        val dataType = DataTypeEnum.VARCHAR
        AttributeSend().also {
            it.i = MsAttributeIndex.Send_userId_to_Device
            val user = GlobalInfoManager.getUser()
            // With no logged-in user, an empty userId is sent.
            val userId = user?.userId ?: ""
            it.v = userId
            it.t = dataType.value
            params.add(it)
            LogUtil.i("发送指令==>index:${it.i};value:${it.v}")
            // The callback reads it.i from the same AttributeSend, so the logged index is the one
            // that was sent.
            TSmartTcp.getTSmartCloud().sendDataPoint(operatedDevice, params, false, object :
                CommandCallback {
                override fun onProgressMessage(receive: ICommandReceive) {
                    if (receive.result == 0) {
                        LogUtil.i("发送成功，index==>${it.i}")
                    }
                }
            })
        }
    }

    // Data points: 1 status, 4 response time, 28 result, 2 failure reason, 3 fault type
    override fun update(o: Observable?, arg: Any?) {
        // Notifications that are not device data-point maps, or that come from a different device,
        // are ignored.
        if (o is TBDevice && arg is Map<*, *>) {
            val deviceUid = o.getDeviceUid()
            if (deviceUid == operatedDevice.deviceUid) {
                // The cast is unchecked. Each index present in the map updates its own LiveData,
                // and an absent index leaves the previous value untouched.
                val map = (arg as Map<Int, TBAttributeRec>)
                map[MsAttributeIndex.U_Mode_Sta_INDEX]?.let {
                    measureStatusMld.value = it.asUnsignedInt.toInt()
                }
                map[MsAttributeIndex.Rem_Rea_Time_INDEX]?.let {
                    responseTimeMld.value = it.asUnsignedInt.toInt()
                }
                map[MsAttributeIndex.Res_Rui_Test_INDEX]?.let {
                    val value = it.value
                    // A null result value is skipped rather than clearing the previous result.
                    if (value != null) {
                        measureResultMld.value = value
                    }
                }
                map[MsAttributeIndex.U_Fai_Rea_INDEX]?.let {
                    // An unrecognized reason code maps to an empty string, which is still
                    // published and logged.
                    val reason = when (it.asUnsignedInt.toInt()) {
                        MsAttributeValue.U_FAI_REA_NO_PAPER -> "无试纸，请插入试纸后重试"
                        MsAttributeValue.U_FAI_REA_PAPER_TYPE_ERROR -> "试纸类型错误，请检查后重试"
                        MsAttributeValue.U_FAI_REA_PAPER_BAD -> "试纸污损，请替换新的试纸后重试"
                        MsAttributeValue.U_FAI_REA_PISS_INSUFFICIENT -> "采尿不足，请重试"
                        MsAttributeValue.U_FAI_REA_PISS_ABNORMAL -> "尿液异常，请重试"
                        MsAttributeValue.U_FAI_REA_REACT_ABNORMAL -> "反应异常，请重试"
                        else -> ""
                    }
                    measureFailureMld.value = reason
                    LogUtil.i("尿检失败原因为:$reason")
                }
                map[MsAttributeIndex.ERROR_CODE]?.let {
                    // As with failure reasons, an unrecognized error code publishes an empty
                    // string.
                    val faultType = when (it.asUnsignedInt.toInt()) {
                        MsAttributeValue.ERROR_CODE_PAPER_ABNORMAL -> "试纸伺服故障，请联系售后"
                        MsAttributeValue.ERROR_CODE_PUMP_ABNORMAL -> "液泵故障，请联系售后"
                        MsAttributeValue.ERROR_CODE_SENSOR_ABNORMAL -> "传感器故障，请联系售后"
                        MsAttributeValue.ERROR_CODE_PAPER_EJECT_ABNORMAL -> "试纸弹射故障，请联系售后"
                        MsAttributeValue.ERROR_CODE_STICK_ABNORMAL -> "采尿杆故障，请联系售后"
                        else -> ""
                    }
                    measureFaultMld.value = faultType
                    LogUtil.i("尿检故障类型为：$faultType")
                }
            }
        }
    }

    /**
     * Returns true when the device holds a status data point with a nonzero value. A missing data
     * point counts as not measuring.
     */
    fun isCurrentCheckingStatus(): Boolean {
        val dataPoint = operatedDevice.getDataPoint(MsAttributeIndex.U_Mode_Sta_INDEX)
        return (dataPoint != null && dataPoint.value.toInt() != 0)
    }


    override fun onCleared() {
        // Removing the observer stops the device's observer list from keeping this cleared view
        // model reachable.
        operatedDevice.deleteObserver(this)
        super.onCleared()
    }

}
