/*
 * Gets the face-liveness SDK licensed before liveness detection starts. initViews builds a device
 * UUID, saves it in shared preferences and asks for the camera permission. Once the permission is
 * granted, netWorkWarranty fetches a license over the network on a worker thread and reports back
 * through mHandler, which opens LivenessActivity on success or shows a failure dialog. A refused
 * permission or a failed license ends in the reload view, whose callback starts again from the
 * permission request.
 */
package com.quaderia.kinth.checkin.ui.face_registe;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;

import com.quaderia.kinth.checkin.R;
import com.quaderia.kinth.checkin.ui.base.BaseActivity;
import com.quaderia.kinth.checkin.util.DialogUtil;
import com.quaderia.kinth.checkin.util.RequestPermission;
import com.quaderia.kinth.checkin.util.StaticValue;
import com.megvii.licensemanager.Manager;
import com.megvii.livenessdetection.LivenessLicenseManager;
import com.megvii.livenesslib.util.ConUtil;

public class LivenessLoadingActivity extends BaseActivity {
    private String uuid;

    @Override
    public int getLayoutId() {
        return R.layout.activity_liveness_loading;
    }

    @Override
    public void setupView(Bundle savedInstanceState) {

    }

    @Override
    public void initViews() {
        // uuid must be set before requestBasicPermission runs, because netWorkWarranty sends it
        // when fetching the license.
        uuid = ConUtil.getUUIDString(this);
        StaticValue.getSharedPreferences(this).edit().putString("uuid", uuid).apply();
        requestBasicPermission();
    }

    private void requestBasicPermission() {
        // Request code 1 here must match case 1 in onRequestPermissionsResult.
        RequestPermission.askPermission(this, Manifest.permission.CAMERA, 1, new RequestPermission.OnPermissionListener() {
            @Override
            public void onSuccess(int requestCode) {
                netWorkWarranty();
            }

            @Override
            public void onFailure(String msg) {
                DialogUtil.createMessageDialog(LivenessLoadingActivity.this,
                        "请求权限失败", msg + "请在设置-应用-" + StaticValue.getApplicationName(LivenessLoadingActivity.this) + "-权限 里面开启权限  相机 ", "确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                showReloadView();
                            }
                        }).show();
            }
        });
    }

    private void netWorkWarranty() {
        // The progress dialog shown here is hidden at the top of handleMessage, which both
        // messages sent by the worker thread reach.
        showProgressDialog("联网授权中", "请稍候");
        // The license request runs on its own thread, so the network call stays off the main
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Manager manager = new Manager(LivenessLoadingActivity.this);
                LivenessLicenseManager licenseManager = new LivenessLicenseManager(LivenessLoadingActivity.this);
                manager.registerLicenseManager(licenseManager);
                manager.takeLicenseFromNetwork(uuid);
                // A checkCachedLicense result above zero counts as success and sends message 1;
                // zero or below sends message 2.
                if (licenseManager.checkCachedLicense() > 0)
                    mHandler.sendEmptyMessage(1);
                else
                    mHandler.sendEmptyMessage(2);
            }
        }).start();
    }

    /**
     * Created as a field on the main thread, so messages from the worker thread are handled there,
     * where hiding the dialog, starting activities and showing dialogs are allowed.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            hideProgressDialog();
            switch (msg.what) {
                case 1:
                    startActivity(new Intent(LivenessLoadingActivity.this, LivenessActivity.class));
                    // Finishing drops the loading screen, so pressing back from LivenessActivity
                    // does not return here.
                    finish();
                    break;
                case 2:
                    DialogUtil.createMessageDialog(context, "提醒", "联网授权失败！请检查网络或找服务商", "确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            showReloadView();
                            dialog.dismiss();
                        }
                    }).show();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Case 1 is the camera request; any other code shows the reload view and passes the result
        // to the superclass.
        switch (requestCode) {
            case 1:
                // An empty result array, as when the request is interrupted, counts as denied.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    netWorkWarranty();
                } else {
                    DialogUtil.createMessageDialog(this, "请求权限失败", "请在设置-应用-" + StaticValue.getApplicationName(this) + "-权限 里面开启权限  相机,否则将无法使用", "确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    showReloadView();
                                    dialog.dismiss();
                                }
                            }
                    ).show();
                }
                break;
            default:
                showReloadView();
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Reload restarts the whole flow at the permission request, so a later grant leads to a new
     * license attempt.
     */
    void showReloadView() {

        showReLoadView(new OnReloadListener() {
            @Override
            public void onReload() {
                requestBasicPermission();
            }
        });
    }
}
