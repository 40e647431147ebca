/*
 * Marks forget-password success on the view model, then hides loading.
 */
package iot.moershu.com.userlib.vm

internal class ForgetPasswordRunnable(private val vm: PasswordVm) : Runnable {
    override fun run() {
        vm.forgetPasswordMld.value = true
        vm.showLoading(false)
    }
}
