/*
 * Splash screen that either shows the first-run guide or tries automatic login with the stored
 * worker_no and machine_id. With both stored, a login request races a 5 s timeout: success with
 * error 0 stores the LoginBean and calls HttpUtil.getOrderInfo, while a nonzero error, a failure
 * or the timeout shows a toast and opens SignActivity. Without stored credentials it opens
 * SignActivity after 400 ms. The context field works as a one-shot flag shared by the timeout, the
 * callbacks and onDestroy.
 */
package com.quaderia.kinth.checkin.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.quaderia.kinth.checkin.R;
import com.quaderia.kinth.checkin.bean.LoginBean;
import com.quaderia.kinth.checkin.config.MyApp;
import com.quaderia.kinth.checkin.ui.activity.SignActivity;
import com.quaderia.kinth.checkin.util.GuideUtil;
import com.quaderia.kinth.checkin.util.HttpBase;
import com.quaderia.kinth.checkin.util.HttpUtil;
import com.quaderia.kinth.checkin.util.LogUtils;
import com.quaderia.kinth.checkin.util.RequestPermission;
import com.quaderia.kinth.checkin.util.StaticValue;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;

import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {
    private Context context;
    private Handler handler;
    private RelativeLayout layout;
    private GuideUtil guideUtil;
    private HttpUtil httpUtil;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        // Location permission is asked for on every launch, before the guide check; its result is
        // only logged and does not gate login.
        requestPermission();
        // context must be set before login(), because the timeout and both callbacks act only
        // while it is non-null.
        context = this;
        // initViews must run before the first-start check, since that branch hides layout.
        initViews();
        guideUtil = new GuideUtil(this);
        if (guideUtil.isFirstStart()) {
            // On first start login is skipped and handler and httpUtil stay null, which is why
            // onDestroy checks handler before using it.
            layout.setVisibility(View.INVISIBLE);
            guideUtil.showGuide();
        } else {
            httpUtil = new HttpUtil(this);
            handler = new Handler();
            login();
        }
    }

    /**
     * Leaving the splash drops its pending timeout or delay, and a late login answer finds context
     * null and opens nothing.
     */
    @Override
    protected void onDestroy() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        context = null;
        super.onDestroy();
    }

    void login() {
        // Both keys default to null, so an absent worker_no or machine_id leads to SignActivity
        // instead of a login request.
        SharedPreferences sharedPreferences = StaticValue.getSharedPreferences(this);
        String worker_no = sharedPreferences.getString("worker_no", null);
        String machine_id = sharedPreferences.getString("machine_id", null);
        //曾经登录过则创建订单，否则直接登录
        if (worker_no != null && machine_id != null) {
            // A 5000 ms timeout competes with the login callbacks. Whichever runs first sets
            // context to null, which makes the others do nothing. stopQueue is still called when
            // the timeout fires, even if login has already completed.
            handler.postDelayed(new Runnable() {
                public void run() {
                    httpUtil.stopQueue();
                    if (context != null) {
                        context = null;
                        Toast.makeText(getApplicationContext(), "自动登录失败", Toast.LENGTH_LONG).show();
                        startActivity(new Intent(SplashActivity.this, SignActivity.class));
                        finish();
                    }
                }
            }, 5000);
            httpUtil.Login(worker_no, machine_id, new HttpBase.JsonObjectListener() {
                @Override
                public void OnSuccess(JSONObject response) {
                    Gson gson = new Gson();
                    // The response is mapped onto LoginBean before context is checked, so a late
                    // answer is still parsed but then does nothing.
                    LoginBean loginBean = gson.fromJson(response.toString(), LoginBean.class);
                    if (context != null) {
                        context = null;
                        // Error 0 means success; any other code is handled the same as a failed
                        // request.
                        switch (loginBean.getError()) {
                            case 0: {
                                StaticValue.setLoginBean(loginBean);
                                // This branch neither finishes the splash nor opens a screen
                                // itself; it hands this activity and a new AsyncHttpClient to
                                // getOrderInfo.
                                HttpUtil.getOrderInfo(SplashActivity.this, new AsyncHttpClient());
                                break;
                            }
                            default:
                                Toast.makeText(getApplicationContext(), "自动登录失败", Toast.LENGTH_LONG).show();
                                startActivity(new Intent(SplashActivity.this, SignActivity.class));
                                finish();
                        }
                    }
                }

                @Override
                public void OnFailure(HttpBase.ErrorReson errorReson) {
                    if (context != null) {
                        context = null;
                        Toast.makeText(getApplicationContext(), "自动登录失败", Toast.LENGTH_LONG).show();
                        startActivity(new Intent(SplashActivity.this, SignActivity.class));
                        finish();
                    }

                }
            });
        } else {
            // With no stored credentials the splash stays for 400 ms before SignActivity replaces
            // it; onDestroy removes this callback if the splash is left first.
            handler.postDelayed(new Runnable() {
                public void run() {
                    startActivity(new Intent(SplashActivity.this, SignActivity.class));
                    finish();
                }
            }, 400);
        }
    }

    @SuppressLint("HardwareIds")
    public void initViews() {
        // Display metrics are measured once and kept on MyApp, so later launches in the same
        // process reuse them.
        if (MyApp.getInstance().getMetrics() == null) {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            MyApp.getInstance().setMetrics(metrics);
        }
        layout = (RelativeLayout) findViewById(R.id.activity_splash_layout);
    }
    private void requestPermission() {
        // Request code 1 tags this location request in the RequestPermission call.
        RequestPermission.askPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION, 1, new RequestPermission.OnPermissionListener() {
                    @Override
                    public void onSuccess(int requestCode) {
                        LogUtils.e("获取位置权限成功","0.0.。。");
                    }

                    @Override
                    public void onFailure(String permission) {
                        LogUtils.e("获取位置权限失败","0.0.。。");
                    }
                });
    }
}
