/*
 * Sets up the data module's preferences, environment, HTTP, database and TCP helpers from one
 * Application, and can later switch them all to another server environment.
 */
package iot.moershu.com.datalib

import android.app.Application

import com.velrivik.lib.tsmart.interfaces.TSmartEnvironment

import iot.moershu.com.datalib.net.HttpRequestManager
import iot.moershu.com.datalib.tcp.TcpCouldManager
import iot.moershu.com.datalib.utils.DtLogUtil
import iot.moershu.com.datalib.utils.EnvUtils
import iot.moershu.com.datalib.utils.GreenDaoManager
import iot.moershu.com.datalib.utils.SpUtils

object PtDataManager {
    /**
     * Set only by initDataModule; reading it before that call throws.
     */
    lateinit var app: Application
    fun initDataModule(app: Application) {
        this.app = app
        SpUtils.init(app)
        EnvUtils.init(app,TSmartEnvironment.HOST_RELEASE)
        HttpRequestManager.init(app, EnvUtils.getEnvBaseUrl(), "yyyy/MM/dd HH:mm:ss", 1, false)
        GreenDaoManager.getInstance().init(app)
        TcpCouldManager.init(app)
    }

    fun setEnv(envType: Int) {
        DtLogUtil.i("修改的环境为："+envType)
        EnvUtils.setEnv(envType)
        // EnvUtils.setEnv runs first so that getEnvBaseUrl returns the new environment's URL here.
        HttpRequestManager.setBaseUrl(EnvUtils.getEnvBaseUrl())
        TcpCouldManager.setEnv()
    }
}
