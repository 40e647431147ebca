package iot.moershu.com.vm

import iot.moershu.com.datalib.utils.DemoDataFactory

// Shows the demo help list
class UserHelpListRunnable(private val vm: UserHelpListVm) : Runnable {
    override fun run() {
        // Note the header flag is true only when the demo list is null or empty, the reverse of
        // UserHelpListVm.
        vm.headerShowMld.value = DemoDataFactory.userHelpList.isNullOrEmpty()
        vm.listData.value = DemoDataFactory.userHelpList
        vm.showLoading(false)
    }
}
