/*
 * Wires the app's login state into the TSmart TCP SDK and drives its cloud login. init sets the
 * environment, starts the SDK, and gives the cloud object a user manager reading the token and
 * user from SpUtils and GlobalInfoManager, a device manager finding devices in GlobalInfoManager,
 * and a kick handler. tcpLogin runs after an app login, tcpdisConnectAndLogin after a token
 * refresh; init comes first so the cloud already has these managers.
 */
package iot.moershu.com.datalib.tcp

import android.content.Context
import android.content.Intent
import android.text.TextUtils

import com.velrivik.lib.mina.socket.impl.MinaSocketFactory
import com.velrivik.lib.tsmart.constant.Constant
import com.velrivik.lib.tsmart.interfaces.AccountKickCallback
import com.velrivik.lib.tsmart.interfaces.IDeviceManager
import com.velrivik.lib.tsmart.interfaces.ITBDevice
import com.velrivik.lib.tsmart.interfaces.IUserManager
import com.velrivik.lib.tsmart.interfaces.TSmartEnvironment
import com.velrivik.lib.tsmart.interfaces.TSmartTcp

import iot.moershu.com.datalib.utils.DtLogUtil
import iot.moershu.com.datalib.utils.EnvUtils
import iot.moershu.com.datalib.utils.GlobalInfoManager
import iot.moershu.com.datalib.utils.SpUtils

/**
 * App 与 TSmart TCP 云端的连接：环境、初始化、用户与设备管理、云端登录。
 * SDK 未能初始化（签名校验不通过）时，这里的调用只记日志，不影响 App 运行。
 * 系统属性 moershu.tcpHost / moershu.tcpPort 设置时，替代环境内置的 TCP 地址与端口。
 */
object TcpCouldManager {
    private const val TAG = "TcpCouldManager"
    private const val COMPANY_ID = "YOUR_COMPANY_ID"

    private val userManager = object : IUserManager {
        override fun getToken(): String = SpUtils.getAccessToken()

        override fun getPhone(): String = GlobalInfoManager.user?.phone ?: ""

        override fun getEmail(): String = GlobalInfoManager.user?.email ?: ""

        // Only emptiness of the stored access token is checked.
        override fun hasLogin(): Boolean = !TextUtils.isEmpty(SpUtils.getAccessToken())
    }

    private val deviceManager = object : IDeviceManager {
        override fun findDeviceByDeviceUid(deviceUid: String?): ITBDevice? = GlobalInfoManager.getDeviceByDeviceUid(deviceUid)
    }

    fun init(context: Context) {
        // Runs before TSmartTcp.init so any host or port override is in place when init runs.
        setEnv()
        try {
            TSmartTcp.init(context, COMPANY_ID)
        } catch (e: Exception) {
            DtLogUtil.e(TAG, "TSmartTcp init failed: $e")
        }
        val cloud = TSmartTcp.getTSmartCloud()
        cloud.setUserManager(userManager)
        cloud.setDeviceManager(deviceManager)
        // 账号被删除（推送 7）时与接口返回 49 一样处理：清除登录信息并通知 App 回到登录页
        cloud.setKickCallback(AccountKickCallback { _, _ ->
            SpUtils.password = ""
            SpUtils.accessToken = ""
            SpUtils.refreshToken = ""
            GlobalInfoManager.user = null
            // Cleared in place, so code holding this list sees it empty too.
            GlobalInfoManager.deviceList.clear()
            context.sendBroadcast(Intent("iot.moershu.com.action.ACTION_FOR_ACCOUNT_HAS_BE_KICKED"))
        })
    }

    fun setEnv() {
        TSmartTcp.setEnvironment(EnvUtils.getEnvType(), false)
        System.getProperty("moershu.tcpHost")?.let { TSmartEnvironment.setTcpHost(it) }
        // A port value that is not an integer throws NumberFormatException here, and so from init.
        System.getProperty("moershu.tcpPort")?.let { TSmartEnvironment.setTcpPort(it.toInt()) }
    }

    /**
     * 登录成功后登录云端，并开始分发推送
     */
    fun tcpLogin() {
        val cloud = TSmartTcp.getTSmartCloud()
        try {
            cloud.nextInfoPushQueue(false)
            cloud.cloudLogin()
        } catch (e: Exception) {
            // 登录未发出，清掉登录中的状态，以免挡住下次登录
            cloud.clearLoginStatus()
            DtLogUtil.e(TAG, "tcpLogin failed: $e")
        }
    }

    /**
     * token 刷新后断开云端连接，用新 token 重新登录
     */
    fun tcpdisConnectAndLogin() {
        val cloud = TSmartTcp.getTSmartCloud()
        try {
            // Login status is cleared first, then the socket to the configured server is dropped
            // and the cloud manager is told of the new token; any failure clears the status again.
            cloud.clearLoginStatus()
            MinaSocketFactory.getMinaSocket().disconnect(Constant.getServerIP(), Constant.SERVER_PORT)
            TSmartTcp.getCloudManager().onTokenUpdate()
        } catch (e: Exception) {
            cloud.clearLoginStatus()
            DtLogUtil.e(TAG, "tcpdisConnectAndLogin failed: $e")
        }
    }
}
