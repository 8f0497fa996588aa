package com.brivator.model;

/**
 * 类描述：运行环境
 */
public enum EnvironmentType {
    // 测试环境
    TEST,
    // 正式环境
    ONLINE;

    /**
     * 方法描述:判断是否为该环境
     * @param flag 环境名
     */
    public boolean equal(String flag) {
        return name().equals(flag);
    }
}
