/*
 * Runs the password step for several account flows: registering, binding, forgetting or changing a
 * password, and changing the account. initData reads the operate type, account and verification
 * code from the launch bundle, and initUi relies on operateType already being set to relabel the
 * page. A finish click validates the password and sends it to the PasswordVm call for that type.
 * The LiveData observers in subscribeEvents react to each result, mostly by posting an EventData
 * on EventBus so earlier screens of the same flow can close, then finishing this one.
 */
package iot.moershu.com.userlib.ui

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.Observer
import com.xb.viewlib.widget.InputEditText
import iot.moershu.com.commonlib.arouter.RouterRuler
import iot.moershu.com.commonlib.base.BaseActivity
import iot.moershu.com.commonlib.event.EventData
import iot.moershu.com.commonlib.utils.ActivityManager
import iot.moershu.com.commonlib.utils.DensityUtil
import iot.moershu.com.userlib.R
import iot.moershu.com.userlib.utils.UlConstant.EVENT_ACTION_FOR_FINISH_FORGET_PASSWORD
import iot.moershu.com.userlib.utils.UlConstant.EVENT_ACTION_FOR_FINISH_FP_FROM_MODIFY_ACCOUNT
import iot.moershu.com.userlib.utils.UlConstant.EVENT_ACTION_FOR_FINISH_MODIFY_ACCOUNT
import iot.moershu.com.userlib.utils.UlConstant.EVENT_ACTION_FOR_FINISH_MODIFY_PASSWORD
import iot.moershu.com.userlib.utils.UlConstant.EVENT_ACTION_FOR_FINISH_REGISTER
import iot.moershu.com.userlib.utils.UlConstant.KEY_FOR_USER_OPERATE_TYPE
import iot.moershu.com.userlib.utils.UlConstant.KEY_FOR_VERIFICATION_CODE
import iot.moershu.com.userlib.utils.UlConstant.KEY_FOR_VERIFY_ACCOUNT
import iot.moershu.com.userlib.utils.UlConstant.OPERATE_TYPE_FOR_BIND_CURRENT_ACCOUNT
import iot.moershu.com.userlib.utils.UlConstant.OPERATE_TYPE_FOR_BIND_NEW_ACCOUNT
import iot.moershu.com.userlib.utils.UlConstant.OPERATE_TYPE_FOR_FORGET_PASSWORD
import iot.moershu.com.userlib.utils.UlConstant.OPERATE_TYPE_FOR_FP_FROM_MODIFY_ACCOUNT
import iot.moershu.com.userlib.utils.UlConstant.OPERATE_TYPE_FOR_MODIFY_ACCOUNT
import iot.moershu.com.userlib.utils.UlConstant.OPERATE_TYPE_FOR_MODIFY_PASSWORD
import iot.moershu.com.userlib.utils.UlConstant.OPERATE_TYPE_FOR_REGISTER
import iot.moershu.com.userlib.vm.PasswordVm
import org.greenrobot.eventbus.EventBus

class ActivityForPassword : BaseActivity<PasswordVm>() {

    /**
     * Stays -1 until initData reads the bundle, and -1 is also the fallback when the key is
     * absent; a value that no branch matches keeps the layout's default text, and the finish
     * button does nothing after the password check.
     */
    private var operateType = -1

    /**
     * Filled in initData with an empty-string fallback, so reading either field before initData
     * runs throws UninitializedPropertyAccessException.
     */
    private lateinit var verifyAccount: String
    private lateinit var verificationCode: String

    override fun loadLayoutRes() = R.layout.activity_for_password

    override fun initData() {
        super.initData()
        val vStatusBarPlaceHolderForPassword =
            findViewById<View>(R.id.v_status_bar_place_holder_for_password)
        // Sizes the placeholder to the status bar height, so the custom header sits below the
        // status bar while the base toolbar is hidden in initUi.
        vStatusBarPlaceHolderForPassword.layoutParams.height = DensityUtil.getStatusHeight(this)

        // All three values come from the same bundle the previous screen passed, so they must be
        // put under these keys before this screen starts.
        operateType = getBundle().getInt(KEY_FOR_USER_OPERATE_TYPE, -1)
        verifyAccount = getBundle().getString(KEY_FOR_VERIFY_ACCOUNT, "")
        verificationCode = getBundle().getString(KEY_FOR_VERIFICATION_CODE, "")
    }

    override fun initUi() {
        super.initUi()
        setToolBarShow(false)

        // Register and bind-new-account types have no branch here and keep the layout's default
        // title, hint and button text.
        when (operateType) {
            //  设置新密码
            OPERATE_TYPE_FOR_FORGET_PASSWORD, OPERATE_TYPE_FOR_MODIFY_PASSWORD, OPERATE_TYPE_FOR_FP_FROM_MODIFY_ACCOUNT -> {
                findViewById<TextView>(R.id.tv_title_for_password).text =
                    resources.getString(R.string.sp_text_for_set_new_password)

                findViewById<TextView>(R.id.tv_page_remind_for_password).text =
                    resources.getString(R.string.sp_text_for_change_password_remind)
            }
            //  验证密码
            OPERATE_TYPE_FOR_MODIFY_ACCOUNT -> {
                findViewById<TextView>(R.id.tv_title_for_password).text =
                    resources.getString(R.string.sp_text_for_input_password)

                findViewById<TextView>(R.id.tv_page_remind_for_password).text =
                    resources.getString(R.string.sp_text_for_check_password_remind)

                // Checking an existing password needs no format rule or forget link, so both are
                // removed from the layout with GONE.
                findViewById<TextView>(R.id.tv_regex_remind_for_passowrd).visibility = View.GONE
                findViewById<TextView>(R.id.tv_forget_password_for_password).visibility = View.GONE
            }
            //  绑定账户
            OPERATE_TYPE_FOR_BIND_CURRENT_ACCOUNT -> {
                findViewById<TextView>(R.id.tv_title_for_password).text =
                    resources.getString(R.string.sp_text_for_input_password)

                findViewById<TextView>(R.id.tv_page_remind_for_password).text =
                    resources.getString(R.string.sp_text_for_bind_account_remind)

                // The forget-password link stays visible when binding an existing account; only
                // the format hint is hidden and the button reads as a bind confirmation.
                findViewById<TextView>(R.id.tv_regex_remind_for_passowrd).visibility = View.GONE
                findViewById<TextView>(R.id.tv_finish_btn_for_password).text =
                    resources.getString(R.string.sp_text_for_sure_bind)
            }
        }
    }

    override fun subscribeEvents() {
        // Only a true result shows a toast; screen changes after registering are left to the
        // autoLoginMld observer.
        vm.registerMld.observe(this, Observer {
            if (it) {
                playToast(resources.getString(R.string.rg_text_for_register_successfully))
            }
        })

        vm.bindAccountMld.observe(this, Observer {
            if (it) {
                playToast(resources.getString(R.string.rg_text_for_bind_successfully))
            }
        })

        // True opens the home page and closes every tracked activity. False still counts as a
        // finished registration: the event carries the account so the register flow can close, and
        // this screen finishes.
        vm.autoLoginMld.observe(this, Observer {
            if (it) {
                RouterRuler.getInstance().startToHomePage(this)
                ActivityManager.getManager().closeAllActivity()
            } else {
                val selfEvent = EventData()
                selfEvent.action = EVENT_ACTION_FOR_FINISH_REGISTER
                selfEvent.stringArg = verifyAccount   //  关闭注册流程
                EventBus.getDefault().post(selfEvent)
                finish()
            }
        })


        // The event action depends on which flow opened this screen; for any other operate type
        // the event is posted with EventData's default action.
        vm.forgetPasswordMld.observe(this, Observer {
            if (it) {
                val selfEvent = EventData()
                if (operateType == OPERATE_TYPE_FOR_FORGET_PASSWORD) {
                    selfEvent.action = EVENT_ACTION_FOR_FINISH_FORGET_PASSWORD  //  关闭忘记密码流程
                } else if (operateType == OPERATE_TYPE_FOR_FP_FROM_MODIFY_ACCOUNT) {
                    selfEvent.action = EVENT_ACTION_FOR_FINISH_FP_FROM_MODIFY_ACCOUNT   //  关闭更改账户流程
                }
                EventBus.getDefault().post(selfEvent)
                finish()
            }
        })

        // A false result from any of these observers leaves the screen open so the user can retry.
        vm.modifyPasswordMld.observe(this, Observer {
            if (it) {
                val selfEvent = EventData()
                selfEvent.action = EVENT_ACTION_FOR_FINISH_MODIFY_PASSWORD  //  关闭修改密码流程
                EventBus.getDefault().post(selfEvent)
                finish()
            }
        })

        vm.modifyAccountMld.observe(this, Observer {
            if (it) {
                val selfEvent = EventData()
                selfEvent.action = EVENT_ACTION_FOR_FINISH_MODIFY_ACCOUNT
                // The verified account travels in stringArg so receivers know which account was
                // changed.
                selfEvent.stringArg = verifyAccount     //  关闭修改账户流程
                EventBus.getDefault().post(selfEvent)
                finish()
            }
        })

    }

    /**
     * The activity itself is the click listener, so every click on these three views goes to
     * clickResponse.
     */
    override fun initListener() {
        findViewById<ImageView>(R.id.iv_go_back_for_password).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_finish_btn_for_password).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_forget_password_for_password).setOnClickListener(this)
    }

    override fun clickResponse(view: View) {
        // Each branch looks the view up again and compares it with the clicked view; findViewById
        // returns the same instance, so the branch for the tapped view matches.
        when (view) {
            findViewById<ImageView>(R.id.iv_go_back_for_password) -> {
                finish()
            }
            findViewById<TextView>(R.id.tv_finish_btn_for_password) -> {
                // The text is trimmed, so surrounding spaces are neither checked nor sent; "
                // abc123 " becomes "abc123".
                val password = findViewById<InputEditText>(R.id.iet_password_frame_for_password)
                    .text.toString().trim()

                // A rejected password shows a long toast and returns before any request is made.
                if (vm.checkPassword(password).not()) {
                    playToast(
                        resources.getString(R.string.sp_text_for_input_password_error_remind),
                        Toast.LENGTH_LONG
                    )
                    return
                }

                // Both register types call toRegister and differ only in the final flag, which is
                // false for direct registration and true for binding a new account. Binding the
                // current account calls toLogin and sends no verification code.
                when (operateType) {
                    //  注册-直接注册
                    OPERATE_TYPE_FOR_REGISTER -> vm.toRegister(
                        verifyAccount,
                        password,
                        verificationCode,
                        false
                    )
                    //  注册-快速注册
                    OPERATE_TYPE_FOR_BIND_NEW_ACCOUNT -> vm.toRegister(
                        verifyAccount,
                        password,
                        verificationCode,
                        true
                    )
                    //  忘记密码
                    OPERATE_TYPE_FOR_FORGET_PASSWORD, OPERATE_TYPE_FOR_FP_FROM_MODIFY_ACCOUNT -> vm.forgetPassword(
                        verifyAccount,
                        password,
                        verificationCode
                    )
                    //  修改密码
                    OPERATE_TYPE_FOR_MODIFY_PASSWORD -> vm.modifyPassword(
                        verifyAccount,
                        password,
                        verificationCode
                    )
                    //  验证登陆
                    OPERATE_TYPE_FOR_BIND_CURRENT_ACCOUNT -> vm.toLogin(
                        verifyAccount,
                        password,
                        true
                    )
                    //  修改账户
                    OPERATE_TYPE_FOR_MODIFY_ACCOUNT -> vm.modifyAccount(
                        verifyAccount,
                        password,
                        verificationCode
                    )
                }
            }

            // Starts the account screen in the forget-password-from-modify-account flow without
            // finishing this screen; the link is hidden when operateType is
            // OPERATE_TYPE_FOR_MODIFY_ACCOUNT.
            findViewById<TextView>(R.id.tv_forget_password_for_password) -> {
                //  忘记密码
                switchToActivity(
                    ActivityForAccount::class.java,
                    KEY_FOR_USER_OPERATE_TYPE to OPERATE_TYPE_FOR_FP_FROM_MODIFY_ACCOUNT
                )
            }
        }
    }
}
