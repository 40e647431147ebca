/*
 * Sends one heartbeat to each connected TCP client of the shared Mina socket, then tells observers
 * that a round has run. For every connected client, run() builds a fresh heartbeat command
 * carrying the uid given to setUid. It points that command's request config at the client's IP and
 * port and submits it to the command manager. setUid should be called before run, or the
 * heartbeats carry a null uid.
 */
package com.velrivik.lib.tsmart.tcp.hearter;

import android.util.Log;

import com.velrivik.lib.mina.socket.impl.MinaSocketFactory;
import com.velrivik.lib.mina.socket.impl.TcpClient;
import com.velrivik.lib.tsmart.interfaces.ICommand;
import com.velrivik.lib.tsmart.tcp.CommandFactory;
import com.velrivik.lib.tsmart.tcp.other.CmdUtil;
import com.velrivik.lib.tsmart.tcp.send.ICommandManager;
import com.velrivik.lib.tsmart.tcp.send.IRequestConfig;

import java.util.Map;
import java.util.Map.Entry;
import java.util.Observable;

/**
 * 向所有已连接的TCP客户端发送心跳包。
 */
public class RunnableHeartbeat extends Observable implements Runnable {

    private String uid;

    public void setUid(String uid) {
        this.uid = uid;
    }


    public RunnableHeartbeat() {

    }

    @Override
    public void run() {
        Map<String, TcpClient> map;
        TcpClient tcpClient;
        // With no Mina socket, nothing is sent and observers are not told. Otherwise they are told
        // once per run, even when no client was connected.
        if(MinaSocketFactory.getMinaSocket()!=null){
            map=MinaSocketFactory.getMinaSocket().getTcpClients();

            for(Entry<String, TcpClient> entry: map.entrySet()){
                tcpClient=entry.getValue();
                if(tcpClient.isConnect()){
                    ICommand cmd=CmdUtil.heartbeatServerCmd(uid);
                    IRequestConfig config=cmd.getRequestConfig();
                    config.setServerIp(tcpClient.getIp());
                    config.setServerPort(tcpClient.getPort());
                    Log.i("test","session444");
                    getCommandManager().submitCommand(cmd);
                }
            }
            // Observable only delivers notifyObservers after setChanged, so without this call
            // observers would never hear of the round.
            setChanged();
            notifyObservers();
        }
    }

    private ICommandManager getCommandManager() {
        return CommandFactory.getCommandManager();
    }

}
