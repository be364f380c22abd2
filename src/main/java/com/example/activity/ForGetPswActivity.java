/*
 * Reuses NewUserActivity's form to set a new password for an already registered phone.
 */
package com.example.activity;

/**
 * 忘记密码：给已注册的手机号设置新密码
 */
public class ForGetPswActivity extends NewUserActivity {
	{
		// This initializer runs after NewUserActivity's field initializers, so these values
		// replace the registration ones before onCreate reads them.
		titleStr = "忘记密码";
		ashx = "UserNewPsw.ashx";
		okStr = "密码已重新设置";
	}
}
