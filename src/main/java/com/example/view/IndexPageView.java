/*
 * Builds the home page: an auto-rotating banner of three asset images, one featured article and
 * one featured video loaded from the server, and buttons that open search, downloads, the other
 * pager tabs or the featured item. GetView inflates the layout, binds the views, fires both list
 * requests and then attaches click listeners; each request carries the shared handler and a what
 * code, and handleMessage branches on that code to fill the views or finish a purchase. Opening a
 * paid item checks the bought-id list, then VIP status, then the balance, and only a confirmed
 * purchase sends a capital request. The featured entities, the balance left after a purchase and
 * the loading dialog are fields shared between the click handler and the message handler.
 */
package com.example.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.example.activity.DownLoadCenterActivity;
import com.example.activity.SearchActivity;
import com.example.activity.TextWebviewActivity;
import com.example.activity.VideoAndroidActivity;
import com.example.entity.TextEntity;
import com.example.entity.UserEntity;
import com.example.entity.UserHaveBuyID;
import com.example.entity.VideoEntity;
import com.example.msc.AsyncImageLoaderByPath;
import com.example.msc.Get_imgBytearray_ByPath;
import com.example.msc.MyMessage;
import com.example.xmdol.R;
import com.msc.TCP.TCPClient_Post;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//首页
public class IndexPageView extends LinearLayout implements View.OnClickListener {
	/**
	 * Used for inflating, building dialogs and starting activities, so it must be able to start
	 * activities.
	 */
	Context context;
	// 控件声明
	ViewFlipper flipper;
	ImageView down_bt;
	ImageView videoImg_iv;
	TextView videoTitle_tv;
	TextView videoExplan_tv;
	TextView videolooktimes_tv;
	TextView videocreattime_tv;
	TextView videoprice_tv;
	TextView videomore;
	ImageView textExplan_Img;
	TextView texttitle_tv;
	TextView textlooktimes_tv;
	TextView texttime_tv;
	TextView textprice_tv;
	TextView textExplan_noImg_tv;
	TextView textExplan_haveImg_tv;
	TextView textmore;
	RelativeLayout textExplan_relative;
	LinearLayout gotosearch_ll;// 到search_activity

	LinearLayout goVideoPageView_ll;// 到videoinfor页
	LinearLayout goTextPageView_ll;// 到textinfor页

	/**
	 * Shown before the two list requests and dismissed at the end of every handled message.
	 */
	Dialog dialog; // 等待对话框
	
	/**
	 * Set while parsing the list responses and read by the click handler; null until a text
	 * response with result "1" and at least one item arrives, so clicks on the feature areas do
	 * nothing before then.
	 */
	TextEntity textEntity;
	VideoEntity videoEntity;
	List<VideoEntity> videoEntities;
	List<TextEntity> textEntities;
	
	/**
	 * Loaded once so the touch listener can switch the flipper between left-to-right and
	 * right-to-left transitions per swipe.
	 */
	Animation leftInAnimation ;
	Animation leftOutAnimation ;
	Animation rightInAnimation ;
	Animation rightOutAnimation ;

	// 处理器
	static final int textMsgWhat = 1;
	/**
	 * The what codes tie each request to its branch in handleMessage; each must stay distinct.
	 */
	static final int videoMsgWhat = 2;
	
	/**
	 * Purchase replies get their own codes so the handler can open the matching video or article
	 * after success.
	 */
	static final int VideoUserCapital_msgWhat = 80;// 购买视频
	static final int TextUserCapital_msgWhat = 81;// 购买文章
	
	// 缓存界面控制声明
	ViewPager mPager;
	
	/**
	 * 构造函数
	 * @param context
	 */
	public IndexPageView(Context context, ViewPager mPager) {
		// Only stores its arguments; nothing is inflated until GetView is called.
		super(context);
		this.context = context;
		this.mPager = mPager;
	}

	/**
	 * 获取View
	 * 
	 * @return
	 */
	public View GetView() {
		
		//加载布局
		View view = inflate(context, R.layout.indexpage, null);
		
		// Order matters: initView must run before initData because initData shows the dialog that
		// initView creates, and before initEvent because listeners go on the views it finds.
		init_flipper(context, view);//初始化轮播
		
		initView(view);
		
		initData();
		
		initEvent();
		
		return view;
	}

	/**
	 * 初始化控件
	 */
	private void initView(View view) {
		// Every lookup is by id inside the inflated layout; a missing id yields null and the later
		// setText or listener call fails.
		down_bt = (ImageView) view.findViewById(R.id.down_bt);
		gotosearch_ll = (LinearLayout) view.findViewById(R.id.gotosearch_ll);
		videoImg_iv = (ImageView) view.findViewById(R.id.videoImg_iv);
		videoTitle_tv = (TextView) view.findViewById(R.id.videoTitle_tv);
		videoExplan_tv = (TextView) view.findViewById(R.id.videoExplan_tv);
		videolooktimes_tv = (TextView) view
				.findViewById(R.id.videolooktimes_tv);
		videocreattime_tv = (TextView) view
				.findViewById(R.id.videocreattime_tv);
		videoprice_tv = (TextView) view.findViewById(R.id.videoprice_tv);
		videomore = (TextView) view.findViewById(R.id.videomore);
		textExplan_Img = (ImageView) view.findViewById(R.id.textExplan_Img);
		texttitle_tv = (TextView) view.findViewById(R.id.texttitle_tv);
		textlooktimes_tv = (TextView) view.findViewById(R.id.textlooktimes_tv);
		texttime_tv = (TextView) view.findViewById(R.id.texttime_tv);
		textprice_tv = (TextView) view.findViewById(R.id.textprice_tv);
		textExplan_noImg_tv = (TextView) view
				.findViewById(R.id.textExplan_noImg_tv);
		textExplan_haveImg_tv = (TextView) view
				.findViewById(R.id.textExplan_haveImg_tv);
		textmore = (TextView) view.findViewById(R.id.textmore);
		textExplan_relative = (RelativeLayout) view.findViewById(R.id.textExplan_relative);
		goVideoPageView_ll = (LinearLayout) view
				.findViewById(R.id.goVideoPageView_ll);
		goTextPageView_ll = (LinearLayout) view
				.findViewById(R.id.goTextPageView_ll);

		// 加载进度dialog
		dialog = InitDialogView.createLoadingDialog(context, "加载中...");
	}

	/**
	 * 初始化数据
	 */
	private void initData() {

		// The dialog stays up until the first reply reaches handleMessage, which dismisses it.
		dialog.show();

		//获取文章数据
		String geturlText = MessageFormat.format(
				"http://content-server.example:15569/DataHandler.ashx?type=1&startNum={0}&endNum={1}",
				1, 1);
		// Both requests ask for the range 1 to 1, so each list normally holds a single item that
		// becomes the featured entry.
		TCPClient_Post.Post(geturlText, handler,null,textMsgWhat);
		
		//获取视频数据
		String geturlVideo = MessageFormat.format(
				"http://content-server.example:15569/DataHandler.ashx?type=2&startNum={0}&endNum={1}",
				1, 1);
		TCPClient_Post.Post(geturlVideo, handler,null,videoMsgWhat);
	}

	/**
	 * 初始化事件
	 */
	private void initEvent() {
		// All six controls share this view's onClick, which switches on the clicked view's id.
		textmore.setOnClickListener(this);
		videomore.setOnClickListener(this);
		goVideoPageView_ll.setOnClickListener(this);
		goTextPageView_ll.setOnClickListener(this);
		gotosearch_ll.setOnClickListener(this);
		down_bt.setOnClickListener(this);
	}

	/**
	 * 初始化轮播
	 */
	private void init_flipper(Context context, View view) {
		// These four are kept in fields; the two set directly below with resource ids give the
		// default left-to-right transition for automatic flips.
		leftInAnimation  = AnimationUtils.loadAnimation(context, R.drawable.in_from_left_2_right);
		leftOutAnimation  = AnimationUtils.loadAnimation(context, R.drawable.out_from_left_2_right);
		rightInAnimation = AnimationUtils.loadAnimation(context, R.drawable.in_from_right_2_left);
		rightOutAnimation = AnimationUtils.loadAnimation(context, R.drawable.out_from_right_2_left);
	     
		flipper = (ViewFlipper) view.findViewById(R.id.flipper);
		flipper.setOnTouchListener(new FlipperTouchListener());
		flipper.setInAnimation(context, R.drawable.in_from_left_2_right);
		flipper.setOutAnimation(context, R.drawable.out_from_left_2_right);
		// Flips automatically every 4000 ms once startFlipping runs.
		flipper.setFlipInterval(4000);
		// Three full-size image views stretched with FIT_XY, each given one banner bitmap from
		// assets.
		ImageView i1 = new ImageView(context);
		ImageView i2 = new ImageView(context);
		ImageView i3 = new ImageView(context);
		
		// 布局
		LayoutParams llay = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		i1.setLayoutParams(llay);
		i2.setLayoutParams(llay);
		i3.setLayoutParams(llay);
		i1.setScaleType(ImageView.ScaleType.FIT_XY);
		i2.setScaleType(ImageView.ScaleType.FIT_XY);
		i3.setScaleType(ImageView.ScaleType.FIT_XY);
		
		// 添加图片
		i1.setImageBitmap(Get_imgBytearray_ByPath.getImageFromAssetsFile("p1.jpg", context));
		i2.setImageBitmap(Get_imgBytearray_ByPath.getImageFromAssetsFile("p2.jpg", context));
		i3.setImageBitmap(Get_imgBytearray_ByPath.getImageFromAssetsFile("p3.jpg", context));
		
		flipper.addView(i1);
		flipper.addView(i2);
		flipper.addView(i3);
		// Automatic rotation starts here; the touch listener stops and restarts it around each
		// manual flip.
		flipper.startFlipping();
	}

	//判断滑动效果
	class FlipperTouchListener implements View.OnTouchListener {

		// 按下时的横坐标
		private float startx;
		/**
		 * A swipe needs more than 10 pixels of horizontal travel from the down point; for example
		 * startx 100 flips forward once x passes 110 and back once x drops below 90.
		 */
		@Override
		public boolean onTouch(View arg0, MotionEvent arg1) {
			// Returning true only for DOWN and for a move past the threshold keeps the gesture
			// stream; other actions return false.
			boolean b = false;
			switch(arg1.getAction()) {
				case MotionEvent.ACTION_DOWN:
					
						// Stored so every later MOVE event is compared with where the finger first
						// landed.
						startx = arg1.getX();
						Log.e("滑动事件","startx"+startx);
						b = true;
					break;
				case MotionEvent.ACTION_MOVE:
					Log.e("滑动事件","arg1.getX()"+arg1.getX());
					// Moving right shows the next child with the left-in and left-out animations;
					// stopping and restarting flipping resets the 4000 ms timer.
					if(startx + 10 < arg1.getX())
					{
						flipper.setInAnimation(leftInAnimation);
						flipper.setOutAnimation(leftOutAnimation);
						flipper.stopFlipping();
						flipper.showNext();
						flipper.startFlipping();
						b = true;
					}
					else if(arg1.getX() < startx - 10)
					{
						// Moving left shows the previous child with the right-in and right-out
						// animations.
						flipper.setInAnimation(rightInAnimation);
						flipper.setOutAnimation(rightOutAnimation);
						flipper.stopFlipping();
						flipper.showPrevious();
						flipper.startFlipping();
						b = true;
					}
					break;
				default:
					b = false;
					break;
			}
			return b;
		}
		
	}

	// 按钮点击事件
	 @Override
	 public void onClick(View v) {
		 // Each case reads the clicked view's id; ids not listed fall through without action.
		 int i = v.getId();
		switch (i) {
		case R.id.down_bt:// 进入下载管理界面
			Intent intent1 = new Intent(context, DownLoadCenterActivity.class);
			context.startActivity(intent1);

			break;
		case R.id.gotosearch_ll:// 到搜索界面
			Intent intent = new Intent(context, SearchActivity.class);
			context.startActivity(intent);
			break;

		case R.id.goVideoPageView_ll:// 转到视频界面
			// No featured video has been parsed yet, so the click is ignored.
			if(videoEntity == null)
			{
				break;
			}
			// 判断是否购买此视频
			boolean isbuyed = false;
			final String dataid = videoEntity.getId();
			final String videoPriceStr = videoEntity.getPrice();
			// Already-bought ids are matched as exact strings against the video id; a match opens
			// the player with no charge.
			List<String> buyedVideoid = UserHaveBuyID.getHaveBuyID();
			for(String str : buyedVideoid)
			{
				if(dataid.equals(str))
				{
					isbuyed = true;
					break;
				}
			}
			if(isbuyed)
			{
				Log.i("用户已经购买", "用户已经购买");
				goVideoAndroidActivity(videoEntity);
			}
			else 
			{
				// A user whose isvip value is "1" opens the video without paying.
				if((UserEntity.getIsvip()).equals("1"))
				{
					Log.i("是vip", "是vip");
					goVideoAndroidActivity(videoEntity);
				}
				else
				{
					// Balance and price are parsed from strings, so a non-numeric value throws
					// NumberFormatException here.
					final float money = Float.valueOf(UserEntity.getMoney());
					final float videoprice = Float.valueOf(videoPriceStr);
					// Stored in the field because the confirm listener and the purchase reply read
					// it later; for balance 50.0 and price 12.5 it holds 37.5.
					restofmoney = money - videoprice;
					// A negative result shows a balance alert with an empty OK action and leaves
					// the switch without contacting the server.
					if(restofmoney < 0)
					{
						new AlertDialog.Builder(context).setTitle("提示")
						.setMessage("余额不足！")
						.setPositiveButton("确定",new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1)
						{
						}
						})
						.create()
						.show();
						break;
					}
					// Only after the user confirms is the capital request sent; cancel closes the
					// dialog and nothing changes.
					new AlertDialog.Builder(context).setTitle("提示")
					.setMessage("确定消费"+videoprice+"元购买此视频？")
					.setPositiveButton("确定",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1)
					{
						// Sends user id, type, price, remaining balance, the StrEnCoded key built
						// from id, type, remaining balance and price joined by bars, and the video
						// id; the reply comes back under VideoUserCapital_msgWhat.
						String geturlVideo = MessageFormat.format(
						"http://content-server.example:15569/UserCapital.ashx?userid={0}&type={1}&thismoney={2}&restofmoney={3}&mkey={4}&buyid={5}",
						UserEntity.getId(),"expenditure",(String.valueOf(videoprice)),(String.valueOf(restofmoney)),StrEnCoded(UserEntity.getId()+"|expenditure|"+restofmoney+"|"+videoprice),dataid);
						TCPClient_Post.Post(geturlVideo, handler,null,VideoUserCapital_msgWhat);
					}
					})
					.setNegativeButton("取消", null)
					.create()
					.show();
				}
			}
			break;
		case R.id.videomore:// 点击查看更多视频按钮
			// Switches the shared pager to page 1; the article button below uses page 2.
			mPager.setCurrentItem(1); // 点击视频更多按钮，跳转到视频界面
			break;

		case R.id.goTextPageView_ll:// 转到文章界面
			// Mirrors the video branch step for step, using the featured article, its price and
			// TextUserCapital_msgWhat.
			if(textEntity == null)
			{
				break;
			}
			// 判断是否购买此文章
			boolean textIsbuyed = false;
			final String textdataid = textEntity.getId();
			final String textPriceStr = textEntity.getPrice();
			List<String> textbuyedid = UserHaveBuyID.getHaveBuyID();
			for(String str : textbuyedid)
			{
				if(textdataid.equals(str))
				{
					textIsbuyed = true;
					break;
				}
			}
			if(textIsbuyed)
			{
				Log.i("用户已经购买", "用户已经购买");
				goTextWebviewActivity(textEntity);
			}
			else 
			{
				if((UserEntity.getIsvip()).equals("1"))
				{
					Log.i("是vip", "是vip");
					goTextWebviewActivity(textEntity);
				}
				else
				{
					final float money = Float.valueOf(UserEntity.getMoney());
					final float textPrice = Float.valueOf(textPriceStr);
					restofmoney = money - textPrice;
					if(restofmoney < 0)
					{
						new AlertDialog.Builder(context).setTitle("提示")
						.setMessage("余额不足！")
						.setPositiveButton("确定",new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1)
						{
						}
						})
						.create()
						.show();
						break;
					}
					new AlertDialog.Builder(context).setTitle("提示")
					.setMessage("确定消费"+textPrice+"元购买此文章？")
					.setPositiveButton("确定",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1)
					{
						String geturlVideo = MessageFormat.format(
						"http://content-server.example:15569/UserCapital.ashx?userid={0}&type={1}&thismoney={2}&restofmoney={3}&mkey={4}&buyid={5}",
						UserEntity.getId(),"expenditure",(String.valueOf(textPrice)),(String.valueOf(restofmoney)),StrEnCoded(UserEntity.getId()+"|expenditure|"+restofmoney+"|"+textPrice),textdataid);
						TCPClient_Post.Post(geturlVideo, handler,null,TextUserCapital_msgWhat);
					}
					})
					.setNegativeButton("取消", null)
					.create()
					.show();
				}
			}
			break;
		case R.id.textmore:// 点击查看更多文章按钮
			// Page 2 of the shared pager holds the article list.
			mPager.setCurrentItem(2); // 点击文章更多按钮，跳转到文章界面
			break;
		}
	}

	// 跳转到播放视频界面
	private void goVideoAndroidActivity(VideoEntity videoEntity) {
		// The entity is passed as a Parcelable extra under the key "videoEntity", which the player
		// must read with the same key.
		Intent intent = new Intent(context, VideoAndroidActivity.class);
		Bundle data = new Bundle();
		data.putParcelable("videoEntity", videoEntity);
		intent.putExtras(data);
		context.startActivity(intent);
	}
	
	// 跳转到文字页
	private void goTextWebviewActivity(TextEntity textEntity) {
		Intent intent = new Intent(context, TextWebviewActivity.class);
		Bundle data = new Bundle();
		data.putParcelable("textEntity", textEntity);
		intent.putExtras(data);
		context.startActivity(intent);
	}
	
	// 购买后的剩余金额
	float restofmoney;

	// 消息处理
	Handler handler = new Handler() {
		// One dispatcher for all four reply kinds; every branch reads the raw response from the
		// "res" string in the message data.
		@Override
		public void handleMessage(Message msg) {

			// A missing "res" leaves this null; the JSONObject constructor then throws and the
			// branch's catch swallows it.
			String res = msg.getData().getString("res");
			
			// Any reply whose result is not "1" updates no views, and JSON errors are only
			// printed; both paths still reach the dismiss at the end.
			switch (msg.what) {
			case textMsgWhat:// 1.显示文字
				JSONObject textjsonobject;
				try {
					textjsonobject = new JSONObject(res);
					String textresult = textjsonobject.getString("result");
					if (textresult.equals("1")) {
						JSONArray textjsonArray = new JSONArray(
								textjsonobject.getString("data"));
						// A fresh list replaces the previous one on each reply.
						textEntities = new ArrayList<TextEntity>();
						for (int i = 0; i < textjsonArray.length(); i++) {
							JSONObject someOne = textjsonArray
									.getJSONObject(i);
							// Each item is assigned to the shared field, so after the loop
							// textEntity is the last parsed item, the one the click handler
							// checks.
							textEntity = new TextEntity();
							// 放入实体
							textEntity.setId(someOne.getString("id"));
							textEntity.setTypeid(someOne.getString("typeid"));
							textEntity.setUploadpersonid(someOne.getString("uploadpersonid"));
							textEntity.setTitle(someOne.getString("title"));
							textEntity.setLooktimes(someOne
									.getString("looktimes"));
							textEntity.setUrl(someOne.getString("url"));
							textEntity.setImg(someOne.getString("img"));
							// A full-width space is prepended so the explanation shows indented.
							textEntity.setExplain("　" + someOne.getString("explain"));
							textEntity.setCreattime(someOne
									.getString("creattime"));
							textEntity.setPrice(someOne.getString("price"));
							textEntity.setBz(someOne.getString("bz"));
							textEntities.add(textEntity);
						}
						
						// An empty data array leaves the previous views untouched; the break exits
						// the switch before the views are filled.
						if (textEntities.size() < 1) {
							break;
						}
						// An empty image path shows the no-image text block; otherwise the image
						// block is shown and the bitmap is loaded through the callback.
						String imgUrl = textEntities.get(0).getImg();
						// A JSON null would be read by getString as text, not as empty, so only a
						// truly empty string selects the no-image layout.
						if (imgUrl.length() != 0) {
							textExplan_relative.setVisibility(View.VISIBLE);
							textExplan_noImg_tv.setVisibility(View.GONE);
							AsyncImageLoaderByPath.setHttpBitmap(imgUrl,
									textExplan_Img,
									new AsyncImageLoaderByPath.ImageCallback() {
										@Override
										public void imageLoaded(
												Bitmap imageBitmap,
												ImageView imageView,
												String imageUrl) {
											imageView
													.setImageBitmap(imageBitmap);
										}
									});
						} else {
							textExplan_relative.setVisibility(View.GONE);
							textExplan_noImg_tv.setVisibility(View.VISIBLE);
						}
						
						texttitle_tv.setText(textEntities.get(0).getTitle());
						textExplan_noImg_tv.setText(textEntities.get(0).getExplain());
						textExplan_haveImg_tv.setText(textEntities.get(0).getExplain());
						textlooktimes_tv.setText(textEntities.get(0)
								.getLooktimes() + "次阅览");
						textprice_tv.setText(textEntities.get(0).getPrice()
								+ "元");
						textprice_tv.setTextColor(Color.parseColor("#ff0000"));
						texttime_tv.setText(MyMessage.dateDistance(textEntities
								.get(0).getCreattime()));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case videoMsgWhat:// 2.显示视频
				JSONObject videojsonobject;
				try {
					videojsonobject = new JSONObject(res);
					String videoresult = videojsonobject.getString("result");
					if (videoresult.equals("1")) {

						JSONArray videojsonArray = new JSONArray(
								videojsonobject.getString("data"));
						videoEntities = new ArrayList<VideoEntity>();
						for (int i = 0; i < videojsonArray.length(); i++) {
							JSONObject someOne = videojsonArray
									.getJSONObject(i);
							videoEntity = new VideoEntity();
							// 放入实体
							videoEntity.setId(someOne.getString("id"));
							videoEntity.setTypeid(someOne.getString("typeid"));
							videoEntity.setUploadpersonid(someOne
									.getString("uploadpersonid"));
							videoEntity.setTitle(someOne.getString("title"));
							videoEntity.setLooktimes(someOne
									.getString("looktimes"));
							videoEntity.setUrl(someOne.getString("url"));
							videoEntity.setImg(someOne.getString("img"));
							videoEntity.setExplain("　" + someOne.getString("explain"));
							videoEntity.setCreattime(someOne
									.getString("creattime"));
							videoEntity.setPrice(someOne.getString("price"));
							videoEntity.setBz(someOne.getString("bz"));
							videoEntities.add(videoEntity);
						}
						
						if (videoEntities.size() < 1) {
							break;
						}
						// Fills the video card from the first item; the look count and price get
						// suffixes, and creation time goes through MyMessage.dateDistance.
						videoTitle_tv.setText(videoEntities.get(0).getTitle());
						videoExplan_tv.setText(videoEntities.get(0)
								.getExplain());
						videolooktimes_tv.setText(videoEntities.get(0)
								.getLooktimes() + "次阅览");
						videocreattime_tv.setText(MyMessage
								.dateDistance(videoEntities.get(0)
										.getCreattime()));// 转换
						videoprice_tv.setText(videoEntities.get(0).getPrice()
								+ "元");
						videoprice_tv.setTextColor(Color.parseColor("#ff0000"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			// On success the server's full bought-id list replaces the local one, the stored
			// balance becomes restofmoney, and the player opens with the featured video.
			case VideoUserCapital_msgWhat:// 购买视频
				JSONObject object;
				try {
					object = new JSONObject(res);
					String result = object.getString("result");
					if (result.equals("1")) {
						// optJSONObject returns null for an empty array, and the following
						// getString then throws; the broad catch handles it.
						JSONArray data = object.getJSONArray("data");
						JSONObject o = data.optJSONObject(0);
						String buyid =  o.getString("userhavebuyid");
						// Ids arrive joined by bars, so "3|7|12" becomes three entries; the bar is
						// escaped because split takes a regular expression.
						String buyid_list[] = buyid.split("\\|");
						
						List<String> ss = new ArrayList<String>();
						for (String s : buyid_list)
						{
							ss.add(s);
						}
						
						// Replacing the list lets the next click on this item go straight to the
						// content without charging again.
						UserHaveBuyID.setHaveBuyID(ss);
						MyMessage.Msg(context, "购买成功");
						// The balance is saved in the same float-to-string form as the remaining
						// amount sent in the request.
						UserEntity.setMoney(String.valueOf(restofmoney));
						goVideoAndroidActivity(videoEntity);
					} else {
						MyMessage.Alert(context, "数据异常，稍后再试!"
								+ object.getString("msg"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case TextUserCapital_msgWhat:// 购买文章
				JSONObject object2;
				try {
					object2 = new JSONObject(res);
					String result = object2.getString("result");
					if (result.equals("1")) {
						JSONArray data = object2.getJSONArray("data");
						JSONObject o = data.optJSONObject(0);
						String buyid =  o.getString("userhavebuyid");
						String buyid_list[] = buyid.split("\\|");
						
						List<String> ss = new ArrayList<String>();
						for (String s : buyid_list)
						{
							ss.add(s);
						}
						
						UserHaveBuyID.setHaveBuyID(ss);
						MyMessage.Msg(context, "购买成功");
						UserEntity.setMoney(String.valueOf(restofmoney));
						goTextWebviewActivity(textEntity);
					} else {
						MyMessage.Alert(context, "数据异常，稍后再试!"
								+ object2.getString("msg"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
				
			default:
				break;
			}
			
			// Runs after every message, including purchase replies, so the loading dialog is
			// closed whichever reply arrives.
			dialog.dismiss();
		}
	};

	/**
	 * 编码方式（Unicode编码+8进制，每个字符后加9）
	 * @param source
	 * @return
	 */
	public String StrEnCoded(String source)
	{
		// Each char is written as its code in octal followed by a 9; since octal digits never
		// include 9, the 9 marks where each code ends.
		StringBuilder encodeStr = new StringBuilder();
		for (int i = 0; i < source.length(); i++)
		{
			char sc = source.charAt(i);
            int scAscil = (int)sc;
            // For example 'a' is 97, octal 141, giving "1419", and the bar separator 124 gives
            // "1749".
            encodeStr.append(Integer.toString(scAscil, 8) + "9");
		}
		return encodeStr.toString();
	}
	
}
