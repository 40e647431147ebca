/*
 * Simulates a successful registration and login. It publishes success on registerMld and
 * autoLoginMld, installs the DemoDataFactory user globally, hides loading, and stores the account
 * and plain password in SpUtils.
 */
package iot.moershu.com.userlib.vm

import iot.moershu.com.datalib.utils.DemoDataFactory
import iot.moershu.com.datalib.utils.GlobalInfoManager
import iot.moershu.com.datalib.utils.SpUtils

internal class RegisterRunnable(private val vm: PasswordVm, private val account: String, private val password: String) : Runnable {
    override fun run() {
        vm.registerMld.value = true
        vm.autoLoginMld.value = true
        GlobalInfoManager.setUser(DemoDataFactory.getUser())
        vm.showLoading(false)
        SpUtils.account = account
        SpUtils.password = password
    }
}
