package com.megvii.livenessdetection;

/** Stand-in for the Megvii liveness SDK's DetectionConfig: the time each action step may take. */
public class DetectionConfig {
    public final long timeout = 10000;

    public static class Builder {
        public DetectionConfig build() {
            return new DetectionConfig();
        }
    }
}
