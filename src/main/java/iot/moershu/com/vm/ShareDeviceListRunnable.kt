package iot.moershu.com.vm

// Fills the list with three placeholder entries
class ShareDeviceListRunnable(private val vm: ShareDeviceListVm) : Runnable {
    override fun run() {
        val list = ArrayList<Any>()
        // 0..2 is inclusive, giving three entries, each an empty string rather than a device.
        for (i in 0..2) {
            list.add("")
        }
        vm.listData.value = list
        vm.showLoading(false)
    }
}
