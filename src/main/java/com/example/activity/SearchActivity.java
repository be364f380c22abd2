/*
 * Searches server content and lets the user open or buy each result. A click on the search label
 * sends the trimmed query to a data handler and shows a loading dialog. The handler on the main
 * thread parses the reply, splits items into text and video lists by typeid, and binds one adapter
 * per list. Tapping a row opens the item at once when its id is in the purchased-id list or the
 * user is a VIP. Otherwise restofmoney and textEntity or videoEntity are set before a purchase
 * request, and the matching reply updates the purchased ids and balance and opens the saved item.
 */
package com.example.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.adapter.TextListAdapter;
import com.example.adapter.VideoListAdapter;
import com.example.entity.TextEntity;
import com.example.entity.UserEntity;
import com.example.entity.UserHaveBuyID;
import com.example.entity.VideoEntity;
import com.example.msc.MyMessage;
import com.example.view.InitDialogView;
import com.example.xmdol.R;
import com.msc.TCP.TCPClient_Post;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends Activity implements View.OnClickListener {

	EditText search_et;
	ListView text_searchres_listview,video_searchres_listview;
	/**
	 * These what codes route each reply to its branch in handler; one handler receives all three
	 * request kinds, so the values must differ.
	 */
	static final int GetDataFromQueryStr_msgWhat = 0x00;
	static final int textUserCapital_msgWhat = 0x22;
	static final int videoUserCapital_msgWhat = 0x23;
	/**
	 * Balance expected after the pending purchase. It is computed in an item click and written to
	 * UserEntity only when the purchase reply reports result "1".
	 */
	float restofmoney;
	Context context;
	Dialog dialog;
	TextView search_tv,video_searchres_tv,text_searchres_tv,back;
	List<TextEntity> textEntities;
	List<VideoEntity> videoEntities;
	/**
	 * Item waiting on a purchase reply. The confirm button sets it so the reply branch can open
	 * that same item.
	 */
	TextEntity textEntity;
	VideoEntity videoEntity;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		setContentView(R.layout.searchpage);
		context=this;
		// Created once here, shown when a search is sent and dismissed in every branch of the
		// search reply, including the JSON error path.
		dialog=InitDialogView.createLoadingDialog(context, "");
		initview();
		registerListener();
	}
	private void initview() {
		search_et = (EditText) findViewById(R.id.search_et);
		search_tv=(TextView) findViewById(R.id.search_tv);
		back=(TextView) findViewById(R.id.back);
		video_searchres_tv=(TextView) findViewById(R.id.video_searchres_tv);
		text_searchres_tv=(TextView) findViewById(R.id.text_searchres_tv);
		video_searchres_listview=(ListView) findViewById(R.id.video_searchres_listview);
		text_searchres_listview=(ListView) findViewById(R.id.text_searchres_listview);
	}
	private void registerListener() {
		back.setOnClickListener(this);
		video_searchres_tv.setOnClickListener(this);
		text_searchres_tv.setOnClickListener(this);
		search_tv.setOnClickListener(this);
		video_searchres_listview.setOnItemClickListener(new video_searchres_listview_onItemClick());
		text_searchres_listview.setOnItemClickListener(new text_searchres_listview_onItemClick());
	}
	@Override
	public void onClick(View v) {
		switch (v.getId())
		{
		case R.id.back:
			this.finish();
			break;
		case R.id.search_tv:
			String queryStr=search_et.getText().toString().trim();
			// A blank query sends nothing and leaves the dialog hidden. queryStr is already
			// trimmed, so the second trim changes nothing.
			if(!queryStr.trim().equals(""))
			{
				// Uri.encode escapes spaces and non-ASCII characters, so a query such as "a b" is
				// sent as "a%20b".
				String url = MessageFormat.format(
						"http://server.example:15569/DataHandler.ashx?querystr={0}&type=3",Uri.encode(queryStr));
				// handler treats messages with this what code as the search reply.
				TCPClient_Post.Post(url, handler, null, GetDataFromQueryStr_msgWhat);
				dialog.show();
			}
			break;
		case R.id.video_searchres_tv:
			// The two tabs toggle which list is visible and swap colours: the active tab is white
			// with grey text, the inactive one grey with white text.
			video_searchres_listview.setVisibility(View.VISIBLE);
			text_searchres_listview.setVisibility(View.GONE);
			video_searchres_tv.setBackgroundColor(Color.parseColor("#ffffff"));
			video_searchres_tv.setTextColor(Color.parseColor("#666666"));
			text_searchres_tv.setBackgroundColor(Color.parseColor("#aaaaaa"));
			text_searchres_tv.setTextColor(Color.parseColor("#FFFFFF"));
			break;
		case R.id.text_searchres_tv:
			video_searchres_listview.setVisibility(View.GONE);
			text_searchres_listview.setVisibility(View.VISIBLE);
			video_searchres_tv.setBackgroundColor(Color.parseColor("#aaaaaa"));
			video_searchres_tv.setTextColor(Color.parseColor("#ffffff"));
			text_searchres_tv.setBackgroundColor(Color.parseColor("#ffffff"));
			text_searchres_tv.setTextColor(Color.parseColor("#666666"));
			break;
		}
	}
	
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every branch reads the raw reply text from the "res" entry of the message bundle.
			String res = msg.getData().getString("res");
			switch (msg.what) {
			case GetDataFromQueryStr_msgWhat:
				try {
					JSONObject videojsonobject = new JSONObject(res);
					// Any result other than "1" only dismisses the dialog, so the lists from the
					// previous search stay bound.
					if (videojsonobject.getString("result").equals("1")) 
					{
						// Fresh lists on each successful reply, so rows from an earlier query are
						// not mixed in.
						videoEntities=new ArrayList<VideoEntity>();
						textEntities=new ArrayList<TextEntity>();

						JSONArray alljsonArray = new JSONArray(videojsonobject.getString("data"));
						for (int i = 0; i <alljsonArray.length(); i++) 
						{
							JSONObject someOne = alljsonArray.getJSONObject(i);
							VideoEntity videoEntity = new VideoEntity();
							TextEntity textEntity = new TextEntity();
							// Only typeid "1" becomes a text item; every other typeid goes to the
							// video list with typeid forced to "2". getString throws JSONException
							// on a missing key, which ends the loop before any adapter is set.
							if("1".equals(someOne.getString("typeid")))
							{
								textEntity.setId(someOne.getString("id"));
								textEntity.setTypeid("1");
								textEntity.setUploadpersonid(someOne.getString("uploadpersonid"));
								textEntity.setTitle(someOne.getString("title"));
								textEntity.setLooktimes(someOne.getString("looktimes"));
								textEntity.setUrl(someOne.getString("url"));
								textEntity.setImg(someOne.getString("img"));
								// The explanation gets a full-width space in front before it is
								// stored.
								textEntity.setExplain("　"+someOne.getString("explain"));
								textEntity.setCreattime(someOne.getString("creattime"));
								textEntity.setPrice(someOne.getString("price"));
								textEntity.setBz(someOne.getString("bz"));
								textEntities.add(textEntity);
							}
							else
							{
								videoEntity.setId(someOne.getString("id"));
								videoEntity.setTypeid("2");
								videoEntity.setUploadpersonid(someOne.getString("uploadpersonid"));
								videoEntity.setTitle(someOne.getString("title"));
								videoEntity.setLooktimes(someOne.getString("looktimes"));
								videoEntity.setUrl(someOne.getString("url"));
								videoEntity.setImg(someOne.getString("img"));
								videoEntity.setExplain("　"+someOne.getString("explain"));
								videoEntity.setCreattime(someOne.getString("creattime"));
								videoEntity.setPrice(someOne.getString("price"));
								videoEntity.setBz(someOne.getString("bz"));
								videoEntities.add(videoEntity);
							}
						}
						// Both adapters are replaced even when one list is empty, so neither tab
						// keeps rows from an earlier search.
						VideoListAdapter videoListAdapter=new VideoListAdapter(context, videoEntities);
						TextListAdapter textListAdapter=new TextListAdapter(context, textEntities);
						video_searchres_listview.setAdapter(videoListAdapter);
						text_searchres_listview.setAdapter(textListAdapter);
						if(dialog.isShowing())
						{								
							dialog.dismiss();
						}
					} else {
						if(dialog.isShowing())
						{								
							dialog.dismiss();
						}
					}
				} catch (JSONException e) {
					if(dialog.isShowing())
					{								
						dialog.dismiss();
					}
					e.printStackTrace();
				}
				break;
				
			case textUserCapital_msgWhat:
				try 
				{
					JSONObject object = new JSONObject(res);
					String result = object.getString("result");
					if (result.equals("1")) 
					{
						JSONArray data = object.getJSONArray("data");
						// Only the first data entry is read. Its userhavebuyid is a "|"-separated
						// string such as "12|15|20", which becomes ["12","15","20"] and replaces
						// the whole purchased-id list. An empty array makes optJSONObject return
						// null, and the resulting exception is caught below.
						JSONObject o = data.optJSONObject(0);
						String buyid= o.getString("userhavebuyid");
						String[] buyid_list=buyid.split("\\|");
						List<String> ss=new ArrayList<String>();
						for(String s :buyid_list)
						{
							ss.add(s);
						}
						UserHaveBuyID.setHaveBuyID(ss);
						MyMessage.Msg(context, "购买成功");
						// The balance comes from restofmoney as computed when the row was tapped,
						// and the item opened is the one saved by the confirm button.
						UserEntity.setMoney(String .valueOf(restofmoney));
						goTextWebviewActivity(textEntity);
					} else {
						MyMessage.Alert(context, "数据异常，稍后再试!" + (object.getString("msg")));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}		
				break;
			  //视频用户金额。
		       case videoUserCapital_msgWhat:
		        // Same steps as the text branch, but this branch opens the saved videoEntity in
		        // the video player.
		        try 
				{
					JSONObject object = new JSONObject(res);
					String result = object.getString("result");
					if (result.equals("1")) 
					{
						JSONArray data = object.getJSONArray("data");
						JSONObject o = data.optJSONObject(0);
						String buyid= o.getString("userhavebuyid");
						String[] buyid_list=buyid.split("\\|");
						List<String> ss=new ArrayList<String>();
						for(String s :buyid_list)
						{
							ss.add(s);
						}
						UserHaveBuyID.setHaveBuyID(ss);
						MyMessage.Msg(context, "购买成功");
						UserEntity.setMoney(String .valueOf(restofmoney));
						goVideoAndroidActivity(videoEntity);
					} else {
						MyMessage.Alert(context, "数据异常，稍后再试!" + (object.getString("msg")));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}	
		        break;
			}
		}
	};
	/**
	 * Handles a tap on a text result in one of three ways: open it directly, refuse for lack of
	 * balance, or ask to buy.
	 */
	class text_searchres_listview_onItemClick implements AdapterView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			boolean isbuyed=false;
			TextListAdapter textListAdapter=(TextListAdapter) text_searchres_listview.getAdapter();
			// The entity comes from the adapter's own list, so position maps into the list bound
			// by the latest search.
			final TextEntity textEntity=textListAdapter.getTextEntity().get(position);
			String dataid=textEntity.getId();
			final String textPriceStr=textEntity.getPrice();
			// Linear scan of the purchased ids that stops at the first match with dataid.
			for(String s:UserHaveBuyID.getHaveBuyID())
			{
				if(dataid.equals(s))
				{
					isbuyed=true;break;
				}
			}
			if(isbuyed)//判断用户是否购买，如果是，直接打开。
			{
				Log.i("用户已经购买","用户已经购买");
				goTextWebviewActivity(textEntity);
			}
			else{
				// equals is called on the value of getIsvip, and only "1" counts as VIP.
				if(UserEntity.getIsvip().equals("1"))//判断用户是否是vip
				{
					Log.i("是vip","是vip");
					goTextWebviewActivity(textEntity);
				}
				else{
					//计算购买后的余额
					final float money = Float.valueOf(UserEntity.getMoney());
					// Float.valueOf throws NumberFormatException for a non-numeric price or
					// balance, and this method does not catch it. Example: a balance of 10 and a
					// price of 3.5 give restofmoney 6.5 and the confirm dialog; a price of 12
					// gives -2 and the insufficient-balance alert.
					final float textprice= Float.valueOf(textPriceStr);
					restofmoney=(money-textprice);
					
					// A remainder of exactly 0 still allows the purchase.
					if(restofmoney<0)
					{
						new AlertDialog.Builder(context).setTitle("提示")
						.setMessage("余额不足！")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
		                    public void onClick(DialogInterface arg0, int arg1) {
		                    	
		                    }
						}).create().show();
					}
					else
					{
						new AlertDialog.Builder(context).setTitle("提示")
						.setMessage("确定消费"+textprice+"元购买此文章？")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
		                     public void onClick(DialogInterface arg0, int arg1) {
		                    	// Saved before the request so the textUserCapital branch opens
		                    	// this item once the server confirms.
		                    	SearchActivity.this.textEntity = textEntity;
		                    	// The request carries the user id, type "expenditure", the price,
		                    	// the new balance, the StrEnCoded form of
		                    	// "id|expenditure|rest|price", and the item id as buyid;
		                    	// restofmoney is read when the button is pressed.
		                    	String url = MessageFormat.format(
	 	                               "http://server.example:15569/UserCapital.ashx?userid={0}&type={1}&thismoney={2}&restofmoney={3}&mkey={4}&buyid={5}",UserEntity.getId(),"expenditure",
	 	                               String.valueOf(textprice),String.valueOf(restofmoney),
	 	                               StrEnCoded(UserEntity.getId()+"|expenditure|"+restofmoney+"|"+textprice),
	 	                               dataid);
                                TCPClient_Post.Post(url, handler, null, textUserCapital_msgWhat);
		                    }
						    }).setNegativeButton("取消", null).create().show();		
					}
				}
			}	
		}
	}
	
	/**
	 * Works like the text listener but for video rows. It uses videoUserCapital_msgWhat, so a
	 * successful reply opens the video player.
	 */
	class video_searchres_listview_onItemClick implements AdapterView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			boolean isbuyed=false;
			VideoListAdapter videoListAdapter=(VideoListAdapter) video_searchres_listview.getAdapter();
			final VideoEntity videoEntity=videoListAdapter.getVideoEntity().get(position);
			String dataid=videoEntity.getId();
			final String videoPriceStr=videoEntity.getPrice();
			for(String s:UserHaveBuyID.getHaveBuyID())
			{
				if(dataid.equals(s))
				{
					isbuyed=true;break;
				}
			}
			if(isbuyed)//判断用户是否购买，如果是，直接打开。
			{
				Log.i("用户已经购买","用户已经购买");
				goVideoAndroidActivity(videoEntity);
				//直接打开
			}
			else{
				if(UserEntity.getIsvip().equals("1"))//判断用户是否是vip
				{
					Log.i("是vip","是vip");
					goVideoAndroidActivity(videoEntity);
				}
				else{
					//计算购买后的余额
					final float money = Float.valueOf(UserEntity.getMoney());
					// Same balance rule as for text: a price above the balance shows the alert,
					// and a price equal to or below it asks for confirmation.
					final float videoprice= Float.valueOf(videoPriceStr);
					restofmoney=(money-videoprice);
					if(restofmoney<0)
					{
						new AlertDialog.Builder(context).setTitle("提示")
						.setMessage("余额不足！")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
		                     public void onClick(DialogInterface arg0, int arg1) {
		                    	
		                     }
						  }).create().show();
					}
					else{
						new AlertDialog.Builder(context).setTitle("提示")
						.setMessage("确定消费"+videoprice+"元购买此视频？")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
		                     public void onClick(DialogInterface arg0, int arg1) {
		                       // Saved so the videoUserCapital branch opens this item once the
		                       // server confirms.
		                       SearchActivity.this.videoEntity = videoEntity;
  		                       String url = MessageFormat.format(
		 	                               "http://server.example:15569/UserCapital.ashx?userid={0}&type={1}&thismoney={2}&restofmoney={3}&mkey={4}&buyid={5}",UserEntity.getId(),"expenditure",
		 	                                String.valueOf(videoprice),String.valueOf(restofmoney),
		 	                                StrEnCoded(UserEntity.getId()+"|expenditure|"+restofmoney+"|"+videoprice),
				                             dataid);
                                TCPClient_Post.Post(url, handler, null, videoUserCapital_msgWhat);
		                     }
						}).setNegativeButton("取消", null).create().show();	
					}
				}
			}
		}	
	}
	/**
	* 进入文本文档页面
	*/
	private void goTextWebviewActivity(TextEntity textEntity) 
	{
		// context is this activity, so the launch needs no new-task flag.
		Intent textintent=new Intent(context, TextWebviewActivity.class);
		Bundle textdata = new Bundle();
		textdata.putParcelable("textEntity", textEntity);
		textintent.putExtras(textdata);
		context.startActivity(textintent);
	}
	/**
	* 进入视频播放页面
	*/
	private void goVideoAndroidActivity(VideoEntity videoEntity) 
	{
		// Same launch pattern as for text, with the entity under the key "videoEntity".
		Intent videointent=new Intent(context, VideoAndroidActivity.class);
		Bundle videodata = new Bundle();
		videodata.putParcelable("videoEntity", videoEntity);
		videointent.putExtras(videodata);
		context.startActivity(videointent);
	}
	/**
	 * Turns each char into its code in octal followed by a "9". Octal digits never include 9, so
	 * each group ends unambiguously. An empty input returns an empty string.
	 */
	public String StrEnCoded(String value)
	{
		StringBuilder sb = new StringBuilder();
		int cAscil;            
		for (int i = 0; i < value.length(); i++)
		{
			char c = value.charAt(i);
			cAscil = (int)c;
			// Example: "A" is 65, which is "101" in octal, so it becomes "1019", and "AB" gives
			// "10191029".
			sb.append(Integer.toString(cAscil, 8) + "9");
		}
		return sb.toString();
	}
}
