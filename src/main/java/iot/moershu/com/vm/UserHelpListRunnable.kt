package iot.moershu.com.vm

import iot.moershu.com.datalib.utils.DemoDataFactory

// Shows the demo help list
class UserHelpListRunnable(private val vm: UserHelpListVm) : Runnable {
    override fun run() {
        // The header is shown only when the demo list has rows, as in UserHelpListVm.
        vm.headerShowMld.value = !DemoDataFactory.userHelpList.isNullOrEmpty()
        vm.listData.value = DemoDataFactory.userHelpList
        vm.showLoading(false)
    }
}
