/*
 * Login screen, which first checks for a newer APK and then signs the user in with a two-step
 * server exchange. onCreate shows a progress dialog and requests the server's version; the handler
 * compares that with the local versionCode and may offer a download. A valid login click saves or
 * clears the remembered credentials in the "XMD_ACCOUNT" preferences and posts the login. A
 * successful reply fills the static UserEntity fields and chains a purchased-items request. That
 * second reply stores the id list in UserHaveBuyID and opens FrameActivity. All replies share one
 * handler, routed by message code, and the loading dialog spans both login steps.
 */
package com.example.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.example.entity.UserEntity;
import com.example.entity.UserHaveBuyID;
import com.example.msc.MyMessage;
import com.example.view.InitDialogView;
import com.example.xmdol.R;
import com.msc.TCP.TCPClient_Post;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserloginActivity extends Activity{

	Context context;
	TextView forgetpsw_tv,login_tv,newuser;
	CheckBox cb;
	EditText username_et,userpsw_et;
	MyAccount getAccount;
	Dialog dialog;
	ProgressDialog getVersionDialog;
	AlertDialog.Builder upApkBuilder;
	/**
	 * The message codes route each reply to its handler branch; only their distinctness matters.
	 */
	static final int UserLogin_whatmsg=0;
	static final int UserHaveBuyID_whatmsg=3;
	static final int APK_whatmsg=5419;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.person_login);
		context=this;
		// This dialog stays up until the APK_whatmsg reply arrives and dismisses it.
		getVersionDialog=ProgressDialog.show(context,
				"提示", "正在初始化");
		getVersionDialog.show();
		GetAPKVersion();
		getView();
		setView();
	}
	private void GetAPKVersion(){
		String requestString="http://app-server.example:15569/GetAPKUpdata.ashx";
		TCPClient_Post.Post(requestString, handler, null, APK_whatmsg);	
	}
	Handler handler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case UserLogin_whatmsg:
				Bundle data=msg.getData();
				String res=data.getString("res");
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(res);
					// On success, "data" holds a JSON array as text whose first element is the
					// user record. Every key read here must be present, or getString throws
					// JSONException; the catch then dismisses the loading dialog and shows a
					// generic error.
					if(jsonObject.getString("result").equals("1"))//登陆成功
					{
						JSONArray jsonArray =new JSONArray(jsonObject.getString("data"));
						JSONObject someOne = jsonArray.optJSONObject(0);
						UserEntity.setId(someOne.getString("id"));
						UserEntity.setCellphone(someOne.getString("cellphone"));
						UserEntity.setCreattime(someOne.getString("creattime"));
						UserEntity.setIsvip(someOne.getString("isvip"));
						UserEntity.setMoney(someOne.getString("money"));
						UserEntity.setPsw(someOne.getString("psw"));
						UserEntity.setRole(someOne.getString("role"));
						UserEntity.setTruename(someOne.getString("truename"));
						UserEntity.setUserpicture(someOne.getString("userpicture"));
						UserEntity.setVipendtime(someOne.getString("vipendtime"));
						//-----------------查询已购商品--------------------
						String requestString =MessageFormat.format("http://app-server.example:15569/GetHaveBuy.ashx?userid={0}",someOne.getString("id"));
						TCPClient_Post.Post(requestString, handler, null, UserHaveBuyID_whatmsg);
					}
					else {
						MyMessage.Msg(UserloginActivity.this, jsonObject.getString("msg"));
						if(dialog!=null)
						{
							dialog.dismiss();
						}
					}
				} catch (JSONException e) {
					if(dialog!=null)
					{
						dialog.dismiss();
					}
					MyMessage.Msg(UserloginActivity.this, "数据异常，稍后再试!");
					e.printStackTrace();
				}
				break;
			case UserHaveBuyID_whatmsg:
				Bundle data2=msg.getData();
				String res2=data2.getString("res");
				JSONObject jsonObject2;
				try {
					jsonObject2 = new JSONObject(res2);
					// FrameActivity is started whether or not result is "1"; a failed query just
					// leaves UserHaveBuyID as it was.
					if(jsonObject2.getString("result").equals("1"))//查询成功
					{
						JSONArray jsonArray =new JSONArray(jsonObject2.getString("data"));
						JSONObject someOne = jsonArray.optJSONObject(0);
						String s=someOne.getString("userhavebuyid");
						// split takes a regex, so the pipe must be escaped. "12|7|30" yields
						// ["12","7","30"]; an empty string yields [""], i.e. a list with one empty
						// id.
						String []ss=s.split("\\|");
						List<String> id_list=new ArrayList<String>();
						for(String i:ss){
							id_list.add(i);
						}
						UserHaveBuyID.setHaveBuyID(id_list);
					}
					
					if(dialog!=null)
					{
						dialog.dismiss();
					}
					Log.d("dialog.dismiss();", "dialog.dismiss();");
					Intent intent = new Intent(UserloginActivity.this, FrameActivity.class);
					startActivity(intent);
				} catch (Exception e) {
					if(dialog!=null)
					{
						dialog.dismiss();
					}
					MyMessage.Msg(UserloginActivity.this, "数据异常，稍后再试!");
					e.printStackTrace();
				}
				if(dialog!=null)
				{
					dialog.dismiss();
				}
				break;
			case APK_whatmsg:
				//取消等待提示
				if (getVersionDialog != null && getVersionDialog.isShowing()) {
					getVersionDialog.dismiss();
				}
				// The versions are compared as strings, so any difference triggers the prompt,
				// whether the server's is higher or lower. For example, server "7" and local "6"
				// prompts, but an empty reply or a local "-100" does not.
				String server_version = msg.getData().getString("res");
				String local_version = getVersion();
				Log.d("server_version", server_version);
				Log.d("local_version", local_version+"server_version"+server_version);
				// 版本号-100代表获取当前版本失败，不弹出提示
				if (!server_version.equals(local_version)
						&& !local_version.equals("-100")) {
					if (server_version.length() >= 1) {
						upApkBuilder = new AlertDialog.Builder(context);
						upApkBuilder.setTitle("提示");
						upApkBuilder.setMessage("发现新版本");
						// The dialog has no negative button: cancelling it finishes this activity,
						// and confirming opens the APK URL with ACTION_VIEW and then finishes.
						// Either way the login screen closes.
						upApkBuilder.setCancelable(true);
						upApkBuilder
								.setOnCancelListener(new DialogInterface.OnCancelListener() {

									@Override
									public void onCancel(DialogInterface arg0) {
										UserloginActivity.this.finish();
									}
								});
						upApkBuilder.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										String url="http://app-server.example:15569/apk/XmdOL.apk";
										Intent intent = new Intent(Intent.ACTION_VIEW);
										intent.setData(Uri.parse(url));
										startActivity(intent);
										UserloginActivity.this.finish();
									}
								});
						if (upApkBuilder != null) {
							upApkBuilder.show();
							Log.d("progressDialog",
									"progressDialog.show()");
						}
					}	
				}
				break;
			default:break;
			}
		}
		
	};
	/**
	 * Keys that were never written read as "" and false, so a first run shows empty fields and an
	 * unchecked box.
	 */
	MyAccount ReadSharedPreferences()
	{
		MyAccount myAccount=new MyAccount();
		SharedPreferences user=getSharedPreferences("XMD_ACCOUNT", Context.MODE_PRIVATE);
		myAccount.setCellphone(user.getString("cellphone", ""));
		myAccount.setPsw(user.getString("psw", ""));
		myAccount.setRemember(user.getBoolean("remember", false));
		return myAccount;
	}
	void WriteSharedPreferences(MyAccount myAccount)
	{
		SharedPreferences.Editor user=getSharedPreferences("XMD_ACCOUNT", Context.MODE_PRIVATE).edit();
		user.putString("cellphone", myAccount.getCellphone());
		user.putString("psw", myAccount.getPsw());
		user.putBoolean("remember", myAccount.isRemember());
		// commit writes synchronously, so the saved values are in place before the login request
		// is posted.
		user.commit();
	}
	private void getView(){
		 forgetpsw_tv=(TextView) findViewById(R.id.forgetpsw_tv);
		 cb=(CheckBox) findViewById(R.id.cb);
		 newuser=(TextView) findViewById(R.id.newuser);
		 username_et=(EditText) findViewById(R.id.username_et);
		 userpsw_et=(EditText) findViewById(R.id.userpsw_et);
		 login_tv=(TextView) findViewById(R.id.login_tv);
		 getAccount=ReadSharedPreferences();
		 if(getAccount.isRemember())
		 {
			 cb.setChecked(true);
			 username_et.setText(getAccount.getCellphone());
			 userpsw_et.setText(getAccount.getPsw());
		 }
		 // One loading dialog is created here and reused for every login attempt; the handler
		 // dismisses it on each outcome.
		 dialog = InitDialogView.createLoadingDialog(UserloginActivity.this, "登陆中...");
	}
	private void setView(){
		forgetpsw_tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserloginActivity.this, ForGetPswActivity.class);
				startActivity(intent);
			}
		});
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
			}
		});
		newuser.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(UserloginActivity.this, NewUserActivity.class);
				startActivity(intent);
			}
		});
		login_tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String username=username_et.getText().toString();
				String userpsw=userpsw_et.getText().toString();
				// The phone must be exactly 11 digits, a 1 followed by 3–9: "13812345678" passes
				// and "12812345678" fails. The anchors make find() test the whole string.
				String regExp = "^1[3-9]\\d{9}$";  
				Pattern p = Pattern.compile(regExp);  
				Matcher m = p.matcher(username);
				if(!m.find())
				{
					MyMessage.Msg(UserloginActivity.this, "手机号格式不正确");
				}
				else if(userpsw.length()<6)
				{
					MyMessage.Msg(UserloginActivity.this, "密码不少于6位");
				}
				else {
					// The checkbox state at click time decides the outcome: checked stores the
					// phone and password, unchecked overwrites them with empty values and
					// remember=false.
					if (cb.isChecked()) {//记住本地记录
						MyAccount myAccount=new MyAccount();
						myAccount.setCellphone(username);
						myAccount.setPsw(userpsw);
						myAccount.setRemember(true);
						WriteSharedPreferences(myAccount);
					}
					else {//清除本地记录
						MyAccount myAccount=new MyAccount();
						myAccount.setCellphone("");
						myAccount.setPsw("");
						myAccount.setRemember(false);
						WriteSharedPreferences(myAccount);
					}
					dialog.show();
					String requestString;
					try {
						// Only the password is URL-encoded; the regex above already limits the
						// phone to digits. Java always supports UTF-8, so the raw-password
						// fallback is not reached in practice.
						requestString=MessageFormat.format("http://app-server.example:15569/UserLogin.ashx?cellphone={0}&psw={1}", username,URLEncoder.encode(userpsw, "UTF-8"));
					} catch (UnsupportedEncodingException e) {
						requestString=MessageFormat.format("http://app-server.example:15569/UserLogin.ashx?cellphone={0}&psw={1}", username,userpsw);
					}
					TCPClient_Post.Post(requestString, handler, null,UserLogin_whatmsg);
				}
				
			}
		});
	}

	/***
	 * 获取当前程序的版本号
	 */
	public String getVersion() {
		// Returns versionCode as a decimal string, or "-100" if the package lookup fails; the APK
		// check treats "-100" as "never prompt".
		String version;
		try {
			PackageManager manager = getPackageManager();
			PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
			version = info.versionCode+"";
		} catch (Exception e) {
			e.printStackTrace();
			version = "-100";
		}
		return version;
	}	
	/**
	 * Carries the remembered credentials between the preferences and the login form; the fields
	 * start as "" and false.
	 */
	class MyAccount
	{
		private String cellphone="";
		private String psw="";
		private boolean remember;
		public String getCellphone() {
			return cellphone;
		}
		public void setCellphone(String cellphone) {
			this.cellphone = cellphone;
		}
		public String getPsw() {
			return psw;
		}
		public void setPsw(String psw) {
			this.psw = psw;
		}
		public boolean isRemember() {
			return remember;
		}
		public void setRemember(boolean remember) {
			this.remember = remember;
		}
	}

}
