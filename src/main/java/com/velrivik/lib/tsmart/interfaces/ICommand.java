/*
 * Contract for an outgoing command: fluent setters for code, body, bytes, serial, CRC, tag,
 * callback and request config. Address and port have only getters, and setSendResult alone returns
 * void.
 */
package com.velrivik.lib.tsmart.interfaces;

import com.velrivik.lib.tsmart.tcp.send.IRequestConfig;

import org.json.JSONObject;

public interface ICommand {

    ICommand setPayloadCallback(CommandCallback payloadCallback);

    CommandCallback getPayloadCallback();

    ICommand setRequestConfig(IRequestConfig requestConfig);

    IRequestConfig getRequestConfig();

    String getHead();

    String getIp();

    int getPort();

    String getSerial();

    ICommand setSerial(String serial);

    String getCrc();

    ICommand setCrc(String crc);

    byte[] getMessage();

    ICommand setMessage(byte[] message);

    int getCmd();

    ICommand setCmd(int cmd);

    JSONObject getJsonObject();

    ICommand setJsonObject(JSONObject jsonObject);

    int getCmdType();

    ICommand setCmdType(int cmdType);

    long getCreateTime();

    int getMessageLength();

    ICommand setTag(String tag);

    String getTag();

    int getSendResult();

    /**
     * Unlike the other setters this returns nothing, so it cannot continue a chain.
     */
    void setSendResult(int sendResult);

    ICommand setHead(String head);

}
