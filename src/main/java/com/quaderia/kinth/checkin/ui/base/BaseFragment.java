/*
 * Base class for fragments: onCreateView inflates the layout and hands it to initView. Each shared
 * UI helper is forwarded to the host activity, so dialogs, overlays and fragment changes all go
 * through that BaseActivity's single fields.
 */
package com.quaderia.kinth.checkin.ui.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment 基类：加载布局后调用 initView()，界面操作交给所在的 BaseActivity。
 */
public abstract class BaseFragment extends Fragment implements BaseFragmentInter {

    protected abstract int getLayoutId();

    protected abstract void initView(View view, Bundle savedInstanceState);

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(getLayoutId(), container, false);
        initView(view, savedInstanceState);
        return view;
    }

    private BaseActivity getBaseActivity() {
        // Precondition: the fragment is attached to a BaseActivity; before attaching,
        // getActivity() is null and each helper throws NullPointerException, and any other host
        // fails the cast.
        return (BaseActivity) getActivity();
    }

    @Override
    public void showProgressDialog(String title, String message) {
        getBaseActivity().showProgressDialog(title, message);
    }

    @Override
    public void hideProgressDialog() {
        getBaseActivity().hideProgressDialog();
    }

    @Override
    public void showToast(String message) {
        getBaseActivity().showToast(message);
    }

    @Override
    public void translateFragment(Fragment fragment) {
        getBaseActivity().translateFragment(fragment);
    }

    @Override
    public void showProgressBar() {
        getBaseActivity().showProgressBar();
    }

    @Override
    public void hideProgressBar() {
        getBaseActivity().hideProgressBar();
    }

    @Override
    public void showReLoadView(BaseActivity.OnReloadListener onReloadListener) {
        getBaseActivity().showReLoadView(onReloadListener);
    }
}
