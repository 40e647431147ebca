/*
 * Fills the view model with placeholder share users, shows the header and hides loading.
 */
package iot.moershu.com.vm

import iot.moershu.com.datalib.entity.ShareUser

private class ShareCheckLoadRunnable constructor(private val vm: ShareCheckVm) : Runnable {
    override fun run() {
        val list = ArrayList<Any>()
        // 0..5 is inclusive, so six empty ShareUser entries are added.
        for (i in 0..5) {
            list.add(ShareUser())
        }
        vm.headerShowMld.value = list.isNotEmpty()
        vm.listData.value = list
        vm.showLoading(false)
    }
}
