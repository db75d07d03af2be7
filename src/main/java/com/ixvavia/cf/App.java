/*
 * Counts the activities that are currently started, across the whole process, and posts a
 * StateEvent.getAppState on the default EventBus whenever that count crosses zero. It posts false
 * when the first activity starts and true when the last one stops. Only the start and stop
 * callbacks do any work.
 */
package com.ixvavia.cf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.ixvavia.cf.event.StateEvent;

import org.greenrobot.eventbus.EventBus;

public class App extends Application {
    /**
     * Number of activities that have passed onStart and not yet onStop; the lifecycle callbacks
     * run on the main thread.
     */
    private int startedActivities;

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                // Post-increment compares the old value, so only the step from 0 to 1 posts. When
                // one activity opens another, the new one starts before the old one stops, so the
                // count goes 1, 2, 1 and nothing is posted.
                if (startedActivities++ == 0) {
                    EventBus.getDefault().post(new StateEvent.getAppState(false));
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Pre-decrement compares the new value, so only the step from 1 to 0 posts.
                if (--startedActivities == 0) {
                    EventBus.getDefault().post(new StateEvent.getAppState(true));
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}
