/*
 * Holds the Bundle key RouterRuler uses to pass an operation type to account and verification-code
 * pages, plus the value 4 marking password reset.
 */
package iot.moershu.com.commonlib.arouter

object Cl_UlConstant {

    //-------------------------  U L  ---------------------

    //------------------------- Key ---------------------
    const val KEY_FOR_USER_OPERATE_TYPE = "iot.moershu.com.key.KEY_FOR_USER_OPERATE_TYPE"


    //------------------------- Value -------------------
    const val OPERATE_TYPE_FOR_MODIFY_PASSWORD = 4       // 验证码页面, 标识是重置密码操作

}
