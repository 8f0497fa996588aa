package com.brivator.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * 类描述：字符串相关的工具
 */
public class StringUtil {

    /**
     * 方法描述:验证是否为空字符串:null或只含空白
     * @param string 待验证
     * return 验证正确
     */
    public static boolean isNullString(String string) {
        // Whitespace-only strings count as empty, so "  " gives true.
        if (string == null || string.trim().length() == 0) {
            return true;
        }
        return false;
    }

    /**
     * 方法描述:验证是否有效字符串(调用空字符验证方法)
     * @param string
     * @return true代表有效
     */
    public static boolean isValidString(String string) {
        return !isNullString(string);
    }

    /**
     * 方法描述:double保留2位小数
     * @param d
     * @return
     */
    public static String double2(double d) {
        // DecimalFormat rounds HALF_EVEN by default, so 0.125 gives "0.12" and 1 gives "1.00". The
        // decimal separator follows the default locale.
        DecimalFormat df = new DecimalFormat("0.00");
        return df.format(d);
    }

    /**
     * 方法描述:Double型保留2位小数
     * @param d
     * @return
     */
    public static String Double2(Double d) {
        DecimalFormat df = new DecimalFormat("0.00");
        return df.format(d);
    }

    /**
     * 方法描述:doule型保留2位小数 , 切正常显示出来
     * @param d
     * @return
     */
    public static double double22double(double d) {
        // 用小数点格式化，与系统语言无关，Double.valueOf才能读回
        DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
        // Goes through the formatted text, so the result is rounded to two places: 3.14159 becomes
        // 3.14.
        return  Double.valueOf(df.format(d));
    }

    /**
     * 方法描述:整型保留3位数
     * @param i
     * @return
     */
    public static String int3(int i) {
        // Pads to at least three digits, so 7 gives "007". Longer values are not cut: 1234 stays
        // "1234".
        DecimalFormat df = new DecimalFormat("000");
        return df.format(i);
    }


    /**
     * 方法描述:整型保留2位数
     * @param i
     * @return
     */
    public static String int2(int i) {
        // Pads to two digits, so 5 gives "05".
        DecimalFormat df = new DecimalFormat("00");
        return df.format(i);
    }

}
