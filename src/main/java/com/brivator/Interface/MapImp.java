/*
 * Builds the list of installed map apps from two fixed entries by asking the PackageManager about
 * each package name. The class plays two roles: an entry that holds a display name and a package
 * name, and a checker that holds a Context. isAvailable reads the instance's own context field, so
 * the checks need an instance built with the Context constructor. Entries built with the name
 * constructors have no context.
 */
package com.brivator.Interface;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description：实现类
 */

public class MapImp implements IMapPresent {
    public String getMapName() {
        return mapName;
    }

    public void setMapName(String mapName) {
        this.mapName = mapName;
    }

    private String
            mapName;

    public MapImp() {
    }

    /**
     * Arguments come in display-name-then-package order.
     */
    public MapImp(String mapName, String pagName) {
        this.pagName = pagName;
        this.mapName = mapName;
    }

    public String getPagName() {
        return pagName;
    }

    public void setPagName(String pagName) {
        this.pagName = pagName;
    }

    private String pagName;

    public MapImp(Context context) {
        this.context = context;
    }

    private Context context;

    @Override
    public List<MapImp> getAvailableMap() {
        // The first entry is checked before the second, so when both apps are installed the list
        // keeps that order. With neither installed the list is empty, not null.
        List<MapImp> mapImpList = new ArrayList<>();
        MapImp baiDu = new MapImp("百度", "com.baidu.BaiduMap");
        MapImp gaoDe = new MapImp("高德", "com.autonavi.minimap");
        if (isAvailable(baiDu)) {
            mapImpList.add(baiDu);
        }

        if (isAvailable(gaoDe)) {
            mapImpList.add(gaoDe);
        }
        return mapImpList;
    }

    @Override
    public boolean isAvailable(MapImp map) {
        PackageInfo packageInfo = null;
        try {
            // With flags 0, getPackageInfo throws NameNotFoundException for a package that is not
            // installed. The catch leaves packageInfo null, which maps to false below.
            packageInfo = context.getPackageManager().getPackageInfo(map.getPagName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageInfo == null) {
            return false;
        }
        return true;
    }
}
