/*
 * Shows a full-screen camera preview and tries to decode a QR code from each preview frame, and on
 * the first success opens WebActivity with the decoded text and closes itself. The camera is
 * opened in onResume and released in onPause, so it exists only while the screen is in front.
 * surfaceCreated attaches the preview to the SurfaceView when both the camera and the surface
 * exist. The scanned flag is never reset, so frames still arriving after a success return at once
 * and this instance starts at most one WebActivity.
 */
package com.brivator.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.brivator.base.BaseActivity;
import com.brivator.constants.Constant;
import com.brivator.util.PosLog;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * 类描述：扫描二维码，识别后用WebActivity打开结果
 */
public class ScanActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private Camera camera;
    private SurfaceView surfaceView;
    private QRCodeReader reader = new QRCodeReader();
    private boolean scanned = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        surfaceView = new SurfaceView(this);
        setContentView(surfaceView);
        surfaceView.getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            camera = Camera.open();
            // Rotates only the on-screen preview by 90 degrees for portrait use; the byte arrays
            // passed to onPreviewFrame keep the sensor's unrotated layout.
            camera.setDisplayOrientation(90);
            camera.setPreviewCallback(this);
        } catch (RuntimeException e) {
            // 没有相机或没有权限
            PosLog.makeTextToast(this, "无法打开相机");
            // Camera.open throws a RuntimeException when there is no camera, it is in use or
            // permission is denied, so the screen closes instead of staying blank.
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (camera != null) {
            // The callback is cleared before release so no frame is delivered for a released
            // camera; nulling the field makes surfaceCreated skip it until onResume opens a new
            // one.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Null when onResume could not open the camera, or after onPause has released it.
        if (camera != null) {
            try {
                camera.setPreviewDisplay(holder);
                camera.startPreview();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    // 每一帧预览都尝试识别二维码
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (scanned) {
            return;
        }
        // The frame size is read from the camera each time; the luminance source then covers the
        // whole frame from 0,0 with no mirroring.
        Camera.Size size = camera.getParameters().getPreviewSize();
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        try {
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            // Set before starting the next screen so frames delivered before finish takes effect
            // are ignored.
            scanned = true;
            startActivity(new Intent(this, WebActivity.class).putExtra(Constant.scanResult, result.getText()));
            finish();
        } catch (ReaderException e) {
            // 这一帧没有二维码，等下一帧
        } finally {
            // The same reader serves every frame, so its state is cleared after each attempt,
            // whether it succeeded or failed.
            reader.reset();
        }
    }
}
