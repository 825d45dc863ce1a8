package com.megvii.livenesslib.util;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.megvii.livenessdetection.Detector.DetectionType;
import com.quaderia.kinth.checkin.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * Stand-in for the Megvii liveness UI's IDetection: picks the check's action steps and shows the
 * current one's instruction in two step views it adds to the screen's root view, sliding the new
 * one in and the old one out.
 */
public class IDetection {
    private static final int STEPS = 3;

    public ArrayList<DetectionType> mDetectionSteps;
    public View[] mAnimViews;
    public int mCurShowIndex = -1;
    private final Context context;
    private final RelativeLayout rootView;
    private Animation animIn;
    private Animation animOut;

    public IDetection(Context context, RelativeLayout rootView) {
        this.context = context;
        this.rootView = rootView;
    }

    public void viewsInit() {
        mAnimViews = new View[2];
        for (int i = 0; i < mAnimViews.length; i++) {
            TextView step = new TextView(context);
            step.setGravity(Gravity.CENTER);
            step.setTextSize(22);
            step.setTextColor(Color.WHITE);
            step.setBackgroundColor(Color.argb(0x99, 0, 0, 0));
            step.setVisibility(View.INVISIBLE);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.bottomMargin = (int) (48 * context.getResources().getDisplayMetrics().density);
            rootView.addView(step, params);
            mAnimViews[i] = step;
        }
    }

    /** Loads the slide animations (no view work, so it may run off the main thread). */
    public void animationInit() {
        animIn = AnimationUtils.loadAnimation(context, R.anim.liveness_rightin);
        animOut = AnimationUtils.loadAnimation(context, R.anim.liveness_leftout);
    }

    /** A new order of STEPS different actions for each check. */
    public void detectionTypeInit() {
        ArrayList<DetectionType> actions = new ArrayList<DetectionType>(Arrays.asList(
                DetectionType.BLINK, DetectionType.MOUTH, DetectionType.POS_YAW, DetectionType.POS_PITCH));
        Collections.shuffle(actions);
        mDetectionSteps = new ArrayList<DetectionType>(actions.subList(0, STEPS));
    }

    /** Shows the step's instruction; timeout is its time in seconds, which the detector keeps. */
    public void changeType(DetectionType type, long timeout) {
        View last = mCurShowIndex < 0 ? null : mAnimViews[mCurShowIndex];
        mCurShowIndex = mCurShowIndex == 0 ? 1 : 0;
        TextView next = (TextView) mAnimViews[mCurShowIndex];
        next.setText(instruction(type));
        next.setVisibility(View.VISIBLE);
        if (last != null) {
            last.setVisibility(View.INVISIBLE);
            if (animIn != null && animOut != null) {
                last.startAnimation(animOut);
                next.startAnimation(animIn);
            }
        }
    }

    private static String instruction(DetectionType type) {
        switch (type) {
            case BLINK:
                return "请眨眼";
            case MOUTH:
                return "请张嘴";
            case POS_YAW:
                return "请左右摇头";
            case POS_PITCH:
                return "请上下点头";
            default:
                return "";
        }
    }

    public void onDestroy() {
        if (mAnimViews != null) {
            for (View view : mAnimViews) {
                view.clearAnimation();
                rootView.removeView(view);
            }
        }
    }
}
