/*
 * Starts Getui push when the process starts and turns activity start and stop callbacks into
 * foreground and background events on EventBus. The static push token is process-wide state
 * written through setPushToken and read through getPushToken. onCreate registers both push
 * services, then one lifecycle callback whose counter posts an ApplicationWindowEvent each time it
 * rises from zero or falls back to zero.
 */
package com.Dralenex.smartmini;

import Event.ApplicationWindowEvent;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.Dralenex.smartmini.Service.GTPushIntentService;
import com.Dralenex.smartmini.Service.GTPushService;
import com.igexin.sdk.PushManager;

import org.greenrobot.eventbus.EventBus;

/**
 * Starts Getui push and tells the floating camera window when the app leaves or returns to the
 * foreground.
 */
public class MainApplication extends Application {

    /**
     * Null until setPushToken is first called; being static, it holds one value for the whole
     * process.
     */
    private static String pushToken;

    public static void setPushToken(String clientId) {
        pushToken = clientId;
    }

    public static String getPushToken() {
        return pushToken;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        PushManager.getInstance().initialize(this, GTPushService.class);
        PushManager.getInstance().registerPushIntentService(this, GTPushIntentService.class);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            // Counts activities started but not yet stopped. With activities A and B: A starts (0
            // to 1, posts true), B starts (1 to 2), A stops (2 to 1), B stops (1 to 0, posts
            // false). Because B starts before A stops, switching between them never reaches zero.
            int startedCount = 0;

            @Override
            public void onActivityStarted(Activity activity) {
                // Post-increment compares the old count, so only the first activity to start posts
                // the foreground event.
                if (startedCount++ == 0) {
                    EventBus.getDefault().post(new ApplicationWindowEvent(true));
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Pre-decrement compares the new count, so only the last activity to stop posts
                // the background event.
                if (--startedCount == 0) {
                    EventBus.getDefault().post(new ApplicationWindowEvent(false));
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
