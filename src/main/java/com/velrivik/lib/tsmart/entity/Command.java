/*
 * Mutable ICommand value carrying one outgoing message: the command code, JSON body, encoded
 * bytes, serial, CRC, tag, send result and the callback for its reply. Setters return this for
 * chaining. The destination comes from the attached IRequestConfig rather than from fields here,
 * and the head is not stored at all.
 */
package com.velrivik.lib.tsmart.entity;

import com.velrivik.lib.tsmart.constant.Constant;
import com.velrivik.lib.tsmart.interfaces.CommandCallback;
import com.velrivik.lib.tsmart.interfaces.ICommand;
import com.velrivik.lib.tsmart.tcp.send.IRequestConfig;

import org.json.JSONObject;

public class Command implements ICommand {

    private CommandCallback payloadCallback;
    private IRequestConfig requestConfig;
    /**
     * Starts as "-1" (Constant.INVALID_NUM) until a serial is assigned.
     */
    private String serial = Constant.INVALID_NUM;

    private String crc;


    private byte[] message;
    private int cmd;
    private JSONObject jsonObject;
    private int cmdType;
    /**
     * Set at construction, then reset on every getMessage call.
     */
    private long createTime = System.currentTimeMillis();
    private String tag;
    /**
     * Stays 0 until setSendResult is called.
     */
    private int sendResult;

    @Override
    public ICommand setPayloadCallback(CommandCallback payloadCallback) {
        this.payloadCallback = payloadCallback;
        return this;
    }

    @Override
    public CommandCallback getPayloadCallback() {
        return payloadCallback;
    }

    @Override
    public ICommand setRequestConfig(IRequestConfig config) {
        this.requestConfig = config;
        return this;
    }

    @Override
    public IRequestConfig getRequestConfig() {
        return requestConfig;
    }

    @Override
    public String getIp() {
        // Without a request config the address is "" and getPort gives -1.
        return requestConfig==null?"":requestConfig.getServerIp();
    }

    @Override
    public int getPort() {
        return requestConfig==null?-1:requestConfig.getServerPort();
    }

    @Override
    public String getSerial() {
        return serial;
    }

    @Override
    public ICommand setSerial(String serial) {
        this.serial = serial;
        return this;
    }

    @Override
    public String getCrc() {
        return crc;
    }

    @Override
    public ICommand setCrc(String crc) {
        this.crc = crc;
        return this;
    }

    @Override
    public byte[] getMessage() {
        // Reading the bytes resets createTime, so an age computed from getCreateTime counts from
        // the latest read, and even a read for logging restarts it.
        createTime = System.currentTimeMillis();
        return message;
    }

    @Override
    public ICommand setMessage(byte[] message) {
        this.message = message;
        return this;
    }

    @Override
    public int getCmd() {
        return cmd;
    }

    @Override
    public ICommand setCmd(int cmd) {
        this.cmd = cmd;
        return this;
    }

    @Override
    public JSONObject getJsonObject() {
        return jsonObject;
    }

    @Override
    public ICommand setJsonObject(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
        return this;
    }

    @Override
    public int getCmdType() {
        return cmdType;
    }

    @Override
    public ICommand setCmdType(int cmdType) {
        this.cmdType = cmdType;
        return this;
    }

    @Override
    public long getCreateTime() {
        return createTime;
    }

    @Override
    public int getMessageLength() {
        // A null message counts as length 0 rather than throwing.
        return message == null ? 0 : message.length;
    }

    @Override
    public ICommand setTag(String tag) {
        this.tag = tag;
        return this;
    }

    @Override
    public String getTag() {
        return tag;
    }

    @Override
    public int getSendResult() {
        return sendResult;
    }

    @Override
    public void setSendResult(int sendResult) {
        this.sendResult = sendResult;
    }

    @Override
    public String getHead() {
        // Head is fixed to ""; setHead below ignores its argument, so a head that was set is never
        // read back.
        return "";
    }

    @Override
    public ICommand setHead(String head) {
        return this;
    }


}
