/*
 * Displays one document in a WebView and lets a logged-in user add it to or remove it from their
 * favourites. onCreate binds the views, then initwebview reads the TextEntity from the launching
 * intent, asks the server whether it is already a favourite, and loads the viewer page. Every
 * server reply comes back through the shared handler, keyed by one of the three message codes, and
 * only there does the collection_tv label change. The label text is the only record of favourite
 * state: click handling reads it to decide between add and delete.
 */
package com.example.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.entity.TextEntity;
import com.example.entity.UserEntity;
import com.example.msc.MyMessage;
import com.example.msc.Webview_controller;
import com.example.xmdol.R;
import com.msc.TCP.TCPClient_Post;

import java.text.MessageFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class TextWebviewActivity extends Activity implements View.OnClickListener{

	Context context;
	ProgressBar myProgressBar;
	WebView webView;
	ImageView back;
	TextView title;
	TextEntity textEntity;
	TextView	collection_tv;
	/**
	 * The three codes route each server reply to its branch in handler; only their distinctness
	 * matters.
	 */
	static final int	GetIsCollection_msgWhat=12191;
	static final int	AddCollection_msgWhat=1291;
	static final int	DelCollection_msgWhat=51616;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
        setContentView(R.layout.textpage_details);
        context=this;
        initview();
        initwebview();
	}
	private void initview(){
		myProgressBar=(ProgressBar) this.findViewById(R.id.myProgressBar);
		webView=(WebView) this.findViewById(R.id.textPageWebView);
		title=(TextView) this.findViewById(R.id.title);
		back=(ImageView) this.findViewById(R.id.back);
		collection_tv=(TextView) findViewById(R.id.collection_tv);
		back.setOnClickListener(new back_onclick());
		collection_tv.setOnClickListener(this);
	}
	/**
	 * The launching intent must carry a TextEntity under the key "textEntity"; both the query and
	 * the viewer URL depend on it.
	 */
	private void initwebview(){
		Intent intent = getIntent();
		textEntity = (TextEntity) intent.getExtras().getParcelable("textEntity");
		// The favourite query runs only when a user id is present; otherwise the label keeps its
		// layout text, and a click will send an add request.
		if(!UserEntity.getId().isEmpty())
		{//-----------------查询收藏------------------------
			String requestString =MessageFormat.format("http://app-server.example:15569/About_Collection.ashx?todo=query&userid={0}&dataid={1}",UserEntity.getId(),textEntity.getId());
			TCPClient_Post.Post(requestString, handler, null, GetIsCollection_msgWhat); 
		}
		title.setText(textEntity.getTitle());
		
		Log.d("textUrl",MessageFormat.format("http://app-server.example:15771/h5OPENPdf/web/downpage.aspx?filename={0}", textEntity.getUrl()));
		
		// The document's url is passed as the filename parameter of a viewer page, and
		// Webview_controller receives both the WebView and the progress bar for loading it.
		Webview_controller.setWebview(this, webView, myProgressBar,
				MessageFormat.format("http://app-server.example:15771/h5OPENPdf/web/downpage.aspx?filename={0}", textEntity.getUrl()));
	}
	/**
	 * A Handler created in a field initializer binds to the looper of the thread that constructs
	 * the activity, so the label updates in handleMessage run on that thread.
	 */
	Handler handler=new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GetIsCollection_msgWhat://获取是否收藏
				Bundle data=msg.getData();
				String res=data.getString("res");
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(res);
					// A result of "1" means the query worked, and iscollection "1" selects the
					// saved label. Any other result shows the server's msg. A malformed reply is
					// only logged and leaves the label unchanged.
					if(jsonObject.getString("result").equals("1"))//查询成功
					{
						if(jsonObject.getString("iscollection").equals("1"))//已收藏
			            {
			            	collection_tv.setText("已收藏");
			            }else {//未收藏
			            	collection_tv.setText("收藏");
						}
					}else {
						MyMessage.Msg(context, jsonObject.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case AddCollection_msgWhat://添加收藏
				// When MyMessage.resultOk rejects the reply, the label is left as it was, so the
				// next click repeats the same request.
				if (!MyMessage.resultOk(context, msg.getData().getString("res"))) {
					break;
				}
				collection_tv.setText("已收藏");
				MyMessage.Msg(context, "已加入收藏");
				break;
			case DelCollection_msgWhat://删除收藏
				if (!MyMessage.resultOk(context, msg.getData().getString("res"))) {
					break;
				}
				collection_tv.setText("收藏");
				MyMessage.Msg(context, "已取消收藏");
				break;
			default:
				break;
			}
		}
	};
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK)//监听返回键
		{
			if(webView.canGoBack()){
				webView.goBack();
				return true;
			}
			else{
				webView.loadUrl("about:blank");
				this.finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * The toolbar back icon closes the screen at once, with no history step, blanking the WebView
	 * first just as the back key does.
	 */
	class back_onclick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			webView.loadUrl("about:blank");
			TextWebviewActivity.this.finish();
		}
		
	}
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.collection_tv:
			// Only the exact text "已收藏" triggers a delete; any other label text sends an add. The
			// label flips only after the handler sees a successful reply.
			if(collection_tv.getText().equals("已收藏"))//取消收藏
			{
				String requestString =MessageFormat.format("http://app-server.example:15569/About_Collection.ashx?todo=del&userid={0}&dataid={1}",UserEntity.getId(),textEntity.getId());
				TCPClient_Post.Post(requestString, handler, null, DelCollection_msgWhat);
			}
			else {//加入收藏
				String requestString =MessageFormat.format("http://app-server.example:15569/About_Collection.ashx?todo=add&userid={0}&dataid={1}",UserEntity.getId(),textEntity.getId());
				TCPClient_Post.Post(requestString, handler, null, AddCollection_msgWhat);
			}
			break;
		}
		
	}
	
}
