/*
 * Marks the code as verified on the view model, then hides loading.
 */
package iot.moershu.com.userlib.vm

internal class VerifyCodeRunnable(private val vm: VerificationCodeVm) : Runnable {
    override fun run() {
        vm.verifyCodeMld.value = true
        vm.showLoading(false)
    }
}
