/*
 * Contract for a received reply: source address, command code, JSON body, serial, CRC, status,
 * session, uid, raw bytes and result, all with void setters.
 */
package com.velrivik.lib.tsmart.interfaces;

import org.json.JSONObject;

public interface ICommandReceive {

    void setIp(String ip);

    String getIp();

    void setPort(int port);

    int getPort();

    int getCmd();

    void setCmd(int cmd);

    JSONObject getJsonObject();

    void setJsonObject(JSONObject jsonObject);

    String getSerial();

    void setSerial(String serial);

    String getCrc();

    void setCrc(String crc);

    int getStatus();

    void setStatus(int status);

    String getSessionId();

    void setSessionId(String sessionId);

    String getUid();

    void setUid(String uid);

    byte[] getMessage();

    void setMessage(byte[] message);

    int getResult();

    void setResult(int result);

    /**
     * Length is read-only here, with no matching setter.
     */
    int getMessageLength();
}
