/*
 * Wraps ARouter navigation for the app's pages. init sets up debug logging, registers the route
 * table and starts ARouter once at startup, before any navigation. Each instance method then fills
 * a Bundle with extras for a fixed route path and hands it to a private helper. The helpers attach
 * a NavigationCallback whose onArrival finishes the caller when finishSelf is true. The login and
 * home pages finish the caller, while the other pages leave it open. getFragment resolves a route
 * to a Fragment and attaches its arguments.
 */
package iot.moershu.com.commonlib.arouter

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.callback.NavigationCallback
import com.alibaba.android.arouter.launcher.ARouter
import iot.moershu.com.commonlib.utils.AppUtils
import iot.moershu.com.commonlib.utils.Constant

/** 路由规则定义
 *      路由 -=> 即使用ARouter传递指令
 *
 * */
class RouterRuler private constructor() {

    // 关于的路由命名方式
    // 1, 模块间涉及到的相对独立功能, 如果跳转, 使用:  /模块名 + 功能/具体业务 命名
    // 2, 不同模块间有冲突, 请提前沟通
    // 3, 模块内部选用/具体业务 命名
    companion object {
        /**
         * ARouter takes the first path segment as the group, so "/user/..." paths share the "user"
         * group.
         */
        const val ROUTER_PATH_FOR_LOGIN_PAGE = "/user/ActivityForLogin"
        const val ROUTER_PATH_FOR_HOME_PAGE = "/home/ActivityForHomePage"
        const val ROUTER_PATH_FOR_ACCOUNT_PAGE = "/user/ActivityForAccountPage"  // 账号管理
        const val ROUTER_PATH_FOR_VERIFICATION_CODE = "/user/ActivityForVerificationCode" // 验证码
        const val ROUTER_PATH_FOR_DEVICE_HOME_PAGE = "/device/ActivityForDeviceHomePage"
        const val ROUTER_PATH_FOR_ADD_DEVICE_HOME_PAGE = "/pairing/ActivityForAddDeviceHomePage"
        const val ROUTER_PATH_NO_NETWORK = "/common/ActivityForNoNetPage"

        private lateinit var sRouterRuler: RouterRuler

        /**
         * Called from BaseApp.onCreate, and must run before any method here builds a route.
         */
        fun init(application: Application) {
            // 以下两行必须写在init之前，否则这些配置在init过程中将无效
            if (AppUtils.isDebug()) {
                ARouter.openDebug()
                ARouter.openLog()
            }

            RouteTable.register()
            ARouter.init(application)
        }

        fun getInstance(): RouterRuler {
            synchronized(RouterRuler::class.java) {
                sRouterRuler = RouterRuler()
            }
            return sRouterRuler
        }
    }

    fun startToLoginPage(activity: Activity) {
        val bundle = Bundle()
        // finishSelf true means the login page replaces the caller, which finishes only after
        // navigation arrives.
        startActivity(activity, ROUTER_PATH_FOR_LOGIN_PAGE, bundle, true)
    }

    fun startToHomePage(activity: Activity) {
        val bundle = Bundle()
        startActivity(activity, ROUTER_PATH_FOR_HOME_PAGE, bundle, true)
    }

    /**
     * 账号管理界面
     * @param operationType 操作类型
     */
    fun startToAccountPage(activity: Activity, @AccountOprationType operationType: Int) {
        val bundle = Bundle()
        // The type goes under KEY_FOR_USER_OPERATE_TYPE, so the target page reads it back with
        // getInt from its extras.
        bundle.putInt(
            Cl_UlConstant.KEY_FOR_USER_OPERATE_TYPE,
            operationType
        ) // 0--登录 1--短信登录 2--注册 3--忘记密码

        startActivity(activity, ROUTER_PATH_FOR_ACCOUNT_PAGE, bundle, false)
    }

    /**
     * 验证码 页面
     * @param operationType 操作类型
     */
    fun startToVerificationCodePage(activity: Activity, @AccountOprationType operationType: Int) {
        val bundle = Bundle()
        bundle.putInt(
            Cl_UlConstant.KEY_FOR_USER_OPERATE_TYPE,
            operationType
        ) // 0--登录 1--短信登录 2--注册 3--忘记密码

        startActivity(activity, ROUTER_PATH_FOR_VERIFICATION_CODE, bundle, false)
    }

    /**
     * 设备首页
     * @param deviceId 设备标识
     * @param isConsistentHeight 时候节点对齐, false时, 节点与Item垂直居中显示; true时, 节点和item的高度线对齐
     */
    fun startToDeviceHomePage(
        activity: Activity,
        deviceId: String,
        isConsistentHeight: Boolean
    ) {
        // The target page reads the device id and the alignment flag back under these Constant
        // keys.
        val bundle = Bundle().apply {
            putString(Constant.KEY_FOR_DEVICE_UID, deviceId)
            putBoolean(Constant.KEY_FOR_IS_CONSISTENT_HEIGHT, isConsistentHeight)
        }
        startActivity(activity, ROUTER_PATH_FOR_DEVICE_HOME_PAGE, bundle, false)
    }

    /**
     * 启动添加设备界面
     */
    fun startToAddDeviceHomePage(
        activity: Activity
    ) {
        val bundle = Bundle()
        startActivity(activity, ROUTER_PATH_FOR_ADD_DEVICE_HOME_PAGE, bundle, false)
    }

    /**
     * 启动没有网络的界面
     */
    fun startNoNetworkPage(
        activity: Activity
    ) {
        // The action tags the caller, e.g. a MainActivity caller gives ACTION_FOR_NO_NETWORK
        // followed by "-->" and that class's full name.
        val bundle =
            Bundle().apply { putString(Constant.KEY_FOR_ACTIVITY_ACTION, Constant.ACTION_FOR_NO_NETWORK + "-->" + activity.javaClass.name) }
        // This page is started for a result with NO_NETWORK_REQUEST_CODE, so the caller's
        // onActivityResult receives that code when the page closes.
        startActivityForResult(
            activity,
            Constant.NO_NETWORK_REQUEST_CODE,
            ROUTER_PATH_NO_NETWORK,
            bundle,
            false
        )
    }

    /**
     * 暴露公共的获取Fragment方法, 由宿主分模块加载Fragment
     */
    fun getFragment(url: String, parameter: Bundle?): Fragment? {

        // A null parameter becomes an empty Bundle, so the fragment always gets non-null
        // arguments.
        val bundle = parameter ?: Bundle()

        val fragment = ARouter.getInstance().build(url).navigation() as Fragment
        fragment.setArguments(bundle)
        return fragment
    }

    /**
     * This helper takes a Context, and finishSelf only has effect when that context is an
     * Activity, because other contexts have no finish().
     */
    private fun startActivity(context: Context, url: String, bundle: Bundle, finishSelf: Boolean) {

        ARouter.getInstance().build(url).with(bundle)
            .navigation(context, object : NavigationCallback {
                // The found, lost and interrupted callbacks do nothing, so a failed route raises
                // no error for the caller.
                override fun onFound(postcard: Postcard) {

                }

                override fun onLost(postcard: Postcard) {

                }

                // onArrival runs only after the target has been started, so a lost or interrupted
                // route leaves the caller open.
                override fun onArrival(postcard: Postcard) {
                    if (finishSelf) {
                        if (context is Activity) {
                            context.finish()
                        }
                    }
                }

                override fun onInterrupt(postcard: Postcard) {

                }
            })
    }

    private fun startActivityForResult(
        activity: Activity?,
        requestCode: Int,
        url: String,
        bundle: Bundle,
        finishSelf: Boolean
    ) {

        // A null activity returns silently, because a result needs an Activity to receive it.
        if (activity == null)
            return

        // The overload that takes a requestCode launches the target for a result, using the given
        // activity.
        ARouter.getInstance().build(url).with(bundle)
            .navigation(activity, requestCode, object : NavigationCallback {
                override fun onFound(postcard: Postcard) {

                }

                override fun onLost(postcard: Postcard) {

                }

                override fun onArrival(postcard: Postcard) {
                    if (finishSelf) {
                        activity.finish()
                    }
                }

                override fun onInterrupt(postcard: Postcard) {

                }
            })
    }
}
