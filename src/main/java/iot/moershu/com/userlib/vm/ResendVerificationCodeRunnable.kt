/*
 * Marks the verification code as resent on the view model, then hides loading.
 */
package iot.moershu.com.userlib.vm

internal class ResendVerificationCodeRunnable(private val vm: VerificationCodeVm) : Runnable {
    override fun run() {
        vm.resendVerificationCodeMld.value = true
        vm.showLoading(false)
    }
}
