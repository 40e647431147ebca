/*
 * Splits one received socket buffer into frames, decrypts each frame with the key for its ip and
 * port, and acts on the result. A frame that decrypts to JSON is stored on the shared received
 * object and passed to the command manager's onProgressMessage. A single zero byte marks a
 * protocol handshake that notifies KeyCache. Parsing stops at the first bad header or length.
 */
package com.velrivik.lib.tsmart.tcp.receive.impl;

import com.velrivik.lib.mina.socketutil.StringUtil;
import com.velrivik.lib.tsmart.entity.CommandReceive;
import com.velrivik.lib.tsmart.interfaces.ICommandReceive;
import com.velrivik.lib.tsmart.tcp.other.CmdUtil;
import com.velrivik.lib.tsmart.tcp.other.KeyCache;
import com.velrivik.lib.tsmart.tcp.send.ICommandManager;
import com.velrivik.lib.tsmart.utils.MyLogger;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class RunnableProgressMessage implements Runnable {

    private ICommandReceive received;
    /* 应答回调接口 */
    private ICommandManager mDataCallback;

    public RunnableProgressMessage(byte[] data, String ip, int port, ICommandManager callback) {
        received = new CommandReceive();
        received.setMessage(data);
        received.setIp(ip);
        received.setPort(port);
        mDataCallback = callback;
    }

    /**
     * 数据包: 'hd'(2) | length(2) | ...
     */
    @Override
    public void run() {
        MyLogger.commLog().i("received.getMessageLength():" + received.getMessageLength());
        /* 最小合法包长度为43 */
        if (received.getMessageLength() < CmdUtil.HEAD_LENGTH) {
            // Buffers shorter than one header are dropped before any framing.
            MyLogger.commLog().i("message is null or message's length less 4.");
            return;
        }
        int readLength = 0;
        // Frames are back to back. For example, a 110-byte buffer holding frames of 60 and 50
        // bytes is read at offset 0, then at 60, and the loop ends at 110.
        while (readLength < received.getMessageLength()) {
            String headStr = StringUtil.bytesToString(received.getMessage(), 2, readLength);
            if (!"hd".equals(headStr)) {
                MyLogger.commLog().i("head is wrong[" + headStr + "],head:" + StringUtil.bytesToHexString(received.getMessage()));
                return;
            }
            int length = StringUtil.byte2Int(received.getMessage(), readLength + 2);
            // Rejecting lengths below the header size also guarantees that readLength grows each
            // pass. Without it, a zero length would loop forever.
            if (length < CmdUtil.HEAD_LENGTH) {
                MyLogger.commLog().i("length is wrong.len[" + length + "]");
                return;
            }
            readLength += length;
            /* 解密数据 */
            final byte[] body = Arrays.copyOfRange(received.getMessage(), readLength - length, readLength);
            // The whole frame, header included, is decrypted with the key named "ip_port".
            byte[] deEncrypt = CmdUtil.doDecrypt(body, received.getIp() + "_" + received.getPort());
            if (deEncrypt != null) {
                try {
                    if (deEncrypt.length > 1) {
                        // The same received object is reused for every frame, so each frame's JSON
                        // replaces the previous one before the next callback.
                        JSONObject object = new JSONObject(new String(deEncrypt));
                        received.setJsonObject(object);
                        /* 解析成功 回调数据 */
                        MyLogger.commLog().i("deEncrypt: " + object);
                        doCallback();
                    } else if (deEncrypt.length == 1) {
                        // One-byte payloads other than zero, and null decrypt results, are dropped
                        // without logging.
                        if (deEncrypt[0] == 0x00) {
                            //协议握手
                            KeyCache.instance().notifChange(received.getIp(), received.getPort());
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A frame with malformed JSON is logged and skipped, and the loop goes on to
                    // the next frame.
                    MyLogger.commLog().i(e.toString());
                }
            }
        }
    }

    /**
     * Does nothing when no command manager was given.
     */
    private void doCallback() {
        if (mDataCallback != null) {
            mDataCallback.onProgressMessage(received);
        }
    }
}
