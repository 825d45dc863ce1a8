/*
 * Shows a liveness-check failure screen. startSelf packs a boolean source flag and a message into
 * an Intent, and onCreate reads them back to pick the background image and fill the reason text,
 * showing the logged-in user's name alongside. One button leaves by finishing only this activity,
 * the other calls ActivityUtils.finishAllActivity. Both the back key and the back button remove
 * this activity from ActivityUtils before finishing, matching the addActivity call in onCreate.
 */
package com.quaderia.kinth.checkin.ui.face_registe;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaderia.kinth.checkin.R;
import com.quaderia.kinth.checkin.util.ActivityUtils;
import com.quaderia.kinth.checkin.util.StaticValue;

public class LivenessFailActivity extends AppCompatActivity  {
    private LinearLayout layout;
    private TextView tv_reason;
    private Button btn_back,btn_out;
    /**
     * Extra keys shared by startSelf and onCreate; both sides must use the same names or the
     * passed values are not found.
     */
    private static final String FAILSOURCE="fail_source",FAILMESSAGE="message";
    private TextView tv_name_num;
    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        // Together with the transparent status bar, this lets the layout draw under the status
        // bar, so the background image fills the whole screen.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        setContentView(R.layout.acitivity_liveness_fail_test);
        ActivityUtils.addActivity(this);
        layout=findViewById(R.id.activity_liveness_failure_layout);
        tv_reason=findViewById(R.id.tv_liveness_fail_reason);
        btn_back=findViewById(R.id.btn_liveness_back);
        btn_out=findViewById(R.id.btn_liveness_out);
        tv_name_num=findViewById(R.id.tv_name_num);
        // If the caller passed no flag, StaticValue.source decides; true selects false_bg_test and
        // false selects bg_failure_co.
        boolean source=getIntent().getBooleanExtra(FAILSOURCE, StaticValue.source);
        if (source){
            layout.setBackground(ContextCompat.getDrawable(this, R.mipmap.false_bg_test));
        }else {
            layout.setBackground(ContextCompat.getDrawable(this, R.mipmap.bg_failure_co));
        }
        String reason=getIntent().getStringExtra(FAILMESSAGE);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.removeActivity(LivenessFailActivity.this);
                finish();
            }
        });
        btn_out.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.finishAllActivity();
            }
        });
        tv_reason.setText(reason);
        // StaticValue must already hold a login bean by the time this screen opens.
        tv_name_num.setText(StaticValue.getLoginBean().getName());
    }

    public static void startSelf(Context context,boolean source,String msg){
        Intent liveinessFail=new Intent(context,LivenessFailActivity.class);
        liveinessFail.putExtra(FAILSOURCE,source);
        liveinessFail.putExtra(FAILMESSAGE,msg);
        context.startActivity(liveinessFail);
    }
    @Override
    public void onBackPressed() {
        ActivityUtils.removeActivity(this);
        super.onBackPressed();
    }
}
