/*
 * Marks the invitation as sent on the view model and hides its loading indicator.
 */
package iot.moershu.com.vm

private class InviteUserRunnable constructor(private val vm: InviteUserVm) : Runnable {
    override fun run() {
        vm.inviteUserMld.value = true
        vm.showLoading(false)
    }
}
