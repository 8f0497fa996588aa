/*
 * Declares view operations for jumping to a map, hiding a view and showing the map.
 */
package com.brivator.Interface;

public interface IForMapView {
    void jumpToMap(int whereTo);

    void hideView(int whereFrom);

    void showMap();
}
