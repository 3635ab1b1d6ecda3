/*
 * Publishes the Application as a global Context and registers the shared ActivityManager for
 * lifecycle callbacks.
 */
package com.fenvoza.zvmodule.base

import android.app.Application
import android.content.Context
import com.fenvoza.zvmodule.util.ActivityManager

/**
 * 应用基类：保存全局 Context，并登记 Activity 栈
 */
open class BaseApp : Application() {

    companion object {
        /**
         * Assigned in onCreate; reading it before then throws.
         */
        lateinit var contextExt: Context
    }

    override fun onCreate() {
        super.onCreate()
        contextExt = this
        registerActivityLifecycleCallbacks(ActivityManager.getInstance())
    }
}
