/*
 * Holds a SurfaceView that fills the frame and listens to its holder. Setting a camera, or the
 * surface being created or changed, starts the preview: the surface is set as display, the frame
 * callback is set, the preview starts and one autofocus is requested. A camera set before the
 * surface exists is started again by surfaceCreated. Destroying the surface stops the preview but
 * keeps the camera.
 */
package com.quaberex.zbar;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import java.io.IOException;

/**
 * A surface showing the camera preview. Frames go to the preview callback, and autofocus reports to
 * the autofocus callback.
 */
public class CameraPreview extends FrameLayout implements SurfaceHolder.Callback {
    private SurfaceView mSurfaceView;
    private SurfaceHolder mHolder;
    private Camera mCamera;
    private Camera.PreviewCallback mPreviewCallback;
    private Camera.AutoFocusCallback mAutoFocusCallback;

    public CameraPreview(Context context, Camera.PreviewCallback previewCallback, Camera.AutoFocusCallback autoFocusCallback) {
        super(context);
        mPreviewCallback = previewCallback;
        mAutoFocusCallback = autoFocusCallback;

        mSurfaceView = new SurfaceView(context);
        addView(mSurfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mHolder = mSurfaceView.getHolder();
        mHolder.addCallback(this);
    }

    /**
     * Sets the camera to preview, and starts the preview right away; null detaches the camera.
     */
    public void setCamera(Camera camera) {
        mCamera = camera;
        startPreview();
    }

    public void showSurfaceView() {
        mSurfaceView.setVisibility(View.VISIBLE);
    }

    public void hideSurfaceView() {
        mSurfaceView.setVisibility(View.GONE);
    }

    private void startPreview() {
        // With no camera there is nothing to start, so setCamera(null) only forgets the camera.
        if (mCamera == null) {
            return;
        }
        try {
            mCamera.setPreviewDisplay(mHolder);
            mCamera.setPreviewCallback(mPreviewCallback);
            mCamera.startPreview();
            // Requests a single autofocus; whether focusing repeats is up to the callback.
            mCamera.autoFocus(mAutoFocusCallback);
        } catch (IOException e) {
            // Errors are only logged, so a camera that fails to start leaves a blank preview
            // instead of crashing the screen.
            Log.d(getClass().getSimpleName(), "Error starting camera preview: " + e.getMessage());
        } catch (RuntimeException e) {
            Log.d(getClass().getSimpleName(), "Error starting camera preview: " + e.getMessage());
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // A size or format change stops the preview before it is started again on the changed
        // surface.
        if (mCamera != null) {
            mCamera.stopPreview();
        }
        startPreview();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mCamera != null) {
            mCamera.stopPreview();
        }
    }
}
