/*
 * Starts a health measurement for one device and moves on once the device reports it is ready. The
 * device uid comes from the launching bundle, and the view model is only initialised when
 * GlobalInfoManager knows that device. Pressing the start button sets clickFlag and sends the
 * health-check host status command. The status observer then opens the first step screen when the
 * device reports paper in, paper on or stick on. Failure and fault messages both show the same
 * failure pop-up.
 */
package iot.moershu.com.devicelib.ui

import android.text.TextUtils
import android.view.View
import android.widget.TextView

import iot.moershu.com.commonlib.base.BaseActivity
import iot.moershu.com.commonlib.base.BasePopWindow
import iot.moershu.com.commonlib.utils.Constant
import iot.moershu.com.datalib.tcp.MsAttributeIndex
import iot.moershu.com.datalib.tcp.MsAttributeValue
import iot.moershu.com.datalib.utils.GlobalInfoManager
import iot.moershu.com.devicelib.R
import iot.moershu.com.devicelib.pop.PopForMeasureFailed
import iot.moershu.com.devicelib.vm.MeasureVm

/**
 * 测量开始页
 */
class ActivityForHealthMeasureHome : BaseActivity<MeasureVm>() {
    private lateinit var deviceUid: String
    private lateinit var measureFailedPop: PopForMeasureFailed
    /**
     * Set only after the start command is sent, so status updates that arrive before the user
     * presses start do not navigate away.
     */
    private var clickFlag: Boolean = false

    override fun loadLayoutRes(): Int = R.layout.activity_for_health_measure_home

    override fun initData() {
        super.initData()
        setDarkStatusBar(false)
        deviceUid = getBundle().getString(Constant.KEY_FOR_DEVICE_UID, "")
        if (GlobalInfoManager.getDeviceByDeviceUid(deviceUid) != null) {
            vm.init(deviceUid)
        }

        measureFailedPop = PopForMeasureFailed(this)
    }

    override fun initUi() {
        super.initUi()
        setToolBarBg(R.color.dl_47a6ff)
        setTitle(R.string.hm_text_for_measure_remind)
        setLeft1Content("", R.drawable.dl_closestool_btn_back)
    }

    override fun subscribeEvents() {
        vm.getMeasureStatusMld().observe(this, androidx.lifecycle.Observer {
            if ((it == MsAttributeValue.U_MODE_STA_PAPER_IN ||
                        it == MsAttributeValue.U_MODE_STA_PAPER_ON ||
                        it == MsAttributeValue.U_MODE_STA_STICK_ON) &&
                clickFlag
            ) {
                switchToActivity(ActivityForMeasureStepOne::class.java,
                    Constant.KEY_FOR_DEVICE_UID to deviceUid)
                // Finishing removes this screen from the back stack, so going back from the step
                // screen does not return here.
                finish()
            }
        })
        vm.getMeasureFailureMld().observe(this, androidx.lifecycle.Observer {
            // TextUtils.isEmpty is true for both null and empty text, so neither value opens the
            // pop-up; the fault observer below applies the same check.
            if (TextUtils.isEmpty(it)) {
                return@Observer
            }
            measureFailedPop.initPopShow(object : BasePopWindow.OperationPopListener() {
                override fun onSure(vararg param: Any?) {
                    super.onSure(*param)
                }
            }, it)
        })

        vm.getMeasureFaultMld().observe(this, androidx.lifecycle.Observer {
            if (TextUtils.isEmpty(it)) {
                return@Observer
            }
            measureFailedPop.initPopShow(object : BasePopWindow.OperationPopListener() {
                override fun onSure(vararg param: Any?) {
                    super.onSure(*param)
                }
            }, it)
        })
    }

    override fun initListener() {
        findViewById<TextView>(R.id.tv_start_measure_btn_for_measure_remind).setOnClickListener(this)
    }

    override fun clickResponse(view: View) {
        if (view == findViewById<TextView>(R.id.tv_start_measure_btn_for_measure_remind)) {
            // While the view model reports that a check is already running, only a toast is shown,
            // no command is sent and clickFlag stays unchanged.
            if (vm.isCurrentCheckingStatus()) {
                playToast(resources.getString(R.string.dh_text_for_is_checking))
                return
            }
            clickFlag = true
            vm.sendCommand(MsAttributeIndex.Host_Status_INDEX, MsAttributeValue.HOST_STATUS_HEALTH_CHECK)
        }
    }
}
