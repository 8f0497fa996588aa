/*
 * Declares a callback that reports either success or failure with a message.
 */
package com.brivator.Interface;

/**
 * @Description：回掉接口
 */

public interface CatchCamer {
    void success(String msg);

    void failure(String msg);
}
