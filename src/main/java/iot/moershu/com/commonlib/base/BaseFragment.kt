/*
 * Base for fragments bound to a view model of type VM, which is built by reflection in onCreate
 * and whose loading, toast and failure LiveData are routed to a loading dialog, a toast and
 * onRequestFailure. After the view exists, onViewCreated runs initData, initUi, subscribeEvents
 * and initListener in that order. It then marks the fragment created, so lazyLoad can fire once,
 * either there or from setUserVisibleHint, whichever first sees the fragment visible. Clicks pass
 * through a same-view debounce before clickResponse, permission results go to a PermissionsManager
 * or to child fragments, and switchToActivity starts activities with extras.
 */
package iot.moershu.com.commonlib.base

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import iot.moershu.com.commonlib.utils.Constant
import iot.moershu.com.commonlib.utils.CustomLoadingDialog
import iot.moershu.com.commonlib.utils.CustomToast
import iot.moershu.com.commonlib.utils.PermissionsManager
import java.io.Serializable
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

abstract class BaseFragment<VM : BaseViewModel> : Fragment(),
    View.OnClickListener,
    PermissionsManager.RequestPermissionCallBack {
    /**
     * Set only at the end of onViewCreated; setUserVisibleHint checks it so lazyLoad never runs
     * before the view and its setup exist.
     */
    private var isCreated = false
    /**
     * Guards lazyLoad against repeats; only the base lazyLoad sets it.
     */
    private var hasLoadData = false
    /**
     * Stays null when the host is not a BaseActivity, and is cleared again in onDetach.
     */
    protected var mActivity: BaseActivity<*>? = null
    protected lateinit var vm: VM
    private var lastClickTime = 0L
    private var lastClickView: View? = null
    private var loadingDialog: CustomLoadingDialog? = null
    /**
     * When false, onClick passes every click straight to clickResponse with no debounce.
     */
    protected var needClickDelay = true
    private var customToast: CustomToast? = null
    //引入权限请求工具类
    private var permissionsManager: PermissionsManager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initVM()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val inflateLayout = getLayoutId()
        // A layout id of 0 or less falls back to Fragment's default, which gives no view here
        // since Fragment() is built without a content layout.
        return if (inflateLayout > 0) {
            // Inflated with no parent, so the XML root's layout_ attributes are not turned into
            // layout params.
            inflater.inflate(inflateLayout, null)
        } else {
            super.onCreateView(inflater, container, savedInstanceState)
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser && !hasLoadData && isCreated) {
            lazyLoad()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Created here rather than in onCreate, so permission results that arrive before the view
        // exists are ignored by onRequestPermissionsResult.
        permissionsManager = PermissionsManager(this)
        initData()
        initUi()
        subscribeEvents()
        initListener()
        isCreated = true
        // userVisibleHint defaults to true, so a fragment whose hint is never changed loads here
        // exactly once.
        if (userVisibleHint && !hasLoadData) {
            lazyLoad()
        }
    }

    private fun initVM() {
        var type: Type? = javaClass.genericSuperclass
        // Superclasses without type arguments (a fragment extending another fragment) are passed
        // over up to the first generic one. Only a raw BaseFragment leaves vm uninitialized;
        // onDestroy would throw when it touches vm.
        while (type is Class<*> && type != BaseFragment::class.java) type = type.genericSuperclass
        if (type is Class<*>) {
            return
        }
        type.also {
            // Only the first type argument of that superclass is used, so a subclass that is itself
            // generic will not resolve VM here. The class needs a public no-arg constructor for
            // newInstance.
            val modelClass = ((it as ParameterizedType).actualTypeArguments[0]) as Class<VM>
            vm = modelClass.newInstance()
            // Observed with the fragment as owner, so values arrive only once it is started, by
            // which time initData has made the dialog and the toast.
            vm.loadingShow.observe(this, Observer {
                if (it == true) showLoading() else dismissLoading()
            })
            vm.toastShow.observe(this, Observer {
                playToast(it)
            })
            vm.dealWithFailure.observe(this, Observer {
                // For example "401,Session expired, log in again" gives code 401 and the message
                // "Session expired, log in again".
                val result = it.split(",", limit = 2)
                // The failure payload is split at its first comma as "code,message"; a non-numeric
                // first part throws, and commas inside the message are kept.
                onRequestFailure(result[0].toInt(), result[1])
            })
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is BaseActivity<*>) {
            mActivity = context
        }
    }

    override fun onDetach() {
        super.onDetach()
        mActivity = null
    }

    override fun onDestroy() {
        // vm is made with newInstance rather than obtained from a ViewModelProvider, so its
        // onCleared is invoked directly on each destroy.
        vm.onCleared()
        super.onDestroy()
        permissionsManager?.let {
            permissionsManager = null
        }
        loadingDialog?.let {
            it.dismiss()
            loadingDialog = null
        }
        customToast?.let {
            customToast = null
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Null before onViewCreated and after onDestroy; results arriving then are dropped.
        permissionsManager ?: run {
            return
        }
        // With child fragments present, the result is passed on to each non-null child.
        childFragmentManager.fragments?.takeIf { it.isNotEmpty() }?.apply {
            forEach {
                it?.onRequestPermissionsResult(requestCode, permissions, grantResults)
            }
        } ?: run {
            // Reached only when there are no child fragments, because apply returns the non-null
            // list; a parent with children never notifies its own manager.
            permissionsManager?.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    /**
     * 布局文件
     */
    protected abstract fun getLayoutId(): Int

    /**
     * 初始化数据
     */
    protected open fun initData() {
        // A subclass that overrides initData must call super, or the dialog and toast stay null
        // and showLoading, dismissLoading and playToast do nothing.
        loadingDialog = CustomLoadingDialog.createDialog(activity, false, true)
        customToast = CustomToast(activity)
    }

    protected open fun initUi() {}

    /**
     * 懒加载
     */
    open fun lazyLoad() {
        // An override that skips super leaves hasLoadData false, so lazyLoad would run again on
        // every later visible hint.
        hasLoadData = true
    }

    /**
     * 订阅事件
     */
    protected abstract fun subscribeEvents()

    /**
     * 初始化监听器
     */
    protected abstract fun initListener()

    /**
     * 显示Toast
     */
    protected fun playToast(msg: String?) {
        // Does nothing until initData has created customToast.
        customToast?.show(msg)
    }

    protected fun playToast(msg: String, position: Int) {
        // Any position other than CENTER or BOTTOM shows nothing.
        when (position) {
            CustomToast.CENTER -> customToast?.centerShow(msg)
            CustomToast.BOTTOM -> customToast?.show(msg)
        }
    }

    /**
     * 显示loading
     */
    @Synchronized
    protected fun showLoading() {
        try {
            loadingDialog?.apply {
                // The isShowing check keeps repeated true values from showing the dialog twice;
                // any exception from show is only logged.
                if (!isShowing) {
                    show()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @Synchronized
    protected fun dismissLoading() {
        try {
            loadingDialog?.apply {
                if (isShowing) {
                    cancel()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onClick(v: View) {
        if (needClickDelay) {
            val currentTime = System.currentTimeMillis()
            (lastClickView?.takeIf { currentTime - lastClickTime > Constant.CLICK_INTERVAL_TIME} ?: run {
                if (v != lastClickView) v else null
            })?.apply {
                clickResponse(v)
            }
            // Updated even for dropped clicks, so rapid taps on one view keep being dropped as
            // long as each gap stays inside the interval.
            lastClickTime = currentTime
            lastClickView = v
        } else {
            clickResponse(v)
        }
    }

    /**
     * 点击事件响应
     */
    protected abstract fun clickResponse(v: View)

    fun switchToActivity(clazz: Class<*>) {
        startActivity(Intent(activity, clazz))
    }

    fun switchToActivity(clazz: Class<*>, bundle: Bundle) {
        Intent(activity, clazz).apply {
            putExtras(bundle)
            startActivity(this)
        }
    }

    fun switchToActivity(clazz: Class<*>, vararg pairs: Pair<String, Any?>) {
        Intent(activity, clazz).apply {
            putExtras(pairs.toBundle())
            startActivity(this)
        }
    }

    private fun Array<out Pair<String, Any?>>.toBundle(): Bundle {
        val bundle = Bundle()
        // Null values are skipped. The String list branch comes first, so an empty list is always
        // stored as a String ArrayList, and Serializable is tested before Parcelable, so a value
        // that is both is stored with putSerializable.
        for ((key, value) in this) when (value) {
            null -> null
            is Int -> bundle.putInt(key, value)
            is String -> bundle.putString(key, value)
            is Float -> bundle.putFloat(key, value)
            is Double -> bundle.putDouble(key, value)
            is Long -> bundle.putLong(key, value)
            is List<*> if value.all { it is String } -> bundle.putStringArrayList(key, ArrayList(value as List<String>))
            is List<*> if value.all { it is Parcelable } -> bundle.putParcelableArrayList(key, ArrayList(value as List<Parcelable>))
            is Serializable -> bundle.putSerializable(key, value)
            is Parcelable -> bundle.putParcelable(key, value)
        }
        return bundle
    }

    /**
     * 申请成功
     */
    override fun onPermissionsSuccess(requestCode: Int) {
    }

    /**
     * 失败回调
     */
    override fun onPermissionsFailure(requestCode: Int) {
    }

    /**
     * Receives the code and message parsed from vm.dealWithFailure; the base does nothing with
     * them.
     */
    open fun onRequestFailure(errorCode: Int, errorMsg: String) {
    }
}
