/*
 * Lists the videos stored under the "DOWNED_VIDEO" preferences key and opens the player for a
 * tapped row. onCreate reads that list once through ThisTool.getAllObjectPre. The same list object
 * feeds both the adapter and the item click listener, so a row position always maps to the entity
 * shown in that row.
 */
package com.example.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.example.adapter.VideoListAdapter;
import com.example.entity.VideoEntity;
import com.example.xmdol.R;
import com.example.xmdol.ThisTool;

import java.util.List;

/**
 * 下载中心：已下载的视频，点击播放
 */
public class DownLoadCenterActivity extends Activity {

	ImageView back;
	ListView fileList_lv;
	List<VideoEntity> videoEntities;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or Android throws when the content
		// is already set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.downloadcenter);
		back = (ImageView) findViewById(R.id.back);
		fileList_lv = (ListView) findViewById(R.id.fileList_lv);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// This is read only once, so items saved while this screen is open don't appear until the
		// activity is created again.
		videoEntities = ThisTool.getAllObjectPre(this, "DOWNED_VIDEO");
		fileList_lv.setAdapter(new VideoListAdapter(this, videoEntities));
		fileList_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(DownLoadCenterActivity.this, VideoAndroidActivity.class);
				Bundle bundle = new Bundle();
				// position indexes videoEntities directly because the adapter was built on this
				// same list. VideoEntity is Parcelable, so it travels in the Bundle under
				// "videoEntity".
				bundle.putParcelable("videoEntity", videoEntities.get(position));
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}
}
