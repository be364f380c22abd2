/*
 * Shows the logged-in user's phone, balance, account creation time and VIP status, all read from
 * the static UserEntity fields filled in at login. The VIP end time is turned into a label by
 * vip(); the back icon just finishes the activity.
 */
package com.example.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.entity.UserEntity;
import com.example.xmdol.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class UserdetailActivity extends Activity {

	TextView cellphone_tv,money_tv,vip_tv,creattime_tv;
	ImageView back;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.userdetail);
		back=(ImageView) this.findViewById(R.id.back);
		cellphone_tv=(TextView) this.findViewById(R.id.cellphone_tv);
		money_tv=(TextView) this.findViewById(R.id.money_tv);
		vip_tv=(TextView) this.findViewById(R.id.vip_tv);
		creattime_tv=(TextView) this.findViewById(R.id.creattime_tv);
		cellphone_tv.setText(UserEntity.getCellphone());
		money_tv.setText(UserEntity.getMoney());
		vip_tv.setText(vip(UserEntity.getVipendtime()));
		creattime_tv.setText(UserEntity.getCreattime());
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	/***
	 * 判断是否在有效期内
	 */
	String vip(String myString)
	{
		String s="";
		try {
			Date nowdate=new Date();
			// The end time must match this exact pattern; any text that fails to parse falls into
			// the catch below and shows "--".
			SimpleDateFormat sdf= new SimpleDateFormat("yyyy/MM/dd HH:mm:ss"); 
			Date vipendDate=sdf.parse(myString);
			// An end time earlier than now means membership has lapsed, so "--" is shown.
			boolean flag=vipendDate.before(nowdate);
			if(flag)
			{
				s="--";
			}
			else {
				// The millisecond gap is divided by 86,400,000 using integer division, which
				// truncates: an end 10.9 days ahead gives "剩余10天". Any gap above 30000 days (about
				// 82 years) is labelled as permanent membership.
				long day=(vipendDate.getTime()-nowdate.getTime())/(1000*3600*24);
				if(day>30000)
				{
					s="永久会员";
				}
				else {
					s="剩余"+day+"天";
				}
			}
		} catch (ParseException e) {
			e.printStackTrace();
			s="--";
		}
		
		return s;
		
	}
}
