/*
 * Holds relative endpoint paths grouped by service prefix: user accounts and login, app feedback
 * and help content, and device binding, health reports and sharing. None begins with a slash, and
 * each is a compile-time string constant.
 */
package iot.moershu.com.datalib.api

object Api {
    /**
     * BIND_FOR_THIRD_LOGIN and BIND_WECHAT_VP hold the same path, so both constants reach one
     * endpoint.
     */
    const val BIND_FOR_THIRD_LOGIN = "base-user-api/account/thirdPartyBindUser"
    const val GET_WECHAT_INFO = "base-user-api/account/thirdPartyAccountInfo"
    const val THIRD_LOGIN = "base-user-api/account/thirdPartyLoginForBind"

    /**
     * Account and session paths share the base-user-api prefix; REFRESH_TOKEN and LOGIN_OUT sit
     * under appLogin like LOGIN.
     */
    const val LOGIN = "base-user-api/appLogin/login"
    const val REGISTER = "base-user-api/account/regist"
    const val GET_USER_INFO = "base-user-api/account/getSelfInfo"
    const val FORGET_PASSWORD = "base-user-api/account/fetchPwd"
    const val GET_VERIFICATION_CODE = "base-user-api/account/verification/getCode"
    const val CHECK_VERIFICATION_CODE = "base-user-api/account/verification/checkCode"
    const val MODIFY_PASSWORD = "base-user-api/account/modifyPwdByCode"
    const val MODIFY_WX_NICKNAME = "base-user-api/account/modifyNickName"
    const val UNBIND_WECHAT = "base-user-api/account/unbindThirdPartyAccount"
    const val MODIFY_ACCOUNT = "base-user-api/account/modifyAccount"
    const val MODIFY_ACCOUNT_BYCODE = "base-user-api/account/modifyAccountByCode"
    const val BIND_WECHAT_VT = "base-user-api/account/thirdPartyBindUserForLogin"
    const val BIND_WECHAT_VP = "base-user-api/account/thirdPartyBindUser"
    const val REFRESH_TOKEN = "base-user-api/appLogin/refreshAccessToken"
    const val LOGIN_OUT = "base-user-api/appLogin/logout"

    /**
     * Feedback, help and health-info paths use the tcloud-app-back prefix rather than
     * base-user-api.
     */
    const val SUBMIT_FEEDBACK = "tcloud-app-back/appuserfeedback/save"

    const val USER_HELP_LIST = "tcloud-app-back/faq/list"
    const val HEALTH_REFER_LIST = "tcloud-app-back/healthInfo/page"

    /**
     * Device binding, listing and naming paths sit directly under base-device-api.
     */
    const val BIND_DEVICE = "base-device-api/bindUser"
    const val DEVICE_LIST = "base-device-api/findMyDevices"
    const val DEVICE_DETAIL = "base-device-api/deviceInfo"
    const val MODIFY_DEVICE_NAME = "base-device-api/modifyDeviceName"
    const val MODIFY_DEVICE_NAME2 = "base-device-api/modifyDeviceNameAndShared"
    const val MANAGER_UNBIND_DEVICE = "base-device-api/unbind"


    /**
     * Health report paths live under the newdevice segment of the device service.
     */
    const val GET_HISTORY_HEALTH_RECORD= "base-device-api/newdevice/selectHealthReport"
    const val DELETE_HELTH_REPORT= "base-device-api/newdevice/removeHealthReport"

    /**
     * Sharing paths mostly use the invite segment; MANAGER_CAN_SHARE_DEVICE_LIST does not, and the
     * 2-suffixed constant names a separate endpoint.
     */
    const val SHARE_USER_LIST= "base-device-api/invite/shareUsers"
    const val BE_SHARED_USER_DELETE_DEVICE= "base-device-api/invite/removeShared"
    const val USER_ACCEPT_INVITATION= "base-device-api/invite/acceptInvition"
    const val MANAGER_CAN_SHARE_DEVICE_LIST= "base-device-api/findMyBindDevices"
    const val MANAGER_SHARE_DEVICE= "base-device-api/invite/shareInvitionByAccount"
    const val MANAGER_SHARE_DEVICE2= "base-device-api/invite/shareInvitionByAccount2"
    const val MANAGER_CANCEL_SHARE= "base-device-api/invite/removeSharedUser"



}
