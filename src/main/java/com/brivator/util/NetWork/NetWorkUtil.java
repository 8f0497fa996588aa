/*
 * Blocking HTTP client built on HttpURLConnection for GET, URL-encoded form POST and multipart
 * image upload. Each request first goes through openConnection, which sets the timeouts and a
 * Cookie header taken from the saved session or, if that is empty, from the WebView cookie store.
 * readBody then returns the reply as UTF-8 text. Each public method returns null on an IOException
 * and also when no body stream exists. The calls block, so they must not run on the main thread,
 * where Android throws NetworkOnMainThreadException.
 */
package com.brivator.util.NetWork;

import android.webkit.CookieManager;

import com.brivator.base.LocalData;
import com.brivator.base.MApplication;
import com.brivator.constants.URLConstant;
import com.brivator.util.PosLog;
import com.brivator.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.UUID;

/**
 * 类描述：同步的http请求（GET、表单POST、上传文件），带上会话Cookie
 */
public class NetWorkUtil {
    /**
     * Milliseconds, used for both connecting and reading, so each step may wait up to 10 seconds.
     */
    private static final int TIMEOUT = 10000;
    private static NetWorkUtil instance;

    public static synchronized NetWorkUtil getInstance() {
        if (instance == null) {
            instance = new NetWorkUtil();
        }
        return instance;
    }

    /**
     * 方法描述:GET请求
     * @param map 请求参数，接在地址后，可为空
     * @return 返回内容，失败时为null
     */
    public String performSynGetHttpRequest(String url, Map<String, String> map) {
        try {
            String query = formBody(map);
            if (query.length() > 0) {
                // Joins with & when the URL already has a query; for example "a.htm?x=1" with y=2
                // becomes "a.htm?x=1&y=2".
                url += (url.contains("?") ? "&" : "?") + query;
            }
            HttpURLConnection conn = openConnection(url);
            conn.setRequestMethod("GET");
            return readBody(conn);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 方法描述:表单POST请求
     * @param map 请求参数，可为空
     */
    public String performSynPostHttpRequest(String url, Map<String, String> map) {
        try {
            String body = formBody(map);
            HttpURLConnection conn = openConnection(url);
            conn.setRequestMethod("POST");
            // setDoOutput must be set before getOutputStream. The body is written and closed
            // before readBody asks for the response.
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            return readBody(conn);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 方法描述:上传图片，multipart表单，字段名file
     */
    public String uploadImage(String url, File file) {
        // A random boundary makes it unlikely that the marker appears inside the file's bytes.
        String boundary = "----" + UUID.randomUUID().toString();
        try {
            HttpURLConnection conn = openConnection(url);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            OutputStream out = conn.getOutputStream();
            // Part layout: the boundary line, headers naming field file and the file's name, a
            // blank line, then the raw bytes; the closing boundary below ends with two dashes.
            out.write(("--" + boundary + "\r\n"
                    + "Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"\r\n"
                    + "Content-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
            InputStream in = new FileInputStream(file);
            copy(in, out);
            in.close();
            out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
            out.close();
            return readBody(conn);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    // 参数编码为 key=value&...，没有参数时为空串
    private static String formBody(Map<String, String> map) throws IOException {
        StringBuilder body = new StringBuilder();
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                if (body.length() > 0) {
                    body.append("&");
                }
                body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append("=")
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
        }
        return body.toString();
    }

    // 打开连接并带上会话Cookie：已登录时用保存的会话，否则用WebView的Cookie
    private HttpURLConnection openConnection(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        // The saved session takes priority; the WebView cookie for MAIN_URL is used only when it
        // is empty, and no header is sent when both are empty.
        String cookie = LocalData.getInstance(MApplication.instance).getSessionId();
        if (StringUtil.isNullString(cookie)) {
            cookie = CookieManager.getInstance().getCookie(URLConstant.MAIN_URL);
        }
        if (!StringUtil.isNullString(cookie)) {
            conn.setRequestProperty("Cookie", cookie);
        }
        return conn;
    }

    // 读取返回内容，出错时读错误流
    private String readBody(HttpURLConnection conn) throws IOException {
        int code = conn.getResponseCode();
        // getInputStream throws for status 400 and above, so those replies are read from the error
        // stream and a 404 or 500 body comes back as text.
        InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
        // getErrorStream is null when the server sent no body.
        if (in == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out);
        in.close();
        conn.disconnect();
        String body = out.toString("UTF-8");
        PosLog.makeTextLogI("NetWorkUtil", code + " " + conn.getURL() + " " + body);
        return body;
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        // Copies in 8 KB chunks until read returns -1 at the end of the stream; neither stream is
        // closed here.
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
    }
}
