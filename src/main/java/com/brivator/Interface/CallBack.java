/*
 * Declares a callback with one method that takes no arguments.
 */
package com.brivator.Interface;

/**
 * @Description：回掉接口
 */

public interface CallBack {
    void callBack();
}
