/*
 * Shows a video's details page in which playback happens in a WebView that loads a server player
 * page, with the video URL as a query parameter, alongside the same collection toggle as the
 * native player screen. onCreate reads the VideoEntity from the Intent, binds the views, then
 * initdata loads the page and queries the collection state. Server replies return through handler,
 * keyed by the three message codes, and the Back key first walks the WebView history before
 * closing the screen.
 */
package com.example.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.entity.UserEntity;
import com.example.entity.VideoEntity;
import com.example.msc.MyMessage;
import com.example.msc.Webview_controller;
import com.example.xmdol.R;
import com.msc.TCP.TCPClient_Post;

import java.text.MessageFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoWebviewActivity extends Activity implements OnClickListener{

	/**
	 * Request codes passed to TCPClient_Post.Post and matched in handler; the values match those
	 * used by the native player screen.
	 */
	static final int GetIsCollection_msgWhat=0;
	static final int DelCollection_msgWhat=1;
	static final int AddCollection_msgWhat=2;
	
	
	
	VideoEntity videoEntity;
	ImageView back;
	TextView title,download;
	TextView collection_tv,creattime_tv,num_tv,jianjie_tv;
	WebView videoPageWebView;
	ProgressBar myProgressBar;
	
	Context context;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.videopage_details);
		
		context=this;
		
		Intent intent=getIntent();
		// Precondition: the Intent must carry a parcelable VideoEntity under "videoEntity".
		videoEntity=(VideoEntity) intent.getExtras().getParcelable("videoEntity");
		
		
		// initview must run first, because initdata writes to the bound views and the WebView.
		initview();
		initdata();
	}
	
	private void initview() {
		back=(ImageView) findViewById(R.id.back);
		title=(TextView) findViewById(R.id.title);
		download=(TextView) findViewById(R.id.download);
		collection_tv=(TextView) findViewById(R.id.collection_tv);
		creattime_tv=(TextView) findViewById(R.id.creattime_tv);
		num_tv=(TextView) findViewById(R.id.num_tv);
		jianjie_tv=(TextView) findViewById(R.id.jianjie_tv);
		myProgressBar = (ProgressBar) findViewById(R.id.myProgressBar);
		videoPageWebView = (WebView) findViewById(R.id.videoPageWebView);
		
		back.setOnClickListener(this);
		collection_tv.setOnClickListener(this);
		download.setOnClickListener(this);
	}
	
	private void initdata() {
		// Webview_controller receives the WebView, the progress bar and the page address, with the
		// video's URL placed in the videourl parameter.
		Webview_controller.setWebview(context, videoPageWebView, myProgressBar, MessageFormat.format("http://videoserver.example:15771/h5OPENPdf/web/VideoPlayer.aspx?videourl={0}",videoEntity.getUrl()));
		
		creattime_tv.setText(MyMessage.dateDistance(videoEntity.getCreattime()));
		num_tv.setText(videoEntity.getLooktimes());
		jianjie_tv.setText(videoEntity.getExplain());
		
		// Only a user with a non-empty id queries the collection state; the reply arrives as
		// GetIsCollection_msgWhat.
		if(!UserEntity.getId().isEmpty())
		{
			TCPClient_Post.Post(MessageFormat.format("http://videoserver.example:15569/About_Collection.ashx?todo=query&userid={0}&dataid={1}",UserEntity.getId(),videoEntity.getId()), handler, null, GetIsCollection_msgWhat);
		}
	}
	
	/**
	 * Runs on the main thread, because it is created there with the no-argument Handler, and
	 * updates collection_tv from the server's JSON reply under "res".
	 */
	Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String objString="";
			
			JSONObject jsonObject;
			switch (msg.what) {
			case GetIsCollection_msgWhat:
				objString=msg.getData().getString("res");
				
					try {
						// "result" equal to "1" means success, and "iscollection" then picks the
						// label; any other result shows the server's "msg".
						jsonObject=new JSONObject(objString);
						if(jsonObject.getString("result").equals("1"))
						{
							if(jsonObject.getString("iscollection").equals("1"))
							{
								collection_tv.setText("已收藏");
							}
							else
							{
								collection_tv.setText("收藏");
							}
						}
						else
						{
							MyMessage.Msg(context, jsonObject.getString("msg"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				break;
				
			case DelCollection_msgWhat:
				if(!MyMessage.resultOk(context, msg.getData().getString("res")))
				{
					break;
				}
				collection_tv.setText("收藏");
				MyMessage.Msg(context, "已取消收藏");
				break;
				
			case AddCollection_msgWhat:
				if(!MyMessage.resultOk(context, msg.getData().getString("res")))
				{
					break;
				}
				collection_tv.setText("已收藏");
				MyMessage.Msg(context, "已加入收藏");
				break;
			}
		};
	};
	

	@Override
	public void onClick(View v) {
		int i=v.getId();
		switch (i) {
		case R.id.back:
			if(videoPageWebView!=null)
			{
				videoPageWebView.destroy();
			}
			finish();
			break;
		case R.id.collection_tv:
			// The label text holds the collection state set by handler, and it decides whether a
			// delete or an add request is sent.
			if(collection_tv.getText().equals("已收藏"))
			{
				TCPClient_Post.Post(MessageFormat.format("http://videoserver.example:15569/About_Collection.ashx?todo=del&userid={0}&dataid={1}",UserEntity.getId(),videoEntity.getId()), handler, null,DelCollection_msgWhat);
			}
			else
			{
				TCPClient_Post.Post(MessageFormat.format("http://videoserver.example:15569/About_Collection.ashx?todo=add&userid={0}&dataid={1}",UserEntity.getId(),videoEntity.getId()), handler, null,AddCollection_msgWhat);
			}
			break;
		
		}
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK)
		{
			if(videoPageWebView.canGoBack())
			{
				videoPageWebView.goBack();
				return true;
			}
			else
			{
				videoPageWebView.destroy();
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
