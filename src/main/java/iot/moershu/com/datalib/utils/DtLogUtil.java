/*
 * Static helpers that send messages to android.util.Log behind one shared on/off flag, plus a
 * crash-log writer. Each public v/d/i/w/e method checks showLog and passes the tag (or
 * DEFAULT_TAG), the message and a LEVEL_ constant to the private showLog, which splits long text
 * into pieces before printing. syncIsDebug ties the flag to the app's debuggable bit, and until it
 * is called the flag stays true. saveLogToFile writes a StringBuilder to a timestamped file on
 * external storage from a background AsyncTask.
 */
package iot.moershu.com.datalib.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日志调试工具
 */

public class DtLogUtil {

    private static final String DEFAULT_TAG = "DtLog";

    /**
     * Shared by every print method and changed only by syncIsDebug, so calls made before
     * syncIsDebug always print.
     */
    private static boolean showLog = true;


    /**
     * Level codes passed to showLog that pick the Log method in its switch; a value outside 0-4
     * prints nothing.
     */
    private static final int LEVEL_VERBOSE = 0;
    private static final int LEVEL_DEBUG = 1;
    private static final int LEVEL_INFO = 2;
    private static final int LEVEL_WARN = 3;
    private static final int LEVEL_ERROR = 4;


    /**
     * 同步是否是debug模式
     *
     * @param context ctx
     */
    public static void syncIsDebug(Context context) {

        // Logging is on only when ApplicationInfo is present and its FLAG_DEBUGGABLE bit is set; a
        // null ApplicationInfo turns it off.
        showLog = (context.getApplicationInfo() != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);

    }


    /**
     * 打印verbose日志
     *
     * @param msg message
     */
    public static void v(String msg) {

        // showLog does not check the flag itself, so this guard is what silences output once
        // syncIsDebug has turned logging off.
        if (showLog) {

            showLog(DEFAULT_TAG, msg, LEVEL_VERBOSE);

        }

    }


    /**
     * 打印verbose日志
     *
     * @param tag log tag
     * @param msg message
     */
    public static void v(String tag, String msg) {

        if (showLog) {

            showLog(tag, msg, LEVEL_VERBOSE);

        }

    }


    /**
     * 打印debug日志
     *
     * @param msg message
     */
    public static void d(String msg) {

        if (showLog) {

            showLog(DEFAULT_TAG, msg, LEVEL_DEBUG);

        }

    }


    /**
     * 打印debug日志
     *
     * @param tag log tag
     * @param msg message
     */
    public static void d(String tag, String msg) {

        if (showLog) {

            showLog(tag, msg, LEVEL_DEBUG);

        }

    }


    /**
     * 打印info日志
     *
     * @param msg message
     */
    public static void i(String msg) {

        if (showLog) {

            showLog(DEFAULT_TAG, msg, LEVEL_INFO);

        }

    }


    /**
     * 打印info日志
     *
     * @param tag log tag
     * @param msg message
     */
    public static void i(String tag, String msg) {

        if (showLog) {

            showLog(tag, msg, LEVEL_INFO);

        }

    }


    /**
     * 打印warn日志
     *
     * @param msg message
     */
    public static void w(String msg) {

        if (showLog) {

            showLog(DEFAULT_TAG, msg, LEVEL_WARN);

        }

    }


    /**
     * 打印warn日志
     *
     * @param tag log tag
     * @param msg message
     */
    public static void w(String tag, String msg) {

        if (showLog) {

            showLog(tag, msg, LEVEL_WARN);

        }

    }


    /**
     * 打印error日志
     *
     * @param msg message
     */
    public static void e(String msg) {

        if (showLog) {

            showLog(DEFAULT_TAG, msg, LEVEL_ERROR);

        }

    }


    /**
     * 打印error日志
     *
     * @param tag log tag
     * @param msg message
     */
    public static void e(String tag, String msg) {

        if (showLog) {

            showLog(tag, msg, LEVEL_ERROR);

        }

    }


    /**
     * 打印日志，超长内容分段输出
     *
     * @param tag   log tag
     * @param msg   string
     * @param level log level
     */
    private static void showLog(String tag, String msg, int level) {

        // trim runs before splitting, so leading and trailing whitespace is dropped, and a null
        // msg throws NullPointerException here.
        msg = msg.trim();

        // Piece length shrinks as the tag grows: with DEFAULT_TAG (5 chars) each piece is 1996
        // chars, so a 5000-char message prints as 1996, 1996 and a final 1008.
        int segmentSize = 2001 - tag.length();

        // Each pass prints one full-size piece and removes it from msg; the rest, at most
        // segmentSize chars, is printed by the switch after the loop.
        while (msg.length() > segmentSize) {

            String logContent = msg.substring(0, segmentSize);

            msg = msg.substring(segmentSize);

            switch (level) {
                case LEVEL_VERBOSE:
                    Log.v(tag, logContent);
                    break;
                case LEVEL_DEBUG:
                    Log.d(tag, logContent);
                    break;
                case LEVEL_INFO:
                    Log.i(tag, logContent);
                    break;
                case LEVEL_WARN:
                    Log.w(tag, logContent);
                    break;
                case LEVEL_ERROR:
                    Log.e(tag, logContent);
                    break;
            }

        }

        switch (level) {
            case LEVEL_VERBOSE:
                Log.v(tag, msg);
                break;
            case LEVEL_DEBUG:
                Log.d(tag, msg);
                break;
            case LEVEL_INFO:
                Log.i(tag, msg);
                break;
            case LEVEL_WARN:
                Log.w(tag, msg);
                break;
            case LEVEL_ERROR:
                Log.e(tag, msg);
                break;
        }

    }

    /**
     * 存储崩溃日志
     *
     * @param logInfo 日志内容
     */
    public static void saveLogToFile(final StringBuilder logInfo) {

        @SuppressLint("SimpleDateFormat") final SimpleDateFormat sdf = new SimpleDateFormat("yyy-MM-dd HH:mm");

        // The builder is read when the task runs, not when this method is called, so changes the
        // caller makes afterwards can end up in the file.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {

                try {
                    long timeStamp = System.currentTimeMillis();

                    String date = sdf.format(new Date());

                    // The name holds both the minute-level date and the millisecond timestamp, so
                    // two saves in the same minute still get different files.
                    String fileName = "crash-" + date + "-" + timeStamp + ".log";

                    // When external storage is not mounted, nothing is written and nothing is
                    // logged.
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

                        String path = Environment.getExternalStorageDirectory() + "/crash/";

                        File file = new File(path);

                        if (!file.exists()) {

                            // The result of mkdirs is not checked; if the folder cannot be made,
                            // the FileOutputStream constructor throws and the catch below handles
                            // it.
                            file.mkdirs();

                        }

                        // getBytes uses the platform default charset. The file is closed even
                        // if write throws.
                        FileOutputStream fos = new FileOutputStream(path + fileName);

                        try {
                            fos.write(logInfo.toString().getBytes());
                        } finally {
                            fos.close();
                        }

                    }

                } catch (Exception e) {

                    // Goes through e(), so the failure is printed only while showLog is true.
                    DtLogUtil.e("an error occured while writing file..." + e.getMessage());

                }

                return null;

            }

        }.execute();

    }

}
