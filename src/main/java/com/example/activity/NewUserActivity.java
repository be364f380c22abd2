/*
 * Takes a phone number and a password typed twice, checks them locally, then posts them to a
 * server handler and reacts to the JSON reply. The only differences from ForGetPswActivity are
 * titleStr, ashx and okStr. The request goes through TCPClient_Post with handler and msgWhat.
 * handleMessage parses the "res" text: on result "1" it shows okStr and finishes, otherwise it
 * shows the server's msg.
 */
package com.example.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.msc.MyMessage;
import com.example.xmdol.R;
import com.msc.TCP.TCPClient_Post;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新用户注册。忘记密码（ForGetPswActivity）用同一个界面，只是标题和请求不同
 */
public class NewUserActivity extends Activity {

	Context context;
	TextView title, zhuce_tv;
	ImageView left;
	EditText userphone, userpsw, userpsw_too;
	/**
	 * handleMessage acts only on messages with this what value and ignores all others.
	 */
	static final int msgWhat = 0x31;
	String titleStr = "新用户注册";
	String ashx = "UserRegister.ashx";
	String okStr = "注册成功";

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == msgWhat) {
				try {
					JSONObject jsonObject = new JSONObject(msg.getData().getString("res"));
					// getString throws JSONException when "result" or "msg" is missing, which ends
					// in the network error toast.
					if (jsonObject.getString("result").equals("1")) {
						MyMessage.Msg(context, okStr);
						finish();
					} else {
						MyMessage.Msg(context, jsonObject.getString("msg"));
					}
				} catch (JSONException e) {
					MyMessage.Msg(context, "网络异常，稍后再试");
					e.printStackTrace();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.zhuce_and_forgetpsw);
		context = this;
		title = (TextView) findViewById(R.id.title);
		left = (ImageView) findViewById(R.id.left);
		userphone = (EditText) findViewById(R.id.userphone);
		userpsw = (EditText) findViewById(R.id.userpsw);
		userpsw_too = (EditText) findViewById(R.id.userpsw_too);
		zhuce_tv = (TextView) findViewById(R.id.zhuce_tv);
		title.setText(titleStr);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		zhuce_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phone = userphone.getText().toString();
				String psw = userpsw.getText().toString();
				// The phone must be 11 digits, starting with 1 and with a second digit from 3 to
				// 9. For example, "13800000000" passes and "12800000000" fails.
				if (!Pattern.compile("^1[3-9]\\d{9}$").matcher(phone).find()) {
					MyMessage.Msg(context, "手机号格式不正确");
				} else if (psw.length() < 6) {
					MyMessage.Msg(context, "密码不少于6位");
				} else if (!psw.equals(userpsw_too.getText().toString())) {
					MyMessage.Msg(context, "两次输入的密码不一致");
				} else {
					try {
						// Encoding keeps characters such as & or + in the password from splitting
						// the query string. The phone needs no encoding because the regex allows
						// only digits. UTF-8 is always supported by Java.
						psw = URLEncoder.encode(psw, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					// {0} becomes the handler name from ashx, {1} the phone and {2} the encoded
					// password.
					String url = MessageFormat.format("http://app-server.example:15569/{0}?cellphone={1}&psw={2}",
							ashx, phone, psw);
					TCPClient_Post.Post(url, handler, null, msgWhat);
				}
			}
		});
	}
}
