/*
 * Reports the total size of the app's internal and external cache folders and empties both, using
 * FileSizeUtil for the byte count and DataCleanManager for deletion.
 */
package com.brivator.util;

import android.content.Context;

/**
 * 类描述：缓存大小与清除
 */
public class CleanMessageUtil {

    /**
     * 方法描述:内外缓存的总大小
     * @return 带单位的大小，如"1.25MB"
     */
    public static String getTotalCacheSize(Context context) throws Exception {
        // getExternalCacheDir returns null when external storage is unavailable, and getSize
        // counts that as 0.
        long size = FileSizeUtil.getSize(context.getCacheDir()) + FileSizeUtil.getSize(context.getExternalCacheDir());
        return getFormatSize(size);
    }

    /**
     * 方法描述:清除内外缓存
     */
    public static void clearAllCache(Context context) {
        DataCleanManager.deleteFilesByDirectory(context.getCacheDir());
        DataCleanManager.deleteFilesByDirectory(context.getExternalCacheDir());
    }

    // 格式化大小
    static String getFormatSize(double size) {
        String[] units = {"Byte", "KB", "MB", "GB"};
        int unit = 0;
        // Divides by 1024 until the value is below 1024 or GB is reached. For example, 1310720
        // bytes becomes 1280 and then 1.25 with unit MB, while 512 stays a whole number with unit
        // Byte.
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        return unit == 0 ? (long) size + units[0] : StringUtil.double2(size) + units[unit];
    }
}
