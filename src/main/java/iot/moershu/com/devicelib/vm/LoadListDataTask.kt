package iot.moershu.com.devicelib.vm

// Fills the list with five empty placeholder entries.
internal class LoadListDataTask(private val vm: HealthRecordListVm) : Runnable {
    override fun run() {
        val list = arrayListOf<Any>()
        for (i in 0..4) {
            list.add("")
        }
        vm.listData.value = list
        vm.showLoading(false)
    }
}
