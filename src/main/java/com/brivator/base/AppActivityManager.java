/*
 * Keeps a process-wide stack of live activities so the whole app can be closed at once.
 * BaseActivity pushes each screen in onCreate and removes it in onDestroy, and finishAllActivity
 * finishes every one still on the stack. The stack is static and getActivityStack returns it
 * directly, so callers see and can change the live list.
 */
package com.brivator.base;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Stack;

/**
 * 类描述：界面栈管理
 */
public class AppActivityManager {
    private static Stack<Activity> activityStack = new Stack<>();
    private static AppActivityManager instance;

    public static synchronized AppActivityManager getInstance() {
        if (instance == null) {
            instance = new AppActivityManager();
        }
        return instance;
    }

    public static Stack<Activity> getActivityStack() {
        return activityStack;
    }

    // 界面创建时入栈
    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    // 界面销毁时出栈
    public void removeActivity(Activity activity) {
        activityStack.remove(activity);
    }

    // 结束所有界面
    public void finishAllActivity() {
        // Loops over a copy so that removeActivity, reached through onDestroy, cannot change the
        // stack while the loop runs.
        for (Activity activity : new ArrayList<>(activityStack)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activityStack.clear();
    }

    // 退出应用：结束所有界面，进程由系统回收
    public void appExit() {
        finishAllActivity();
    }
}
