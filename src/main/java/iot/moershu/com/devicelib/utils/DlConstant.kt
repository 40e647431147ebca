/*
 * Holds constants shared across the device module. These are numeric codes 1 to 11 for device
 * function keys, action strings for rename and delete events, the string keys that the health
 * record screens use for extras and arguments, and a loading delay.
 */
package iot.moershu.com.devicelib.utils

object DlConstant {

    /**关于是否是测试的变量**/
    const val IS_DEMO=false
    /**功能键对应的值**/
    const val TYPE_FOR_HAUNCH_CLEAN=1
    const val TYPE_FOR_WOMAN_CLEAN=2
    const val TYPE_FOR_SPECIAL_CLEAN=3
    const val TYPE_FOR_SPA_CLEAN=4
    const val TYPE_FOR_CHILD_CLEAN=5
    const val TYPE_FOR_DRY=6
    const val TYPE_FOR_ONE_KEY_AUTO=7
    const val TYPE_FOR_PUSH_WATER=8
    const val TYPE_FOR_SWITCH_COVER=9
    const val TYPE_FOR_SWITCH_RING=10
    const val TYPE_FOR_STOP=11


    /**发送事件的事件码**/
    const val EVENT_ACTION_FOR_RENAME_DEVICE_SUCCESSFULLY="iot.moershu.com.action.EVENT_ACTION_FOR_RENAME_DEVICE_SUCCESSFULLY"
    const val EVENT_ACTION_FOR_DELETE_DEVICE_SUCCESSFULLY="iot.moershu.com.action.EVENT_ACTION_FOR_DELETE_DEVICE_SUCCESSFULLY"
    /**
     * Both measure-result keys serve as extras when a health record list screen opens the detail
     * screen, one carrying the record's v value and one its formatted time.
     */
    const val KEY_FOR_MEASURE_RESULT="iot.moershu.com.action.KEY_FOR_MEASURE_RESULT"
    const val KEY_FOR_MEASURE_RESULT_CREATE_TIME="iot.moershu.com.action.KEY_FOR_MEASURE_RESULT_CREATE_TIME"
    /**
     * This key holds the boolean that the fragment's factory writes and that lazyLoad passes on to
     * the view model.
     */
    const val KEY_FOR_IS_MY_HEALTH_RECORD="iot.moershu.com.action.KEY_FOR_IS_MY_HEALTH_RECORD"

    /**
     * The value is in milliseconds, so 1000L is one second.
     */
    const val LOADING_DELAY_MILLS=1000L







}
