package com.megvii.livenessdetection;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;

import com.megvii.livenessdetection.bean.FaceInfo;

import java.io.ByteArrayOutputStream;

/**
 * Stand-in for the Megvii liveness SDK's DetectionFrame: one camera frame (NV21, as the preview
 * gives it) and what is measured in its luminance. A frame with too little contrast to hold a face
 * (a covered lens, a blank wall) has no FaceInfo.
 */
public class DetectionFrame {
    private static final int GRID = 8;

    private final byte[] data;
    private final int width;
    private final int height;
    private final int rotation;
    /** Mean luminance (0..1) of each block of a GRID x GRID split of the picture. */
    final float[] grid = new float[GRID * GRID];
    private FaceInfo faceInfo;

    DetectionFrame(byte[] data, int width, int height, int rotation) {
        this.data = data == null ? new byte[0] : data.clone();
        this.width = width;
        this.height = height;
        this.rotation = ((rotation % 360) + 360) % 360;
        if (width <= 0 || height <= 0 || this.data.length < width * height) {
            return;
        }
        for (int i = 0; i < GRID * GRID; i++) {
            int u = i % GRID;
            int v = i / GRID;
            grid[i] = (float) stats((double) u / GRID, (double) v / GRID,
                    (double) (u + 1) / GRID, (double) (v + 1) / GRID)[0] / 255;
        }
        double[] all = stats(0, 0, 1, 1);
        if (all[1] < 10) {
            return;
        }
        faceInfo = new FaceInfo();
        faceInfo.brightness = (float) all[0] / 255;
        faceInfo.faceQuality = (float) Math.min(1, all[1] / 40);
        faceInfo.eyeLeftOcclusion = occlusion(stats(0.2, 0.25, 0.45, 0.45), all);
        faceInfo.eyeRightOcclusion = occlusion(stats(0.55, 0.25, 0.8, 0.45), all);
        faceInfo.mouthOcclusion = occlusion(stats(0.35, 0.6, 0.65, 0.8), all);
    }

    public FaceInfo getFaceInfo() {
        return faceInfo;
    }

    /** The largest change of a block's mean luminance from another frame, 0..1. */
    float difference(DetectionFrame other) {
        float max = 0;
        for (int i = 0; i < grid.length; i++) {
            max = Math.max(max, Math.abs(grid[i] - other.grid[i]));
        }
        return max;
    }

    /** The frame as a JPEG, or its raw bytes where it can't be compressed. */
    byte[] toImage() {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (new YuvImage(data, ImageFormat.NV21, width, height, null)
                    .compressToJpeg(new Rect(0, 0, width, height), 85, out) && out.size() > 0) {
                return out.toByteArray();
            }
        } catch (RuntimeException e) {
            // not a whole NV21 frame
        }
        return data;
    }

    private static float occlusion(double[] region, double[] all) {
        return (float) Math.max(0, 1 - Math.min(1, 2 * region[1] / all[1]));
    }

    /**
     * Mean and standard deviation (0..255) of the luminance in a box of the upright picture, given
     * as fractions of its width and height.
     */
    private double[] stats(double u0, double v0, double u1, double v1) {
        double[] a = raw(u0, v0);
        double[] b = raw(u1, v1);
        int x0 = (int) (Math.min(a[0], b[0]) * width);
        int x1 = (int) (Math.max(a[0], b[0]) * width);
        int y0 = (int) (Math.min(a[1], b[1]) * height);
        int y1 = (int) (Math.max(a[1], b[1]) * height);
        int step = Math.max(1, Math.min(width, height) / 120);
        double sum = 0;
        double squares = 0;
        int n = 0;
        for (int y = y0; y < y1; y += step) {
            for (int x = x0; x < x1; x += step) {
                int luminance = data[y * width + x] & 0xFF;
                sum += luminance;
                squares += luminance * luminance;
                n++;
            }
        }
        if (n == 0) {
            return new double[]{0, 0};
        }
        double mean = sum / n;
        return new double[]{mean, Math.sqrt(Math.max(0, squares / n - mean * mean))};
    }

    /** Where a point of the upright picture lies in the frame as the camera gives it. */
    private double[] raw(double u, double v) {
        switch (rotation) {
            case 90:
                return new double[]{v, 1 - u};
            case 180:
                return new double[]{1 - u, 1 - v};
            case 270:
                return new double[]{1 - v, u};
            default:
                return new double[]{u, v};
        }
    }
}
