/*
 * Declares a presenter that is set up with a Context, reacts to list choices by integer code, and
 * closes its popup.
 */
package com.brivator.Interface;

import android.content.Context;

public interface IToDestinationPresenter {
    // 处理列表点击事件
    void onSelect(int whereTo);

    void isHasDown(int whereFrom);

    // 列表的初始化
    void init(Context context);

    // 弹出窗口的关闭等操作
    void cancle();
}
