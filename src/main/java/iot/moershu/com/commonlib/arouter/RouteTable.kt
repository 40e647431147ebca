package iot.moershu.com.commonlib.arouter

import com.alibaba.android.arouter.facade.enums.RouteType
import com.alibaba.android.arouter.facade.model.RouteMeta
import com.alibaba.android.arouter.facade.template.IRouteGroup
import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.routes.`ARouter$$Group$$arouter`
import iot.moershu.com.devicelib.ui.ActivityForDeviceHomePage
import iot.moershu.com.pairingnetlib.ui.ActivityForADDetectWifi
import iot.moershu.com.ui.ActivityForHomePage
import iot.moershu.com.userlib.ui.ActivityForAccount
import iot.moershu.com.userlib.ui.ActivityForLogin
import iot.moershu.com.userlib.ui.ActivityForVerificationCode

/**
 * RouterRuler's paths and their activities, registered in code before ARouter.init: ARouter's
 * annotation processor and its route-table plugin are not part of this build.
 */
object RouteTable {
    fun register() {
        // ARouter's own services (its interceptor service among them), which its scan would find
        LogisticsCenter.addRouteGroupDynamic("arouter", `ARouter$$Group$$arouter`())
        add(RouterRuler.ROUTER_PATH_FOR_LOGIN_PAGE, ActivityForLogin::class.java)
        add(RouterRuler.ROUTER_PATH_FOR_HOME_PAGE, ActivityForHomePage::class.java)
        add(RouterRuler.ROUTER_PATH_FOR_ACCOUNT_PAGE, ActivityForAccount::class.java)
        add(RouterRuler.ROUTER_PATH_FOR_VERIFICATION_CODE, ActivityForVerificationCode::class.java)
        add(RouterRuler.ROUTER_PATH_FOR_DEVICE_HOME_PAGE, ActivityForDeviceHomePage::class.java)
        add(RouterRuler.ROUTER_PATH_FOR_ADD_DEVICE_HOME_PAGE, ActivityForADDetectWifi::class.java)
    }

    private fun add(path: String, activity: Class<*>) {
        // Paths must start with "/group/", for example "/user/login" gives group "user". Without a
        // "/" the split has no index 1 and this throws.
        val group = path.split("/")[1]
        // ARouter fills the group's map from this lambda when it loads the group.
        LogisticsCenter.addRouteGroupDynamic(group, IRouteGroup { atlas ->
            atlas[path] = RouteMeta.build(RouteType.ACTIVITY, activity, path, group, -1, Int.MIN_VALUE)
        })
    }
}
