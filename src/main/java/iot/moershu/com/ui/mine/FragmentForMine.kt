/*
 * Shows the signed-in user's account and WeChat nickname, and sends taps on its rows to help,
 * feedback, customer call, account, password, about, WeChat bind or unbind, and logout. Data
 * reaches the screen three ways: the cached user from GlobalInfoManager in setUserInfo, LiveData
 * from MineVm watched in subscribeEvents, and EventBus events that other pages post back to
 * eventMethod. initData registers with EventBus and builds the confirmation pop windows that
 * clickResponse later shows, and onDestroyView unregisters. A WeChat bind shows a loading state
 * that eventMethod clears when a finish or reject event arrives.
 */
package iot.moershu.com.ui.mine

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import androidx.lifecycle.Observer

import iot.moershu.com.R
import iot.moershu.com.commonlib.arouter.RouterRuler
import iot.moershu.com.commonlib.base.BaseFragment
import iot.moershu.com.commonlib.base.BasePopWindow
import iot.moershu.com.commonlib.event.EventData
import iot.moershu.com.commonlib.utils.AppUtils
import iot.moershu.com.commonlib.utils.DensityUtil
import iot.moershu.com.commonlib.wx.WeiXinUtils
import iot.moershu.com.datalib.utils.GlobalInfoManager
import iot.moershu.com.pop.PopForContactServer
import iot.moershu.com.pop.PopForLoginOut
import iot.moershu.com.pop.PopForUnbindWechat
import iot.moershu.com.userlib.utils.UlConstant.EVENT_ACTION_FOR_FINISH_MODIFY_ACCOUNT
import iot.moershu.com.userlib.utils.UlConstant.EVENT_ACTION_FOR_FINISH_WX_OPERATION
import iot.moershu.com.userlib.utils.UlConstant.EVENT_ACTION_FOR_REJECT
import iot.moershu.com.userlib.utils.UlConstant.OPERATE_TYPE_FOR_MODIFY_ACCOUNT
import iot.moershu.com.userlib.utils.UlConstant.OPERATE_TYPE_FOR_MODIFY_PASSWORD
import iot.moershu.com.vm.MineVm

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Note：我的页面
 */
class FragmentForMine : BaseFragment<MineVm>() {
    /**
     * Created in initData and shown from clickResponse, so these lateinit pop windows must be set
     * before any row is tapped.
     */
    private lateinit var loginOutPop: PopForLoginOut
    private lateinit var contactServerPop: PopForContactServer

    private lateinit var unbindWechatPop: PopForUnbindWechat

    /**
     * Each new instance gets an empty arguments Bundle, so the fragment reads no arguments.
     */
    companion object {
        fun newInstance(): FragmentForMine {
            val args = Bundle()
            val fragment =
                FragmentForMine()
            fragment.arguments = args
            return fragment
        }
    }


    override fun getLayoutId(): Int {
        return R.layout.fragment_for_mine
    }

    override fun initData() {
        super.initData()
        EventBus.getDefault().register(this)

        // Each pop window needs the host activity, so this throws if the fragment is not attached.
        loginOutPop = PopForLoginOut(activity!!)
        contactServerPop = PopForContactServer(activity!!)
        unbindWechatPop = PopForUnbindWechat(activity!!)

        // The nickname comes back through wechatNameValue, which subscribeEvents observes.
        vm.getWechatInfo()
    }

    override fun initUi() {
        super.initUi()

        val vStatusBar = view!!.findViewById<View>(R.id.v_status_bar_place_holder_for_mine)
        // The placeholder view's height is set to the status bar height so the content starts
        // below the status bar.
        vStatusBar.layoutParams.height = DensityUtil.getStatusHeight(activity)

        setUserInfo()
    }


    /**
     * Note：响应从其他页面回传过来的事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventMethod(eventData: EventData) {
        // Actions not listed here are ignored.
        when (eventData.action) {
            EVENT_ACTION_FOR_FINISH_MODIFY_ACCOUNT -> {
                //刷新账号
                val account = eventData.stringArg
                // A null account leaves the label as it is, and an empty string clears it.
                if (account != null) {
                    val tvAccountValue =
                        view!!.findViewById<TextView>(R.id.tv_account_value_for_mine)
                    tvAccountValue.text = account
                }
            }

            EVENT_ACTION_FOR_FINISH_WX_OPERATION -> {
                //解绑或绑定微信
                val isSuccess = eventData.booleanArg
                // If the flag is null, nothing happens and any loading shown for the bind stays
                // up.
                if (isSuccess != null) {
                    dismissLoading()
                    if (isSuccess) {
                        playToast(resources.getString(R.string.me_text_for_wx_bind_successfully))
                        val tvWechatValue =
                            view!!.findViewById<TextView>(R.id.tv_wechat_value_for_mine)
                        // The label shows the nickname held by WeiXinUtils, and clickResponse
                        // reads this label to decide between binding and unbinding.
                        tvWechatValue.text = WeiXinUtils.wxNickName
                    } else {
                        playToast(resources.getString(R.string.me_text_for_wx_bind_failure))
                    }
                }
            }

            // A reject event only clears the loading and leaves the WeChat label unchanged.
            EVENT_ACTION_FOR_REJECT -> {
                dismissLoading()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Unregistering here pairs with the register call in initData.
        EventBus.getDefault().unregister(this)
    }


    private fun setUserInfo() {
        val user = GlobalInfoManager.getUser()
        if (user != null) {
            val phone = user.phone
            val account = if (TextUtils.isEmpty(phone)) user.email else phone
            if (!TextUtils.isEmpty(account)) {
                val tvAccountValue =
                    view!!.findViewById<TextView>(R.id.tv_account_value_for_mine)
                tvAccountValue.text = account
            }
        }
    }

    /**
     * Note：订阅事件
     */
    override fun subscribeEvents() {
        // Only a true value navigates to the login page, and a false value does nothing.
        vm.loginOutMld.observe(this, Observer { isLoggedOut ->
            if (isLoggedOut!!) {
                RouterRuler.getInstance().startToLoginPage(activity!!)
            }
        })
        vm.unbindWxResultMld.observe(this, Observer {
            dismissLoading()
            if (it!!) {
                playToast(resources.getString(R.string.me_text_for_wx_unbind_successfully))
                val tvWechatValue =
                    view!!.findViewById<TextView>(R.id.tv_wechat_value_for_mine)
                // Clearing the label marks WeChat as unbound, so the next tap on the WeChat row
                // starts a bind.
                tvWechatValue.text = ""
            } else {
                playToast(resources.getString(R.string.me_text_for_wx_unbind_failure))
            }
        })
        // Each emitted nickname replaces the label text, and an empty value makes the row count as
        // unbound.
        vm.wechatNameValue.observe(this, Observer {
            val tvWechatValue =
                view!!.findViewById<TextView>(R.id.tv_wechat_value_for_mine)
            tvWechatValue.text = it
        })
    }

    /**
     * Note：初始化控件点击事件
     */
    override fun initListener() {

        // Each row sends its click to this fragment, and clickResponse tells the rows apart by
        // comparing views.
        val tvUsrHelp = view!!.findViewById<TextView>(R.id.tv_user_help_for_mine)
        tvUsrHelp.setOnClickListener(this)

        val tvFeedBack = view!!.findViewById<TextView>(R.id.tv_feedback_for_mine)
        tvFeedBack.setOnClickListener(this)

        val tvContactCustomService =
            view!!.findViewById<TextView>(R.id.tv_contact_server_for_mine)
        tvContactCustomService.setOnClickListener(this)

        val vAccountContainer = view!!.findViewById<View>(R.id.v_account_container_for_mine)
        vAccountContainer.setOnClickListener(this)

        val vWechatContainer = view!!.findViewById<View>(R.id.v_wechat_container_for_mine)
        vWechatContainer.setOnClickListener(this)

        val vModifyPsdContainer =
            view!!.findViewById<View>(R.id.v_modify_password_container_for_mine)
        vModifyPsdContainer.setOnClickListener(this)

        val vAboutUsContainer = view!!.findViewById<View>(R.id.v_about_us_container_for_mine)
        vAboutUsContainer.setOnClickListener(this)

        val tvLoginOut = view!!.findViewById<TextView>(R.id.tv_login_out_for_mine)
        tvLoginOut.setOnClickListener(this)
    }

    /**
     * Note：响应控件点击事件
     */
    override fun clickResponse(view: View) {
        // The clicked view is compared with each row looked up again by id. The first match runs,
        // and a view matching none of the rows is ignored.
        when (view) {
            this.view!!.findViewById<TextView>(R.id.tv_user_help_for_mine) -> {
                switchToActivity(ActivityForUserHelp::class.java)
            }

            this.view!!.findViewById<TextView>(R.id.tv_feedback_for_mine) -> {
                switchToActivity(ActivityForFeedback::class.java)
            }

            this.view!!.findViewById<TextView>(R.id.tv_contact_server_for_mine) -> {
                // The call page opens only after the user confirms in the pop window.
                contactServerPop.initPopShow(object : BasePopWindow.OperationPopListener() {
                    override fun onSure(vararg objects: Any?) {
                        super.onSure(*objects)
                        // A fixed number string is handed to the system dialer page.
                        AppUtils.goToSystemCallPhonePage(activity, "400 0000000")
                    }
                })
            }

            this.view!!.findViewById<View>(R.id.v_account_container_for_mine) -> {
                // The operate type passed here and the one for the password page are handed on by
                // RouterRuler to the page it opens.
                RouterRuler.getInstance()
                    .startToAccountPage(activity!!, OPERATE_TYPE_FOR_MODIFY_ACCOUNT)
            }

            this.view!!.findViewById<View>(R.id.v_wechat_container_for_mine) -> {
                val tvWechatValue = this.view!!.findViewById<TextView>(R.id.tv_wechat_value_for_mine)
                val textStr = tvWechatValue.text.toString()
                // Whether WeChat is bound is read from the label text. Empty means unbound, so the
                // tap binds. Otherwise the tap offers to unbind.
                if (TextUtils.isEmpty(textStr)) {
                    if (!WeiXinUtils.hasInstallWx()) {
                        playToast(resources.getString(R.string.me_text_for_not_install_weixin))
                    } else {
                        // This loading is cleared in eventMethod by a finish event with a non-null
                        // flag or by a reject event.
                        showLoading()
                        WeiXinUtils.authorizationLogin("/WX_BIND")
                    }
                } else {
                    // The unbind happens in MineVm, and its result comes back through
                    // unbindWxResultMld, which also dismisses loading.
                    unbindWechatPop.initPopShow(object : BasePopWindow.OperationPopListener() {
                        override fun onSure(vararg objects: Any?) {
                            super.onSure(*objects)
                            vm.unbindWechat()
                        }

                    })
                }
            }

            this.view!!.findViewById<View>(R.id.v_modify_password_container_for_mine) -> {
                RouterRuler.getInstance()
                    .startToVerificationCodePage(activity!!, OPERATE_TYPE_FOR_MODIFY_PASSWORD)
            }

            this.view!!.findViewById<View>(R.id.v_about_us_container_for_mine) -> {
                switchToActivity(ActivityForAboutUs::class.java)
            }
            // Logging out needs confirmation, and its result arrives on loginOutMld, which sends
            // the user to the login page when the value is true.
            this.view!!.findViewById<TextView>(R.id.tv_login_out_for_mine) -> {
                loginOutPop.initPopShow(object : BasePopWindow.OperationPopListener() {
                    override fun onSure(vararg objects: Any?) {
                        super.onSure(*objects)
                        vm.loginOut()
                    }

                })
            }


        }
    }

}
