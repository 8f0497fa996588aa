/*
 * Takes results from the picture picker, the camera and other screens, and passes them to the page
 * in the inherited webView by loading javascript: URLs that call appCallJs functions. A picked
 * image is size-checked and uploaded as it is. A camera photo is compressed with Luban on newer
 * Android versions, then uploaded through the inherited takePhotosUtils. The returned remote URL
 * goes to the page on the UI thread, and the local camera photo is then deleted. The inherited
 * photoPath and photoFile are shared across these steps. The camera branch relies on photoPath
 * already naming the file the camera wrote.
 */
package com.brivator.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.webkit.CookieManager;
import android.widget.Toast;

import com.brivator.Interface.OneParamCallBack;
import com.brivator.base.BaseActivity;
import com.brivator.constants.Constant;
import com.brivator.util.FileSizeUtil;
import com.brivator.util.ImageUtils;
import com.brivator.util.ObjectUtil;
import com.brivator.util.PosLog;
import com.brivator.util.StringUtil;
import com.brivator.util.TakePhotosUtil;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class BaseWebActivity extends BaseActivity {

    //Cookie管理
    public CookieManager cookieManager;
    /**
     * Holds the size from FileSizeUtil.getFileSize(photoFile, 3). It is recomputed for each picker
     * or camera result.
     */
    private double fileSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // cookieManager stays null until onCreate has run.
        cookieManager = CookieManager.getInstance();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK reaches the picker, camera and category cases. The values 889, 890 and
        // 102 are custom result codes and are handled by the branches below.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case TakePhotosUtil.CHOOSE_PICTURE:
                    try {
                        // Gallery results are resolved to a file path differently from KitKat on,
                        // so the ImageUtils helper is chosen by SDK level.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            photoPath = ImageUtils.handleImgeOnKitKat(this, data);
                        } else {
                            photoPath = ImageUtils.handleImageBeforeKitKat(this, data);
                        }
                        if (!StringUtil.isNullString(photoPath)) {
                            photoFile = new File(photoPath);
                            fileSize = FileSizeUtil.getFileSize(photoFile, 3);
                            Log.d("BaseWebActivity","fileSize:==="+fileSize);
                            // For example, 5.2 shows only the toast, 4.8 uploads if the file
                            // exists, and exactly 5 passes.
                            if (fileSize > 5) {
                                PosLog.makeTextToast(getBaseContext(), "上传的图片不能大于5M，请重新上传", Toast.LENGTH_LONG);
                            } else {
                                if (photoFile.exists()) {
                                    // Picked images are uploaded uncompressed. Because type is
                                    // CHOOSE_PICTURE, they are not deleted afterwards.
                                    upLoadImage(photoFile, TakePhotosUtil.CHOOSE_PICTURE);
                                }
                            }
                        } else {
                            PosLog.makeTextToast(this, "获取图片路径失败");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case TakePhotosUtil.TAKE_PICTURE:
                    try {
                        // photoPath is not read from data here; it must already hold the camera's
                        // output path.
                        photoFile = new File(photoPath);
                        fileSize = FileSizeUtil.getFileSize(photoFile, 3);
                        if (photoFile.exists()) {
                            // From API 22 on, the compressed file delivered to onSuccess is
                            // uploaded. Older versions upload the original photo.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                                Luban.get(this)
                                        .load(photoFile)                     //传人要压缩的图片
                                        .putGear(Luban.THIRD_GEAR)      //设定压缩档次
                                        .setCompressListener(new OnCompressListener() {
                                            @Override
                                            public void onSuccess(File file) {
                                                //你可以在这里取得压缩后的文件File
                                                upLoadImage(file, TakePhotosUtil.TAKE_PICTURE);
                                            }
                                        })
                                        .launch();    //启动压缩
                            } else {
                                upLoadImage(photoFile, TakePhotosUtil.TAKE_PICTURE);
                            }
                        }else {
                            Toast.makeText(this,"没有图片数据",Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 102:// 类目选择
                    String stringExtra = data.getStringExtra(Constant.intentWithInfo);
                    Log.d("BaseWebActivity", stringExtra);
                    break;
            }
        } else if (resultCode == 889) {   // 变更行业
            switch (requestCode) {
                // For result code 889, only request 888 is handled. Each of its three extras is
                // quoted as a JavaScript string before being placed in the call.
                case 888:
                    String codeValueCode = data.getStringExtra("codeValueCode");
                    String codeValueName = data.getStringExtra("codeValueName");
                    String type = data.getStringExtra("type");
                    webView.loadUrl("javascript:appCallJs.updateIndustry(" + toJsString(codeValueCode) + "," + toJsString(codeValueName) + "," + toJsString(type) + ")");
                    break;
            }
        } else if (resultCode == 890) {
            // Result code 890 is handled for any request code. resultObject is inserted as a JSON
            // value rather than a quoted string.
            String resultObject = data.getStringExtra("resultObject");//资质json
            webView.loadUrl("javascript:appCallJs.getObject(" + toJsValue(resultObject) + ")");
        } else if (resultCode == 102) {
            // This branch is result code 102, which is separate from request code 102 handled
            // inside RESULT_OK.
            String financial = data.getStringExtra(Constant.intentWithInfo);
            webView.loadUrl("javascript:appCallJs.getFinancial(" + toJsString(financial) + ")");
        }
    }

    // 转为JavaScript字符串字面量
    private static String toJsString(String value) {
        return JSONObject.quote(String.valueOf(value)).replace("%", "\\u0025");
    }

    // 转为JavaScript的JSON值
    private static String toJsValue(String json) {
        if (json != null) {
            try {
                // Only the first JSON value is read. Objects, arrays, numbers and booleans are
                // printed through toString, and JSON null prints as null.
                Object value = new JSONTokener(json).nextValue();
                if (value instanceof String) {
                    value = JSONObject.quote((String) value);
                }
                return String.valueOf(value).replace("%", "\\u0025");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Null input or a parse error yields the JavaScript literal null.
        return "null";
    }

    //上传图片
    private void upLoadImage(final File file, final int type) {
        // When takePhotosUtils is null, nothing is uploaded and the page gets no call.
        if (takePhotosUtils != null) {
            // Integer division truncates, so 2500 bytes logs 2KB.
            Log.i("lubanLog", "TAKE_PICTURE==上传到服务器的图片的大小：" + photoFile.length() / 1024 + "KB");
            takePhotosUtils.upLoadImage(file, new OneParamCallBack() {
                @Override
                public void callBack(Object object) {
                    // A null result is ignored. Otherwise the object is parsed as a JSON string,
                    // and a missing remoteFileUrl throws JSONException, which skips both the page
                    // call and the deletion.
                    if (!ObjectUtil.isNullObject(object)) {
                        try {
                            JSONObject jsonObject = new JSONObject((String) object);
                            final String urlPath = jsonObject.get("remoteFileUrl").toString();
                            Log.d("TakePhotosUtil", urlPath + "--" + methodName);
                            // WebView calls belong on the UI thread, so the page call is posted
                            // instead of made directly from the upload callback.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Log.d("TakePhotosUtil", "getPictrue");
                                    // A null methodName reaches the page as the string "null".
                                    webView.loadUrl("javascript:appCallJs.getPictrue(" + toJsString(urlPath) + "," + toJsString(String.valueOf(methodName)) + ")");
                                }
                            });
                            //删除本地图片
                            if (type == TakePhotosUtil.TAKE_PICTURE) {
                                delectImage();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    //删除本地图片
    private void delectImage() {
        // Removes the image through TakePhotosUtil by photoPath, then deletes photoFile directly.
        // Neither field is reset afterwards.
        TakePhotosUtil.delectImage(BaseWebActivity.this, photoPath);
        if (photoFile != null)
            photoFile.delete();
    }
}
