/*
 * Runs the second step of a measurement: it shows an animated image, sends the user id through the
 * view model, and waits for the device to report a result. The view model's status, failure and
 * fault LiveData decide the outcome. A matching status moves on to step three. A failure or fault
 * message shows a popup whose confirm stops the measurement and closes the screen. A once-a-second
 * Timer acts as a watchdog, showing a timeout popup if nothing arrives. Every exit path cancels
 * the shared `mtimer`, and `onDestroy` cancels it as well.
 */
package iot.moershu.com.devicelib.ui

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import iot.moershu.com.commonlib.base.BasePopWindow
import iot.moershu.com.commonlib.base.BaseActivity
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

class ActivityForMeasureStepTwo : BaseActivity<MeasureVm>() {
    private lateinit var deviceUid: String
    private lateinit var measureFailedPop: PopForMeasureFailed
    private lateinit var measureTimeOutPop: PopForMeasureTimeOut

    override fun loadLayoutRes(): Int {
        return R.layout.activity_for_measure_step_two
    }

    override fun clickResponse(view: View) {

    }

    override fun initData() {
        super.initData()
        setDarkStatusBar(false)
        // Falls back to an empty string rather than null, so the lateinit `deviceUid` is always
        // set before the lookups below.
        deviceUid = bundle.getString(Constant.KEY_FOR_DEVICE_UID, "")
        // The view model is initialised only when the uid matches a known device.
        GlobalInfoManager.getDeviceByDeviceUid(deviceUid)?.also {
            vm.init(deviceUid)
        }
        measureFailedPop = PopForMeasureFailed(this)
        measureTimeOutPop = PopForMeasureTimeOut(this)

        // Ticks once a second; after 100 ticks the measurement is treated as timed out
        mtimer = Timer()
        // The task fires first at delay 0, so `index` reaches 1 at once and reaches 100 after
        // about 99 seconds (99 × 1000 ms).
        mtimer.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                index++
                if (index == 100) {
                    mtimer.cancel()
                    runOnUiThread(object : Runnable {
                        override fun run() {
                            measureTimeOutPop.initPopShow(object : BasePopWindow.OperationPopListener() {
                                override fun onSure(vararg objects: Any?) {
                                    super.onSure(*objects)
                                    // On timeout the screen sends the `Ctr_Uri_Mode_INDEX` command
                                    // with value 2, not the `Host_Status_INDEX` stop used for
                                    // cancel and failure.
                                    stopMeasureTimeOut()
                                    finish()
                                }

                            })
                        }

                    })
                }
            }
        }, 0, 1000)
    }

    /**
     * Tick counter, touched only from the Timer thread.
     */
    var index = 0
    lateinit var mtimer :Timer;

    override fun initListener() {

    }

    override fun initUi() {
        super.initUi()
        setToolBarBg(R.color.dl_47a6ff)
        setTitle(R.string.hm_text_for_measure_step)
        setLeft1Content("取消", -1)
        setLeftPadding(12)

        // `asGif()` makes Glide decode the drawable as an animated GIF, not a still bitmap.
        Glide.with(this).asGif().load(R.drawable.dl_testing_step_img02).into(findViewById<ImageView>(R.id.iv_top_gif_for_measure_step_two))
        vm.sendUserId()

    }

    override fun subscribeEvents() {
        vm.measureStatusMld.observe(this, Observer {
            // Any other status value is ignored, and the watchdog keeps running.
            if (it != null && it == MsAttributeValue.U_MODE_STA_REACT) {
                // Stops the watchdog before leaving, so the timeout popup cannot appear over the
                // next step.
                mtimer.cancel()
                switchToActivity(ActivityForMeasureStepThree::class.java, Constant.KEY_FOR_DEVICE_UID to deviceUid)
                finish()
            }
        })
        vm.measureFailureMld.observe(this, Observer {
            // `TextUtils.isEmpty` is true for both null and "", so cleared or empty messages show
            // no popup.
            if (TextUtils.isEmpty(it)) {
                return@Observer
            }
            measureFailedPop.initPopShow(object : BasePopWindow.OperationPopListener() {
                override fun onSure(vararg objects: Any?) {
                    super.onSure(*objects)
                    stopMeasure()
                    mtimer.cancel()
                    finish()
                }
            }, it)

        })
        // A fault is handled exactly like a failure: the same popup, then stop, cancel and finish
        // on confirm.
        vm.measureFaultMld.observe(this, Observer {
            if (TextUtils.isEmpty(it)) {
                return@Observer
            }
            measureFailedPop.initPopShow(object : BasePopWindow.OperationPopListener() {
                override fun onSure(vararg objects: Any?) {
                    super.onSure(*objects)
                    stopMeasure()
                    mtimer.cancel()
                    finish()
                }
            }, it)

        })
    }

    fun stopMeasure() {
        vm.sendCommand(MsAttributeIndex.Host_Status_INDEX, 0)
    }

    fun stopMeasureTimeOut() {
        vm.sendCommand(MsAttributeIndex.Ctr_Uri_Mode_INDEX, 2)
    }

    /**
     * Sends the stop command and stops the watchdog before the base class handles the toolbar
     * click.
     */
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
}
