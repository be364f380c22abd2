/*
 * Hosts the four main pages in a ViewPager, with a tab bar and a sliding cursor under it. onCreate
 * builds each page view once and keeps it in views; MyPagerAdapter only adds and removes those
 * same View objects. Tab clicks and swipes both end in selectTab through the page change listener.
 * The personal page's history is reloaded whenever that page is selected and on every onResume.
 */
package com.example.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.view.IndexPageView;
import com.example.view.PersonPageView;
import com.example.view.TextPageView;
import com.example.view.VideoPageView;
import com.example.xmdol.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面：首页、视频、文章、个人四个页面和四个标签
 */
public class FrameActivity extends Activity {

	/**
	 * Set in onCreate to the most recently created FrameActivity and never cleared here.
	 */
	public static FrameActivity instance;

	ViewPager vPager;
	ImageView cursor;
	LinearLayout[] tabs = new LinearLayout[4];
	TextView[] tab_tvs = new TextView[4];
	List<View> views = new ArrayList<View>();
	PersonPageView personPageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.frame);
		instance = this;
		vPager = (ViewPager) findViewById(R.id.vPager);
		cursor = (ImageView) findViewById(R.id.cursor);
		int[] tabIds = { R.id.indexpage, R.id.videopage, R.id.textpage, R.id.oneselfpage };
		int[] tvIds = { R.id.indexpage_tv, R.id.videopage_tv, R.id.textpage_tv, R.id.oneselfpage_tv };
		// index is copied into a final local because the anonymous listener can only capture final
		// variables, not the loop counter.
		for (int i = 0; i < 4; i++) {
			final int index = i;
			tabs[i] = (LinearLayout) findViewById(tabIds[i]);
			tab_tvs[i] = (TextView) findViewById(tvIds[i]);
			tabs[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					vPager.setCurrentItem(index);
				}
			});
		}
		// Kept in a field, unlike the other pages, so that onPageSelected and onResume can call
		// initData on it.
		personPageView = new PersonPageView(this, vPager);
		// The order of these adds fixes page indices 0 to 3. It must match the tabIds order and
		// the position == 3 check below.
		views.add(new IndexPageView(this, vPager).GetView());
		views.add(new VideoPageView(this, vPager).GetView());
		views.add(new TextPageView(this, vPager).GetView());
		views.add(personPageView.GetView());
		vPager.setAdapter(new MyPagerAdapter());
		vPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Tab clicks change the page through setCurrentItem, so the tab colour and cursor
				// for both clicks and swipes are updated here in one place.
				selectTab(position);
				if (position == 3) {
					personPageView.initData();
				}
			}
		});
		// The listener does not fire for the page shown at start, so page 0 is styled by hand.
		selectTab(0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 从播放或文章页面回来时，个人页面的浏览记录要更新
		personPageView.initData();
	}

	/** 选中的标签文字变色，下方的游标移到它下面 */
	private void selectTab(int position) {
		for (int i = 0; i < 4; i++) {
			tab_tvs[i].setTextColor(Color.parseColor(i == position ? "#ff6600" : "#666666"));
		}
		// The cursor moves by a quarter of the screen width per tab. For example, on a
		// 1080-pixel-wide screen, position 2 gives 2 * 1080 / 4 = 540 px.
		cursor.setTranslationX(position * getResources().getDisplayMetrics().widthPixels / 4f);
	}

	class MyPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page View itself as its key, so comparing identities is
			// enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(views.get(position));
			return views.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Pages are never rebuilt; the same View is added back later by instantiateItem.
			container.removeView(views.get(position));
		}
	}
}
