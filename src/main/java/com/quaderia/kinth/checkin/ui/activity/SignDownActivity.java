/*
 * Last screen after liveness succeeds. Its button reads the device ID and logs in again with the
 * worker number. Only error 0 replaces the shared LoginBean and requests shift information. Back
 * exits the process only on a second press within two seconds.
 */
package com.quaderia.kinth.checkin.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.quaderia.kinth.checkin.R;
import com.quaderia.kinth.checkin.bean.LoginBean;
import com.quaderia.kinth.checkin.ui.base.BaseActivity;
import com.quaderia.kinth.checkin.util.HttpBase;
import com.quaderia.kinth.checkin.util.HttpUtil;
import com.quaderia.kinth.checkin.util.LogUtils;
import com.quaderia.kinth.checkin.util.StaticValue;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class SignDownActivity extends BaseActivity {

    /**
     * Written by the Timer thread and read on the UI thread when back is pressed.
     */
    boolean mBackKeyPressed;
    Button  bnNext;
    private LoginBean loginBean;

    @Override public int getLayoutId() {

        return R.layout.activity_sign_down;
    }

    @Override public void initViews() {

        bnNext = (Button) findViewById(R.id.activity_sign_down_bn_start);
        bnNext.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                bnNextClick();
            }

        });

    }

    @Override public void setupView(Bundle savedInstanceState) {
    }

    @Override public void onBackPressed() {
        // A first press arms a 2-second window. A second press within it, say at 1.5 s, exits the
        // process. The timer clears the flag on its own thread, then ends that thread.
        if (!mBackKeyPressed) {
            mBackKeyPressed = true;
            Toast.makeText(this, R.string.str_press_finish, Toast.LENGTH_SHORT).show();
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override public void run() {
                    mBackKeyPressed = false;
                    timer.cancel();
                }
            }, 2000);
        } else {
            finish();
            System.exit(0);
        }
    }

    void bnNextClick() {

        // getDeviceId needs the phone-state permission requested in SignActivity. The value is
        // stored in StaticValue as the machine ID before the login request is sent.
        TelephonyManager TelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String szImei = TelephonyMgr.getDeviceId();
        StaticValue.setMachineId(szImei);
        LogUtils.e(TAG,  "设备ID：" + szImei);


        showProgressDialog("登录中", "请稍候");
        // The cached worker number wins; when it is empty, the shared bean's worker number is
        // used, so that bean must already be set.
        SharedPreferences cacheFile = context.getSharedPreferences("conference", MODE_PRIVATE);
        String worker = cacheFile.getString("worker_no", "");
        if (TextUtils.isEmpty(worker)) {
            worker = StaticValue.getLoginBean().getWorker_no();
        }
        HttpUtil httpUtil = new HttpUtil(SignDownActivity.this);
        httpUtil.Login(worker, szImei, new HttpBase.JsonObjectListener() {
            @Override public void OnSuccess(JSONObject jsonObject) {
                // Gson maps the whole reply onto a LoginBean, and its error field decides the
                // outcome.
                LoginBean bean = new Gson().fromJson(jsonObject.toString(), LoginBean.class);

                LogUtils.e("LoginBean的信息：", bean.toString());
                // Only error 0 replaces the shared login bean, then the shift info is requested with it.
                switch (bean.getError()) {
                    case 0:
                        StaticValue.setLoginBean(bean);
                        hideProgressDialog();
                        // Each request is given a new AsyncHttpClient.
                        HttpUtil.getOrderInfo(context, new AsyncHttpClient());
                        LogUtils.e("登录后马上获取班次:", "......");
                        break;
                    default:

                        hideProgressDialog();
                        showMessageDialog("登录失败，请重试");
                        break;
                }
            }

            @Override public void OnFailure(HttpBase.ErrorReson errorReson) {
                hideProgressDialog();
                // The failure text joins code and message with a comma, so code 500 with message
                // "x" shows as "500,x".
                showMessageDialog(errorReson.getCode() + "," + errorReson.getMsg());
            }
        });
    }

    /**
     * Plain start with no extras; used by SignConfirmActivity once liveness has succeeded.
     */
    public static void startMe(Context context) {
        Intent intent = new Intent(context, SignDownActivity.class);
        context.startActivity(intent);
    }
}
