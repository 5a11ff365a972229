package com.elretor.distribution;

import android.app.Activity;

import java.util.Stack;

/**
 * Stack of the app's live activities, newest on top: the current one, the one under it, and
 * finishing them all to exit.
 */
public class AppManager {

	private static AppManager instance;
	private final Stack<Activity> activityStack = new Stack<Activity>();

	private AppManager() {
	}

	public static AppManager getInstance() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	public void removeActivity(Activity activity) {
		activityStack.remove(activity);
	}

	/** The activity on top of the stack, or null when none lives. */
	public Activity getCurrentActivity() {
		return activityStack.isEmpty() ? null : activityStack.lastElement();
	}

	/** The activity under the current one, or null. */
	public Activity getLastSecondActivity() {
		int size = activityStack.size();
		return size < 2 ? null : activityStack.get(size - 2);
	}

	public void AppExit() {
		for (Activity activity : activityStack) {
			activity.finish();
		}
		activityStack.clear();
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
