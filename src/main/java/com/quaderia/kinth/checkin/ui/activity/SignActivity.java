/*
 * Entry screen of the sign-in flow. On init it asks for the phone-state permission with request
 * code 1. On a fresh start it places an InputNumberFragment in its root container. The permission
 * outcome is reported by dialogs from two places: the RequestPermission listener's failure
 * callback, and onRequestPermissionsResult for code 1. Any other request code is passed on to the
 * superclass.
 */
package com.quaderia.kinth.checkin.ui.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.quaderia.kinth.checkin.R;
import com.quaderia.kinth.checkin.ui.base.BaseActivity;
import com.quaderia.kinth.checkin.ui.fragment.InputNumberFragment;
import com.quaderia.kinth.checkin.util.DialogUtil;
import com.quaderia.kinth.checkin.util.RequestPermission;
import com.quaderia.kinth.checkin.util.StaticValue;

public class SignActivity extends BaseActivity {

    enum PostResult {
        OCR_SUCCESS, OCR_FAILURE
    }

    @Override public int getLayoutId() {
        return R.layout.activity_sign;
    }

    @Override public void initViews() {
        // Request code 1 must match the case handled in onRequestPermissionsResult. The permission
        // covers the device ID that SignDownActivity later reads through TelephonyManager.
        RequestPermission.askPermission(this, Manifest.permission.READ_PHONE_STATE, 1,
                                        new RequestPermission.OnPermissionListener() {
                                            // A grant needs no action here; the result dialog
                                            // comes from onRequestPermissionsResult.
                                            @Override public void onSuccess(int requestCode) {

                                            }

                                            // The listener's message is followed by the settings
                                            // path to this app's permissions, built from the
                                            // application name.
                                            @Override public void onFailure(String message) {

                                                DialogUtil.createMessageDialog(SignActivity.this, "请求权限失败",
                                                                               message + "请在设置-应用-" + StaticValue
                                                                                       .getApplicationName(SignActivity.this) + "-权限 里面开启权限 允许获取手机识别码",
                                                                               "确定",
                                                                               new DialogInterface.OnClickListener() {
                                                                                   @Override
                                                                                   public void onClick(DialogInterface dialogInterface,
                                                                                                       int i) {
                                                                                       dialogInterface.dismiss();
                                                                                   }
                                                                               }).show();
                                            }
                                        });
    }

    @Override public void setupView(Bundle savedInstanceState) {
        // A recreated activity gets its fragment back from the saved state, so it is added only once.
        if (savedInstanceState != null) {
            return;
        }
        android.support.v4.app.FragmentManager fragmentManager = getSupportFragmentManager();
        // The fragment is added, not replaced, into the container; the guard above keeps a
        // recreated activity from stacking a second copy.
        android.support.v4.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setTransition(android.support.v4.app.FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        transaction.add(R.id.activity_sign_fragment_root, new InputNumberFragment());
        transaction.commit();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1:
                // An empty result array, as happens when the request is interrupted, counts as a
                // denial and takes the failure dialog.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    DialogUtil.createMessageDialog(this, "请求权限成功", "现在已可以登录", "确定",
                                                   new DialogInterface.OnClickListener() {
                                                       @Override public void onClick(DialogInterface dialogInterface, int i) {
                                                           dialogInterface.dismiss();
                                                       }
                                                   }).show();

                } else {
                    DialogUtil.createMessageDialog(this, "请求权限失败",
                                                   "请在设置-应用-" + StaticValue.getApplicationName(this) + "-权限 里面开启允许获取手机识别码,否则将无法登录",
                                                   "确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            }).show();


                }
                break;
            default:
                // Request codes other than 1 are left to the superclass.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


}
