/*
 * Hands out random numeric serials and remembers recently used ones so that a serial is not
 * reissued too soon. Each remembered serial maps to a millisecond timestamp stored as a string,
 * and it expires once that timestamp is more than 70000 ms in the past. release saves the live
 * entries to shared preferences and init reloads them, so the record survives a restart.
 */
package com.velrivik.lib.tsmart.tcp;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.velrivik.lib.tsmart.tcp.other.ISerialManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Description:管理序列号，避免短时间内重复使用<br>
 */
public class SerialManager implements ISerialManager {

    private static SerialManager manager;
    /**
     * Serial mapped to timestamp text. getSerial stores the issue time plus 350000 ms, so a fresh
     * serial expires 420 s after issue; updateSerial resets the value to now, which leaves 70 s.
     */
    private Map<String, String> uselessSerials;
    private final int time = 70000;
    private Context context;

    private SerialManager() {
        uselessSerials = new HashMap<>();
    }

    static SerialManager getInstance() {
        if (manager == null) {
            synchronized (CommandManager.class) {
                if (manager == null) {
                    manager = new SerialManager();
                }
            }
        }
        return manager;
    }

    void init(Context context) {
        this.context = context;
        if (context != null) {
            SharedPreferences serials = context.getSharedPreferences("serials", Context.MODE_PRIVATE);
            Map<String, ?> all = serials.getAll();
            for (Map.Entry<String, ?> stringEntry : all.entrySet()) {
                // Entries less than 70 s old are kept, including the future-dated ones written by
                // getSerial; the stored copy is then cleared, and release writes it again.
                if (System.currentTimeMillis() - Long.valueOf((String) stringEntry.getValue()) < time) {
                    uselessSerials.put(String.valueOf(stringEntry.getKey()), "" + stringEntry.getValue());
                }
            }
            serials.edit().clear().apply();
            Log.i("test", "read uselessSerials:" + uselessSerials.size());
        }
    }

    void release() {
        if (context != null) {
            Log.i("test", "save uselessSerials:" + uselessSerials.size());
            SharedPreferences serials = context.getSharedPreferences("serials", Context.MODE_PRIVATE);
            for (Map.Entry<String, String> stringStringEntry : uselessSerials.entrySet()) {
                long age = System.currentTimeMillis() - Long.valueOf(stringStringEntry.getValue());
                if (age < time) {
                    serials.edit().putString(stringStringEntry.getKey(), stringStringEntry.getValue()).apply();
                }
            }
        }
    }

    @Override
    public String getSerial() {
        String serial = "0";
        for (int i = 0; i < 30; i++) {
            serial = "" + (long) (Math.random() * 2147483647 + 1);
            if (!uselessSerials.containsKey(serial)) {
                break;
            }
            try {
                Thread.sleep(3);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        uselessSerials.put(serial, String.valueOf(System.currentTimeMillis() + time * 5));
        // Expired entries are purged on every issue, so the map holds only recent serials.
        clearTimeoutSerials();
        return serial;
    }

    @Override
    public void updateSerial(String serial) {
        uselessSerials.put(serial, String.valueOf(System.currentTimeMillis()));
    }

    private void clearTimeoutSerials() {
        Iterator<Map.Entry<String, String>> iterator = uselessSerials.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> next = iterator.next();
            long age = System.currentTimeMillis() - Long.valueOf(next.getValue());
            if (age > time) {
                Log.i("test", "clearTimeoutSerials:");
                iterator.remove();
            }
        }
    }
}
