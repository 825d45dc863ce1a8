/*
 * Confirmation screen shown after a login returns code 1 or 2. It displays the name from the
 * LoginBean held in StaticValue and the worker number saved in preferences. Back returns through
 * the activity, while confirm opens SignConfirmActivity in the mode that matches the code and then
 * finishes the host activity. startThis packs the bean into the arguments and asks the current
 * fragment's host to swap this screen in.
 */
package com.quaderia.kinth.checkin.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quaderia.kinth.checkin.R;
import com.quaderia.kinth.checkin.bean.LoginBean;
import com.quaderia.kinth.checkin.ui.activity.SignConfirmActivity;
import com.quaderia.kinth.checkin.ui.base.BaseFragment;
import com.quaderia.kinth.checkin.ui.base.BaseFragmentInter;
import com.quaderia.kinth.checkin.util.LogUtils;
import com.quaderia.kinth.checkin.util.StaticValue;

public class SignConfirmFragment extends BaseFragment {
    private TextView textName, textNumber;
    private Button bnBack, bnNext;
    private LoginBean loginBean;
    private String worker_no;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_sign_confirm;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        // Reads the global bean, not the "loginbean" argument that startThis stores.
        loginBean = StaticValue.getLoginBean();
        // Empty when no number was saved, leaving only the label text.
        worker_no = StaticValue.getSharedPreferences(getContext()).getString("worker_no", "");
        bnBack = (Button) view.findViewById(R.id.fragment_sign_confirm_bn_back);
        bnNext = (Button) view.findViewById(R.id.fragment_sign_confirm_bn_confirm);
        textName = (TextView) view.findViewById(R.id.fragment_sign_confirm_text_name);
        textNumber = (TextView) view.findViewById(R.id.fragment_sign_confirm_text_number);

        textName.setText(getString(R.string.str_name) + loginBean.getName());
        textNumber.setText(getString(R.string.str_worker_no) + worker_no);

        bnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });
        bnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtils.e("LogBean是未登记，还是已完成登记，但还未完成认证",""+loginBean.getError());
                // Code 1 passes the bean to the normal start, and code 2 starts the live check in
                // its failure state; any other code starts nothing, but the activity still
                // finishes.
                if (loginBean.getError() == 1) {
                    SignConfirmActivity.startThis(getContext(), loginBean);
                }else if(loginBean.getError() == 2){
                    SignConfirmActivity.startThisByLive(getContext(),SignConfirmActivity.SignStatus.LIVE_FAILURE);
                }
                getActivity().finish();
            }
        });
    }

    /**
     * Package-private; the presenter calls it for codes 1 and 2.
     */
    static void startThis(BaseFragmentInter inter, LoginBean loginBean) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("loginbean", loginBean);
        BaseFragment baseFragment = new SignConfirmFragment();
        baseFragment.setArguments(bundle);
        inter.translateFragment(baseFragment);
    }

}
