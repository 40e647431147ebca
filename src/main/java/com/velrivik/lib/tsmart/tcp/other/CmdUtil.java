/*
 * Builds protocol commands and packs them for sending. heartbeatServerCmd and rkCmd create JSON
 * payloads. doEncrypt adds the cmd, serial and version fields to a command's JSON and passes its
 * UTF-8 bytes to JniEncrypt to get the bytes to send. doDecrypt hands received bytes back to
 * JniEncrypt. isPkByCmd picks the packing mode, and the peer is named by an ip_port string when
 * packing but by the IP alone when unpacking.
 */
package com.velrivik.lib.tsmart.tcp.other;

import android.content.Context;
import android.util.Log;

import com.velrivik.lib.tsmart.constant.Cmd;
import com.velrivik.lib.tsmart.constant.Constant;
import com.velrivik.lib.tsmart.entity.Command;
import com.velrivik.lib.tsmart.entity.RequestConfig;
import com.velrivik.lib.tsmart.interfaces.ICommand;
import com.velrivik.lib.tsmart.tcp.AppTool;
import com.velrivik.lib.tsmart.utils.MyLogger;
import com.velrivik.tbencrypt.JniEncrypt;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 命令
 */
public class CmdUtil {
    /**
     * 协议头长度
     */
    public final static int HEAD_LENGTH=43;

    private static final String HEAD="hd";
    public static final String UID = "uid";
    public static final String VER = "ver";
    public static final String CMD = "cmd";
    public static final String CRC = "CRC";
    public static final String SERIAL = "serial";
    public static final String STATUS = "status";
    public static final String LASTUPDATETIME = "lastUpdateTime";
    public static final String SESSIONID = "SessionId";

    /**
     * 手机上传服务器SDK发送心跳
     */
    public static ICommand heartbeatServerCmd(String uid) {
        // If putting the uid fails, the command is still returned, but without its cmd code,
        // payload or request config, because those steps sit in the same try.
        ICommand cmd = new Command();

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(CmdUtil.UID, uid);
            cmd.setCmd(Cmd.VIHOME_CMD_HB);
            cmd.setJsonObject(jsonObject);
            cmd.setCmdType(0);
            // The config starts out local-only; the heartbeat runnable then sets the server IP and
            // port on it for each client.
            cmd.setRequestConfig(RequestConfig.getOnlyLocalConfig());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return cmd;
    }

    // 上传平台信息
    public static JSONObject rkCmd(Context context, String source, String company) {
        try {
            String softwareVersion = AppTool.getAppVersionCode(context) + "";
            String sysVersion = AppTool.getPhoneSystemVersion();
            // hardwareVersion joins the phone maker and model with a single space, and language
            // below is always the fixed string chinese.
            String hardwareVersion = AppTool.getPhoneCompany() + " " + AppTool.getPhoneModel();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("source", source);
            jsonObject.put("softwareVersion", softwareVersion);
            jsonObject.put("sysVersion", sysVersion);
            jsonObject.put("hardwareVersion", hardwareVersion);
            jsonObject.put("language", "chinese");
            jsonObject.put("companyId", company);
            return jsonObject;
        } catch (JSONException e) {
            e.printStackTrace();
            Log.w("test", e);
        }
        // Reached only when a put fails, so callers get null instead of a partly filled object.
        return null;
    }



    /**
     * 封包数据。
     * 封包成需要发送的byte[]
     *
     * @param cmd 要发送的命令
     * @return 0 OK 1:封包失败 262:命令或数据为空
     */
    public static int doEncrypt(ICommand cmd) {
        // Returns 262 for a null command or missing JSON, before anything is changed. It returns 0
        // once the message is set, and 1 when a put or the UTF-8 encoding fails, in which case no
        // message is set.
        if (cmd == null || cmd.getJsonObject() == null)
            return 262;

        try {
            JSONObject jsonObject = cmd.getJsonObject();
            // These puts change the command's own JSON object, so packing the same command again
            // replaces these keys rather than adding new ones.
            jsonObject.put(CMD, cmd.getCmd());
            jsonObject.put(SERIAL, cmd.getSerial());
            jsonObject.put(VER, Constant.VER_CURRENT);
            MyLogger.commLog().i("doEncrypt== " + jsonObject);

            boolean isPublicEnc = isPkByCmd(cmd.getCmd());
            byte[] data = jsonObject.toString().getBytes("UTF-8");
            // The key takes the form ip_port; a port of 8080 gives a string ending in _8080.
            // KeyCache builds its session keys for JniEncrypt the same way.
            String keyAddrPort = cmd.getIp() + "_" + cmd.getPort();
            byte[] encryptedBytes = JniEncrypt.getInstance().createProtocol(data, data.length, keyAddrPort, isPublicEnc);
            cmd.setMessage(encryptedBytes);
            return 0;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return 1;
    }

    /**
     * 解密。
     *
     * @param data 待解密的byte数组
     * @param ip   IP地址（唯一标识一个设备）
     * @return 解密后的byte数组
     */
    public static byte[] doDecrypt(byte[] data, String ip) {
        // data must not be null, since its length is read before the native call.
        int len = data.length;
        return JniEncrypt.getInstance().analyseProtocol(data, len, ip);
    }


    /**
     * 判断该命令封包时是否使用pk加密。
     *
     * @return 命令为0或0x0B时返回true
     */
    public static boolean isPkByCmd(int cmd) {
        // Only the RK and UDP commands are packed with the pk flag set.
        return cmd == Cmd.VIHOME_CMD_RK || Cmd.VIHOME_CMD_UDP == cmd;
    }
}
