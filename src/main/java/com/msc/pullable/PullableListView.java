/*
 * Reports to the pull layout whether the list is scrolled exactly to its top or bottom edge,
 * treating an empty list as both.
 */
package com.msc.pullable;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 告诉PullToRefreshLayout列表是否已在顶部（可下拉）或底部（可上拉）
 */
public class PullableListView extends ListView {

	public PullableListView(Context context) {
		super(context);
	}

	public PullableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean canPullDown() {
		if (getCount() == 0) {
			return true;
		}
		// The first adapter item must be on screen with its top not above the list's edge; a
		// partly scrolled first row returns false.
		return getFirstVisiblePosition() == 0 && getChildCount() > 0
				&& getChildAt(0).getTop() >= 0;
	}

	public boolean canPullUp() {
		if (getCount() == 0) {
			return true;
		}
		return getLastVisiblePosition() == getCount() - 1 && getChildCount() > 0
				&& getChildAt(getChildCount() - 1).getBottom() <= getHeight();
	}
}
