/*
 * Turns list selections into jumpToMap calls on the view, and uses a MapImp built from a context
 * to tell the view which map entries to hide. init must run before isHasDown, because isHasDown
 * reads mapImp, which only initMapModel sets.
 */
package com.brivator.presenter;

import android.content.Context;

import com.brivator.Interface.IForMapView;
import com.brivator.Interface.IToDestinationPresenter;
import com.brivator.Interface.MapImp;

import java.util.List;

public class ToDestinationImp implements IToDestinationPresenter {
    IForMapView impView;
    MapImp mapImp;
    public ToDestinationImp(IForMapView impView){
        this.impView =impView;
    }
    @Override
    public void onSelect(int postion) {
        switch (postion)
        {
            case 0:
                impView.jumpToMap(0);//高德
                break;
            case 1:
                impView.jumpToMap(1);
                break;
            case 2:
                impView.jumpToMap(2);
                break;
        }
    }

    @Override
    public void cancle() {
    }

    @Override
    public void init(Context context) {
        initMapModel(context);
    }

    @Override
    public void isHasDown(int postion) {
        // The postion argument is not used. Each returned entry whose name matches one of the
        // three labels calls hideView with index 0, 1 or 2.
        List < MapImp > mapImpList = mapImp.getAvailableMap();
        for (MapImp mapImp: mapImpList) {
            if (mapImp.getMapName().equals("高德")) {
                impView.hideView(0);
            }
            if (mapImp.getMapName().equals("百度")) {
                impView.hideView(1);
            }
            if (mapImp.getMapName().equals("腾讯")) {
                impView.hideView(2);
            }
        }

    }

    void initMapModel(Context context){
        mapImp = new MapImp(context);
    }
}
