/*
 * Adds a header above and a footer below the wrapped list. It drives each through its own state
 * (INIT, PULL, RELEASE, DOING, DONE) from the vertical drag seen in dispatchTouchEvent. A downward
 * drag while the list is at its top moves the header; an upward drag at its bottom moves the
 * footer. Lifting past releaseDistance starts onRefresh or onLoadMore, and shorter drags just hide
 * the panel. The listener must later call refreshFinish or loadmoreFinish, which show the result
 * and hide the panel after a second. Until then, moves change neither panel.
 */
package com.msc.pullable;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.xmdol.R;

/**
 * 包着一个PullableListView：在顶部下拉超过一定距离后松开刷新(onRefresh)，在底部上拉超过一定距离后松开加载更多(onLoadMore)。
 * refreshFinish/loadmoreFinish：0成功，1失败，显示一会儿后收起头部/底部
 */
public class PullToRefreshLayout extends LinearLayout {

	public interface OnRefreshListener {
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}

	public static final int SUCCEED = 0;
	public static final int FAIL = 1;
	// 头部和底部的状态
	static final int INIT = 0;
	static final int PULL = 1;
	static final int RELEASE = 2;
	static final int DOING = 3;
	static final int DONE = 4;
	/**
	 * Header and footer states are kept separately; each returns to INIT only through hide.
	 */
	private int headState = INIT;
	private int footState = INIT;

	private OnRefreshListener mListener;
	private PullableListView pullableView;
	private View headView, footView;
	private TextView headState_tv, footState_tv;
	private float downY;
	// 松开即刷新/加载的距离
	private float releaseDistance;

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// 60 dp converted to pixels, so the trigger is the same physical length at any density; at
		// density 2 it is 120 px.
		releaseDistance = 60 * context.getResources().getDisplayMetrics().density;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The first child in the layout XML must be a PullableListView. The header is then
		// inserted at index 0 and the footer appended, giving the order header, list, footer.
		pullableView = (PullableListView) getChildAt(0);
		headView = inflate(getContext(), R.layout.refresh_head, null);
		footView = inflate(getContext(), R.layout.load_more, null);
		headState_tv = (TextView) headView.findViewById(R.id.state_tv);
		footState_tv = (TextView) footView.findViewById(R.id.loadstate_tv);
		addView(headView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(footView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// Both panels start GONE, so they take no space until a drag shows them.
		headView.setVisibility(View.GONE);
		footView.setVisibility(View.GONE);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// The distance is measured from the last ACTION_DOWN, not the previous move, so the
			// state reflects the whole drag. At density 2, 150 px down at the list top gives
			// RELEASE and 80 px gives PULL.
			float dy = ev.getY() - downY;
			if (headState == DOING || footState == DOING) {
				break;
			}
			if (dy > 0 && pullableView.canPullDown()) {
				headState = dy > releaseDistance ? RELEASE : PULL;
				headState_tv.setText(headState == RELEASE ? R.string.release_to_refresh : R.string.pull_to_refresh);
				headView.setVisibility(View.VISIBLE);
			} else if (dy < 0 && pullableView.canPullUp()) {
				footState = -dy > releaseDistance ? RELEASE : PULL;
				footState_tv.setText(footState == RELEASE ? R.string.release_to_load : R.string.pullup_to_load);
				footView.setVisibility(View.VISIBLE);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// ACTION_CANCEL is handled like UP, so an interrupted drag past the threshold still
			// starts the request. Without a listener the panel stays DOING until a finish call
			// arrives.
			if (headState == RELEASE) {
				headState = DOING;
				headState_tv.setText(R.string.refreshing);
				if (mListener != null) {
					mListener.onRefresh(this);
				}
			} else if (headState == PULL) {
				hide(true);
			}
			if (footState == RELEASE) {
				footState = DOING;
				footState_tv.setText(R.string.loading);
				if (mListener != null) {
					mListener.onLoadMore(this);
				}
			} else if (footState == PULL) {
				hide(false);
			}
			break;
		}
		// The event is always passed on, so the list still receives every touch; this layout never
		// consumes one itself.
		return super.dispatchTouchEvent(ev);
	}

	/** 刷新结束，0成功，1失败 */
	public void refreshFinish(int refreshResult) {
		// A finish that arrives when no refresh is running is ignored, so a late or repeated call
		// cannot reopen a hidden header.
		if (headState != DOING) {
			return;
		}
		headState = DONE;
		// Any value other than SUCCEED shows the failure text.
		headState_tv.setText(refreshResult == SUCCEED ? R.string.refresh_succeed : R.string.refresh_fail);
		hideLater(true);
	}

	/** 加载结束，0成功，1失败 */
	public void loadmoreFinish(int refreshResult) {
		if (footState != DOING) {
			return;
		}
		footState = DONE;
		footState_tv.setText(refreshResult == SUCCEED ? R.string.load_succeed : R.string.load_fail);
		hideLater(false);
	}

	private void hideLater(final boolean head) {
		// The result text stays visible for 1000 ms before hide resets the state to INIT.
		postDelayed(new Runnable() {
			@Override
			public void run() {
				hide(head);
			}
		}, 1000);
	}

	private void hide(boolean head) {
		if (head) {
			headState = INIT;
			headView.setVisibility(View.GONE);
		} else {
			footState = INIT;
			footView.setVisibility(View.GONE);
		}
	}
}
