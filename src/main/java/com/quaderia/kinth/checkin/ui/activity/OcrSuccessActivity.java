/*
 * Shows the name and ID number from the LoginBean passed in the intent, plus the worker number
 * cached in SharedPreferences, and then registers this device straight away. Registration is a
 * chain of steps: a Wi-Fi check, a MAC binding request, and then a register request built from the
 * shared LoginBean in StaticValue. The shared OCR-success flag in StaticValue is cleared on entry
 * and set only when the register request returns error 0. The Next button stays disabled until the
 * chain ends, whichever way it ends. Its click then opens SignConfirmActivity as either an OCR
 * success or a registration failure, depending on that flag.
 */
package com.quaderia.kinth.checkin.ui.activity;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quaderia.kinth.checkin.R;
import com.quaderia.kinth.checkin.bean.LoginBean;
import com.quaderia.kinth.checkin.ui.base.BaseActivity;
import com.quaderia.kinth.checkin.util.DialogUtil;
import com.quaderia.kinth.checkin.util.HttpBase;
import com.quaderia.kinth.checkin.util.HttpUtil;
import com.quaderia.kinth.checkin.util.LogUtils;
import com.quaderia.kinth.checkin.util.StaticValue;

import org.json.JSONException;
import org.json.JSONObject;

public class OcrSuccessActivity extends BaseActivity {

    /**
     * Next button; it is disabled while registration runs, and every end of the chain enables it
     * again.
     */
    Button          bnNext;
    TextView        textName;
    TextView        textNo;
    TextView        textIdCard;
    /**
     * The bean from the intent extra, used here only to fill the text views; the register request
     * reads the bean held in StaticValue instead.
     */
    LoginBean       loginBean;
    private HttpUtil httpUtil;

    /**
     * Besides returning the layout, this makes the status bar transparent on API 21 and above and
     * lets the layout draw behind it, so it must run once the window exists.
     */
    @Override public int getLayoutId() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        getWindow().getDecorView()
                   .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        return R.layout.activity_ocr_success;
    }

    @Override public void initViews() {
        // Callers must put a LoginBean under "loginbean"; its getters are called below with no
        // null check.
        loginBean = (LoginBean) getIntent().getSerializableExtra("loginbean");
        textName = (TextView) findViewById(R.id.fragment_ocr_success_text_name);
        textNo = (TextView) findViewById(R.id.fragment_ocr_success_text_no);
        textIdCard = (TextView) findViewById(R.id.fragment_ocr_success_text_idcard);
        bnNext = (Button) findViewById(R.id.activity_sign_live_success_bn_next);
        httpUtil = new HttpUtil(context);
        textName.setText(loginBean.getName());
        textIdCard.setText(loginBean.getIdcardno());
        // The worker number comes from the private "conference" preferences and shows as an empty
        // string if it was never cached.
        SharedPreferences cacheFile = getSharedPreferences("conference", MODE_PRIVATE);
        String worker_no = cacheFile.getString("worker_no", "");
        textNo.setText(worker_no);
        // Clears a true value left by an earlier pass, so that Next routes to success only if this
        // pass's register call succeeds.
        StaticValue.setIsOcrSuccess(false);
        bnNext.setEnabled(false);
        bnNext.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {

                // The flag is true only after regist got error 0; any other outcome, including
                // Wi-Fi off, routes to the registration-failure entry.
                if (StaticValue.getIsOcrSuccess()) {
                    SignConfirmActivity.startThisByOcrSuccess(context);
                } else {
                    SignConfirmActivity.startThisByRgrFailure(context);
                }
            }
        });
        // Registration starts as soon as the views are bound, with no user action.
        realRegister();
    }

    /**
     * With Wi-Fi off, no request is sent; the reminder is shown and Next is enabled while the flag
     * is still false, so a click leads to the failure entry.
     */
    private void realRegister() {
        if (!StaticValue.isWifiOpen(context)) {
            DialogUtil.createMessageDialog(context, "提醒", "请打开WIFI，否则无法获取MAC地址", "确定",
                                           new DialogInterface.OnClickListener() {
                                               @Override public void onClick(DialogInterface dialog, int which) {
                                                   dialog.dismiss();
                                               }
                                           }).show();
            bnNext.setEnabled(true);
        } else {
            MacRegist();
        }
    }

    /**
     * The progress dialog opened here stays up across both requests on the success path; regist
     * hides it when the second request returns.
     */
    private void MacRegist() {
        showProgressDialog("正在注册", "请稍等");

        httpUtil.MacBound(getLocalMacAddress(), new HttpBase.JsonObjectListener() {
            @Override public void OnSuccess(final JSONObject jsonObject) {
                try {
                    // A reply without an integer "error" key throws JSONException and ends in the
                    // generic server-error dialog below.
                    if (jsonObject.getInt("error") == 0) {
                        regist();
                    } else {
                        hideProgressDialog();
                        showWrongMessageDialog(jsonObject.getString("message"));
                        bnNext.setEnabled(true);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    hideProgressDialog();
                    showWrongMessageDialog("未知服务器错误");
                    bnNext.setEnabled(true);
                }
            }

            @Override public void OnFailure(HttpBase.ErrorReson errorReson) {
                hideProgressDialog();
                showWrongMessageDialog("网络异常或未知服务器错误");
                bnNext.setEnabled(true);
            }
        });
    }

    /**
     * Returns the MAC held in StaticValue; both requests and the lowercase copy stored on success
     * come from here.
     */
    public String getLocalMacAddress() {

        return StaticValue.getMac();
    }

    /**
     * A one-button reminder dialog whose button only dismisses it; the screen stays put.
     */
    private void showWrongMessageDialog(String msg) {
        DialogUtil.createMessageDialog(context, "提醒", msg, getString(R.string.str_sure),
                                       new DialogInterface.OnClickListener() {
                                           @Override public void onClick(DialogInterface dialogInterface, int i) {
                                               dialogInterface.dismiss();
                                           }
                                       }).show();
    }

    @Override public void setupView(Bundle savedInstanceState) {
    }

    /**
     * Sends the shared bean's openid and face token with the machine ID and the MAC. The shared
     * bean must already be set, because toString is called on it before the request.
     */
    public void regist() {


        LoginBean bean = StaticValue.getLoginBean();
        LogUtils.e("提交loginBean的数据到接口2：", bean.toString());
        httpUtil.Regist(bean.getOpenid(), bean.getFaceToken(), StaticValue.getMachinId(context), getLocalMacAddress(),
                        new HttpBase.JsonObjectListener() {
                            @Override public void OnSuccess(JSONObject json) {
                                try {
                                    if (json.getInt("error") == 0) {

                                        // On error 0 the MAC is stored in lowercase, so "AA:BB"
                                        // becomes "aa:bb", and the flag that routes Next to the
                                        // success entry is set.
                                        StaticValue.getLoginBean()
                                                   .setMacAddr(getLocalMacAddress().toLowerCase());
                                        StaticValue.setIsOcrSuccess(true);
                                    } else {
                                        showWrongMessageDialog(json.getString("message"));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    showWrongMessageDialog("未知服务器错误");
                                } finally {
                                    hideProgressDialog();
                                    bnNext.setEnabled(true);
                                }
                            }

                            @Override public void OnFailure(HttpBase.ErrorReson errorReson) {
                                hideProgressDialog();
                                showWrongMessageDialog("网络异常或未知服务器错误");
                                bnNext.setEnabled(true);
                            }
                        });


    }

    /**
     * Back asks for confirmation first; only the confirming button finishes this screen.
     */
    @Override public void onBackPressed() {

        DialogUtil.createConfirmDialog(context, getString(R.string.str_warn),
                                       getString(R.string.str_exit_ocr_success), getString(R.string.str_sure),
                                       getString(R.string.str_cancel), new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        finish();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).show();
    }
}
