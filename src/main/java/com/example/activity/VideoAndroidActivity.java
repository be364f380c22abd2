/*
 * Plays one video passed in the launching Intent, lets the user add it to or remove it from a
 * server-side collection, and downloads it to external storage. onCreate binds the views, fills in
 * the metadata and asks the server whether the video is collected, then startPlay prefers a local
 * copy whose file name matches the last URL segment before handing the path to Player. Collection
 * replies and the download worker thread both report back through the single handler, whose
 * message codes choose which label or progress view to update. The isDowning flag is shared by the
 * UI thread and the worker: it blocks a second download, and clearing it ends the read loop.
 */
package com.example.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.example.entity.UserEntity;
import com.example.entity.VideoEntity;
import com.example.msc.MyMessage;
import com.example.msc.Player;
import com.example.xmdol.R;
import com.example.xmdol.ThisTool;
import com.msc.LeafLoading.AnimationUtils;
import com.msc.LeafLoading.LeafLoadingView;
import com.msc.TCP.TCPClient_Post;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoAndroidActivity extends Activity implements OnClickListener{

	/**
	 * Codes for the three collection requests; each is passed to TCPClient_Post.Post and comes
	 * back as msg.what in handler.
	 */
	static final int GetIsCollection_msgWhat=0;
	static final int DelCollection_msgWhat=1;
	static final int AddCollection_msgWhat=2;
	
	/**
	 * Codes posted by the download thread to the same handler, so they must not collide with the
	 * collection codes 0 to 2.
	 */
	static final int DOWNLOAD_ING=7;
	static final int DOWNLOAD_OK=8;
	static final int DOWNLOAD_FAIL=9;
	
	private Player player;
	private SeekBar skbProgress;// 播放进度条
	private Button btnPlayUrl;// 播放按钮
	private boolean isPlaying=true;//默认开启就是播放的
	private SurfaceView surfaceView;

	VideoEntity videoEntity;
	ImageView back;
	TextView title,download_tv;
	TextView collection_tv,creattime_tv,num_tv,jianjie_tv,progress_tv;
	
	ImageView fan_pic;
	
	LeafLoadingView myleadf;
	
	
	Context context;
	
	RelativeLayout download_rl,top_rl;
	
	LinearLayout buttom_ll1,buttom_ll2;
	
	TextView allPing_tv;
	private boolean isVertical=true;//默认是竖屏的
	
	
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.videomyplaypage);
		
		context=this;
		
		Intent intent=getIntent();
		// Precondition: the Intent must carry extras with a parcelable VideoEntity under
		// "videoEntity", or getExtras() or the cast fails here.
		videoEntity=(VideoEntity) intent.getExtras().getParcelable("videoEntity");
		
		
		// Order matters: initdata and startPlay write to views and pass surfaceView and
		// skbProgress to Player, so initview must bind them first.
		initview();
		initdata();
		startPlay();
	}
	
	/**
	 * Keeps the remote address, because startPlay may replace the entity's URL with a local file
	 * path and a re-download still needs the server copy.
	 */
	String videoUrlFromServer;//来自服务端的视频地址
	private void startPlay() {
		String videourl=videoEntity.getUrl();
		videoUrlFromServer=videourl;
		// Example: ".../video/abc.mp4" gives the last segment "abc.mp4", which is looked up in the
		// download folder. The else branch covers a URL made only of slashes, where split returns
		// an empty array.
		String[] s=videourl.split("/");
		if(s.length>0)
		{
			String videonameFromUrl=s[s.length-1];
			HashMap<String, Object> hashMap=getMapData(videonameFromUrl);
			if(hashMap!=null)
			{
				// A local match swaps in the absolute file path, so playback reads from disk and
				// the label shows it is already downloaded.
				videoEntity.setUrl(hashMap.get("ItemPath").toString());
				download_tv.setText("已下载");
			}
			else
			{
				videoEntity.setUrl(videourl);
			}
		}
		else
		{
			videoEntity.setUrl(videourl);
		}
		isPlaying = true;
		// isPlaying is set to true before the Player is created so that the first PlayEvent click
		// pauses.
		player = new Player(context, surfaceView,
					skbProgress,videoEntity.getUrl(),new PlayOverListener());
	}

	/**
	 * Runs when playback ends: shows the play icon, rewinds the bar and stops the player; with
	 * isPlaying false, the next PlayEvent click calls player.play().
	 */
	class PlayOverListener implements MediaPlayer.OnCompletionListener
	{
		@Override
		public void onCompletion(MediaPlayer arg0) {
			isPlaying=false;
			btnPlayUrl.setBackgroundResource(R.drawable.bofang);
			MyMessage.Msg(context, "播放结束了");
			
			//将进度条的位置归零
			if(skbProgress!=null)
			{
				skbProgress.setProgress(0);
			}
			
			/**
			 * 释放了资源
			 */
			player.stop();
		}
	}
	
	
	/**
	 * Scans only the top level of XmdOL/Video on external storage and returns the first file whose
	 * name equals the given name exactly, case included, as a map with ItemName and ItemPath. It
	 * returns null when the folder is missing, since listFiles then gives null, and also when it
	 * is empty or nothing matches.
	 */
	private HashMap<String, Object> getMapData(String videonameFromUrl)
	{
		ArrayList<File> list=new ArrayList<>();
		File root=new File(Environment.getExternalStorageDirectory(),"XmdOL/Video");
		File[] files=root.listFiles();
		if(files!=null)
		{
			for(File f:files)
			{
				list.add(f);
			}
		}
		
		for(int i=0;i<list.size();i++)
		{
			String path=list.get(i).toString();
			// Takes the text after the last slash, that is the bare file name, to compare with the
			// URL segment.
			String name=path.substring(path.lastIndexOf("/")+1,path.length());
			if(videonameFromUrl.equals(name))
			{
				HashMap<String, Object> item=new HashMap<String, Object>();
				item.put("ItemName", name);
				item.put("ItemPath", path);
				return item;
			}
		}
		return null;
	}
	
	
	private void initview() {
		
		
		
		myleadf=(LeafLoadingView) findViewById(R.id.myleadf);
		progress_tv=(TextView) findViewById(R.id.progress_tv);
		download_rl=(RelativeLayout) findViewById(R.id.download_rl);
		top_rl=(RelativeLayout) findViewById(R.id.top_rl);
		buttom_ll1=(LinearLayout) findViewById(R.id.buttom_ll1);
		buttom_ll2=(LinearLayout) findViewById(R.id.buttom_ll2);
		allPing_tv=(TextView) findViewById(R.id.allPing_tv);
		
		
		skbProgress = (SeekBar) this.findViewById(R.id.skbProgress);
		btnPlayUrl = (Button) this.findViewById(R.id.btnPlayUrl);
		surfaceView = (SurfaceView) this.findViewById(R.id.surfaceView1);
		
		back=(ImageView) findViewById(R.id.back);
		title=(TextView) findViewById(R.id.title);
		download_tv=(TextView) findViewById(R.id.download_tv);
		collection_tv=(TextView) findViewById(R.id.collection_tv);
		creattime_tv=(TextView) findViewById(R.id.creattime_tv);
		num_tv=(TextView) findViewById(R.id.num_tv);
		jianjie_tv=(TextView) findViewById(R.id.jianjie_tv);
		
		back.setOnClickListener(this);
		collection_tv.setOnClickListener(this);
		download_tv.setOnClickListener(this);
		
		btnPlayUrl.setOnClickListener(new PlayEvent());
		skbProgress.setOnSeekBarChangeListener(new SeekBarChangeEvent());
		allPing_tv.setOnClickListener(new AllPingPlayEvent());
		
		
		fan_pic=(ImageView) findViewById(R.id.fan_pic);
		fan_pic.startAnimation(AnimationUtils.initRotateAnimation(false, 1000L, true, -1));
	
		// Sizes the surface before startPlay creates the Player on it.
		resetsurfaceView();
	}
	
	

	/**
	 * Sets the surface to full screen width and a 16:9 height. Integer division runs first, so a
	 * width of 1080 gives 1080/16 = 67, times 9 = 603 rather than 607. It is called again after
	 * orientation changes so the height follows the new width.
	 */
	private void resetsurfaceView() {
		//显示视频的view宽度占满屏幕宽度，高度按 16:9 计算
		WindowManager wm = this.getWindowManager();   
		int width = wm.getDefaultDisplay().getWidth(); 
		int toheight=(width/16)*9;
		
		ViewGroup.LayoutParams surfaceView_lp=surfaceView.getLayoutParams();
		surfaceView_lp.height=toheight;
		surfaceView_lp.width=width;
		surfaceView.setLayoutParams(surfaceView_lp);
	}



	private void initdata() {
		// A null or empty creation time hides the label instead of showing a relative date.
		if(videoEntity.getCreattime()!=null&&videoEntity.getCreattime().length()>0)
		{
			creattime_tv.setText(MyMessage.dateDistance(videoEntity.getCreattime()));
		}
		else
		{
			Log.d("videoEntity.getCreattime()", String.valueOf(videoEntity.getCreattime()));
			creattime_tv.setVisibility(View.GONE);
		}
		num_tv.setText(videoEntity.getLooktimes()+"次浏览");
		jianjie_tv.setText(videoEntity.getExplain());
		
		// Only a user with a non-empty id asks the server for the collection state; the reply
		// reaches handler as GetIsCollection_msgWhat with the body under "res".
		if(!UserEntity.getId().isEmpty())
		{
			TCPClient_Post.Post(MessageFormat.format("http://videoserver.example:15569/About_Collection.ashx?todo=query&userid={0}&dataid={1}",UserEntity.getId(),videoEntity.getId()), handler, null, GetIsCollection_msgWhat);
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			MyMessage.Msg(context, "现在是横屏");
		}
		else {
			MyMessage.Msg(context, "现在是竖屏");
		}
		resetsurfaceView();
	}
	

	@Override
	public void onClick(View v) {
		int i=v.getId();
		switch (i) {
		case R.id.back:
			if(player!=null)
			{
				player.stop();
				player=null;
			}
			finish();
			break;
		case R.id.collection_tv:
			// The label text holds the collection state, because handler sets it from server
			// replies; "已收藏" sends a delete and any other text sends an add.
			if(collection_tv.getText().equals("已收藏"))
			{
				TCPClient_Post.Post(MessageFormat.format("http://videoserver.example:15569/About_Collection.ashx?todo=del&userid={0}&dataid={1}",UserEntity.getId(),videoEntity.getId()), handler, null,DelCollection_msgWhat);
			}
			else
			{
				TCPClient_Post.Post(MessageFormat.format("http://videoserver.example:15569/About_Collection.ashx?todo=add&userid={0}&dataid={1}",UserEntity.getId(),videoEntity.getId()), handler, null,AddCollection_msgWhat);
			}
			break;
		case R.id.download_tv:
			// "下载" means no local copy was found, so the entity's URL is still remote. Removing
			// before saving makes the DOWNED_VIDEO entry for this id replace any older one.
			if(download_tv.getText().equals("下载"))
			{
				ThisTool.removeObjectPre(context, "DOWNED_VIDEO",videoEntity.getId());
				ThisTool.saveObjectPre(context, "DOWNED_VIDEO", videoEntity.getId(), videoEntity);
				startdown(videoEntity.getUrl());
			}
			else//已下载，确认后从服务端地址重新下载
			{
				AlertDialog.Builder builder=new AlertDialog.Builder(context);
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ThisTool.removeObjectPre(context, "DOWNED_VIDEO",videoEntity.getId());
						ThisTool.saveObjectPre(context, "DOWNED_VIDEO", videoEntity.getId(), videoEntity);
						
						// Uses the saved server URL, because the entity's URL now points at the
						// local file.
						startdown(videoUrlFromServer);
					}
				}).setNegativeButton("取消", null)
				.setMessage("重新下载？").create().show();
			}
			break;
		}
	}
	

	/**
	 * The saved file name is the URL's last segment, the same name getMapData looks for on the
	 * next launch.
	 */
	private void startdown(String downpath) {
		String[] s=downpath.split("/");
		String filename=s[s.length-1];
		download_rl.setVisibility(View.VISIBLE);
		downloadPackage(downpath, Environment.getExternalStorageDirectory()+"/XmdOL/Video", filename);
	}
	
	boolean isDowning=false;
	/**
	 * Streams file_url into saved_file_name plus ".tmp" inside fol on a new thread, posting
	 * progress, then DOWNLOAD_OK with the final path or DOWNLOAD_FAIL. isDowning is set on the UI
	 * thread before the thread starts, so a second call is rejected while one runs.
	 */
	public void downloadPackage(final String file_url,final String fol,final String saved_file_name){
		if(isDowning)
		{
			MyMessage.Msg(context, "已有下载任务...");
		}
		else
		{
			isDowning=true;
			new Thread(){
				public void run(){
					String tmp_file=saved_file_name+".tmp";
					InputStream is=null;
					FileOutputStream fos=null;
					try{
						URL url = new URL(file_url);
						HttpURLConnection conn = (HttpURLConnection) url.openConnection();
						conn.connect();
						// getContentLength is -1 when the server sends no length; progress then
						// stays 0 and no progress messages are posted.
						int length = conn.getContentLength();
						is = conn.getInputStream();
						File path=new File(fol);
						if(!path.exists()){
							path.mkdirs();
						}
						File downFile = new File(fol,tmp_file);
						// Removes a leftover temporary file from an earlier download before
						// writing.
						if(downFile.exists()){
							downFile.delete();
						}
						fos = new FileOutputStream(downFile);
						long count = 0;
						byte buf[] = new byte[512];
						do{
							int numread = is.read(buf);
							count += numread;
							// read returns -1 at end of stream; the OK message carries the path
							// without ".tmp", which handler renames to.
							if(numread <= 0)
							{
								Message msg_downOK=new Message();
								msg_downOK.what=DOWNLOAD_OK;
								Bundle data_downOK=new Bundle();
								data_downOK.putString("filename", new File(fol, saved_file_name).getPath());
								msg_downOK.setData(data_downOK);
								handler.sendMessage(msg_downOK);
								break;
							}
							fos.write(buf,0, numread);
							
							
							// Long arithmetic keeps 100 * count from overflowing. Example: length
							// 1,000,000 and count 60,000 gives 6, a multiple of 6, so a message is
							// posted. Because many 512-byte chunks map to the same percent, one
							// value can be posted many times.
							long progress=length>0?100 * count / length:0;
							
							if(length>0&&progress%6==0){
								Message msg_downing=new Message();
								msg_downing.what=DOWNLOAD_ING;
								Bundle data_downing=new Bundle();
								data_downing.putLong("value", progress);
								msg_downing.setData(data_downing);
								handler.sendMessage(msg_downing);
							}
							Log.i("当前下载", progress+"%AAAA"+count+"AAAA"+length);
						}while(isDowning);
						fos.close();
						is.close();
						
					}catch(MalformedURLException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(DOWNLOAD_FAIL);
					}catch(Exception e){
						e.printStackTrace();
						handler.sendEmptyMessage(DOWNLOAD_FAIL);
					}finally{
						try{
							if(fos!=null)fos.close();
							if(is!=null)is.close();
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				}
			}.start();
		}
	}
	
	
	/**
	 * Created with the no-argument Handler while the activity is built on the main thread, so
	 * handleMessage runs there and may touch views that the worker thread must not.
	 */
	Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String objString="";
			
			JSONObject jsonObject;
			switch (msg.what) {
			case GetIsCollection_msgWhat:
				// A reply whose "result" is "1" sets the label from "iscollection"; otherwise the
				// server's "msg" is shown. A JSON error is only logged and leaves the label as it
				// was.
				objString=msg.getData().getString("res");
				
					try {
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
				// resultOk judges the reply; on failure the label is left unchanged.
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
				
			case DOWNLOAD_ING:
				
				// The progress arrives as a long in the range 0 to 100 and is narrowed to int for
				// the text and the leaf view.
				int value=(int)msg.getData().getLong("value");
				progress_tv.setText(value+"%");
				myleadf.setProgress(value);
				break;
				
			case DOWNLOAD_OK:
				// Clears the guard so another download may start.
				isDowning=false;
				
				
				String filename=msg.getData().getString("filename");
				
				String oldPath=filename+".tmp";
				String newPath=filename;
				File file = new File(oldPath);
				// Renaming only after completion means getMapData, which matches exact names,
				// never picks up a partly written ".tmp" file.
				file.renameTo(new File(newPath));
				
				download_rl.setVisibility(View.GONE);
				download_tv.setText("已下载");
				break;
				
			case DOWNLOAD_FAIL:
				isDowning=false;
				download_rl.setVisibility(View.GONE);
				MyMessage.Msg(context, "下载失败");
				break;
			}
		};
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(player!=null)
		{
			player.stop();
			player=null;
		}
		isDowning=false;
		Log.i("videoandroidactivity:", "onDestroy");
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		isDowning=false;
		if(player!=null)
		{
			player.stop();
			player=null;
		}
		Log.i("videoandroidactivity:", "onBackPressed");
		finish();
	}
	
	
	/**
	 * Toggles between portrait with its top bar and bottom panels, and landscape with them hidden.
	 * isVertical follows the requested mode, not the device's sensed orientation.
	 */
	class AllPingPlayEvent implements OnClickListener
	{

		@Override
		public void onClick(View v) {
			if(isVertical)//当前是竖屏的
			{
				allPing_tv.setBackgroundResource(R.drawable.smallping);
				isVertical=false;
				top_rl.setVisibility(View.GONE);
				buttom_ll1.setVisibility(View.GONE);
				buttom_ll2.setVisibility(View.GONE);
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				resetsurfaceView();
			}
			else
			{
				isVertical=true;
				allPing_tv.setBackgroundResource(R.drawable.allping);
				top_rl.setVisibility(View.VISIBLE);
				buttom_ll1.setVisibility(View.VISIBLE);
				buttom_ll2.setVisibility(View.VISIBLE);
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				resetsurfaceView();
			}
		}
	}
	
	/**
	 * 按钮播放事件实现类
	 */
	class PlayEvent implements OnClickListener {
		/**
		 * isPlaying mirrors the player: the bofang icon shows while paused and the puse icon while
		 * playing.
		 */
		@Override
		public void onClick(View arg0) {
			if (isPlaying) {
				isPlaying = false;
				
				player.pause();
				btnPlayUrl.setBackgroundResource(R.drawable.bofang);
			} else {
				isPlaying = true;
				player.play();
				
				btnPlayUrl.setBackgroundResource(R.drawable.puse);
			}
		}
	}
	/**
	 * 进度条拖动事件实现类
	 */
	class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {
		/**
		 * Target position in milliseconds, worked out while the bar moves and applied when the
		 * drag ends.
		 */
		int progress;
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// The parameter hides the field, hence this.progress. Example: max 100, progress 25
			// and duration 200000 ms give 50000 ms. fromUser is not checked, so updates made by
			// the player itself also overwrite the field, and nothing changes while paused.
			if (player.mediaPlayer != null && player.mediaPlayer.isPlaying()) {
				this.progress = progress * player.mediaPlayer.getDuration()
						/ seekBar.getMax();
				Log.v("progress:" + progress, "progress:" + progress);
			}
		}
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Seeks only while playing, so a drag made while paused has no effect.
			if (player.mediaPlayer != null && player.mediaPlayer.isPlaying()) {
				player.mediaPlayer.seekTo(progress);
			}
		}
	}
	
}
