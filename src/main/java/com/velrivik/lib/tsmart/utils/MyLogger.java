/*
 * Writes SDK info logs to Android's Log under a fixed tag. mOpenLog in TSmartEnvironment is
 * checked on every call, so logging can be switched at runtime.
 */
package com.velrivik.lib.tsmart.utils;

import android.util.Log;

import com.velrivik.lib.tsmart.interfaces.TSmartEnvironment;

/**
 * SDK日志，只在 TSmartEnvironment.mOpenLog 打开时输出。
 */
public class MyLogger {

    private static MyLogger commLog;
    private final String tag;

    private MyLogger(String tag) {
        this.tag = tag;
    }

    /**
     * 通信日志
     */
    public static MyLogger commLog() {
        // Created on first use. The instance holds only its tag, so any instance logs the same
        // way.
        if (commLog == null) {
            commLog = new MyLogger("TSmartComm");
        }
        return commLog;
    }

    public void i(String msg) {
        if (TSmartEnvironment.mOpenLog) {
            Log.i(tag, msg);
        }
    }
}
