/*
 * Posts true to the view model's send-code LiveData, then hides its loading indicator.
 */
package iot.moershu.com.userlib.vm

/**
 * 将验证码标记为已发送并关闭加载框
 */
private class AccountVmSendVerificationCodeRunnable(private val vm : AccountVm) : Runnable {

    override fun run() {
        vm.sendVerificationCodeMld.value = true
        vm.showLoading(false)
    }

}
