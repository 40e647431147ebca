/*
 * Holds the shared constants for the user screens: operation-type codes, agreement types, bundle
 * keys and EventBus action strings.
 */
package iot.moershu.com.userlib.utils

object UlConstant {
    //用户操作类型
    const val REGISTER = 0
    const val MODIFY_PASSWORD = 1
    const val FORGET_PASSWORD = 2
    const val MODIFY_ACCOUNT = 3
    //验证码操作类型
    const val OPERATE_TYPE_FOR_REGISTER = 1 //注册
    const val OPERATE_TYPE_FOR_FORGET_PASSWORD = 2 //忘记密码
    const val OPERATE_TYPE_FOR_BIND_ACCOUNT = 3 //绑定账号
    const val OPERATE_TYPE_FOR_BIND_CURRENT_ACCOUNT = 4 //通过旧账号对绑定安全操作类型的校验
    const val OPERATE_TYPE_FOR_BIND_NEW_ACCOUNT = 5 //通过新账号对绑定安全操作类型的校验
    const val OPERATE_TYPE_FOR_MODIFY_PASSWORD = 6 //修改密码
    const val OPERATE_TYPE_FOR_MODIFY_ACCOUNT = 7 //修改账号
    const val OPERATE_TYPE_FOR_FP_FROM_MODIFY_ACCOUNT = 8 //从修改账号页面跳转忘记密码页面
    //协议类型
    const val AGREEMENT_TYPE_FOR_USER = 1
    const val AGREEMENT_TYPE_FOR_PRIVACY_POLICY = 2
    const val LOADING_DELAY_MILLS = 1000L
    //测试专用
    const val IS_DEMO = false
    //参数
    const val KEY_FOR_VERIFICATION_CODE = "iot.moershu.com.key.KEY_FOR_VERIFICATION_CODE" //验证码
    const val KEY_FOR_VERIFY_ACCOUNT = "iot.moershu.com.key.KEY_FOR_VERIFY_ACCOUNT" //手机号、邮箱
    const val KEY_FOR_USER_OPERATE_TYPE = "iot.moershu.com.key.KEY_FOR_USER_OPERATE_TYPE"
    const val KEY_FOR_AGREEMENT_TYPE = "iot.moershu.com.key.KEY_FOR_AGREEMENT_TYPE"
    //事件
    const val EVENT_ACTION_FOR_FINISH_REGISTER = "iot.moershu.com.action.EVENT_ACTION_FOR_FINISH_REGISTER"
    const val EVENT_ACTION_FOR_FINISH_MODIFY_PASSWORD = "iot.moershu.com.action.EVENT_ACTION_FOR_FINISH_MODIFY_PASSWORD"
    const val EVENT_ACTION_FOR_FINISH_FORGET_PASSWORD = "iot.moershu.com.action.EVENT_ACTION_FOR_FINISH_FORGET_PASSWORD"
    const val EVENT_ACTION_FOR_FINISH_MODIFY_ACCOUNT = "iot.moershu.com.action.EVENT_ACTION_FOR_FINISH_MODIFY_ACCOUNT"
    const val EVENT_ACTION_FOR_FINISH_FP_FROM_MODIFY_ACCOUNT = "iot.moershu.com.action.EVENT_ACTION_FOR_FINISH_FP_FROM_MODIFY_ACCOUNT"
    const val EVENT_ACTION_FOR_FINISH_WX_OPERATION = "iot.moershu.com.action.EVENT_ACTION_FOR_FINISH_WX_OPERATION"
    const val EVENT_ACTION_FOR_REJECT = "iot.moershu.com.action.EVENT_ACTION_FOR_REJECT"
}
