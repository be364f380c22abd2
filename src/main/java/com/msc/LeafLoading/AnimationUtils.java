/*
 * Builds a linear, full-turn rotation about a view's own centre, in either direction, with the
 * caller's duration, fill-after and repeat count.
 */
package com.msc.LeafLoading;

import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

/**
 * 绕中心旋转的动画
 */
public class AnimationUtils {

	/**
	 * @param isClockWise 是否顺时针
	 * @param duration 转一圈的毫秒数
	 * @param isFillAfter 结束后是否停在最后
	 * @param repeatCount 重复次数，-1一直转
	 */
	public static Animation initRotateAnimation(boolean isClockWise, long duration,
			boolean isFillAfter, int repeatCount) {
		// Pivots at 0.5 of the view's own width and height; the sign of the end angle picks the
		// direction.
		RotateAnimation animation = new RotateAnimation(0, isClockWise ? 360 : -360,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(duration);
		animation.setFillAfter(isFillAfter);
		animation.setRepeatCount(repeatCount);
		// Linear interpolation keeps the speed constant, so repeated turns join without easing at
		// each loop.
		animation.setInterpolator(new LinearInterpolator());
		return animation;
	}
}
