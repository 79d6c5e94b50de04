/*
 * Keeps a static stack of live activities, filled by BaseActivity.onCreate and emptied through
 * removeActivity in its onDestroy, and offers lookups and bulk finishing over it. addActivity
 * skips an activity whose simple class name is already on the stack. Removing by instance or by
 * class also finishes the activity. removeAllActivity finishes every entry and clears the stack.
 * All state is static; the singleton exists only to reach the two instance methods.
 */
package com.calmeto.smartclient.thirdsdk.push;

import android.app.Activity;

import com.calmeto.smartclient.utils.L;

import java.util.ArrayList;
import java.util.Stack;

/**
 * 应用程序Activity管理类
 */
public class AppManager {

    /**
     * Insertion order is kept, so lastElement is the most recently added activity still on the
     * stack. Being static, the entries live as long as the process.
     */
    private static Stack<Activity> activityStack = new Stack<>();

    private static AppManager instance;

    private AppManager() {
    }

    /**
     * 单一实例
     */
    public static AppManager getInstance() {
        // Created lazily on the first call; the instance holds no fields of its own.
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    /**
     * 往栈中加入activity
     *
     * @param activity activity
     */
    public static void addActivity(Activity activity) {
        if (activity != null) {
            boolean isExist = false;
            try {
                for (int i = 0; i < activityStack.size(); i++) {
                    Activity a = activityStack.get(i);
                    L.e("入栈》》》》" + a.getClass().getSimpleName());
                    // Matching uses the simple class name, not the instance. Opening the same
                    // activity class twice therefore leaves only the first instance on the stack,
                    // and a same-named class from another package is also treated as present.
                    if (null != a && a.getClass().getSimpleName().equals(activity.getClass().getSimpleName())) {
                        isExist = true;
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!isExist) {
                L.e("入栈》》》》》》：" + activity.getClass().getSimpleName());
                activityStack.add(activity);
            }
        }
    }

    /**
     * 移除栈中对应activity
     *
     * @param activity activity
     */
    public static void removeFromStack(Activity activity) {
        if (activity != null) {
            try {
                for (int i = 0; i < activityStack.size(); i++) {
                    Activity a = activityStack.get(i);
                    L.e("入栈》》》》" + a.getClass().getSimpleName());
                    // Any entry with the same simple name triggers remove(activity), which removes
                    // by instance. An instance that was never added, for example the second copy
                    // skipped by addActivity, leaves the stack unchanged.
                    if (null != a && a.getClass().getSimpleName().equals(activity.getClass().getSimpleName())) {
                        activityStack.remove(activity);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 返回当前activity
     *
     * @return Activity
     */
    public static Activity getCurrentActivity() {
        Activity activity = null;
        try {
            // lastElement throws on an empty stack; the catch turns that into a null return, so
            // callers must handle null.
            activity = activityStack.lastElement();
            L.e("无可用更新当前Activity" + activity.getLocalClassName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return activity;
    }

    /**
     * 返回指定activity
     */
    public static Activity getActivity(Class<?> cls) {
        try {
            if (activityStack != null && cls != null) {
                for (Activity activity : activityStack) {
                    // Uses an exact class match, unlike addActivity's simple-name check. Returns
                    // the oldest matching entry, or null.
                    if (activity.getClass().equals(cls)) {
                        return activity;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * 只留下该activity 其他都finish
     */
    public static void finishOthersActivity(Class<?> cls) {
        if (activityStack != null && cls != null) {
            // Other activities are finished but stay on the stack; each entry leaves only when
            // removeActivity is called for it, as BaseActivity.onDestroy does.
            for (Activity activity : activityStack) {
                if (!activity.getClass().equals(cls)) {
                    activity.finish();
                }
            }
        }
    }

    /**
     * 移除指定activity
     */
    public void removeActivity(Activity activity) {
        if (activity != null) {
            try {
                // When BaseActivity.onDestroy calls this again after a finish from here, the
                // instance is already gone and nothing more is removed.
                activityStack.remove(activity);
                activity.finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 移除指定activity
     */
    public void removeActivity(Class<?> cls) {
        if (cls != null) {
            // 遍历副本，避免移除时修改正在遍历的栈
            for (Activity activitys : new ArrayList<>(activityStack)) {
                if (activitys.getClass().equals(cls)) {
                    removeActivity(activitys);
                }
            }
        }
    }

    /**
     * 移除栈中所有activity
     */
    public static void removeAllActivity() {
        int size = activityStack.size();

        // The size is read once, and the loop only asks each entry to finish. clear then empties
        // the stack in one step, instead of waiting for each onDestroy.
        for (int i = 0; i < size; i++) {
            if (null != activityStack.get(i)) {
                L.e("移除activity****************:" + activityStack.get(i).getLocalClassName());
                activityStack.get(i).finish();
            }
        }
        activityStack.clear();
    }

    /**
     * 关闭应用程序
     */
    public static void AppExit() {
        try {
            removeAllActivity();
            // System.exit(0) ends the process right after the finish requests, so the activities'
            // onDestroy may not run.
            System.exit(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
