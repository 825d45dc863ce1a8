/*
 * Shows a one-time full-screen guide as a view added straight to the Activity's WindowManager. The
 * "first" flag in the "conference" SharedPreferences records whether it has been seen. Callers
 * check isFirstStart before calling showGuide. The start button saves the flag, opens
 * SignActivity, removes the overlay and finishes the host Activity.
 */
package com.quaderia.kinth.checkin.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.quaderia.kinth.checkin.R;
import com.quaderia.kinth.checkin.config.MyApp;
import com.quaderia.kinth.checkin.ui.activity.SignActivity;

/**
 * Description: 引导页显示工具类
 */
public class GuideUtil {


    private View viewGuide;
    private Activity context;
    WindowManager windowManager;

    private SharedPreferences sharedPreferences;

    public GuideUtil(Activity context) {
        this.context = context;
        sharedPreferences = context.getSharedPreferences("conference", Context.MODE_PRIVATE);
    }

    /**显示引导页**/
    public void showGuide() {

            windowManager = context.getWindowManager();

            viewGuide = LayoutInflater.from(context).inflate(R.layout.view_guide, null);
            // These params are replaced by the ones passed to addView below, which set the real
            // size.
            viewGuide.setLayoutParams(new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT));
            Button bnStart = (Button)viewGuide.findViewById(R.id.activity_guide_bn_start);
            bnStart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    //标记不是第一次启动，接下来不再弹出
                    saveFirstStart();

                    context.startActivity(new Intent(context,SignActivity.class));

                    // The overlay belongs to the window manager rather than the layout, so it is
                    // removed explicitly before the Activity finishes.
                    windowManager.removeViewImmediate(viewGuide);
                    context.finish();
                }
            });

            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.format = PixelFormat.RGBA_8888; //描述surface格式
            params.gravity= Gravity.TOP | Gravity.START;
            // Sized from the app's display metrics in pixels rather than MATCH_PARENT, anchored at
            // the top-left corner.
            DisplayMetrics metrics = MyApp.getInstance().getMetrics();
            params.width = metrics.widthPixels;//宽
            params.height = metrics.heightPixels;//高

            windowManager.addView(viewGuide, params);

    }

    /**是否第一次启动**/
    public boolean isFirstStart() {
        // Defaults to true when the key has never been written, so a fresh install shows the
        // guide.
        return sharedPreferences.getBoolean("first", true);
    }


    private void saveFirstStart() {
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putBoolean("first", false);
        // apply writes asynchronously; the in-memory value is false at once, so a later
        // isFirstStart already returns false.
        edit.apply();
    }
}
