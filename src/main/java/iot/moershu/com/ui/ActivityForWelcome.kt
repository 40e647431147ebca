/*
 * Splash screen that starts an auto-login and waits for both its result and at least 1500 ms
 * before moving on. The view model's LiveData result is stored in autoLoginResult, while a
 * background coroutine adds 500 to hasWaitTime every 500 ms and posts message 1 to a handler. The
 * handler opens the home page or the login page once both conditions hold. It then sets
 * pageDestroy, which ends the coroutine loop; onDestroy sets the same flag.
 */
package iot.moershu.com.ui

import android.os.Handler
import android.os.Message
import android.view.View
import androidx.lifecycle.Observer
import iot.moershu.com.R
import iot.moershu.com.commonlib.arouter.RouterRuler
import iot.moershu.com.commonlib.base.BaseActivity
import iot.moershu.com.commonlib.utils.StatusNavigationBarUtils
import iot.moershu.com.vm.WelcomeVm
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ActivityForWelcome : BaseActivity<WelcomeVm>() {
    /**
     * Reaches 1500 on the third tick. If the result arrives at 400 ms, the 1500 ms tick navigates;
     * if it arrives at 2200 ms, the 2500 ms tick does.
     */
    private var hasWaitTime = 0

    /**
     * 关闭页面的标志,当页面关闭后停止轮询
     * */
    private var pageDestroy = false

    /**
     * 延迟操作的handler
     * */
    private val waitHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == 1 && hasWaitTime >= 1500 && null != autoLoginResult) {
                if (true == autoLoginResult) {
                    //自动登陆成功，跳转至首页
                    switchToActivity(ActivityForHomePage::class.java)
                } else {
                    //自动登陆失败，跳至登陆页
                    RouterRuler.getInstance().startToLoginPage(this@ActivityForWelcome)
                }
                // Clearing the result makes any tick still queued fail the null check, so
                // navigation happens at most once.
                autoLoginResult = null
                pageDestroy = true
                finish()
            }
        }
    }

    /**
     * 存储自动登陆的结果
     * */
    private var autoLoginResult: Boolean? = null

    override fun initData() {
        StatusNavigationBarUtils.hideVirtualNavigationBar(this)
        super.initData()
        vm.autoLogin()

        GlobalScope.launch(Dispatchers.Default) {
            if (pageDestroy) return@launch
            //每500ms累计等待时间并通知handler检查是否可以跳转
            run {
                kotlinx.coroutines.delay(500)
                while (true) {
                    hasWaitTime += 500
                    waitHandler.sendEmptyMessage(1)
                    // The flag is checked after sending, so one more message can be posted after
                    // the page closes.
                    if (pageDestroy) break
                    kotlinx.coroutines.delay(500)
                }
            }
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        pageDestroy = true
    }

    override fun loadLayoutRes(): Int = R.layout.activity_for_welcome

    override fun initUi() {
        super.initUi()
        setToolBarShow(false)
    }

    override fun clickResponse(view: View) {
    }

    override fun initListener() {
    }

    override fun subscribeEvents() {
        vm.autoLoginMld.observe(this, Observer {
            // Only stores the result; navigation waits for the next tick from the polling loop.
            autoLoginResult = it
        })
    }
}
