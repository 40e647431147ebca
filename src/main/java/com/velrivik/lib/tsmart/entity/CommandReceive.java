/*
 * Holds one received reply or push: the peer address, the raw message bytes and the fields read
 * from its JSON. setJsonObject fills cmd, serial, status, result and uid from the JSON. Setters
 * called afterwards can override those fields, and a later setJsonObject overwrites them again.
 * After setJsonObject with a JSON object, result equals status.
 */
package com.velrivik.lib.tsmart.entity;

import com.velrivik.lib.tsmart.interfaces.ICommandReceive;
import com.velrivik.lib.tsmart.tcp.other.CmdUtil;

import org.json.JSONObject;

/**
 * 收到的应答或推送。setJsonObject 时从JSON中取 cmd、serial、status（即result）、uid。
 */
public class CommandReceive implements ICommandReceive {

    private String ip;
    private int port;
    private int cmd;
    private JSONObject jsonObject;
    private String serial;
    private String crc;
    private int status;
    private String sessionId;
    private String uid;
    private byte[] message;
    private int result;

    @Override
    public void setIp(String ip) {
        this.ip = ip;
    }

    @Override
    public String getIp() {
        return ip;
    }

    @Override
    public void setPort(int port) {
        this.port = port;
    }

    @Override
    public int getPort() {
        return port;
    }

    @Override
    public int getCmd() {
        return cmd;
    }

    @Override
    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    @Override
    public JSONObject getJsonObject() {
        return jsonObject;
    }

    @Override
    public void setJsonObject(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
        if (jsonObject != null) {
            // optInt and optString fall back to the current field value, so a missing key keeps
            // the earlier value. e.g. a JSON without serial leaves serial as last set by
            // setSerial. A null JSON changes only the stored object.
            cmd = jsonObject.optInt(CmdUtil.CMD, cmd);
            serial = jsonObject.optString(CmdUtil.SERIAL, serial);
            status = jsonObject.optInt(CmdUtil.STATUS, status);
            // result copies status here. A later setResult or setStatus changes only one of the
            // two fields.
            result = status;
            uid = jsonObject.optString(CmdUtil.UID, uid);
        }
    }

    @Override
    public String getSerial() {
        return serial;
    }

    @Override
    public void setSerial(String serial) {
        this.serial = serial;
    }

    @Override
    public String getCrc() {
        return crc;
    }

    @Override
    public void setCrc(String crc) {
        this.crc = crc;
    }

    @Override
    public int getStatus() {
        return status;
    }

    @Override
    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public String getSessionId() {
        return sessionId;
    }

    @Override
    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    @Override
    public String getUid() {
        return uid;
    }

    @Override
    public void setUid(String uid) {
        this.uid = uid;
    }

    @Override
    public byte[] getMessage() {
        return message;
    }

    @Override
    public void setMessage(byte[] message) {
        this.message = message;
    }

    @Override
    public int getResult() {
        return result;
    }

    @Override
    public void setResult(int result) {
        this.result = result;
    }

    @Override
    public int getMessageLength() {
        // 0 when no message bytes were set.
        return message == null ? 0 : message.length;
    }
}
