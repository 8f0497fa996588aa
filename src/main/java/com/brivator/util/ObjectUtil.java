package com.brivator.util;

/**
 * 类描述：对象工具
 */
public class ObjectUtil {
    /**
     * 方法描述:判断对象是否为空
     *
     * @param object 对象
     * return true代表空
     */
    public static boolean isNullObject(Object object) {
        // Only a null reference counts as empty. Empty strings or collections do not.
        if (null == object) {
            return true;
        }
        return false;
    }
}
