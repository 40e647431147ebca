package com.velrivik.lib.tsmart.tcp.send;

import com.velrivik.lib.mina.socket.IMinaSocket;
import com.velrivik.lib.mina.socket.TcpConnectCallback;
import com.velrivik.lib.tsmart.interfaces.ICommand;
import com.velrivik.lib.tsmart.interfaces.ICommandReceive;
import com.velrivik.lib.tsmart.interfaces.ServerDataCallback;

import java.util.List;
import java.util.Map;

/**
 * Keeps the send, wait and suspend maps keyed by serial and sends results back to the handler.
 */
public interface ICommandManager {

    /**
     * 获取socket 实例
     * @return IMinaSocket
     */
    IMinaSocket getMinaSocket();
    /**
     * 提交发送请求 -> 是否需要发送
     * @param command 指令
     */
    void submitCommand(ICommand command);

    /**
     * 发送后是否需要等待应答
     * @param command 指令
     */
    void onCommandSend(ICommand command, int type);

    /**
     * 等待队列删除应答的数据
     * @param serial 序列号
     * @return ICommand
     */
    ICommand removeWaitCommand(String serial);

    /**
     * 挂起指令包括session.
     * @param serial 序列号
     * @return ICommand
     */
    ICommand removeSuspendCommand(String serial);

    /**
     * event.
     * @param keyIp 服务器ip.
     * @param keyPort 服务器端口号.
     * @return List<ICommand> 服务器对应的event指令
     */
    List<ICommand> removeSuspendCommand(String keyIp, int keyPort);
    /**
     * send队列删除应答的数据
     * @param serial 序列号
     * @return ICommand
     */
    ICommand removeSendCommand(String serial);

    /**
     * 获取等待发送的指令
     */
    Map<String, ICommand> getSendCommands();

    /**
     * 获取等待应答的指令
     */
    Map<String, ICommand> getWaitCommands();

    /**
     * 获得应答数据
     * @param receive 接收对象
     */
    void onProgressMessage(ICommandReceive receive);

    /**
     * 添加接收服务器数据回调
     * @param callback ServerDataCallback
     */
    void addDataCallback(ServerDataCallback callback);

    /**
     * 设置tcp连接状态回调
     * @param ip 服务器ip
     * @param port 端口号
     * @param callback TcpConnectCallback
     */
    void setTcpConnectCallback(String ip, int port, TcpConnectCallback callback);

    /**
     * 超时检查结束
     */
    void onTimeoutCheckOver();

    /**
     * 断开连接
     * @param ip 服务器ip
     * @param port 端口号
     */
    void disconnect(String ip, int port);

    /**
     * 更新session状态
     * @param ip 服务器ip
     * @param port 端口号
     */
    void updateSessionStatus(String ip, int port);

}
