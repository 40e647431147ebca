/*
 * Runs the first step of a measurement for one device: it sends the user id and waits for the
 * stick-on status while a one-second timer counts toward a timeout. Three view model LiveData
 * streams decide the outcome. The stick-on status opens the second step. A failure or fault
 * message shows a popup whose confirmation sends a stop command and closes the screen. Every exit
 * path cancels the shared timer, so mtimer must be assigned in initData before any of those
 * cancels run.
 */
package iot.moershu.com.devicelib.ui

import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView

import androidx.lifecycle.Observer

import com.bumptech.glide.Glide

import iot.moershu.com.commonlib.base.BaseActivity
import iot.moershu.com.commonlib.base.BasePopWindow
import iot.moershu.com.commonlib.utils.Constant
import iot.moershu.com.datalib.tcp.MsAttributeIndex
import iot.moershu.com.datalib.tcp.MsAttributeValue
import iot.moershu.com.datalib.utils.GlobalInfoManager
import iot.moershu.com.devicelib.R
import iot.moershu.com.devicelib.pop.PopForMeasureFailed
import iot.moershu.com.devicelib.pop.PopForMeasureTimeOut
import iot.moershu.com.devicelib.vm.MeasureVm

import java.util.Timer
import java.util.TimerTask

class ActivityForMeasureStepOne : BaseActivity<MeasureVm>() {
    private lateinit var deviceUid: String
    /**
     * Tick counter written on the timer's background thread and compared with 100 to decide the
     * timeout.
     */
    var index = 0
    private lateinit var measureFailedPop: PopForMeasureFailed
    private lateinit var measureTimeOutPop: PopForMeasureTimeOut

    override fun loadLayoutRes(): Int {
        return R.layout.activity_for_measure_step_one
    }

    override fun initData() {
        super.initData()
        setDarkStatusBar(false)
        deviceUid = bundle.getString(Constant.KEY_FOR_DEVICE_UID, "")

        // The view model is initialised only when the uid matches a device known to
        // GlobalInfoManager, so an unknown or empty uid skips it.
        if (GlobalInfoManager.getDeviceByDeviceUid(deviceUid) != null) {
            vm.init(deviceUid)
        }
        measureFailedPop = PopForMeasureFailed(this)
        measureTimeOutPop = PopForMeasureTimeOut(this)

        mtimer = Timer()

        // ticks once a second; after 100 ticks the timeout popup is shown
        mtimer.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                index++
                Log.e("devtag", "index$index")
                // Because the first tick runs at delay 0, index reaches 100 on the tick at about
                // 99 seconds. The timer is cancelled before the popup, so this branch runs at most
                // once.
                if (index == 100) {
                    mtimer.cancel()
                    // The popup is posted to the UI thread because run executes on the Timer's own
                    // thread.
                    runOnUiThread {
                        measureTimeOutPop?.initPopShow(object : BasePopWindow.OperationPopListener() {
                            override fun onSure(vararg objects: Any) {
                                super.onSure(*objects)
                                // The timeout path sends a different command from stopMeasure
                                // before closing.
                                stopMeasureTimeOut()
                                finish()
                            }
                        })
                    }

                }
            }
        }, 0, 1000)
    }

    override fun initUi() {
        super.initUi()
        setToolBarBg(R.color.dl_47a6ff)
        setTitle(R.string.hm_text_for_measure_step)
        setLeft1Content("取消", -1)
        setLeftPadding(12)

        Glide.with(this).asGif().load(R.drawable.dl_testing_step_img01).into(findViewById<ImageView>(R.id.iv_top_gif_for_measure_step_one))

        vm.sendUserId()

    }

    override fun onLeft1Click(v: View) {
        stopMeasure()
        mtimer.cancel()
        super.onLeft1Click(v)
    }

    // The countdown also ends when the screen goes by the back key or otherwise.
    override fun onDestroy() {
        mtimer.cancel()
        super.onDestroy()
    }

    override fun subscribeEvents() {
        vm.getMeasureStatusMld().observe(this, Observer {
            // Any other status value is ignored. The timer is cancelled first so the timeout popup
            // can't appear after this screen moves on.
            if (it != null && it == MsAttributeValue.U_MODE_STA_STICK_ON) {
                mtimer.cancel()
                switchToActivity(ActivityForMeasureStepTwo::class.java, Constant.KEY_FOR_DEVICE_UID to deviceUid)
                finish()
            }
        })

        vm.getMeasureFailureMld().observe(this, Observer {
            // Null or empty messages are skipped, so the it!! below only ever sees a non-empty
            // string.
            if (TextUtils.isEmpty(it)) return@Observer
            measureFailedPop.initPopShow(object : BasePopWindow.OperationPopListener() {
                override fun onSure(vararg objects: Any) {
                    super.onSure(*objects)
                    stopMeasure()
                    mtimer.cancel()
                    finish()
                }
            }, it!!)
        })

        // Fault messages reuse the failure popup and the same stop-and-close handling.
        vm.getMeasureFaultMld().observe(this, Observer {
            if (TextUtils.isEmpty(it)) return@Observer
            measureFailedPop.initPopShow(object : BasePopWindow.OperationPopListener() {
                override fun onSure(vararg objects: Any) {
                    super.onSure(*objects)
                    stopMeasure()
                    mtimer.cancel()
                    finish()
                }
            }, it!!)
        })
    }

    /**
     * Called from the cancel button and from both failure popups.
     */
    private fun stopMeasure() {
        vm.sendCommand(MsAttributeIndex.Host_Status_INDEX, 0)
    }

    private fun stopMeasureTimeOut() {
        vm.sendCommand(MsAttributeIndex.Ctr_Uri_Mode_INDEX, 2)
    }

    /**
     * Assigned in initData. Because it is lateinit, reading it before that assignment throws.
     */
    lateinit var mtimer: Timer
    override fun initListener() {

    }

    override fun clickResponse(view: View) {

    }
}
