/*
 * Sends a periodic heartbeat and counts consecutive failures per ip_port, closing a connection on
 * its sixth failure in a row. start schedules one RunnableHeartbeat run 20 seconds ahead, and each
 * notification from that runnable schedules the next, so the chain lasts until stop. stop shuts
 * the executor down and drops the singleton, so a later getInstance builds a fresh manager.
 */
package com.velrivik.lib.tsmart.tcp;

import com.velrivik.lib.mina.socket.impl.MinaSocketFactory;
import com.velrivik.lib.tsmart.tcp.hearter.IHeartbeatManager;
import com.velrivik.lib.tsmart.tcp.hearter.RunnableHeartbeat;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Description:HeartbeatManager<br>
 * 定时发送心跳，连续失败超过5次则断开该连接
 */
public class HeartbeatManager implements IHeartbeatManager, Observer {

    private ScheduledExecutorService executorService;

    /**
     * Created under a lock on CommandManager.class, the same monitor the other managers'
     * getInstance methods use.
     */
    private static HeartbeatManager manager;
    private boolean start;
    /**
     * Consecutive failure count per ip_port; an entry is removed on success, on disconnect, or by
     * stop.
     */
    private Map<String, Integer> heartError = new HashMap<>();
    private RunnableHeartbeat mRunnableHeartbeat = new RunnableHeartbeat();
    private final int delayTime = 20000;

    private HeartbeatManager() {
    }

    static HeartbeatManager getInstance() {
        if (manager == null) {
            synchronized (CommandManager.class) {
                if (manager == null) {
                    manager = new HeartbeatManager();
                }
            }
        }
        return manager;
    }

    void init() {
    }

    void release() {
        stop();
    }

    @Override
    public void start(String uid) {
        // Repeated calls while started are ignored, so the first uid stays in use until stop.
        if (!isStart()) {
            mRunnableHeartbeat.addObserver(this);
            mRunnableHeartbeat.setUid(uid);
            start = true;
            executorService = Executors.newSingleThreadScheduledExecutor();
            executorService.schedule(mRunnableHeartbeat, delayTime, TimeUnit.MILLISECONDS);
        }
    }

    @Override
    public synchronized void stop() {
        start = false;
        heartError.clear();
        mRunnableHeartbeat.deleteObserver(this);
        if (executorService != null) {
            executorService.shutdownNow();
        }
        executorService = null;
        // Clearing the singleton means a later start runs on a new instance with a new executor.
        manager = null;
    }

    @Override
    public boolean updateCount(String ip, int port, int result) {
        if (isStart()) {
            String key = getKey(ip, port);
            if (result == 0) {
                remove(key);
            } else {
                if (heartError.containsKey(key)) {
                    int nowCount = heartError.get(key);
                    nowCount += 1;
                    if (nowCount > 5) {
                        remove(key);
                        if (MinaSocketFactory.getMinaSocket() != null) {
                            MinaSocketFactory.getMinaSocket().disconnect(ip, port);
                        }
                        return false;
                    } else {
                        heartError.put(key, nowCount);
                    }
                } else {
                    heartError.put(key, 1);
                }
            }
        }
        return true;
    }

    private void remove(String key) {
        heartError.remove(key);
    }

    private String getKey(String ip, int port) {
        return ip + "_" + port;
    }

    @Override
    public synchronized void update(Observable o, Object arg) {
        if (isStart()) {
            // Synchronized with stop(), so a started manager still has its executor here.
            executorService.schedule(mRunnableHeartbeat, delayTime, TimeUnit.MILLISECONDS);
        }
    }

    private boolean isStart() {
        return start;
    }
}
