/*
 * Shows the screen where a user types a verification code sent to a phone number or email. The
 * code is checked through VerificationCodeVm, and on success the screen opens ActivityForPassword
 * with the operation type, account and code. initData reads the operation type and account from
 * the bundle and builds the resend countdown, which initUi and the observers rely on, so it must
 * run first. Two LiveData observers react to the view model: one moves on after a good code, the
 * other restarts the countdown after a resend. EventBus close actions finish the screen once a
 * later step in the flow completes.
 */
package iot.moershu.com.userlib.ui

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.Observer

import iot.moershu.com.commonlib.base.BaseActivity
import iot.moershu.com.commonlib.event.EventData
import iot.moershu.com.commonlib.utils.DensityUtil
import iot.moershu.com.datalib.utils.GlobalInfoManager
import iot.moershu.com.userlib.R
import iot.moershu.com.userlib.utils.SmsCodeCountDown
import iot.moershu.com.userlib.utils.UlConstant.EVENT_ACTION_FOR_FINISH_FORGET_PASSWORD
import iot.moershu.com.userlib.utils.UlConstant.EVENT_ACTION_FOR_FINISH_FP_FROM_MODIFY_ACCOUNT
import iot.moershu.com.userlib.utils.UlConstant.EVENT_ACTION_FOR_FINISH_MODIFY_ACCOUNT
import iot.moershu.com.userlib.utils.UlConstant.EVENT_ACTION_FOR_FINISH_MODIFY_PASSWORD
import iot.moershu.com.userlib.utils.UlConstant.EVENT_ACTION_FOR_FINISH_REGISTER
import iot.moershu.com.userlib.utils.UlConstant.KEY_FOR_USER_OPERATE_TYPE
import iot.moershu.com.userlib.utils.UlConstant.KEY_FOR_VERIFICATION_CODE
import iot.moershu.com.userlib.utils.UlConstant.KEY_FOR_VERIFY_ACCOUNT
import iot.moershu.com.userlib.utils.UlConstant.OPERATE_TYPE_FOR_FP_FROM_MODIFY_ACCOUNT
import iot.moershu.com.userlib.utils.UlConstant.OPERATE_TYPE_FOR_MODIFY_PASSWORD
import iot.moershu.com.userlib.views.VerificationCodeView
import iot.moershu.com.userlib.vm.VerificationCodeVm

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ActivityForVerificationCode : BaseActivity<VerificationCodeVm>() {

    /**
     * Both observers act only on true; a false value leaves the screen unchanged so the user can
     * retype or resend.
     */
    override fun subscribeEvents() {
        //验证码校验成功
        vm.verifyCodeMld.observe(this, Observer {
            if (it) {
                // verificationCode is set in onInputFinish before verifyCode is called, so it
                // holds the code that was just checked.
                switchToActivity(
                    ActivityForPassword::class.java,
                    Pair(KEY_FOR_USER_OPERATE_TYPE, operateType),
                    Pair(KEY_FOR_VERIFY_ACCOUNT, verifyAccount),
                    Pair(KEY_FOR_VERIFICATION_CODE, verificationCode),
                )
            }
        })

        //验证码重发
        vm.resendVerificationCodeMld.observe(this, Observer {
            if (it) {
                playToast(resources.getString(R.string.vc_text_for_vc_has_send))
                findViewById<VerificationCodeView>(R.id.vcv_code_container_for_verification_code).setEtFocused(true)
                // The countdown restarts only after the view model reports a successful resend,
                // not on the button click itself.
                smsCodeCountDown.startCount()
            }
        })
    }

    private lateinit var verifyAccount: String
    /**
     * Holds an OPERATE_TYPE_FOR_* value read from the bundle; -1 stays only until initData runs.
     */
    private var operateType = -1
    private var verificationCode = ""

    override fun loadLayoutRes() = R.layout.activity_for_verification_code

    override fun initData() {
        super.initData()
        EventBus.getDefault().register(this)
        findViewById<View>(R.id.v_status_bar_place_holder_for_verification_code).layoutParams.height =
            DensityUtil.getStatusHeight(this)
        operateType = bundle.getInt(KEY_FOR_USER_OPERATE_TYPE)
        verifyAccount = bundle.getString(KEY_FOR_VERIFY_ACCOUNT, "")
        smsCodeCountDown = SmsCodeCountDown(60000L, 1000L)
            .setSmsCodeBtn(findViewById<TextView>(R.id.tv_resend_btn_for_verification_code))
            .setCountDownText(resources.getString(R.string.vc_text_for_resend))
            .setFinishText(resources.getString(R.string.vc_text_for_resend))
    }

    override fun initUi() {
        super.initUi()
        setToolBarShow(false)
        // Outside modify-password mode the countdown starts as soon as the screen opens. In
        // modify-password mode the button shows the get-code text and the input is left unfocused,
        // so the user has to request a code first.
        if (operateType != OPERATE_TYPE_FOR_MODIFY_PASSWORD) {
            smsCodeCountDown.startCount()
        } else {
            findViewById<VerificationCodeView>(R.id.vcv_code_container_for_verification_code).setEtFocused(false)
            findViewById<TextView>(R.id.tv_title_for_verification_code).text =
                resources.getString(R.string.vc_text_for_modify_password)
            findViewById<TextView>(R.id.tv_page_remind_for_verification_code).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.tv_resend_btn_for_verification_code).text =
                resources.getString(R.string.vc_text_for_get_verification_code)
            // The account comes from the logged-in user rather than the bundle: the phone if
            // non-empty, otherwise the email if non-empty. If the user is null or both are empty,
            // the bundle value is kept.
            GlobalInfoManager.user?.let { user ->
                user.phone?.takeIf { !it.isEmpty() }?.let {
                    verifyAccount = it
                } ?: run {
                    user.email?.takeIf { !it.isEmpty() }?.let {
                        verifyAccount = it
                    }
                }
            }
        }
        // Runs for every type, but in modify-password mode this text was made invisible above, so
        // it is only seen in the other modes.
        findViewById<TextView>(R.id.tv_page_remind_for_verification_code).text =
            resources.getString(R.string.vc_text_for_send_account_remind, verifyAccount)
    }

    private lateinit var smsCodeCountDown: SmsCodeCountDown

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventMethod(event: EventData) {
        when (event.action) {
            //关闭页面
            EVENT_ACTION_FOR_FINISH_REGISTER, EVENT_ACTION_FOR_FINISH_MODIFY_PASSWORD,
            EVENT_ACTION_FOR_FINISH_MODIFY_ACCOUNT, EVENT_ACTION_FOR_FINISH_FORGET_PASSWORD -> {
                finish()
            }
            // This action finishes the screen only when it was opened for the forget-password step
            // reached from modify-account; instances opened for other operation types stay open.
            EVENT_ACTION_FOR_FINISH_FP_FROM_MODIFY_ACCOUNT -> {
                if (operateType == OPERATE_TYPE_FOR_FP_FROM_MODIFY_ACCOUNT) {
                    finish()
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        // Unregistering balances the register call in initData, so the bus keeps no reference to a
        // destroyed activity.
        smsCodeCountDown.cancel()
    }

    override fun initListener() {
        findViewById<ImageView>(R.id.iv_go_back_for_verification_code).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_resend_btn_for_verification_code).setOnClickListener(this)
        findViewById<VerificationCodeView>(R.id.vcv_code_container_for_verification_code).setOnVcInputListener(object :
            VerificationCodeView.OnVcInputListener {
            override fun onInputFinish(content: String) {
                // Stored before verification so the success observer can forward the exact code to
                // ActivityForPassword.
                verificationCode = content
                vm.verifyCode(verifyAccount, content, operateType)
            }
        })
    }

    override fun clickResponse(view: View) {
        when (view) {
            findViewById<ImageView>(R.id.iv_go_back_for_verification_code) -> finish()
            // Resend uses the same account and operation type as verification, so in
            // modify-password mode it goes to the phone or email chosen in initUi.
            findViewById<TextView>(R.id.tv_resend_btn_for_verification_code) -> vm.resendVerificationCode(
                verifyAccount,
                operateType
            )
        }
    }
}
