/*
 * Sends a session-request command, connecting to the configured server first whenever there is no
 * live client. It retries up to the configured request count and sleeps the interval time between
 * attempts. The final code is stored on the command and reported to the command manager as
 * TYPE_SESSION. The message is encrypted once before the loop, and an empty encrypted message
 * gives 301 without any network attempt.
 */
package com.velrivik.lib.tsmart.tcp.send.impl;

import com.velrivik.lib.mina.socket.impl.TcpClient;
import com.velrivik.lib.tsmart.interfaces.ICommand;
import com.velrivik.lib.tsmart.tcp.CommandFactory;
import com.velrivik.lib.tsmart.tcp.EventType;
import com.velrivik.lib.tsmart.tcp.other.CmdUtil;
import com.velrivik.lib.tsmart.tcp.send.ICommandManager;
import com.velrivik.lib.tsmart.utils.MyLogger;

public class RunnableGetSession implements Runnable {

    private ICommand mCommand;
    private boolean userTLS;

    public RunnableGetSession(ICommand command, boolean tls) {
        mCommand = command;
        userTLS = tls;
    }

    @Override
    public void run() {
        int ret = 0;
        // With no manager or socket, ret keeps its initial 0.
        if (getCommandManager() != null && getCommandManager().getMinaSocket() != null) {
            int remain = mCommand.getRequestConfig().getRequestCount();
            ret = CmdUtil.doEncrypt(mCommand);
            if (mCommand.getMessageLength() != 0) {
                while (remain > 0) {
                    TcpClient client = getTcpClient();
                    if (client == null || !client.isConnect()) {
                        // A reconnect happens only when no client exists or it has dropped. Its
                        // result replaces ret, and a nonzero result skips the send for this
                        // attempt.
                        ret = getCommandManager().getMinaSocket().connect(getServerIp(), getServerPort(), 10000L, userTLS);
                    }
                    MyLogger.commLog().i("RunnableGetSession connect:" + ret);
                    if (ret == 0) {
                        TcpClient tcp = getTcpClient();
                        if (tcp != null) {
                            if (tcp.send(mCommand.getMessage(), getTimeout())) {
                                ret = 0;
                            } else {
                                ret = 259;
                            }
                        } else {
                            // A missing client after a good connect uses up an attempt without
                            // sleeping.
                            MyLogger.commLog().i("RunnableGetSession tcpClient is null");
                            remain--;
                            continue;
                        }
                    }
                    MyLogger.commLog().i("RunnableGetSession send:" + ret);
                    if (ret == 0) {
                        break;
                    }
                    if (ret == 259) {
                        // After a failed send the connection is dropped, so the next attempt makes
                        // a fresh connection. For example, with a request count of 3 and every
                        // send failing, there are three connect and send cycles, each followed by
                        // a disconnect and a sleep, and the result is 259.
                        getCommandManager().getMinaSocket().disconnect(getServerIp(), getServerPort());
                    }
                    try {
                        Thread.sleep(mCommand.getRequestConfig().getIntervalTime());
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    --remain;
                }
            } else {
                ret = 301;
            }
        }
        mCommand.setSendResult(ret);
        getCommandManager().onCommandSend(mCommand, EventType.TYPE_SESSION);
    }

    private ICommandManager getCommandManager() {
        return CommandFactory.getCommandManager();
    }

    private TcpClient getTcpClient() {
        return getCommandManager().getMinaSocket().getTcpClient(getServerIp(), getServerPort());
    }

    private int getTimeout() {
        return mCommand.getRequestConfig().getTimeout();
    }

    private String getServerIp() {
        return mCommand.getRequestConfig().getServerIp();
    }

    private int getServerPort() {
        return mCommand.getRequestConfig().getServerPort();
    }
}
