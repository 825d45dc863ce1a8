/*
 * Screen for submitting feedback: a list of question types, a free-text box and a submit button,
 * with all loading and submitting handed to QuestionActivityPre. initViews binds the views and
 * creates the presenter, and setupView asks it to load the list. The presenter then calls back
 * through QuestionActivityInter: setAdapter shows the content, and showReLodeView hides it behind
 * the base reload page. On submit, the presenter pulls the typed text and selected type back out
 * through the two getters.
 */
package com.quaderia.kinth.checkin.ui.question;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;

import com.quaderia.kinth.checkin.R;
import com.quaderia.kinth.checkin.adapter.QuestionAdapter;
import com.quaderia.kinth.checkin.ui.base.BaseActivity;
import com.quaderia.kinth.checkin.widget.MyListView;
import com.quaderia.kinth.checkin.widget.TitleBar;

public class QuestionActivity extends BaseActivity implements QuestionActivityInter {

    private TitleBar titleBar;           //自定义标题栏
    private MyListView listView;         //问题列表
    private EditText editText;           //输入框
    private Button bnComit;              //提交按钮

    private QuestionAdapter questionAdapter;  //列表适配器
    /**
     * Assigned only in initViews, so it is null before that runs.
     */
    private QuestionActivityPre pre;      //中介者

    private ScrollView rootView;          //根视图

    @Override
    public int getLayoutId() {
        return R.layout.activity_qestion_reback;
    }

    @Override
    public void initViews() {

        titleBar = (TitleBar) findViewById(R.id.activity_question_titlebar);
        listView = (MyListView) findViewById(R.id.activity_question_listview);
        editText = (EditText) findViewById(R.id.activity_question_edittext);
        bnComit = (Button) findViewById(R.id.activity_question_bn_commit);
        rootView = (ScrollView) findViewById(R.id.activity_question_root_view);

        titleBar.setLeftImage(R.mipmap.back_btn);
        titleBar.setLeftButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QuestionActivity.this.finish();
            }
        });

        // The activity is passed twice: once as the Activity used for HttpUtil and navigation, and
        // once as the view interface the presenter calls back.
        pre = new QuestionActivityPre(QuestionActivity.this, QuestionActivity.this);

        bnComit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pre.bnCommitClick();     //提交反馈
            }
        });
    }

    @Override
    public void setupView(Bundle savedInstanceState) {
        // Uses pre, which initViews assigns, so this must run after initViews.
        pre.getData();   //加载列表数据
    }

    @Override
    public void setAdapter(QuestionAdapter adapter) {
        // Makes the content visible again, undoing the GONE set by showReLodeView when a reload
        // succeeds.
        rootView.setVisibility(View.VISIBLE);
        this.questionAdapter = adapter;
        listView.setAdapter(questionAdapter);
    }

    @Override
    public String getEditTextString() {
        return editText.getText().toString();
    }

    @Override
    public String getQuestionType() {
        // questionAdapter is set only by setAdapter, so this needs the list to have loaded first.
        return questionAdapter.getSelectedType();
    }

    @Override
    public void showReLodeView(OnReloadListener listener) {
        // Hides the whole scrolled content so the base reload view stands alone; the next
        // successful load turns it back on in setAdapter.
        rootView.setVisibility(View.GONE);
        showReLoadView(listener);
    }

    @Override
    public void showProgressDialog(String title, String message, boolean isshow) {
        // Gives the presenter a single call to both show and hide the progress dialog; the title
        // and message matter only when showing.
        if (isshow) {
            showProgressDialog(title, message);
        } else {
            hideProgressDialog();
        }


    }


}
