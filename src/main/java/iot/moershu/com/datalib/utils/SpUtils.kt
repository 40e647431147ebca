/*
 * Stores app settings and session values in a private SharedPreferences file named after the last
 * segment of the package name. init must run before any other member, because every read and write
 * goes through the sp getter, which uses the lateinit context and looks the file up on each
 * access. Named getters and setters cover fixed keys with defaults, the properties delegate to
 * them, and put, the typed getters, remove, clear and contains work on any key. Every write uses
 * apply, so it is committed asynchronously, without reporting failure to the caller.
 */
package iot.moershu.com.datalib.utils

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import java.util.UUID

object SpUtils {
    private const val SP_KEY_FOR_FIRST_LAUNCH = "iot.moershu.com.sp.SP_KEY_FOR_FIRST_LAUNCH"
    private const val SP_KEY_FOR_ACCOUNT = "iot.moershu.com.sp.SP_KEY_FOR_ACCOUNT"
    private const val SP_KEY_FOR_PASSWORD = "iot.moershu.com.sp.SP_KEY_FOR_PASSWORD"
    private const val SP_KEY_FOR_ENVIRONMENT = "iot.moershu.com.sp.SP_KEY_FOR_ENVIRONMENT"
    private const val SP_KEY_FOR_ACCESS_TOKEN = "iot.moershu.com.sp.SP_KEY_FOR_ACCESS_TOKEN"
    private const val SP_KEY_FOR_REFRESH_TOKEN = "iot.moershu.com.sp.SP_KEY_FOR_REFRESH_TOKEN"
    private const val SP_KEY_FOR_PHONE_RANDOM_UUID = "iot.moershu.com.sp.SP_KEY_FOR_PHONE_RANDOM_UUID"

    /**
     * Accessing sp before init throws UninitializedPropertyAccessException.
     */
    private lateinit var spContent: Context
    private var spFileName: String = ""

    private val sp: SharedPreferences
        get() {
            return spContent.getSharedPreferences(spFileName, Context.MODE_PRIVATE)
        }

    fun init(context: Context) {
        spContent = context
        // 以包名的最后一段作为文件名
        val split = context.packageName.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        spFileName = split[split.size - 1]
    }

    // 属性写法，与下面的 getX()/setX() 读写同一项
    @get:JvmName("isFirstLaunchValue") @set:JvmName("isFirstLaunchValue") var isFirstLaunch: Boolean get() = isFirstLaunch(); set(v) = setFirstLaunch(v)
    @get:JvmName("account") @set:JvmName("account") var account: String get() = getAccount(); set(v) = setAccount(v)
    @get:JvmName("password") @set:JvmName("password") var password: String get() = getPassword(); set(v) = setPassword(v)
    @get:JvmName("accessToken") @set:JvmName("accessToken") var accessToken: String get() = getAccessToken(); set(v) = setAccessToken(v)
    @get:JvmName("refreshToken") @set:JvmName("refreshToken") var refreshToken: String get() = getRefreshToken(); set(v) = setRefreshToken(v)

    fun getAll(): Map<String, *> {
        return sp.all
    }

    fun isFirstLaunch(): Boolean {
        // A key that was never written counts as a first launch.
        return sp.getBoolean(SP_KEY_FOR_FIRST_LAUNCH, true)
    }

    fun setFirstLaunch(isFirst: Boolean) {
        sp.edit().putBoolean(SP_KEY_FOR_FIRST_LAUNCH, isFirst).apply()
    }

    fun getAccount(): String {
        // With a non-null default, a missing key returns the empty string, so the result is never
        // null here.
        return sp.getString(SP_KEY_FOR_ACCOUNT, "")!!
    }

    fun setAccount(account: String) {
        sp.edit().putString(SP_KEY_FOR_ACCOUNT, account).apply()
    }

    fun getPassword(): String {
        return sp.getString(SP_KEY_FOR_PASSWORD, "")!!
    }

    fun setPassword(password: String) {
        sp.edit().putString(SP_KEY_FOR_PASSWORD, password).apply()
    }

    fun getEnvType(): Int {
        // Returns 2 until setEnvType has been called.
        return sp.getInt(SP_KEY_FOR_ENVIRONMENT, 2)
    }

    fun setEnvType(envType: Int) {
        sp.edit().putInt(SP_KEY_FOR_ENVIRONMENT, envType).apply()
    }

    fun getAccessToken(): String {
        return sp.getString(SP_KEY_FOR_ACCESS_TOKEN, "")!!
    }

    fun setAccessToken(accessToken: String) {
        sp.edit().putString(SP_KEY_FOR_ACCESS_TOKEN, accessToken).apply()
    }

    fun getRefreshToken(): String {
        return sp.getString(SP_KEY_FOR_REFRESH_TOKEN, "")!!
    }

    fun setRefreshToken(refreshToken: String) {
        sp.edit().putString(SP_KEY_FOR_REFRESH_TOKEN, refreshToken).apply()
    }

    fun getPhoneUuid(): String {
        var phoneUuid = sp.getString(SP_KEY_FOR_PHONE_RANDOM_UUID, "")!!
        // The UUID is made on the first call and stored; later calls return the stored one until
        // remove or clear deletes the key, after which a new UUID is made.
        if (TextUtils.isEmpty(phoneUuid)) {
            phoneUuid = UUID.randomUUID().toString()
            sp.edit().putString(SP_KEY_FOR_PHONE_RANDOM_UUID, phoneUuid).apply()
        }
        return phoneUuid
    }

    /**
     * 存储
     */
    fun put(key: String, `object`: Any) {
        val editor = sp.edit()
        // Types are tested in this order; anything else, such as a Double 1.5, is saved as the
        // string "1.5" and must be read back with getString.
        when (`object`) {
            is String -> {
                editor.putString(key, `object`)
            }
            is Int -> {
                editor.putInt(key, `object`)
            }
            is Boolean -> {
                editor.putBoolean(key, `object`)
            }
            is Float -> {
                editor.putFloat(key, `object`)
            }
            is Long -> {
                editor.putLong(key, `object`)
            }
            else -> {
                editor.putString(key, `object`.toString())
            }
        }
        editor.apply()
    }

    /**
     * 获取保存的数据
     */
    fun getInt(key: String, defaultVal: Int): Int {
        // SharedPreferences throws ClassCastException when the stored value under the key has a
        // different type, for example a String read through getInt.
        return sp.getInt(key, defaultVal)
    }

    fun getLong(key: String, defaultVal: Int): Long {
        // The Int default is widened, so a default of 5 returns 5L for a missing key.
        return sp.getLong(key, defaultVal.toLong())
    }

    fun getString(key: String, defaultVal: String): String? {
        // The caller's default is returned when the key is missing.
        return sp.getString(key, defaultVal)
    }

    fun getBoolean(key: String, defaultVal: Boolean): Boolean {
        return sp.getBoolean(key, defaultVal)
    }

    fun getFloat(key: String, defaultVal: Float): Float {
        return sp.getFloat(key, defaultVal)
    }

    /**
     * 移除某个key值已经对应的值
     */
    fun remove(key: String) {
        sp.edit().remove(key).apply()
    }

    /**
     * 清除所有数据
     */
    fun clear() {
        // This also deletes the first-launch flag, tokens and phone UUID, so isFirstLaunch returns
        // true again and getPhoneUuid makes a new UUID.
        sp.edit().clear().apply()
    }

    /**
     * 查询某个key是否存在
     */
    operator fun contains(key: String): Boolean {
        // Declared as an operator so Kotlin callers can write key in SpUtils.
        return sp.contains(key)
    }

}
