package iot.moershu.com.commonlib.arouter

import androidx.annotation.IntDef

/**
 * The operation types the account and verification code pages take under
 * Cl_UlConstant.KEY_FOR_USER_OPERATE_TYPE: 1 register, 2 forgot password, 3 bind WeChat to an
 * account, 4 check with the current account, 5 check with a new account, 6 modify password,
 * 7 modify account, 8 forgot password from the modify account page.
 */
@IntDef(1, 2, 3, 4, 5, 6, 7, 8)
@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.VALUE_PARAMETER)
annotation class AccountOprationType
