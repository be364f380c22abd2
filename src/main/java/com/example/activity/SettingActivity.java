/*
 * Shows the settings page. It fills in the cellphone, free storage and app version once in
 * onCreate, then routes row clicks to the user detail screen, the feedback screen or logout.
 * initView must run before initData and registerListener, because both use the views it looks up.
 * The two toggles only log their new state.
 */
package com.example.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.example.entity.UserEntity;
import com.example.msc.MyMessage;
import com.example.xmdol.R;

public class SettingActivity extends Activity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {
	ImageView back;
	Context context;
	ToggleButton go_allowAutoLoad, go_allowAutoPlay;
	RelativeLayout go_person_xiangxi, go_study, go_pushset, go_clearCache,
			go_fankui, go_about;
	TextView go_unlogin;
	/**
	 * Tag used for every Log call in this activity.
	 */
	static final String TAG = "SettingActivity中的操作";
	TextView banben_tv, cellphone_tv,availablesize_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		setContentView(R.layout.settingpage);
		context = this;
		initView();
		initData();
		registerListener();
	}

	private void initView() {
		banben_tv = (TextView) findViewById(R.id.banben_tv);
		cellphone_tv = (TextView) findViewById(R.id.cellphone_tv);
		// The cellphone text is set during view lookup, from the shared UserEntity.
		cellphone_tv.setText(UserEntity.getCellphone());
		availablesize_tv=(TextView) findViewById(R.id.availablesize_tv);
		back = (ImageView) findViewById(R.id.back);
		go_person_xiangxi = (RelativeLayout) findViewById(R.id.go_person_xiangxi);
		go_study = (RelativeLayout) findViewById(R.id.go_study);
		go_pushset = (RelativeLayout) findViewById(R.id.go_pushset);
		go_clearCache = (RelativeLayout) findViewById(R.id.go_clearCache);
		go_allowAutoLoad = (ToggleButton) findViewById(R.id.go_allowAutoLoad);
		go_allowAutoPlay = (ToggleButton) findViewById(R.id.go_allowAutoPlay);
		go_fankui = (RelativeLayout) findViewById(R.id.go_fankui);
		go_about = (RelativeLayout) findViewById(R.id.go_about);
		go_unlogin = (TextView) findViewById(R.id.go_unlogin);
	}

	private void initData() {
		availablesize_tv.setText(MyMessage.getSDAvailableSize(context)+"可用");
		banben_tv.setText("版本" + getVersion());
	}

	private void registerListener() {
		back.setOnClickListener(this);
		go_person_xiangxi.setOnClickListener(this);
		go_study.setOnClickListener(this);
		go_pushset.setOnClickListener(this);
		go_clearCache.setOnClickListener(this);
		go_fankui.setOnClickListener(this);
		go_about.setOnClickListener(this);
		go_unlogin.setOnClickListener(this);
		go_allowAutoLoad.setOnCheckedChangeListener(this);
		go_allowAutoPlay.setOnCheckedChangeListener(this);
	}
	/**
	 * 返回版本号
	 */
	public String getVersion() {
		// Reads versionName for this package from the package manager. Any failure returns "", so
		// the label then shows only the "版本" prefix.
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			return info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.go_person_xiangxi:
			Intent intent = new Intent(this, UserdetailActivity.class);
			startActivity(intent);

			break;
		case R.id.go_fankui:// 进入意见反馈页面
			Intent intent1 = new Intent(this, YijianfankuiActivity.class);
			startActivity(intent1);
			break;
		case R.id.go_unlogin:

			// Logout closes the activity held in FrameActivity.instance and then this one. If
			// instance is null, this line throws.
			FrameActivity.instance.finish();
			finish();
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The toggles only log their state; nothing is stored.
		switch (buttonView.getId()) {
		case R.id.go_allowAutoLoad:
			Log.i(TAG, "允许非wifi" + isChecked);
			break;
		case R.id.go_allowAutoPlay:
			Log.i(TAG, "允许自动播放" + isChecked);
			break;
		default:
			break;
		}
	}
}
