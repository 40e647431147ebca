/*
 * Flags the device deletion as done on the view model and hides loading.
 */
package iot.moershu.com.devicelib.vm

internal class BeSharedDeleteDoneRunnable(private val vm: SettingVm) : Runnable {
    override fun run() {
        vm.deleteDeviceMld.value = true
        vm.showLoading(false)
    }

}
