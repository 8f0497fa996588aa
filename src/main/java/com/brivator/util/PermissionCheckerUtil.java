/*
 * Requests the runtime permissions given to the constructor and helps handle the outcome.
 * checkPermissions collects the ones that still need asking through findDeniedPermissions and
 * requests them under the caller's request code. The caller then passes the grant results from its
 * permission callback to verifyPermissions and, on false, can show one of the two dialogs. The
 * dialogs and the settings screen use the constructor's activity, while checkPermissions works on
 * the activity passed to it.
 */
package com.brivator.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

public class PermissionCheckerUtil {

    private Activity activity;
    private String[] permissions;

    /**
     * 构造
     *
     * @param activity
     * @param permissions 加载的所有权限组
     */
    public PermissionCheckerUtil(Activity activity, String[] permissions) {
        this.activity = activity;
        this.permissions = permissions;
    }

    /**
     * Description 验证权限
     *
     * @param requestCode
     */
    public void checkPermissions(Activity activity, int requestCode) {
        // The permission set comes from the constructor, but the checks and the request use the
        // activity argument.
        List<String> deniedPermissions = findDeniedPermissions(activity);
        // When nothing needs asking, no request is made, so no permission result callback follows
        // for this request code.
        if (deniedPermissions == null || deniedPermissions.size() == 0) return;
        // 申请这些权限
        ActivityCompat.requestPermissions(activity, deniedPermissions.toArray(new String[deniedPermissions.size()]), requestCode);
    }

    /**
     * Description 显示权限申请失败信息
     *
     * @param message       说明
     * @param negListener   "取消"监听
     * @param posListener   "设置"监听
     */
    public void showMissPermissionDialog(String message, DialogInterface.OnClickListener negListener, DialogInterface.OnClickListener posListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("提示");
        builder.setMessage(message);
        builder.setNegativeButton("取消", negListener);
        builder.setPositiveButton("设置", posListener);
        // The dialog cannot be dismissed with back or an outside touch, so the user must press one
        // of the two buttons.
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Description 显示权限申请失败信息
     *
     * @param message     说明
     * @param negListener "取消"监听
     */
    public void showMissPermissionDialog(String message, DialogInterface.OnClickListener negListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("提示");
        builder.setMessage(message);
        builder.setNegativeButton("取消", negListener);
        // This overload fixes the positive button to open the app's system settings page.
        builder.setPositiveButton("设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startAppSettings();
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Description 权限验证结果
     *
     * @param grantResults
     * @return
     */
    public boolean verifyPermissions(int[] grantResults) {
        // Returns false at the first result that is not granted; an empty array returns true.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Description 查找被拒绝的权限组
     *
     * @param activity
     * @return 被拒绝的权限组
     */
    private List<String> findDeniedPermissions(Activity activity) {
        List<String> needRequestPermissions = new ArrayList<>();
        // A null permissions array from the constructor would throw here.
        for (String perm : permissions) {
            // 如果权限未授予, 则 添加到申请集合中
            if (ContextCompat.checkSelfPermission(activity, perm) != PackageManager.PERMISSION_GRANTED) {
                needRequestPermissions.add(perm);
            } else {
                // A permission that is already granted is also added when
                // shouldShowRequestPermissionRationale returns true for it.
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, perm)) {
                    needRequestPermissions.add(perm);
                }
            }
        }
        return needRequestPermissions;
    }

    /**
     * Description 启动应用的设置
     */
    private void startAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package: URI points the details settings screen at this app.
        intent.setData(Uri.parse("package:" + activity.getPackageName()));
        activity.startActivity(intent);
    }
}
