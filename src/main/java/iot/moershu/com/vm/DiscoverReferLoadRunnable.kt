/*
 * Publishes the refer list from DemoDataFactory to the view model, then hides its loading
 * indicator.
 */
package iot.moershu.com.vm

import iot.moershu.com.datalib.utils.DemoDataFactory

private class DiscoverReferLoadRunnable constructor(private val vm: DiscoverReferVm) : Runnable {
    override fun run() {
        vm.listData.value = DemoDataFactory.referList
        vm.showLoading(false)
    }
}
