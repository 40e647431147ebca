/*
 * Runnable that flags record deletion done on the view model and hides loading.
 */
package iot.moershu.com.devicelib.vm

internal class DeleteRecordTask(private val vm: HealthRecordListVm) : Runnable {
    override fun run() {
        vm.deleteRecordMld.value = true
        vm.showLoading(false)
    }
}
