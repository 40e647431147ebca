/*
 * Static logger that wraps android.util.Log. Each public method checks a flag taken from
 * AppUtils.isDebug, then passes tag, message and level to showLog. showLog cuts long messages into
 * pieces and writes each piece at the matching level. The one-argument variants use a fixed
 * default tag. saveLogToFile is separate: on a background task it writes the given text to a new
 * timestamped file in a crash folder on external storage.
 */
package iot.moershu.com.commonlib.utils;

import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import iot.moershu.com.datalib.utils.DtLogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogUtil
{

    /**
     * Evaluated once when the class loads, so every later call uses that same value.
     */
    private static boolean showLog = AppUtils.isDebug();

    private static final String DEFAULT_TAG = "xiaobing";

    /**
     * These levels only choose which Log method showLog calls. They are not compared against any
     * threshold.
     */
    private static final int LEVEL_VERBOSE = 0;
    private static final int LEVEL_DEBUG = 1;
    private static final int LEVEL_INFO = 2;
    private static final int LEVEL_WARN = 3;
    private static final int LEVEL_ERROR = 4;

    /**
     * VERBOSE
     */
    public static void v(String msg)
    {
        if (showLog)
        {
            showLog(DEFAULT_TAG, msg, LEVEL_VERBOSE);
        }
    }

    /**
     * VERBOSE
     */
    public static void v(String tag, String msg)
    {
        if (showLog)
        {
            showLog(tag, msg, LEVEL_VERBOSE);
        }
    }

    /**
     * DEBUG
     */
    public static void d(String msg)
    {
        if (showLog)
        {
            showLog(DEFAULT_TAG, msg, LEVEL_DEBUG);
        }
    }

    /**
     * DEBUG
     */
    public static void d(String tag, String msg)
    {
        if (showLog)
        {
            showLog(tag, msg, LEVEL_DEBUG);
        }
    }

    /**
     * INFO
     */
    public static void i(String msg)
    {
        if (showLog)
        {
            showLog(DEFAULT_TAG, msg, LEVEL_INFO);
        }
    }

    /**
     * INFO
     */
    public static void i(String tag, String msg)
    {
        if (showLog)
        {
            showLog(tag, msg, LEVEL_INFO);
        }
    }

    /**
     * WARN
     */
    public static void w(String msg)
    {
        if (showLog)
        {
            showLog(DEFAULT_TAG, msg, LEVEL_WARN);
        }
    }


    /**
     * WARN
     */
    public static void w(String tag, String msg)
    {
        if (showLog)
        {
            showLog(tag, msg, LEVEL_WARN);
        }
    }

    /**
     * ERROR
     */
    public static void e(String msg)
    {
        if (showLog)
        {
            showLog(DEFAULT_TAG, msg, LEVEL_ERROR);
        }

    }

    /**
     * ERROR
     */
    public static void e(String tag, String msg)
    {
        if (showLog)
        {
            showLog(tag, msg, LEVEL_ERROR);
        }
    }

    /**
     * 传入无限制的字符串
     *
     * @param tag   tag
     * @param msg   message
     * @param level 级别
     */
    private static void showLog(String tag, String msg, int level)
    {
        // 最长只能2000，保险处理
        msg = msg.trim();
        // Tag and msg must be non-null, since length and trim are called on them. The piece size
        // shrinks as the tag grows: with the 8-character default tag, each piece holds 2001 - 8 =
        // 1993 characters.
        int maxLength = 2001 - tag.length();
        // 剩余长度超过maxLength时分段打印
        while (msg.length() > maxLength)
        {
            // Trace: a 4000-character message with the default tag prints 1993 characters, then
            // another 1993, then the last 14 in the switch after the loop.
            String logContent = msg.substring(0, maxLength);
            // The rest is kept for the next pass. Once it fits, the loop ends and the final switch
            // prints it, even if trimming left it empty.
            msg = msg.substring(maxLength);
            // A level value that matches no case prints nothing for that piece.
            switch (level)
            {
                case LEVEL_VERBOSE:
                    android.util.Log.v(tag, logContent);
                    break;
                case LEVEL_DEBUG:
                    android.util.Log.d(tag, logContent);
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
        // 打印剩余内容
        switch (level)
        {
            case LEVEL_VERBOSE:
                android.util.Log.v(tag, msg);
                break;
            case LEVEL_DEBUG:
                android.util.Log.d(tag, msg);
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
     * 保存字符串到文件
     *
     * @param logInfo 要保存的日志内容
     */
    public static void saveLogToFile(final StringBuilder logInfo)
    {
        // Created on the calling thread and captured by the task. The minute-precision time plus
        // the millisecond timestamp makes file names differ between calls.
        SimpleDateFormat sdf = new SimpleDateFormat("yyy-MM-dd HH:mm");
        new AsyncTask<Void, Void, Void>()
        {

            @Override
            protected Void doInBackground(Void... params)
            {
                try
                {
                    long timestamp = System.currentTimeMillis();
                    String time = sdf.format(new Date());
                    // Gives names of the form crash-<formatted time>-<milliseconds>.log.
                    String fileName = "crash-" + time + "-" + timestamp + ".log";
                    // 如果系统的外部存储处于挂载状态
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
                    {
                        // Reached only when external storage is mounted. Otherwise the task
                        // returns without writing anything.
                        String path = Environment.getExternalStorageDirectory() + "/crash/";
                        File dir = new File(path);
                        if (!dir.exists())
                        {
                            // The result of mkdirs is not checked. If the folder is still missing,
                            // opening the stream throws and the catch below handles it.
                            dir.mkdirs();
                        }
                        // The stream is closed even if write throws. The exception is only logged.
                        try (FileOutputStream fos = new FileOutputStream(path + fileName))
                        {
                            // 把日志内容写入文件
                            fos.write(logInfo.toString().getBytes());
                        }
                    }
                }
                catch (Exception e)
                {
                    // Any failure is reported through DtLogUtil, not this class, and the caller is
                    // never told about it.
                    DtLogUtil.e("an error occured while writing file..." + e.getMessage());
                }
                return null;
            }
        }.execute();
    }

}
