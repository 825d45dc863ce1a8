/*
 * Confirmation screen shown after feedback is submitted: it draws its layout behind a transparent
 * status bar, and its one button just closes the screen.
 */
package com.quaderia.kinth.checkin.ui.question;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.widget.Button;

import com.quaderia.kinth.checkin.R;

public class QuestionSuccess extends Activity{

    Button bn;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setStatusBarColor(Color.TRANSPARENT);//状态栏透明，需要API>=21
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        setContentView(R.layout.activity_question_success);

        // This ID comes from the success layout; finishing here returns to whatever was below,
        // since the question screen finished itself before opening this one.
        bn =(Button)findViewById(R.id.btn_liveness_back);
        bn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                QuestionSuccess.this.finish();
            }
        });
    }
}
