/*
 * Starts the app's global listeners when the process starts: a private broadcast receiver for two
 * app-internal actions, and a push callback on the TSmartTcp cloud object. Either action sends the
 * user to the login screen in a new task and then closes every activity the ActivityManager
 * tracks. A device-share push is shown as an invite on whichever activity is current. Each of the
 * three push callbacks ends by calling nextInfoPushQueue(true), including the ones that ignore
 * their payload.
 */
package iot.moershu.com

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.text.TextUtils

import com.google.gson.JsonObject
import com.velrivik.lib.tsmart.entity.InfoPush
import com.velrivik.lib.tsmart.entity.InfoPushShareDevice
import com.velrivik.lib.tsmart.interfaces.TSmartTcp
import com.velrivik.lib.tsmart.interfaces.TcpServerPushCallback

import iot.moershu.com.commonlib.BaseApp
import iot.moershu.com.commonlib.base.BaseActivity
import iot.moershu.com.commonlib.base.BaseListActivity
import iot.moershu.com.commonlib.utils.ActivityManager
import iot.moershu.com.commonlib.utils.LogUtil
import iot.moershu.com.datalib.utils.GsonFactory
import iot.moershu.com.userlib.ui.ActivityForLogin

class App:BaseApp() {

    override fun onCreate() {
        super.onCreate()
        val mFilter = IntentFilter()
        mFilter.addAction("iot.moershu.com.action.ACTION_FOR_REFRESH_TOKEN_FAILURE")
        mFilter.addAction("iot.moershu.com.action.ACTION_FOR_ACCOUNT_HAS_BE_KICKED")
        // The two action strings here must match the cases in MBroadcastReceive.onReceive, or the
        // broadcast arrives but nothing happens. Only the app sends them, so the receiver is not
        // exported; before Android 13 a signature permission of the app's own stands for the flag.
        if (Build.VERSION.SDK_INT >= 33) registerReceiver(MBroadcastReceive(), mFilter, Context.RECEIVER_NOT_EXPORTED)
        else registerReceiver(MBroadcastReceive(), mFilter, "$packageName.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null)
        // The callback is set on the object returned by getTSmartCloud(). Every override calls
        // nextInfoPushQueue(true) before it returns, so no kind of push leaves the queue waiting.
        TSmartTcp.getTSmartCloud().setServerPushCallback(object : TcpServerPushCallback {
            override fun notices(notification: JsonObject?) {
                // The notification payload is not read; the push is only acknowledged so the queue
                // moves on.
                TSmartTcp.getTSmartCloud().nextInfoPushQueue(true)

            }

            override fun shareDevice(shareDevice: InfoPushShareDevice?) {
                // A null share push skips all UI work, but the queue call below still runs.
                shareDevice?.let {
                    LogUtil.i("收到设备分享，分享信息为："+ GsonFactory.getInstance().create().toJson(shareDevice))
                    // Phone is preferred and email is the fallback. For example, phone "" and
                    // email null give "", so the invite still gets a non-null account string.
                    val account: String = if (!TextUtils.isEmpty(shareDevice.phone)) shareDevice.phone
                    else shareDevice.email ?: ""
                    val manager = ActivityManager.getManager()
                    val currentActivity = manager.currentActivity
                    // Only these two base types offer showShareDevice. If the current activity is
                    // of another type, or is null, the invite is not shown but is still dequeued
                    // below.
                    if (currentActivity is BaseActivity) {
                        currentActivity.showShareDevice(shareDevice.inviteId,account)
                    } else if (currentActivity is BaseListActivity<*, *>) {
                        currentActivity.showShareDevice(shareDevice.inviteId,account)
                    }
                }
                // 推送已交给界面，取队列中的下一条
                TSmartTcp.getTSmartCloud().nextInfoPushQueue(true)
            }

            override fun otherPush(otherMsg: InfoPush<JsonObject>?) {
                TSmartTcp.getTSmartCloud().nextInfoPushQueue(true)
            }

        })
    }

    /**
     * This is an inner class so it can use this@App as the context for starting the login
     * activity.
     */
    inner class MBroadcastReceive:BroadcastReceiver(){
        override fun onReceive(context: Context, intent: Intent) {
            when(intent.action){
                "iot.moershu.com.action.ACTION_FOR_ACCOUNT_HAS_BE_KICKED",
                "iot.moershu.com.action.ACTION_FOR_REFRESH_TOKEN_FAILURE"->{
                    // Both actions are handled the same way: the user is sent back to login.
                    LogUtil.i("刷新token失败或账号被踢，跳回到登录页面！")
                    val intentForLogin  = Intent(this@App, ActivityForLogin::class.java)
                    intentForLogin.putExtras(Bundle())
                    // NEW_TASK is required because the start comes from the Application context,
                    // not from an activity.
                    intentForLogin.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    this@App.startActivity(intentForLogin)
                    // This runs only after the login start has been requested.
                    ActivityManager.getManager().closeAllActivity()
                }
            }
        }
    }
}
