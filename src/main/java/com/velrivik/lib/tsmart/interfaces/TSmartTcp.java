/*
 * Wires up the TCP side of the SDK. init checks the app signature, copies TSmartEnvironment's TCP
 * host and port into Constant, builds an SSL context, and initialises the command, local, cloud
 * and encryption singletons. The getters hand out those singletons through their interfaces.
 * TSmartEnvironment.setEnvironment has to run before init, or the copied host and port are left
 * unset.
 */
package com.velrivik.lib.tsmart.interfaces;

import android.content.Context;
import android.util.Log;

import com.velrivik.lib.tsmart.constant.Constant;
import com.velrivik.lib.tsmart.tcp.CommandFactory;
import com.velrivik.lib.tsmart.tcp.R;
import com.velrivik.lib.tsmart.tcp.TBCloudManager;
import com.velrivik.lib.tsmart.tcp.TSmartLocalManager;
import com.velrivik.lib.tsmart.utils.SSLContextGenerator;
import com.velrivik.lib.tsmart.utils.SignatureVerification;
import com.velrivik.tbencrypt.JniEncrypt;

import javax.net.ssl.SSLContext;

/**
 * TCP类<br>
 */
public class TSmartTcp {
    public static void setEnvironment(int hostType, boolean openLog) {
        // TLS is always switched on here, so the TCP port resolves to 20000.
        TSmartEnvironment.setEnvironment(hostType, true, openLog);
    }

    public static void init(Context context, String companyId) {
        init(context, "", companyId);
    }

    /**
     * @param context   application context
     * @param source    系统来源
     * @param companyId 公司编号
     */
    @Deprecated
    public static void init(Context context, String source, String companyId) {
        SignatureVerification siganture = new SignatureVerification();
        // Unlike TSmartEnvironment.init, a failed check only logs and returns without throwing,
        // leaving every manager uninitialised.
        if (siganture.checkSignature(context) != 0) {
            Log.i("TSmartTcp", "TSmartTcp init check signature error");
            return;
        }

        Constant.SERVER_PORT = TSmartEnvironment.getTcpPort();
        Constant.SERVER_HOST = TSmartEnvironment.getTcpHost();

        // The SSL context is built whatever TSmartEnvironment.mUseTLS says.
        SSLContext tsslContext = SSLContextGenerator
                .getSslContext(context.getResources().openRawResource(R.raw.trust), null,
                        siganture.getPassword());
        // CommandFactory receives the source as its appId argument.
        CommandFactory.init(context, source, companyId, tsslContext);
        TSmartLocalManager.instance().init(context, source, companyId);
        TBCloudManager.instance().init(context, source, companyId);
        JniEncrypt.getInstance().init(context.getApplicationContext());
    }

    public static void release() {
        CommandFactory.release();
        TSmartLocalManager.instance().release();
        TBCloudManager.instance().release();
        // Release runs the managers in the same order as init.
        JniEncrypt.getInstance().release();
    }

    /**
     * 局域网接口指令（可以操控本地设备、通知本地设备连接云端）
     *
     * @return ITSmartLocalManager
     */
    public static ITSmartLocalManager getTSmartLocal() {
        return TSmartLocalManager.instance();
    }

    /**
     * 以设备翻译到服务器的指令，该指令用于控制远程云端设备的
     *
     * @return TBCloudManager
     */
    public static ITSmartCloud getTSmartCloud() {
        return TBCloudManager.instance();
    }

    /**
     * 获取云端管理接口
     *
     * @return CloudManager
     */
    public static ICloudManager getCloudManager() {
        // Returns the same singleton as getTSmartCloud, exposed through a different interface.
        return TBCloudManager.instance();
    }
}
