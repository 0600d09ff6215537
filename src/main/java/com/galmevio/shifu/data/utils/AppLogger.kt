package com.galmevio.shifu.data.utils

import android.util.Log
import com.google.gson.Gson

object AppLogger {
    private const val TAG = "Shifu"

    @JvmStatic
    fun e(throwable: Throwable) {
        Log.e(TAG, throwable.message, throwable)
    }

    @JvmStatic
    fun i(message: String) {
        Log.i(TAG, message)
    }

    @JvmStatic
    fun asJson(title: String, value: Any?) {
        Log.d(TAG, "$title: ${Gson().toJson(value)}")
    }

    /** There is no crash reporting service in this build: the error goes to the log. */
    @JvmStatic
    fun toCrashlytics(throwable: Throwable) {
        e(throwable)
    }
}
