/*
 * Waits for the result of a face verification and shows it when a broadcast arrives or the wait
 * limit runs out. onResume arms a one-shot Timer for StaticValue.getWaitingTime() seconds and
 * registers a receiver for the status-change action. Both feed mHandler, which uses message.what
 * to choose between success, rejection, failure and timeout, then swaps the loading panel for the
 * result panel. The shared StaticValue push flag is set by the receiver and stops the timer from
 * reporting a timeout after a real result. Back is disabled and the next button stays off until a
 * result is shown.
 */
package com.quaderia.kinth.checkin.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaderia.kinth.checkin.Manifest;
import com.quaderia.kinth.checkin.R;
import com.quaderia.kinth.checkin.ui.base.BaseActivity;
import com.quaderia.kinth.checkin.util.ActivityUtils;
import com.quaderia.kinth.checkin.util.LogUtils;
import com.quaderia.kinth.checkin.util.StaticValue;

import java.util.Timer;
import java.util.TimerTask;

public class SignLiveSuccessActivity extends BaseActivity {

  Button bnNext;
  WebView wait_gif;
  LinearLayout ll_parent;
  LinearLayout ll_parent2;
  ImageView success_img;
  TextView success_title;
  TextView success_tips;

  /**
   * Both are created in onResume, replaced on each later resume and released in onDestroy.
   */
  BroadcastReceiver mReceiver;
  Timer mTimer;

  @Override
  public int getLayoutId() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      getWindow().setStatusBarColor(Color.TRANSPARENT);
    }
    getWindow()
        .getDecorView()
        .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    return R.layout.activity_sign_live_success;
  }

  @Override
  public void setupView(Bundle savedInstanceState) {

  }

  @Override
  public void initViews() {
    bnNext = (Button) findViewById(R.id.activity_sign_live_success_bn_next);
    wait_gif = (WebView) findViewById(R.id.wait_gif);
    success_img = (ImageView) findViewById(R.id.success_img);
    success_title = (TextView) findViewById(R.id.success_title);
    success_tips = (TextView) findViewById(R.id.success_tips);
    ll_parent = (LinearLayout) findViewById(R.id.ll_parent);
    ll_parent2 = (LinearLayout) findViewById(R.id.ll_parent2);

    wait_gif.loadUrl("file:///android_asset/loading.gif");
    // Color.alpha(1) yields 0, so the WebView background becomes fully transparent behind the GIF.
    wait_gif.setBackgroundColor(Color.alpha(1));

    // Stays disabled until handleMessage fills in a result and attaches the matching click action.
    bnNext.setEnabled(false);

  }

  @Override
  public void onBackPressed() {
    //屏蔽返回键功能
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Cancelling and unregistering here keeps a late timeout or broadcast from posting to a
    // destroyed screen. mReceiver is nulled so it cannot be unregistered a second time.
    if (mTimer != null) {
      mTimer.cancel();
    }
    if (mReceiver != null) {
      unregisterReceiver(mReceiver);
      mReceiver = null;
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    LogUtils.e("认证：开始等待推送的时间(毫秒)：", "" + System.currentTimeMillis());
    LogUtils.e("认证：人脸识别等待推送时间不能超过（秒）：", "" + StaticValue.getWaitingTime());

    //开启定时器，如果推送时间超过设定的时间则停止等待推送，设置定时器的实例化语句放在onResume中则可以在页面可见时重新计时
    if (mTimer != null) {
      mTimer.cancel();
    }
    mTimer = new Timer();
    TimerTask task = new TimerTask() {
      @Override
      public void run() {
        // Posts only if the receiver has not already set the push flag. what = 4 matches no case
        // in handleMessage, so it falls into the timeout branch, which shows its own fixed tip
        // instead of this text.
        if (!StaticValue.isPush()) {
          Message message = new Message();
          Bundle verifyResultMsg = new Bundle();
          verifyResultMsg.putString("verifyResultMsg", "比对超时，比对结果将稍候推送给您");
          message.setData(verifyResultMsg);
          message.what = 4;
          LogUtils.e("超时，自行发送message.what", "" + message.what);
          mHandler.sendMessage(message);
        }
      }
    };
    // The waiting time is in seconds. For example, 30 becomes a 30000 ms delay, and the task runs
    // once.
    mTimer.schedule(task, StaticValue.getWaitingTime() * 1000);

    //注册接收认证结果的广播，先注销上次进入前台时注册的
    if (mReceiver != null) {
      unregisterReceiver(mReceiver);
    }
    // Copies verifyResultType into message.what and the message text into the bundle. A missing
    // type gives -1, which handleMessage treats as a timeout.
    mReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("com.dessert.mojito.CHANGE_STATUS")) {
          // Setting the flag before posting means a timer that fires after this point sends
          // nothing.
          StaticValue.setIsPush(true);
          Message message = new Message();
          message.what = intent.getIntExtra("verifyResultType", -1);

          Bundle verifyResultMsg = new Bundle();
          verifyResultMsg.putString("verifyResultMsg", intent.getStringExtra("verifyResultMsg"));
          message.setData(verifyResultMsg);

          LogUtils.e("从intent中获取的verifyResultType为", "" + message.what);
          LogUtils.e("从intent中获取的verifyResultMsg为", "" + intent.getStringExtra("verifyResultMsg"));
          mHandler.sendMessage(message);
        }
      }
    };
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction("com.dessert.mojito.CHANGE_STATUS");
    // 只收本应用发出的广播
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      registerReceiver(mReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
    } else {
      registerReceiver(mReceiver, intentFilter, Manifest.permission.JPUSH_MESSAGE, null);
    }
  }

  //利用handler更新ui
  private Handler mHandler = new Handler() {
    // The Handler is built during activity construction on the main thread, so this runs there.
    // That is why the timer thread and the receiver post here instead of touching views.
    @Override
    public void handleMessage(Message message) {
      super.handleMessage(message);

      String verifyResultMsg = message.getData().getString("verifyResultMsg");
      LogUtils.e("更新ui时获得的get_push_message", "" + verifyResultMsg);
      ll_parent2.setVisibility(View.GONE);
      ll_parent.setVisibility(View.VISIBLE);
      // 1 leads to confirmation with LIVE_SUCCESS. 2 (not passed) and 3 (failed) both lead to
      // LIVE_FAILURE and differ only in title and button text. Any other value is the timeout
      // case.
      switch (message.what) {
        case 1:
          success_img.setImageDrawable(getResources().getDrawable(R.mipmap.icon_id_success));
          success_title.setText("认证成功");
          success_tips.setText(verifyResultMsg);
          bnNext.setBackgroundResource(R.drawable.btn_success);
          bnNext.setText("确认");
          bnNext.setEnabled(true);
          bnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              SignConfirmActivity
                  .startThisByLive(SignLiveSuccessActivity.this, SignConfirmActivity.SignStatus.LIVE_SUCCESS);
            }
          });
          break;
        case 2:
          success_img.setImageDrawable(getResources().getDrawable(R.mipmap.icon_id_fail));
          success_title.setText("认证不通过");
          // Rejection, failure and timeout titles are recoloured red; success keeps the layout's
          // colour.
          success_title.setTextColor(Color.rgb(218, 96, 78));
          success_tips.setText(verifyResultMsg);
          bnNext.setBackgroundResource(R.drawable.btn_fail);
          bnNext.setText("确认");
          bnNext.setEnabled(true);
          bnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              SignConfirmActivity
                  .startThisByLive(SignLiveSuccessActivity.this, SignConfirmActivity.SignStatus.LIVE_FAILURE);
            }
          });
          break;
        case 3:
          success_img.setImageDrawable(getResources().getDrawable(R.mipmap.icon_id_fail));
          success_title.setText("认证失败");
          success_title.setTextColor(Color.rgb(218, 96, 78));
          success_tips.setText(verifyResultMsg);
          bnNext.setBackgroundResource(R.drawable.btn_fail);
          bnNext.setText("返回");
          bnNext.setEnabled(true);
          bnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              SignConfirmActivity
                  .startThisByLive(SignLiveSuccessActivity.this, SignConfirmActivity.SignStatus.LIVE_FAILURE);
            }
          });
          break;
        default:
          success_img.setImageDrawable(getResources().getDrawable(R.mipmap.icon_timeout));
          success_title.setText("认证超时");
          success_title.setTextColor(Color.rgb(218, 96, 78));
          success_tips.setText("当前使用人数较多，人脸验真结果稍后推送给您，敬请留意");
          bnNext.setBackgroundResource(R.drawable.btn_warning);
          bnNext.setText("退出");
          bnNext.setEnabled(true);
          bnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // Timeout offers no way on to confirmation: the button calls
              // ActivityUtils.finishAllActivity instead.
              ActivityUtils.finishAllActivity();
            }
          });
          break;
      }
      LogUtils.e("正在更新ui", "请稍候。。。");
    }
  };
}
