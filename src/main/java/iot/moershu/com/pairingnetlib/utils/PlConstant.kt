/*
 * Holds the shared bundle keys, a loading delay and the EventBus action strings that the pairing
 * screens use. Senders and subscribers must use these exact strings to match.
 */
package iot.moershu.com.pairingnetlib.utils

object PlConstant {
    const val IS_DEMO = true
    const val KEY_FOR_PAIRING_WIFI_INFO = "iot.moershu.com.key.KEY_FOR_PAIRING_WIFI_INFO"
    const val KEY_FOR_PAIRING_DEVICE_UID = "iot.moershu.com.key.KEY_FOR_PAIRING_DEVICE_UID"
    /**
     * The value is one second, in milliseconds.
     */
    const val LOADING_DELAY_MILLS = 1*1000L
    // 配网完成
    const val EVENT_ACTION_FOR_ADD_DEVICE_HAS_FINISHED = "iot.moershu.com.action.EVENT_ACTION_FOR_ADD_DEVICE_HAS_FINISHED"
    // 配网失败，重试
    const val EVENT_ACTION_FOR_ADD_DEVICE_TRY_AGAIN = "iot.moershu.com.action.EVENT_ACTION_FOR_ADD_DEVICE_TRY_AGAIN"
}
