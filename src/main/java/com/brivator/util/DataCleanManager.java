/*
 * Empties folders recursively but leaves the folders themselves in place. cleanApplicationData
 * applies this to both cache folders and to any extra paths given.
 */
package com.brivator.util;

import android.content.Context;

import java.io.File;

/**
 * 类描述：清除本应用的数据
 */
public class DataCleanManager {

    /**
     * 方法描述:清除本应用的内外缓存以及给出的文件夹
     * @param context 上下文
     * @param filepath 要清空的文件夹
     */
    public static void cleanApplicationData(Context context, String... filepath) {
        deleteFilesByDirectory(context.getCacheDir());
        deleteFilesByDirectory(context.getExternalCacheDir());
        for (String path : filepath) {
            deleteFilesByDirectory(new File(path));
        }
    }

    /**
     * 方法描述:删除文件夹中的所有内容，文件夹本身保留
     */
    public static void deleteFilesByDirectory(File directory) {
        // Null, missing or plain-file arguments are ignored, so a null external cache folder is
        // simply skipped.
        if (directory == null || !directory.isDirectory()) {
            return;
        }
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                // A child folder is emptied first because File.delete cannot remove a folder that
                // still has contents; a delete that fails is ignored.
                if (file.isDirectory()) {
                    deleteFilesByDirectory(file);
                }
                file.delete();
            }
        }
    }
}
