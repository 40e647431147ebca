/*
 * Marks deletion finished on the view model and stops its loading indicator.
 */
package iot.moershu.com.devicelib.vm

internal class ManagerDeleteDoneRunnable(private val vm: SettingVm) : Runnable {

    override fun run() {
        vm.deleteDeviceMld.value = true
        vm.showLoading(false)
    }
}
