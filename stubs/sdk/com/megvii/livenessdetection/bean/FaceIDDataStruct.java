package com.megvii.livenessdetection.bean;

import java.util.HashMap;

/**
 * Stand-in for the Megvii liveness SDK's FaceIDDataStruct: the check's record (delta) and the
 * images "image_best" and "image_env" made from the frames the detector was fed.
 */
public class FaceIDDataStruct {
    public String delta;
    public HashMap<String, byte[]> images = new HashMap<String, byte[]>();
}
