package com.calmeto.smartclient.Zxing;

import android.content.Intent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.Arrays;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The camera's side of a scan: preview frames, and a scan run as a caller starts it. */
public final class CameraFrames {
    private static final int W = 640, H = 480;

    private CameraFrames() {
    }

    /** A preview frame (NV21, the camera's 640 x 480) showing text as a QR code, or a blank one for null. */
    private static byte[] frame(String text) throws Exception {
        byte[] nv21 = new byte[W * H * 3 / 2];
        Arrays.fill(nv21, (byte) 255);
        Arrays.fill(nv21, W * H, nv21.length, (byte) 128);
        if (text == null) return nv21;
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
        for (int y = 0; y < 400; y++) for (int x = 0; x < 400; x++) if (code.get(x, y)) nv21[(y + 40) * W + x + 120] = 0;
        return nv21;
    }

    /** Runs the scanner as the caller's intent starts it, lets the camera deliver frames of text, and returns the scanner. */
    public static CaptureActivity scan(Intent request, String text) throws Exception {
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, request).setup().get();
        SurfaceView preview = (SurfaceView) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback c : holder.getCallbacks()) c.surfaceCreated(holder);
        scanner.onPreviewFrame(frame(null), null);
        assertFalse(scanner.isFinishing());
        scanner.onPreviewFrame(frame(text), null);
        return scanner;
    }
}
