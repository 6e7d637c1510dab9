/*
 * getActivity() reads ActivityThread's mActivities by reflection and returns the first activity
 * not paused, or if there is none, the one with the highest creation number. Any reflection
 * failure gives null. Creation numbers are kept in a WeakHashMap with a counter. Lifecycle
 * callbacks are registered once per Application, so activities created later get higher numbers.
 */
package com.mobile.auth.gatewayauth.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * A stand-in for the number-auth (one-key phone login) SDK's reflection helper: getActivity() gives
 * the app's current Activity, read from android.app.ActivityThread's mActivities records. The one not
 * paused wins; when several are not paused (or none), the most recently created one wins, so an
 * activity calling it from its own onCreate gets itself.
 */
public class ReflectionUtils {

    // 各 Activity 的创建次序，越大越新
    private static final Map<Activity, Long> sOrder = new WeakHashMap<>();
    private static long sCount;
    private static WeakReference<Application> sApp = new WeakReference<>(null);

    public static Activity getActivity() {
        try {
            Class<?> threadClass = Class.forName("android.app.ActivityThread");
            Object thread = threadClass.getMethod("currentActivityThread").invoke(null);
            List<Object> records = new ArrayList<Object>(((Map<?, ?>) field(threadClass, thread, "mActivities")).values());
            // 首次见到的记录里，已 resume 的先编号：正在创建（onCreate 中）的那个算最新
            for (Object record : records) {
                Activity activity = (Activity) field(record.getClass(), record, "activity");
                if (activity != null && (Boolean) field(Activity.class, activity, "mResumed")) {
                    order(activity);
                }
            }
            Activity current = null;
            boolean currentPaused = true;
            long currentOrder = -1;
            for (Object record : records) {
                Activity activity = (Activity) field(record.getClass(), record, "activity");
                if (activity == null) {
                    continue;
                }
                boolean paused = (Boolean) field(record.getClass(), record, "paused");
                long order = order(activity);
                // 未暂停的优先，同样时取创建得最晚的
                if (current == null || (currentPaused && !paused) || (currentPaused == paused && order > currentOrder)) {
                    current = activity;
                    currentPaused = paused;
                    currentOrder = order;
                }
            }
            return current;
        } catch (Exception e) {
            return null;
        }
    }

    private static Object field(Class<?> cls, Object obj, String name) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(obj);
    }

    // 取创建次序：首次见到的记为最新；并监听此后创建的 Activity，按创建先后编号
    private static synchronized long order(Activity activity) {
        Application app = activity.getApplication();
        if (app != null && sApp.get() != app) {
            sApp = new WeakReference<>(app);
            app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity a, Bundle savedInstanceState) {
                    order(a);
                }

                @Override
                public void onActivityStarted(Activity a) {
                }

                @Override
                public void onActivityResumed(Activity a) {
                }

                @Override
                public void onActivityPaused(Activity a) {
                }

                @Override
                public void onActivityStopped(Activity a) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity a, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity a) {
                }
            });
        }
        Long order = sOrder.get(activity);
        if (order == null) {
            order = ++sCount;
            sOrder.put(activity, order);
        }
        return order;
    }
}
