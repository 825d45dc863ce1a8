/*
 * Shows why a live face check failed and sends the user on to the confirmation step. startMe
 * passes the reason as the "reason" extra and finishes the caller. initViews displays that text
 * and makes the back button open the confirmation screen with the LIVE_FAILURE status.
 */
package com.quaderia.kinth.checkin.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quaderia.kinth.checkin.R;
import com.quaderia.kinth.checkin.ui.base.BaseActivity;

public class SignLiveFailureActivity extends BaseActivity {

  Button bnBack;
  TextView textReason;

  @Override
  public int getLayoutId() {
    // setStatusBarColor exists only from API 21, so the transparent bar is set only there; the
    // layout flags below let content draw under the bar with stable insets on every version.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      getWindow().setStatusBarColor(Color.TRANSPARENT);
    }
    getWindow()
        .getDecorView()
        .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    return R.layout.activity_sign_live_failure;
  }

  @Override
  public void setupView(Bundle savedInstanceState) {

  }

  @Override
  public void initViews() {
    bnBack = (Button) findViewById(R.id.activity_sign_live_failure_bn_back);
    textReason = (TextView) findViewById(R.id.activity_sign_live_failure_text_reason);
    textReason.setText(getIntent().getStringExtra("reason"));
    bnBack.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        SignConfirmActivity
            .startThisByLive(SignLiveFailureActivity.this, SignConfirmActivity.SignStatus.LIVE_FAILURE);
      }
    });
  }

  public static void startMe(Activity activity, String reason) {
    Intent intent = new Intent(activity, SignLiveFailureActivity.class);
    intent.putExtra("reason", reason);
    activity.startActivity(intent);
    // Finishing the caller keeps it off the back stack, so leaving this screen does not return to
    // the launching screen.
    activity.finish();
  }
}
