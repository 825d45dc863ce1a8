/*
 * Shows the outcome of a check-in, then waits for a broadcast carrying a face verification result
 * and posts its own timeout message if none arrives in time. onCreate fills the date, time and
 * location views from the check-in records held in StaticValue and picks a background image from
 * the check-in result code. In face-verify mode it also shows a waiting animation and an ad image,
 * and disables the exit button. onResume starts a timer and registers a receiver; both feed
 * mHandler, which redraws the background, buttons and texts from the message code and re-enables
 * exit. The static push flag links them: onCreate clears it, the receiver sets it, and the timer
 * acts only while it is still clear.
 */
package com.quaderia.kinth.checkin.ui.face_registe;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.quaderia.kinth.checkin.Manifest;
import com.quaderia.kinth.checkin.R;
import com.quaderia.kinth.checkin.util.ActivityUtils;
import com.quaderia.kinth.checkin.util.LogUtils;
import com.quaderia.kinth.checkin.util.StaticValue;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 验证成功页面
 */
public class LivenessSuccessActivity extends Activity {
    public static final String SIGNTYPE = "sign_type";
    LinearLayout layout;
    Button btn_back;
    Button btn_out;
    TextView tv_time;
    TextView tv_time1;
    TextView tv_time_hint;
    TextView tv_date;
    TextView tv_location;
    TextView tv_location1;
    TextView tv_line_hint;
    TextView tv_location_hint;
    TextView tv_name_num;
    TextView title2push;
    TextView push_message;
    LinearLayout ll_wait_gif;
    LinearLayout ll_show_message;
    WebView wait_gif;
    /**
     * Receiver for the result broadcast; created and registered in onResume and released in
     * onDestroy, where it is set back to null.
     */
    BroadcastReceiver mReceiver;
    /**
     * Fires once after the configured wait; it is rebuilt on every onResume.
     */
    Timer mTimer;
    //广告图片
    ImageView adv_img;

    @Override
    protected void onDestroy() {
        // Cancelling the timer stops a pending timeout task from posting to mHandler once the
        // activity is gone.
        super.onDestroy();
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
        LogUtils.e("正在获取焦点","。。。。。。");
        long time1 = System.currentTimeMillis();
        LogUtils.e("开始等待推送的时间(毫秒)：",""+time1);
        LogUtils.e("人脸识别等待推送时间不能超过（秒）：",""+StaticValue.getWaitingTime());
        // The old countdown is cancelled first, so every return to the foreground starts a full
        // new wait rather than keeping the earlier one.
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own thread, so it only builds a Message and leaves every
                // view change to mHandler. If a broadcast has already set the push flag, nothing
                // is sent.
                if (!StaticValue.isPush()){
                    Message message = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putString("verifyResultMsg", "当前使用人数较多，人脸验证结果稍后推送给您，敬请留意");
                    message.setData(bundle);
                    // Code 4 selects the timeout branch in mHandler, and the bundle text ends up
                    // in title2push.
                    message.what = 4;
                    LogUtils.e("超时，自行发送message.what",""+message.what);
                    mHandler.sendMessage(message);
                }
            }

        };
        // The wait is set in seconds and converted to milliseconds; for example, a waiting time of
        // 10 schedules the task 10000 ms from now.
        mTimer.schedule(task, StaticValue.getWaitingTime() * 1000);
        // 避免重复进入前台时留下旧的接收器
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
        // Marks the push as received before posting, which keeps a later timer tick from also
        // reporting a timeout.
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("com.dessert.mojito.CHANGE_STATUS")) {
                    StaticValue.setIsPush(true);
                    Message message = new Message();
                    // The result code becomes message.what; a broadcast without this extra yields
                    // -1, which mHandler handles in its default timeout branch.
                    message.what = intent.getIntExtra("verifyResultType",-1);
                    Bundle bundle = new Bundle();
                    bundle.putString("verifyResultMsg", intent.getStringExtra("verifyResultMsg"));
                    message.setData(bundle);
                    LogUtils.e("从intent中获取的verifyResultType为",""+message.what);
                    LogUtils.e("从intent中获取的verifyResultMsg为",""+intent.getStringExtra("verifyResultMsg"));
                    mHandler.sendMessage(message);
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.dessert.mojito.CHANGE_STATUS");
        // 只收本应用发出的广播
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From API 33 on, the receiver is registered as not exported. On older versions, only
            // senders holding the app's own permission get through.
            registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver, filter, Manifest.permission.JPUSH_MESSAGE, null);
        }


    }



    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The image set is chosen from the first check-in record's result code: 1 and 2 share
            // one set, 3 and 4 another.
            int state = StaticValue.getWifiInfoBean().getCheckin_result();
            // This starting value is kept when the result code is none of 1 to 4, or when a
            // success message arrives with a code outside 1 to 4.
            int draw = R.mipmap.bg_success_loading;
            String get_push_message = msg.getData().getString("verifyResultMsg"); //接收推送的消息
            LogUtils.e("更新ui时获得的get_push_message",""+get_push_message);

            // Any result ends the wait, so the loading animation is removed. The ad image becomes
            // invisible but keeps its space in the layout.
            ll_wait_gif.setVisibility(View.GONE);
            adv_img.setVisibility(View.INVISIBLE);
            switch (msg.what) {
                // Codes 2 and 3 take the same steps and differ only in the label text; both show
                // the retry button and restyle both buttons in the colours of the current image
                // set.
                case 2: //Failed//IDFail
                    if (state == 1 || state == 2) {
                        draw = R.mipmap.bg_success_failed;
                        btn_back.setBackground(ContextCompat.getDrawable(LivenessSuccessActivity.this, R.drawable.btn_back_nomal));
                        btn_out.setTextColor(getResources().getColor(R.color.color_btn_off_registe));
                        btn_out.setBackground(ContextCompat.getDrawable(LivenessSuccessActivity.this, R.drawable.btn_back_normal));
                    }
                    if (state == 3 || state == 4) {
                        draw = R.mipmap.bg_late_failed;
                        btn_back.setBackground(ContextCompat.getDrawable(LivenessSuccessActivity.this, R.drawable.btn_warning));
                        btn_out.setTextColor(getResources().getColor(R.color.color_tv_liveness_warning));
                        btn_out.setBackground(ContextCompat.getDrawable(LivenessSuccessActivity.this, R.drawable.btn_back_normal_brown));
                    }
                    btn_back.setText("再签一次");
                    btn_back.setTextColor(Color.WHITE);
                    btn_back.setVisibility(View.VISIBLE);
                    btn_out.setText("退出应用");
                    title2push.setText(get_push_message);
                    push_message.setText("对比不通过");
                    btn_out.setEnabled(true);
                    break;
                // On success the pushed text goes into push_message, and title2push keeps whatever
                // it already held.
                case 1://Success//ok
                    if (state == 1)
                        draw = R.mipmap.bg_success_in;
                    if (state == 2)
                        draw = R.mipmap.bg_success_out;
                    if (state == 3)
                        draw = R.mipmap.bg_late;
                    if (state == 4)
                        draw = R.mipmap.bg_early;
                    push_message.setText(get_push_message);
                    btn_out.setEnabled(true);
                    break;


                case 3: //fail//IDFail
                    if (state == 1 || state == 2) {
                        draw = R.mipmap.bg_success_failed;
                        btn_back.setBackground(ContextCompat.getDrawable(LivenessSuccessActivity.this, R.drawable.btn_back_nomal));
                        btn_out.setTextColor(getResources().getColor(R.color.color_btn_off_registe));
                        btn_out.setBackground(ContextCompat.getDrawable(LivenessSuccessActivity.this, R.drawable.btn_back_normal));
                    }
                    if (state == 3 || state == 4) {
                        draw = R.mipmap.bg_late_failed;
                        btn_back.setBackground(ContextCompat.getDrawable(LivenessSuccessActivity.this, R.drawable.btn_warning));
                        btn_out.setTextColor(getResources().getColor(R.color.color_tv_liveness_warning));
                        btn_out.setBackground(ContextCompat.getDrawable(LivenessSuccessActivity.this, R.drawable.btn_back_normal_brown));
                    }
                    btn_back.setText("再签一次");
                    btn_back.setTextColor(Color.WHITE);
                    btn_back.setVisibility(View.VISIBLE);
                    btn_out.setText("退出应用");
                    title2push.setText(get_push_message);
                    push_message.setText("对比失败");
                    btn_out.setEnabled(true);
                    break;
                // Code 4 comes from the timer, and default catches any other code, such as -1 from
                // a broadcast missing the type extra; both paths do the same thing.
                case 4: //超时
                    if (state == 1 || state == 2) {
                        draw = R.mipmap.bg_success_timeout;
                    }
                    if (state == 3 || state == 4) {
                        draw = R.mipmap.bg_late_timeout;
                    }
                    title2push.setText(get_push_message);
                    push_message.setText("对比超时");
                    btn_out.setEnabled(true);
                    break;
                default: //超时
                    if (state == 1 || state == 2) {
                        draw = R.mipmap.bg_success_timeout;
                    }
                    if (state == 3 || state == 4) {
                        draw = R.mipmap.bg_late_timeout;
                    }
                    title2push.setText(get_push_message);
                    push_message.setText("对比超时");
                    btn_out.setEnabled(true);
                    break;
            }
            // Applied after the switch, so each branch only needs to choose the image.
            layout.setBackground(ContextCompat.getDrawable(LivenessSuccessActivity.this, draw));
            LogUtils.e("正在更新ui","请稍候。。。");

        }
    };

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cleared here so a result received during an earlier screen cannot stop this screen's
        // timeout.
        StaticValue.setIsPush(false);
        LogUtils.e("正在创建","。。。。。。");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        // Together with the transparent status bar set above, these flags let the layout draw
        // beneath the status bar.
        getWindow()
                .getDecorView()
                .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        setContentView(R.layout.activity_liveness_test);
        // Registers this screen with ActivityUtils, whose finishAllActivity is what the exit
        // button and the back key call.
        ActivityUtils.addActivity(this);
        layout = (LinearLayout) findViewById(R.id.activity_liveness_success_layout);
        tv_date = (TextView) findViewById(R.id.tv_date);
        tv_location = (TextView) findViewById(R.id.tv_location);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_name_num = (TextView) findViewById(R.id.tv_name_num);
        btn_back = (Button) findViewById(R.id.btn_liveness_back_1);
        btn_out = (Button) findViewById(R.id.btn_liveness_out_1);
        tv_location1 = (TextView) findViewById(R.id.tv_location1);
        tv_time1 = (TextView) findViewById(R.id.tv_time1);
        title2push = (TextView) findViewById(R.id.title2push);
        push_message = (TextView) findViewById(R.id.push_message);
        ll_wait_gif = (LinearLayout) findViewById(R.id.ll_wait_gif);
        wait_gif = (WebView) findViewById(R.id.wait_gif);
        adv_img = (ImageView) findViewById(R.id.adv_img);
        // A value of 1 turns on face-verify mode. Here it loads the ad image without disk caching,
        // so each visit fetches it again, and a tap opens adClickUrl with ACTION_VIEW.
        if (StaticValue.getWifiListBean().getNeedFaceVerify()==1) {
            Glide.with(this).load(StaticValue.adPicUrl).diskCacheStrategy(DiskCacheStrategy.NONE).into(adv_img);
            adv_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("点击了", "。。。" + StaticValue.adClickUrl);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(StaticValue.adClickUrl));
                    startActivity(intent);
                }
            });
        }
        ll_show_message = (LinearLayout) findViewById(R.id.ll_show_message);
        Log.e("广告图片","。。。"+StaticValue.adPicUrl);
        // The loading animation is a GIF asset shown in a WebView.
        wait_gif.loadUrl("file:///android_asset/loading.gif");
        // Color.alpha(1) takes the top byte of the int 1, which is 0, so the colour set is 0 and
        // the background is fully transparent.
        wait_gif.setBackgroundColor(Color.alpha(1)); // 设置背景色

        tv_name_num.setText(StaticValue.getLoginBean().getName());

        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the load-once flag before closing, so the previous screen can start a
                // fresh check-in.
                StaticValue.isLoadOnce = false;
                finish();
            }
        });

        btn_out.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.finishAllActivity();
            }
        });
        // Error 0 shows up to two records: the first and an optional second one. Error 1 shows
        // only the first record. Any other value leaves every view as the layout defines it.
        int error = StaticValue.getWifiListBean().getError();
        if (error == 0) {
            String time = StaticValue.getWifiInfoBean().getCheckin_time();
            // TextUtils.equals treats two nulls as equal, so this catches both a missing and an
            // empty check-in time before substring runs.
            if (TextUtils.equals(time, "") || TextUtils.equals(time, null)) {
                tv_location.setVisibility(View.GONE);
                tv_time.setVisibility(View.GONE);
                LogUtils.e("第一个获取为空","");
            } else {
                // Assumes a time of the form yyyy-MM-dd HH:mm:ss. For a 19-character value,
                // characters 0 to 10 are the date, and 10 to 16 are " HH:mm" with its leading
                // space, which drops the seconds.
                tv_date.setText(time.substring(0, 10));
                tv_location.setText(StaticValue.getWifiInfoBean().getAddress());
                tv_time.setText(time.substring(10, time.length() - 3));
                LogUtils.e("打卡时间1：",time);
            }

            // The second record is hidden when it is missing, or when either its address or its
            // time is null or empty.
            if (StaticValue.getWifiInfoBean1() == null) {

                tv_location1.setVisibility(View.GONE);
                tv_time1.setVisibility(View.GONE);
                LogUtils.e("第二个获取为空","");
            }else {
                String lc = StaticValue.getWifiInfoBean1().getAddress();
                String t = StaticValue.getWifiInfoBean1().getCheckin_time();
                if (TextUtils.equals(lc, "") || TextUtils.equals(lc, null) || TextUtils.equals(t, "") || TextUtils.equals(t, null)) {
                    tv_location1.setVisibility(View.GONE);
                    tv_time1.setVisibility(View.GONE);
                    LogUtils.e("第二个获取为空","");
                } else {
                    // The second record's date replaces the first record's date in the one shared
                    // date view.
                    tv_date.setText(t.substring(0, 10));
                    tv_time1.setText(t.substring(10, t.length() - 3));
                    tv_location1.setText(lc);
                    LogUtils.e("打卡时间2：",t);
                }
            }
            // The background comes from the first record when its state is set; otherwise it falls
            // to the second record. If neither state is set, no background is applied here.
            if (StaticValue.getWifiInfoBean().getState() != null) {
                int draw;
                // Without face verification the final image is shown at once; with it, a loading
                // image is shown until mHandler replaces it.
                if (StaticValue.getWifiInfoBean().getCheckin_result() == 1) {
                    if (StaticValue.getWifiListBean().getNeedFaceVerify()==0) {
                        draw = R.mipmap.bg_success_in;
                    } else {
                        draw = R.mipmap.bg_success_loading;
                    }
                } else if (StaticValue.getWifiInfoBean().getCheckin_result() == 2) {
                    if (StaticValue.getWifiListBean().getNeedFaceVerify()==0) {
                        draw = R.mipmap.bg_success_out;
                    } else {
                        draw = R.mipmap.bg_success_loading;
                    }
                } else if (StaticValue.getWifiInfoBean().getCheckin_result() == 3) {
                    if (StaticValue.getWifiListBean().getNeedFaceVerify()==0) {
                        draw = R.mipmap.bg_late;
                    } else {
                        draw = R.mipmap.bg_late_loading;
                    }
                    // Every result code other than 1 and 2 also gives the exit button the warning
                    // background.
                    btn_out.setBackground(ContextCompat.getDrawable(LivenessSuccessActivity.this, R.drawable.btn_warning));

                } else {
                    if (StaticValue.getWifiListBean().getNeedFaceVerify()==0) {
                        draw = R.mipmap.bg_early;
                    } else {
                        draw = R.mipmap.bg_late_loading;
                    }
                    btn_out.setBackground(ContextCompat.getDrawable(LivenessSuccessActivity.this, R.drawable.btn_warning));
                }
                // In face-verify mode the message area appears and exit stays disabled until
                // mHandler handles a result.
                if (StaticValue.getWifiListBean().getNeedFaceVerify()==1){
                    ll_show_message.setVisibility(View.VISIBLE);
                    btn_out.setEnabled(false);
                }
                layout.setBackground(ContextCompat.getDrawable(LivenessSuccessActivity.this, draw));
            } else if (StaticValue.getWifiInfoBean1() != null && StaticValue.getWifiInfoBean1().getState() != null) {
                int draw;
                if (StaticValue.getWifiInfoBean1().getCheckin_result() == 1) {
                    if (StaticValue.getWifiListBean().getNeedFaceVerify()==0) {
                        draw = R.mipmap.success_bg_test;
                    } else {
                        draw = R.mipmap.success_bg_test;
                    }
                } else if (StaticValue.getWifiInfoBean1().getCheckin_result() == 2) {
                    if (StaticValue.getWifiListBean().getNeedFaceVerify()==0) {
                        draw = R.mipmap.success_bg_co_test;
                    } else {
                        draw = R.mipmap.success_bg_co_test;
                    }
                } else if (StaticValue.getWifiInfoBean1().getCheckin_result() == 3) {
                    if (StaticValue.getWifiListBean().getNeedFaceVerify()==0) {
                        draw = R.mipmap.alert_bg_4;
                    } else {
                        draw = R.mipmap.alert_bg_4;
                    }
                    btn_out.setBackground(ContextCompat.getDrawable(LivenessSuccessActivity.this, R.drawable.btn_warning));

                } else {
                    if (StaticValue.getWifiListBean().getNeedFaceVerify()==0) {
                        draw = R.mipmap.alert_bg_5;
                    } else {
                        draw = R.mipmap.alert_bg_5;
                    }
                    btn_out.setBackground(ContextCompat.getDrawable(LivenessSuccessActivity.this, R.drawable.btn_warning));
                }
                if (StaticValue.getWifiListBean().getNeedFaceVerify()==1){
                    ll_show_message.setVisibility(View.VISIBLE);
                    btn_out.setEnabled(false);
                }
                layout.setBackground(ContextCompat.getDrawable(LivenessSuccessActivity.this, draw));
            }
        }else if (error == 1){
            String time = StaticValue.getWifiInfoBean().getCheckin_time();
            if (TextUtils.equals(time, "") || TextUtils.equals(time, null)) {
                tv_location.setVisibility(View.GONE);
                tv_time.setVisibility(View.GONE);
                LogUtils.e("第一个获取为空","");
            } else {
                tv_date.setText(time.substring(0, 10));
                tv_location.setText(StaticValue.getWifiInfoBean().getAddress());
                tv_time.setText(time.substring(10, time.length() - 3));
            }
            // Error 1 never shows the second record, so its time and location are always hidden
            // here.
            tv_location1.setVisibility(View.GONE);
            tv_time1.setVisibility(View.GONE);
            int draw;
            if (StaticValue.getWifiInfoBean().getCheckin_result() == 1) {
                if (StaticValue.getWifiListBean().getNeedFaceVerify()==0) {
                    draw = R.mipmap.success_bg_test;
                } else {
                    draw = R.mipmap.success_bg_test;
                }
            } else if (StaticValue.getWifiInfoBean().getCheckin_result() == 2) {
                if (StaticValue.getWifiListBean().getNeedFaceVerify()==0) {
                    draw = R.mipmap.success_bg_co_test;
                } else {
                    draw = R.mipmap.success_bg_co_test;
                }
            } else if (StaticValue.getWifiInfoBean().getCheckin_result() == 3) {
                if (StaticValue.getWifiListBean().getNeedFaceVerify()==0) {
                    draw = R.mipmap.alert_bg_4;
                } else {
                    draw = R.mipmap.alert_bg_4;
                }
                btn_out.setBackground(ContextCompat.getDrawable(LivenessSuccessActivity.this, R.drawable.btn_warning));

            } else {
                if (StaticValue.getWifiListBean().getNeedFaceVerify()==0) {
                    draw = R.mipmap.alert_bg_5;
                } else {
                    draw = R.mipmap.alert_bg_5;
                }
                btn_out.setBackground(ContextCompat.getDrawable(LivenessSuccessActivity.this, R.drawable.btn_warning));
            }
            if (StaticValue.getWifiListBean().getNeedFaceVerify()==1){
                ll_show_message.setVisibility(View.VISIBLE);
                btn_out.setEnabled(false);
            }
            layout.setBackground(ContextCompat.getDrawable(LivenessSuccessActivity.this, draw));
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes every registered activity instead of returning to the previous screen.
        ActivityUtils.finishAllActivity();
    }
}
