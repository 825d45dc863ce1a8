package com.megvii.livenessdetection.bean;

/**
 * Stand-in for the Megvii liveness SDK's FaceInfo: what DetectionFrame measures in a frame, all
 * from 0 to 1: brightness (mean luminance), faceQuality (contrast) and, for the eye and mouth
 * regions, how flat they are next to the whole picture (a hand over them makes them flat).
 */
public class FaceInfo {
    public float brightness;
    public float faceQuality;
    public float eyeLeftOcclusion;
    public float eyeRightOcclusion;
    public float mouthOcclusion;
}
