package com.megvii.livenesslib.util;

import android.content.Context;
import android.media.MediaPlayer;

import com.megvii.livenessdetection.Detector.DetectionType;
import com.quaderia.kinth.checkin.R;

/**
 * Stand-in for the Megvii liveness UI's IMediaPlayer: plays the face screen's raw sounds with
 * MediaPlayer. The app ships one sound, so every step uses it.
 */
public class IMediaPlayer {
    private final Context context;
    private MediaPlayer mMediaPlayer;

    public IMediaPlayer(Context context) {
        this.context = context;
    }

    public void doPlay(int rawId) {
        reset();
        try {
            mMediaPlayer = MediaPlayer.create(context, rawId);
        } catch (RuntimeException e) {
            mMediaPlayer = null;
        }
        if (mMediaPlayer != null) {
            mMediaPlayer.start();
        }
    }

    /** Plays the step's sound once the current one ends. */
    public void setOnCompletionListener(final DetectionType type) {
        if (mMediaPlayer != null) {
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    doPlay(getSoundRes(type));
                }
            });
        }
    }

    public int getSoundRes(DetectionType type) {
        return R.raw.meglive_well_done;
    }

    public void reset() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    public void close() {
        reset();
    }
}
