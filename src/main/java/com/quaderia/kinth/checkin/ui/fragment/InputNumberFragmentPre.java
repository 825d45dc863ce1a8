/*
 * Runs the login that follows the next step on the number screen. bnNextClick reads the device id,
 * records it as the machine id, shows a progress dialog on the host activity, and saves the worker
 * number and machine id. It then logs in with the trimmed number and routes on the response's
 * error code to a message, order info, or the sign-confirm screen. The host activity must be a
 * BaseActivity, since every progress call casts the stored context to it.
 */
package com.quaderia.kinth.checkin.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.quaderia.kinth.checkin.R;
import com.quaderia.kinth.checkin.bean.LoginBean;
import com.quaderia.kinth.checkin.ui.base.BaseActivity;
import com.quaderia.kinth.checkin.util.HttpBase;
import com.quaderia.kinth.checkin.util.HttpUtil;
import com.quaderia.kinth.checkin.util.LogUtils;
import com.quaderia.kinth.checkin.util.StaticValue;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;

import org.json.JSONObject;

class InputNumberFragmentPre {
    private Activity context;
    private InputNumberFragmentInter inter;
    private String TAG = getClass().getSimpleName();
    private TelephonyManager TelephonyMgr;
    private String szImei;
    private HttpUtil httpUtil;
    /**
     * One HttpUtil is created per presenter and reused for every login attempt.
     */
    InputNumberFragmentPre(Activity context, InputNumberFragmentInter inter) {
        this.context = context;
        this.inter = inter;
        httpUtil = new HttpUtil(context);
    }

    //输入编号,完成按钮点击后
    void bnNextClick() {
        // Called only after the fragment's doClickNext has obtained READ_PHONE_STATE.
        TelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        szImei = TelephonyMgr.getDeviceId();
        // An empty id stops before the progress dialog appears, so there is nothing to hide on
        // this path.
        if (TextUtils.isEmpty(szImei)) {
            inter.showMessageDialog(context.getString(R.string.str_get_imi_failure));
            return;
        }
        StaticValue.setMachineId(szImei);
        LogUtils.e(TAG, "设备ID：" + szImei);
        ((BaseActivity) context).showProgressDialog("加载中", "请稍候");
        LogUtils.e("为什么进度框还在","。。。。。。");
        // Saved before the request, so the number and machine id persist even when the login
        // fails.
        saveWorkerNo(szImei);
        httpUtil.Login(inter.getEditTextString(), szImei, new HttpBase.JsonObjectListener() {
            @Override
            public void OnSuccess(JSONObject json) {
                LogUtils.e("登录获得的东西：",""+json.toString());
                LoginBean loginBean = new Gson().fromJson(json.toString(), LoginBean.class);
                StaticValue.setLoginBean(loginBean);
                // Every branch hides the progress dialog first. -1 and unknown codes show the
                // server message, and 0 goes straight to order info. Codes 1 and 2 both store the
                // number on the bean and swap in SignConfirmFragment, which later tells the two
                // apart by the same code.
                switch (StaticValue.getLoginBean().getError()) {
                    case -1:
                        ((BaseActivity) context).hideProgressDialog();
                        inter.showMessageDialog(loginBean.getMessage());
                        break;
                    case 0:
                        ((BaseActivity) context).hideProgressDialog();
                        //直接进行下一步操作
                        HttpUtil.getOrderInfo(context, new AsyncHttpClient());
                        break;
                    case 1:
                        ((BaseActivity) context).hideProgressDialog();
                        //响应敬业员登记
                        StaticValue.getLoginBean().setWorker_no(inter.getEditTextString());
                        SignConfirmFragment.startThis(inter, loginBean);
                        break;
                    case 2:
                        ((BaseActivity) context).hideProgressDialog();
                        //响应刷脸
                        StaticValue.getLoginBean().setWorker_no(inter.getEditTextString());
                        SignConfirmFragment.startThis(inter, loginBean);
                        break;
                    default:
                        ((BaseActivity) context).hideProgressDialog();
                        inter.showMessageDialog(loginBean.getMessage());
                        break;
                }
            }

            @Override
            public void OnFailure(HttpBase.ErrorReson reason) {
                Log.e("网络错误码" + reason.getCode(), "网络错误信息" + reason.getMsg());
                ((BaseActivity) context).hideProgressDialog();
                // Network failures hide the dialog and show a fixed notice; the reason itself is
                // only logged.
                inter.showMessageDialog("登录失败。请检查您的网络情况。");
            }
        });
    }

    //保存编号
    private void saveWorkerNo(String machineid) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("conference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Overwrites the raw value the fragment's button saved under the same key, since both use
        // the "conference" file.
        editor.putString("worker_no", inter.getEditTextString());
        editor.putString("machine_id", machineid);
        editor.apply();
    }

}
