/*
 * Application subclass that exposes itself through App.app on start, then syncs the debug flag,
 * initializes the data module, ARouter routing and WeChat registration, in that order.
 */
package iot.moershu.com.commonlib

import androidx.multidex.MultiDexApplication
import iot.moershu.com.commonlib.arouter.RouterRuler
import iot.moershu.com.commonlib.utils.AppUtils
import iot.moershu.com.commonlib.wx.WeiXinUtils
import iot.moershu.com.datalib.PtDataManager

open class BaseApp : MultiDexApplication() {

    // Kotlin不能像Java一样定义static变量,也没有staic代码块
    object App {
        /**
         * Set in onCreate; reading it before then throws UninitializedPropertyAccessException.
         */
        lateinit var app: BaseApp
    }

    /**
     * The debug sync must run before RouterRuler.init, which reads AppUtils.isDebug().
     */
    override fun onCreate() {
        super.onCreate()
        // 初始化
        App.app = this

        // 工具类,同步debug开关
        AppUtils.syncIsDebug(this)

        // 初始化数据模块
        PtDataManager.initDataModule(this)
        // 初始化RouterRuler
        RouterRuler.init(this)

        // 注册到微信
        WeiXinUtils.createApiAndRegisterToWx(this)
    }
}
