/*
 * Holds the application context for the process and tracks whether any activity is visible.
 * Setting context registers lifecycle callbacks that count started minus stopped activities, and
 * isInApp reads that count. Other managers read context from here, so it must be set first.
 */
package com.common.lib.manager

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle

class ConfigurationManager private constructor() {

    companion object {
        @Volatile
        private var instance: ConfigurationManager? = null
            /**
             * The second null check inside the lock keeps racing threads from creating two
             * instances.
             */
            @JvmName("getInstanceOrNull") get() {
                if (null == field) {
                    synchronized(this) {
                        if (null == field) {
                            field = ConfigurationManager()
                        }
                    }
                }
                return field
            }

        fun getInstance(): ConfigurationManager {
            return instance!!
        }
    }

    var context: Context? = null
        set(value) {
            field = value
            (value as Application).registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
                override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                }

                override fun onActivityStarted(activity: Activity) {
                    mActivityRecord++
                }

                override fun onActivityResumed(activity: Activity) {
                }

                override fun onActivityPaused(activity: Activity) {
                }

                override fun onActivityStopped(activity: Activity) {
                    mActivityRecord--
                }

                override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
                }

                override fun onActivityDestroyed(activity: Activity) {
                }
            })
        }

    /**
     * This is started minus stopped: two starts and one stop leave 1, so isInApp is true.
     */
    private var mActivityRecord = 0

    /**
     * 是否在前台
     * */
    val isInApp: Boolean get() = mActivityRecord > 0

}
