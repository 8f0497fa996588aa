/*
 * Gets images from the gallery or the camera, uploads one, and deletes a local one.
 * showPicturePicker opens a chooser whose item index equals the request code. The gallery choice
 * starts a pick and leaves the result to the activity's onActivityResult. The camera choice goes
 * through getCamer, which creates an empty file under the public Pictures directory, asks the
 * camera to write there and reports the path through CatchCamer. upLoadImage sends a file and
 * hands the server's data, or null on any failure, to OneParamCallBack; delectImage removes an
 * image's media store row and its file.
 */
package com.brivator.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import com.brivator.Interface.CatchCamer;
import com.brivator.Interface.OneParamCallBack;
import com.brivator.constants.URLConstant;
import com.brivator.model.UploadImage;
import com.brivator.util.NetWork.model.JsonResult;

import java.io.File;

public class TakePhotosUtil {
    /**
     * These values are both the dialog item indexes and the request codes, so the order of the
     * item array must match them.
     */
    public static final int CHOOSE_PICTURE = 0;
    public static final int TAKE_PICTURE = 1;
    private Activity activity;

    public TakePhotosUtil(Activity activity) {
        this.activity = activity;
    }

    /**
     * 开启一个Dialog 有选择相册和拍照
     *
     * @param callBack 回调
     */

    public void showPicturePicker(final CatchCamer callBack) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("图片来源");
        builder.setNegativeButton("取消", null);
        builder.setItems(new String[]{"相册", "拍照"},
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case CHOOSE_PICTURE:
                                // 选择本地照片
                                Intent albumIntent = new Intent(Intent.ACTION_PICK);
                                albumIntent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                // The picked image arrives in the activity's onActivityResult
                                // under CHOOSE_PICTURE; callBack is not called on this path.
                                activity.startActivityForResult(albumIntent, CHOOSE_PICTURE);
                                break;
                            case TAKE_PICTURE:
                                // The wrapper only forwards success and failure to callBack.
                                getCamer(TAKE_PICTURE, new CatchCamer() {
                                    @Override
                                    public void success(String pathUrl) {
                                        callBack.success(pathUrl);
                                    }

                                    @Override
                                    public void failure(String message) {
                                        callBack.failure(message);
                                    }
                                }, activity);
                                break;
                        }
                    }
                });
        builder.create().show();
    }

    /**
     * 调用系统相机
     *
     * @param requstCode 相机码
     * @param catchCamer 返回图片数据处理
     * @param context    上下文
     */
    public static void getCamer(int requstCode, CatchCamer catchCamer, Activity context) {
        String SAVED_IMAGE_PATH = Environment
                .getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES).getAbsolutePath();
        // Without mounted external storage, the only outcome is a failure callback.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // The file name is the current time in milliseconds, so two calls in the same
            // millisecond produce the same path.
            String photoPath = SAVED_IMAGE_PATH + "/" + System.currentTimeMillis() + ".png";// 照片全路径
            File imageDir = new File(photoPath);
            // Creates the Pictures directory and any missing parents before the file.
            if (!imageDir.getParentFile().exists()) {
                imageDir.getParentFile().mkdirs();
            }
            // When a file with this name already exists, nothing is started and neither callback
            // is called.
            if (!imageDir.exists()) {
                try {
                    imageDir.createNewFile();
                    int currentapiVersion = Build.VERSION.SDK_INT;
                    File photoFile = new File(photoPath);
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // Below API 24 a file URI is passed directly. From API 24 on, the path is
                    // inserted into the media store and the returned content URI is given to the
                    // camera instead.
                    if (currentapiVersion < Build.VERSION_CODES.N) {
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                        context.startActivityForResult(intent, requstCode);

                    } else {
                        ContentValues contentValues = new ContentValues(1);
                        contentValues.put(MediaStore.Images.Media.DATA, photoFile.getAbsolutePath());
                        Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                        context.startActivityForResult(intent, requstCode);
                    }
                    // success runs right after the camera is started, not after a photo is taken.
                    // Until the camera result comes back, the path still names the empty file
                    // created above.
                    catchCamer.success(photoPath);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            catchCamer.failure("SD卡未插入");
        }
    }

    /**
     * 上传图片
     *
     * @param file 图片数据文件
     */
    public void upLoadImage(File file, final OneParamCallBack callback) {
        UploadImage uploadImage = new UploadImage();
        // The upload outcome arrives in isSuccess, where url holds the parsed response object.
        uploadImage.uploadHeadImage(URLConstant.ImageLoad_url, file, activity, new UploadImage.uploadCallBack() {
            @Override
            public void isSuccess(boolean isSuccess, Object url) {
                try {
                    // A failed request or a null result gives the callback null and shows a
                    // network error toast.
                    if (!isSuccess || ObjectUtil.isNullObject(url)) {
                        callback.callBack(null);
                        PosLog.makeTextToast(activity, "网络错误", Toast.LENGTH_SHORT);
                    } else {
                        // The result is cast to JsonResult. A server-side failure passes null and
                        // shows the server's message, while success passes getData().
                        JsonResult jsonResult = (JsonResult) url;
                        if (!jsonResult.isOk()) {
                            callback.callBack(null);
                            PosLog.makeTextToast(activity, jsonResult.getMessage(), Toast.LENGTH_SHORT);
                        } else {
                            callback.callBack(jsonResult.getData());
                        }
                    }
                } catch (Exception e) {
                    // Exceptions inside this callback, including a failed cast or one thrown by
                    // callback, are only printed.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 删除本机的图片
     *
     * @param uri 图片完整路径
     */
    public static void delectImage(Activity context, String uri) {
        Uri uridata = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // 从媒体库中删除
        ContentResolver mContentResolver = context.getContentResolver();
        String where = MediaStore.Images.Media.DATA + "=?";
        // Removes media store rows whose DATA column equals the given path, then deletes the file
        // itself; neither delete result is checked.
        mContentResolver.delete(uridata, where, new String[]{uri});
        // 删除文件
        File file = new File(uri);
        file.delete();
    }


}
