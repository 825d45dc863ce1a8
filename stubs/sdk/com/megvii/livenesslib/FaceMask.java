package com.megvii.livenesslib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.megvii.livenessdetection.DetectionFrame;

/**
 * Stand-in for the Megvii liveness UI's FaceMask: a View over the camera preview that frames the
 * face area while the detector finds a face in the frames.
 */
public class FaceMask extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private DetectionFrame frame;

    public FaceMask(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        paint.setColor(Color.rgb(0x3C, 0xC8, 0x50));
    }

    /** Whether the preview comes from the front camera (shown mirrored): the face area is the same either way. */
    public void setFrontal(boolean frontal) {
    }

    public void setFaceInfo(DetectionFrame frame) {
        this.frame = frame;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (frame == null || frame.getFaceInfo() == null) {
            return;
        }
        // The face area is centred, so it is the same mirrored or not.
        float w = getWidth();
        float h = getHeight();
        canvas.drawRect(w * 0.2f, h * 0.15f, w * 0.8f, h * 0.85f, paint);
    }
}
