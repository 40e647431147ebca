/*
 * Base screen that builds every page from a shared frame (status bar placeholder, title bar with
 * two left items, a title and two right items, a toolbar and a content frame), inflates the
 * subclass's layout into the content frame, and creates the view model from the subclass's type
 * argument. The view model's loading, toast, failure and device-share live data are routed into
 * the loading dialog, the custom toast, the onRequestFailure hook and an EventBus post. onCreate
 * fixes the order in which the frame, view model, status bar and subclass hooks are set up. Clicks
 * reaching onClick are debounced and then sent either to the title-bar hooks or to clickResponse.
 * Navigation helpers pack extras into a Bundle, and onDestroy unregisters the screen and releases
 * its helpers.
 */
package iot.moershu.com.commonlib.base

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Parcelable
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import iot.moershu.com.commonlib.R
import iot.moershu.com.commonlib.event.EventData
import iot.moershu.com.commonlib.pop.PopForDeviceShare
import iot.moershu.com.commonlib.utils.ActivityManager
import iot.moershu.com.commonlib.utils.AppUtils
import iot.moershu.com.commonlib.utils.Constant
import iot.moershu.com.commonlib.utils.CustomLoadingDialog
import iot.moershu.com.commonlib.utils.CustomToast
import iot.moershu.com.commonlib.utils.DensityUtil
import iot.moershu.com.commonlib.utils.PermissionsManager
import iot.moershu.com.commonlib.utils.StatusNavigationBarUtils
import iot.moershu.com.commonlib.utils.TextViewUtils
import java.io.Serializable
import java.lang.reflect.ParameterizedType
import org.greenrobot.eventbus.EventBus

/**
 * VM is taken from the first type argument of the nearest generic superclass. onClick only runs
 * for views whose click listener is this activity.
 */
abstract class BaseActivity<VM : BaseViewModel> : AppCompatActivity(), View.OnClickListener, PermissionsManager.RequestPermissionCallBack {

    /**
     * Time and view of the previous click seen by onClick, kept for debouncing.
     */
    private var lastClickTime: Long = 0
    private var lastClickView: View? = null

    /**
     * A Handler built without a Looper uses the looper of the thread creating the activity.
     * onDestroy clears its queue.
     */
    protected var mHandler = Handler()
    /**
     * Setting this to false makes onClick dispatch every click without debouncing.
     */
    protected var needClickDelay = true

    private var loadingDialog: CustomLoadingDialog? = null
    /**
     * The JvmName renames the property getter so that it does not clash on the JVM with the
     * explicit getPermissionsManager below. The manager is created in onCreate and set back to
     * null in onDestroy.
     */
    var permissionsManager: PermissionsManager? = null
        @JvmName("permissionsManagerValue") get
        protected set
    fun getPermissionsManager(): PermissionsManager? = permissionsManager
    private var customToast: CustomToast? = null

    /**
     * Assigned by initVM during onCreate. Reading it before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var vm: VM
        protected set

    /**
     * Read once in onCreate, after initData. setDarkStatusBar therefore only takes effect at
     * creation if it is called in initData or earlier.
     */
    private var isDarkStatusBar = true
    protected fun setDarkStatusBar(darkStatusBar: Boolean) {
        isDarkStatusBar = darkStatusBar
    }

    /**
     * The result must be a positive layout id, or setCenterView throws IllegalArgumentException.
     */
    protected abstract fun loadLayoutRes(): Int

    protected abstract fun initListener()

    /**
     * Overrides must call super. Without it, showLoading and playToast silently do nothing, and
     * showShareDevice throws because shareDevicePop is lateinit.
     */
    protected open fun initData() {
        loadingDialog = CustomLoadingDialog.createDialog(this, false, true)
        customToast = CustomToast(this)
        shareDevicePop = PopForDeviceShare(this)
    }

    /**
     * Runs after initData, so overrides can replace these defaults by calling super first.
     */
    protected open fun initUi() {
        showTitleDivider(false)
        setLeftPadding(0)
    }

    protected abstract fun subscribeEvents()

    /**
     * True from onResume until onStop.
     */
    protected var activityIsFrontDesk = false

    /**
     * setContentView must come before setCenterView, which looks up the content frame inside the
     * common layout. The light status bar call comes after initData so that a flag set there is
     * honoured. The view model observers are registered before subscribeEvents and initListener
     * run.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.common_page_layout)
        ActivityManager.getManager().addActivity(this)
        permissionsManager = PermissionsManager(this)
        setCenterView()
        initVM()
        setStatusBar()
        initData()
        StatusNavigationBarUtils.setLightStatusBar(this, isDarkStatusBar)
        initUi()
        subscribeEvents()
        initListener()
    }

    override fun onResume() {
        super.onResume()
        activityIsFrontDesk = true
    }

    override fun onStop() {
        super.onStop()
        activityIsFrontDesk = false
    }

    // Creates the view model from the subclass's type argument and observes its events
    private fun initVM() {
        var type = javaClass.genericSuperclass
        // Superclasses without type arguments (e.g. a screen extending another screen) are passed
        // over up to the first generic one. Only a raw BaseActivity leaves vm unassigned, and any
        // later access to it, including the one in onDestroy, then throws
        // UninitializedPropertyAccessException.
        while (type is Class<*> && type != BaseActivity::class.java) type = type.genericSuperclass
        if (type is Class<*>) return
        // Only the first type argument of that generic superclass is used, and it is created
        // through its no-argument constructor. So VM needs a public no-arg constructor.
        vm = ((type as ParameterizedType)
                .actualTypeArguments[0] as Class<VM>)
                .newInstance()

        // Both null and false dismiss the dialog.
        vm.loadingShow.observe(this, Observer { b -> if (b !=null && b) showLoading() else dismissLoading() })
        // The message may be null, which the nullable playToast overload accepts.
        vm.toastShow.observe(this, Observer { s -> playToast(s) })
        // The payload is expected as "code,message". For example, "401,Token expired" gives 401
        // and "Token expired". Commas inside the message are kept. A non-numeric code or a
        // missing comma throws.
        vm.dealWithFailure.observe(this, Observer { s -> val failure = s.split(",", limit = 2)
            onRequestFailure(Integer.parseInt(failure[0]), failure[1]) })
        // Only true posts the event. False is ignored.
        vm.dealDeviceShareMld.observe(this, Observer { isSucceed -> if (isSucceed) {
            val data= EventData()
            data.action  = Constant.EVENT_ACTION_FOR_AGREE_DEVICE_SHARE_SUCCESSFULLY
            EventBus.getDefault().post(data)
        } })
    }

    /**
     * Assigned in initData.
     */
    private lateinit var shareDevicePop: PopForDeviceShare
    /**
     * Confirming calls dealDeviceShare with 1 and cancelling calls it with 2. The outcome comes
     * back through dealDeviceShareMld, which posts the success event.
     */
    fun showShareDevice(inviteId: String, account: String) {
        shareDevicePop.initPopShow(object : BasePopWindow.OperationPopListener() {
            override fun onSure(vararg obj: Any) {
                super.onSure(*obj)
                vm.dealDeviceShare(inviteId, 1)
            }

            override fun onCancel() {
                super.onCancel()
                vm.dealDeviceShare(inviteId, 2)
            }
        }, account)
    }

    /**
     * The view is inflated with a null parent, so its root's XML layout attributes are dropped.
     * MATCH_PARENT params are supplied here instead.
     */
    private fun setCenterView() {
        val layoutRes = loadLayoutRes()
        if (layoutRes <= 0) throw IllegalArgumentException(getString(R.string.none_layout))
        val view = layoutInflater.inflate(layoutRes, null)
        val params = FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
        findViewById<FrameLayout>(R.id.fl_content_container).addView(view, params)
    }

    protected fun showTitleDivider(show: Boolean) {
        findViewById<View>(R.id.v_title_bar_divider).visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * By default the first left item acts as the back button.
     */
    open fun onLeft1Click(v: View) {
        onBackPressed()
    }

    open fun onLeft2Click(v: View) {}

    open fun onTitleClick(v: View) {}

    open fun onRight1Click(v: View) {}

    open fun onRight2Click(v: View) {}

    /**
     * Both setTitle overrides write to the title TextView and do not call super, so the activity's
     * own title stays unchanged.
     */
    override fun setTitle(titleId: Int) {
        val tv = findViewById<TextView>(R.id.tv_title)
        tv.setText(titleId)
    }

    override fun setTitle(title: CharSequence) {
        val tv = findViewById<TextView>(R.id.tv_title)
        tv.text = title
    }

    protected fun setTitleTextSize(sp: Int) {
        val tv = findViewById<TextView>(R.id.tv_title)
        setTextSize(tv, sp)
    }

    protected fun setTitleTextColor(color: Int) {
        findViewById<TextView>(R.id.tv_title).setTextColor(color)
    }

    protected fun setTitleImg(imageResId: Int) {
        TextViewUtils.setTextViewDrawable(this, findViewById(R.id.tv_title), imageResId, 0, 0, 0)
    }

    /**
     * The item becomes visible and clickable. An empty content string keeps the existing text, so
     * ("", icon) shows only the icon. A negative imageResId skips the drawable, while 0 is still
     * passed to setTextViewDrawable.
     */
    private fun setTvContent(tv: TextView, content: String, @DrawableRes imageResId: Int) {
        tv.visibility = View.VISIBLE
        tv.isClickable = true
        if (!TextUtils.isEmpty(content)) {
            tv.text = content
        }
        if (imageResId >= 0) {
            TextViewUtils.setTextViewDrawable(this, tv, imageResId, 0, 0, 0)
        }
    }

    /**
     * Sizes are in sp, so they follow the user's font scale.
     */
    private fun setTextSize(tv: TextView, sp: Int) {
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp.toFloat())
    }

    protected fun setLeft1Content(text: String, @DrawableRes imageResId: Int) {
        setTvContent(findViewById(R.id.tv_left_1), text, imageResId)
    }

    protected fun setLeft1TextSize(sp: Int) {
        setTextSize(findViewById(R.id.tv_left_1), sp)
    }

    protected fun setLeft1TextColor(color: Int) {
        findViewById<TextView>(R.id.tv_left_1).setTextColor(color)
    }

    protected fun setLeft2Content(text: String, @DrawableRes imageResId: Int) {
        setTvContent(findViewById(R.id.tv_left_2), text, imageResId)
    }

    protected fun setLeft2TextSize(sp: Int) {
        setTextSize(findViewById(R.id.tv_left_2), sp)
    }

    protected fun setLeft2TextColor(color: Int) {
        findViewById<TextView>(R.id.tv_left_2).setTextColor(color)
    }

    /**
     * Only the left padding of the first left item is set, from dp converted by
     * DensityUtil.dip2px. The other three sides are reset to 0.
     */
    protected fun setLeftPadding(dp: Int) {
        findViewById<TextView>(R.id.tv_left_1).setPadding(DensityUtil.dip2px(this, dp.toFloat()), 0, 0, 0)
    }

    /**
     * Padding the second left item's left side sets the gap between the two left items.
     */
    protected fun setLeftDivider(dp: Int) {
        findViewById<TextView>(R.id.tv_left_2).setPadding(DensityUtil.dip2px(this, dp.toFloat()), 0, 0, 0)
    }

    protected fun setRight1Content(text: String, @DrawableRes imageResId: Int) {
        setTvContent(findViewById(R.id.tv_right_1), text, imageResId)
    }

    protected fun setRight1TextSize(sp: Int) {
        setTextSize(findViewById(R.id.tv_right_1), sp)
    }

    protected fun setRight1TextColor(color: Int) {
        findViewById<TextView>(R.id.tv_right_1).setTextColor(color)
    }

    protected fun setRight2Content(text: String, @DrawableRes imageResId: Int) {
        setTvContent(findViewById(R.id.tv_right_2), text, imageResId)
    }

    protected fun setRight2TextSize(sp: Int) {
        setTextSize(findViewById(R.id.tv_right_2), sp)
    }

    protected fun setRight2TextColor(color: Int) {
        findViewById<TextView>(R.id.tv_right_2).setTextColor(color)
    }

    /**
     * Mirror of setLeftPadding for the right edge of the first right item.
     */
    protected fun setRightPadding(dp: Int) {
        findViewById<TextView>(R.id.tv_right_1).setPadding(0, 0, DensityUtil.dip2px(this, dp.toFloat()), 0)
    }

    /**
     * Sets the gap between the two right items.
     */
    protected fun setRightDivider(dp: Int) {
        findViewById<TextView>(R.id.tv_right_2).setPadding(0, 0, DensityUtil.dip2px(this, dp.toFloat()), 0)
    }

    protected fun setPageBg(res: Int) {
        findViewById<ConstraintLayout>(R.id.cl_common_page_container).setBackgroundResource(res)
    }

    protected fun setCenterBg(res: Int) {
        findViewById<FrameLayout>(R.id.fl_content_container).setBackgroundResource(res)
    }

    protected fun setToolBarBg(res: Int) {
        findViewById<LinearLayout>(R.id.ll_tool_bar).setBackgroundResource(res)
    }

    /**
     * Hiding the toolbar also hides the title divider. Showing it again does not bring the divider
     * back.
     */
    protected fun setToolBarShow(show: Boolean) {
        findViewById<LinearLayout>(R.id.ll_tool_bar).visibility = if (show) View.VISIBLE else View.GONE
        if (!show) {
            showTitleDivider(false)
        }
    }

    protected fun setTitleBarShow(show: Boolean) {
        findViewById<ConstraintLayout>(R.id.cl_title_bar).visibility = if (show) View.VISIBLE else View.GONE
    }

    protected fun playToast(msg: String?) {
        customToast?.show(msg)
    }

    /**
     * A position that is neither CENTER nor BOTTOM shows nothing.
     */
    protected fun playToast(msg: String, position: Int) {
        if (position == CustomToast.CENTER) {
            customToast?.centerShow(msg)
        } else if (position == CustomToast.BOTTOM) {
            customToast?.show(msg)
        }
    }

    /**
     * Synchronized on the activity. The isShowing check stops repeated true values from stacking
     * show calls, and any exception from show is printed instead of propagating.
     */
    @Synchronized
    protected fun showLoading() {
        try {
            val dialog = loadingDialog
            if (dialog !=null && !dialog.isShowing) {
                dialog.show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * cancel dismisses the dialog and also triggers a cancel listener, if one is set.
     */
    @Synchronized
    protected fun dismissLoading() {
        try {
            val dialog = loadingDialog
            if (dialog !=null && dialog.isShowing) {
                dialog.cancel()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Receives every click that does not come from one of the five title-bar views.
     */
    protected abstract fun clickResponse(view: View)

    /**
     * The when branches compare the clicked view with the title-bar views, which View resolves by
     * identity, and fall through to clickResponse.
     */
    private fun viewClick(view: View) {
        when (view) {
            findViewById<View>(R.id.tv_left_1) -> onLeft1Click(view)
            findViewById<View>(R.id.tv_left_2) -> onLeft2Click(view)
            findViewById<View>(R.id.tv_title) -> onTitleClick(view)
            findViewById<View>(R.id.tv_right_1) -> onRight1Click(view)
            findViewById<View>(R.id.tv_right_2) -> onRight2Click(view)
            else -> clickResponse(view)
        }
    }

    /**
     * With CLICK_INTERVAL_TIME as T, a different view from the previous one always passes. The
     * same view passes only if more than T has elapsed. The first click passes because
     * lastClickTime starts at 0. The time is stored even for dropped clicks, so taps on one view
     * that come less than T apart keep being dropped.
     */
    override fun onClick(v: View) {
        if (needClickDelay) {
            val curTime = System.currentTimeMillis()
            if (lastClickView != null && v !=lastClickView) {
                viewClick(v)
            } else {
                if (curTime - lastClickTime > Constant.CLICK_INTERVAL_TIME) {
                    viewClick(v)
                }
            }
            lastClickTime = curTime
            lastClickView = v
        } else {
            viewClick(v)
        }
    }

    /**
     * The JvmName avoids a clash with getBundle below. When the intent has no extras, a fresh
     * empty Bundle is returned, and writes to it do not reach the intent.
     */
    protected val bundle: Bundle
        @JvmName("bundleExtras") get() {
            return intent.extras?: Bundle()
        }

    protected fun getBundle(): Bundle = bundle

    fun switchToActivity(clazz: Class<*>) {
        startActivity(Intent(this, clazz))
    }

    fun switchToActivity(clazz: Class<*>, bundle: Bundle) {
        val intent = Intent(this, clazz)
        intent.putExtras(bundle)
        startActivity(intent)
    }

    /**
     * Each pair becomes an extra through getBundleExtras.
     */
    fun switchToActivity(clazz: Class<*>, vararg pairs: Pair<String, Any>) {
        val intent = Intent(this, clazz)
        intent.putExtras(getBundleExtras(pairs))
        startActivity(intent)
    }

    /**
     * Branch order matters. An empty list passes the String check and becomes a string ArrayList.
     * A list mixing types fails both list checks and is stored only if the list itself is
     * Serializable or Parcelable. Values that match no branch are silently dropped.
     */
    private fun getBundleExtras(pairs: Array<out Pair<String, Any>>): Bundle {
        val extras = Bundle()
        for (pair in pairs) {
            val value = pair.second
            // Float, Double and Long are checked against their primitive classes, so boxed values reach the Serializable branch
            when {
                value is Int -> extras.putInt(pair.first, value)
                value is String -> extras.putString(pair.first, value)
                Float::class.java.isAssignableFrom(value.javaClass) -> extras.putFloat(pair.first, value as Float)
                Double::class.java.isAssignableFrom(value.javaClass) -> extras.putDouble(pair.first, value as Double)
                Long::class.java.isAssignableFrom(value.javaClass) -> extras.putLong(pair.first, value as Long)
                value is List<*> && value.all { it is String } -> extras.putStringArrayList(pair.first, ArrayList(value as List<String>))
                value is List<*> && value.all { it is Parcelable } -> extras.putParcelableArrayList(pair.first, ArrayList(value as List<Parcelable>))
                value is Serializable -> extras.putSerializable(pair.first, value)
                value is Parcelable -> extras.putParcelable(pair.first, value)
            }
        }
        return extras
    }

    /**
     * The placeholder is sized to the status bar height and the status bar is made translucent, so
     * the frame draws underneath it while the title stays below. If anything throws, the fallback
     * sets the same flag through the window attributes and leaves the placeholder height
     * unchanged.
     */
    private fun setStatusBar() {
        if (Build.VERSION.SDK_INT >= 19) {
            try {
                findViewById<View>(R.id.v_status_bar_place_holder)
                        .layoutParams.height = DensityUtil.getStatusHeight(this)
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            } catch (e: Exception) {
                val window = window
                val winParams = window.attributes
                val bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                winParams.flags = winParams.flags or bits
                window.attributes = winParams
            }

        }
    }

    /**
     * The result is forwarded to the manager, which reports back through onPermissionsSuccess or
     * onPermissionsFailure.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        permissionsManager!!.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Default no-op. Subclasses override it to react to granted permissions.
     */
    override fun onPermissionsSuccess(permissionRequestCode: Int) {}

    override fun onPermissionsFailure(permissionRequestCode: Int) {}

    /**
     * Receives the code and message parsed from the view model's dealWithFailure payload.
     */
    open fun onRequestFailure(errorCode: Int, errorMsg: String) {}

    /**
     * Pending handler work is removed and the view model is cleared before super.onDestroy. The
     * loading dialog is then dismissed and the helpers released so they no longer hold this
     * activity.
     */
    override fun onDestroy() {
        ActivityManager.getManager().removeActivity(this)
        mHandler.removeCallbacksAndMessages(null)
        vm.onCleared()
        AppUtils.hideKeyboard(this)
        super.onDestroy()
        // From here on, getPermissionsManager returns null.
        if (permissionsManager != null) {
            permissionsManager = null
        }
        if (loadingDialog != null) {
            // dismiss is used here rather than cancel, so no cancel listener runs during teardown.
            loadingDialog!!.dismiss()
            loadingDialog = null
        }
        if (customToast != null) {
            customToast = null
        }
    }
}
