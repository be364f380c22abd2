/*
 * Builds the personal page for FrameActivity: a settings button and two tabbed lists of viewing
 * history, for videos and for articles. GetView inflates the layout, wires the listeners and then
 * calls initData. initData reloads both lists from the "LOOK_VIDEO" and "LOOK_TEXT" keys, sorts
 * them newest first and sets fresh adapters. initData uses the list views, so it can only run
 * after GetView; FrameActivity calls it again on page selection and in onResume.
 */
package com.example.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.activity.SettingActivity;
import com.example.activity.TextWebviewActivity;
import com.example.activity.VideoAndroidActivity;
import com.example.adapter.SurperTextListAdapter;
import com.example.adapter.SurperVideoListAdapter;
import com.example.entity.SurperTextEntity;
import com.example.entity.SurperVideoEntity;
import com.example.xmdol.R;
import com.example.xmdol.ThisTool;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

//个人页：视频和文章的浏览记录，设置
public class PersonPageView extends LinearLayout implements View.OnClickListener {

	Context context;
	ImageView person_setting;
	TextView video_lookhistory_tv, text_lookhistory_tv;
	ListView video_lookhistory_listview, text_lookhistory_listview;
	List<SurperVideoEntity> videoEntities;
	List<SurperTextEntity> textEntities;

	/**
	 * mPager is accepted but not kept.
	 */
	public PersonPageView(Context context, ViewPager mPager) {
		super(context);
		this.context = context;
	}

	public View GetView() {
		// Inflated with a null root, so the page is not added to this LinearLayout; FrameActivity
		// puts the returned view into the pager.
		View view = inflate(context, R.layout.personpage, null);
		person_setting = (ImageView) view.findViewById(R.id.person_setting);
		video_lookhistory_tv = (TextView) view.findViewById(R.id.video_lookhistory_tv);
		text_lookhistory_tv = (TextView) view.findViewById(R.id.text_lookhistory_tv);
		video_lookhistory_listview = (ListView) view.findViewById(R.id.video_lookhistory_listview);
		text_lookhistory_listview = (ListView) view.findViewById(R.id.text_lookhistory_listview);
		person_setting.setOnClickListener(this);
		video_lookhistory_tv.setOnClickListener(this);
		text_lookhistory_tv.setOnClickListener(this);
		video_lookhistory_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(context, VideoAndroidActivity.class);
				Bundle bundle = new Bundle();
				// Indexes the list that initData loaded last, which is the same list the current
				// adapter shows, so positions line up.
				bundle.putParcelable("videoEntity", videoEntities.get(position));
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});
		text_lookhistory_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(context, TextWebviewActivity.class);
				Bundle bundle = new Bundle();
				// Only the TextEntity fields are written to the parcel, because writeToParcel is
				// inherited; userLookTime stays behind.
				bundle.putParcelable("textEntity", textEntities.get(position));
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});
		// Loads the history once while the view is built; later refreshes come from FrameActivity.
		initData();
		return view;
	}

	/** 重新读出浏览记录，最近看的在前 */
	public void initData() {
		videoEntities = ThisTool.getAllObjectPre(context, "LOOK_VIDEO");
		textEntities = ThisTool.getAllObjectPre(context, "LOOK_TEXT");
		// Comparing b with a reverses the order, so later times come first. The zero-padded
		// fixed-width time format makes string order match time order, and entries with the ""
		// default sort last.
		Collections.sort(videoEntities, new Comparator<SurperVideoEntity>() {
			public int compare(SurperVideoEntity a, SurperVideoEntity b) {
				return b.getUserLookTime().compareTo(a.getUserLookTime());
			}
		});
		Collections.sort(textEntities, new Comparator<SurperTextEntity>() {
			public int compare(SurperTextEntity a, SurperTextEntity b) {
				return b.getUserLookTime().compareTo(a.getUserLookTime());
			}
		});
		// New adapters are set instead of notifying the old ones, because initData replaces the
		// list objects each time.
		video_lookhistory_listview.setAdapter(new SurperVideoListAdapter(context, videoEntities));
		text_lookhistory_listview.setAdapter(new SurperTextListAdapter(context, textEntities));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.person_setting:
			context.startActivity(new Intent(context, SettingActivity.class));
			break;
		case R.id.video_lookhistory_tv:
			showTab(true);
			break;
		case R.id.text_lookhistory_tv:
			showTab(false);
			break;
		}
	}

	/** 两个标签，和搜索页一样 */
	private void showTab(boolean video) {
		// Only visibility and colours change; both lists stay loaded.
		video_lookhistory_listview.setVisibility(video ? View.VISIBLE : View.GONE);
		text_lookhistory_listview.setVisibility(video ? View.GONE : View.VISIBLE);
		video_lookhistory_tv.setBackgroundColor(Color.parseColor(video ? "#ffffff" : "#aaaaaa"));
		video_lookhistory_tv.setTextColor(Color.parseColor(video ? "#666666" : "#ffffff"));
		text_lookhistory_tv.setBackgroundColor(Color.parseColor(video ? "#aaaaaa" : "#ffffff"));
		text_lookhistory_tv.setTextColor(Color.parseColor(video ? "#ffffff" : "#666666"));
	}
}
