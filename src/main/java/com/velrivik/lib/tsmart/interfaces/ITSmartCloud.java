package com.velrivik.lib.tsmart.interfaces;

import android.content.Context;

import com.velrivik.lib.itv.TBAttribute;
import com.velrivik.lib.tsmart.entity.AttributeSend;

import java.util.List;

/**
 * Cloud connection manager. Overridden methods re-declare members of ICloudManager.
 */
public interface ITSmartCloud extends ICloudManager {

    /**
     * 初始化
     * @param context
     * @param source
     */
    void init(Context context, String source, String companyId);

    /**
     * Registers the callback for the account being kicked.
     */
    void setKickCallback(AccountKickCallback kickCallback);

    /**
     * 设置账号删除回调
     * @param callback
     */
    void setAccountDelCallback(AccountDelCallback callback);

    /**
     * 清除登录状态
     */
    void clearLoginStatus();


    void setServerConnectCallback(TcpServerConnectStatusCallback connectCallback);

    void setServerPushCallback(TcpServerPushCallback pushCallback);

    /**
     * 云端下发数据点
     * @param dataPoints
     * @param needAck 是否需要回复
     * @param callback
     */
    void sendDataPoint(ITBDevice tbDevice, List<AttributeSend> dataPoints, boolean needAck, CommandCallback callback);

    /**
     * 云端下发base64数据点
     * @param dataPoints
     * @param needAck 是否需要回复
     * @param callback
     */
    void sendBase64DataPoint(ITBDevice tbDevice, List<TBAttribute> dataPoints, boolean needAck, CommandCallback callback);

    /**
     * 设置是否自动登录
     * @param autoLogin
     */
    void setAutoCloudLogin(boolean autoLogin);


    @Override
    void setUserManager(IUserManager userManager);


    @Override
    void setDeviceManager(IDeviceManager deviceManager);
    /**
     * 云端是否登录
     * @return
     */
    @Override
    boolean isCloudLogin();


    /**
     * Callbacks added here stay registered until removePipeDataCallback is called with the same
     * instance.
     */
    void addPipeDataCallback(PipeDataCallback callback);


    void removePipeDataCallback(PipeDataCallback callback);

    /**
     * 获取app来源
     * @return
     */
    String getSource();

    /**
     * 获取companyId
     * @return
     */
    String getCompanyId();

    /**
     * 云端登出
     * @param callback
     * @return
     */
    ICommand cloudLogout(CommandCallback callback);

    void release();

    /**
     * Empties the pending push queue.
     */
    void clearPushQueue();

    /**
     * Advances the info-push queue according to isNext.
     */
    void nextInfoPushQueue(boolean isNext);

}
