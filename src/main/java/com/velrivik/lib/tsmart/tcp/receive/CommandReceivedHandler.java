/*
 * Runs on a Looper and is the one place where send results, session results and decoded server
 * replies meet the command manager's queues. A finished send arrives through sendMsgSend or
 * sendMsgSession, and a reply arrives through sendMsgRec. handleMessage then moves commands
 * between the send and wait maps, frees serials, and updates heartbeat and key state. It reports
 * each outcome through the command's payload callback, and gives replies with no waiting command
 * to every registered ServerDataCallback. A reply can be posted before its command's send result,
 * so the reply branch defers itself until the command has left the send map.
 */
package com.velrivik.lib.tsmart.tcp.receive;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.velrivik.lib.mina.socket.impl.MinaSocketFactory;
import com.velrivik.lib.tsmart.constant.Cmd;
import com.velrivik.lib.tsmart.entity.CommandReceive;
import com.velrivik.lib.tsmart.interfaces.ICommand;
import com.velrivik.lib.tsmart.interfaces.ICommandReceive;
import com.velrivik.lib.tsmart.interfaces.ServerDataCallback;
import com.velrivik.lib.tsmart.tcp.CommandFactory;
import com.velrivik.lib.tsmart.tcp.hearter.IHeartbeatManager;
import com.velrivik.lib.tsmart.tcp.other.ISerialManager;
import com.velrivik.lib.tsmart.tcp.other.KeyCache;
import com.velrivik.lib.tsmart.tcp.send.ICommandManager;
import com.velrivik.lib.tsmart.utils.MyLogger;

import java.util.ArrayList;
import java.util.List;

public class CommandReceivedHandler extends Handler {

    /**
     * Message what codes that pick the branch in handleMessage: a command's send result, a decoded
     * reply, and a session request's send result.
     */
    private final int type_send = 0x01;
    private final int type_Rec = 0x02;
    private final int type_Session = 0x03;

    /**
     * Listeners for replies that match no waiting command. getDataCallback returns this live list,
     * not a copy.
     */
    private List<ServerDataCallback> mDataCallbacks;

    /* tcp发送异常累计次数 达到3次断开连接 */
    private int tcpErrorCount = 0;

    public CommandReceivedHandler(Looper looper) {
        super(looper);
        mDataCallbacks = new ArrayList<>();
    }

    public void addDataCallback(ServerDataCallback callback) {
        mDataCallbacks.add(callback);
    }

    public List<ServerDataCallback> getDataCallback() {
        return mDataCallbacks;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // The command leaves both maps first, so a retry or resubmit leaves no stale entry. On
            // success, a command of cmdType 1 is answered at once with its own synthesized reply
            // with result 0. Any other cmdType waits in the wait map until a reply or the timeout
            // scan removes it.
            case type_send:
                ICommand command = (ICommand) msg.obj;
                getCommandManager().removeSendCommand(command.getSerial());
                getCommandManager().removeWaitCommand(command.getSerial());
                if (command.getSendResult() == 0) {
                    if (command.getCmdType() != 1) {
                        getCommandManager().getWaitCommands().put(command.getSerial(), command);
                    } else {
                        if (command.getPayloadCallback() != null) {
                            command.getPayloadCallback().onProgressMessage(getCommandReceive(command));
                        }
                    }
                } else {
                    // A failed send frees its serial. A failed heartbeat updates the heartbeat
                    // count, and when updateCount returns false the cached session id for that
                    // server is dropped.
                    getSerialManager().updateSerial(command.getSerial());
                    if (command.getCmd() == Cmd.VIHOME_CMD_HB) {
                        if (!getHeartbeatManager().updateCount(command.getIp(), command.getPort(), command.getSendResult())) {
                            KeyCache.instance().removeSessionId(command.getIp(), command.getPort());
                        }
                    } else {
                        // RunnableSendCommand reports 261 when no session id is cached, so the
                        // command is resubmitted rather than failed. Any other code counts toward
                        // the disconnect threshold and is passed to the caller.
                        if (command.getSendResult() == 261) {
                            MyLogger.commLog().i("SESSION_INVALID");
                            getCommandManager().submitCommand(command);
                        } else {
                            handleNetException(command);
                            if (command.getPayloadCallback() != null) {
                                command.getPayloadCallback().onProgressMessage(getCommandReceive(command));
                            }
                        }
                    }
                }
                break;
            case type_Rec:
                ICommandReceive received = (ICommandReceive) msg.obj;
                // A reply that overtook its command's send result is handled after that result,
                // once the command waits for it.
                if (getCommandManager().getSendCommands().containsKey(received.getSerial())) {
                    // Message.obtain(msg) makes a copy because the Looper recycles msg once
                    // handleMessage returns. The copy is retried every 10 ms until the serial
                    // leaves the send map.
                    sendMessageDelayed(Message.obtain(msg), 10);
                    break;
                }
                getSerialManager().updateSerial(received.getSerial());
                // A key reply with result 0 notifies a key change only if it answered a waiting
                // command and carries a non-empty key field.
                if (received.getCmd() == Cmd.VIHOME_CMD_RK) {
                    if (received.getResult() == 0) {
                        ICommand receiveCmd = getCommandManager().removeWaitCommand(received.getSerial());
                        if (receiveCmd != null && !TextUtils.isEmpty(received.getJsonObject().optString("key"))) {
                            getKeyCache().notifChange(received.getIp(), received.getPort());
                        }
                    }
                } else if (received.getCmd() == Cmd.VIHOME_CMD_HB) {
                    // Heartbeat replies only update the count for that server and never reach
                    // payload or data callbacks.
                    getHeartbeatManager().updateCount(received.getIp(), received.getPort(), received.getResult());
                    getCommandManager().removeWaitCommand(received.getSerial());
                } else {
                    ICommand cmd = getCommandManager().removeWaitCommand(received.getSerial());
                    if (cmd != null) {
                        if (cmd.getPayloadCallback() != null) {
                            cmd.getPayloadCallback().onProgressMessage(received);
                        }
                    } else {
                        // No waiting command matches, so the reply is treated as server-pushed
                        // data and given to each non-null listener in the order they were added.
                        for (ServerDataCallback callback : mDataCallbacks) {
                            if (callback != null)
                                callback.onServerReceiveData(received);
                        }
                    }
                }
                break;
            case type_Session:
                ICommand session = (ICommand) msg.obj;
                // Session status is updated before the branch, on success and on failure alike.
                getCommandManager().updateSessionStatus(session.getIp(), session.getPort());
                if (session.getSendResult() != 0) {
                    handleNetException(session);
                    getCommandManager().getWaitCommands().remove(session.getSerial());
                    getSerialManager().updateSerial(session.getSerial());
                    // When the session request fails, each suspended command for that server gets
                    // result 259, its serial freed and a synthesized reply sent to its callback,
                    // so nothing stays queued for a session that did not start.
                    List<ICommand> removeCommands = getCommandManager().removeSuspendCommand(session.getIp(), session.getPort());
                    for (ICommand removeCommand : removeCommands) {
                        getSerialManager().updateSerial(removeCommand.getSerial());
                        removeCommand.setSendResult(259);
                        MyLogger.commLog().i("MSG_SESSION error:" + removeCommand.getCmd());
                        if (removeCommand.getPayloadCallback() != null) {
                            removeCommand.getPayloadCallback().onProgressMessage(getCommandReceive(removeCommand));
                        }
                    }
                } else {
                    getCommandManager().getWaitCommands().put(session.getSerial(), session);
                }
                break;
        }
    }

    /**
     * Copies the command's fields and uses its send result as the result, so callbacks see local
     * failures in the same shape as server replies.
     */
    private ICommandReceive getCommandReceive(ICommand command) {
        ICommandReceive receive = new CommandReceive();
        receive.setSerial(command.getSerial());
        receive.setIp(command.getIp());
        receive.setCmd(command.getCmd());
        receive.setPort(command.getPort());
        receive.setMessage(command.getMessage());
        receive.setJsonObject(command.getJsonObject());
        receive.setResult(command.getSendResult());
        return receive;
    }

    private ISerialManager getSerialManager() {
        return CommandFactory.getSerialManager();
    }

    private IHeartbeatManager getHeartbeatManager() {
        return CommandFactory.getHeartbeatManager();
    }

    private KeyCache getKeyCache() {
        return KeyCache.instance();
    }

    private ICommandManager getCommandManager() {
        return CommandFactory.getCommandManager();
    }

    /**
     * Each sendMsg method wraps its object in a pooled Message with the matching what code.
     * Messages are handled one at a time on the looper thread.
     */
    public void sendMsgRec(ICommandReceive obj) {
        Message msg = obtainMessage(type_Rec);
        msg.obj = obj;
        sendMessage(msg);
    }

    public void sendMsgSend(ICommand obj) {
        Message msg = obtainMessage(type_send);
        msg.obj = obj;
        sendMessage(msg);
    }

    public void sendMsgSession(ICommand obj) {
        Message msg = obtainMessage(type_Session);
        msg.obj = obj;
        sendMessage(msg);
    }

    /**
     * One counter serves all servers and counts only result 259. On the third such failure it
     * disconnects the server of that third command and starts again from zero.
     */
    private void handleNetException(ICommand command) {
        if (command.getSendResult() == 259) {
            tcpErrorCount++;
        }
        if (tcpErrorCount == 3) {
            MinaSocketFactory.getMinaSocket().disconnect(command.getIp(), command.getPort());
            tcpErrorCount = 0;
        }
    }
}
