/*
 * Tracks live activities in creation order through the lifecycle callbacks. Only create and
 * destroy change the list; the other callbacks do nothing. Entries hold weak references, so the
 * list itself never keeps a destroyed activity in memory.
 */
package com.prirevik.fd.base.manger

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.lang.ref.WeakReference

/**
 * Knows the activity on top; the app's start registers it for the activity callbacks.
 */
class ActivityStackManager private constructor() : Application.ActivityLifecycleCallbacks {
    private val stack = ArrayList<WeakReference<Activity>>()

    /**
     * Returns the most recently created activity that is not yet destroyed, not necessarily the
     * one resumed. It is null when there is none or when that reference has already been
     * collected.
     */
    fun getCurrentAty(): Activity? = stack.lastOrNull()?.get()

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        stack.add(WeakReference(activity))
    }

    override fun onActivityDestroyed(activity: Activity) {
        // Also drops entries whose activity has already been collected.
        stack.removeAll { it.get() == null || it.get() === activity }
    }

    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    companion object {
        private val instance = ActivityStackManager()

        @JvmStatic
        fun getInstance(): ActivityStackManager = instance
    }
}
