/*
 * Uploads one file in the background while a progress dialog is shown, then reports the parsed
 * reply to a callback on the main thread. uploadHeadImage shows the dialog, stores the callback
 * and starts BaseAsyncTask5. doInBackground returns the raw response string from NetWorkUtil, and
 * onPostExecute parses and validates it.
 */
package com.brivator.model;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.brivator.util.NetWork.JsonResultControl;
import com.brivator.util.NetWork.NetWorkUtil;
import com.brivator.util.NetWork.model.JsonResult;
import com.brivator.util.ObjectUtil;
import com.brivator.util.PosLog;

import java.io.File;
import java.io.InputStream;

public class UploadImage {
	private ProgressDialog dialog;
	uploadCallBack callback;
	
	public void uploadHeadImage(String url, File file, Context context,uploadCallBack callback) {
		// The dialog and callback are instance fields, so a second call before the first finishes
		// replaces them, and the first task then dismisses and reports to the newer ones.
		dialog=ProgressDialog.show(context, null, "正在上传图片……");
		this.callback=callback;
		new BaseAsyncTask5(url, file, context).execute();
	}
	
	public interface uploadCallBack{
		void isSuccess(boolean success, Object object);
	}
	
	class BaseAsyncTask5 extends AsyncTask<Void, Void, String> {
		String url;
		private String headImageUrl;
		Context context;
		File file;
		
		InputStream is;
		String params;
		Boolean isModify;

		public BaseAsyncTask5(String url,File file, Context context) {
			this.context = context;
			this.url=url;
			this.file=file;
		}

		@Override
		protected String doInBackground(Void... param) {
			// Runs on a background thread; the returned string goes unchanged to onPostExecute on
			// the main thread.
			headImageUrl=NetWorkUtil.getInstance().uploadImage(url, file);
			PosLog.makeTextLogI("UploadImage",headImageUrl);
			return headImageUrl;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			JsonResult requestResult= JsonResultControl.getJsonResult(result);
			// The context passed to uploadHeadImage must be an Activity for this cast.
			boolean isValid= JsonResultControl.isValiResult(requestResult, (Activity) context);
			try{
				if(isValid){
					dialog.dismiss();
					callback.isSuccess(true, requestResult);
				}else{
					// The callback receives true whenever the reply parsed to a non-null
					// JsonResult, even if validation failed. false with null is sent only when
					// nothing could be parsed, followed by a failure toast.
					if(!ObjectUtil.isNullObject(requestResult)){
						dialog.dismiss();
						callback.isSuccess(true, requestResult);
					}else{
						callback.isSuccess(false, null);
						dialog.dismiss();
						PosLog.makeTextToast(context, "上传失败", Toast.LENGTH_SHORT);
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
}
