package iot.moershu.com.commonlib.wx;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import iot.moershu.com.commonlib.R;

/**
 * The app's link to WeChat (OpenSDK): registration with the app id R.string.wx_app_id, install
 * check, authorisation request and web page sharing; plus the SpUtils keys of the WeChat OAuth
 * token and the nickname and openid (third id) of the bound WeChat account. Written in Java so
 * that wxNickName and wxThirdID take the server's nullable values and read back as String.
 */
public class WeiXinUtils
{

    /**
     * SpUtils keys; changing one loses the value stored under the old key.
     */
    public static final String KEY_FOR_WX_OPEN_ID = "iot.moershu.com.key.KEY_FOR_WX_OPEN_ID";
    public static final String KEY_FOR_WX_ACCESS_TOKEN = "iot.moershu.com.key.KEY_FOR_WX_ACCESS_TOKEN";
    public static final String KEY_FOR_WX_REFRESH_TOKEN = "iot.moershu.com.key.KEY_FOR_WX_REFRESH_TOKEN";

    /**
     * Share targets passed to toShare.
     */
    public static final int SHARE_TO_GOOD_FRIEND = 1;
    public static final int SHARE_TO_FRIENDS_CIRCLE = 2;

    /**
     * Empty until the bound account is known.
     */
    public static String wxNickName = "";

    public static String wxThirdID = "";

    /**
     * Null until createApiAndRegisterToWx runs; every method here uses it without a check and
     * throws before that.
     */
    private static IWXAPI api;

    public static void createApiAndRegisterToWx(Context context)
    {
        String appId = context.getString(R.string.wx_app_id);
        // true makes the SDK check the signature of the WeChat app it talks to.
        api = WXAPIFactory.createWXAPI(context, appId, true);
        api.registerApp(appId);
    }

    /**
     * For the WeChat callback activity, which hands its intent to api.handleIntent.
     */
    public static IWXAPI getApi()
    {
        return api;
    }

    public static boolean hasInstallWx()
    {
        return api.isWXAppInstalled();
    }

    /**
     * Asks WeChat for an authorisation code; tag (WeXinVm.LOGIN or BIND) comes back as the
     * response's state, so the callback knows what the code is for.
     */
    public static void authorizationLogin(String tag)
    {
        SendAuth.Req req = new SendAuth.Req();
        // snsapi_userinfo lets the resulting token read userinfo, not only the openid.
        req.scope = "snsapi_userinfo";
        req.state = tag;
        api.sendReq(req);
    }

    /**
     * Shares info's web page to a chat (SHARE_TO_GOOD_FRIEND) or to Moments
     * (SHARE_TO_FRIENDS_CIRCLE), with info's drawable as the thumbnail.
     */
    public static void toShare(Activity activity, int type, WxShareInfo info)
    {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = info.getUrl();
        WXMediaMessage message = new WXMediaMessage(webpage);
        message.title = info.getTitle();
        // A drawable that does not decode to a bitmap leaves the share without a thumbnail.
        Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), info.getImageRes());
        if (bitmap != null)
        {
            // WeChat takes thumbnails up to 32 KB
            message.setThumbImage(Bitmap.createScaledBitmap(bitmap, 120, 120, true));
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Tag plus current time in ms, e.g. "share" + 1234 gives "share1234", so each request
        // differs and its reply starts with the tag.
        req.transaction = info.getReqTag() + System.currentTimeMillis();
        req.message = message;
        // Any type other than SHARE_TO_FRIENDS_CIRCLE goes to a chat.
        req.scene = type == SHARE_TO_FRIENDS_CIRCLE ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }
}
