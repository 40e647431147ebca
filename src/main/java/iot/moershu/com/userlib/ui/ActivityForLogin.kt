/*
 * Runs the login screen. It restores the saved account, checks the account and then the password
 * through LoginVm before starting a login, and offers WeChat login, registration and password
 * recovery. initData registers with EventBus and creates the WeXinVm and the agreement popup, and
 * onDestroy unregisters. Results arrive two ways: LiveData observers set up in subscribeEvents,
 * and EventBus events handled in eventMethod, with WeChat outcomes from both going through
 * dealWithWxLoginResult. A keyboard listener shrinks the scroll area while the soft keyboard is
 * open and restores it afterwards.
 */
package iot.moershu.com.userlib.ui

import android.os.Process
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import com.xb.viewlib.widget.InputEditText
import iot.moershu.com.commonlib.arouter.RouterRuler
import iot.moershu.com.commonlib.base.BaseActivity
import iot.moershu.com.commonlib.base.BasePopWindow
import iot.moershu.com.commonlib.event.EventData
import iot.moershu.com.commonlib.utils.ActivityManager
import iot.moershu.com.commonlib.utils.AppUtils
import iot.moershu.com.commonlib.utils.CustomToast
import iot.moershu.com.commonlib.utils.SoftKeyBoardListener
import iot.moershu.com.commonlib.wx.WeXinVm
import iot.moershu.com.commonlib.wx.WeiXinUtils
import iot.moershu.com.datalib.utils.SpUtils
import iot.moershu.com.userlib.R
import iot.moershu.com.userlib.pop.PopForAgreement
import iot.moershu.com.userlib.utils.FormatUtil
import iot.moershu.com.userlib.utils.UlConstant.AGREEMENT_TYPE_FOR_PRIVACY_POLICY
import iot.moershu.com.userlib.utils.UlConstant.AGREEMENT_TYPE_FOR_USER
import iot.moershu.com.userlib.utils.UlConstant.EVENT_ACTION_FOR_FINISH_REGISTER
import iot.moershu.com.userlib.utils.UlConstant.EVENT_ACTION_FOR_FINISH_WX_OPERATION
import iot.moershu.com.userlib.utils.UlConstant.EVENT_ACTION_FOR_REJECT
import iot.moershu.com.userlib.utils.UlConstant.KEY_FOR_AGREEMENT_TYPE
import iot.moershu.com.userlib.utils.UlConstant.KEY_FOR_USER_OPERATE_TYPE
import iot.moershu.com.userlib.utils.UlConstant.OPERATE_TYPE_FOR_BIND_ACCOUNT
import iot.moershu.com.userlib.utils.UlConstant.OPERATE_TYPE_FOR_FORGET_PASSWORD
import iot.moershu.com.userlib.utils.UlConstant.OPERATE_TYPE_FOR_REGISTER
import iot.moershu.com.userlib.vm.LoginVm
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import kotlin.system.exitProcess

class ActivityForLogin : BaseActivity<LoginVm>() {

    override fun loadLayoutRes(): Int {
        return R.layout.activity_for_login
    }

    override fun initData() {
        super.initData()
        // This registration is undone in onDestroy, so eventMethod receives events only between
        // these two points.
        EventBus.getDefault().register(this)
        wxVm = WeXinVm.newInstance(this)
        //协议弹窗
        agreementPop = PopForAgreement(this,false)
    }

    override fun initUi() {
        super.initUi()
        setToolBarShow(false)
        //填入之前登录的账号
        val account = SpUtils.account
        findViewById<InputEditText>(R.id.iet_account_frame_for_login).setText(SpUtils.account)
        // The account is read once and its length is reused for the cursor; a saved 11-character
        // account puts the cursor at position 11.
        findViewById<InputEditText>(R.id.iet_account_frame_for_login).setSelection(account.length)
        findViewById<InputEditText>(R.id.iet_account_frame_for_login).requestFocus()
        // Only debug builds prefill the stored password.
        if (AppUtils.isDebug()){
            findViewById<InputEditText>(R.id.iet_password_frame_for_login).setText(SpUtils.password)
        }

        //显示用户协议弹窗
        mHandler.postDelayed({
            if(SpUtils.isFirstLaunch){
                agreementPop.initPopShow(object : BasePopWindow.OperationPopListener(){
                    override fun onSure(vararg obj:Any) {
                        super.onSure(*obj)
                        SpUtils.isFirstLaunch = false
                    }

                    override fun onCancel() {
                        super.onCancel()
                        // Declining finishes the activity and then kills the process, so the app
                        // can't be used without accepting.
                        finish()
                        Process.killProcess(Process.myPid())
                        exitProcess(0)
                    }

                })
            }
        }, 200L)
    }

    override fun initListener() {
        findViewById<TextView>(R.id.tv_login_btn_for_login).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_register_for_login).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_forget_password_for_login).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_wechat_icon_for_login).setOnClickListener(this)

        // Underlines the two agreement phrases in the reminder text; the callback compares the
        // clicked text with the same two string resources passed at the end of the call to choose
        // which document type to open.
        FormatUtil.addUnderLineAndClick(findViewById<TextView>(R.id.tv_agreement_remind_text_for_login),
            false,
            object : FormatUtil.TextClickListener {
            override fun onTextClick(clickText: String?) {
                if (clickText == resources.getString(R.string.lg_text_for_agreement_user)) {
                    switchToActivity(ActivityForAgreement::class.java,KEY_FOR_AGREEMENT_TYPE to AGREEMENT_TYPE_FOR_USER)
                }else if (clickText == resources.getString(R.string.lg_text_for_agreement_privacy)){
                    switchToActivity(ActivityForAgreement::class.java,KEY_FOR_AGREEMENT_TYPE to AGREEMENT_TYPE_FOR_PRIVACY_POLICY)
                }
            }
        }, resources.getColor(R.color.ul_47a6ff),getString(R.string.lg_text_for_agreement_user),resources.getString(R.string.lg_text_for_agreement_privacy))
        //软键盘弹出监听
        SoftKeyBoardListener.setListener(this,object: SoftKeyBoardListener.OnSoftKeyBoardChangeListener{
            override fun keyBoardShow(height: Int) {
                val parentHeight = findViewById<ConstraintLayout>(R.id.cl_page_container_for_login).height
                val bottomHeight = findViewById<ConstraintLayout>(R.id.cl_btn_container_for_login).height
                // The scroll view's full height is captured only on the first keyboard show, so
                // keyBoardHide always restores the height from before any shrinking.
                if (scrollRealHeight <= 0){
                    scrollRealHeight = findViewById<ScrollView>(R.id.sv_content_container_for_login).height
                }
                // The view shrinks only when the keyboard is taller than the bottom button
                // container; with a 1800 px page, a 700 px keyboard and 200 px of buttons, the
                // scroll view becomes 1100 px.
                if (height - bottomHeight > 0){
                    val params = findViewById<ScrollView>(R.id.sv_content_container_for_login).layoutParams
                    params.height = parentHeight - height
                    findViewById<ScrollView>(R.id.sv_content_container_for_login).layoutParams = params
                }
            }

            override fun keyBoardHide(height: Int) {
                val params = findViewById<ScrollView>(R.id.sv_content_container_for_login).layoutParams
                params.height = scrollRealHeight
                findViewById<ScrollView>(R.id.sv_content_container_for_login).layoutParams = params
            }

        });
    }


    override fun onStop() {
        super.onStop()
        // Any loading indicator is dismissed whenever the screen stops being visible.
        dismissLoading()
    }

    override fun clickResponse(view: View) {
        // Each branch compares the clicked view with a view looked up by id, so one button matches
        // one branch.
        when (view) {
            findViewById<TextView>(R.id.tv_login_btn_for_login) -> {
                val accountLayout = findViewById<InputEditText>(R.id.iet_account_frame_for_login)
                val check = findViewById<CheckBox>(R.id.cb_agreement)
                // The agreement checkbox gates both password login and WeChat login.
                if (!check.isChecked){
                    val text = resources.getString(R.string.lg_text_for_check_error_remind)
                    playToast(text,CustomToast.CENTER)
                }else{
                    val account = accountLayout.text.toString().trim()
                    val passwordLayout = findViewById<InputEditText>(R.id.iet_password_frame_for_login)
                    val password = passwordLayout.text.toString().trim()
                    // The account is checked before the password, so only the first failing field
                    // gets the toast and the focus, with the cursor at the end of its trimmed
                    // text.
                    if (!vm.checkAccount(account)){
                        val text = resources.getString(R.string.lg_text_for_input_account_error_remind)
                        playToast(text,CustomToast.CENTER)
                        accountLayout.setSelection(account.length)
                        accountLayout.requestFocus()
                    }else if (!vm.checkPassword(password)){
                        val text = resources.getString(R.string.lg_text_for_input_password_error_remind)
                        playToast(text,CustomToast.CENTER)
                        passwordLayout.setSelection(password.length)
                        passwordLayout.requestFocus()
                    }else{
                        //启动登录网络请求
                        vm.login(account,password)
                    }
                }
            }
            findViewById<TextView>(R.id.tv_register_for_login) -> {
                // The agreement popup is shown on every register tap, and the register mode of
                // ActivityForAccount opens only when the user confirms.
                agreementPop.initPopShow(object : BasePopWindow.OperationPopListener(){
                    override fun onSure(vararg obj: Any) {
                        super.onSure(*obj)
                        switchToActivity(ActivityForAccount::class.java,KEY_FOR_USER_OPERATE_TYPE to OPERATE_TYPE_FOR_REGISTER)
                    }
                })
            }
            findViewById<TextView>(R.id.tv_forget_password_for_login) -> {
                switchToActivity(ActivityForAccount::class.java,KEY_FOR_USER_OPERATE_TYPE to OPERATE_TYPE_FOR_FORGET_PASSWORD)
            }
            findViewById<ImageView>(R.id.iv_wechat_icon_for_login) -> {
                val check = findViewById<CheckBox>(R.id.cb_agreement)
                if (!check.isChecked){
                    val text = resources.getString(R.string.lg_text_for_check_error_remind)
                    playToast(text,CustomToast.CENTER)
                }else if (!WeiXinUtils.hasInstallWx()){
                    val text = resources.getString(R.string.lg_text_for_not_install_weixin)
                    playToast(text,CustomToast.CENTER)
                }else{
                    wxVm.invokeWx(null,"/WX_LOGIN")
                }
            }
        }
    }

    override fun subscribeEvents() {

        // Only a true result navigates home; false leaves the user on this screen.
        vm.loginResultMld.observe(this, Observer {
            if(it){
                RouterRuler.getInstance().startToHomePage(this)
            }
        })

        wxVm.loadingShow.observe(this, Observer {
            if (it){
                showLoading()
            }else{
                dismissLoading()
            }
        })

        wxVm.toastShow.observe(this, Observer {
            playToast(it)
        })

        // WeChat results also arrive as EVENT_ACTION_FOR_FINISH_WX_OPERATION in eventMethod, and
        // both paths use the same handler.
        wxVm.wxLoginResultMld.observe(this, Observer {
            dealWithWxLoginResult(it)
        })
    }

    /**
     * @param loginResult 1:wx绑定已存在的ids账号 2:初始化wx账号 3:失败
     */
    private fun dealWithWxLoginResult(loginResult:Int){
        // Loading is dismissed for every code. For code 1, the home page is started before
        // closeAllActivity is called. Code 2 opens the account page in bind-account mode. Code 3
        // clears the stored WeChat nickname before the failure toast. Any other value does nothing
        // more.
        dismissLoading()
        when(loginResult){
            1->{
                RouterRuler.getInstance().startToHomePage(this)
                ActivityManager.getManager().closeAllActivity()
            }
            2->{
                RouterRuler.getInstance().startToAccountPage(this,OPERATE_TYPE_FOR_BIND_ACCOUNT)
            }
            3->{
                WeiXinUtils.wxNickName = ""
                playToast(resources.getString(R.string.lg_text_for_wx_login_failed))
            }
        }
    }

    /**
     * Delivered on the main thread so the handlers can touch views. After registration finishes,
     * the returned account fills the account field and focus moves to the password field; a null
     * string argument leaves both fields untouched.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventMethod(eventData: EventData) {
        when (eventData.action) {
            EVENT_ACTION_FOR_FINISH_REGISTER -> {
                eventData.stringArg?.let {
                    findViewById<InputEditText>(R.id.iet_account_frame_for_login).setText(it)
                    findViewById<InputEditText>(R.id.iet_password_frame_for_login).requestFocus()
                }
            }
            // A reject event only hides the loading indicator.
            EVENT_ACTION_FOR_REJECT -> {
                dismissLoading()
            }
            EVENT_ACTION_FOR_FINISH_WX_OPERATION -> {
                // A null intArg is ignored, so no WeChat outcome is handled.
                eventData.intArg?.let {
                    dealWithWxLoginResult(it)
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    private var clickTimes = 0
    private var lastClickMillis = 0L//最后点击时间


    //软键盘弹出处理布局
    private var scrollRealHeight = 0

    /**
     * Both are lateinit and are set only in initData, so any use before initData throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var wxVm:WeXinVm
    private lateinit var agreementPop: PopForAgreement

}
