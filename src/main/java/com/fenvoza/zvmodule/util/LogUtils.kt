/*
 * Writes debug, error and info logs under one tag; a null message is logged as the text "null".
 */
package com.fenvoza.zvmodule.util

import android.util.Log

/**
 * 日志工具
 */
object LogUtils {
    private const val TAG = "newsclient"

    fun d(msg: String?) {
        Log.d(TAG, msg.toString())
    }

    fun e(msg: String?) {
        Log.e(TAG, msg.toString())
    }

    fun i(msg: String?) {
        Log.i(TAG, msg.toString())
    }
}
