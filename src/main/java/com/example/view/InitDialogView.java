/*
 * Builds, but does not show, a dialog with the loading_dialog layout and style and msg in
 * tipTextView. The caller shows and dismisses it, as TextPageView does around a purchase.
 */
package com.example.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.example.xmdol.R;

/**
 * 等待对话框
 */
public class InitDialogView {

	public static Dialog createLoadingDialog(Context context, String msg) {
		View v = LayoutInflater.from(context).inflate(R.layout.loading_dialog, null);
		TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);
		tipTextView.setText(msg);
		Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);
		loadingDialog.setContentView(v);
		return loadingDialog;
	}
}
