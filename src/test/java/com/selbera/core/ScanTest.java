/*
 * Robolectric tests of the two scanners against a shadow camera. Test frames are made by drawing a
 * generated QR code into an NV21 preview buffer and passing it to the camera's preview callback.
 * ScanActivityV2, started by LoginActivity with REQUEST_SCAN, joins the event from a scanned event
 * URL and keeps scanning after an empty result. ScanActivity finishes with the decoded text, or
 * cancels on an empty payload or on a device without a camera, and releases the camera. The camera
 * helper reads the scanner's private mCamera field by reflection.
 */
package com.selbera.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.ViewGroup;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;
import com.quaberex.zbar.ZBarScannerActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;

import java.lang.reflect.Field;
import java.util.Arrays;

import me.dm7.barcodescanner.core.BarcodeScannerView;
import me.dm7.barcodescanner.zxing.ZXingScannerView;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {

    @Rule
    public final Flows.Events events = new Flows.Events();

    @Before
    public void serverAndBackCamera() throws Exception {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
    }

    @Test
    public void qrCodeOfAnEventUrlJoinsTheEventWhileEmptyTextKeepsScanning() throws Exception {
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        login.get().findViewById(R.id.button_qr_code).performClick();
        assertEquals(LoginActivity.REQUEST_SCAN, shadowOf(login.get()).getNextStartedActivityForResult().requestCode);
        Intent request = shadowOf(login.get()).getNextStartedActivity();
        assertEquals(ScanActivityV2.class.getName(), request.getComponent().getClassName());
        // Pauses the login screen as the system would while the scanner is in front; it is resumed
        // once the result arrives.
        login.pause();

        ScanActivityV2 scan = Robolectric.buildActivity(ScanActivityV2.class, request).setup().get();
        ZXingScannerView view = (ZXingScannerView) ((ViewGroup) scan.findViewById(android.R.id.content)).getChildAt(0);
        // The camera opens asynchronously, so await runs the main thread until the view's mCamera
        // is set.
        Flows.await(() -> camera(view, BarcodeScannerView.class) != null);
        Camera camera = camera(view, BarcodeScannerView.class);
        view.stopCameraPreview();
        // An empty text handed to handleResult must not finish the activity, so the scanner keeps
        // reading frames, as the next frame shows.
        scan.handleResult(new Result("", null, null, BarcodeFormat.QR_CODE));
        assertFalse(scan.isFinishing());

        // The frame holding the event URL's code is decoded through the view, and the activity
        // must finish with RESULT_OK.
        shadowOf(camera).invokePreviewCallback(frame(camera, qrCode("https://app.example/e/JAZZ2027", 160)));
        Flows.await(scan::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());

        // Hands the scanner's result intent back to the login screen. The field must then hold the
        // event code from the end of the URL, not the whole URL, and the dashboard must start.
        shadowOf(login.get()).receiveResult(request, Activity.RESULT_OK, shadowOf(scan).getResultIntent());
        login.resume();
        Intent[] started = new Intent[1];
        Flows.await(() -> (started[0] = shadowOf(login.get()).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), started[0].getComponent().getClassName());
        assertEquals("JAZZ2027", Flows.text(login.get(), R.id.code));
    }

    @Test
    public void qrCodeFrameReturnsItsTextAndReleasesTheCamera() throws Exception {
        // zbar(true) reports the camera feature, so the activity opens a camera during setup.
        ScanActivity scan = zbar(true);
        Camera camera = camera(scan, ZBarScannerActivity.class);
        shadowOf(camera).invokePreviewCallback(frame(camera, qrCode("TECHDAY", 160)));

        assertTrue(scan.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
        assertEquals("TECHDAY", shadowOf(scan).getResultIntent().getStringExtra("code"));
        // After a result the activity's mCamera is null and the shadow camera is released, so the
        // camera is freed when the activity finishes.
        assertNull(camera(scan, ZBarScannerActivity.class));
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    public void emptyPayloadOrNoCameraCancels() throws Exception {
        ScanActivity scan = zbar(true);
        Camera camera = camera(scan, ZBarScannerActivity.class);
        // QRCodeWriter refuses empty contents; the encoder under it makes the symbol, drawn 4 px a module.
        ByteMatrix empty = Encoder.encode("", ErrorCorrectionLevel.L).getMatrix();
        // BitMatrix(n) is square, n by n. With 4 pixels per module, a 21-module symbol, for
        // example, becomes 84 by 84 pixels.
        BitMatrix code = new BitMatrix(empty.getWidth() * 4);
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                // Integer division maps each pixel to its module: pixel x = 7 lies in module 1,
                // since 7 / 4 = 1. A ByteMatrix value of 1 marks a dark module.
                if (empty.get(x / 4, y / 4) == 1) {
                    code.set(x, y);
                }
            }
        }
        // An empty payload must cancel with no result intent and must still release the camera.
        shadowOf(camera).invokePreviewCallback(frame(camera, code));
        assertTrue(scan.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(scan).getResultCode());
        assertNull(shadowOf(scan).getResultIntent());
        assertTrue(shadowOf(camera).isReleased());

        // Without the camera feature, the activity finishes during setup with RESULT_CANCELED.
        scan = zbar(false);
        assertTrue(scan.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(scan).getResultCode());
    }

    /**
     * Sets FEATURE_CAMERA on the shadow package manager before building, because the activity's
     * outcome during setup depends on it, as emptyPayloadOrNoCameraCancels shows.
     */
    private static ScanActivity zbar(boolean withCamera) {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA, withCamera);
        return Robolectric.buildActivity(ScanActivity.class).setup().get();
    }

    private static BitMatrix qrCode(String text, int size) throws Exception {
        // QRCodeWriter scales the symbol and pads it with a quiet zone to fill size by size
        // pixels, so each code here is 160 by 160.
        return new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
    }

    /** An NV21 frame of the camera's preview size: white, the code's dark modules black (Y = 0) in the middle, grey chroma. */
    private static byte[] frame(Camera camera, BitMatrix code) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // NV21 holds one Y byte per pixel, then interleaved V and U at quarter resolution. A 640
        // by 480 preview, for example, takes 640 * 480 * 3 / 2 = 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 255);
        // Y is first all 255, which is white, and the chroma part from width * height to the end
        // is set to 128, which means no colour.
        Arrays.fill(frame, size.width * size.height, frame.length, (byte) 128);
        // Centres the code: a 160-pixel code in a 640-pixel-wide frame starts at (640 - 160) / 2 =
        // 240. The code must fit inside the preview size, or left or top turns negative.
        int left = (size.width - code.getWidth()) / 2;
        int top = (size.height - code.getHeight()) / 2;
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                if (code.get(x, y)) {
                    // Only luminance is written: row y of the Y plane starts at y * width.
                    frame[(top + y) * size.width + left + x] = 0;
                }
            }
        }
        return frame;
    }

    /**
     * Reads the private mCamera field declared on the given class, so that class must be the
     * owner's class or one of its superclasses; any reflection failure fails the test as an
     * AssertionError.
     */
    private static Camera camera(Object owner, Class<?> declaring) {
        try {
            Field field = declaring.getDeclaredField("mCamera");
            field.setAccessible(true);
            return (Camera) field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
