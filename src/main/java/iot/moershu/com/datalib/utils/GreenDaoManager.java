/*
 * Lazily created singleton that opens the app database. init must be called first; it opens or
 * creates the version-1 database file through an empty DatabaseOpenHelper subclass.
 */
package iot.moershu.com.datalib.utils;

import android.content.Context;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;

/**
 * 数据库管理类
 */
public class GreenDaoManager {

    private static final String DB_NAME = "moershu.db";

    private static volatile GreenDaoManager instance;

    private Database database;

    private GreenDaoManager() {
    }

    public static GreenDaoManager getInstance() {
        // Double-checked locking; volatile lets other threads see a fully built instance.
        if (instance == null) {
            synchronized (GreenDaoManager.class) {
                if (instance == null) {
                    instance = new GreenDaoManager();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        DatabaseOpenHelper helper = new DatabaseOpenHelper(context.getApplicationContext(), DB_NAME, 1) {
        };
        database = helper.getWritableDb();
    }
}
