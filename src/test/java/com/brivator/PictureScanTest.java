package com.brivator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.brivator.activity.MainActivity;
import com.brivator.activity.ScanActivity;
import com.brivator.activity.WebActivity;
import com.brivator.base.BaseActivity;
import com.brivator.constants.Constant;
import com.brivator.constants.URLConstant;
import com.brivator.util.ToolUtil;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

/** 选择或拍摄图片并上传；扫描二维码 */
@RunWith(RobolectricTestRunner.class)
public class PictureScanTest {
    private static final String GET_PICTURE = "javascript:appCallJs.getPictrue(\"\\/upload\\/files\\/";

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        TestSupport.grantPermissions();
    }

    // 网页选择图片来源，返回打开的选择界面
    private static ShadowActivity.IntentForResult choose(Activity activity, int which) {
        TestSupport.bridge(activity).choosePicture("setLogo");
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(which);
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    private static void writePng(File file, int width, int height) throws Exception {
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
    }

    private static byte[] fetch(String path) throws Exception {
        try (InputStream in = new URL(URLConstant.MAIN_URL + path).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    // 网页收到的图片地址
    private static String uploadedPath(ShadowPageWebView page) {
        String call = page.getLastLoadedUrl();
        assertTrue(call, call.startsWith(GET_PICTURE) && call.endsWith("\",\"setLogo\")"));
        return call.substring(GET_PICTURE.length() - "\\/upload\\/files\\/".length(), call.indexOf("\",")).replace("\\/", "/");
    }

    // 相册图片上传到服务器，网页收到地址；超过5M的拒绝
    @Test
    public void albumPictureIsUploadedAndTooLargeIsRefused() throws Exception {
        WebActivity web = TestSupport.startWeb(Constant.scanResult, URLConstant.index);
        ShadowPageWebView page = TestSupport.web(web);
        ShadowActivity.IntentForResult album = choose(web, 0);
        assertEquals(Intent.ACTION_PICK, album.intent.getAction());
        assertEquals(0, album.requestCode);

        File big = new File(web.getFilesDir(), "big.png");
        try (FileOutputStream out = new FileOutputStream(big)) {
            out.write(new byte[6 * 1024 * 1024]);
        }
        shadowOf(web).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(big)));
        assertEquals("上传的图片不能大于5M，请重新上传", ShadowToast.getTextOfLatestToast());

        File small = new File(web.getFilesDir(), "small.png");
        writePng(small, 40, 30);
        shadowOf(web).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(small)));
        TestSupport.waitFor(() -> page.getLastLoadedUrl().startsWith(GET_PICTURE));
        assertEquals(1, page.loadedUrls.stream().filter(url -> url.startsWith(GET_PICTURE)).count());
        assertArrayEquals(Files.readAllBytes(small.toPath()), fetch(uploadedPath(page)));
        assertTrue(small.exists());
    }

    // 手机的媒体库：targetSdk 28的app按旧存储方式写入_data（宿主自带的媒体库不允许）
    public static class LegacyMediaProvider extends ContentProvider {
        final List<String> paths = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            paths.add(values.getAsString(MediaStore.Images.Media.DATA));
            return ContentUris.withAppendedId(uri, paths.size());
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return paths.remove(selectionArgs[0]) ? 1 : 0;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    // 拍照的图片压缩后上传，网页收到地址，本地照片删除
    @Test
    public void cameraPhotoIsCompressedUploadedAndDeleted() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        LegacyMediaProvider media = Robolectric.setupContentProvider(LegacyMediaProvider.class, MediaStore.AUTHORITY);
        WebActivity web = TestSupport.startWeb(Constant.scanResult, URLConstant.index);
        ShadowActivity.IntentForResult camera = choose(web, 1);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(1, camera.requestCode);

        File photo = new File(BaseActivity.photoPath);
        assertEquals(Arrays.asList(photo.getPath()), media.paths);
        writePng(photo, 1600, 1200);
        shadowOf(web).receiveResult(camera.intent, Activity.RESULT_OK, null);
        TestSupport.waitFor(() -> TestSupport.web(web).getLastLoadedUrl().startsWith(GET_PICTURE));
        assertTrue(fetch(uploadedPath(TestSupport.web(web))).length > 0);
        assertFalse(photo.exists());
        assertTrue(media.paths.isEmpty());
    }

    // 二维码图片转为相机预览帧（NV21，亮度在前）
    private static byte[] qrFrame(String text, int width, int height) throws Exception {
        int size = Math.min(width, height);
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
        byte[] frame = new byte[width * height * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                frame[y * width + x] = x < size && y < size && matrix.get(x, y) ? 0 : (byte) 255;
            }
        }
        return frame;
    }

    // 主界面扫码（有相机权限时），预览帧中的二维码打开网页界面，主站地址在app中加载
    @Test
    public void scannedMainSiteCodeLoadsInApp() throws Exception {
        MainActivity main = TestSupport.startMain(false).get();
        ReflectionHelpers.setStaticField(ToolUtil.class, "lastClickTime", 0L);
        main.findViewById(R.id.toolbar_scan).performClick();
        Intent scanIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(ScanActivity.class.getName(), scanIntent.getComponent().getClassName());

        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class, scanIntent).setup().get();
        Camera camera = ReflectionHelpers.getField(scan, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
        assertFalse(scan.isFinishing());
        shadowOf(camera).invokePreviewCallback(qrFrame(URLConstant.setUp, size.width, size.height));
        assertTrue(scan.isFinishing());

        Intent result = shadowOf(scan).getNextStartedActivity();
        assertEquals(URLConstant.setUp, result.getStringExtra(Constant.scanResult));
        WebActivity web = Robolectric.buildActivity(WebActivity.class, result).setup().get();
        assertEquals(URLConstant.setUp, TestSupport.web(web).page());
        assertEquals("设置", ((TextView) web.findViewById(R.id.toolbar_title)).getText().toString());
    }

    // 其他网址用浏览器打开并关闭界面，其他内容显示为文字
    @Test
    public void scannedOtherUrlOpensBrowserAndTextIsShown() {
        TestSupport.installBrowser();
        // 只是以主站地址开头的其他主机也不在app中加载
        for (String url : new String[]{"https://example.org/page", URLConstant.MAIN_URL + ".evil.example/page"}) {
            WebActivity web = TestSupport.startWeb(Constant.scanResult, url);
            Intent intent = shadowOf(web).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(url, intent.getDataString());
            assertTrue(web.isFinishing());
        }

        WebActivity web = TestSupport.startWeb(Constant.scanResult, "WIFI:S:office;;");
        TextView text = web.findViewById(R.id.scan_result);
        assertEquals(View.VISIBLE, text.getVisibility());
        assertEquals("扫描结果：\n\nWIFI:S:office;;", text.getText().toString());
    }

    // 没有相机权限时先申请，不打开扫码
    @Test
    public void scanWithoutCameraPermissionAsksForIt() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(android.Manifest.permission.CAMERA);
        MainActivity main = TestSupport.startMain(false).get();
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.toolbar_scan).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals("com.github.dfqin.grantor.PermissionActivity", intent.getComponent().getClassName());
    }
}
