/*
 * Article tab: a pull-to-refresh list paged from a server ten items at a time, plus a
 * pay-per-article flow. getTextData requests the startNum to endNum window. The textMsgWhat branch
 * of handler appends the results (clearing the list on a refresh from 1), moves the window forward
 * by ten and reports to the pull layout. On a tap, a bought article, or any article for a VIP,
 * opens directly. Otherwise the price is checked against the user's money and confirmed, then a
 * UserCapital request is sent. Its reply replaces the bought-id list, stores the new balance and
 * opens the article kept in the textEntity field. goTextWebviewActivity also writes the article
 * into the "LOOK_TEXT" history that PersonPageView reads.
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
import com.example.activity.TextWebviewActivity;
import com.example.adapter.TextListAdapter;
import com.example.entity.SurperTextEntity;
import com.example.entity.TextEntity;
import com.example.entity.UserEntity;
import com.example.entity.UserHaveBuyID;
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

//文章页
public class TextPageView extends LinearLayout {

	Context context;
	PullableListView textPageList;
	ImageView search_iv;
	/**
	 * Article picked in the purchase dialog. It is kept in a field because the server reply that
	 * opens it arrives later, in handler.
	 */
	TextEntity textEntity;
	List<TextEntity> textEntities = new ArrayList<TextEntity>();
	PullToRefreshLayout mypullToRefreshLayout;

	/**
	 * The window sent to the server. Both ends move by 10 after each page parsed, for example
	 * 1–10, then 11–20; a refresh resets them to 1 and 10.
	 */
	private int startNum = 1;// 开始数
	private int endNum = 10;// 结束数
	// 购买后的剩余金额
	float restofmoney;

	Dialog dialog_buy;

	/**
	 * The two what values tell handler whether a reply is an article page or a purchase result.
	 */
	final static int textMsgWhat = 1;
	final static int UserCapital_msgWhat = 34;

	public TextPageView(Context context, ViewPager mPager) {
		super(context);
		this.context = context;
		// Created once in the constructor and reused for every purchase.
		dialog_buy = InitDialogView.createLoadingDialog(context, "购买中...");
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Both request types deliver the reply text under "res" in the message data.
			String res = msg.getData().getString("res");
			JSONObject someOne;
			switch (msg.what) {
			case textMsgWhat:
				// Passed to refreshFinish and loadmoreFinish: 0 once a page has been parsed, 1 for
				// any other outcome.
				int finish = 1;
				try {
					someOne = new JSONObject(res);
					if (someOne.getString("result").equals("1")) {
						JSONArray jsonArray = new JSONArray(someOne.getString("data"));
						// startNum == 1 means this reply answers the first load or a refresh, so
						// the old rows are dropped before the new ones are added.
						if (startNum == 1) {// 刷新时从第一页重新加载
							textEntities.clear();
						}
						for (int i = 0; i < jsonArray.length(); i++) {
							someOne = jsonArray.getJSONObject(i);
							TextEntity textEntity = new TextEntity();
							textEntity.setId(someOne.getString("id"));
							textEntity.setTypeid(someOne.getString("typeid"));
							textEntity.setUploadpersonid(someOne.getString("uploadpersonid"));
							textEntity.setTitle(someOne.getString("title"));
							textEntity.setLooktimes(someOne.getString("looktimes"));
							textEntity.setUrl(someOne.getString("url"));
							textEntity.setImg(someOne.getString("img"));
							// A leading full-width space indents the summary text.
							textEntity.setExplain("　" + someOne.getString("explain"));
							textEntity.setCreattime(someOne.getString("creattime"));
							textEntity.setPrice(someOne.getString("price"));
							textEntity.setBz(someOne.getString("bz"));
							textEntities.add(textEntity);
						}
						// The adapter is created on the first page and notified afterwards; it
						// works on textEntities itself, so new rows appear after notify.
						BaseAdapter listAdapter = (BaseAdapter) textPageList.getAdapter();
						if (listAdapter == null) {
							textPageList.setAdapter(new TextListAdapter(context, textEntities));
						} else {
							listAdapter.notifyDataSetChanged();
						}
						startNum += 10;
						endNum += 10;
						finish = 0;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// This stays null until the user first pulls, so the first load from GetView has
				// no layout to notify.
				if (mypullToRefreshLayout != null) {
					mypullToRefreshLayout.refreshFinish(finish);
					// Both are called because the reply does not record which gesture started the
					// request.
					mypullToRefreshLayout.loadmoreFinish(finish);
				}
				break;
			case UserCapital_msgWhat:
				// Dismissed before parsing, so the dialog closes even when the reply is bad.
				if (dialog_buy.isShowing()) {
					dialog_buy.dismiss();
				}
				try {
					someOne = new JSONObject(res);
					if (someOne.getString("result").equals("1")) {
						// Takes userhavebuyid from the first element of data and splits it on "|".
						// For example, "12|35|7" becomes ["12","35","7"]. The pipe is escaped
						// because split takes a regex.
						String buyid = someOne.getJSONArray("data").optJSONObject(0).getString("userhavebuyid");
						List<String> buyIds = new ArrayList<String>();
						for (String s : buyid.split("\\|")) {
							buyIds.add(s);
						}
						UserHaveBuyID.setHaveBuyID(buyIds);
						MyMessage.Msg(context, "购买成功");
						// The balance is the one computed locally before the request was sent. For
						// example, money 10.0 and price 2.5 store "7.5".
						UserEntity.setMoney(String.valueOf(restofmoney));
						goTextWebviewActivity(textEntity);
					} else {
						MyMessage.Alert(context, "数据异常，稍后再试!" + someOne.getString("msg"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};

	public View GetView() {
		View view = inflate(context, R.layout.textpage, null);
		PullToRefreshLayout pfl = (PullToRefreshLayout) view.findViewById(R.id.refresh_view);
		pfl.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				mypullToRefreshLayout = pullToRefreshLayout;
				startNum = 1;
				endNum = 10;
				getTextData();
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				mypullToRefreshLayout = pullToRefreshLayout;
				getTextData();
			}
		});
		textPageList = (PullableListView) view.findViewById(R.id.textPageList);
		search_iv = (ImageView) view.findViewById(R.id.search_iv);
		search_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				context.startActivity(new Intent(context, SearchActivity.class));
			}
		});
		// The first page is requested before any pull, so mypullToRefreshLayout is still null for
		// this reply.
		getTextData();
		textPageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				final TextEntity textEntity = textEntities.get(position);
				final String dataid = textEntity.getId();
				// Bought items and VIP users skip the charge entirely.
				if (UserHaveBuyID.getHaveBuyID().contains(dataid)) {
					Log.i("用户已经购买", "用户已经购买");
					goTextWebviewActivity(textEntity);
				} else if (UserEntity.getIsvip().equals("1")) {
					Log.i("是vip", "是vip");
					goTextWebviewActivity(textEntity);
				} else {
					// Both values must hold numeric text here; Float.valueOf throws
					// NumberFormatException otherwise, including for the "" defaults.
					float money = Float.valueOf(UserEntity.getMoney());
					final float textprice = Float.valueOf(textEntity.getPrice());
					// Kept in a field so that the confirm listener and the purchase reply can use
					// it. For example, 10 − 2.5 = 7.5; a balance equal to the price leaves 0,
					// which is allowed.
					restofmoney = money - textprice;// 扣钱
					if (restofmoney < 0) {
						new AlertDialog.Builder(context).setTitle("提示").setMessage("余额不足！")
								.setPositiveButton("确定", null).create().show();
					} else {
						new AlertDialog.Builder(context).setTitle("提示")
								.setMessage("确定消费" + textprice + "元购买此文章？")
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog_buy.show();
										// 购买成功后打开的是这篇文章
										TextPageView.this.textEntity = textEntity;
										// The request sends the user id, "expenditure", the price,
										// the new balance, mkey, and the article id as buyid. mkey
										// is StrEnCoded over the same values joined by "|". For
										// example, user "5" spending 2.5 out of 10 encodes
										// "5|expenditure|7.5|2.5".
										TCPClient_Post.Post(MessageFormat.format(
												"http://content-server.example:15569/UserCapital.ashx?userid={0}&type={1}&thismoney={2}&restofmoney={3}&mkey={4}&buyid={5}",
												UserEntity.getId(), "expenditure", String.valueOf(textprice),
												String.valueOf(restofmoney),
												StrEnCoded(UserEntity.getId() + "|expenditure|" + restofmoney + "|" + textprice),
												dataid), handler, null, UserCapital_msgWhat);
									}
								}).setNegativeButton("取消", null).create().show();
					}
				}
			}
		});
		return view;
	}

	/** 取下一页文章 */
	private void getTextData() {
		// Each successful reply moves the window by ten, so calling this again fetches the next
		// page.
		TCPClient_Post.Post(MessageFormat.format(
				"http://content-server.example:15569/DataHandler.ashx?type=1&startNum={0}&endNum={1}",
				startNum, endNum), handler, null, textMsgWhat);
	}

	/** 记入浏览记录，打开文章页面 */
	private void goTextWebviewActivity(TextEntity textEntity) {
		// Copies every field into a SurperTextEntity to attach the view time; the Intent still
		// carries the original textEntity.
		SurperTextEntity surperTextEntity = new SurperTextEntity();
		surperTextEntity.setId(textEntity.getId());
		surperTextEntity.setTypeid(textEntity.getTypeid());
		surperTextEntity.setUploadpersonid(textEntity.getUploadpersonid());
		surperTextEntity.setTitle(textEntity.getTitle());
		surperTextEntity.setLooktimes(textEntity.getLooktimes());
		surperTextEntity.setUrl(textEntity.getUrl());
		surperTextEntity.setImg(textEntity.getImg());
		surperTextEntity.setExplain(textEntity.getExplain());
		surperTextEntity.setCreattime(textEntity.getCreattime());
		surperTextEntity.setPrice(textEntity.getPrice());
		surperTextEntity.setBz(textEntity.getBz());
		surperTextEntity.setUserLookTime(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date()));
		// Removing before saving means that viewing an article again replaces its single history
		// entry, keyed by id, with the new time.
		ThisTool.removeObjectPre(context, "LOOK_TEXT", surperTextEntity.getId());
		ThisTool.saveObjectPre(context, "LOOK_TEXT", surperTextEntity.getId(), surperTextEntity);

		Intent intent = new Intent(context, TextWebviewActivity.class);
		Bundle bundle = new Bundle();
		bundle.putParcelable("textEntity", textEntity);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	/** 每个字符写成八进制数再接一个 "9" */
	public String StrEnCoded(String code) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < code.length(); i++) {
			// Octal digits run only from 0 to 7, so the appended "9" separates the codes. For
			// example, "5|" gives '5' = 53 → "65" and '|' = 124 → "174", so the result is
			// "6591749".
			sb.append(Integer.toString(code.charAt(i), 8) + "9");
		}
		return sb.toString();
	}
}
