/*
 * Stand-in support: the TCP side shared by the cloud and device stand-ins (CloudStand,
 * DeviceStand), which replace the TSmart IoT cloud and the toilet's pairing AP. Plain TCP on
 * 127.0.0.1; frames and encryption are JniEncrypt's (stubs/app), with its own keys.
 * Answers the key exchange (cmd 0) itself and hands every other request to onRequest.
 */
package com.velrivik.stand;

import com.velrivik.tbencrypt.JniEncrypt;

import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class FrameServer {

    /** One client connection; key is the client's "ip_port". */
    protected class Conn {
        final Socket socket;
        final String key;
        volatile boolean login;

        Conn(Socket socket) {
            this.socket = socket;
            this.key = socket.getInetAddress().getHostAddress() + "_" + socket.getPort();
        }

        void send(JSONObject json) {
            write(this, frame(this, json));
        }

        void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    protected final JniEncrypt encrypt = new JniEncrypt();
    protected final List<Conn> conns = new CopyOnWriteArrayList<>();
    private final List<JSONObject> received = new CopyOnWriteArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private ServerSocket server;

    /** Answers a request (cmd other than 0): conn.send(reply(request, status)). */
    protected abstract void onRequest(Conn conn, JSONObject request) throws Exception;

    /** Listens on 127.0.0.1:port (0: any free port); returns the port. */
    public synchronized int start(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        thread(() -> {
            while (!server.isClosed()) {
                try {
                    Conn conn = new Conn(server.accept());
                    conns.add(conn);
                    thread(() -> serve(conn));
                } catch (IOException ignored) {
                }
            }
        });
        return server.getLocalPort();
    }

    public synchronized void stop() {
        try {
            if (server != null) {
                server.close();
            }
        } catch (IOException ignored) {
        }
        for (Conn conn : conns) {
            conn.close();
        }
    }

    public int port() {
        return server.getLocalPort();
    }

    /** Every request received so far (decrypted JSON, key exchanges included), oldest first. */
    public List<JSONObject> received() {
        return received;
    }

    /** The requests received so far with this cmd. */
    public int count(int cmd) {
        int n = 0;
        for (JSONObject json : received) {
            if (json.optInt("cmd", -1) == cmd) {
                n++;
            }
        }
        return n;
    }

    /** Drops every client connection (as a lost network would). */
    public void dropClients() {
        for (Conn conn : conns) {
            conn.close();
        }
    }

    /** The frame a client gets for this JSON (cmd 0 and 0x0B under the public key). */
    protected byte[] frame(Conn conn, JSONObject json) {
        byte[] data = json.toString().getBytes(StandardCharsets.UTF_8);
        int cmd = json.optInt("cmd");
        return encrypt.createProtocol(data, data.length, conn.key, cmd == 0 || cmd == 0x0B);
    }

    /** Writes bytes as they are: a frame, a part of one or several frames. */
    protected void write(Conn conn, byte[] bytes) {
        synchronized (conn) {
            try {
                OutputStream out = conn.socket.getOutputStream();
                out.write(bytes);
                out.flush();
            } catch (Exception e) {
                conn.close();
            }
        }
    }

    protected static JSONObject reply(JSONObject request, int status) throws Exception {
        JSONObject json = new JSONObject();
        json.put("cmd", request.optInt("cmd"));
        json.put("serial", request.optString("serial"));
        json.put("status", status);
        return json;
    }

    private void serve(Conn conn) {
        try {
            DataInputStream in = new DataInputStream(conn.socket.getInputStream());
            while (true) {
                byte[] head = new byte[4];
                in.readFully(head);
                int length = ((head[2] & 0xFF) << 8) | (head[3] & 0xFF);
                if (head[0] != 'h' || head[1] != 'd' || length < JniEncrypt.HEAD_LENGTH) {
                    break;
                }
                byte[] frame = new byte[length];
                System.arraycopy(head, 0, frame, 0, 4);
                in.readFully(frame, 4, length - 4);
                byte[] data = encrypt.analyseProtocol(frame, length, conn.key);
                if (data == null || data.length < 2) {
                    continue;
                }
                JSONObject request = new JSONObject(new String(data, StandardCharsets.UTF_8));
                received.add(request);
                if (request.optInt("cmd") == 0) {
                    StringBuilder key = new StringBuilder();
                    for (int i = 0; i < 16; i++) {
                        key.append(String.format("%02x", random.nextInt(256)));
                    }
                    JSONObject answer = reply(request, 0);
                    answer.put("key", key.toString());
                    conn.send(answer);
                    encrypt.setKey(conn.key, key.toString());
                } else {
                    onRequest(conn, request);
                }
            }
        } catch (Exception ignored) {
        } finally {
            conn.close();
            conns.remove(conn);
            encrypt.removeKey(conn.key);
        }
    }

    protected static void thread(Runnable runnable) {
        Thread thread = new Thread(runnable, "stand-in");
        thread.setDaemon(true);
        thread.start();
    }
}
