package com.brivator.util;

import android.content.Context;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivator.constants.Constant;
import com.brivator.model.EnvironmentType;

/**
 * 类描述：文本提示以及log输出等工具
 */
public class PosLog {
    /**
     * A single shared toast is reused, so a new message replaces the one showing instead of
     * queuing behind it.
     */
    private static Toast toast;
    /**
     * 方法描述:控制toast弹出的时间
     * @param context 上下文
     * @param text 显示文本
     * @param length toast类中toast时间控制,0是短  1是长
     */
    public static void makeTextToast(Context context, String text,
                                     int length) {
        // The context is used only on the first call; later calls reuse the toast built from it.
        // Text size is reset to 16 on each call when the toast has its own view.
        if (ObjectUtil.isNullObject(toast)) {
            toast = Toast.makeText(context, text, length);
        } else {
            toast.setText(text);
            toast.setDuration(length);
        }
        if (toast.getView() != null)
            ((TextView) ((LinearLayout) toast.getView()).getChildAt(0))
                    .setTextSize(16);
        toast.show();
    }
    /**
     * 方法描述:默认弹出toast时间方法(短方法)
     * @param context
     * @param text
     */
    public static void makeTextToast(Context context, String text) {
        if (ObjectUtil.isNullObject(toast)) {
            toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        } else {
            toast.setText(text);
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        // The toast has no view of its own from target SDK 30 on; the text size is set only when
        // it has the default one, a LinearLayout whose first child is the TextView.
        LinearLayout linearLayout = (LinearLayout) toast.getView();
        if (linearLayout != null)
            ((TextView) linearLayout.getChildAt(0)).setTextSize(16);
        toast.show();
    }
    /**
     * 方法描述:打印i日志
     * @param tag 标签
     * @param text 打印内容
     */
    public static void makeTextLogI(String tag, String text) {
        // Logs are written in every environment except ONLINE.
        if (!EnvironmentType.ONLINE.equal(Constant.flag)) {
            Log.i(tag, text);
        }
    }
    /**
     * 方法描述:打印e日志
     * @param tag 标签
     * @param text 打印内容
     */
    public static void makeTextLogE(String tag, String text) {
        if (!EnvironmentType.ONLINE.equal(Constant.flag)) {
            Log.e(tag, text);
        }
    }
}
