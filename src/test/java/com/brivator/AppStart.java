package com.brivator;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.TextView;

import com.brivator.activity.MainActivity;
import com.brivator.constants.URLConstant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * 启动器：在Robolectric（本项目的宿主）中像系统一样启动app，连接本机的服务器替身，
 * 打印主界面的状态并把屏幕画到 target/app-start.png。运行：mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        TestSupport.startServer();
        // 网页登录后服务器给出的会话（服务器数据中的 demo-session）
        CookieManager.getInstance().setCookie(URLConstant.MAIN_URL, "JSESSIONID=demo-session");
        final MainActivity activity = TestSupport.startMain(true).get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        final TextView badge = activity.findViewById(R.id.message_count);
        TestSupport.waitFor(() -> badge.getVisibility() == View.VISIBLE && ShadowDialog.getLatestDialog() != null);

        System.out.println("== 主界面 ==");
        System.out.println("标题: " + ((TextView) activity.findViewById(R.id.toolbar_title)).getText());
        ViewGroup tabs = activity.findViewById(R.id.fragment_tab);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            ViewGroup tab = (ViewGroup) tabs.getChildAt(i);
            System.out.println("tab: " + ((TextView) tab.getChildAt(0)).getText() + (tab.isSelected() ? " (选中)" : ""));
        }
        System.out.println("WebView: " + shadowOf((android.webkit.WebView) activity.findViewById(R.id.main_web)).getLastLoadedUrl());
        System.out.println("未读消息: " + badge.getText());
        System.out.println("升级对话框: " + shadowOf(ShadowDialog.getLatestDialog()).getTitle());

        View decor = activity.getWindow().getDecorView();
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/app-start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("屏幕: " + png.getAbsolutePath());
    }
}
