/*
 * Screen shown when an entered ID number does not match the registered one. onCreate makes the
 * status bar transparent and reads the registered number, the entered number and an open id from
 * intent extras. It shows the entered number as given and a masked copy of the registered one.
 * "Again" simply closes the screen. Feedback posts a question containing both full numbers, and on
 * success shows a dialog that closes every activity. The screen runs its own progress dialog,
 * since it does not extend BaseActivity.
 */
package com.quaderia.kinth.checkin.ui.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.quaderia.kinth.checkin.R;
import com.quaderia.kinth.checkin.config.MyApp;
import com.quaderia.kinth.checkin.util.DialogUtil;
import com.quaderia.kinth.checkin.util.HttpBase;
import com.quaderia.kinth.checkin.util.HttpUtil;
import com.quaderia.kinth.checkin.util.LogUtils;
import com.quaderia.kinth.checkin.util.StaticValue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实时验证的时候，身份证号不正确
 */

public class OcrFailureActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView mTVOldNumber;
    private TextView mTVNewNumber;
    private Button mBtnAgain;
    private Button mBtnFeedback;
    private String mNewNumber;
    private String mOldNumber;
    private String mOpenId;
    private HttpUtil mHttpUtil;
    private ProgressDialog mDialog;
    /**
     * These are the intent extra keys. OLDIDCARD must be present and non-null, because its length
     * is read as soon as the screen is created.
     */
    public static final String NEWIDCARD="new_idcard";
    public static final String OLDIDCARD="old_idcard";
    public static final String OPENID="open_id";






    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStatusBarColor exists only from API 21, so older devices keep their default status
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //21 表示5.0
            Window window = getWindow();
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        View decorView = getWindow().getDecorView();
        //让应用内容延伸到状态栏下方
        int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        // Together these flags lay the content out behind the status bar while keeping the system
        // insets stable.
        decorView.setSystemUiVisibility(option);

        setContentView(R.layout.activity_ocr_failure);
        mOldNumber = getIntent().getStringExtra(OcrFailureActivity.OLDIDCARD);
        String number = "";
        // With 18 characters, the first 6 (18 - 12) and the last 2 are kept around 10 stars, so 6
        // + 10 + 2 = 18 and the length is unchanged.
        if (mOldNumber.length() == 18) {
            String head = mOldNumber.substring(0, mOldNumber.length() - 12);
            String tail = mOldNumber.substring(mOldNumber.length() - 2, mOldNumber.length());
             number = head + "**********" + tail;
            LogUtils.e("脱敏处理的身份证号18位", number);
        } else {
            // Keeps the first length - 9 characters and the last one, so 15 characters keep 6 and 1:
            // 6 + 8 + 1 = 15. Input shorter than 9 characters throws here.
            String head = mOldNumber.substring(0, mOldNumber.length() - 9);
            String tail = mOldNumber.substring(mOldNumber.length() - 1, mOldNumber.length());
             number = head + "********" + tail;
            LogUtils.e("脱敏处理的身份证号15位", number);
        }
        // The entered number is displayed unmasked.
        mNewNumber = getIntent().getStringExtra(OcrFailureActivity.NEWIDCARD);
        mOpenId = getIntent().getStringExtra(OcrFailureActivity.OPENID);

        mTVNewNumber = (TextView) findViewById(R.id.tv_ocr_failure_new);
        mTVOldNumber = (TextView) findViewById(R.id.tv_ocr_failure_old);
        mBtnAgain = (Button) findViewById(R.id.btn_ocr_failure_again);
        mBtnFeedback = (Button) findViewById(R.id.btn_ocr_failure_feedback);

        mTVNewNumber.setText(mNewNumber);
        mTVOldNumber.setText(number);
        mBtnAgain.setOnClickListener(this);
        mBtnFeedback.setOnClickListener(this);


        mHttpUtil = new HttpUtil(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ocr_failure_again:
                // Closing the screen returns to the one that opened it, so the user can enter the
                // number again.
                finish();
                break;
            case R.id.btn_ocr_failure_feedback:
                doFeedback();
                break;
        }
    }

    private void doFeedback() {
        showProgressDialog("提交问题", "请稍候");


        String problem = "身份证号不匹配";
        // The description sends the full registered number, not the masked copy shown on screen.
        String desc = "输入的身份证号=" + mNewNumber + ",登记的身份证号=" + mOldNumber;


        mHttpUtil.QuestionCommit(mOpenId, StaticValue.getMachinId(this), problem, desc, new HttpBase.JsonObjectListener() {
            @Override
            public void OnSuccess(JSONObject json) {

                hideProgressDialog();

                // A null reply only hides the progress dialog. A non-zero error shows the server
                // message as a toast, and a parse error is only printed.
                if (json != null) {
                    try {
                        if (json.getInt("error") == 0) {
                            showWrongMessageDialog("您的身份证号问题已反馈");

                        } else {
                            Toast.makeText(OcrFailureActivity.this, json.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }


            }

            @Override
            public void OnFailure(HttpBase.ErrorReson reason) {
                hideProgressDialog();
                Toast.makeText(OcrFailureActivity.this, reason.getMsg(), Toast.LENGTH_SHORT).show();

            }
        });
    }

    /**
     * 显示提交问题成功后的的弹窗，点击确定后，退回到主界面
     */
    private void showWrongMessageDialog(String message) {
        DialogUtil.createMessageDialog(this, "提醒", message, getString(R.string.str_sure), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // All tracked activities are finished, and then this one is too.
                MyApp.finishAllActivities();
                finish();
            }
        }).show();
    }

    /**
     * 显示进度条
     *
     * @param title   标题
     * @param message 内容
     */
    public void showProgressDialog(String title, String message) {
        // Each call creates a new dialog and keeps only the latest one in mDialog, which is the
        // one hideProgressDialog cancels.
        mDialog = DialogUtil.createProgressDialog(this, title, message);
        mDialog.show();
    }

    /**
     * 隐藏进度条
     */
    public void hideProgressDialog() {
        // The null check makes hiding harmless if no dialog was ever shown.
        if (mDialog != null)
            mDialog.cancel();
    }
}
