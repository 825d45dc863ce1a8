/*
 * openCamera sets the camera id and preview size that getCameraAngle and getLayoutParam read, so
 * it comes first; a failed open leaves mCamera null, and then startPreview and actionDetect do
 * nothing. closeCamera detaches the callback and stops the preview before releasing the camera.
 */
package com.megvii.livenesslib.util;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import java.io.IOException;

/**
 * Stand-in for the Megvii liveness UI's ICamera: opens the front camera (else the first one) with
 * android.hardware.Camera, fits its preview to the screen and hands its frames to a callback.
 */
public class ICamera {
    public Camera mCamera;
    private int cameraId;
    private int previewWidth;
    private int previewHeight;

    public Camera openCamera(Context context) {
        if (Camera.getNumberOfCameras() == 0) {
            return null;
        }
        cameraId = 0;
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            if (facing(i) == CameraInfo.CAMERA_FACING_FRONT) {
                cameraId = i;
                break;
            }
        }
        try {
            mCamera = Camera.open(cameraId);
            Camera.Size size = mCamera.getParameters().getPreviewSize();
            previewWidth = size.width;
            previewHeight = size.height;
            mCamera.setDisplayOrientation(getCameraAngle(context));
        } catch (RuntimeException e) {
            mCamera = null;
        }
        return mCamera;
    }

    public static boolean checkCameraFacing(int facing) {
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            if (facing(i) == facing) {
                return true;
            }
        }
        return false;
    }

    private static int facing(int id) {
        CameraInfo info = new CameraInfo();
        Camera.getCameraInfo(id, info);
        return info.facing;
    }

    /** The preview's size and place: the (landscape) preview turned upright, as large as fits. */
    public RelativeLayout.LayoutParams getLayoutParam() {
        float scale = previewWidth <= 0 || previewHeight <= 0 ? 0
                : Math.min((float) Screen.mWidth / previewHeight, (float) Screen.mHeight / previewWidth);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                (int) (previewHeight * scale), (int) (previewWidth * scale));
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        return params;
    }

    /** The clockwise turn that shows the camera's picture upright on the display. */
    public int getCameraAngle(Context context) {
        CameraInfo info = new CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int degrees = 90 * ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getRotation();
        if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    public void startPreview(SurfaceTexture surfaceTexture) {
        if (mCamera == null) {
            return;
        }
        try {
            mCamera.setPreviewTexture(surfaceTexture);
            mCamera.startPreview();
        } catch (IOException e) {
            // the surface went away
        }
    }

    public void actionDetect(Camera.PreviewCallback callback) {
        if (mCamera != null) {
            mCamera.setPreviewCallback(callback);
        }
    }

    public void closeCamera() {
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }
}
