/*
 * Marks the share as cancelled on the view model and hides its loading indicator.
 */
package iot.moershu.com.vm

private class ShareCheckCancelRunnable constructor(private val vm: ShareCheckVm) : Runnable {
    override fun run() {
        vm.cancelShareMld.value = true
        vm.showLoading(false)
    }
}
