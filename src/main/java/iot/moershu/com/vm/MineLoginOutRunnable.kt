/*
 * Marks logout as done on the view model, hides loading and clears the stored password.
 */
package iot.moershu.com.vm

import iot.moershu.com.datalib.utils.SpUtils

private class MineLoginOutRunnable constructor(private val vm: MineVm) : Runnable {
    override fun run() {
        vm.loginOutMld.value = true
        vm.showLoading(false)
        SpUtils.password = ""
    }
}
