/*
 * Base activity for code scanning. It fills the screen with a ZXingScannerView, makes itself the
 * view's result handler and starts the camera on each resume, and stops the camera on pause.
 * Subclasses implement handleResult.
 */
package com.selbera.core.libs;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * Shows the camera through a ZXingScannerView and hands each decoded code to handleResult.
 */
public abstract class SimpleScannerActivity extends AppCompatActivity implements ZXingScannerView.ResultHandler {

    protected ZXingScannerView mScannerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view is built in onCreate, so onResume and onPause can count on mScannerView being
        // set.
        mScannerView = new ZXingScannerView(this);
        setContentView(mScannerView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mScannerView.setResultHandler(this);
        mScannerView.startCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mScannerView.stopCamera();
    }
}
