/*
 * Handles a server reply after the parent class has processed it. The reply is parsed, and when
 * its status is "04" a toast is shown and the login screen is started; errors are ignored.
 */
package com.fenlalix.boluoyouji.net;

import android.content.Context;
import android.content.Intent;

import com.fenlalix.boluoyouji.ui.me.AcLogin;
import com.fenlalix.boluoyouji.utils.MyToast;

import okhttp3.Call;

public class MyStringCallBack extends MyStringCallBackInner {
	private Context context = null;

	public MyStringCallBack(Context context) {
		this.context = context;
	}
	
	@Override
	public void onError(Call call, Exception e, int id) {
	}

	@Override
	public void onResponse(String response, int s) {
		super.onResponse(response, s);
		// If the body cannot be parsed, status stays "", so no redirect happens.
		ParseJsonToClass parseJsonData = new ParseJsonToClass(response);
		if (parseJsonData.getStatus().equals("04")) {
			Intent intent = new Intent();
			intent.setClass(context, AcLogin.class);
			MyToast.showToast("登录已过期，请重新登录", context);
			context.startActivity(intent);
		}
	}

}
