/*
 * Static failure screen: it draws its layout behind a transparent status bar and has no logic of
 * its own.
 */
package com.quaderia.kinth.checkin.ui.question;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.view.View;

import com.quaderia.kinth.checkin.R;

public class QuestionFail extends Activity{
    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The two layout flags let the content extend under the status bar; setStatusBarColor
        // needs API 21, which matches the RequiresApi annotation.
        getWindow().setStatusBarColor(Color.TRANSPARENT);//状态栏透明，需要API>=21
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        setContentView(R.layout.activity_question_fail);
    }
}
