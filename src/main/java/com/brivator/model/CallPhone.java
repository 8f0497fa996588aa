/*
 * Places phone calls for an Activity after a confirmation dialog, and asks for CALL_PHONE when
 * that permission is missing. call does not retry after a request. The Activity's permission
 * callback receives request code 668 and can use verifyPermissions to check the outcome before
 * calling again.
 */
package com.brivator.model;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;

import com.brivator.util.DialogUtil;
import com.brivator.util.StringUtil;

public class CallPhone{
	private Activity activity;
	public CallPhone(Activity activity){
		this.activity=activity;
	}
	
	public void call(final String tel){
		// Null or empty numbers are ignored before any permission check.
		if(StringUtil.isNullString(tel)){
			return;
		}
		int permissionCode=ActivityCompat.checkSelfPermission(activity,
                Manifest.permission.CALL_PHONE);
		if(permissionCode==PackageManager.PERMISSION_GRANTED){
			// The number is shown as the dialog message; only the confirm button dials, using
			// ACTION_CALL, which starts the call directly.
			DialogUtil.promptDialog(activity,tel, null)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent();
							intent.setAction("android.intent.action.CALL");
							Uri data = Uri.parse("tel:" + tel);
							intent.setData(data);
							activity.startActivity(intent);
						}
					}).show();
		}else{
			requestPermission(668,Manifest.permission.CALL_PHONE);
		}
	}
	
	public void requestPermission(int code,String... permissions) {
		ActivityCompat.requestPermissions(activity, permissions, code);
	}

	/**
	 * Returns true only when every entry is granted; an empty array also yields true, since the
	 * loop never runs.
	 */
	public boolean verifyPermissions(int[] grantResults) {
		boolean result=false;
		for (int grantResult : grantResults) {
			if (grantResult != PackageManager.PERMISSION_GRANTED) {
				//判断是否已经赋予权限，如果没有有赋予权限
				return result;
			}
		}
		result=true;
		return result;
	}
	
}
