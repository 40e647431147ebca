/*
 * Shows and drives the home screen of one device picked by the uid passed in the launch bundle: it
 * draws the device's state, lets the user change modes and gear settings, and hosts a sliding
 * panel that holds the gear controls. Data comes in along two paths: view-model LiveData that
 * mirrors values reported by the device, and EventBus events for device delete and rename. Data
 * goes out through vm.sendCommand, called from clickResponse and the GearView listeners. The
 * observers, startFunctionWork and initDeviceStatus all write to the same views and share the
 * currentCleanType field, so whichever runs last decides what is on screen. initData must run
 * before initUi, because initUi passes deviceUid to vm.init and reads isConsistentHeight when it
 * sets up the panel.
 */
package iot.moershu.com.devicelib.ui

import android.annotation.SuppressLint
import android.content.res.Resources
import android.os.Build
import android.provider.Settings
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer

import iot.moershu.com.commonlib.base.BaseActivity
import iot.moershu.com.commonlib.base.BasePopWindow
import iot.moershu.com.commonlib.event.EventData
import iot.moershu.com.commonlib.utils.Constant
import iot.moershu.com.commonlib.utils.DensityUtil
import iot.moershu.com.datalib.entity.TBDevice
import iot.moershu.com.datalib.tcp.MsAttributeIndex
import iot.moershu.com.datalib.tcp.MsAttributeValue
import iot.moershu.com.datalib.utils.GlobalInfoManager
import iot.moershu.com.devicelib.R
import iot.moershu.com.devicelib.pop.PopForCleanType
import iot.moershu.com.devicelib.utils.DlConstant
import iot.moershu.com.devicelib.view.GearView
import iot.moershu.com.devicelib.view.ScrollLayout
import iot.moershu.com.devicelib.view.ScrollLayout.OnScrollChangedListener
import iot.moershu.com.devicelib.view.ScrollLayout.Status
import iot.moershu.com.devicelib.vm.DeviceHomeVm

import java.lang.reflect.Method

import kotlin.math.abs

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 类说明：①用来显示当前设备的首页
 *        ②初始化信息的时候要显示当前设备的信息
 */
class ActivityForDeviceHomePage : BaseActivity<DeviceHomeVm>() {

    // 当前操作页面的设备的唯一标志
    private var deviceUid = ""

    // 清洗类型的popup
    private lateinit var cleanTypePop: PopForCleanType

    // 是否是高度一致的效果
    private var isConsistentHeight = true

    // 用来记录当前的清洗状态
    private var currentCleanType = -1

    /**
     * Supplies the layout that every findViewById lookup in this class searches, so each view id
     * used below has to exist in it.
     */
    override fun loadLayoutRes(): Int {
        return R.layout.activity_for_device_home
    }

    /**
     * Reads the launch arguments and prepares state that later steps depend on. It registers this
     * activity with EventBus (onDestroy undoes this), takes the device uid, and sizes the
     * status-bar placeholder. It also builds the clean-type popup, which startCleanWork, the stop
     * branch and the clean button all use.
     */
    override fun initData() {
        super.initData()

        // 状态栏字体的设置
        setDarkStatusBar(false)

        // 注册EventBus事件
        EventBus.getDefault().register(this)

        // 数据的接收
        deviceUid = bundle.getString(Constant.KEY_FOR_DEVICE_UID, "")
        // getBoolean with no default returns false when the key is missing. The field's initial
        // true therefore survives only if the caller passes true. getString above falls back to an
        // empty string, so deviceUid is never null.
        isConsistentHeight = bundle.getBoolean(Constant.KEY_FOR_IS_CONSISTENT_HEIGHT)

        // 状态栏占位的高度
        findViewById<View>(R.id.v_status_bar_place_holder_for_device_home).layoutParams.height =
            DensityUtil.getStatusHeight(this)

        // 初始化清洗类型的pop
        cleanTypePop = PopForCleanType(this)
    }

    /**
     * Sets up the first look of the screen in a fixed order. The four auxiliary buttons start
     * disabled and unselected, the slide panel is configured once layout has run, the view model
     * is bound to the uid, and the title and control states are drawn from the global device cache
     * if it holds the device.
     */
    override fun initUi() {
        super.initUi()

        // 设置默认的toolbar不显示
        setToolBarShow(false)

        // 图片的初始化设置
        findViewById<ImageView>(R.id.iv_toilet_icon_for_device_home)
            .setImageResource(R.drawable.dl_operation_img01_closestool)

        // 初始化各个操作控件的具体状态
        findViewById<TextView>(R.id.tv_switch_cover_btn_for_device_home).isEnabled = false
        findViewById<TextView>(R.id.tv_switch_cover_btn_for_device_home).isSelected = false
        findViewById<TextView>(R.id.tv_switch_ring_btn_for_device_home).isEnabled = false
        findViewById<TextView>(R.id.tv_switch_ring_btn_for_device_home).isSelected = false
        findViewById<TextView>(R.id.tv_one_key_auto_btn_for_device_home).isEnabled = false
        findViewById<TextView>(R.id.tv_one_key_auto_btn_for_device_home).isSelected = false
        findViewById<TextView>(R.id.tv_push_water_btn_for_device_home).isEnabled = false
        findViewById<TextView>(R.id.tv_push_water_btn_for_device_home).isSelected = false

        // 初始化滑块控制
        initScrollView()

        // 初始化vm
        vm.init(deviceUid)

        // 初始化设备的具体信息
        val device: TBDevice? = GlobalInfoManager.getDeviceByDeviceUid(deviceUid)
        // When the uid is not in the global cache, the title and button states keep their layout
        // defaults for now. The deviceDetailInfoMld and cleanFaultTypeMld observers can still fill
        // them in later.
        if (device != null) {
            // 来显示
            findViewById<TextView>(R.id.tv_title_for_device_home).text = device.deviceName

            // 初始化控件的状态信息
            initDeviceStatus()
        }
    }

    // ==========================事件的监听===========================//
    // ==========================事件的监听===========================//
    // ==========================事件的监听===========================//
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventMethod(event: EventData) {
        // ThreadMode.MAIN delivers events on the main thread, so views can be changed here
        // directly. Only the action string is checked, and any action other than the two below is
        // ignored.
        when (event.action) {
            // The event payload is not compared with deviceUid. Any delete-success event closes
            // this page, whichever device it concerns.
            DlConstant.EVENT_ACTION_FOR_DELETE_DEVICE_SUCCESSFULLY -> {
                // 设备删除成功~关闭当前页面
                finish()
            }
            // The new name is read back from GlobalInfoManager, not from the event, so the cache
            // must already hold the new name when the event is posted. If the device is no longer
            // found, the old title stays.
            DlConstant.EVENT_ACTION_FOR_RENAME_DEVICE_SUCCESSFULLY -> {
                //重命名成功~重新获取
                val device: TBDevice? = GlobalInfoManager.getDeviceByDeviceUid(deviceUid)
                if (device != null) {
                    // 来显示
                    findViewById<TextView>(R.id.tv_title_for_device_home).text = device.deviceName
                }
            }
        }
    }

    // ==========================事件的监听===========================//
    // ==========================网络的监听===========================//
    // ==========================网络的监听===========================//
    // ==========================网络的监听===========================//
    override fun subscribeEvents() {
        // 获取到当前设备的具体信息
        vm.deviceDetailInfoMld.observe(this, object : Observer<TBDevice> {
            // Only the title comes from the detail object. Button and panel states are driven by
            // the other observers and by initDeviceStatus.
            override fun onChanged(device: TBDevice?) {
                if (device != null) {
                    // 来显示
                    findViewById<TextView>(R.id.tv_title_for_device_home).text = device.deviceName
                }
            }
        })

        // 当有故障来临的时候
        vm.cleanFaultTypeMld.observe(this, object : Observer<Boolean> {
            // The Boolean value is not used: every emission, true, false or null, re-runs
            // initDeviceStatus. That method reads online state and fault text fresh from the view
            // model.
            override fun onChanged(faultChanged: Boolean?) {
                initDeviceStatus()
            }
        })

        // 设备的工作状态~上报的状态转换成页面的工作类型
        vm.workStatusMld.observe(this, object : Observer<Int> {
            // Maps the reported host status code to the page's DlConstant work type, with 0
            // meaning stopped. A code not listed here, or a null value, matches no branch, so the
            // screen keeps showing the previous mode.
            override fun onChanged(workStatus: Int?) {
                when (workStatus) {
                    0 -> {
                        startFunctionWork(DlConstant.TYPE_FOR_STOP)
                    }
                    MsAttributeValue.HOST_STATUS_HIP -> {
                        startFunctionWork(DlConstant.TYPE_FOR_HAUNCH_CLEAN)
                    }
                    MsAttributeValue.HOST_STATUS_WOMEN_CLEAN -> {
                        startFunctionWork(DlConstant.TYPE_FOR_WOMAN_CLEAN)
                    }
                    MsAttributeValue.HOST_STATUS_WOMEN_CARE -> {
                        startFunctionWork(DlConstant.TYPE_FOR_SPECIAL_CLEAN)
                    }
                    MsAttributeValue.HOST_STATUS_CHILDREN -> {
                        startFunctionWork(DlConstant.TYPE_FOR_CHILD_CLEAN)
                    }
                    MsAttributeValue.HOST_STATUS_SPA -> {
                        startFunctionWork(DlConstant.TYPE_FOR_SPA_CLEAN)
                    }
                    // One-key auto maps to TYPE_FOR_ONE_KEY_AUTO. startFunctionWork shows that
                    // type with the hip-clean icon and time text and records TYPE_FOR_HAUNCH_CLEAN
                    // as the current clean type.
                    MsAttributeValue.HOST_STATUS_AUTO -> {
                        startFunctionWork(DlConstant.TYPE_FOR_ONE_KEY_AUTO)
                    }
                    MsAttributeValue.HOST_STATUS_DRY -> {
                        startFunctionWork(DlConstant.TYPE_FOR_DRY)
                    }
                }
            }
        })

        // 按摩方式
        vm.massageWayMld.observe(this, object : Observer<Int> {
            // Two TextViews stand for the four massage modes as two independent selected flags:
            // double selects both, water or move selects one, and none selects neither.
            // clickResponse reads vm.currentMassageWay, not these flags, when it decides the next
            // mode.
            override fun onChanged(massageWay: Int?) {
                when (massageWay) {
                    MsAttributeValue.MASSAGE_METHOD_DOUBLE -> {
                        findViewById<TextView>(R.id.tv_water_massage_for_device_home).isSelected = true
                        findViewById<TextView>(R.id.tv_move_massage_for_device_home).isSelected = true
                    }
                    MsAttributeValue.MASSAGE_METHOD_WATER -> {
                        findViewById<TextView>(R.id.tv_water_massage_for_device_home).isSelected = true
                        findViewById<TextView>(R.id.tv_move_massage_for_device_home).isSelected = false
                    }
                    MsAttributeValue.MASSAGE_METHOD_MOVE -> {
                        findViewById<TextView>(R.id.tv_water_massage_for_device_home).isSelected = false
                        findViewById<TextView>(R.id.tv_move_massage_for_device_home).isSelected = true
                    }
                    MsAttributeValue.MASSAGE_METHOD_NO -> {
                        findViewById<TextView>(R.id.tv_water_massage_for_device_home).isSelected = false
                        findViewById<TextView>(R.id.tv_move_massage_for_device_home).isSelected = false
                    }
                }
            }
        })

        // 水温
        vm.waterTempMld.observe(this, object : Observer<Int> {
            // The gear view always moves to the reported gear, but the label depends on
            // vm.currentWorkType. Women-care shows a fixed 39℃, SPA shows the auto-adjust text,
            // and any other type shows the label for that gear.
            override fun onChanged(gear: Int) {
                findViewById<GearView>(R.id.gv_water_temp_for_device_home).setGear(gear)
                when (vm.currentWorkType) {
                    MsAttributeValue.HOST_STATUS_WOMEN_CARE -> {
                        // 固定的水温
                        findViewById<TextView>(R.id.tv_water_temp_value_for_device_home).text = "39℃"
                    }
                    MsAttributeValue.HOST_STATUS_SPA -> {
                        // 自动调节
                        findViewById<TextView>(R.id.tv_water_temp_value_for_device_home).text =
                            resources.getString(R.string.dh_text_for_gear_auto)
                    }
                    else -> {
                        //显示第几档
                        val array: Array<String> =
                            resources.getString(R.string.dh_text_for_water_temp_values).split("/")
                                .toTypedArray()
                        // The string resource holds labels separated by '/', and the gear is
                        // 1-based. Gear 1 shows the first segment and gear 3 the third, so gear
                        // must lie between 1 and the number of segments.
                        findViewById<TextView>(R.id.tv_water_temp_value_for_device_home).text =
                            array[gear - 1]
                    }
                }
            }
        })

        // 水压的刷新
        vm.waterPressMld.observe(this, object : Observer<Int> {
            // Works the same way as water temperature. SPA shows the auto-adjust text; every other
            // work type, women-care included, shows the gear label from the common gear list.
            override fun onChanged(gear: Int) {
                findViewById<GearView>(R.id.gv_water_press_for_device_home).setGear(gear)
                when (vm.currentWorkType) {
                    MsAttributeValue.HOST_STATUS_SPA -> {
                        // 自动调节
                        findViewById<TextView>(R.id.tv_water_press_value_for_device_home).text =
                            resources.getString(R.string.dh_text_for_gear_auto)
                    }
                    else -> {
                        //显示第几档
                        val array: Array<String> =
                            resources.getString(R.string.dh_text_for_common_gear_values).split("/")
                                .toTypedArray()
                        // Gear 2 picks index 1 of the '/'-split common gear labels. The same list
                        // also serves the pipe-position label below.
                        findViewById<TextView>(R.id.tv_water_press_value_for_device_home).text =
                            array[gear - 1]
                    }
                }
            }
        })

        // 管道位置
        vm.pipePositionMld.observe(this, object : Observer<Int> {
            // The pipe-position label ignores the work type and always shows the 1-based gear
            // label from the common gear list.
            override fun onChanged(gear: Int) {
                findViewById<GearView>(R.id.gv_pipe_position_for_device_home).setGear(gear)
                //显示第几档
                val array: Array<String> =
                    resources.getString(R.string.dh_text_for_common_gear_values).split("/")
                        .toTypedArray()
                findViewById<TextView>(R.id.tv_pipe_position_value_for_device_home).text =
                    array[gear - 1]
            }
        })

        //设置清洗时间
        vm.setCleanWorkTimeMld.observe(this, object : Observer<Int> {
            // Only the gear view changes here. The clean-time row has no text label, and the
            // device's reported gear is shown as it arrives.
            override fun onChanged(gear: Int) {
                findViewById<GearView>(R.id.gv_clean_time_duration_for_device_home).setGear(gear)
            }
        })

        //吹风温度的刷新
        vm.dryWindTempMld.observe(this, object : Observer<Int> {
            // The wind-temperature label uses its own '/'-separated list, again with 1-based
            // indexing. Going the other way, the wind-temperature listener sends the selected gear
            // minus one.
            override fun onChanged(gear: Int) {
                findViewById<GearView>(R.id.gv_wind_temp_for_device_home).setGear(gear)
                //显示第几档
                val array: Array<String> =
                    resources.getString(R.string.dh_text_for_dry_temp_values).split("/")
                        .toTypedArray()
                findViewById<TextView>(R.id.tv_wind_temp_value_for_device_home).text =
                    array[gear - 1]
            }
        })

        //吹风时间
        vm.setDryWorkTimeMld.observe(this, object : Observer<Int> {
            // Like the clean time, the dry time only moves its gear view.
            override fun onChanged(gear: Int) {
                findViewById<GearView>(R.id.gv_dry_time_duration_for_device_home).setGear(gear)
            }
        })

        // 剩余工作时间的刷新
        vm.remainWorkTimeMld.observe(this, object : Observer<Int> {
            // Picks the format string by vm.currentWorkType and puts the remaining time into it.
            // Hip and auto share the haunch text. When the work type is 0 or not listed, no branch
            // matches and the label keeps its last text.
            override fun onChanged(remainTime: Int?) {
                // 刷新当前工作状态下的时间
                when (vm.currentWorkType) {
                    MsAttributeValue.HOST_STATUS_DRY -> {
                        findViewById<TextView>(R.id.tv_remind_work_time_for_device_home).text =
                            resources.getString(R.string.dh_text_for_dry_time, remainTime)
                    }
                    MsAttributeValue.HOST_STATUS_HIP, MsAttributeValue.HOST_STATUS_AUTO -> {
                        findViewById<TextView>(R.id.tv_remind_work_time_for_device_home).text =
                            resources.getString(R.string.dh_text_for_clean_haunch_time, remainTime)
                    }
                    MsAttributeValue.HOST_STATUS_WOMEN_CLEAN -> {
                        findViewById<TextView>(R.id.tv_remind_work_time_for_device_home).text =
                            resources.getString(R.string.dh_text_for_clean_woman_time, remainTime)
                    }
                    MsAttributeValue.HOST_STATUS_WOMEN_CARE -> {
                        findViewById<TextView>(R.id.tv_remind_work_time_for_device_home).text =
                            resources.getString(R.string.dh_text_for_clean_special_time, remainTime)
                    }
                    MsAttributeValue.HOST_STATUS_CHILDREN -> {
                        findViewById<TextView>(R.id.tv_remind_work_time_for_device_home).text =
                            resources.getString(R.string.dh_text_for_clean_child_time, remainTime)
                    }
                    MsAttributeValue.HOST_STATUS_SPA -> {
                        findViewById<TextView>(R.id.tv_remind_work_time_for_device_home).text =
                            resources.getString(R.string.dh_text_for_clean_spa_time, remainTime)
                    }
                }
            }
        })

        //座圈加热
        vm.seatTempMld.observe(this, object : Observer<Int> {
            // Sets the seat-heating gear view, then shows the 1-based label from the seat gear
            // list; gear 1 gives the first segment. The seat gear listener sends the selected gear
            // minus one.
            override fun onChanged(gear: Int) {
                //显示第几档
                findViewById<GearView>(R.id.gv_seat_temp_for_device_home).setGear(gear)
                val array: Array<String> =
                    resources.getString(R.string.dh_text_for_seat_gear_values).split("/")
                        .toTypedArray()
                findViewById<TextView>(R.id.tv_seat_temp_value_for_device_home).text =
                    array[gear - 1]
            }
        })

        //夜灯状态
        vm.nightLightStatusMld.observe(this, object : Observer<Boolean> {
            // Keeps the night-light button's selected flag equal to the reported state. The
            // night-light click handler reads that flag to decide whether to send 0 or 1, so this
            // observer is what keeps the toggle correct.
            override fun onChanged(isOn: Boolean) {
                findViewById<TextView>(R.id.tv_night_light_btn_for_device_home).isSelected =
                    isOn

                findViewById<TextView>(R.id.tv_light_status_for_device_home).text =
                    resources.getString(if (isOn) R.string.dh_text_for_on else R.string.dh_text_for_off)
            }
        })
    }

    // ==========================页面的具体处理======================//
    // ==========================页面的具体处理======================//
    // ==========================页面的具体处理======================//

    private val mOnScrollChangedListener: OnScrollChangedListener =
        object : OnScrollChangedListener {

            // Turns drag progress into background opacity: abs(progress) * 255, clamped to 255,
            // then subtracted from 255. Example: progress 0.2 gives 51, so alpha is 204. Progress
            // -1.5 gives 382.5, clamped to 255, so alpha is 0. A larger absolute progress
            // therefore means a more transparent background.
            override fun onOpenExitProgressChange(currentProgress: Float) {
                // 计算真实的透明度 - 从0-255的变化
                var calculatedAlpha = abs(currentProgress) * 255
                if (calculatedAlpha > 255) {
                    calculatedAlpha = 255f
                } else if (calculatedAlpha < 0) {
                    calculatedAlpha = 0f
                }

                findViewById<ScrollLayout>(R.id.sl_operation_container_for_device_home).background.alpha =
                    255 - calculatedAlpha.toInt()
            }

            // Every resting status except EXIT counts as open. In that case the adjust label turns
            // selected and the intercept view becomes clickable, and a clickable view consumes the
            // touches that reach it. At EXIT both are reset.
            override fun onScrollFinished(currentStatus: Status) {
                findViewById<TextView>(R.id.tv_adjust_text_for_device_home).isSelected =
                    currentStatus != Status.EXIT

                findViewById<View>(R.id.v_intercept_event_for_device_home).isClickable =
                    currentStatus != Status.EXIT
            }
        }

    private fun initScrollView() {
        // The work is posted to the ScrollLayout's message queue, so it runs after the current
        // layout pass. The content container's measured height is only meaningful once layout has
        // happened.
        findViewById<ScrollLayout>(R.id.sl_operation_container_for_device_home).post(object : Runnable {
            override fun run() {
                val viewSize: IntArray = DensityUtil.getViewWidthAndHeight(findViewById<ConstraintLayout>(R.id.cl_content_container_for_device_home))
                // Index 1 of the returned pair is the content container's height in pixels. The
                // open offset below is taken from it.
                val contentHeight = viewSize[1]

                findViewById<ScrollLayout>(R.id.sl_operation_container_for_device_home).setConsistentHeight(
                    isConsistentHeight
                )
                // The open offset is window height minus content height. For example, a 2000 px
                // window and 1400 px of content give 600 px, so the opened panel leaves exactly
                // the content height visible.
                findViewById<ScrollLayout>(R.id.sl_operation_container_for_device_home).setOpenOffset(getWindowHeight() - contentHeight)
                // The exit offset is window height minus 53 dp (100 - 47) converted to pixels. For
                // example, if 53 dp comes out as 159 px on a 2000 px window, the exit offset is
                // 1841. This value does not depend on content height.
                findViewById<ScrollLayout>(R.id.sl_operation_container_for_device_home).setExitOffset(
                    DensityUtil.dip2px(
                        this@ActivityForDeviceHomePage,
                        100f - 47f
                    ).let { getWindowHeight() - it })
                findViewById<ScrollLayout>(R.id.sl_operation_container_for_device_home).setAllowHorizontalScroll(
                    true
                )
                // The panel is put into EXIT before the listener is attached. The background alpha
                // is then set to 0, so the panel starts fully transparent in its closed position.
                findViewById<ScrollLayout>(R.id.sl_operation_container_for_device_home).setToExit()

                findViewById<ScrollLayout>(R.id.sl_operation_container_for_device_home).setOnScrollChangedListener(
                    mOnScrollChangedListener
                )

                // 背景透明的初始化
                findViewById<ScrollLayout>(R.id.sl_operation_container_for_device_home)
                    .background.alpha = 0

            }
        })
    }

    /**
     * Recomputes both offsets after setSlipGearByType has changed which gear rows are visible,
     * because that can change the content container's height. It uses the same formulas as
     * initScrollView.
     */
    private fun controlScrollHeight() {
        val viewSize: IntArray = DensityUtil.getViewWidthAndHeight(findViewById<ConstraintLayout>(R.id.cl_content_container_for_device_home))
        val contentHeight = viewSize[1]

        findViewById<ScrollLayout>(R.id.sl_operation_container_for_device_home).setConsistentHeight(
            isConsistentHeight
        )
        findViewById<ScrollLayout>(R.id.sl_operation_container_for_device_home).setOpenOffset(getWindowHeight() - contentHeight)
        findViewById<ScrollLayout>(R.id.sl_operation_container_for_device_home).setExitOffset(
            DensityUtil.dip2px(this, 100f - 47f).let { getWindowHeight() - it })

        // Only an OPENED panel is moved again, through setToOpen, so it picks up the new open
        // offset. A panel at EXIT stays where it is, because its offset does not depend on
        // content.
        if (findViewById<ScrollLayout>(R.id.sl_operation_container_for_device_home).currentStatus ==
            Status.OPENED
        ) {
            findViewById<ScrollLayout>(R.id.sl_operation_container_for_device_home).setToOpen()
        }
    }

    /**
     * 处理文本的显示
     */
    @SuppressLint("SetTextI18n")
    private fun initDeviceStatus() {
        // 当前设备的故障信息
        val hasFault: String = vm.hasFaultForDeviceCurrent()
        // 当前是否在线和是否存在故障
        val aboutDeviceStatus: Boolean = vm.operatedDevice.isOnline && TextUtils.isEmpty(hasFault)

        // a.控制各个操作按钮
        // a-0.健康检测按钮
        findViewById<TextView>(R.id.tv_health_measure_btn_for_device_home).isEnabled = aboutDeviceStatus

        // 只有是在正常设备和不是故障的状态下面才可以执行下面的动作
        if (!aboutDeviceStatus) {
            // 1.操作的按钮
            // 清洗
            findViewById<TextView>(R.id.tv_clean_btn_for_device_home).isEnabled = false
            // The device is usable only when it is online and the view model reports an empty
            // fault string. Otherwise both mode buttons are disabled and deselected, so neither
            // can start a mode.
            findViewById<TextView>(R.id.tv_clean_btn_for_device_home).isSelected = false
            // 吹干
            findViewById<TextView>(R.id.tv_dry_btn_for_device_home).isEnabled = false
            findViewById<TextView>(R.id.tv_dry_btn_for_device_home).isSelected = false

            // 滑动的处理
            if (findViewById<ScrollLayout>(R.id.sl_operation_container_for_device_home).currentStatus ==
                Status.OPENED
            ) {
                // An open panel is animated back to EXIT, which hides the gear controls while the
                // device is offline or faulted. A panel in any other status is left alone.
                findViewById<ScrollLayout>(R.id.sl_operation_container_for_device_home).scrollToExit()
            }

        }
        // 在线且无故障的情况下可以做这些操作
        else {
            // Work types from HOST_STATUS_HIP to HOST_STATUS_SPA inclusive count as cleaning,
            // which relies on the cleaning codes forming one numeric range between those two
            // constants. DRY and AUTO are only tested afterwards, so they reach their own branches
            // only if their values lie outside that range.
            if ((MsAttributeValue.HOST_STATUS_HIP <= vm.currentWorkType) && (MsAttributeValue.HOST_STATUS_SPA >= vm.currentWorkType)) {
                // 清洗中
                findViewById<TextView>(R.id.tv_clean_btn_for_device_home).isEnabled = true
                findViewById<TextView>(R.id.tv_clean_btn_for_device_home).isSelected = true
                findViewById<TextView>(R.id.tv_dry_btn_for_device_home).isEnabled = true
                findViewById<TextView>(R.id.tv_dry_btn_for_device_home).isSelected = false
            } else if (vm.currentWorkType == MsAttributeValue.HOST_STATUS_DRY) {
                // 吹干中
                findViewById<TextView>(R.id.tv_clean_btn_for_device_home).isEnabled = true
                // While drying, the dry button is disabled but selected, so it shows as active and
                // cannot be pressed again. Clean stays available.
                findViewById<TextView>(R.id.tv_clean_btn_for_device_home).isSelected = false
                findViewById<TextView>(R.id.tv_dry_btn_for_device_home).isEnabled = false
                findViewById<TextView>(R.id.tv_dry_btn_for_device_home).isSelected = true
            } else if (vm.currentWorkType == MsAttributeValue.HOST_STATUS_AUTO) {
                // Auto and every other work type, 0 included, leave both buttons enabled and
                // unselected. This is the same state initFunctionIcon sets.
                findViewById<TextView>(R.id.tv_clean_btn_for_device_home).isEnabled = true
                findViewById<TextView>(R.id.tv_clean_btn_for_device_home).isSelected = false
                findViewById<TextView>(R.id.tv_dry_btn_for_device_home).isEnabled = true
                findViewById<TextView>(R.id.tv_dry_btn_for_device_home).isSelected = false
            } else {
                findViewById<TextView>(R.id.tv_clean_btn_for_device_home).isEnabled = true
                findViewById<TextView>(R.id.tv_clean_btn_for_device_home).isSelected = false
                findViewById<TextView>(R.id.tv_dry_btn_for_device_home).isEnabled = true
                findViewById<TextView>(R.id.tv_dry_btn_for_device_home).isSelected = false
            }
        }

        // 夜灯的操作
        findViewById<TextView>(R.id.tv_night_light_btn_for_device_home).isEnabled = aboutDeviceStatus
        // When the device is not usable, the night-light button shows off no matter what
        // vm.nightLightStatus holds. When usable, it shows the stored status.
        if (!aboutDeviceStatus) {
            findViewById<TextView>(R.id.tv_night_light_btn_for_device_home).isSelected = false
        } else {
            findViewById<TextView>(R.id.tv_night_light_btn_for_device_home).isSelected = vm.nightLightStatus
        }

        // 终止的操作
        findViewById<TextView>(R.id.tv_stop_btn_for_device_home).isEnabled = aboutDeviceStatus

        // 调节的文本
        findViewById<TextView>(R.id.tv_adjust_text_for_device_home).isEnabled = aboutDeviceStatus
        // 顶部滑块和占位
        findViewById<View>(R.id.v_top_handler_for_device_home).isEnabled = aboutDeviceStatus
        // The handle placeholder is visible exactly when the device is not usable, the opposite of
        // the gear container below. INVISIBLE keeps its space in the layout, while GONE on the
        // gear container removes it.
        findViewById<View>(R.id.v_handler_place_holder_for_device_home).visibility =
            if (aboutDeviceStatus) View.INVISIBLE else View.VISIBLE

        // 档位部分的情况下面
        findViewById<ConstraintLayout>(R.id.cl_gear_value_container_for_device_home).visibility =
            if (aboutDeviceStatus) View.VISIBLE else View.GONE

        // 当前的夜灯状态
        findViewById<TextView>(R.id.tv_light_status_for_device_home).visibility =
            if (aboutDeviceStatus) View.VISIBLE else View.GONE

        // 工作中的显示
        if (aboutDeviceStatus && (0 != vm.currentWorkType)) {
            // The working panel appears only when the device is usable and the work type is
            // non-zero. Offline or faulted devices always get the idle panel, even if a work type
            // is still recorded.
            findViewById<ConstraintLayout>(R.id.cl_not_work_container_for_device_home).visibility =
                View.GONE
            findViewById<ConstraintLayout>(R.id.cl_work_loading_container_for_device_home).visibility =
                View.VISIBLE
        }
        // 其他的状态显示未工作
        else {
            findViewById<ConstraintLayout>(R.id.cl_not_work_container_for_device_home).visibility =
                View.VISIBLE
            findViewById<ConstraintLayout>(R.id.cl_work_loading_container_for_device_home).visibility =
                View.GONE
        }

        // b.根据对应的状态显示不同的图形提示
        if (!vm.operatedDevice.isOnline) {
            // 马桶的空闲状态的显示
            findViewById<ImageView>(R.id.iv_toilet_icon_for_device_home)
                .setImageResource(R.drawable.dl_operation_img01_closestool)
            // 提示当前的图片的状态
            findViewById<TextView>(R.id.tv_device_fault_text_for_device_home).text =
                resources.getString(R.string.st_text_for_device_off_line)
            // The icon and hint follow a fixed priority: offline first, then fault, then stopped.
            // Offline wins even when a fault string is also present, and the offline hint comes
            // from a string resource.
            findViewById<TextView>(R.id.tv_device_fault_text_for_device_home).visibility =
                View.VISIBLE
        }
        // 存在故障的时候显示故障的图片
        else if (!TextUtils.isEmpty(hasFault)) {
            // 马桶的故障状态的显示
            findViewById<ImageView>(R.id.iv_toilet_icon_for_device_home)
                .setImageResource(R.drawable.dl_operation_img01_closestool_fault)
            // 提示当前的图片的状态
            findViewById<TextView>(R.id.tv_device_fault_text_for_device_home).text =
                vm.hasFaultForDeviceCurrent()
            // The hint shows the fault text itself, fetched again from the view model. The check
            // above used the value from the first fetch.
            findViewById<TextView>(R.id.tv_device_fault_text_for_device_home).visibility =
                View.VISIBLE
        }
        // 停止的状态
        else if (vm.currentWorkType == 0) {
            // 初始化类型
            currentCleanType = -1

            // 马桶的空闲状态的显示
            findViewById<ImageView>(R.id.iv_toilet_icon_for_device_home)
                .setImageResource(R.drawable.dl_operation_img01_closestool)

            // 提示当前的图片的状态
            findViewById<TextView>(R.id.tv_device_fault_text_for_device_home).text = ""
            // The stopped branch also resets currentCleanType to -1, so -1 is the value
            // cleanTypePop.initPopShow receives next. When the device is online, fault-free and
            // working, none of these branches runs, and the icon and texts set by
            // startFunctionWork stay in place.
            findViewById<TextView>(R.id.tv_device_fault_text_for_device_home).visibility =
                View.GONE
        }

    }

    /**
     * Draws the screen for a page work type, but only when the device is online and has no fault;
     * otherwise the call does nothing. After the per-type branch, setTopGearViewByType and
     * setSlipGearByType choose which labels and gear rows to show, and the second one ends by
     * recomputing the panel offsets.
     */
    private fun startFunctionWork(workStatus: Int) {
        if (vm.operatedDevice.isOnline && TextUtils.isEmpty(vm.hasFaultForDeviceCurrent())) {
            when (workStatus) {
                // initFunctionIcon first enables both mode buttons and clears their selection,
                // then dry is overridden to disabled and selected. Swapping these two steps would
                // leave the dry button enabled while drying.
                DlConstant.TYPE_FOR_DRY -> {
                    // 清洗:需要启用,不显示处于工作状态
                    // 吹干:需要禁用,显示处于工作状态
                    currentCleanType = -1
                    findViewById<ConstraintLayout>(R.id.cl_not_work_container_for_device_home).visibility =
                        View.GONE
                    findViewById<ConstraintLayout>(R.id.cl_work_loading_container_for_device_home).visibility =
                        View.VISIBLE
                    findViewById<ImageView>(R.id.iv_work_type_icon_for_device_home)
                        .setImageResource(R.drawable.dl_operation_img07_dry)
                    findViewById<TextView>(R.id.tv_remind_work_time_for_device_home).text =
                        resources.getString(
                            R.string.dh_text_for_dry_time,
                            vm.currentRemainWorkTime
                        )

                    // 启用相应的按钮
                    initFunctionIcon()
                    // 禁用相应的按钮
                    findViewById<TextView>(R.id.tv_dry_btn_for_device_home).isEnabled = false
                    findViewById<TextView>(R.id.tv_dry_btn_for_device_home).isSelected = true
                }

                // One-key auto uses the hip icon and haunch time text and records
                // TYPE_FOR_HAUNCH_CLEAN. That type is what the clean-type popup receives the next
                // time it opens.
                DlConstant.TYPE_FOR_ONE_KEY_AUTO -> {
                    // 初始化清洗类型
                    currentCleanType = DlConstant.TYPE_FOR_HAUNCH_CLEAN

                    findViewById<ConstraintLayout>(R.id.cl_not_work_container_for_device_home).visibility =
                        View.GONE
                    findViewById<ConstraintLayout>(R.id.cl_work_loading_container_for_device_home).visibility =
                        View.VISIBLE
                    findViewById<ImageView>(R.id.iv_work_type_icon_for_device_home)
                        .setImageResource(R.drawable.dl_operation_img02_hips)
                    findViewById<TextView>(R.id.tv_remind_work_time_for_device_home).text =
                        resources.getString(
                            R.string.dh_text_for_clean_haunch_time,
                            vm.currentRemainWorkTime
                        )

                    initFunctionIcon()
                }
                // Returns to the idle look with the plain toilet icon and the idle panel. Unlike
                // the stop branch, it leaves currentCleanType and the fault hint as they are.
                DlConstant.TYPE_FOR_PUSH_WATER -> {
                    // 马桶的空闲状态的显示
                    findViewById<ImageView>(R.id.iv_toilet_icon_for_device_home)
                        .setImageResource(R.drawable.dl_operation_img01_closestool)
                    findViewById<ConstraintLayout>(R.id.cl_not_work_container_for_device_home).visibility =
                        View.VISIBLE
                    findViewById<ConstraintLayout>(R.id.cl_work_loading_container_for_device_home).visibility =
                        View.GONE

                    initFunctionIcon()
                }
                DlConstant.TYPE_FOR_SWITCH_COVER, DlConstant.TYPE_FOR_SWITCH_RING -> {
                }
                // Stopping resets currentCleanType to -1, hides the fault hint, shows the idle
                // panel and calls dismissPop on the clean-type popup. initFunctionIcon then leaves
                // clean, dry and stop enabled.
                DlConstant.TYPE_FOR_STOP -> {
                    // 初始化类型
                    currentCleanType = -1

                    // 马桶的空闲状态的显示
                    findViewById<ImageView>(R.id.iv_toilet_icon_for_device_home)
                        .setImageResource(R.drawable.dl_operation_img01_closestool)
                    findViewById<TextView>(R.id.tv_device_fault_text_for_device_home).visibility =
                        View.GONE
                    findViewById<ConstraintLayout>(R.id.cl_not_work_container_for_device_home).visibility =
                        View.VISIBLE
                    findViewById<ConstraintLayout>(R.id.cl_work_loading_container_for_device_home).visibility =
                        View.GONE

                    // 初始化Pop的dismiss
                    cleanTypePop.dismissPop()

                    // 启用相应的按钮
                    initFunctionIcon()
                }
                else -> {
                    // 各个清洗的类型
                    startCleanWork(workStatus)
                }
            }

            // 各个顶部控件的数值显示处理
            setTopGearViewByType(workStatus)
            // 各个滑块控件的处理
            setSlipGearByType(workStatus)
        }
    }

    /**
     * Handles the cleaning types. The parameter has the same name as the field, so the assignment
     * needs this. to update the field, and the popup is then told the same type. The icon and time
     * text are chosen per type. A type not listed still switches to the working panel and selects
     * clean, but keeps the previous icon and text.
     */
    private fun startCleanWork(currentCleanType: Int) {
        // 初始化传入类型
        this.currentCleanType = currentCleanType
        cleanTypePop.setSelectStatus(currentCleanType)

        findViewById<ConstraintLayout>(R.id.cl_not_work_container_for_device_home).visibility =
            View.GONE
        findViewById<ConstraintLayout>(R.id.cl_work_loading_container_for_device_home).visibility =
            View.VISIBLE
        // The time text uses vm.currentRemainWorkTime at the moment of the switch. Later
        // remainWorkTimeMld emissions overwrite it with the format for vm.currentWorkType.
        when (currentCleanType) {
            DlConstant.TYPE_FOR_HAUNCH_CLEAN -> {
                findViewById<ImageView>(R.id.iv_work_type_icon_for_device_home)
                    .setImageResource(R.drawable.dl_operation_img02_hips)
                findViewById<TextView>(R.id.tv_remind_work_time_for_device_home).text =
                    resources.getString(
                        R.string.dh_text_for_clean_haunch_time,
                        vm.currentRemainWorkTime
                    )
            }
            DlConstant.TYPE_FOR_WOMAN_CLEAN -> {
                findViewById<ImageView>(R.id.iv_work_type_icon_for_device_home)
                    .setImageResource(R.drawable.dl_operation_img03_woman)
                findViewById<TextView>(R.id.tv_remind_work_time_for_device_home).text =
                    resources.getString(
                        R.string.dh_text_for_clean_woman_time,
                        vm.currentRemainWorkTime
                    )
            }
            DlConstant.TYPE_FOR_SPECIAL_CLEAN -> {
                findViewById<ImageView>(R.id.iv_work_type_icon_for_device_home)
                    .setImageResource(R.drawable.dl_operation_img04_period)
                findViewById<TextView>(R.id.tv_remind_work_time_for_device_home).text =
                    resources.getString(
                        R.string.dh_text_for_clean_special_time,
                        vm.currentRemainWorkTime
                    )
            }
            DlConstant.TYPE_FOR_CHILD_CLEAN -> {
                findViewById<ImageView>(R.id.iv_work_type_icon_for_device_home)
                    .setImageResource(R.drawable.dl_operation_img05_child)
                findViewById<TextView>(R.id.tv_remind_work_time_for_device_home).text =
                    resources.getString(
                        R.string.dh_text_for_clean_child_time,
                        vm.currentRemainWorkTime
                    )
            }
            DlConstant.TYPE_FOR_SPA_CLEAN -> {
                findViewById<ImageView>(R.id.iv_work_type_icon_for_device_home)
                    .setImageResource(R.drawable.dl_operation_img06_spa)
                findViewById<TextView>(R.id.tv_remind_work_time_for_device_home).text =
                    resources.getString(
                        R.string.dh_text_for_clean_spa_time,
                        vm.currentRemainWorkTime
                    )
            }
        }

        // 启用相应的按钮
        initFunctionIcon()
        // 清洗按钮显示处于工作状态
        findViewById<TextView>(R.id.tv_clean_btn_for_device_home).isEnabled = true
        // Clean is marked selected only after initFunctionIcon, which clears selection. Doing it
        // the other way round would leave clean looking idle while a wash runs.
        findViewById<TextView>(R.id.tv_clean_btn_for_device_home).isSelected = true
    }

    /**
     * Puts the three main buttons in a neutral state: clean and dry enabled and unselected, and
     * stop enabled. Callers that need one button different override it after this call.
     */
    private fun initFunctionIcon() {
        // 清洗:需要启用,不显示处于工作状态
        // 吹干:需要启用,不显示处于工作状态
        // 终止:需要启用
        findViewById<TextView>(R.id.tv_clean_btn_for_device_home).isEnabled = true
        findViewById<TextView>(R.id.tv_clean_btn_for_device_home).isSelected = false
        findViewById<TextView>(R.id.tv_dry_btn_for_device_home).isEnabled = true
        findViewById<TextView>(R.id.tv_dry_btn_for_device_home).isSelected = false
        findViewById<TextView>(R.id.tv_stop_btn_for_device_home).isEnabled = true
    }

    /**
     * 设置顶部是否显示相应的参数值
     */
    private fun setTopGearViewByType(workType: Int) {
        // Only switches the top value labels on or off; the observers fill in their text. All
        // cleaning types and auto show water temperature, pressure, pipe and seat; dry shows seat
        // and wind; stop shows water temperature and seat. Any other type leaves visibility as it
        // was.
        when (workType) {
            // 清洗的各个状态
            DlConstant.TYPE_FOR_HAUNCH_CLEAN, DlConstant.TYPE_FOR_WOMAN_CLEAN, DlConstant.TYPE_FOR_SPECIAL_CLEAN,
            DlConstant.TYPE_FOR_SPA_CLEAN, DlConstant.TYPE_FOR_CHILD_CLEAN, DlConstant.TYPE_FOR_ONE_KEY_AUTO -> {
                // 水温、水压、管道位置和座圈加热
                findViewById<TextView>(R.id.tv_water_temp_value_for_device_home).visibility =
                    View.VISIBLE
                findViewById<TextView>(R.id.tv_water_press_value_for_device_home).visibility =
                    View.VISIBLE
                findViewById<TextView>(R.id.tv_pipe_position_value_for_device_home).visibility =
                    View.VISIBLE
                findViewById<TextView>(R.id.tv_seat_temp_value_for_device_home).visibility =
                    View.VISIBLE
                findViewById<TextView>(R.id.tv_wind_temp_value_for_device_home).visibility =
                    View.GONE

            }
            // 如果是吹干状态
            DlConstant.TYPE_FOR_DRY -> {
                // 只有座圈加热和风温
                findViewById<TextView>(R.id.tv_seat_temp_value_for_device_home).visibility =
                    View.VISIBLE
                findViewById<TextView>(R.id.tv_wind_temp_value_for_device_home).visibility =
                    View.VISIBLE

                findViewById<TextView>(R.id.tv_water_press_value_for_device_home).visibility =
                    View.GONE
                findViewById<TextView>(R.id.tv_pipe_position_value_for_device_home).visibility =
                    View.GONE
                findViewById<TextView>(R.id.tv_water_temp_value_for_device_home).visibility =
                    View.GONE
            }
            // 停止状态
            DlConstant.TYPE_FOR_STOP -> {
                // 只有水温和座圈加热
                findViewById<TextView>(R.id.tv_water_temp_value_for_device_home).visibility =
                    View.VISIBLE
                findViewById<TextView>(R.id.tv_seat_temp_value_for_device_home).visibility =
                    View.VISIBLE

                findViewById<TextView>(R.id.tv_water_press_value_for_device_home).visibility =
                    View.GONE
                findViewById<TextView>(R.id.tv_pipe_position_value_for_device_home).visibility =
                    View.GONE
                findViewById<TextView>(R.id.tv_wind_temp_value_for_device_home).visibility =
                    View.GONE
            }
        }
    }

    /**
     * 设置档位调节的激活显示
     */
    private fun setSlipGearByType(workType: Int) {
        // Chooses which gear rows and massage buttons the slide panel shows for the work type,
        // then calls controlScrollHeight so the panel offsets match the new content height. A type
        // not listed changes no rows, but the offsets are still recomputed.
        when (workType) {
            // 臀洗-妇洗
            DlConstant.TYPE_FOR_HAUNCH_CLEAN, DlConstant.TYPE_FOR_WOMAN_CLEAN -> {
                //水温、水压、管道位置、清洗时间、座圈加热需要
                findViewById<GearView>(R.id.gv_water_temp_for_device_home).visibility =
                    View.VISIBLE
                // In hip and woman cleaning, each GearView replaces its auto-adjust label. This
                // undoes the swap the SPA branch makes, so moving from SPA back to these modes
                // brings the gear controls back.
                findViewById<TextView>(R.id.tv_water_temp_auto_adjust_for_device_home).visibility =
                    View.GONE
                findViewById<GearView>(R.id.gv_water_press_for_device_home).visibility =
                    View.VISIBLE
                findViewById<TextView>(R.id.tv_water_press_auto_adjust_for_device_home).visibility =
                    View.GONE
                findViewById<ConstraintLayout>(R.id.cl_water_temp_container_for_device_home).visibility =
                    View.VISIBLE
                findViewById<ConstraintLayout>(R.id.cl_water_press_container_for_device_home).visibility =
                    View.VISIBLE
                findViewById<ConstraintLayout>(R.id.cl_pipe_position_container_for_device_home).visibility =
                    View.VISIBLE
                findViewById<ConstraintLayout>(R.id.cl_clean_time_duration_container_for_device_home).visibility =
                    View.VISIBLE
                findViewById<ConstraintLayout>(R.id.cl_seat_temp_container_for_device_home).visibility =
                    View.VISIBLE

                findViewById<ConstraintLayout>(R.id.cl_dry_time_duration_container_for_device_home).visibility =
                    View.GONE
                findViewById<ConstraintLayout>(R.id.cl_wind_temp_container_for_device_home).visibility =
                    View.GONE

                // 按摩方式都需要
                findViewById<TextView>(R.id.tv_water_massage_for_device_home).isEnabled = true
                findViewById<TextView>(R.id.tv_move_massage_for_device_home).isEnabled = true
                findViewById<ConstraintLayout>(R.id.cl_massage_container_for_device_home).visibility =
                    View.VISIBLE
            }
            // 周期清洗
            DlConstant.TYPE_FOR_SPECIAL_CLEAN -> {
                //水压、管道位置、清洗时间、座圈加热需要
                findViewById<GearView>(R.id.gv_water_press_for_device_home).visibility =
                    View.VISIBLE
                // Special cleaning hides the water-temperature container entirely, so the gear
                // view inside it is not touched. Water pressure gets its gear view back in case
                // SPA had hidden it.
                findViewById<TextView>(R.id.tv_water_press_auto_adjust_for_device_home).visibility =
                    View.GONE
                findViewById<ConstraintLayout>(R.id.cl_water_temp_container_for_device_home).visibility =
                    View.GONE
                findViewById<ConstraintLayout>(R.id.cl_water_press_container_for_device_home).visibility =
                    View.VISIBLE
                findViewById<ConstraintLayout>(R.id.cl_pipe_position_container_for_device_home).visibility =
                    View.VISIBLE
                findViewById<ConstraintLayout>(R.id.cl_clean_time_duration_container_for_device_home).visibility =
                    View.VISIBLE
                findViewById<ConstraintLayout>(R.id.cl_seat_temp_container_for_device_home).visibility =
                    View.VISIBLE

                findViewById<ConstraintLayout>(R.id.cl_dry_time_duration_container_for_device_home).visibility =
                    View.GONE
                findViewById<ConstraintLayout>(R.id.cl_wind_temp_container_for_device_home).visibility =
                    View.GONE

                // 按摩方式---水按摩要禁用
                findViewById<TextView>(R.id.tv_water_massage_for_device_home).isEnabled = false
                // Water massage is disabled but move massage stays enabled. The massage observer
                // can still mark either one selected.
                findViewById<TextView>(R.id.tv_move_massage_for_device_home).isEnabled = true
                findViewById<ConstraintLayout>(R.id.cl_massage_container_for_device_home).visibility =
                    View.VISIBLE
            }
            // 儿童
            DlConstant.TYPE_FOR_CHILD_CLEAN -> {
                //只有清洗时间需要
                findViewById<ConstraintLayout>(R.id.cl_clean_time_duration_container_for_device_home).visibility =
                    View.VISIBLE
                // Child cleaning keeps only the clean-time row. Seat heating and the massage
                // container are hidden as well, and both massage buttons are disabled.
                findViewById<ConstraintLayout>(R.id.cl_water_temp_container_for_device_home).visibility =
                    View.GONE
                findViewById<ConstraintLayout>(R.id.cl_water_press_container_for_device_home).visibility =
                    View.GONE
                findViewById<ConstraintLayout>(R.id.cl_pipe_position_container_for_device_home).visibility =
                    View.GONE
                findViewById<ConstraintLayout>(R.id.cl_wind_temp_container_for_device_home).visibility =
                    View.GONE
                findViewById<ConstraintLayout>(R.id.cl_dry_time_duration_container_for_device_home).visibility =
                    View.GONE
                findViewById<ConstraintLayout>(R.id.cl_seat_temp_container_for_device_home).visibility =
                    View.GONE

                // 按摩方式都禁用
                findViewById<TextView>(R.id.tv_water_massage_for_device_home).isEnabled = false
                findViewById<TextView>(R.id.tv_move_massage_for_device_home).isEnabled = false
                findViewById<ConstraintLayout>(R.id.cl_massage_container_for_device_home).visibility =
                    View.GONE
            }
            // spa
            DlConstant.TYPE_FOR_SPA_CLEAN -> {
                //水温水压自动调节，管道位置、清洗时间、座圈加热需要
                findViewById<GearView>(R.id.gv_water_temp_for_device_home).visibility =
                    View.INVISIBLE//保持高度
                // The auto-adjust labels take the place of the gear views, which stay INVISIBLE.
                // Leaving SPA therefore needs them set VISIBLE again: the hip and woman branch
                // does this for both, and the stop branch for water temperature only.
                findViewById<TextView>(R.id.tv_water_temp_auto_adjust_for_device_home).visibility =
                    View.VISIBLE
                findViewById<GearView>(R.id.gv_water_press_for_device_home).visibility =
                    View.INVISIBLE
                findViewById<TextView>(R.id.tv_water_press_auto_adjust_for_device_home).visibility =
                    View.VISIBLE
                findViewById<ConstraintLayout>(R.id.cl_water_temp_container_for_device_home).visibility =
                    View.VISIBLE
                findViewById<ConstraintLayout>(R.id.cl_water_press_container_for_device_home).visibility =
                    View.VISIBLE
                findViewById<ConstraintLayout>(R.id.cl_pipe_position_container_for_device_home).visibility =
                    View.VISIBLE
                findViewById<ConstraintLayout>(R.id.cl_clean_time_duration_container_for_device_home).visibility =
                    View.VISIBLE
                findViewById<ConstraintLayout>(R.id.cl_seat_temp_container_for_device_home).visibility =
                    View.VISIBLE

                findViewById<ConstraintLayout>(R.id.cl_dry_time_duration_container_for_device_home).visibility =
                    View.GONE
                findViewById<ConstraintLayout>(R.id.cl_wind_temp_container_for_device_home).visibility =
                    View.GONE

                // 按摩方式都需要
                findViewById<TextView>(R.id.tv_water_massage_for_device_home).isEnabled = true
                findViewById<TextView>(R.id.tv_move_massage_for_device_home).isEnabled = true
                findViewById<ConstraintLayout>(R.id.cl_massage_container_for_device_home).visibility =
                    View.VISIBLE
            }
            // 吹干
            DlConstant.TYPE_FOR_DRY -> {
                //吹风温度、吹干时间、座圈加热需要
                findViewById<ConstraintLayout>(R.id.cl_wind_temp_container_for_device_home).visibility =
                    View.VISIBLE
                // Drying shows wind temperature, dry time and seat heating, and hides the massage
                // container. The enabled state of the massage buttons is left as it was.
                findViewById<ConstraintLayout>(R.id.cl_dry_time_duration_container_for_device_home).visibility =
                    View.VISIBLE
                findViewById<ConstraintLayout>(R.id.cl_seat_temp_container_for_device_home).visibility =
                    View.VISIBLE

                findViewById<ConstraintLayout>(R.id.cl_water_temp_container_for_device_home).visibility =
                    View.GONE
                findViewById<ConstraintLayout>(R.id.cl_water_press_container_for_device_home).visibility =
                    View.GONE
                findViewById<ConstraintLayout>(R.id.cl_pipe_position_container_for_device_home).visibility =
                    View.GONE
                findViewById<ConstraintLayout>(R.id.cl_clean_time_duration_container_for_device_home).visibility =
                    View.GONE
                findViewById<ConstraintLayout>(R.id.cl_massage_container_for_device_home).visibility =
                    View.GONE
            }
            // 只保留座圈加热
            DlConstant.TYPE_FOR_ONE_KEY_AUTO -> {
                // One-key auto keeps only the seat-heating row, even though the top labels for
                // this type still show the water values.
                findViewById<ConstraintLayout>(R.id.cl_clean_time_duration_container_for_device_home).visibility =
                    View.GONE
                findViewById<ConstraintLayout>(R.id.cl_water_temp_container_for_device_home).visibility =
                    View.GONE
                findViewById<ConstraintLayout>(R.id.cl_water_press_container_for_device_home).visibility =
                    View.GONE
                findViewById<ConstraintLayout>(R.id.cl_pipe_position_container_for_device_home).visibility =
                    View.GONE
                findViewById<ConstraintLayout>(R.id.cl_wind_temp_container_for_device_home).visibility =
                    View.GONE
                findViewById<ConstraintLayout>(R.id.cl_dry_time_duration_container_for_device_home).visibility =
                    View.GONE
                findViewById<ConstraintLayout>(R.id.cl_seat_temp_container_for_device_home).visibility =
                    View.VISIBLE
                findViewById<ConstraintLayout>(R.id.cl_massage_container_for_device_home).visibility =
                    View.GONE
            }
            // 停止
            DlConstant.TYPE_FOR_STOP -> {
                // 只有水温和座圈加热
                findViewById<GearView>(R.id.gv_water_temp_for_device_home).visibility =
                    View.VISIBLE
                // Stop shows water temperature with its gear view restored, plus seat heating.
                // Every other row and the massage container are hidden.
                findViewById<TextView>(R.id.tv_water_temp_auto_adjust_for_device_home).visibility =
                    View.GONE
                findViewById<ConstraintLayout>(R.id.cl_water_temp_container_for_device_home).visibility =
                    View.VISIBLE
                findViewById<ConstraintLayout>(R.id.cl_seat_temp_container_for_device_home).visibility =
                    View.VISIBLE

                findViewById<ConstraintLayout>(R.id.cl_water_press_container_for_device_home).visibility =
                    View.GONE
                findViewById<ConstraintLayout>(R.id.cl_pipe_position_container_for_device_home).visibility =
                    View.GONE
                findViewById<ConstraintLayout>(R.id.cl_wind_temp_container_for_device_home).visibility =
                    View.GONE
                findViewById<ConstraintLayout>(R.id.cl_clean_time_duration_container_for_device_home).visibility =
                    View.GONE
                findViewById<ConstraintLayout>(R.id.cl_dry_time_duration_container_for_device_home).visibility =
                    View.GONE
                findViewById<ConstraintLayout>(R.id.cl_massage_container_for_device_home).visibility =
                    View.GONE
            }
        }

        // 滑动距离的限制
        controlScrollHeight()
    }


    /**
     * 点击和档位选择的监听
     */
    override fun initListener() {
        // Each control registers this activity as its click listener, and clickResponse matches
        // the clicked view against each control in turn. The GearView listeners below send
        // commands straight away, without the status guards used by the buttons.
        findViewById<ImageView>(R.id.iv_go_back_icon_for_device_home).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_setting_icon_for_device_home).setOnClickListener(this)
        // 健康检测
        findViewById<TextView>(R.id.tv_health_measure_btn_for_device_home).setOnClickListener(this)
        //健康检测报告
        findViewById<TextView>(R.id.tv_health_report_btn_for_device_home).setOnClickListener(this)
        // 清洗
        findViewById<TextView>(R.id.tv_clean_btn_for_device_home).setOnClickListener(this)
        // 吹干
        findViewById<TextView>(R.id.tv_dry_btn_for_device_home).setOnClickListener(this)
        // 一键调整
        findViewById<TextView>(R.id.tv_one_key_auto_btn_for_device_home).setOnClickListener(this)
        // 推杆
        findViewById<TextView>(R.id.tv_push_water_btn_for_device_home).setOnClickListener(this)
        // 翻盖
        findViewById<TextView>(R.id.tv_switch_cover_btn_for_device_home).setOnClickListener(this)
        // 翻圈
        findViewById<TextView>(R.id.tv_switch_ring_btn_for_device_home).setOnClickListener(this)
        // 夜灯
        findViewById<TextView>(R.id.tv_night_light_btn_for_device_home).setOnClickListener(this)
        // 终止
        findViewById<TextView>(R.id.tv_stop_btn_for_device_home).setOnClickListener(this)
        // 滑块的处理
        findViewById<TextView>(R.id.v_top_handler_for_device_home).setOnClickListener(this)
        //按摩方式
        findViewById<TextView>(R.id.tv_water_massage_for_device_home).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_move_massage_for_device_home).setOnClickListener(this)

        // 手动选择档位的处理
        findViewById<GearView>(R.id.gv_water_temp_for_device_home).setOnSelectedGearListener(object :
            GearView.OnSelectedGearListener {
            // The selected water-temperature gear goes through vm.getWaterTempByGear before it is
            // sent, so the device gets the converted value, not the gear number.
            override fun onSelectedGear(selectedGear: Int) {
                vm.sendCommand(
                    MsAttributeIndex.Water_Tem_INDEX,
                    vm.getWaterTempByGear(selectedGear)
                )
            }
        })
        findViewById<GearView>(R.id.gv_water_press_for_device_home).setOnSelectedGearListener(object :
            GearView.OnSelectedGearListener {
            override fun onSelectedGear(selectedGear: Int) {
                // Water pressure and pipe position send the gear number unchanged, so gear 2 is
                // sent as 2.
                vm.sendCommand(MsAttributeIndex.Washing_Pre_INDEX, selectedGear)
            }
        })
        findViewById<GearView>(R.id.gv_pipe_position_for_device_home).setOnSelectedGearListener(object :
            GearView.OnSelectedGearListener {
            override fun onSelectedGear(selectedGear: Int) {
                vm.sendCommand(MsAttributeIndex.Cle_Tube_Pos_INDEX, selectedGear)
            }
        })

        // 吹风温度档位--由于从1开始
        findViewById<GearView>(R.id.gv_wind_temp_for_device_home).setOnSelectedGearListener(object :
            GearView.OnSelectedGearListener {
            override fun onSelectedGear(selectedGear: Int) {
                // Wind temperature is sent 0-based: gear 1 goes out as 0 and gear 3 as 2. The wind
                // observer shows labels 1-based.
                vm.sendCommand(MsAttributeIndex.Drying_Gear_INDEX, selectedGear - 1)
            }
        })
        // 清洗的档位
        findViewById<GearView>(R.id.gv_clean_time_duration_for_device_home).setOnSelectedGearListener(object :
            GearView.OnSelectedGearListener {
            override fun onSelectedGear(selectedGear: Int) {
                // Clean time and dry time both convert the gear into a time value through
                // view-model helpers before sending.
                vm.sendCommand(
                    MsAttributeIndex.Set_Cle_Time_INDEX, vm.getCleanWorkTimeByGear(
                        selectedGear
                    )
                )
            }
        })

        // 吹干的时间
        findViewById<GearView>(R.id.gv_dry_time_duration_for_device_home).setOnSelectedGearListener(object :
            GearView.OnSelectedGearListener {
            override fun onSelectedGear(selectedGear: Int) {
                vm.sendCommand(
                    MsAttributeIndex.Set_Dry_Time_INDEX, vm.getDryWorkTimeByGear(
                        selectedGear
                    )
                )
            }
        })
        // 座圈加热
        findViewById<GearView>(R.id.gv_seat_temp_for_device_home).setOnSelectedGearListener(object :
            GearView.OnSelectedGearListener {
            override fun onSelectedGear(selectedGear: Int) {
                // Seat heating is also sent as gear minus one, so gear 1 goes out as 0.
                vm.sendCommand(MsAttributeIndex.Seat_Tem_Pos_INDEX, selectedGear - 1)
            }
        })
    }

    override fun onDestroy() {
        // Undoes the EventBus registration made in initData, so no more events reach this activity
        // once it is destroyed.
        super.onDestroy()
        // 解绑事件
        EventBus.getDefault().unregister(this)
    }

    override fun clickResponse(view: View) {
        // when compares the clicked view with each control using equals; View does not override
        // equals, so this is a check for the same object. Guarded branches show a toast and return
        // early when a check fails. Buttons that no branch matches do nothing.
        when (view) {
            findViewById<ImageView>(R.id.iv_go_back_icon_for_device_home) -> {
                // 点击返回按钮
                finish()
            }
            findViewById<ImageView>(R.id.iv_setting_icon_for_device_home) -> {
                // 点击设置按钮
                switchToActivity(ActivityForSetting::class.java, Constant.KEY_FOR_DEVICE_UID to deviceUid)
            }
            findViewById<TextView>(R.id.tv_health_measure_btn_for_device_home) -> {
                // 健康检测
                if (vm.isCurrentCheckingStatus) {
                    playToast(resources.getString(R.string.dh_text_for_is_checking))
                    return
                }
                switchToActivity(ActivityForHealthMeasureHome::class.java, Constant.KEY_FOR_DEVICE_UID to deviceUid)
            }
            findViewById<TextView>(R.id.tv_health_report_btn_for_device_home) -> {
                // 健康检测报告~管理员和普通用户进入不同的页面
                if (vm.operatedDevice.userType == 0) {
                    switchToActivity(
                        ActivityForManagerHealthReportHome::class.java,
                        Constant.KEY_FOR_DEVICE_UID to deviceUid)
                } else {
                    switchToActivity(
                        ActivityForUserHealthReportHome::class.java,
                        Constant.KEY_FOR_DEVICE_UID to deviceUid)
                }
            }
            findViewById<TextView>(R.id.tv_clean_btn_for_device_home) -> {
                // 进入放水状态了
                if (vm.isCurrentPushWaterStatus) {
                    playToast(resources.getString(R.string.dh_text_for_is_push_water))
                    return
                }
                // 当前处于健康检测状态
                if (vm.isCurrentCheckingStatus) {
                    playToast(resources.getString(R.string.dh_text_for_is_checking))
                    return
                }

                // 设置状态
                if (!vm.currentSetState) {
                    // The check is negated: a false vm.currentSetState blocks the action.
                    playToast(resources.getString(R.string.dh_text_for_is_setting_state));
                    return
                }

                // 选择清洗的类型
                cleanTypePop.initPopShow(object : BasePopWindow.OperationPopListener() {
                    override fun onSure(vararg data: Any?) {
                        super.onSure(*data)
                        try {
                            // data[0] must be an Int equal to one of the five cleaning constants;
                            // any other value sends nothing. If data is empty, the index throws,
                            // and the catch only prints the stack trace.
                            if (data[0] is Int) {
                                if (DlConstant.TYPE_FOR_HAUNCH_CLEAN == data[0]) {
                                    // 臀洗
                                    vm.sendCommand(MsAttributeIndex.Host_Status_INDEX, MsAttributeValue.HOST_STATUS_HIP)
                                } else if (DlConstant.TYPE_FOR_WOMAN_CLEAN == data[0]) {
                                    // 妇洗
                                    vm.sendCommand(MsAttributeIndex.Host_Status_INDEX, MsAttributeValue.HOST_STATUS_WOMEN_CLEAN)
                                } else if (DlConstant.TYPE_FOR_SPECIAL_CLEAN == data[0]) {
                                    // 周期
                                    vm.sendCommand(MsAttributeIndex.Host_Status_INDEX, MsAttributeValue.HOST_STATUS_WOMEN_CARE)
                                } else if (DlConstant.TYPE_FOR_SPA_CLEAN == data[0]) {
                                    // SPA
                                    vm.sendCommand(MsAttributeIndex.Host_Status_INDEX, MsAttributeValue.HOST_STATUS_SPA)
                                } else if (DlConstant.TYPE_FOR_CHILD_CLEAN == data[0]) {
                                    // 儿童
                                    vm.sendCommand(MsAttributeIndex.Host_Status_INDEX, MsAttributeValue.HOST_STATUS_CHILDREN)
                                }
                            }
                        } catch (e: java.lang.Exception) {
                            e.printStackTrace()
                        }
                    }
                }, currentCleanType)
            }
            findViewById<TextView>(R.id.tv_dry_btn_for_device_home) -> {
                // 当前处于健康检测状态
                if (vm.isCurrentCheckingStatus) {
                    playToast(resources.getString(R.string.dh_text_for_is_checking))
                    return
                }

                // 设置状态
                if (!vm.currentSetState) {
                    playToast(resources.getString(R.string.dh_text_for_is_setting_state));
                    return
                }
                vm.sendCommand(MsAttributeIndex.Host_Status_INDEX, MsAttributeValue.HOST_STATUS_DRY)
            }
            findViewById<TextView>(R.id.tv_one_key_auto_btn_for_device_home) -> {
                // 进入放水状态了
                if (vm.isCurrentPushWaterStatus) {
                    playToast(resources.getString(R.string.dh_text_for_is_push_water))
                    return
                }
                // 当前处于健康检测状态
                if (vm.isCurrentCheckingStatus) {
                    playToast(resources.getString(R.string.dh_text_for_is_checking))
                    return
                }
                vm.sendCommand(MsAttributeIndex.Host_Status_INDEX, MsAttributeValue.HOST_STATUS_AUTO)
            }
            findViewById<TextView>(R.id.tv_push_water_btn_for_device_home) -> {
                // 进入放水状态了
                if (vm.isCurrentPushWaterStatus) {
                    playToast(resources.getString(R.string.dh_text_for_is_push_water))
                    return
                }
                // 当前处于健康检测状态
                if (vm.isCurrentCheckingStatus) {
                    playToast(resources.getString(R.string.dh_text_for_is_checking))
                    return
                }

                // 记录放水状态后发送命令
                vm.setPushWaterStatus()
                vm.sendCommand(MsAttributeIndex.Flush_Switch_INDEX, 1)
            }
            findViewById<TextView>(R.id.tv_switch_cover_btn_for_device_home) -> {

            }
            findViewById<TextView>(R.id.tv_switch_ring_btn_for_device_home) -> {

            }
            findViewById<TextView>(R.id.tv_night_light_btn_for_device_home) -> {
                // Sends 0 when the button is selected and 1 otherwise. This depends on the
                // night-light observer keeping the selected flag equal to the reported state.
                vm.sendCommand(
                    MsAttributeIndex.Nig_light_Sta_INDEX,
                    if (findViewById<TextView>(R.id.tv_night_light_btn_for_device_home).isSelected) 0 else 1
                )
            }
            findViewById<TextView>(R.id.tv_stop_btn_for_device_home) -> {
                // 停止的状态
                vm.sendCommand(MsAttributeIndex.Host_Status_INDEX, 0)
            }
            findViewById<TextView>(R.id.v_top_handler_for_device_home) -> {
                // The handle toggles the panel: from EXIT it opens, and from any other status it
                // closes.
                if (findViewById<ScrollLayout>(R.id.sl_operation_container_for_device_home).currentStatus ==
                    Status.EXIT
                ) {
                    findViewById<ScrollLayout>(R.id.sl_operation_container_for_device_home).scrollToOpen()
                } else {
                    findViewById<ScrollLayout>(R.id.sl_operation_container_for_device_home).scrollToExit()
                }
            }
            findViewById<TextView>(R.id.tv_water_massage_for_device_home) -> {
                // Switches the water part of the massage mode on or off and keeps the move part as
                // it is: water becomes none, double becomes move, move becomes double, and none
                // becomes water. A value not listed sends nothing.
                when (vm.currentMassageWay) {
                    MsAttributeValue.MASSAGE_METHOD_WATER -> {
                        // 关闭水按摩
                        vm.sendCommand(MsAttributeIndex.Massage_Method_INDEX, MsAttributeValue.MASSAGE_METHOD_NO)
                    }
                    MsAttributeValue.MASSAGE_METHOD_DOUBLE -> {
                        // 关闭水按摩
                        vm.sendCommand(MsAttributeIndex.Massage_Method_INDEX, MsAttributeValue.MASSAGE_METHOD_MOVE)
                    }
                    MsAttributeValue.MASSAGE_METHOD_MOVE -> {
                        // 开启水按摩
                        vm.sendCommand(MsAttributeIndex.Massage_Method_INDEX, MsAttributeValue.MASSAGE_METHOD_DOUBLE)
                    }
                    MsAttributeValue.MASSAGE_METHOD_NO -> {
                        // 开启水按摩
                        vm.sendCommand(MsAttributeIndex.Massage_Method_INDEX, MsAttributeValue.MASSAGE_METHOD_WATER)
                    }
                }

            }
            findViewById<TextView>(R.id.tv_move_massage_for_device_home) -> {
                // Switches the move part the same way: water becomes double, move becomes none,
                // double becomes water, and none becomes move.
                when (vm.currentMassageWay) {
                    MsAttributeValue.MASSAGE_METHOD_WATER -> {
                        // 开启移动按摩
                        vm.sendCommand(MsAttributeIndex.Massage_Method_INDEX, MsAttributeValue.MASSAGE_METHOD_DOUBLE)
                    }
                    MsAttributeValue.MASSAGE_METHOD_MOVE -> {
                        // 关闭移动按摩
                        vm.sendCommand(MsAttributeIndex.Massage_Method_INDEX, MsAttributeValue.MASSAGE_METHOD_NO)
                    }
                    MsAttributeValue.MASSAGE_METHOD_DOUBLE -> {
                        // 关闭移动按摩
                        vm.sendCommand(MsAttributeIndex.Massage_Method_INDEX, MsAttributeValue.MASSAGE_METHOD_WATER)
                    }
                    MsAttributeValue.MASSAGE_METHOD_NO -> {
                        // 开启移动按摩
                        vm.sendCommand(MsAttributeIndex.Massage_Method_INDEX, MsAttributeValue.MASSAGE_METHOD_MOVE)
                    }
                }
            }
        }
    }

    // 获取屏幕的高度
    fun getWindowHeight(): Int {
        // Returns the usable screen height: the real display height, which includes system bars,
        // minus the navigation bar height when one is judged to be showing. Example: a real height
        // of 2400 px and a 126 px bar give 2274. initScrollView and controlScrollHeight build both
        // panel offsets from this value.
        val dm = DisplayMetrics()
        val windowManager = windowManager
        val display = windowManager.defaultDisplay
        // 获取屏幕实际高度
        display.getRealMetrics(dm)
        // 存在虚拟按键的情况下面减去虚拟按键高度
        return dm.heightPixels - getNavHeight()
    }

    // 判断设备是否存在虚拟按键
    private fun checkDeviceHasNavigationBar(): Boolean {
        // Starts from the framework's config_showNavigationBar value, when that resource exists
        // (id greater than 0). The system property read below can then override it: "1" forces
        // false, "0" forces true, and any other value keeps the resource answer. If the reflective
        // call fails, the resource answer stands.
        var hasNavigationBar = false
        val rs: Resources = resources
        // 系统配置的是否展示导航栏
        var id: Int = rs.getIdentifier("config_showNavigationBar", "bool", "android")
        if (id > 0) {
            hasNavigationBar = rs.getBoolean(id)
        }
        try {
            val systemPropertiesClass = Class.forName("android.os.SystemProperties")
            val m: Method = systemPropertiesClass.getMethod("get", String::class.java)
            // SystemProperties.get is static, so the object passed to invoke is ignored. The class
            // object is passed only to fill that parameter.
            val navBarOverride: String = m.invoke(systemPropertiesClass, "qemu.hw.mainkeys") as String
            when (navBarOverride) {
                // 为1表示不存在虚拟按键
                "1" -> {
                    hasNavigationBar = false
                }
                // 为0表示存在虚拟按键
                "0" -> {
                    hasNavigationBar = true
                }
            }
        } catch (e: Exception) {
        }
        return hasNavigationBar
    }

    // 判断虚拟导航键盘是否显示
    private fun isNavigationBarShowing(): Boolean {
        // 是否存在虚拟按键
        val checkHas = checkDeviceHasNavigationBar()
        // 存在虚拟按键并且是Android4.2之后的话根据各个品牌的设置值判断
        if (checkHas && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // 获取手机的品牌
            val brand: String = Build.BRAND
            // -1 is only a starting value: each brand branch either reads a global setting,
            // defaulting to 0 when the key is absent, or returns directly. Brand strings are
            // compared without regard to case. One brand uses the screen-height comparison
            // instead, and unknown brands read the same key as the first branch.
            var navigation = -1
            if (brand.equals("HUAWEI", true)) {
                navigation = Settings.Global.getInt(contentResolver, "navigationbar_is_min", 0)
            } else if (brand.equals("XIAOMI", true) || brand.equals("Redmi", true)) {
                navigation = Settings.Global.getInt(contentResolver, "force_fsg_nav_bar", 0);
            } else if (brand.equals("VIVO", true)) {
                navigation = Settings.Global.getInt(contentResolver, "navigation_gesture_on", 0)
            } else if (brand.equals("OPPO", true)) {
                // 通过屏幕的高度来判断
                return isNavigationBarShowing2()
            } else {
                navigation = Settings.Global.getInt(contentResolver, "navigationbar_is_min", 0)
            }
            // 设置值为0表示显示导航栏
            if (navigation == 0) {
                // A setting of 0, which includes a missing key, counts as the navigation bar being
                // shown. Any other value counts as hidden. A device without a navigation bar, or
                // older than API 17, always returns false.
                return true
            }
            return false
        }
        return false
    }

    //判断虚拟导航键盘是否显示
    private fun isNavigationBarShowing2(): Boolean {
        // Detects a visible navigation bar by comparing the app's display height with the real
        // height. If the real height exceeds app height plus status bar, the gap is taken to be
        // the bar. Example: real 2400, app 2200 and status 80 give 2400 > 2280, so true; an app
        // height of 2340 gives 2400 > 2420, so false.
        val windowManager = getSystemService(WINDOW_SERVICE) as WindowManager
        val display = windowManager.defaultDisplay

        //测量取到的应用显示区域的宽高
        val metrics1 = DisplayMetrics()
        val metrics2 = DisplayMetrics()
        display.getMetrics(metrics1)

        // 实际的高度的情况
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealMetrics(metrics2)
        } else {
            //Android4.2以下使用getMetrics
            display.getMetrics(metrics2)
        }

        //存在虚拟按键的情况下面,metrics2高度应该大于metrics1高度加上状态栏高度
        if (metrics2.heightPixels > metrics1.heightPixels + getStatusBarHeight()) {
            return true
        }
        return false
    }

    // 获取当前的状态栏高度
    private fun getStatusBarHeight(): Int {
        //获取status_bar_height资源的ID
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        // Reads the framework's status_bar_height dimension in pixels, looked up by name in the
        // android package. Only the height comparison above uses it.
        return resources.getDimensionPixelSize(resourceId)
    }

    // 获取底部导航栏高度--存在返回高度，不存在返回0
    private fun getNavHeight(): Int {
        // Returns 0 when the framework has no navigation_bar_height dimension or the bar is judged
        // hidden. Otherwise it returns that dimension in pixels, and getWindowHeight subtracts it.
        var navHeight = 0
        var navBarHeightResourceId: Int =
            resources.getIdentifier("navigation_bar_height", "dimen", "android")
        if (navBarHeightResourceId > 0) {
            // 存在虚拟键盘的情况下面
            if (isNavigationBarShowing()) {
                navHeight = resources.getDimensionPixelSize(navBarHeightResourceId)
            }
        }
        return navHeight
    }
}
