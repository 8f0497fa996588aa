/*
 * Absolute page and API addresses, each built by appending a path that starts with a slash to
 * MAIN_URL, which therefore must not end with one. The groups are the bottom-tab pages, login
 * pages, pages marked as not allowing pull-to-refresh, the add-employee page and three API
 * endpoints for update checks, unread message counts and image upload. NetWorkUtil also uses
 * MAIN_URL to look up WebView cookies when no session is saved.
 */
package com.brivator.constants;

/**
 * 类描述：页面与接口地址
 */
public class URLConstant {
    // 服务器地址，结尾不带"/"（本机的服务器替身）
    public static final String MAIN_URL = "http://localhost:18086";

    // 底部tab页面
    public static final String index = MAIN_URL + "/index.htm";
    /**
     * Each address is a compile-time constant, so its text is copied into every class that uses
     * it; changing MAIN_URL requires recompiling those classes too.
     */
    public static final String siteDistribute = MAIN_URL + "/site/siteDistribute.htm";
    public static final String activitiesList = MAIN_URL + "/activities/activities_list.htm";
    public static final String facilitatorList = MAIN_URL + "/facilitator/facilitator_list.htm";
    public static final String mine = MAIN_URL + "/user/my.htm";

    // 登录
    public static final String login = MAIN_URL + "/user/login.htm";
    public static final String wxLogin = MAIN_URL + "/user/wxLogin.htm";

    // 不能下拉刷新的页面
    public static final String siteAppo = MAIN_URL + "/site/siteAppo.htm";
    public static final String bpView = MAIN_URL + "/bp/bpView.htm";
    public static final String activitiesSignUp = MAIN_URL + "/activities/activitiesSignUp.htm";
    public static final String myCompany = MAIN_URL + "/company/myCompany.htm";
    public static final String myFinancial = MAIN_URL + "/company/myFinancial.htm";
    public static final String setUp = MAIN_URL + "/user/setUp.htm";
    public static final String updatePassword = MAIN_URL + "/user/updatePassword.htm";
    public static final String updateMobilephone = MAIN_URL + "/user/updateMobilephone.htm";
    public static final String aboutUs = MAIN_URL + "/user/aboutUs.htm";
    public static final String opinionFeedback = MAIN_URL + "/user/opinionFeedback.htm";
    public static final String repairInfo = MAIN_URL + "/user/repairInfo.htm";
    public static final String newPassword = MAIN_URL + "/user/newPassword.htm";
    public static final String newMobilephone = MAIN_URL + "/user/newMobilephone.htm";
    public static final String userInfo = MAIN_URL + "/user/userInfo.htm";
    public static final String serviceTo = MAIN_URL + "/facilitator/serviceTo.htm";

    // 添加员工
    public static final String addEmployee = MAIN_URL + "/company/addEmployee.htm";

    // 接口：检测升级、未读消息数、上传图片
    public static final String checkUpdate = MAIN_URL + "/app/checkUpdate.htm";
    public static final String messageAmount = MAIN_URL + "/message/messageAmount.htm";
    public static final String ImageLoad_url = MAIN_URL + "/upload/imageUpload.htm";
}
