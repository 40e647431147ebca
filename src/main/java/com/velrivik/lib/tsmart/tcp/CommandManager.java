/*
 * Routes outgoing commands to the socket layer once a session exists for their server address, and
 * passes results and incoming data on to the main thread. submitCommand sends at once when
 * KeyCache holds a session for the ip_port pair. Otherwise it parks the command in the suspend
 * map, resolving the server address first if it is empty, and issues at most one session request
 * per address. When KeyCache notifies this observer, update() resubmits the parked commands for
 * that address. init must run before submitCommand, and a 5-second check repeats while the send,
 * suspend or wait map holds anything.
 */
package com.velrivik.lib.tsmart.tcp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.velrivik.lib.mina.socket.IMinaSocket;
import com.velrivik.lib.mina.socket.ReceiveDataCallback;
import com.velrivik.lib.mina.socket.TcpConnectCallback;
import com.velrivik.lib.mina.socket.impl.MinaSocketFactory;
import com.velrivik.lib.tsmart.constant.Cmd;
import com.velrivik.lib.tsmart.constant.Constant;
import com.velrivik.lib.tsmart.entity.Command;
import com.velrivik.lib.tsmart.entity.RequestConfig;
import com.velrivik.lib.tsmart.interfaces.ICommand;
import com.velrivik.lib.tsmart.interfaces.ICommandReceive;
import com.velrivik.lib.tsmart.interfaces.ServerDataCallback;
import com.velrivik.lib.tsmart.tcp.other.CmdUtil;
import com.velrivik.lib.tsmart.tcp.other.KeyCache;
import com.velrivik.lib.tsmart.tcp.other.TbThreadPool;
import com.velrivik.lib.tsmart.tcp.receive.CommandReceivedHandler;
import com.velrivik.lib.tsmart.tcp.receive.impl.RunnableProgressMessage;
import com.velrivik.lib.tsmart.tcp.send.ICommandManager;
import com.velrivik.lib.tsmart.tcp.send.impl.RunnableGetSession;
import com.velrivik.lib.tsmart.tcp.send.impl.RunnableSendCommand;
import com.velrivik.lib.tsmart.tcp.send.impl.RunnableTimeOut;
import com.velrivik.lib.tsmart.utils.MyLogger;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.SSLContext;

/**
 * CommandManager
 * 发送前：调用submitCommand，CommandManager根据session情况，接下来会有两种case
 * 1.session找不到，将该command保存在集合中，并且将session请求分发出去
 * 2.session找到，直接将该command分发出去
 * 发送后：
 * {@link ICommandManager#onCommandSend(ICommand, int)}
 * 接收后：
 * {@link ICommandManager#onProgressMessage(ICommandReceive)}
 */
public class CommandManager implements ICommandManager, Observer, TcpConnectCallback, ReceiveDataCallback {

    /**
     * Lazily created singleton; volatile so the double-checked lock in getInstance publishes a
     * fully built instance.
     */
    private static volatile CommandManager manager;
    private Context mContext;
    /**
     * Constructed on the main looper, so the results and data forwarded through it are delivered
     * on the main thread.
     */
    private CommandReceivedHandler mReceivedHandler = new CommandReceivedHandler(Looper.getMainLooper());
    /**
     * True while a timeout check is posted, so checkTimeout never stacks a second post.
     */
    private boolean startCheckoutTimeout;
    /**
     * The first three are keyed by serial: send holds commands handed to the socket, suspend holds
     * those waiting for a session, and wait receives only session requests in this class.
     * getSessionStatus maps an ip_port key to the session request in flight for it.
     */
    private Map<String, ICommand> mCommandsSend, mCommandsSuspend, mCommandsWait, getSessionStatus;
    private String source;
    private String companyId;
    private boolean init;
    /**
     * Posted 5000 ms after each checkTimeout call that finds pending commands.
     */
    private RunnableTimeOut timeoutRunnable = new RunnableTimeOut();
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * One connect/disconnect listener per ip_port key; registering again for the same address
     * replaces the previous one.
     */
    private Map<String, TcpConnectCallback> mTcpConnectCallback = new ConcurrentHashMap<>(0);

    private CommandManager() {
    }

    static CommandManager getInstance() {
        if (manager == null) {
            synchronized (CommandManager.class) {
                if (manager == null) {
                    manager = new CommandManager();
                }
            }
        }
        return manager;
    }

    @Override
    public void setTcpConnectCallback(String ip, int port, TcpConnectCallback tcpConnectCallback) {
        mTcpConnectCallback.put(ip + "_" + port, tcpConnectCallback);
    }

    @Override
    public IMinaSocket getMinaSocket() {
        return MinaSocketFactory.getMinaSocket();
    }

    @Override
    public Map<String, ICommand> getSendCommands() {
        return mCommandsSend;
    }

    @Override
    public Map<String, ICommand> getWaitCommands() {
        return mCommandsWait;
    }

    /**
     * The body runs only on the first call after construction or after release. getServerId(null)
     * only refreshes Constant.SERVER_IP and never touches the maps, so it may start before they
     * exist.
     */
    void init(Context context, String source, String companyId, SSLContext sslContext) {
        if (!hasInit()) {
            init = true;
            getServerId(null);
            mContext = context;
            this.companyId = companyId;
            this.source = source;
            mCommandsSend = new Hashtable<>();
            // The DNS task adds to these two from a pool thread while the main thread iterates them.
            mCommandsSuspend = new ConcurrentHashMap<>();
            mCommandsWait = new ConcurrentHashMap<>();
            getSessionStatus = new Hashtable<>();
            MinaSocketFactory.init(5000, 10000, sslContext);
            // TLS is switched on exactly when an SSLContext is supplied.
            Constant.userTLS = sslContext != null;
            // This manager receives raw payloads and connect events, and observes KeyCache for
            // session changes.
            getMinaSocket().setProcessPayload(this);
            getMinaSocket().setConnectCallback(this);
            KeyCache.instance().addObserver(this);
            checkTimeout();
        }
    }

    /**
     * Resolves the server domain on a socket pool thread and stores the result in
     * Constant.SERVER_IP. With a command, it stamps the resolved address on the command and parks
     * it. If the result is empty, the command fails with send result 259 on the session path;
     * otherwise a session is requested for the command's address.
     */
    private void getServerId(ICommand command) {
        TbThreadPool.getInstance().submitSocketTask(new Runnable() {
            @Override
            public void run() {
                Constant.SERVER_IP = AppTool.getIpByHost(Constant.getServerDomain());
                if (command != null) {
                    command.getRequestConfig().setServerIp(Constant.SERVER_IP);
                    mCommandsSuspend.put(command.getSerial(), command);
                    if (TextUtils.isEmpty(command.getRequestConfig().getServerIp())) {
                        command.setSendResult(259);
                        onCommandSend(command, EventType.TYPE_SESSION);
                    } else {
                        getSessionId(command.getIp(), command.getPort());
                    }
                }
            }
        });
    }

    void release() {
        mHandler.removeCallbacksAndMessages(null);
        startCheckoutTimeout = false;
        init = false;
        KeyCache.instance().release();
        if (mCommandsSuspend != null) {
            CommandFactory.getHeartbeatManager().stop();
            mCommandsSuspend.clear();
            mCommandsSend.clear();
            mCommandsWait.clear();
            getSessionStatus.clear();
        }
        mTcpConnectCallback.clear();
    }


    /**
     * A null command, or a call before init, throws IllegalArgumentException. A command whose
     * serial equals Constant.INVALID_NUM gets a fresh one from SerialManager, and that serial is
     * its key in every command map.
     */
    @Override
    public synchronized void submitCommand(ICommand command) {
        if (!hasInit() || command == null) {
            throw new IllegalArgumentException("uninitialized");
        }
        if (Constant.INVALID_NUM.equals(command.getSerial())) {
            command.setSerial(CommandFactory.getSerialManager().getSerial());
        }
        // Sessions are tracked per server address, so commands to the same ip and port share one
        // session.
        boolean hasSessionId = KeyCache.instance().hasServerSessionId(command.getRequestConfig().getServerIp(), command.getRequestConfig().getServerPort());
        MyLogger.commLog().i("submitCommand--sessionId:" + hasSessionId + "--currentThread---" + command.getRequestConfig().getServerIp());
        if (!hasSessionId) {//会话不存在，保持等待
            // An empty server address means the domain has not been resolved yet; getServerId
            // resolves it and parks the command itself.
            if (TextUtils.isEmpty(command.getRequestConfig().getServerIp())) {
                getServerId(command);
            } else {
                mCommandsSuspend.put(command.getSerial(), command);
                // getSessionId ignores repeat calls while a request for this ip_port is pending,
                // so many parked commands trigger only one request.
                getSessionId(command.getIp(), command.getPort());
            }
        } else {//会话存在，直接发送
            mCommandsSend.put(command.getSerial(), command);
            TbThreadPool.getInstance().submitSocketTask(new RunnableSendCommand(command));
        }
        // Arms the periodic check if anything is now pending; a command still being resolved in
        // getServerId is not yet in any map.
        checkTimeout();
    }

    @Override
    public void updateSessionStatus(String ip, int port) {
        if (hasInit()) {
            getSessionStatus.remove(ip + "_" + port);
        }
    }

    @Override
    public ICommand removeWaitCommand(String serial) {
        if (hasInit()) {
            return mCommandsWait.remove(serial);
        }
        return null;
    }

    /**
     * Removes and returns every parked command whose request config targets ip:port; the list is
     * empty when none match.
     */
    @Override
    public List<ICommand> removeSuspendCommand(String ip, int port) {
        List<ICommand> iCommands = new ArrayList<>();
        Iterator<Map.Entry<String, ICommand>> iterator = mCommandsSuspend.entrySet().iterator();
        String suspendKey = ip + "_" + port;
        MyLogger.commLog().i("removeSuspendCommand:" + suspendKey);
        while (iterator.hasNext()) {
            Map.Entry<String, ICommand> next = iterator.next();
            if (suspendKey.equals(getSuspendCommandKey(next.getValue()))) {
                iterator.remove();
                iCommands.add(next.getValue());
            }
        }
        return iCommands;
    }

    @Override
    public ICommand removeSendCommand(String serial) {
        if (hasInit()) {
            return mCommandsSend.remove(serial);
        }
        return null;
    }

    /**
     * Scans by value and returns the first parked command with this serial, or null when none
     * matches or before init.
     */
    @Override
    public ICommand removeSuspendCommand(String serial) {
        ICommand command;
        if (hasInit()) {
            Iterator<Map.Entry<String, ICommand>> iterator = mCommandsSuspend.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, ICommand> next = iterator.next();
                command = next.getValue();
                if (command.getSerial().equals(serial)) {
                    iterator.remove();
                    return command;
                }
            }
        }
        return null;
    }

    @Override
    public void onCommandSend(ICommand command, int type) {
        if (hasInit()) {
            MyLogger.commLog().i("onCommandSendOver:" + command.getSendResult() + "==" + command.getCmd());
            if (type == EventType.TYPE_SESSION) {
                if (command.getSendResult() != 0) {
                    mReceivedHandler.sendMsgSession(command);
                }
            } else if (type == EventType.TYPE_TIMEOUT) {
                if (command.getCmd() == Cmd.VIHOME_CMD_RK) {
                    mReceivedHandler.sendMsgSession(command);
                } else {
                    mReceivedHandler.sendMsgSend(command);
                }
            } else {
                mReceivedHandler.sendMsgSend(command);
            }
        }
    }

    /**
     * Builds at most one VIHOME_CMD_RK session request per ip_port at a time. The request stays
     * recorded in getSessionStatus until update, updateSessionStatus, a disconnect or release
     * clears it.
     */
    private synchronized void getSessionId(String ip, int port) {
        String key = ip + "_" + port;
        MyLogger.commLog().i("getSessionId--ip_port:" + key + "==" + getSessionStatus.containsKey(key));
        if (!getSessionStatus.containsKey(key)) {
            ICommand command = new Command();
            command.setCmd(Cmd.VIHOME_CMD_RK);
            command.setJsonObject(CmdUtil.rkCmd(mContext, source, companyId));
            command.setCmdType(0);
            getSessionStatus.put(key, command);
            command.setSerial(CommandFactory.getSerialManager().getSerial());
            mCommandsWait.put(command.getSerial(), command);
            boolean isRemote = false;
            // An address equal to the configured server IP uses the remote-only config with
            // isRemote set to true; any other address is treated as local.
            if (ip.equals(Constant.getServerIP())) {
                command.setRequestConfig(RequestConfig.getOnlyRemoteConfig());
                isRemote = true;
            } else {
                command.setRequestConfig(RequestConfig.getOnlyLocalConfig());
            }
            // Session requests get 30000 ms, and carry the target address in their config so
            // getSuspendCommandKey and disconnect can match them.
            command.getRequestConfig().setTimeoutTime(30000);
            command.getRequestConfig().setServerIp(ip);
            command.getRequestConfig().setServerPort(port);
            TbThreadPool.getInstance().submitSocketTask(new RunnableGetSession(command, isRemote));
        }
    }

    @Override
    public void onProgressMessage(ICommandReceive receive) {
        MyLogger.commLog().i("onProgressMessage:" + receive.getResult() + "==" + receive.getCmd());
        if (hasInit()) {
            mReceivedHandler.sendMsgRec(receive);
        }
    }

    @Override
    public void onTimeoutCheckOver() {
        startCheckoutTimeout = false;
        checkTimeout();
    }

    @Override
    public void update(Observable o, Object arg) {
        MyLogger.commLog().i("update session:" + arg + "==" + Thread.currentThread().getId());
        if (hasInit() && arg != null) {
            ICommand iCommand = getSessionStatus.remove(arg.toString());
            if (iCommand != null) {
                mCommandsWait.remove(iCommand.getSerial());
            }
            Iterator<Map.Entry<String, ICommand>> iterator = mCommandsSuspend.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, ICommand> stringICommandEntry = iterator.next();
                ICommand value = stringICommandEntry.getValue();
                String iCommandKey = getSuspendCommandKey(value);
                if (arg.toString().equals(iCommandKey)) {
                    Log.i("test", "session222");
                    submitCommand(value);
                    iterator.remove();
                }
            }
        }
    }

    @Override
    public void onTcpConnect(String ip, int port) {
        Log.i("test", "onTcpConnect:" + ip + "==hasInit：" + hasInit());
        TcpConnectCallback tcpConnectCallback = mTcpConnectCallback.get(ip + "_" + port);
        if (tcpConnectCallback != null) {
            tcpConnectCallback.onTcpConnect(ip, port);
        }
    }

    @Override
    public void onTcpDisConnect(String ip, int port) {
        Log.i("test", "onTcpDisConnect:" + ip + "_" + port + "==hasInit：" + hasInit());
        // After init, the cached session for the address is dropped and a pending session request
        // fails with 259 on the session path. The registered listener is then told.
        if (hasInit()) {
            KeyCache.instance().removeSessionId(ip, port);
            ICommand remove = getSessionStatus.remove(ip + "_" + port);
            if (remove != null) {
                remove.setSendResult(259);
                mReceivedHandler.sendMsgSession(remove);
            }
            TcpConnectCallback tcpConnectCallback = mTcpConnectCallback.get(ip + "_" + port);
            if (tcpConnectCallback != null) {
                tcpConnectCallback.onTcpDisConnect(ip, port);
            }
        }
    }

    /**
     * Posts timeoutRunnable once, 5000 ms ahead, only when initialised, not already armed, and at
     * least one of the three maps holds a command. With all three empty the chain stops until the
     * next submit.
     */
    void checkTimeout() {
        if (hasInit() && !startCheckoutTimeout) {
            if (mCommandsSend.isEmpty() && mCommandsSuspend.isEmpty() && mCommandsWait.isEmpty()) {
                startCheckoutTimeout = false;
            } else {
                startCheckoutTimeout = true;
                mHandler.postDelayed(timeoutRunnable, 5000);
            }
        }
    }

    /**
     * The ip_port key built from a command's request config; it has the same form as the keys used
     * by getSessionId, update() and the listener map.
     */
    private String getSuspendCommandKey(ICommand command) {
        return command.getRequestConfig().getServerIp() + "_" + command.getRequestConfig().getServerPort();
    }

    private boolean hasInit() {
        return init;
    }


    @Override
    public void progressMessage(byte[] message, String ip, int port) {
        TbThreadPool.getInstance().submitJsonTask(new RunnableProgressMessage(message, ip, port, this));
    }

    @Override
    public void addDataCallback(ServerDataCallback callback) {
        if (mReceivedHandler != null) {
            mReceivedHandler.addDataCallback(callback);
        }
    }

    @Override
    public void disconnect(String ip, int port) {
        removeCommand(ip, port, mCommandsSuspend.entrySet().iterator());
        removeCommand(ip, port, mCommandsSend.entrySet().iterator());
        removeCommand(ip, port, mCommandsWait.entrySet().iterator());
        MinaSocketFactory.getMinaSocket().disconnect(ip, port);
    }

    /**
     * Shared filter for disconnect: removes, through the given iterator, each entry whose ip_port
     * key matches.
     */
    private void removeCommand(String ip, int port, Iterator<Map.Entry<String, ICommand>> iterator) {
        String suspendKey = ip + "_" + port;
        while (iterator.hasNext()) {
            Map.Entry<String, ICommand> next = iterator.next();
            if (suspendKey.equals(getSuspendCommandKey(next.getValue()))) {
                iterator.remove();
            }
        }
    }

}
