/*
 * Runnable that marks the rename finished on RenameVm and hides loading.
 */
package iot.moershu.com.devicelib.vm

internal class RenameTask(private val vm: RenameVm) : Runnable {
    override fun run() {
        vm.renameMld.value = true
        vm.showLoading(false)
    }
}
