// 替身：图片压缩库Luban（Maven上没有）的回调，只有本项目调用的成员。
package top.zibin.luban;

import java.io.File;

public interface OnCompressListener {
    // 压缩完成，file为压缩后的图片
    void onSuccess(File file);
}
