/*
 * Stand-in for the WeChat app's entry activity (part of the WeChat stand-in, see
 * com.tencent.mm.stand.WeChatStand), which the OpenSDK's sendReq starts. It answers as WeChat does,
 * through the SDK's own channel (MMessageActV2) to the asking app's <package>.wxapi.WXEntryActivity:
 * an auth request with a code for the signed-in WeChat user (the user approves), a share request with
 * success after recording it.
 */
package com.tencent.mm.plugin.base.stub;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.stand.WeChatStand;

public class WXEntryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        WeChatStand stand = WeChatStand.current;
        BaseReq req;
        BaseResp resp;
        // Answers at once with success, as if the user approved. The real WeChat app waits for the
        // user to confirm or cancel.
        if (extras.getInt("_wxapi_command_type") == ConstantsAPI.COMMAND_SENDAUTH) {
            SendAuth.Req auth = new SendAuth.Req(extras);
            SendAuth.Resp r = new SendAuth.Resp();
            r.state = auth.state;
            r.code = stand.newCode();
            req = auth;
            resp = r;
        } else {
            SendMessageToWX.Req share = new SendMessageToWX.Req(extras);
            stand.share(share.scene, ((WXWebpageObject) share.message.mediaObject).webpageUrl, share.message.title);
            req = share;
            resp = new SendMessageToWX.Resp();
        }
        resp.transaction = req.transaction;
        resp.openId = stand.openId;
        Bundle b = new Bundle();
        resp.toBundle(b);
        b.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = extras.getString(ConstantsAPI.APP_PACKAGE);
        args.content = extras.getString(ConstantsAPI.CONTENT);
        args.bundle = b;
        MMessageActV2.send(this, args);
        finish();
    }
}
