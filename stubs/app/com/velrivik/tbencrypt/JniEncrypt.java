/*
 * Stand-in for the vendor's native encryption library (the Java face of a JNI .so that can't be
 * had). This plain-Java class replaces it: same members as the SDK calls (CmdUtil, KeyCache,
 * RunnableProgressMessage, TSmartTcp), and the stand-in servers in stubs/servers speak the same
 * frames through their own instance.
 *
 * Frame: "hd"(2) | total length(2, big-endian) | key type(1: 0 public key, 1 connection key)
 *        | IV(16) | reserved zeros up to byte 43 | body = AES/CBC/PKCS5(JSON, key, IV).
 * Commands 0 and 0x0B use the fixed public key; the rest the per-connection key ("ip_port") that
 * the cmd-0 reply {status:0, key:"<32 hex chars>"} carries.
 */
package com.velrivik.tbencrypt;

import android.content.Context;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class JniEncrypt {

    public static final int HEAD_LENGTH = 43;
    private static final int KEY_PUBLIC = 0;
    private static final int KEY_CONNECTION = 1;
    private static final byte[] PUBLIC_KEY = "tsmart-public-k0".getBytes(StandardCharsets.US_ASCII);

    private static JniEncrypt instance;
    private final Map<String, byte[]> keys = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    public static synchronized JniEncrypt getInstance() {
        if (instance == null) {
            instance = new JniEncrypt();
        }
        return instance;
    }

    /**
     * The SDK uses getInstance(); a stand-in server keeps its own instance (its own keys).
     */
    public JniEncrypt() {
    }

    public void init(Context context) {
    }

    public void release() {
        keys.clear();
    }

    /**
     * @return the whole frame, or null when there is no key for keyAddrPort
     */
    public byte[] createProtocol(byte[] data, int len, String keyAddrPort, boolean usePublicKey) {
        byte[] key = usePublicKey ? PUBLIC_KEY : keys.get(keyAddrPort);
        if (key == null) {
            return null;
        }
        byte[] iv = new byte[16];
        random.nextBytes(iv);
        byte[] body = crypt(Cipher.ENCRYPT_MODE, key, iv, Arrays.copyOf(data, len));
        int total = HEAD_LENGTH + body.length;
        if (body.length == 0 || total > 0xFFFF) {
            return null;
        }
        byte[] frame = new byte[total];
        frame[0] = 'h';
        frame[1] = 'd';
        frame[2] = (byte) (total >> 8);
        frame[3] = (byte) total;
        frame[4] = (byte) (usePublicKey ? KEY_PUBLIC : KEY_CONNECTION);
        System.arraycopy(iv, 0, frame, 5, 16);
        System.arraycopy(body, 0, frame, HEAD_LENGTH, body.length);
        return frame;
    }

    /**
     * @return the JSON bytes; a single 0x00 byte for a key exchange reply (its key is kept for
     * keyAddrPort); null for a frame that can't be read
     */
    public byte[] analyseProtocol(byte[] data, int len, String keyAddrPort) {
        if (data == null || len < HEAD_LENGTH || data[0] != 'h' || data[1] != 'd') {
            return null;
        }
        int total = Math.min(len, ((data[2] & 0xFF) << 8) | (data[3] & 0xFF));
        boolean publicKey = data[4] == KEY_PUBLIC;
        byte[] key = publicKey ? PUBLIC_KEY : keys.get(keyAddrPort);
        if (key == null || total <= HEAD_LENGTH) {
            return null;
        }
        byte[] json = crypt(Cipher.DECRYPT_MODE, key, Arrays.copyOfRange(data, 5, 21),
                Arrays.copyOfRange(data, HEAD_LENGTH, total));
        if (json.length == 0) {
            return null;
        }
        if (publicKey) {
            try {
                JSONObject object = new JSONObject(new String(json, StandardCharsets.UTF_8));
                String newKey = object.optString("key");
                if (object.optInt("cmd", -1) == 0 && object.optInt("status", -1) == 0 && !newKey.isEmpty()) {
                    setKey(keyAddrPort, newKey);
                    return new byte[]{0x00};
                }
            } catch (Exception ignored) {
            }
        }
        return json;
    }

    /**
     * Keeps a connection key (32 hex chars) for keyAddrPort; the cloud and device stand-ins set
     * the key they hand out.
     */
    public void setKey(String keyAddrPort, String hexKey) {
        byte[] key = new byte[16];
        for (int i = 0; i < 16; i++) {
            key[i] = (byte) Integer.parseInt(hexKey.substring(i * 2, i * 2 + 2), 16);
        }
        keys.put(keyAddrPort, key);
    }

    public boolean isKey(String keyAddrPort) {
        return keys.containsKey(keyAddrPort);
    }

    public void removeKey(String keyAddrPort) {
        keys.remove(keyAddrPort);
    }

    public void removeAllKey() {
        keys.clear();
    }

    private static byte[] crypt(int mode, byte[] key, byte[] iv, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            return cipher.doFinal(data);
        } catch (Exception e) {
            return new byte[0];
        }
    }
}
