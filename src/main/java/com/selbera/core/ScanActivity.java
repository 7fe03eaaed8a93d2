/*
 * Runs a barcode scanner screen on top of ZBarScannerActivity and shares mCamera, mPreview,
 * mPreviewing and mScanner with it. customOnCreate builds a full-screen layout, the scanner and a
 * camera preview. Each preview frame is decoded as a grayscale image. When a frame yields a
 * symbol, the camera is released at once, and the first symbol's text is returned to the caller as
 * the "code" extra.
 */
package com.selbera.core;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Handler;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.quaberex.zbar.CameraPreview;
import com.quaberex.zbar.ZBarScannerActivity;

import java.util.Iterator;

import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

public class ScanActivity extends ZBarScannerActivity {
    @Override
    protected void customOnCreate() {
        // With no camera the request is cancelled and no layout, scanner or preview is built.
        if (!isCameraAvailable()) {
            // Cancel request if no camera is available.
            cancelRequest();
        } else {
            getSupportActionBar().hide();
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            setContentView(R.layout.activity_scan);

            // Created on the main thread, so anything posted to it runs there.
            mAutoFocusHandler = new Handler();

            // Create and configure the ImageScanner;
            setupScanner();

            // Create the camera preview and place it in the scanner area.
            mPreview = new CameraPreview(this, this, autoFocusCB);

            FrameLayout zbarLayout = (FrameLayout) findViewById(R.id.zbar_layout_area);
            // The preview fills the whole zbar_layout_area frame.
            mPreview.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            zbarLayout.addView(mPreview);
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The size comes from the current camera parameters so the Image dimensions match the byte
        // buffer the camera delivered.
        Camera.Parameters parameters = camera.getParameters();
        Camera.Size size = parameters.getPreviewSize();

        // Y800 treats the buffer as 8-bit grayscale, one byte per pixel, so a 640x480 preview is
        // read as its first 307200 bytes.
        Image barcode = new Image(size.width, size.height, "Y800");
        barcode.setData(data);

        // scanImage returns the number of symbols found. At 0 nothing happens and the next frame
        // is tried.
        int result = mScanner.scanImage(barcode);

        if (result != 0) {
            // The camera is released before results are read, so no further frames reach this
            // callback.
            pauseCamera();
            SymbolSet syms = mScanner.getResults();
            // Only the first decoded symbol is used.
            Iterator<Symbol> iterator = syms.iterator();
            if (iterator.hasNext()) {
                Symbol sym = iterator.next();
                String symData = sym.getData();
                // Empty symbol text ends the screen as cancelled, with no code.
                if (!TextUtils.isEmpty(symData)) {
                    Intent data_intent = new Intent(App.getAppContext(), LoginActivity.class);
                    data_intent.putExtra("code", symData);
                    // The intent goes back to the calling activity through setResult; it is not
                    // used to start LoginActivity.
                    setResult(RESULT_OK, data_intent);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    finish();
                }
                else {
                    setResult(RESULT_CANCELED, null);
                    finish();
                }
            }
        }
    }

    /**
     * Order matters: the preview is detached first so it stops using the camera, and the callback
     * is cleared before stop and release so no frame arrives after release. Nulling mCamera makes
     * a second call do nothing.
     */
    private void pauseCamera() {
        if (mCamera != null) {
            mPreview.setCamera(null);
            mCamera.cancelAutoFocus();
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mPreview.hideSurfaceView();
            mPreviewing = false;
            mCamera = null;
        }
    }

    /**
     * Camera.open() returns null when the device has no back-facing camera, and in that case the
     * request is cancelled instead of the preview being rebound.
     */
    private void restartCamera() {
        mCamera = Camera.open();
        if (mCamera == null) {
            // Cancel request if mCamera is null.
            cancelRequest();
        } else {
            mPreview.setCamera(mCamera);
            mPreview.showSurfaceView();
            mPreviewing = true;
        }
    }
}
