/*
 * View contract the presenter drives: it pushes in the list adapter, reads back the typed text and
 * selected type, and shows messages, a progress dialog or a reload page.
 */
package com.quaderia.kinth.checkin.ui.question;

import com.quaderia.kinth.checkin.adapter.QuestionAdapter;
import com.quaderia.kinth.checkin.ui.base.BaseActivity;

public interface QuestionActivityInter {


    //设置数据
    void setAdapter(QuestionAdapter adapter);

    String getEditTextString();

    String getQuestionType();

    //显示信息
    void showMessageDialog(String message);

    /**
     * boolean  true 显示   false  关闭
     * **/
    void showProgressDialog(String title,String message, boolean isShow);

    /**显示重新加载页面**/
    void showReLodeView(BaseActivity.OnReloadListener listener);
}
