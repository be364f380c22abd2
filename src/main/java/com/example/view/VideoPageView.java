/*
 * Shows a pull-to-refresh list of videos fetched from a remote data service ten at a time, and
 * handles buying and opening a video. GetView inflates the layout, wires the search button and
 * list clicks, and requests the first page. MyOnRefreshListener requests either the first page
 * again or the next page. The shared Handler receives every response, keyed by msg.what, and fills
 * the list or finishes a purchase. A tap opens a video that is already bought, or any video for a
 * VIP user; otherwise it checks the balance, asks for confirmation, and posts a charge request.
 * Fields such as startNum, endNum, restofmoney and videoEntity carry state from the request side
 * to the handler.
 */
package com.example.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.example.activity.SearchActivity;
import com.example.activity.VideoAndroidActivity;
import com.example.adapter.VideoListAdapter;
import com.example.entity.SurperVideoEntity;
import com.example.entity.UserEntity;
import com.example.entity.UserHaveBuyID;
import com.example.entity.VideoEntity;
import com.example.msc.MyMessage;
import com.example.xmdol.R;
import com.example.xmdol.ThisTool;
import com.msc.TCP.TCPClient_Post;
import com.msc.pullable.PullToRefreshLayout;
import com.msc.pullable.PullableListView;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The constructor only prepares the loading dialogs. GetView must be called before any response
 * arrives, because the handler dereferences videoPageList, which GetView assigns.
 */
public class VideoPageView extends LinearLayout {
	
	public PullToRefreshLayout mypullToRefreshLayout;

	PullableListView videoPageList;

	Context context;

	ImageView search_iv;

	VideoEntity videoEntity;

	List<VideoEntity> videoEntities = new ArrayList<VideoEntity>();

	/**
	 * The paging window sent to the data service runs 1..10, then 11..20 after each successful
	 * page; a refresh resets it to 1..10.
	 */
	private int startNum = 1;// 开始数
	private int endNum = 10;// 结束数

	/**
	 * dialog_buy is shown when a purchase is confirmed and dismissed when its response arrives,
	 * whatever the outcome.
	 */
	Dialog dialog_buy, dialog;

	public VideoPageView(Context context, ViewPager mPager) {
		super(context);
		this.context = context;
		dialog_buy = InitDialogView.createLoadingDialog(
				context, "购买中...");
		dialog = InitDialogView.createLoadingDialog(
				context, "准备中...");
	}

	/** 每个字符写成八进制数再接一个 "9" */
	public String StrEnCoded(String code) {

		StringBuilder sb1 = new StringBuilder();

		for (int i = 0; i < code.length(); i++) {
			char c1 = code.charAt(i);
			int c2 = c1;
			// Example: 'A' is 65, which is 101 in octal, so it becomes "1019"; "AB" becomes
			// "10191029".
			sb1.append(Integer.toString(c2, 8) + "9");

		}
		return sb1.toString();
	}

	/**
	 * These msg.what codes route a response to its branch below; any other code is ignored.
	 */
	final static int videoMsgWhat = 2;
	final static int UserCapital_msgWhat = 33;

	/**
	 * The Handler binds to the looper of the thread that constructs this view, so list and dialog
	 * updates run there, not on the network thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Each response body arrives as a string under the key "res" in the message's Bundle.
			String res = msg.getData().getString("res");
			JSONObject someOne;
			switch (msg.what) {
			case videoMsgWhat:
				try {
					someOne = new JSONObject(res);
					String result = someOne.getString("result");
					if (result.equals("1")) {
						JSONArray videojsonArray = new JSONArray(
								someOne.getString("data"));
						// startNum is 1 only for the first load or after a refresh, so the old
						// items are dropped; a load-more keeps them and appends.
						if (startNum == 1) {// 刷新时从第一页重新加载
							videoEntities.clear();
						}

						for (int i = 0; i < videojsonArray.length(); i++) {
							someOne = videojsonArray.getJSONObject(i);
							VideoEntity videoEntity = new VideoEntity();
							videoEntity.setId(someOne.getString("id"));
							videoEntity
									.setTypeid(someOne.getString("typeid"));
							videoEntity.setUploadpersonid(someOne
									.getString("uploadpersonid"));
							videoEntity.setTitle(someOne.getString("title"));
							videoEntity.setLooktimes(someOne
									.getString("looktimes"));
							videoEntity.setUrl(someOne.getString("url"));
							videoEntity.setImg(someOne.getString("img"));
							// The description is stored with a leading full-width space in front
							// of the server text.
							videoEntity.setExplain("　"
									+ someOne.getString("explain"));
							videoEntity.setCreattime(someOne
									.getString("creattime"));
							videoEntity.setPrice(someOne.getString("price"));
							videoEntity.setBz(someOne.getString("bz"));
							videoEntities.add(videoEntity);
						}

						// The first successful page creates the adapter over videoEntities. Later
						// pages reuse that same list, so a notify is enough.
						BaseAdapter listAdapter = (BaseAdapter) videoPageList
								.getAdapter();
						if (listAdapter == null) {
							VideoListAdapter adapter = new VideoListAdapter(
									context, videoEntities);
							videoPageList.setAdapter(adapter);
						} else {
							listAdapter.notifyDataSetChanged();
						}
						// The window advances only after a page parses with result "1"; a failed
						// or unparsable response leaves it alone, so the next load-more retries
						// the same range.
						startNum += 10;
						endNum += 10;
						if (mypullToRefreshLayout != null) {
							
							// Both finish calls are made with 0 on success and 1 on failure, so
							// whichever gesture is pending is ended.
							mypullToRefreshLayout.refreshFinish(0);
							mypullToRefreshLayout.loadmoreFinish(0);
						
							if (WHEREDOING == TOPDOING) {
								
							}else {
								
							}
						}
						
					} else {
						// A result other than "1" ends both gestures with 1 and keeps the current
						// list and window.
						if (mypullToRefreshLayout != null) {
							mypullToRefreshLayout.refreshFinish(1);
							mypullToRefreshLayout.loadmoreFinish(1);
							if (WHEREDOING == TOPDOING) {
								
							}else {
								
							}
						}
					}
				} catch (JSONException e) {
					if (mypullToRefreshLayout != null) {
						mypullToRefreshLayout.refreshFinish(1);
						mypullToRefreshLayout.loadmoreFinish(1);
						if (WHEREDOING == TOPDOING) {
							
						}else {
							
						}
					e.printStackTrace();
					}
				}
				break;

			case UserCapital_msgWhat:
				// dialog_buy is dismissed first, so it closes even if parsing below throws.
				if (dialog_buy != null) {
					if (dialog_buy.isShowing()) {
						dialog_buy.dismiss();
					}
				}

				try {
					someOne = new JSONObject(res);
					String result = someOne.getString("result");
					if (result.equals("1")) {

						JSONArray data = someOne.getJSONArray("data");
						JSONObject jsonObject = data.optJSONObject(0);
						String buyid = jsonObject.getString("userhavebuyid");
						// split takes a regex, so the pipe is escaped. For example, "3|7" yields
						// ["3","7"], which replaces the stored list of bought ids.
						String[] buyid_list = buyid.split("\\|");
						List<String> buyIds = new ArrayList<String>();
						for (String s : buyid_list) {
							buyIds.add(s);
						}
						UserHaveBuyID.setHaveBuyID(buyIds);

						MyMessage.Msg(context, "购买成功");
						// The new balance comes from restofmoney, computed when the item was
						// tapped, not from the response. Then the video saved before the request
						// is opened.
						UserEntity.setMoney(String.valueOf(restofmoney));
						goVideoAndroidActivity(videoEntity);
					} else {
						MyMessage.Alert(context,
								"数据异常，稍后再试!" + someOne.getString("msg"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};

	/**
	 * restofmoney holds the balance minus the price from the last tapped unbought item, for the
	 * purchase handler to apply.
	 */
	float restofmoney;

	public View GetView() {

		View view = inflate(context, R.layout.videopage, null);

		PullToRefreshLayout pfl = (PullToRefreshLayout) view
				.findViewById(R.id.refresh_view);
		pfl.setOnRefreshListener(new MyOnRefreshListener());
		
		videoPageList = (PullableListView) view
				.findViewById(R.id.videoPageList);
		search_iv = (ImageView) view.findViewById(R.id.search_iv);

		search_iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, SearchActivity.class);
				context.startActivity(intent);
			}
		});

		// The initial load uses the 1..10 window. The response goes to the handler under
		// videoMsgWhat.
		TCPClient_Post
				.Post(MessageFormat
						.format("http://video-api.example:15569"
								+ "/DataHandler.ashx?type=2&startNum={0}&endNum={1}",
								startNum, endNum), handler, null, videoMsgWhat);

		videoPageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				boolean isbuyed = false;// 判断用户是否已购买该视频
				VideoListAdapter adapter = (VideoListAdapter) videoPageList
						.getAdapter();
				// The item comes from the adapter's own list, so the position matches what was
				// drawn.
				final VideoEntity videoEntity = adapter.getVideoEntity().get(position);
				final String dataid = videoEntity.getId();
				final String videoPriceStr = videoEntity.getPrice();

				// This is a linear scan of the bought ids; one match is enough to skip payment.
				for (String userhavebuyid : UserHaveBuyID.getHaveBuyID()) {
					if (dataid.equals(userhavebuyid)) {
						isbuyed = true;
						break;
					}
				}

				if (isbuyed) {
					Log.i("用户已经购买", "用户已经购买");
					goVideoAndroidActivity(videoEntity);
				} else {
					// A VIP user, with getIsvip equal to "1", opens any video without a charge.
					if (UserEntity.getIsvip().equals("1")) {
						Log.i("是vip", "是vip");
						goVideoAndroidActivity(videoEntity);
					} else {
						float money = Float.valueOf(UserEntity.getMoney());
						final float videoprice = Float.valueOf(videoPriceStr);
						// Example: a balance of 5 and a price of 8 give -3, so the
						// insufficient-balance alert appears. A balance of 10 gives 2, so a
						// confirmation appears instead. A result of exactly 0 is allowed.
						restofmoney = money - videoprice;// 扣钱
						if (restofmoney < 0) {
							new AlertDialog.Builder(context)
									.setTitle("提示")
									.setMessage("余额不足！")
									.setPositiveButton("确定",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
												}
											}).create().show();
						} else {

							new AlertDialog.Builder(context)
									.setTitle("提示")
									.setMessage(
											"确定消费" + videoprice + "元购买此视频？")
									.setPositiveButton("确定",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {

													// The target video is stored in the field before the
													// request is posted, because the handler opens
													// this.videoEntity once the response arrives.
													if (dialog_buy != null) {
														if (!dialog_buy
																.isShowing()) {
															dialog_buy.show();
														}
													}

													// 购买成功后打开的是这个视频
													VideoPageView.this.videoEntity = videoEntity;

													// The mkey value is StrEnCoded applied to
													// "userid|expenditure|restofmoney|price", using the
													// same values sent as separate parameters. buyid is
													// the tapped video's id.
													TCPClient_Post
															.Post(MessageFormat
																	.format("http://video-api.example:15569"
																			+ "/UserCapital.ashx?userid={0}&type={1}&thismoney={2}&restofmoney={3}&mkey={4}&buyid={5}",
																			UserEntity
																					.getId(),
																			"expenditure",
																			String.valueOf(videoprice),
																			String.valueOf(restofmoney),
																			StrEnCoded(UserEntity
																					.getId()
																					+ "|"
																					+ "expenditure"
																					+ "|"
																					+ restofmoney
																					+ "|"
																					+ videoprice),
																			dataid),
																	handler,
																	null,
																	UserCapital_msgWhat);

												}
											})
									.setNegativeButton("取消", null).create().show();
						}
					}
				}
			}
		});
		return view;
	}

	/** 打开视频播放界面 */
	private void goVideoAndroidActivity(VideoEntity videoEntity) {

		// The watch record copies every field of the video and adds the time it was opened.
		SurperVideoEntity surperVideoEntity = new SurperVideoEntity();
		surperVideoEntity.setUrl(videoEntity.getUrl());
		surperVideoEntity.setBz(videoEntity.getBz());
		surperVideoEntity.setCreattime(videoEntity.getCreattime());
		surperVideoEntity.setExplain(videoEntity.getExplain());
		surperVideoEntity.setId(videoEntity.getId());
		surperVideoEntity.setImg(videoEntity.getImg());
		surperVideoEntity.setLooktimes(videoEntity.getLooktimes());
		surperVideoEntity.setPrice(videoEntity.getPrice());
		surperVideoEntity.setTitle(videoEntity.getTitle());
		surperVideoEntity.setTypeid(videoEntity.getTypeid());
		surperVideoEntity.setUploadpersonid(videoEntity.getUploadpersonid());
		String nowtime = getNowTimeToString();
		surperVideoEntity.setUserLookTime(nowtime);

		// Remove and then save are called with the same key and video id.
		ThisTool.removeObjectPre(context, "LOOK_VIDEO", surperVideoEntity.getId());
		ThisTool.saveObjectPre(context, "LOOK_VIDEO", surperVideoEntity.getId(), surperVideoEntity);
		
		Intent intent = new Intent(context, VideoAndroidActivity.class);
		Bundle bundle = new Bundle();
		// The activity receives the original VideoEntity as a Parcelable under "videoEntity", not
		// the SurperVideoEntity copy.
		bundle.putParcelable("videoEntity", videoEntity);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	/** 获取当前时间: 形式: 2013/11/14 16:44:01 */
	private String getNowTimeToString() {
		// A new formatter is built on each call and uses the device's default time zone.
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy/MM/dd HH:mm:ss");
		// 获取当前时间
		Date curDate = new Date(System.currentTimeMillis());
		// 把当前时间给格式化为刚才的格式
		return formatter.format(curDate);
	}
	
	
	/**
	 * WHEREDOING records which gesture was last started: TOPDOING for a refresh, BUTTOMDOING for a
	 * load-more.
	 */
	static int TOPDOING = 0;
	static int BUTTOMDOING = 1;
	static int WHEREDOING = -1;
	private class MyOnRefreshListener implements PullToRefreshLayout.OnRefreshListener {

		@Override
		public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
			// The layout passed to the first callback is kept so the handler can end the gesture
			// later.
			if (mypullToRefreshLayout == null) {
				mypullToRefreshLayout = pullToRefreshLayout;
			}
			WHEREDOING = TOPDOING;
			// The window is reset before the request, so the handler sees startNum 1 and clears
			// the list.
			startNum = 1;
			endNum = 10;
			TCPClient_Post.Post(MessageFormat.format("http://video-api.example:15569" +
					"/DataHandler.ashx?type=2&startNum={0}&endNum={1}", startNum, endNum),
					handler, null, videoMsgWhat);
		}

		@Override
		public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
			if (mypullToRefreshLayout == null) {
				mypullToRefreshLayout = pullToRefreshLayout;
			}
			// A load-more reuses the current window, which the handler already advanced after the
			// previous page.
			WHEREDOING = BUTTOMDOING;
			TCPClient_Post.Post(MessageFormat.format("http://video-api.example:15569" +
					"/DataHandler.ashx?type=2&startNum={0}&endNum={1}", startNum, endNum),
					handler, null, videoMsgWhat);
		}

	}

}
