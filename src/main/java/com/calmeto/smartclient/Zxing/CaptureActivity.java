/*
 * Opens the camera once the preview surface exists, shows the preview on it and passes every
 * preview frame to a ZXing QR reader. The first frame that decodes ends the activity with the
 * decoded text. The camera lives in one field and is freed by release(), which every exit calls: a
 * failed open, the surface going away, a decoded code and onDestroy. The preview size is read once
 * at open and used to interpret the bytes of each frame.
 */
package com.calmeto.smartclient.Zxing;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.calmeto.smartclient.thirdsdk.push.BaseActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * QR scanner: shows the camera preview, decodes its frames with ZXing and returns the first code
 * found as RESULT_OK with the extra "code". Without a camera it closes with RESULT_CANCELED.
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    /**
     * One reader is reused for every frame.
     */
    private final QRCodeReader reader = new QRCodeReader();
    private Camera camera;
    /**
     * Preview dimensions, needed because a frame buffer carries no size of its own.
     */
    private Camera.Size size;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SurfaceView preview = new SurfaceView(this);
        setContentView(preview);
        preview.getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // Camera.open() returns null when there is no back-facing camera, so the next line
            // then throws. The RuntimeException branch closes the activity in that case, as it
            // does when the camera is busy.
            camera = Camera.open();
            size = camera.getParameters().getPreviewSize();
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            release();
            finish();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        release();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        try {
            // The default preview format is NV21, whose first width × height bytes are the
            // luminance plane, so the whole frame is read as grayscale with no crop and no
            // rotation.
            String code = reader.decode(new BinaryBitmap(new HybridBinarizer(
                    new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false)))).getText();
            // Stops the callbacks before finishing so that no later frame can produce a second
            // result.
            release();
            setResult(RESULT_OK, new Intent().putExtra("code", code));
            finish();
        } catch (ReaderException e) {
            // no code in this frame: wait for the next
        }
    }

    @Override
    protected void onDestroy() {
        release();
        super.onDestroy();
    }

    private void release() {
        if (camera == null) return;
        // The callback is cleared before the preview stops so that no frame reaches a released
        // camera. camera is then nulled so that repeated calls return early.
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
        camera = null;
    }
}
