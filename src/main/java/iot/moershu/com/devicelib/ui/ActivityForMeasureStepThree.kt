/*
 * Runs the third step of a measurement: it reads a device UID from the bundle, shows an animated
 * image and a "measuring" text, and then reacts to MeasureVm LiveData. A Timer ticking once per
 * second counts to 100 and then offers a timeout pop whose confirm sends a mode command and closes
 * the screen. Failure and fault messages share one failed pop whose confirm sends a stop command.
 * A result moves on to the health report detail screen. Each of these exits cancels mtimer so no
 * timeout pop appears afterwards.
 */
package iot.moershu.com.devicelib.ui

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import iot.moershu.com.commonlib.base.BaseActivity
import iot.moershu.com.commonlib.base.BasePopWindow
import iot.moershu.com.commonlib.utils.Constant
import iot.moershu.com.datalib.tcp.MsAttributeIndex
import iot.moershu.com.datalib.utils.GlobalInfoManager
import iot.moershu.com.devicelib.R
import iot.moershu.com.devicelib.pop.PopForMeasureFailed
import iot.moershu.com.devicelib.pop.PopForMeasureTimeOut
import iot.moershu.com.devicelib.utils.DlConstant
import iot.moershu.com.devicelib.vm.MeasureVm
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Timer
import java.util.TimerTask

/**
 * 测量步骤三
 */
class ActivityForMeasureStepThree :
    BaseActivity<MeasureVm>() {

    private lateinit var deviceUid: String
    private lateinit var measureFailedPop: PopForMeasureFailed
    private lateinit var measureTimeOutPop: PopForMeasureTimeOut

    /**
     * Counts timer ticks and is changed only on the Timer thread; with no start delay the first
     * tick sets it to 1, so it reaches 100 about 99 seconds after start.
     */
    var index=0
    lateinit var mtimer: Timer
    override fun loadLayoutRes(): Int {
        return R.layout.activity_for_measure_step_three
    }

    override fun initData() {
        super.initData()
        //沉浸式改变
        setDarkStatusBar(false)
        // An absent key gives an empty UID, and vm.init runs only when GlobalInfoManager finds a
        // device for that UID.
        deviceUid = bundle.getString(Constant.KEY_FOR_DEVICE_UID, "")
        if (null != GlobalInfoManager.getDeviceByDeviceUid(deviceUid)) {
            vm.init(deviceUid)
        }
        measureFailedPop = PopForMeasureFailed(this)
        //测量超时,在100S后
        measureTimeOutPop = PopForMeasureTimeOut(this)
        mtimer= Timer()
        // Delay 0 and period 1000 ms; run executes on the Timer's own thread, which is why the pop
        // is shown through runOnUiThread.
        mtimer.scheduleAtFixedRate(object : TimerTask(){
            override fun run() {
                index++
                if(index==100){
                    // Cancelling inside run stops all later ticks, so the timeout pop is shown
                    // once.
                    mtimer.cancel()
                    //计时100个1S后提示超时
                    runOnUiThread{
                        measureTimeOutPop.initPopShow(object : BasePopWindow.OperationPopListener(){
                            override fun onSure(vararg objects: Any?) {
                                super.onSure(*objects)
                                //关闭测量
                                stopMeasureTimeOut()
                                finish()
                            }
                        })
                    }
                }
            }
        },0,1000)
    }

    override fun initUi() {
        super.initUi()
        setToolBarBg(R.color.dl_47a6ff)
        setTitle(R.string.hm_text_for_measure_step)
        setLeft1Content("取消", -1)
        setLeftPadding(12)

        Glide.with(this)
            .asGif()
            .load(R.drawable.dl_testing_step_img03)
            .into(findViewById<ImageView>(R.id.iv_top_gif_for_measure_step_three))

        findViewById<TextView>(R.id.tv_is_measuring_for_measure_step_three).run {
            // Shows "--" until responseTimeMld emits its first value.
            text = resources.getString(R.string.hm_text_for_is_measuring,"--")
        }
    }

    override fun initListener() {

    }

    override fun clickResponse(v: View) {

    }

    override fun subscribeEvents() {
        vm.responseTimeMld.observe(this, androidx.lifecycle.Observer {
            findViewById<TextView>(R.id.tv_is_measuring_for_measure_step_three).run {
                text = resources.getString(R.string.hm_text_for_is_measuring, "${it}")
            }
        })
        vm.measureFailureMld.observe(this, androidx.lifecycle.Observer {
            // Empty or null messages are ignored, so only a real failure text opens the pop.
            if (TextUtils.isEmpty(it)) {
                return@Observer
            }
            measureFailedPop.initPopShow(object : BasePopWindow.OperationPopListener() {
                override fun onSure(vararg objects: Any?) {
                    super.onSure(*objects)
                    //关闭测量
                    stopMeasure()
                    // Stops the countdown so the timeout pop cannot open over a screen that is
                    // finishing.
                    mtimer.cancel()
                    finish()
                }
            }, it)
        })

        vm.measureFaultMld.observe(this, androidx.lifecycle.Observer {
            //测量失败,显示测量失败界面
            if (TextUtils.isEmpty(it)) {
                return@Observer
            }
            measureFailedPop.initPopShow(object : BasePopWindow.OperationPopListener() {
                override fun onSure(vararg objects: Any?) {
                    super.onSure(*objects)
                    //关闭测量
                    stopMeasure()
                    mtimer.cancel()
                    finish()
                }
            }, it)
        })

        vm.measureResultMld.observe(this, androidx.lifecycle.Observer {
            //展示测量结果界面


            val simpleDateFormat = SimpleDateFormat("yyyy/MM/dd HH:mm")
            // The result ends the countdown before navigating; the creation time is the moment the
            // result arrives, formatted as year/month/day hour:minute.
            mtimer.cancel()
            switchToActivity(
                ActivityForHealthReportDetail::class.java,
                Pair<String, String>(DlConstant.KEY_FOR_MEASURE_RESULT, it),
                Pair<String, String>(DlConstant.KEY_FOR_MEASURE_RESULT_CREATE_TIME,simpleDateFormat.format(Date()))
            )
            finish()
        })
    }

    /**
     *取消测量,关闭测量
     */
    private fun stopMeasure() {
        // Writes 0x00 at Host_Status_INDEX; the timeout path writes 2 at Ctr_Uri_Mode_INDEX
        // instead.
        vm.sendCommand(MsAttributeIndex.Host_Status_INDEX, 0x00)
    }

    /**
     *超时关闭测量
     */
    private fun stopMeasureTimeOut() {
        vm.sendCommand(MsAttributeIndex.Ctr_Uri_Mode_INDEX,2)
    }

    override fun onLeft1Click(v: View) {
        // The cancel button sends the stop command and ends the countdown before the base class
        // handles the click.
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
