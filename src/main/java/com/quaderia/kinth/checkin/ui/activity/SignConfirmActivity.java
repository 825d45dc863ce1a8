/*
 * Checkpoint between ID registration and liveness detection, with one button for each step. How
 * the screen is entered is carried by a SignStatus under the "type" extra, set by the startThisBy
 * helpers. onCreate and onNewIntent map that status the same way: they pick which button is
 * enabled, mark steps complete, and for LIVE_SUCCESS move on to SignDownActivity and finish. The
 * OCR button opens StartOcrActivity with the shared login bean. The live button fetches a liveness
 * license on a worker thread, and mHandler then opens SignLiveActivity or shows a failure.
 */
package com.quaderia.kinth.checkin.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quaderia.kinth.checkin.R;
import com.quaderia.kinth.checkin.bean.LoginBean;
import com.quaderia.kinth.checkin.ui.base.BaseActivity;
import com.quaderia.kinth.checkin.ui.question.QuestionActivity;
import com.quaderia.kinth.checkin.util.DialogUtil;
import com.quaderia.kinth.checkin.util.HttpUtil;
import com.quaderia.kinth.checkin.util.LogUtils;
import com.quaderia.kinth.checkin.util.StaticValue;
import com.quaderia.kinth.checkin.widget.TitleBar;
import com.megvii.licensemanager.Manager;
import com.megvii.livenessdetection.LivenessLicenseManager;
import com.megvii.livenesslib.util.ConUtil;

public class SignConfirmActivity extends BaseActivity {

    public static final int REQUEST_LIVE = 1;
    private Button   bnLive;
    private TextView textOcr;
    private TextView textLive;
    private String   uuid;
    private boolean  mBackKeyPressed;
    private Button   bnOcr;
    private TitleBar titleBar;
    /**
     * Created during instance initialization on the main thread, so it runs messages there. The
     * license thread sends 1 when a cached license is valid and 2 when it is not.
     */
    Handler mHandler = new Handler() {
        @Override public void handleMessage(Message msg) {
            // Closes the authorization progress dialog opened by network before acting on the
            // result.
            hideProgressDialog();
            switch (msg.what) {
                case 1:
                    Intent intent = new Intent(context, SignLiveActivity.class);
                    startActivity(intent);

                    hideProgressDialog();
                    break;
                case 2:
                    hideProgressDialog();
                    // On failure the progress dialog is reopened with the failure text as its
                    // title, which replaces the plain dismissal.
                    showProgressDialog("授权失败", "请重试");
                    break;
            }
        }
    };
    private LoginBean    loginBean;
    private HttpUtil     httpUtil;
    private String       worker_no;

    /**
     * The buttons and texts are used right after super.onCreate, so they must already be bound by
     * then.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        SignStatus type;
        // With no "type" extra, as when entered through startThis, the buttons keep their layout
        // defaults.
        if ((type = (SignStatus) intent.getSerializableExtra("type")) != null) {
            switch (type) {
                // Registration failed, so only the OCR step is offered again.
                case RGR_FAILURE:
                    LogUtils.e("type为：", SignStatus.RGR_FAILURE + "");
                    bnOcr.setEnabled(true);
                    bnLive.setEnabled(false);
                    break;
                // The OCR step is marked complete and only the liveness step can be started.
                case OCR_SUCCESS:
                    LogUtils.e("type为：", SignStatus.OCR_SUCCESS + "");
                    bnOcr.setEnabled(false);
                    bnLive.setEnabled(true);
                    textOcr.setText(R.string.str_complete);
                    break;
                // Both steps are done: the flow goes on to SignDownActivity and this screen
                // closes.
                case LIVE_SUCCESS:
                    LogUtils.e("type为：", SignStatus.LIVE_SUCCESS + "");
                    bnOcr.setEnabled(false);
                    bnLive.setEnabled(false);
                    textLive.setText(R.string.str_complete);
                    SignDownActivity.startMe(this);
                    finish();
                    break;
                // The OCR step stays complete and the liveness step is offered again.
                case LIVE_FAILURE:
                    LogUtils.e("type为：", SignStatus.LIVE_FAILURE + "");
                    textOcr.setText(R.string.str_complete);
                    bnOcr.setEnabled(false);
                    bnLive.setEnabled(true);
                    break;
            }
        }
    }

    /**
     * Handles a new intent delivered to an existing instance with the same mapping as onCreate; a
     * new status value has to be added in both places.
     */
    @Override protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        SignStatus type = (SignStatus) intent.getSerializableExtra("type");
        switch (type) {
            case RGR_FAILURE:
                LogUtils.e("type为：", SignStatus.RGR_FAILURE + "");
                bnOcr.setEnabled(true);
                bnLive.setEnabled(false);
                break;
            case OCR_SUCCESS:
                LogUtils.e("type为：", SignStatus.OCR_SUCCESS + "");
                bnOcr.setEnabled(false);
                bnLive.setEnabled(true);
                textOcr.setText(R.string.str_complete);
                break;
            case LIVE_SUCCESS:
                LogUtils.e("type为：", SignStatus.LIVE_SUCCESS + "");
                bnOcr.setEnabled(false);
                bnLive.setEnabled(false);
                textLive.setText(R.string.str_complete);
                SignDownActivity.startMe(this);
                finish();
                break;
            case LIVE_FAILURE:
                LogUtils.e("type为：", SignStatus.LIVE_FAILURE + "");
                textOcr.setText(R.string.str_complete);
                bnOcr.setEnabled(false);
                bnLive.setEnabled(true);
                break;
        }
    }

    /**
     * Entry without a status. The "loginbean" extra is not read here; initViews takes the bean
     * from StaticValue.
     */
    public static void startThis(Context context, LoginBean loginBean) {
        Intent intent = new Intent(context, SignConfirmActivity.class);
        intent.putExtra("loginbean", loginBean);
        context.startActivity(intent);
    }

    public static void startThisByRgrFailure(Context context) {
        Intent intent = new Intent(context, SignConfirmActivity.class);
        intent.putExtra("type", SignStatus.RGR_FAILURE);
        context.startActivity(intent);
    }

    public static void startThisByOcrSuccess(Context context) {
        Intent intent = new Intent(context, SignConfirmActivity.class);
        intent.putExtra("type", SignStatus.OCR_SUCCESS);
        context.startActivity(intent);
    }

    /**
     * The caller chooses the status, for example LIVE_FAILURE after a failed liveness attempt, so
     * that the live button is offered again.
     */
    public static void startThisByLive(Context context, SignStatus type) {
        Intent intent = new Intent(context, SignConfirmActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override public int getLayoutId() {
        return R.layout.activity_sign_confirm;
    }

    /**
     * Binds the views and listeners and reads the device UUID that network later sends as the
     * license identifier.
     */
    @Override public void initViews() {
        loginBean = StaticValue.getLoginBean();
        httpUtil = new HttpUtil(context);
        bnOcr = (Button) findViewById(R.id.activity_sign_confirm_bn_confirm);
        bnLive = (Button) findViewById(R.id.activity_sign_confirm_bn_live);
        textOcr = (TextView) findViewById(R.id.activity_sign_confirm_text_ocr);
        textLive = (TextView) findViewById(R.id.activity_sign_confirm_text_live);
        titleBar = (TitleBar) findViewById(R.id.activity_sign_titlebar);
        titleBar.setRightImage(R.mipmap.question_icon);
        titleBar.setRightButtonClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                context.startActivity(new Intent(context, QuestionActivity.class));
            }
        });
        // The UUID from the liveness helper library names this device in the license request.
        uuid = ConUtil.getUUIDString(this);
        bnOcr.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                StartOcrActivity.startThis(SignConfirmActivity.this, loginBean);
            }
        });

        // Reads the worker number cached in the "conference" preferences, or an empty string if
        // none is stored.
        SharedPreferences cacheFile = getSharedPreferences("conference", MODE_PRIVATE);
        worker_no = cacheFile.getString("worker_no", "");


        bnLive.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                network();
            }
        });
    }

    /**
     * The license is fetched on a new thread so that the network call stays off the UI thread. The
     * outcome reaches the UI only through mHandler, and a check result of zero or less counts as
     * failure and sends message 2.
     */
    private void network() {

        showProgressDialog("联网授权中", "请稍候");
        new Thread(new Runnable() {
            @Override public void run() {


                Manager manager = new Manager(SignConfirmActivity.this);
                LivenessLicenseManager licenseManager = new LivenessLicenseManager(SignConfirmActivity.this);
                manager.registerLicenseManager(licenseManager);

                // Must run before the cache check, which looks at the license stored by this
                // fetch.
                manager.takeLicenseFromNetwork(uuid);
                if (licenseManager.checkCachedLicense() > 0) {
                    mHandler.sendEmptyMessage(1);
                } else {
                    mHandler.sendEmptyMessage(2);
                }
            }
        }).start();
    }

    /**
     * Opens the liveness screen or shows the failure dialog on the UI thread, giving the same two
     * outcomes as mHandler.
     */
    private void UIAuthState(final boolean isSuccess) {
        runOnUiThread(new Runnable() {
            @Override public void run() {
                if (isSuccess) {
                    Intent intent = new Intent(context, SignLiveActivity.class);
                    startActivity(intent);

                    hideProgressDialog();
                } else {

                    hideProgressDialog();
                    showProgressDialog("授权失败", "请重试");
                }
            }
        });
    }

    @Override public void setupView(Bundle savedInstanceState) {

    }

    public enum SignStatus {//根据标志，来判断入口
        OCR_SUCCESS,
        LIVE_SUCCESS,
        LIVE_FAILURE,
        RGR_FAILURE,
    }

    /**
     * Back asks for confirmation and, if confirmed, finishes the screen and ends the whole
     * process.
     */
    @Override public void onBackPressed() {
        DialogUtil.createConfirmDialog(context, getString(R.string.str_warn), getString(R.string.str_confirm_close),
                                       getString(R.string.str_sure), getString(R.string.str_cancel),
                                       new DialogInterface.OnClickListener() {
                                           @Override public void onClick(DialogInterface dialogInterface, int i) {
                                               dialogInterface.dismiss();
                                               finish();
                                               System.exit(0);

                                           }
                                       }, new DialogInterface.OnClickListener() {
                                           @Override public void onClick(DialogInterface dialogInterface, int i) {
                                               dialogInterface.dismiss();
                                           }
                                       }).show();
    }


}
