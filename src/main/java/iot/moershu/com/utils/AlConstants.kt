/*
 * Holds two compile-time constants: a one-second delay value and a demo flag.
 */
package iot.moershu.com.utils

object AlConstants {

    const val LOADING_DELAY_MILLS = 1000L

    const val IS_DEMO = false
}
