/*
 * Marks account-change success on the view model, then hides loading.
 */
package iot.moershu.com.userlib.vm

internal class ModifyAccountRunnable(private val vm: PasswordVm) : Runnable {
    override fun run() {
        vm.modifyAccountMld.value = true
        vm.showLoading(false)
    }
}
