/*
 * Compares the installed versionName with the version the update endpoint returns and, when they
 * differ, offers the download link in a dialog. A progress dialog is shown and hidden only when
 * the context is a BaseActivity. Every exit path calls updateFinish when the context implements
 * IUpdate, so a waiting caller can carry on: same version, server error, bad or null JSON, network
 * failure, missing package info, an unknown isForce value, or after either dialog button. Choosing
 * to update finishes all activities and opens downloadHref with an ACTION_VIEW intent.
 */
package com.quaderia.kinth.checkin.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import com.quaderia.kinth.checkin.ui.activity.IUpdate;
import com.quaderia.kinth.checkin.ui.base.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckUpdateUtil {
    public static final String CHECK_UPDATE = "https://www.pgyer.com/YOUR_APP_KEY";

    /**
     * context must be able to host dialogs and start activities, since it is used for both below.
     */
    public static void checkUpdate(final Context context, HttpUtil httpUtil) {
        if (context instanceof BaseActivity) {
            LogUtils.e("检测新版本", "第一次出现");
            ((BaseActivity) context).showProgressDialog("检测更新", "请稍候...");
            LogUtils.e("检测新版本", "我又出现了" + context.toString());
        }

        //访问接口判断版本号，结束时都回调updateFinish()

        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            // Captured as final so the async callback can compare against it.
            final String currentVersion = packageInfo.versionName;
            httpUtil.CheckUpdate(new HttpBase.JsonObjectListener() {
                @Override
                public void OnSuccess(final JSONObject json) {

                    // Hides the progress dialog before any branch, so it is gone even if parsing
                    // throws.
                    if (context instanceof BaseActivity) {
                        LogUtils.e("检测新版本", "我被隐藏了" + context.toString());

                        ((BaseActivity) context).hideProgressDialog();
                    }

                    if (json != null) {
                        try {
                            if (json.getInt("error") == 0) {
                                // Plain string inequality: any difference counts as an update,
                                // including an older server version. For example, server "1.2.0"
                                // against installed "1.2" prompts.
                                if (!json.getString("version").equals(currentVersion)) {

                                    //isForce为1时强制更新，为0时可稍后更新
                                    if (json.getInt("isForce") == 1) {
                                        DialogUtil.createMessageDialog(context, "版本更新", "新版本：" + json.getString("version") + "\n" + json.getString("description"), "马上更新", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // All activities are finished before the browser
                                                // intent is started from the same context.
                                                ActivityUtils.finishAllActivity();
                                                // downloadHref is read with opt from the captured
                                                // json when the button is clicked, not when the
                                                // response arrives.
                                                Uri uri = Uri.parse(json.opt("downloadHref").toString());
                                                LogUtils.e("更新版本的url字符串", json.opt("downloadHref").toString());
                                                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                                                context.startActivity(it);
                                                if (context instanceof IUpdate) {
                                                    ((IUpdate) context).updateFinish();
                                                }
                                            }
                                        }).show();
                                    } else if (json.getInt("isForce") == 0) {
                                        DialogUtil.createConfirmDialog(context, "版本更新", "新版本：" + json.getString("version") + "\n" + json.getString("description"), "马上更新", "稍后更新", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                ActivityUtils.finishAllActivity();
                                                Uri uri = Uri.parse(json.opt("downloadHref").toString());
                                                LogUtils.e("更新版本的url字符串", json.opt("downloadHref").toString());
                                                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                                                context.startActivity(it);
                                                // Only the optional dialog dismisses itself
                                                // explicitly; the forced dialog's handler does not
                                                // call dismiss.
                                                dialog.dismiss();
                                                if (context instanceof IUpdate) {
                                                    ((IUpdate) context).updateFinish();
                                                }
                                            }
                                        }, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                if (context instanceof IUpdate) {
                                                    ((IUpdate) context).updateFinish();
                                                }
                                            }
                                        }).show();
                                    } else {
                                        if (context instanceof IUpdate) {
                                            ((IUpdate) context).updateFinish();
                                        }
                                    }
                                } else {
                                    if (context instanceof IUpdate) {
                                        ((IUpdate) context).updateFinish();
                                    }
                                }
                            } else {
                                // A non-zero error shows the server's message as a toast and then
                                // finishes without prompting.
                                Toast.makeText(context, json.getString("message"), Toast.LENGTH_SHORT).show();
                                if (context instanceof IUpdate) {
                                    ((IUpdate) context).updateFinish();
                                }
                            }
                        } catch (JSONException e) {
                            // A missing key or wrong type (error, version, isForce, description or
                            // message) ends the check silently.
                            if (context instanceof IUpdate) {
                                ((IUpdate) context).updateFinish();
                            }
                        }
                    } else {
                        if (context instanceof IUpdate) {
                            ((IUpdate) context).updateFinish();
                        }
                    }

                }

                @Override
                public void OnFailure(HttpBase.ErrorReson errorReson) {
                    // On network failure, the progress dialog is hidden and updateFinish is called
                    // before the error dialog appears.
                    if (context instanceof BaseActivity) {
                        ((BaseActivity) context).hideProgressDialog();
                    }
                    if (context instanceof IUpdate) {
                        ((IUpdate) context).updateFinish();
                    }

                    if (context instanceof BaseActivity) {
                        ((BaseActivity) context).showMessageDialog("检查更新失败。请检查您的网络情况。");
                    }

                }
            });

        } catch (PackageManager.NameNotFoundException e) {

            // Raised only if the app cannot look up its own package; the cleanup matches the
            // network failure path, and the message includes the exception text.
            if (context instanceof BaseActivity) {
                ((BaseActivity) context).hideProgressDialog();
            }
            if (context instanceof IUpdate) {
                ((IUpdate) context).updateFinish();
            }

            e.printStackTrace();
            if (context instanceof BaseActivity) {
                ((BaseActivity) context).showMessageDialog("获取当前应用版本号路径异常，请联系开发人员" + e.toString());
            }
        }


    }
}
