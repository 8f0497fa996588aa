package com.brivator.constants;

import com.brivator.model.EnvironmentType;

/**
 * 类描述：常量
 */
public class Constant {
    // 当前运行环境，ONLINE时才上报崩溃且不打印日志
    public static final String flag = EnvironmentType.TEST.name();

    // 扫描结果或要打开的url
    public static final String scanResult = "scanResult";
    // 网页传来的json信息
    public static final String intentWithInfo = "intentWithInfo";
    // 进入主界面后加载的url
    public static final String goMainUrl = "goMainUrl";
    // 微信登录返回的code
    public static final String wxCode = "wxCode";
    // 推送消息的自定义内容
    public static final String customMsg = "customMsg";
}
