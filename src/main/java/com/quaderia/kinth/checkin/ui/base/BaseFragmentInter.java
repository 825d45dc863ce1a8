/*
 * Contract for UI actions a fragment can ask of its host: progress dialog and bar, toasts,
 * fragment swapping and a reload view.
 */
package com.quaderia.kinth.checkin.ui.base;

import android.support.v4.app.Fragment;

public interface BaseFragmentInter {
    void showProgressDialog(String title, String message);

    void hideProgressDialog();

    void showToast(String message);

    void translateFragment(Fragment fragment);

    void showProgressBar();

    void hideProgressBar();

    void showReLoadView(BaseActivity.OnReloadListener onReloadListener);
}
