package iot.moershu.com.vm

/**
 * Marks an invitation as accepted on the view model and hides its loading indicator.
 */
private class DeviceListInviteRunnable constructor(private val vm: DeviceListVm) : Runnable {
    override fun run() {
        vm.receiveInviteMld.value = true
        vm.showLoading(false)
    }
}
