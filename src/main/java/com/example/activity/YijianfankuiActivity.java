/*
 * Sends the user's feedback text with their id to a remote HTTP endpoint and reports the outcome.
 * A submit click checks the input, builds the query URL and passes it with handler and msgWhat to
 * TCPClient_Post.Post. The handler then reads the JSON reply, passes a success text to
 * MyMessage.Msg when result is "1" and a failure text otherwise, and clears the input in both
 * cases.
 */
package com.example.activity;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.example.entity.UserEntity;
import com.example.msc.MyMessage;
import com.example.xmdol.R;
import com.msc.TCP.TCPClient_Post;

import java.text.MessageFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class YijianfankuiActivity extends Activity {
		ImageView back;
		Button fankui_bt;
		EditText et;
		Context context;
		final static int msgWhat = 111;

	    // 获取返回数据的方法
	    Handler handler = new Handler() {
	        // The handler is created on the main thread, so this runs on the UI thread and may
	        // touch et. A reply without a result key throws JSONException, which is only printed:
	        // no message is shown and the text stays in place.
	        public void handleMessage(Message msg) {
	            if (msg.what == msgWhat) {
	                Bundle bundle = msg.getData();
	                String res = bundle.getString("res");
	                try {
	                	JSONObject jsonObject=new JSONObject(res);
	                	if (jsonObject.getString("result").equals("1")) {
	                		MyMessage.Msg(context, "提交反馈成功");
	                		et.setText("");
						} else {
							MyMessage.Msg(context, "提交反馈失败");
							et.setText("");
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

	            }
	        };
	    };

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fankui);
		context=YijianfankuiActivity.this;
		fankui_bt = (Button) findViewById(R.id.fankui_bt);
		et = (EditText) findViewById(R.id.et);
		back=(ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		fankui_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String msg = et.getText().toString().trim();
				// Trimming first makes whitespace-only input count as empty.
				if (msg.length() < 1) {
					MyMessage.Msg(context, "提交数据不能为空");
					return;
				}
				// Without a user id nothing is sent and no message appears.
				if(UserEntity.getId()==null){
					return;
				}
				String urls = MessageFormat.format(
				 "http://feedback.example:15569/UserFankui.ashx?userid={0}&msg={1}",
				 UserEntity.getId(),Uri.encode(msg));
				TCPClient_Post.Post(urls, handler, null, msgWhat);
			}
		});
	}
}
