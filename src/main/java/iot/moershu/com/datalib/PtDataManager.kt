package iot.moershu.com.datalib

import android.app.Application
import android.content.Context

import iot.moershu.com.datalib.net.HttpRequestManager
import iot.moershu.com.datalib.tcp.TcpCouldManager
import iot.moershu.com.datalib.utils.DtLogUtil
import iot.moershu.com.datalib.utils.EnvUtils
import iot.moershu.com.datalib.utils.GreenDaoManager
import iot.moershu.com.datalib.utils.SpUtils

object PtDataManager {
    lateinit var app: Application
    /**
     * Must run before any other member here is used; app is lateinit and every helper below is
     * initialised from it.
     */
    fun initDataModule(app: Application) {
        this.app = app
        val context: Context = app
        SpUtils.init(context)
        EnvUtils.init(app,3)
        // Base URL is read after EnvUtils.init, so HTTP requests start against the environment
        // chosen there.
        HttpRequestManager.init(app, EnvUtils.getEnvBaseUrl(), "yyyy/MM/dd HH:mm:ss", 1, false)
        GreenDaoManager.getInstance().init(context)
        TcpCouldManager.init(context)
    }

    fun setEnv(envType: Int) {
        DtLogUtil.i("修改的环境为："+envType)
        EnvUtils.setEnv(envType)
        // Re-read after setEnv so the HTTP client follows the new environment; without this it
        // keeps the old base URL.
        HttpRequestManager.setBaseUrl(EnvUtils.getEnvBaseUrl())
        TcpCouldManager.setEnv()
    }
}
