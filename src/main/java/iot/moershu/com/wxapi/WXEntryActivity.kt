package iot.moershu.com.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.lifecycle.Observer

import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

import iot.moershu.com.commonlib.event.EventData
import iot.moershu.com.commonlib.wx.WeXinVm
import iot.moershu.com.commonlib.wx.WeiXinUtils

import org.greenrobot.eventbus.EventBus

/**
 * WeChat's callback screen: WeChat starts <package>.wxapi.WXEntryActivity with the result of the
 * app's request. An authorisation code goes to WeXinVm with the tag sent as the request's state;
 * its result is posted as EVENT_ACTION_FOR_FINISH_WX_OPERATION, intArg 1/2/3 for ActivityForLogin
 * (WX_LOGIN), booleanArg for FragmentForMine (WX_BIND). A refused or cancelled authorisation posts
 * EVENT_ACTION_FOR_REJECT; a share result just closes the screen.
 */
class WXEntryActivity : Activity(), IWXAPIEventHandler {

    private var wxVm: WeXinVm? = null

    private val loginObserver = Observer<Int> {
        val event = EventData()
        event.action = "iot.moershu.com.action.EVENT_ACTION_FOR_FINISH_WX_OPERATION"
        event.intArg = it
        EventBus.getDefault().post(event)
        finish()
    }

    private val bindObserver = Observer<Boolean> {
        val event = EventData()
        event.action = "iot.moershu.com.action.EVENT_ACTION_FOR_FINISH_WX_OPERATION"
        event.booleanArg = it
        EventBus.getDefault().post(event)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // handleIntent returns false when the intent carries no WeChat message. Then neither onReq
        // nor onResp will run, so the screen closes at once.
        if (!WeiXinUtils.getApi().handleIntent(intent, this)) {
            finish()
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Keeps getIntent() on the latest WeChat callback when this running screen is handed a new
        // one.
        setIntent(intent)
        WeiXinUtils.getApi().handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq) {
        finish()
    }

    override fun onResp(resp: BaseResp) {
        if (resp is SendAuth.Resp) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                val vm = WeXinVm.newInstance(this)
                // This plain Activity is no LifecycleOwner, so the observers are added with
                // observeForever; onDestroy must remove both.
                vm.wxLoginResultMld.observeForever(loginObserver)
                vm.wxBindWxResultMld.observeForever(bindObserver)
                wxVm = vm
                vm.invokeWx(resp.code, resp.state)
                // The screen stays open until an observer posts WeXinVm's result and finishes it.
                return
            }
            val event = EventData()
            event.action = "iot.moershu.com.action.EVENT_ACTION_FOR_REJECT"
            EventBus.getDefault().post(event)
        }
        // Reached for share results, other responses and a refused authorisation.
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        wxVm?.wxLoginResultMld?.removeObserver(loginObserver)
        wxVm?.wxBindWxResultMld?.removeObserver(bindObserver)
    }
}
