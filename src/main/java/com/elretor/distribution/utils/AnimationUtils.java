/*
 * Applies one of two transition animation pairs to an activity; overridePendingTransition only
 * takes effect when called right after startActivity or finish.
 */
package com.elretor.distribution.utils;

import android.app.Activity;

import com.elretor.distribution.R;

public class AnimationUtils {

	/**
	 * 场景切换效果
	 * 
	 * @param activity
	 */
	public static void switchActivity(Activity activity) {
		activity.overridePendingTransition(R.anim.push_left_in,
				R.anim.push_left_out);
	}
	
	public static void switchActivityFade(Activity activity) {
		activity.overridePendingTransition(R.anim.fade, R.anim.hold);
	}

}
