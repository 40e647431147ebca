/*
 * Serializable per-request settings: destination address and port, dispatch type, count, interval
 * and timeout. The two factories fill in the local device defaults or the current cloud server;
 * the other fields default to type NORMAL, one request, interval 200 and timeout 10000.
 */
package com.velrivik.lib.tsmart.entity;

import com.velrivik.lib.tsmart.constant.Constant;
import com.velrivik.lib.tsmart.constant.RequestType;
import com.velrivik.lib.tsmart.tcp.send.IRequestConfig;

import java.io.Serializable;

public class RequestConfig implements Serializable, IRequestConfig {

    private String serverIp;
    private int serverPort;
    /**
     * Type has a setter but no getter here; it is only read back through toString.
     */
    private int type = RequestType.NORMAL;//请求方式，取值见RequestType
    private int requestCount = 1;
    private int intervalTime = 200;
    private int timeoutTime = 10 * 1000;

    public static RequestConfig getOnlyLocalConfig() {
        RequestConfig requestConfig = new RequestConfig();
        // Uses Constant.LOCAL_DEFAULT_IP, which is mutable, and the fixed LOCAL_PORT 10086.
        requestConfig.serverIp = Constant.LOCAL_DEFAULT_IP;
        requestConfig.serverPort = Constant.LOCAL_PORT;
        requestConfig.type = RequestType.NORMAL;
        return requestConfig;
    }

    /**
     * Returns the interface type, unlike the local factory, so callers see only IRequestConfig
     * methods.
     */
    public static IRequestConfig getOnlyRemoteConfig() {
        RequestConfig requestConfig = new RequestConfig();
        // SERVER_IP is read at call time; before it is assigned it is "", and a config built then
        // keeps "" even if SERVER_IP changes later.
        requestConfig.serverIp = Constant.getServerIP();
        requestConfig.serverPort = Constant.SERVER_PORT;
        requestConfig.type = RequestType.NORMAL;
        return requestConfig;
    }

    public RequestConfig() {
    }

    @Override
    public void setServerIp(String serverIp) {
        this.serverIp = serverIp;
    }

    @Override
    public void setServerPort(int serverPort) {
        this.serverPort = serverPort;
    }

    @Override
    public void setType(int type) {
        this.type = type;
    }

    @Override
    public void setRequestCount(int requestCount) {
        this.requestCount = requestCount;
    }

    @Override
    public void setIntervalTime(int intervalTime) {
        this.intervalTime = intervalTime;
    }

    @Override
    public void setTimeoutTime(int timeoutTime) {
        this.timeoutTime = timeoutTime;
    }

    @Override
    public String getServerIp() {
        return serverIp;
    }

    @Override
    public int getServerPort() {
        return serverPort;
    }

    @Override
    public int getRequestCount() {
        return requestCount;
    }

    @Override
    public int getIntervalTime() {
        return intervalTime;
    }

    @Override
    public int getTimeout() {
        return timeoutTime;
    }

    @Override
    public String toString() {
        // requestCount is printed under the label totalCount.
        return "RequestConfig{" +
                "serverIp='" + serverIp + '\'' +
                ", serverPort=" + serverPort +
                ", type=" + type +
                ", totalCount=" + requestCount +
                ", intervalTime=" + intervalTime +
                ", timeoutTime=" + timeoutTime +
                '}';
    }
}
