/*
 * Publishes the device list from DemoDataFactory to the view model, then hides its loading
 * indicator.
 */
package iot.moershu.com.vm

import iot.moershu.com.datalib.utils.DemoDataFactory

private class DeviceListLoadRunnable constructor(private val vm: DeviceListVm) : Runnable {
    override fun run() {
        vm.listData.value = DemoDataFactory.deviceList
        vm.showLoading(false)
    }
}
