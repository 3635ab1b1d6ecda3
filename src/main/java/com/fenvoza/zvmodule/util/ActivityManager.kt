/*
 * Keeps weakly held activities in creation and resume order, fed by the lifecycle callbacks
 * BaseApp registers. It reports the last reachable activity as current.
 */
package com.fenvoza.zvmodule.util

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.lang.ref.WeakReference

/**
 * Activity 栈：记录当前在前台的 Activity
 */
class ActivityManager private constructor() : Application.ActivityLifecycleCallbacks {

    /**
     * Weak references keep the list from holding activities alive.
     */
    private val activities = mutableListOf<WeakReference<Activity>>()

    /** 最上层（最后创建且未销毁）的 Activity */
    val currentActivity: Activity?
        get() = activities.lastOrNull { it.get() != null }?.get()

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        activities.add(WeakReference(activity))
    }

    override fun onActivityResumed(activity: Activity) {
        // Removing first leaves one entry per activity: after A, then B, then A resumes again, the
        // order becomes B, A.
        activities.removeAll { it.get() == null || it.get() === activity }
        activities.add(WeakReference(activity))
    }

    override fun onActivityDestroyed(activity: Activity) {
        // Also drops references that have already been collected.
        activities.removeAll { it.get() == null || it.get() === activity }
    }

    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    companion object {
        private val instance = ActivityManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
