/*
 * Offers a bottom dialog for navigating to an address with one of three map apps installed on the
 * device. showMapDialog first calls checkMap, which rebuilds mapImpList from scratch. isAvailable
 * asks the package manager about two of the apps, and the third is detected by its data directory
 * path. The list only decides which buttons become visible; each button starts its app through a
 * URI scheme built from the address, plus the coordinates for one app. The activity given to the
 * constructor is used for every lookup, inflation, toast and activity start.
 */
package com.brivator.presenter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.brivator.Interface.MapImp;
import com.brivator.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ForMap {
    private Activity activity;
    private List<MapImp> mapImpList = new ArrayList<>();

    public ForMap(Activity activity) {
        this.activity = activity;
    }

    public void showMapDialog(final String address, String gotoLatitude, String gotoLongitude) {
        // checkMap runs on every call, so the buttons reflect what is installed when the dialog
        // opens, not at construction.
        checkMap();
        // When no app is found, only a toast is shown and no dialog is created.
        if (mapImpList.size() < 1) {
            Toast.makeText(activity, "未安装地图应用", Toast.LENGTH_SHORT).show();
            return;
        }

        //Dialog showing
        final Dialog mCameraDialog = new Dialog(activity, R.style.BottomDialog);
        LinearLayout root = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.layout_map_choose_layout, null);
        //set show items
        for (MapImp mapImp : mapImpList) {
            if (mapImp.getMapName().equals("高德")) {
                root.findViewById(R.id.map_choose_view_gao_btn).setVisibility(View.VISIBLE);
            }
            if (mapImp.getMapName().equals("百度")) {
                root.findViewById(R.id.map_choose_view_bai_btn).setVisibility(View.VISIBLE);
            }
            if (mapImp.getMapName().equals("腾讯")) {
                root.findViewById(R.id.map_choose_view_teng_btn).setVisibility(View.VISIBLE);
            }
        }

        root.findViewById(R.id.map_choose_view_gao_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The address is URI-encoded so spaces or & in it cannot break the query.
                    // setPackage below sends the intent to that one package only.
                    String loc = "androidamap://keywordNavi?sourceApplication=softname&keyword=" + Uri.encode(address) + " &style=2";
                    String act = "android.intent.action.VIEW";
                    String pag = "com.autonavi.minimap";
                    Intent i = new Intent(act, Uri.parse(loc));
                    i.setPackage(pag);
                    activity.startActivity(i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        root.findViewById(R.id.map_choose_view_bai_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent();
                    // No package is set, so the system resolves the intent by its URI scheme. If
                    // no app handles it, startActivity throws and the catch only prints the trace.
                    intent.setData(Uri.parse("baidumap://map/geocoder?src=openApiDemo&address=" + Uri.encode(address)));
                    activity.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        root.findViewById(R.id.map_choose_view_teng_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent tencentIntent = new Intent();
                    // The coordinates are joined as latitude,longitude without encoding, so they
                    // are expected to be plain numbers such as 31.2,121.5.
                    String pathUrl = "qqmap://map/routeplan?type=drive&to=" + Uri.encode(address) + "&tocoord=" + gotoLatitude + "," + gotoLongitude + "&policy=2&referer=myapp";
                    tencentIntent.setData(Uri.parse(pathUrl));
                    activity.startActivity(tencentIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        mCameraDialog.setContentView(root);
        Window dialogWindow = mCameraDialog.getWindow();
        // Anchors the dialog to the bottom of the screen.
        dialogWindow.setGravity(Gravity.BOTTOM);

        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0;
        lp.y = 0;
        // The window spans the full display width in pixels.
        lp.width = activity.getResources().getDisplayMetrics().widthPixels;
        // Measuring with 0, which is MeasureSpec.UNSPECIFIED, lets the layout take its natural
        // height. That height becomes the window height, so the window wraps the visible buttons.
        root.measure(0, 0);
        lp.height = root.getMeasuredHeight();

        lp.alpha = 9f;
        dialogWindow.setAttributes(lp);
        mCameraDialog.show();
    }

    /**
     * Clearing first keeps repeated calls from adding duplicate entries.
     */
    private void checkMap() {
        mapImpList.clear();
        MapImp baiDu = new MapImp("百度", "com.baidu.BaiduMap");
        MapImp gaoDe = new MapImp("高德", "com.autonavi.minimap");
        MapImp teng = new MapImp("腾讯", "com.tencent.map");
        if (isAvailable(baiDu)) {
            mapImpList.add(baiDu);
        }
        if (isAvailable(gaoDe)) {
            mapImpList.add(gaoDe);
        }

        // This app is found by checking its data directory path rather than through isAvailable.
        if (new File("/data/data/com.tencent.map").exists()) {
            mapImpList.add(teng);
        }

    }

    /**
     * Returns true when the package manager knows the package named by getPagName. A package that
     * is not installed throws NameNotFoundException, which leaves packageInfo null and the result
     * false.
     */
    public boolean isAvailable(MapImp mapImp) {
        PackageInfo packageInfo = null;
        //通过包管理器查询是否安装
        try {
            packageInfo = activity.getPackageManager().getPackageInfo(mapImp.getPagName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo != null ? true : false;
    }
}
