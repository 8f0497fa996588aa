package com.brivator.view;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * 类描述：闪屏页，盖在界面上显示几秒后自动消失
 */
public class SplashView extends ImageView {
    private OnSplashViewActionListener listener;

    private SplashView(Activity activity, int imageRes, OnSplashViewActionListener listener) {
        super(activity);
        this.listener = listener;
        setImageResource(imageRes);
        setScaleType(ScaleType.CENTER_CROP);
        // 拦截点击，闪屏期间下面的界面不可操作
        setClickable(true);
    }

    /**
     * 方法描述:显示闪屏页
     * @param activity 所在界面
     * @param durationTime 显示的秒数
     * @param defaultBitmapRes 闪屏图片
     * @param listener 闪屏消失的回调
     */
    public static void showSplashView(Activity activity, int durationTime, int defaultBitmapRes, OnSplashViewActionListener listener) {
        final SplashView splashView = new SplashView(activity, defaultBitmapRes, listener);
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        decorView.addView(splashView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        splashView.postDelayed(new Runnable() {
            @Override
            public void run() {
                splashView.dismiss(false);
            }
        }, durationTime * 1000L);
    }

    // 移除闪屏页并回调
    private void dismiss(boolean initiativeDismiss) {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
        if (listener != null) {
            listener.onSplashViewDismiss(initiativeDismiss);
        }
    }

    public interface OnSplashViewActionListener {
        // 点击闪屏图片
        void onSplashImageClick(String actionUrl);

        // 闪屏消失，initiativeDismiss：是否由用户主动关闭
        void onSplashViewDismiss(boolean initiativeDismiss);
    }
}
