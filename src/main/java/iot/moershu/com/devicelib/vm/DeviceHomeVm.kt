/*
 * Backs a device home screen: it binds to one cached device, mirrors that device's data points
 * into LiveData fields, and sends single data-point commands back over the TSmart cloud. init must
 * run first, because it sets the lateinit operatedDevice that every getter, command and update
 * check reads. Data flows in two ways: the device pushes attribute maps through the Observer
 * update method, and init replays the cached attribute map once locally and again after the detail
 * request returns. Raw point values become 1-based gears before they reach LiveData, and the
 * public ByGear methods turn a gear back into a raw value. onCleared unregisters the observer.
 */
package iot.moershu.com.devicelib.vm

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
import iot.moershu.com.datalib.tcp.MsAttributeValue
import iot.moershu.com.datalib.utils.GlobalInfoManager
import iot.moershu.com.datalib.utils.GsonFactory
import java.util.Observable
import java.util.Observer

/**
 * Registers as a java.util.Observer on the device, so the device's notifyObservers calls reach
 * update for as long as the registration lasts.
 */
class DeviceHomeVm : BaseViewModel(), Observer {
    lateinit var operatedDevice: TBDevice
    val deviceDetailInfoMld = MutableLiveData<TBDevice>()
    val cleanFaultTypeMld = MutableLiveData<Boolean>()
    val workStatusMld = MutableLiveData<Int>()
    val waterTempMld = MutableLiveData<Int>()
    val waterPressMld = MutableLiveData<Int>()
    val pipePositionMld = MutableLiveData<Int>()
    val dryWindTempMld = MutableLiveData<Int>()
    val setCleanWorkTimeMld = MutableLiveData<Int>()
    val setDryWorkTimeMld = MutableLiveData<Int>()
    val remainWorkTimeMld = MutableLiveData<Int>()
    val seatTempMld = MutableLiveData<Int>()
    val nightLightStatusMld = MutableLiveData<Boolean>()
    val massageWayMld = MutableLiveData<Int>()

    fun init(deviceUid: String) {
        // The !! throws a NullPointerException when no device with this uid is cached, so the
        // ?.let below always runs once this line passes.
        operatedDevice = GlobalInfoManager.getDeviceByDeviceUid(deviceUid)!!
        operatedDevice?.let {
            it.addObserver(this)

            // Cached values are replayed only when the device is online and reports no known
            // fault, otherwise the LiveData fields stay unset until a push arrives.
            if (it.isOnline) {
                if (hasFaultForDeviceCurrent().isNullOrEmpty()) {
                    update(it, it.attributeMap)
                }
            }
        }

        showLoading(true)
        // The detail request sends only the uid; showLoading is called before it is sent.
        val param = HashMap<String, String>().apply { put("uid", deviceUid) }
        HttpRequestManager.postRequest(
            Api.DEVICE_DETAIL, param, object : CommonFormatCallBack<TBDevice>(this) {
                override fun onSuccess(data: TBDevice?) {
                    super.onSuccess(data)
                    data?.let { device ->
                        GlobalInfoManager.getDeviceList().let {
                            // The loop only confirms the uid is in the global list; the new info
                            // is merged into operatedDevice, and the loop stops at the first
                            // match, or does nothing when none matches.
                            for (index in 0 until it.size) {
                                if (it[index].deviceUid == deviceUid) {
                                    operatedDevice?.let { device ->
                                        device.updateDeviceInfo(data)
                                    }

                                    break
                                }
                            }
                        }

                        // Here update receives the response object, and update acts only when that
                        // object's deviceUid equals operatedDevice's, whose fault point has just
                        // been refreshed by updateDeviceInfo.
                        if (device!!.isOnline&& hasFaultForDeviceCurrent().isNullOrEmpty()) {
                            update(device, device.attributeMap)
                        }
                    }
                    // Set even when data is null, so observers also hear of a successful call that
                    // returned no body.
                    deviceDetailInfoMld.value = data
                }
            }
        )
    }

    /**
     * Wraps one index/value pair as a BYTE point, with the value sent as its decimal string, e.g.
     * (5, 2) goes out as i=5, v="2".
     */
    fun sendCommand(index: Int, value: Int) {
        val list = ArrayList<AttributeSend>()
        val dte = DataTypeEnum.BYTE
        val send = AttributeSend().apply {
            this.i = index
            this.v = "${value}"
            this.t = dte.value
        }

        list.add(send)
        LogUtil.i("发送指令==>index:$index;value:$value")
        val iTSmartCloud = TSmartTcp.getTSmartCloud()
        iTSmartCloud.sendDataPoint(operatedDevice, list, false, object :
            CommandCallback {
            override fun onProgressMessage(receive: ICommandReceive) {
                // Only result 0 is logged; other results, and any send failure, pass without any
                // action here.
                if (receive.result == 0) {
                    LogUtil.i("发送成功，index==>$index")
                }
            }
        })
    }

    /**
     * Sends the logged-in user's id as a VARCHAR point, falling back to an empty value when no
     * user is held.
     */
    fun sendUserId() {
        val list = ArrayList<AttributeSend>()
        val dte = DataTypeEnum.VARCHAR
        val send = AttributeSend().apply {
            this.i = MsAttributeIndex.Send_userId_to_Device
            this.v = GlobalInfoManager.getUser()?.userId ?: ""
            this.t = dte.value
        }

        list.add(send)
        LogUtil.i("发送指令==>index:${send.i};value:${send.v}")
        val iTSmartCloud = TSmartTcp.getTSmartCloud()
        iTSmartCloud.sendDataPoint(operatedDevice, list, false, object :
            CommandCallback {
            override fun onProgressMessage(receive: ICommandReceive) {
                if (receive.result == 0) {
                    LogUtil.i("发送成功，index==>${send.i}")
                }
            }
        })
    }

    /**
     * Reads the cached point, not LiveData, so it is valid before any push; an absent point or
     * value gives 0.
     */
    val currentWorkType: Int get() {
        operatedDevice?.getDataPoint(MsAttributeIndex.Host_Status_INDEX)?.value?.let {
            return it.toInt()
        }

        return 0
    }

    val nightLightStatus: Boolean get() {
        operatedDevice?.getDataPoint(MsAttributeIndex.Nig_light_Sta_INDEX)?.let {
            // Only an unsigned value of exactly 1 counts as on; 2 or any other value reads as off.
            return it.asUnsignedInt.toInt() == 1
        }

        return false
    }

    private var waterfalg: Boolean = false
    /**
     * Not backed by a device point; it reflects only the local flag set by setPushWaterStatus.
     */
    val isCurrentPushWaterStatus: Boolean get() {
        return waterfalg
    }


    val isCurrentCheckingStatus: Boolean get() {
        operatedDevice?.getDataPoint(MsAttributeIndex.U_Mode_Sta_INDEX)?.let {
            // Any nonzero value counts as active, unlike currentSetState, which needs exactly 1.
            return it.value.toInt() != 0
        }

        return false
    }

    val currentMassageWay: Int get() {
        operatedDevice?.getDataPoint(MsAttributeIndex.Massage_Method_INDEX)?.value?.let {
            return it.toInt()
        }

        // With no point cached, this falls back to the MASSAGE_METHOD_NO constant rather than 0.
        return MsAttributeValue.MASSAGE_METHOD_NO
    }

    val currentSetState: Boolean get() {
        operatedDevice?.getDataPoint(MsAttributeIndex.Sitting_State_INDEX)?.let {
            return it.value.toInt() == 1
        }

        return false
    }

    val currentRemainWorkTime: Int get() {
        operatedDevice?.getDataPoint(MsAttributeIndex.Rem_WorK_Time_INDEX)?.value?.let {
            return it.toInt()
        }

        return 0
    }

    /**
     * Returns empty when point 27 is absent or its value has none of the fault bits below, so
     * callers treat empty as "no known fault".
     */
    fun hasFaultForDeviceCurrent(): String {
        return operatedDevice?.getDataPoint(MsAttributeIndex.Warning_Mes_INDEX)?.asUnsignedInt?.toInt()?.let {
            getDeviceFaultByFaultType(it)
        } ?: ""
    }

    override fun onCleared() {
        // Removes this view model from the device's observer list, so a cleared instance is no
        // longer referenced by the device and no longer receives updates.
        operatedDevice?.deleteObserver(this)

        super.onCleared()
    }

    override fun update(o: Observable, arg: Any) {
        // Ignores any notification whose argument is not a map and any other device's
        // notification, so a shared observer sees only its own device.
        if (o is TBDevice && arg is Map<*, *>) {
            if (o.deviceUid == operatedDevice?.deviceUid) {
                LogUtil.i("有属性更新:${GsonFactory.instance.create().toJson(arg)}")
                (arg as Map<Int, TBAttributeRec>)[MsAttributeIndex.Host_Status_INDEX]?.let {
                    val workStatus = it.asUnsignedInt
                    workStatusMld.value = workStatus.toInt()
                    LogUtil.i("工作状态为：$workStatus")
                }

                (arg as Map<Int, TBAttributeRec>)[MsAttributeIndex.Warning_Mes_INDEX]?.let {
                    val faultType = it.asUnsignedInt
                    // Posts only true, never the fault value, so the fault text has to come from
                    // hasFaultForDeviceCurrent, which reads the cached point.
                    cleanFaultTypeMld.value = true
                    LogUtil.i("清洗故障类型为：$faultType")
                }

                (arg as Map<Int, TBAttributeRec>)[MsAttributeIndex.Massage_Method_INDEX]?.let {
                    val massageWay = it.asUnsignedInt
                    massageWayMld.value = massageWay.toInt()
                    LogUtil.i("按摩方式为：${massageWayMld.value}")
                }

                (arg as Map<Int, TBAttributeRec>)[MsAttributeIndex.Water_Tem_INDEX]?.let {
                    val waterTemp = it.asUnsignedInt
                    // Water temperature is zero-based and goes through getGearValue, e.g. raw 2
                    // gives gear 3; pressure and tube position below are one-based, so raw 2 gives
                    // gear 2.
                    waterTempMld.value = getGearValue(waterTemp)
                    LogUtil.i("水温档位为：${waterTempMld.value}")
                }

                (arg as Map<Int, TBAttributeRec>)[MsAttributeIndex.Washing_Pre_INDEX]?.let {
                    val waterPress = it.asUnsignedInt
                    waterPressMld.value = getGearValue2(waterPress)
                    LogUtil.i("水压档位为：${waterPressMld.value}")
                }

                (arg as Map<Int, TBAttributeRec>)[MsAttributeIndex.Cle_Tube_Pos_INDEX]?.let {
                    val pipePosition = it.asUnsignedInt
                    pipePositionMld.value = getGearValue2(pipePosition)
                    LogUtil.i("管位档位为：${pipePositionMld.value}")
                }

                (arg as Map<Int, TBAttributeRec>)[MsAttributeIndex.Set_Cle_Time_INDEX]?.let {
                    val cleanWorkTime = it.asUnsignedInt
                    // The raw point holds a duration, not a gear, e.g. 120 becomes gear 3.
                    setCleanWorkTimeMld.value = getGearByCleanWorkTime(cleanWorkTime.toInt())
                    LogUtil.i("已设置的清洗工作时长档位为：${setCleanWorkTimeMld.value}")
                }

                (arg as Map<Int, TBAttributeRec>)[MsAttributeIndex.Drying_Gear_INDEX]?.let {
                    val dryWindTemp = it.asUnsignedInt
                    dryWindTempMld.value = getGearValue(dryWindTemp)
                    LogUtil.i("烘干的风温档位为：${dryWindTempMld.value}")
                }

                (arg as Map<Int, TBAttributeRec>)[MsAttributeIndex.Set_Dry_Time_INDEX]?.let {
                    val dryWorkTime = it.asUnsignedInt
                    setDryWorkTimeMld.value = getGearByDryWorkTime(dryWorkTime.toInt())
                    LogUtil.i("已设置的烘干工作时长档位为：${setDryWorkTimeMld.value}")
                }

                (arg as Map<Int, TBAttributeRec>)[MsAttributeIndex.Nig_light_Sta_INDEX]?.let {
                    val nightLightStatus = it.asUnsignedInt
                    nightLightStatusMld.value = nightLightStatus == 1L
                    LogUtil.i("夜灯开关为：${nightLightStatusMld.value}")
                }

                (arg as Map<Int, TBAttributeRec>)[MsAttributeIndex.Rem_WorK_Time_INDEX]?.let {
                    val workTime = it.asUnsignedInt
                    // Posted as a raw count, with no gear mapping or clamp.
                    remainWorkTimeMld.value = workTime.toInt()
                }

                (arg as Map<Int, TBAttributeRec>)[MsAttributeIndex.Turn_Over_Sta_INDEX]?.let {
                    it.asUnsignedInt
                }

                (arg as Map<Int, TBAttributeRec>)[MsAttributeIndex.Flip_Cover_Sta_INDEX]?.let {
                    it.asUnsignedInt
                }

                (arg as Map<Int, TBAttributeRec>)[MsAttributeIndex.Seat_Tem_Pos_INDEX]?.let {
                    val seatTemp = it.asUnsignedInt
                    seatTempMld.value = getGearValue(seatTemp)
                    LogUtil.i("座温档位为：${seatTempMld.value}")
                }
            }
        }
    }

    /**
     * Only the bits 1, 2, 4, 8, 16 and 128 have text; a value with several of these set, e.g. 6,
     * gives the text of its lowest one.
     */
    private fun getDeviceFaultByFaultType(faultType: Int): String {
        // The list order decides which bit wins, e.g. 144 (128 + 16) returns the 16 text; values
        // with only bits 32 or 64 match nothing and fall through to the empty string.
        when (listOf(1, 2, 4, 8, 16, 128).firstOrNull { faultType and it != 0 }) {
            1 -> {
                return "即热模块无通讯报警"
            }
            2 -> {
                return "即热模块故障报警"
            }
            4 -> {
                return "座温故障报警"
            }
            8 -> {
                return "环温故障报警"
            }
            16 -> {
                return "风温超温报警"
            }
            128 -> {
                return "电机过载报警"
            }
        }

        return ""
    }

    /**
     * Inverse of getCleanWorkTimeByGear: 60 to 180 in steps of 30 map to gears 1 to 5, and any
     * other duration, such as 100, reads as gear 1.
     */
    private fun getGearByCleanWorkTime(cleanTime: Int): Int {
        return when (cleanTime) {
            60 -> 1
            90 -> 2
            120 -> 3
            150 -> 4
            180 -> 5
            else -> {
                1
            }
        }
    }

    /**
     * Inverse of getDryWorkTimeByGear: 60 to 240 in steps of 60 map to gears 1 to 4, and anything
     * else reads as gear 1.
     */
    private fun getGearByDryWorkTime(dryTime: Int): Int {
        return when (dryTime) {
            60 -> 1
            120 -> 2
            180 -> 3
            240 -> 4
            else -> {
                1
            }
        }
    }

    // Raw value is zero-based; the gear is value + 1, clamped to 1..4
    private fun getGearValue(value: Long): Int {
        // toInt keeps only the low 32 bits of the Long; e.g. raw 5 gives 6, clamped to 4, and raw
        // -3 gives -2, raised to 1.
        return if ((value.toInt() + 1) >= 1) {
            if ((value.toInt() + 1) > 4) 4 else value.toInt() + 1
        } else {
            1
        }
    }

    /**
     * One-based clamp to 1..4 with no offset: 0 becomes 1, 3 stays 3 and 7 becomes 4.
     */
    private fun getGearValue2(value: Long): Int {
        return if (value.toInt() >= 1) {
            if (value.toInt() > 4) 4 else value.toInt()
        } else {
            1
        }
    }

    /**
     * Gears outside 1..5 fall back to 60, the same value as gear 1.
     */
    fun getCleanWorkTimeByGear(gear: Int): Int {
        return when (gear) {
            1 -> {
                60
            }
            2 -> {
                90
            }
            3 -> {
                120
            }
            4 -> {
                150
            }
            5 -> {
                180
            }
            else -> {
                60
            }
        }
    }

    /**
     * Gears outside 1..4 fall back to 60, the same value as gear 1.
     */
    fun getDryWorkTimeByGear(gear: Int): Int {
        return when (gear) {
            1 -> {
                60
            }
            2 -> {
                120
            }
            3 -> {
                180
            }
            4 -> {
                240
            }
            else -> {
                60
            }
        }
    }

    /**
     * The steps are uneven (30, 35, 37, 40), so the value cannot be computed from the gear;
     * unknown gears give 30.
     */
    fun getWaterTempByGear(gear: Int): Int {
        return when (gear) {
            1 -> {
                30
            }
            2 -> {
                35
            }
            3 -> {
                37
            }
            4 -> {
                40
            }
            else -> {
                30
            }
        }
    }

    /**
     * A single shared Runnable instance lets removeCallbacks find and drop a pending clear.
     */
    private val clearWaterfalg = Runnable { setWaterfalg(false) }

    fun setPushWaterStatus(){
        // The flag stays true for 16000 ms and is then cleared on the handler; calling again
        // within that window drops the earlier clear, so the window starts anew.
        waterfalg=true
        mHandler.removeCallbacks(clearWaterfalg)
        mHandler.postDelayed(clearWaterfalg,16000)
    }

    fun getWaterfalg():Boolean{
        return waterfalg
    }

    /**
     * A direct call leaves any pending delayed clear in place, so setting true here can still be
     * reset to false when the earlier 16000 ms window ends.
     */
    fun setWaterfalg(waterfalg:Boolean){
        this.waterfalg =waterfalg
    }
}
