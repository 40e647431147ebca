package iot.moershu.com.vm

/**
 * Reports a successful submit, then hides the loading indicator.
 */
private class FeedbackSubmitRunnable constructor(private val vm: FeedbackVm) : Runnable {
    override fun run() {
        vm.feedbackMld.value = true
        vm.showLoading(false)
    }
}
