/*
 * Builds the app's dialogs in code: a loading dialog with a spinner and optional text, and alert
 * dialogs with a fixed title. createLoadingDialog only builds its dialog, so the caller decides
 * when to show and dismiss it. The two-argument promptDialog shows itself at once, while the
 * three-argument one returns a builder for the caller to finish and show.
 */
package com.brivator.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 类描述：对话框工具
 */
public class DialogUtil {

    /**
     * 方法描述:加载中对话框
     * @param context 上下文
     * @param msg 提示文字，为空时只显示进度圈
     */
    public static Dialog createLoadingDialog(Context context, String msg) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        // Converts 16dp to pixels; at density 2.0 the padding is 32 pixels, and fractional results
        // are truncated toward zero.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(context));
        if (!StringUtil.isNullString(msg)) {
            TextView textView = new TextView(context);
            textView.setText(msg);
            layout.addView(textView);
        }
        Dialog dialog = new Dialog(context);
        // requestWindowFeature has to run before setContentView, otherwise the platform throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        // Touches outside do not close it; the back key still cancels it, because setCancelable
        // keeps its default.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * 方法描述:提示对话框，由调用者设置确定按钮并显示
     * @param context 上下文
     * @param msg 提示内容
     * @param cancelListener "取消"监听，可为空
     */
    public static AlertDialog.Builder promptDialog(Context context, String msg, DialogInterface.OnClickListener cancelListener) {
        // Only the negative button is set, and a null listener still lets it dismiss the dialog.
        return new AlertDialog.Builder(context)
                .setTitle("提示")
                .setMessage(msg)
                .setNegativeButton("取消", cancelListener);
    }

    /**
     * 方法描述:只有确定按钮的提示对话框
     */
    public static void promptDialog(Context context, String msg) {
        new AlertDialog.Builder(context)
                .setTitle("提示")
                .setMessage(msg)
                .setPositiveButton("确定", null)
                .show();
    }
}
