/*
 * Collects a worker number and starts one of two flows from it. The field is prefilled from the
 * stored "worker_no", and the next button is enabled only while the field holds text. Next, from
 * the button or the keyboard, asks for phone-state permission and then hands off to
 * InputNumberFragmentPre.bnNextClick, which calls back through the InputNumberFragmentInter
 * methods at the bottom. The underlined change-phone link instead reads the device id, asks for
 * confirmation, logs in and stores a LoginBean in StaticValue. It then checks whether the current
 * MAC address is bound and, when the server reports error 0, re-registers it through resetMac.
 */
package com.quaderia.kinth.checkin.ui.fragment;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quaderia.kinth.checkin.R;
import com.quaderia.kinth.checkin.bean.LoginBean;
import com.quaderia.kinth.checkin.ui.base.BaseFragment;
import com.quaderia.kinth.checkin.util.CheckUpdateUtil;
import com.quaderia.kinth.checkin.util.DialogUtil;
import com.quaderia.kinth.checkin.util.HttpBase;
import com.quaderia.kinth.checkin.util.HttpUtil;
import com.quaderia.kinth.checkin.util.LogUtils;
import com.quaderia.kinth.checkin.util.RequestPermission;
import com.quaderia.kinth.checkin.util.StaticValue;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class InputNumberFragment extends BaseFragment implements InputNumberFragmentInter {
    /**
     * Presenter built in initView with the host activity and this view; it must exist before
     * doClickNext runs, since the permission callback calls pre.bnNextClick.
     */
    InputNumberFragmentPre pre;
    EditText editNumber;
    Button bnNext;
    TextView textEdition;
    TextView changePhone;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_input_number;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        pre = new InputNumberFragmentPre(getActivity(), this);
        editNumber = (EditText) view.findViewById(R.id.fragment_input_number_edit);
        bnNext = (Button) view.findViewById(R.id.fragment_input_number_bn);
        textEdition = (TextView) view.findViewById(R.id.fragment_input_number_text_edition);
        changePhone = (TextView) view.findViewById(R.id.change_phone) ;
        changePhone.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG );

        // Read before the listeners are attached so it can prefill the field further down; it is
        // null when nothing has been saved yet.
        final String worker_number = StaticValue.getSharedPreferences(getContext()).getString("worker_no", null);
        // Looked up in the host activity rather than in this fragment's view, so that activity's
        // layout must contain R.id.scroll or the field's click handler throws on a null
        // scrollView.
        final ScrollView scrollView = (ScrollView) getActivity().findViewById(R.id.scroll);
        editNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap on the field scrolls the activity's ScrollView to its bottom.
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });

        changePhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reading the device id needs READ_PHONE_STATE: ask for it (SignActivity answers code 1) and stop here.
                if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
                    return;
                }
                TelephonyManager TelephonyMgr = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
                // The device id becomes the machine id both in StaticValue and in the login
                // request below.
                final String szImei = TelephonyMgr.getDeviceId();
                // A null or empty id shows the failure string and ends the flow before any dialog
                // or request.
                if (TextUtils.isEmpty(szImei)) {
                    showMessageDialog(getContext().getString(R.string.str_get_imi_failure));
                    return;
                }
                StaticValue.setMachineId(szImei);
                LogUtils.e("当前手机的序列号为：", "" + szImei);
                // The prompt shows the trimmed number and StaticValue.getMacAddr(); cancel only
                // dismisses, while confirm starts the login chain.
                DialogUtil.createConfirmDialog(getContext(), "请您确认一下：", "是否要将" + editNumber.getText().toString().trim() +"绑定的手机mac地址，更换为本机的mac地址（" + StaticValue.getMacAddr() + "）?\n","取消","确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.e("取消？","。。。");
                        dialog.dismiss();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.e("确定？","。。。");
                        // Sends the untrimmed field text with the device id, unlike
                        // getEditTextString, which trims.
                        new HttpUtil(getContext()).Login(editNumber.getText().toString(), szImei, new HttpBase.JsonObjectListener() {
                            @Override
                            public void OnSuccess(JSONObject json) {
                                LogUtils.e("登录成功","！！！！！");
                                // The whole response is mapped onto LoginBean and stored globally,
                                // because resetMac reads the openid back from StaticValue rather
                                // than from this object.
                                LoginBean loginBean = new Gson().fromJson(json.toString(), LoginBean.class);
                                LogUtils.e("登录成功返回的json", json.toString());
                                StaticValue.setLoginBean(loginBean);
                                // The bound-MAC check runs only with Wi-Fi on; otherwise the user
                                // is asked to turn it on and nothing else happens.
                                if (StaticValue.isWifiOpen(getContext())) {
                                    LogUtils.e("提供验证的mac地址", StaticValue.getMacAddr());
                                    new HttpUtil(getContext()).MacBound(StaticValue.getMacAddr(), new HttpBase.JsonObjectListener() {
                                        @Override
                                        public void OnSuccess(JSONObject json) {
                                            try {
                                                // Error 0 means the MAC is not bound yet, so it is
                                                // re-registered; -1 and every other code both just
                                                // show the server message and differ only in
                                                // logging. A response without an integer "error"
                                                // throws JSONException, which is printed and shows
                                                // no dialog.
                                                if (json.getInt("error") == 0) {
                                                    LogUtils.e("error值为0，未被绑定", "可以更新绑定的mac地址" +json.toString());
                                                    LogUtils.e("LoginBean的openid",""+ StaticValue.getLoginBean().getOpenid());
                                                    resetMac();
                                                } else  if (json.getInt("error") == -1){
                                                    LogUtils.e("error值不为0", "您输入的mac地址，已经被别人绑定过");
                                                    showMessageDialog(json.optString("message"));
                                                }else{
                                                    showMessageDialog(json.optString("message"));
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        @Override
                                        public void OnFailure(HttpBase.ErrorReson reason) {
                                            showMessageDialog(reason.getMsg());
                                        }
                                    });
                                } else {
                                    showMessageDialog("请打开wifi");
                                }
                            }

                            @Override
                            public void OnFailure(HttpBase.ErrorReson reason) {
                                LogUtils.e("登录失败", "");
                                // The failure reason is serialised with Gson and read back as a
                                // LoginBean, so only fields with matching names carry over. The
                                // flow then continues exactly as on success, so the MAC check runs
                                // whether or not the login succeeded.
                                LoginBean loginBean = new Gson().fromJson(new Gson().toJson(reason), LoginBean.class);
                                LogUtils.e("登录失败返回的json", reason.toString());
                                StaticValue.setLoginBean(loginBean);
                                if (StaticValue.isWifiOpen(getContext())) {
                                    LogUtils.e("提供验证的mac地址", StaticValue.getMacAddr());
                                    new HttpUtil(getContext()).MacBound(StaticValue.getMacAddr(), new HttpBase.JsonObjectListener() {
                                        @Override
                                        public void OnSuccess(JSONObject json) {
                                            try {
                                                if (json.getInt("error") == 0) {
                                                    LogUtils.e("error值为0，未被绑定", "可以更新绑定的mac地址" +json.toString());
                                                    LogUtils.e("LoginBean的openid",""+ StaticValue.getLoginBean().getOpenid());
                                                    resetMac();
                                                } else  if (json.getInt("error") == -1){
                                                    LogUtils.e("error值不为0", "您输入的mac地址，已经被别人绑定过");
                                                    showMessageDialog(json.optString("message"));
                                                }else{
                                                    showMessageDialog(json.optString("message"));
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        @Override
                                        public void OnFailure(HttpBase.ErrorReson reason) {
                                            showMessageDialog(reason.getMsg());
                                        }
                                    });
                                } else {
                                    showMessageDialog("请打开wifi");
                                }
                            }
                        });
                        // The dialog closes right after the request is started, without waiting
                        // for its callbacks.
                        dialog.dismiss();
                    }
                }
                ).show();

            }
        });
        // The text is set before the watcher below is attached, so the watcher does not fire for
        // it and the button has to be enabled here explicitly.
        if (!TextUtils.isEmpty(worker_number)) {
            editNumber.setText(worker_number);
            setButtonEnable(true);
        }
        editNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Any character, spaces included, enables the button; only an empty field disables
                // it.
                if (editable.length() == 0) {
                    setButtonEnable(false);
                } else {
                    setButtonEnable(true);
                }
            }
        });
        editNumber.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Send, Done, or an Enter key-down all trigger next; the null check covers IME
                // actions that arrive without a key event. Returning false leaves the action
                // unconsumed, so the editor's default handling still runs.
                if ((actionId == EditorInfo.IME_ACTION_SEND) || (actionId == EditorInfo.IME_ACTION_DONE) ||
                        (event != null && (KeyEvent.KEYCODE_ENTER == event.getKeyCode()) && (event.getAction() == KeyEvent.ACTION_DOWN))) {
                    doClickNext();
                }
                return false;
            }
        });
        bnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The raw text is saved under "worker_no" with apply, which writes asynchronously.
                // Once a device id is read, the presenter stores the trimmed value under the same
                // key in the same "conference" file, so "  42 " ends up saved as "42". Only the
                // button path does this write and the update check; the keyboard path goes
                // straight to doClickNext.
                SharedPreferences sharedPreferences = getContext().getSharedPreferences("conference", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("worker_no", editNumber.getText().toString());
                editor.apply();
                CheckUpdateUtil.checkUpdate(getContext(), new HttpUtil(getContext()));
                doClickNext();
            }
        });

        PackageManager manager = getContext().getPackageManager();

        try {
            // Uses the installed package's versionName, which is also stored in StaticValue; if
            // the lookup fails, the exception is only printed and the label keeps its layout text.
            String version = manager.getPackageInfo(getContext().getPackageName(), 0).versionName;
            StaticValue.setAppVersion(version);

            textEdition.setText("版本号: android V" + version + " " + "20180117");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void doClickNext() {
        // Request code 1 matches the one used by the change-phone link. On grant the presenter
        // performs the login; on refusal a dialog tells the user where in the system settings to
        // allow reading the phone identity.
        RequestPermission.askPermission(getActivity(), Manifest.permission.READ_PHONE_STATE, 1, new RequestPermission.OnPermissionListener() {
            @Override
            public void onSuccess(int requestCode) {
                pre.bnNextClick();
            }

            @Override
            public void onFailure(String message) {
                DialogUtil.createMessageDialog(getActivity(), "请求权限失败", message + "请在设置-应用-" + StaticValue.getApplicationName(getActivity()) + "-权限 里面开启允许获取手机识别码",
                        "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
            }


        });
    }

    /**
     * Reads the MAC address from the wlan0 address file and falls back to eth0 when that yields
     * nothing. It returns the value trimmed, or an empty string when neither file gives one.
     */
    public String getLocalMacAddress() {
        String Mac = null;
        try {

            String path = "sys/class/net/wlan0/address";
            if ((new File(path)).exists()) {
                FileInputStream fis = new FileInputStream(path);
                byte[] buffer = new byte[8192];
                // A single read of up to 8192 bytes; a count of 0 or -1 leaves Mac null, so the
                // eth0 fallback is tried.
                int byteCount = fis.read(buffer);
                fis.close();
                if (byteCount > 0) {
                    Mac = new String(buffer, 0, byteCount, "utf-8");
                }
            }
            LogUtils.e("dev.a***wifi**mac11**", "" + Mac);

            if (Mac == null || Mac.length() == 0) {
                path = "sys/class/net/eth0/address";
                // Unlike wlan0 there is no existence check here, so a missing eth0 file throws;
                // the catch logs it and the method returns an empty string.
                FileInputStream fis_name = new FileInputStream(path);
                byte[] buffer_name = new byte[8192];
                int byteCount_name = fis_name.read(buffer_name);
                fis_name.close();
                if (byteCount_name > 0) {
                    Mac = new String(buffer_name, 0, byteCount_name, "utf-8");
                }
            }
            LogUtils.e("dev.a***eth0**mac11**", "" + Mac);
            if (Mac == null || Mac.length() == 0) {
                return "";
            }
        } catch (Exception e) {
            LogUtils.e("dev.a**exception*", "" + e.toString());
        }
        LogUtils.e("dev.b*Mac",Mac);
        // trim strips surrounding whitespace, such as a line break at the end of the file
        // contents.
        return Mac == null ? "" : Mac.trim();
    }

    @Override
    public void setButtonEnable(boolean value) {
        bnNext.setEnabled(value);
    }

    @Override
    public String getEditTextString() {
        // Trimmed, so the presenter sends and saves the number without surrounding spaces.
        return editNumber.getText().toString().trim();
    }

    @Override
    public void showMessageDialog(String string) {
        // Single-button notice used for the results and errors of both this screen and its
        // presenter.
        DialogUtil.createMessageDialog(getContext(), "提醒", string, "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        }).show();
    }
    public void showEnsureDialog(String string) {

    }
    //更换mac地址
    public void resetMac() {
        // Re-registers using the openid from the stored LoginBean, an empty second argument, the
        // machine id and the current MAC address. It depends on StaticValue.getLoginBean() having
        // been set first, which both login callbacks do before the MAC check.
        new HttpUtil(getContext()).Regist(StaticValue.getLoginBean().getOpenid(), "",StaticValue.getMachinId(getContext()), StaticValue.getMacAddr(), new HttpBase.JsonObjectListener() {
            @Override
            public void OnSuccess(JSONObject json) {
                LogUtils.e("重新提交mac地址，身份信息等返回json", json.toString());
                try {
                    // Error 0 confirms the rebinding and any other code shows the server message;
                    // a missing "message" makes getString throw, and the exception is only
                    // printed.
                    if (json.getInt("error") == 0) {
                        showMessageDialog("重新绑定mac地址成功");
                    } else {
                        showMessageDialog(json.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void OnFailure(HttpBase.ErrorReson reason) {
                showMessageDialog(reason.getMsg());
            }
        });
    }
}
