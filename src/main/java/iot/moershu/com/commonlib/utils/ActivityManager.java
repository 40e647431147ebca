package iot.moershu.com.commonlib.utils;

import java.util.ArrayList;
import java.util.Stack;

import iot.moershu.com.commonlib.base.BaseActivity;

/**
 * The app's own activity stack: every BaseActivity adds itself in onCreate and removes itself in
 * onDestroy, so the last one added is the current screen.
 */
public class ActivityManager
{

    private static ActivityManager manager;

    private final Stack<BaseActivity<?>> activityStack = new Stack<>();

    private ActivityManager()
    {
    }

    /**
     * Synchronized, so two threads asking at once still get one instance.
     */
    public static synchronized ActivityManager getManager()
    {
        if (manager == null)
        {
            manager = new ActivityManager();
        }
        return manager;
    }

    public void addActivity(BaseActivity<?> activity)
    {
        activityStack.add(activity);
    }

    public void removeActivity(BaseActivity<?> activity)
    {
        // Removes the first equal entry; an activity that is not on the stack leaves it unchanged.
        activityStack.remove(activity);
    }

    /**
     * The activity added last, or null when none is open.
     */
    public BaseActivity<?> getCurrentActivity()
    {
        return activityStack.isEmpty() ? null : activityStack.lastElement();
    }

    /**
     * Finishes every activity on the stack. One started just before this call is not on it yet,
     * so it stays.
     */
    public void closeAllActivity()
    {
        // Loops over a copy, so a removeActivity during the loop cannot break the iteration.
        for (BaseActivity<?> activity : new ArrayList<>(activityStack))
        {
            activity.finish();
        }
        // Cleared at once; each later removeActivity from onDestroy then finds nothing.
        activityStack.clear();
    }
}
