/*
 * Sends an ordinary command over an existing connection to its server and never connects itself.
 * Each attempt checks that a session id is cached for that ip and port, encrypts the command, and
 * sends it with the configured timeout. The loop ends on success or on a send failure, and other
 * failures retry up to the request count with no pause. The final code is stored on the command
 * and reported to the command manager as TYPE_SEND.
 */
package com.velrivik.lib.tsmart.tcp.send.impl;

import android.text.TextUtils;

import com.velrivik.lib.mina.socket.impl.TcpClient;
import com.velrivik.lib.tsmart.constant.Constant;
import com.velrivik.lib.tsmart.interfaces.ICommand;
import com.velrivik.lib.tsmart.tcp.CommandFactory;
import com.velrivik.lib.tsmart.tcp.EventType;
import com.velrivik.lib.tsmart.tcp.other.CmdUtil;
import com.velrivik.lib.tsmart.tcp.other.KeyCache;
import com.velrivik.lib.tsmart.tcp.send.ICommandManager;
import com.velrivik.lib.tsmart.utils.MyLogger;

public class RunnableSendCommand implements Runnable {

    private ICommand mCommand;

    public RunnableSendCommand(ICommand command) {
        mCommand = command;
    }

    @Override
    public void run() {
        // An empty server ip falls back to Constant.SERVER_IP before any lookup.
        if (TextUtils.isEmpty(getServerIp())) {
            mCommand.getRequestConfig().setServerIp(Constant.SERVER_IP);
        }
        // Stays 1 if the manager has no socket.
        int ret = 1;
        if (getCommandManager().getMinaSocket() != null) {
            int remain = mCommand.getRequestConfig().getRequestCount();
            /* 1.重试次数 */
            while (remain > 0) {
                /* 2.检查session id */
                if (!KeyCache.instance().hasServerSessionId(getServerIp(), getServerPort())) {
                    // No retry is made without a session id. The command is reported with 261,
                    // which the receive handler resubmits.
                    ret = 261;
                    break;
                }
                /* 3.加密消息 */
                ret = CmdUtil.doEncrypt(mCommand);
                if (ret == 0) {
                    /* 4.tcp发送消息 */
                    TcpClient tcp = getCommandManager().getMinaSocket().getTcpClient(getServerIp(), getServerPort());
                    if (tcp != null) {
                        if (tcp.send(mCommand.getMessage(), mCommand.getRequestConfig().getTimeout())) {
                            ret = 0;
                        } else {
                            ret = 259;
                        }
                    } else {
                        // A missing client gives 258 and is retried. For example, with a request
                        // count of 2 and no client, both attempts give 258 and 258 is reported.
                        ret = 258;
                    }
                    MyLogger.commLog().i("SendCommandRunnable:" + mCommand.getSerial());
                }
                MyLogger.commLog().i("RunnableSendCommand ret:" + ret);
                // A failed send (259) is not retried here. Only encryption errors and a missing
                // client use up further attempts.
                if (ret == 0 || ret == 259)
                    break;
                remain--;
            }
        }
        mCommand.setSendResult(ret);
        getCommandManager().onCommandSend(mCommand, EventType.TYPE_SEND);
    }

    private ICommandManager getCommandManager() {
        return CommandFactory.getCommandManager();
    }

    private String getServerIp() {
        return mCommand.getRequestConfig().getServerIp();
    }

    private int getServerPort() {
        return mCommand.getRequestConfig().getServerPort();
    }
}
