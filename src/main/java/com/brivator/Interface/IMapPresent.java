/*
 * Declares how to list usable map entries and test one entry.
 */
package com.brivator.Interface;

import java.util.List;

/**
 * @Description：presenter接口
 */

public interface IMapPresent {
    List<MapImp> getAvailableMap();
    boolean isAvailable(MapImp map);
}
