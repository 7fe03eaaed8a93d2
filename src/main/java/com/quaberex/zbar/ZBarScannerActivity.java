/*
 * Runs customOnCreate from onCreate, opens the back camera on each resume and hands it to the
 * preview, and on pause detaches, stops and releases it. Autofocus loops: each finished focus
 * posts doAutoFocus a second later, which focuses again while a camera is open and previewing.
 * setupScanner makes an ImageScanner with density 3 in both directions.
 */
package com.quaberex.zbar;

import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.ImageScanner;

/**
 * Base scanner screen. Subclasses build the screen in customOnCreate (setting mAutoFocusHandler,
 * mScanner and mPreview) and read the frames in onPreviewFrame. The camera is open while the
 * activity is resumed.
 */
public abstract class ZBarScannerActivity extends AppCompatActivity implements Camera.PreviewCallback {
    protected Handler mAutoFocusHandler;
    protected CameraPreview mPreview;
    protected Camera mCamera;
    protected boolean mPreviewing = true;
    protected ImageScanner mScanner;

    private Runnable doAutoFocus = new Runnable() {
        @Override
        public void run() {
            // Checked because the delayed run can arrive after onPause has released and cleared
            // the camera.
            if (mCamera != null && mPreviewing) {
                mCamera.autoFocus(autoFocusCB);
            }
        }
    };

    /**
     * Focuses again one second after each autofocus ends.
     */
    protected Camera.AutoFocusCallback autoFocusCB = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            // mAutoFocusHandler must be set by customOnCreate, or the first finished focus throws
            // NullPointerException.
            mAutoFocusHandler.postDelayed(doAutoFocus, 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        customOnCreate();
    }

    protected abstract void customOnCreate();

    @Override
    protected void onResume() {
        super.onResume();
        // With no preview from customOnCreate, no camera is opened.
        if (mPreview != null) {
            // Camera.open() returns null when the device has no back-facing camera.
            mCamera = Camera.open();
            // With no camera the screen ends with RESULT_CANCELED.
            if (mCamera == null) {
                cancelRequest();
                return;
            }
            mPreview.setCamera(mCamera);
            mPreview.showSurfaceView();
            mPreviewing = true;
        }
    }

    @Override
    protected void onPause() {
        if (mCamera != null) {
            // Detaching from the preview first keeps later surface callbacks away from the
            // released camera.
            mPreview.setCamera(null);
            mCamera.cancelAutoFocus();
            // Clearing the frame callback and stopping the preview come before release, so frames
            // stop before the camera is given back.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mPreview.hideSurfaceView();
            mPreviewing = false;
            // Cleared so that doAutoFocus and the next onPause do nothing until onResume opens a
            // camera again.
            mCamera = null;
        }
        super.onPause();
    }

    public boolean isCameraAvailable() {
        return getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    public void cancelRequest() {
        setResult(RESULT_CANCELED);
        finish();
    }

    public void setupScanner() {
        mScanner = new ImageScanner();
        // Config 0 applies to every symbology, and a density of 3 scans every third line and
        // column.
        mScanner.setConfig(0, Config.X_DENSITY, 3);
        mScanner.setConfig(0, Config.Y_DENSITY, 3);
    }
}
