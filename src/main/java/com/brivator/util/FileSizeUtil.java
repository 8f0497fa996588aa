/*
 * Measures a file or folder in bytes by summing the lengths of every file beneath it, and converts
 * the total to larger units on request.
 */
package com.brivator.util;

import java.io.File;

/**
 * 类描述：文件大小工具
 */
public class FileSizeUtil {
    // 单位：字节
    private static final int SIZETYPE_B = 1;

    /**
     * 方法描述:获取文件或文件夹的大小
     * @param file 文件
     * @param sizeType 单位：1 B, 2 KB, 3 MB, 4 GB
     */
    public static double getFileSize(File file, int sizeType) {
        double size = getSize(file);
        // Divides once per unit step above bytes: sizeType 3 divides twice, so 3145728 bytes gives
        // 3.0, and a sizeType of 1 or less returns bytes unchanged.
        for (int i = SIZETYPE_B; i < sizeType; i++) {
            size /= 1024;
        }
        return size;
    }

    // 文件夹时累加其中所有文件
    static long getSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        // listFiles returns null on an I/O error or denied access, and that folder then counts as
        // empty.
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                size += getSize(child);
            }
        }
        return size;
    }
}
