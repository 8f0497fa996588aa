package com.brivator.util.NetWork;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.brivator.util.NetWork.model.JsonResult;
import com.brivator.util.ObjectUtil;
import com.brivator.util.StringUtil;

/**
 * Json解析类
 */
public class JsonResultControl {
    /**
     * 解析json串
     * @param result Json字符串
     * @return JsonResult对象
     */
    public static JsonResult getJsonResult(String result) {
        // Returns null, without parsing, when StringUtil reports the string as empty, and also when
        // the text is not JSON (an error page from a proxy, say).
        JsonResult jr=null;
        try {
            if (!StringUtil.isNullString(result))
                jr= JSON.parseObject(result,JsonResult.class);
        }catch (Exception e){
            e.printStackTrace();
        }
        return jr;
    }
    /**
     * 判断是否为合法的JsonResult
     * @param j JsonResult对象
     * @param context 上下文
     * @return true:合法，false:不合法
     */
    public static boolean isValiResult(JsonResult j,Activity context){
        // Returns false for a null object and otherwise isOk(). context is not read.
        boolean b=false;
        if (!ObjectUtil.isNullObject(j)) {
            if(j.isOk()) {
                b = true;
            }else{
                b=false;
            }
        }
        return b;
    }
}
