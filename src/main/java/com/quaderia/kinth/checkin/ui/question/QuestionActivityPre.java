/*
 * Loads the question list and submits feedback for the question screen, talking to the view only
 * through QuestionActivityInter. getData shows a progress dialog, calls HttpUtil.QuestionList, and
 * either hands a new QuestionAdapter to the view or shows the message and a reload page whose
 * listener calls getData again. bnCommitClick reads the type and text from the view, posts them
 * with the login openid and machine id, and on success opens QuestionSuccess and finishes the host
 * Activity.
 */
package com.quaderia.kinth.checkin.ui.question;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.quaderia.kinth.checkin.adapter.QuestionAdapter;
import com.quaderia.kinth.checkin.bean.LoginBean;
import com.quaderia.kinth.checkin.bean.QuestionBean;
import com.quaderia.kinth.checkin.ui.base.BaseActivity;
import com.quaderia.kinth.checkin.util.HttpBase;
import com.quaderia.kinth.checkin.util.HttpUtil;
import com.quaderia.kinth.checkin.util.LogUtils;
import com.quaderia.kinth.checkin.util.StaticValue;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestionActivityPre {

    private String TAG = getClass().getSimpleName();

    private Activity context;
    private QuestionActivityInter inter;          //视图接口
    private HttpUtil httpUtil;

    public QuestionActivityPre(Activity context, QuestionActivityInter inter) {
        this.context = context;
        this.inter = inter;
        this.httpUtil = new HttpUtil(context);
    }


    public void getData() {

        // On every callback path below, the dialog is closed with isShow false; only that flag
        // matters there, not the title.
        inter.showProgressDialog("问题加载中", "请稍候", true);

        httpUtil.QuestionList(new HttpBase.JsonObjectListener() {

            @Override
            public void OnSuccess(JSONObject jsonObject) {

                QuestionBean questionBean = new Gson().fromJson(jsonObject.toString(), QuestionBean.class);

                // An error of 0 means success; any other value is shown as the server's message
                // and offers a reload.
                if (questionBean.getError() == 0) {

                    inter.setAdapter(new QuestionAdapter(context, questionBean.getQuestions()));
                } else {

                    inter.showMessageDialog(questionBean.getMessage());
                    // The reload listener calls getData again, so each retry repeats the full
                    // load, progress dialog included.
                    inter.showReLodeView(new BaseActivity.OnReloadListener() {
                        @Override
                        public void onReload() {
                            getData();
                        }
                    });
                }
                inter.showProgressDialog("加载中", "请稍候", false);

            }

            @Override
            public void OnFailure(HttpBase.ErrorReson errorReson) {

                inter.showMessageDialog(errorReson.getMsg());

                // On network failure, the dialog is closed before the reload page is shown.
                inter.showProgressDialog("加载中", "请稍候", false);
                inter.showReLodeView(new BaseActivity.OnReloadListener() {
                    @Override
                    public void onReload() {
                        getData();
                    }
                });

            }
        });


    }

    public void bnCommitClick() {

        inter.showProgressDialog("提交问题中", "请稍候", true);

        String type = inter.getQuestionType();
        String text = inter.getEditTextString();

        LogUtils.e(TAG, "type:" + type + "   text:" + text);

        // Submission is refused only when both the type and the text are empty; a selected type
        // with no text, or text with no type, is still sent.
        if (TextUtils.isEmpty(type) && TextUtils.isEmpty(text)) {
            inter.showProgressDialog("加载中", "请稍候", false);
            inter.showMessageDialog("输入不能为空！");
        } else {
            // Takes the login held in StaticValue, so a user must have logged in before this
            // screen submits.
            final LoginBean bean = StaticValue.getLoginBean();

            httpUtil.QuestionCommit(bean.getOpenid(), StaticValue.getMachinId(context), type, text, new HttpBase.JsonObjectListener() {


                @Override
                public void OnSuccess(JSONObject jsonObject) {

                    inter.showProgressDialog("加载中", "请稍候", false);
                    try {
                        if (jsonObject.getInt("error") == 0) {
                            // Opens the success screen and finishes this one, so Back does not
                            // return to the filled-in form.
                            context.startActivity(new Intent(context, QuestionSuccess.class));
                            context.finish();
                        } else {
                            inter.showMessageDialog(jsonObject.getString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Reached when the response lacks an int "error" key, or lacks "message"
                        // on the error path.
                        inter.showMessageDialog("服务器返回错误数据");
                    }

                }

                @Override
                public void OnFailure(HttpBase.ErrorReson errorReson) {

                    inter.showProgressDialog("加载中", "请稍候", false);
                    // Transport failures show the code and message joined by a comma, for example
                    // "500,Server Error".
                    inter.showMessageDialog(errorReson.getCode() + "," + errorReson.getMsg());
                }
            });

        }
    }


}
