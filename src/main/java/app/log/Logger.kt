/*
 * Writes info and warning messages to logcat under one shared tag.
 */
package app.log

import android.util.Log

object Logger {
    const val TAG = "DeviceIntegrity"

    fun info(message: String) {
        Log.i(TAG, message)
    }

    fun warn(message: String) {
        Log.w(TAG, message)
    }
}
