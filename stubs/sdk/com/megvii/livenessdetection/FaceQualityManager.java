package com.megvii.livenessdetection;

import com.megvii.livenessdetection.bean.FaceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Megvii liveness SDK's FaceQualityManager: judges a frame by what DetectionFrame
 * measured; an empty list means the frame is usable.
 */
public class FaceQualityManager {

    public enum FaceQualityErrorType {
        FACE_NOT_FOUND, FACE_POS_DEVIATED, FACE_NONINTEGRITY, FACE_TOO_DARK, FACE_TOO_BRIGHT,
        FACE_TOO_SMALL, FACE_TOO_LARGE, FACE_TOO_BLURRY, FACE_OUT_OF_RECT
    }

    private final float minFaceQuality;
    private final float maxOcclusion;

    public FaceQualityManager(float minFaceQuality, float maxOcclusion) {
        this.minFaceQuality = minFaceQuality;
        this.maxOcclusion = maxOcclusion;
    }

    /**
     * Gives at most one error, from the first check that fails in the order no face, darkness,
     * brightness, sharpness, occlusion; this stub never checks face size or position, which the
     * Megvii SDK does report.
     */
    public List<FaceQualityErrorType> feedFrame(DetectionFrame frame) {
        List<FaceQualityErrorType> errors = new ArrayList<FaceQualityErrorType>();
        FaceInfo info = frame == null ? null : frame.getFaceInfo();
        if (info == null) {
            errors.add(FaceQualityErrorType.FACE_NOT_FOUND);
        } else if (info.brightness < 0.2f) {
            errors.add(FaceQualityErrorType.FACE_TOO_DARK);
        } else if (info.brightness > 0.85f) {
            errors.add(FaceQualityErrorType.FACE_TOO_BRIGHT);
        } else if (info.faceQuality < minFaceQuality) {
            errors.add(FaceQualityErrorType.FACE_TOO_BLURRY);
        } else if (Math.max(info.mouthOcclusion, Math.max(info.eyeLeftOcclusion, info.eyeRightOcclusion)) > maxOcclusion) {
            errors.add(FaceQualityErrorType.FACE_NONINTEGRITY);
        }
        return errors;
    }
}
