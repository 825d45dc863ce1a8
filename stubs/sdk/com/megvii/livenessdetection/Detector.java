package com.megvii.livenessdetection;

import android.content.Context;

import com.megvii.livenessdetection.bean.FaceIDDataStruct;

/**
 * Stand-in for the Megvii liveness SDK's Detector (the liveness engine, which no package serves):
 * it works from the camera frames it is fed. A frame with a face (see DetectionFrame) counts; an
 * action step is done when, after the step began, a face frame has a block whose luminance moved
 * enough since the face frame before it; a step that sees no such movement within the config's
 * time fails as TIMEOUT. The listener is called on the thread that feeds the frames.
 */
public class Detector {

    public enum DetectionType {
        NONE, BLINK, MOUTH, POS_YAW, POS_PITCH, DONE
    }

    public enum DetectionFailedType {
        TIMEOUT, NOTVIDEO, ACTIONBLEND
    }

    public interface DetectionListener {
        /** Returns the type to detect next, DONE when the check is over. */
        DetectionType onDetectionSuccess(DetectionFrame validFrame);

        void onDetectionFailed(DetectionFailedType failedType);

        /** timeout: the step's remaining time in ms, 0 outside a step. */
        void onFrameDetected(long timeout, DetectionFrame detectionFrame);
    }

    /** The smallest change of a block's mean luminance that counts as a movement. */
    private static final float MIN_MOVEMENT = 0.05f;

    private final DetectionConfig config;
    private DetectionListener listener;
    private DetectionType type = DetectionType.NONE;
    private long stepStart;
    private DetectionFrame lastFace;
    private DetectionFrame bestFace;
    private DetectionFrame lastFrame;
    private final StringBuilder actions = new StringBuilder();
    private int frames;

    public Detector(Context context, DetectionConfig config) {
        this.config = config;
    }

    /** The stand-in needs no model; the strings are model settings it has no use for. */
    public boolean init(Context context, byte[] model, String modelPath) {
        return context != null;
    }

    public int init(Context context, byte[] model, String modelPath, String s1, String s2) {
        return init(context, model, modelPath) ? 0 : -1;
    }

    public void setDetectionListener(DetectionListener listener) {
        this.listener = listener;
    }

    public void reset() {
        type = DetectionType.NONE;
        lastFace = bestFace = lastFrame = null;
        actions.setLength(0);
        frames = 0;
    }

    public void changeDetectionType(DetectionType type) {
        this.type = type;
        stepStart = System.currentTimeMillis();
        lastFace = null;
    }

    public void doDetection(byte[] data, int width, int height, int rotation) {
        if (listener == null || type == DetectionType.DONE) {
            return;
        }
        DetectionFrame frame = new DetectionFrame(data, width, height, rotation);
        frames++;
        lastFrame = frame;
        boolean face = frame.getFaceInfo() != null;
        if (face && (bestFace == null
                || frame.getFaceInfo().faceQuality >= bestFace.getFaceInfo().faceQuality)) {
            bestFace = frame;
        }
        if (type == DetectionType.NONE) {
            listener.onFrameDetected(0, frame);
            return;
        }
        long remaining = config.timeout - (System.currentTimeMillis() - stepStart);
        if (remaining <= 0) {
            type = DetectionType.NONE;
            listener.onDetectionFailed(DetectionFailedType.TIMEOUT);
            return;
        }
        if (face && lastFace != null && frame.difference(lastFace) >= MIN_MOVEMENT) {
            actions.append(type.name()).append(' ');
            changeDetectionType(listener.onDetectionSuccess(frame));
            return;
        }
        if (face) {
            lastFace = frame;
        }
        listener.onFrameDetected(remaining, frame);
    }

    /** delta records the check (actions done, frames seen, time); the images come from its frames. */
    public FaceIDDataStruct getFaceIDDataStruct() {
        FaceIDDataStruct data = new FaceIDDataStruct();
        data.delta = "actions=" + actions.toString().trim() + ";frames=" + frames
                + ";time=" + System.currentTimeMillis();
        if (bestFace != null) {
            data.images.put("image_best", bestFace.toImage());
        }
        if (lastFrame != null) {
            data.images.put("image_env", lastFrame.toImage());
        }
        return data;
    }

    public void release() {
        listener = null;
        reset();
    }
}
