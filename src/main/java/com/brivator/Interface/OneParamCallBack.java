/*
 * Declares a callback that receives one untyped value.
 */
package com.brivator.Interface;

/**
 * @Description：回掉接口
 */

public interface OneParamCallBack {
    void callBack(Object key);
}
