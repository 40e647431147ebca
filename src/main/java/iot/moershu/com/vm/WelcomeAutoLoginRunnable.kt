package iot.moershu.com.vm

import android.text.TextUtils
import iot.moershu.com.datalib.utils.SpUtils

// Auto login succeeds when both account and password are stored
class WelcomeAutoLoginRunnable(private val vm: WelcomeVm) : Runnable {
    override fun run() {
        // Both stored values must be non-empty; a missing account or password posts false.
        vm.autoLoginMld.value =
            !TextUtils.isEmpty(SpUtils.account) && !TextUtils.isEmpty(SpUtils.password)
    }
}
