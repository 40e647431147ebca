/*
 * Hosts the screen where the user types an account for one of several flows: binding an account,
 * changing the account, or a forgotten password, picked by the operate type in the launching
 * bundle. setViews adapts the titles and the prefilled text to that type. The finish button checks
 * the input with vm.checkAccount and calls vm.sendVerificationCode, and the observer set in
 * subscribeEvents then opens the verification-code screen on true or the password screen on false.
 * EventBus events close the screen once a later step finishes. In bind mode an agreement popup is
 * shown after each resume and touches are blocked while it shows, and back opens a reminder popup
 * instead of leaving.
 */
package iot.moershu.com.userlib.ui

import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.Observer

import com.xb.viewlib.widget.InputEditText

import iot.moershu.com.commonlib.base.BaseActivity
import iot.moershu.com.commonlib.base.BasePopWindow
import iot.moershu.com.commonlib.event.EventData
import iot.moershu.com.commonlib.utils.DensityUtil
import iot.moershu.com.datalib.entity.User
import iot.moershu.com.datalib.utils.GlobalInfoManager
import iot.moershu.com.userlib.R
import iot.moershu.com.userlib.pop.PopForAgreement
import iot.moershu.com.userlib.pop.PopForBindWxRemind
import iot.moershu.com.userlib.utils.UlConstant.EVENT_ACTION_FOR_FINISH_FORGET_PASSWORD
import iot.moershu.com.userlib.utils.UlConstant.EVENT_ACTION_FOR_FINISH_FP_FROM_MODIFY_ACCOUNT
import iot.moershu.com.userlib.utils.UlConstant.EVENT_ACTION_FOR_FINISH_MODIFY_ACCOUNT
import iot.moershu.com.userlib.utils.UlConstant.EVENT_ACTION_FOR_FINISH_REGISTER
import iot.moershu.com.userlib.utils.UlConstant.KEY_FOR_USER_OPERATE_TYPE
import iot.moershu.com.userlib.utils.UlConstant.KEY_FOR_VERIFY_ACCOUNT
import iot.moershu.com.userlib.utils.UlConstant.OPERATE_TYPE_FOR_BIND_ACCOUNT
import iot.moershu.com.userlib.utils.UlConstant.OPERATE_TYPE_FOR_BIND_CURRENT_ACCOUNT
import iot.moershu.com.userlib.utils.UlConstant.OPERATE_TYPE_FOR_BIND_NEW_ACCOUNT
import iot.moershu.com.userlib.utils.UlConstant.OPERATE_TYPE_FOR_FORGET_PASSWORD
import iot.moershu.com.userlib.utils.UlConstant.OPERATE_TYPE_FOR_FP_FROM_MODIFY_ACCOUNT
import iot.moershu.com.userlib.utils.UlConstant.OPERATE_TYPE_FOR_MODIFY_ACCOUNT
import iot.moershu.com.userlib.vm.AccountVm

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ActivityForAccount : BaseActivity<AccountVm>() {

    private lateinit var agreementPop: PopForAgreement
    private lateinit var bindWxRemindPop: PopForBindWxRemind
    /**
     * Stays -1 when the bundle has no type; setViews then only focuses the input, and eventMethod
     * closes the screen for every event except the FP-from-modify one.
     */
    private var operateType = -1

    override fun loadLayoutRes(): Int {
        return R.layout.activity_for_account
    }

    override fun initData() {
        super.initData()
        // Registered here and unregistered in onDestroy; without it eventMethod never receives the
        // finish events.
        EventBus.getDefault().register(this)

        val statusBarPlaceHolder : View = findViewById(R.id.v_status_bar_place_holder_for_account)
        statusBarPlaceHolder.layoutParams.height = DensityUtil.getStatusHeight(this)
        operateType = bundle.getInt(KEY_FOR_USER_OPERATE_TYPE, -1)

        // Both popups are built once here and then read by onResume, dispatchTouchEvent and
        // onBackPressed, so these lateinit fields must be set before any of those runs. Passing
        // false keeps the agreement popup from closing on an outside touch.
        agreementPop = PopForAgreement(this, false)
        bindWxRemindPop = PopForBindWxRemind(this)
    }

    override fun initUi() {
        super.initUi()
        setToolBarShow(false)
        setViews()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventMethod(event: EventData) {
        when (event.action) {
            EVENT_ACTION_FOR_FINISH_MODIFY_ACCOUNT -> {
                finish()
            }
            EVENT_ACTION_FOR_FINISH_REGISTER -> {
                finish()
            }
            EVENT_ACTION_FOR_FINISH_FP_FROM_MODIFY_ACCOUNT ->{
                // Only the instance opened for the forgot-password-from-modify flow closes on this
                // event; the other three events close the screen whatever its type.
                if (operateType == OPERATE_TYPE_FOR_FP_FROM_MODIFY_ACCOUNT) {
                    finish()
                }
            }
            EVENT_ACTION_FOR_FINISH_FORGET_PASSWORD -> {
                finish()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        if (operateType == OPERATE_TYPE_FOR_BIND_ACCOUNT) {
            // This runs on every resume, including a return from an agreement page opened from the
            // popup, so initPopShow is called again each time, 320 ms after resuming; declining
            // closes the screen.
            mHandler.postDelayed({
                agreementPop.initPopShow(object : BasePopWindow.OperationPopListener() {
                    override fun onCancel() {
                        super.onCancel()
                        finish()
                    }
                })
            }, 320L)
        }
    }

    // Swallow all touches while the agreement pop is showing
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // Returning true consumes the event before super runs, so no view of this activity
        // receives it.
        if (agreementPop.isShow) {
            return true
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
    override fun subscribeEvents() {
        vm.sendVerificationCodeMld.observe(this, Observer<Boolean> {
            // The account is read again from the field when the result arrives, not taken from the
            // click, so any text edited in between is what gets passed on.
            val account: String = findViewById<InputEditText>(R.id.iet_account_frame_for_account)
                    .text.toString().trim()
            if (it) {
                // Bind mode passes type 5 for the verification path and type 4 for the password
                // path; this screen stays in bind mode.
                switchToActivity(ActivityForVerificationCode::class.java,
                        Pair(KEY_FOR_USER_OPERATE_TYPE, if (operateType == OPERATE_TYPE_FOR_BIND_ACCOUNT) OPERATE_TYPE_FOR_BIND_NEW_ACCOUNT else operateType),
                        Pair(KEY_FOR_VERIFY_ACCOUNT, account))
            } else {
                // Only bind mode is remapped for the next screen; every other type, such as modify
                // or forgot password, is forwarded unchanged.
                switchToActivity(ActivityForPassword::class.java,
                        Pair(KEY_FOR_USER_OPERATE_TYPE, if (operateType == OPERATE_TYPE_FOR_BIND_ACCOUNT) OPERATE_TYPE_FOR_BIND_CURRENT_ACCOUNT else operateType),
                        Pair(KEY_FOR_VERIFY_ACCOUNT, account))
            }
        })
    }

    override fun initListener() {
        findViewById<ImageView>(R.id.iv_go_back_for_account)
                .setOnClickListener(this)
        findViewById<TextView>(R.id.tv_finish_btn_for_account)
                .setOnClickListener(this)
    }

    private fun setViews() {
        when (operateType) {
            // bind account
            OPERATE_TYPE_FOR_BIND_ACCOUNT -> {
                findViewById<TextView>(R.id.tv_title_for_account).text = resources.getString(R.string.bc_text_for_bind_account)
                findViewById<TextView>(R.id.tv_page_remind_for_account).text = resources.getString(R.string.bc_text_for_page_remind)
                findViewById<TextView>(R.id.tv_finish_btn_for_account).text = resources.getString(R.string.bc_text_for_bind_account)
                findViewById<InputEditText>(R.id.iet_account_frame_for_account).requestFocus()
            }
            // modify account
            OPERATE_TYPE_FOR_MODIFY_ACCOUNT -> {
                findViewById<TextView>(R.id.tv_title_for_account).text = resources.getString(R.string.ma_text_for_modify_account)
                findViewById<TextView>(R.id.tv_page_remind_for_account).text = resources.getString(R.string.ma_text_for_modify_account_remind)
                findViewById<InputEditText>(R.id.iet_account_frame_for_account).requestFocus()
            }
            // forget password: prefill the current user's phone, or email if no phone
            OPERATE_TYPE_FOR_FORGET_PASSWORD, OPERATE_TYPE_FOR_FP_FROM_MODIFY_ACCOUNT -> {
                findViewById<TextView>(R.id.tv_title_for_account).text = resources.getString(R.string.fg_text_for_forget_password)
                findViewById<TextView>(R.id.tv_page_remind_for_account).visibility = View.INVISIBLE
                val user: User? = GlobalInfoManager.getUser()
                user?.let {
                    // Phone is preferred and email is the fallback. If both are empty the field
                    // gets an empty string, and with no stored user the field is left as it was.
                    var account = user.phone
                    if (TextUtils.isEmpty(account)) {
                        account = user.email
                    }
                    if (TextUtils.isEmpty(account)) {
                        account = ""
                    }
                    findViewById<InputEditText>(R.id.iet_account_frame_for_account). setText(account)
                }
                findViewById<InputEditText>(R.id.iet_account_frame_for_account).requestFocus()
            }
            else -> {
                findViewById<InputEditText>(R.id.iet_account_frame_for_account).requestFocus()
            }
        }
    }

    override fun onBackPressed() {
        // In bind mode, back shows the reminder popup instead of leaving, unless the agreement
        // popup is up, in which case it falls through to the normal back. The reminder's exit
        // button finishes the screen.
        if (operateType == OPERATE_TYPE_FOR_BIND_ACCOUNT)
        {
            if (!agreementPop.isShow){
                bindWxRemindPop.initPopShow(object : BasePopWindow.OperationPopListener() {
                    override fun onCancel() {
                        super.onCancel()
                        finish()
                    }
                })
                return
            }
        }
        super.onBackPressed()
    }

    override fun clickResponse(view: View) {
        // The back icon goes through onBackPressed, so the bind-mode reminder applies to it as
        // well.
        if (view == findViewById<ImageView>(R.id.iv_go_back_for_account)) {
            onBackPressed()
        } else if (view == findViewById<TextView>(R.id.tv_finish_btn_for_account)) {
            val account: String = findViewById<InputEditText>(R.id.iet_account_frame_for_account)
                    .text.toString().trim()
            // An account rejected by checkAccount shows a long toast and sends nothing.
            if (!vm.checkAccount(account)) {
                playToast(resources.getString(R.string.rg_text_for_input_account_error_remind), Toast.LENGTH_LONG)
                return
            }
            // The raw operate type goes to the view model; the bind-mode remapping happens only
            // later, in the observer.
            vm.sendVerificationCode(account, operateType)
        }
    }
}
