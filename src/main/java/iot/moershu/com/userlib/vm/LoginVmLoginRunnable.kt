/*
 * Completes login locally with the demo user. The result compares account against the previously
 * stored account, read before it is overwritten, so logging in again with the last account yields
 * true.
 */
package iot.moershu.com.userlib.vm

import iot.moershu.com.datalib.utils.DemoDataFactory
import iot.moershu.com.datalib.utils.GlobalInfoManager
import iot.moershu.com.datalib.utils.SpUtils

/**
 * 使用演示用户完成登录，并保存账号和密码
 */
private class LoginVmLoginRunnable(private val vm : LoginVm, private val account: String, private val password: String) : Runnable {

    override fun run() {
        GlobalInfoManager.user = DemoDataFactory.getUser()
        vm.loginResultMld.value = account == SpUtils.account
        vm.showLoading(false)
        SpUtils.account = account
        SpUtils.password = password
    }

}
