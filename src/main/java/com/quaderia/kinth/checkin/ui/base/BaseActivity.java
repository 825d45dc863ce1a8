/*
 * Base class for screens: onCreate sets the layout, registers the activity with MyApp and calls
 * initViews then setupView. It implements the shared UI helpers that BaseFragment forwards to: one
 * reusable progress dialog, toasts, fragment replacement, a spinner overlay and a full-screen
 * reload overlay. Both overlays are added to and removed from the window's content frame and
 * tracked in fields, so at most one of each is shown at a time.
 */
package com.quaderia.kinth.checkin.ui.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.quaderia.kinth.checkin.R;
import com.quaderia.kinth.checkin.config.MyApp;
import com.quaderia.kinth.checkin.util.DialogUtil;

import java.util.List;

/**
 * 界面基类：设置布局，记录到 MyApp 的界面集合，先 initViews() 再 setupView()。
 */
public abstract class BaseActivity extends AppCompatActivity implements BaseFragmentInter {

    /**
     * Holds the same object as this, for subclasses and anonymous listeners that need a Context.
     */
    protected Context context;
    /**
     * Simple class name of the concrete subclass, for use as a log tag.
     */
    protected String TAG;
    private ProgressDialog progressDialog;
    private View progressBar;
    private View reloadView;

    public abstract int getLayoutId();

    public abstract void initViews();

    public abstract void setupView(Bundle savedInstanceState);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        context = this;
        TAG = getClass().getSimpleName();
        // Registered so MyApp.finishAllActivities, called from ActivityUtils.finishAllActivity,
        // can close this screen; onDestroy removes it again.
        MyApp.getActivities().add(this);
        // initViews runs before setupView, so view fields are bound when setupView reads
        // savedInstanceState.
        initViews();
        setupView(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        MyApp.getActivities().remove(this);
        // Dismissing here keeps a dialog that is still showing from outliving its window.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * 同一个进度框，再次调用时只更新标题和内容
     */
    @Override
    public void showProgressDialog(String title, String message) {
        // The first call creates the dialog through DialogUtil; later calls reuse it, so each
        // activity has at most one progress dialog.
        if (progressDialog == null) {
            progressDialog = DialogUtil.createProgressDialog(this, title, message);
        } else {
            progressDialog.setTitle(title);
            progressDialog.setMessage(message);
        }
        progressDialog.show();
    }

    @Override
    public void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * 用新的 fragment 替换当前显示的 fragment，返回键可回到上一个
     */
    @Override
    public void translateFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        List<Fragment> fragments = fragmentManager.getFragments();
        // Uses the id of the last fragment in the manager's list as the container; with no
        // fragment added yet get(-1) throws, so a fragment must already be showing.
        int containerId = fragments.get(fragments.size() - 1).getId();
        fragmentManager.beginTransaction()
                .replace(containerId, fragment)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void showProgressBar() {
        // Repeated calls are ignored until hideProgressBar clears the field, so only one spinner
        // is ever on screen.
        if (progressBar == null) {
            progressBar = new ProgressBar(this);
            addOverContent(progressBar, Gravity.CENTER);
        }
    }

    @Override
    public void hideProgressBar() {
        // Calling this with no spinner shown does nothing, since removeFromContent skips null.
        removeFromContent(progressBar);
        progressBar = null;
    }

    /**
     * 在内容上盖一层重新加载的界面，点击按钮后移除并回调 onReload()
     */
    @Override
    public void showReLoadView(final OnReloadListener onReloadListener) {
        // Drops any earlier reload layer first, so repeated calls never stack overlays.
        removeFromContent(reloadView);
        FrameLayout layout = new FrameLayout(this);
        layout.setBackgroundColor(Color.WHITE);
        // Being clickable makes the white layer take touches, so the content underneath cannot be
        // tapped.
        layout.setClickable(true);
        Button button = new Button(this);
        button.setText("重新加载");
        layout.addView(button, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The layer is removed and the field cleared before onReload runs, so a callback
                // that shows a new reload view keeps it.
                removeFromContent(reloadView);
                reloadView = null;
                onReloadListener.onReload();
            }
        });
        reloadView = layout;
        addOverContent(layout, Gravity.FILL);
    }

    public void showMessageDialog(String message) {
        // Built with DialogUtil, so back and outside taps do not close it; only the confirm button
        // does.
        DialogUtil.createMessageDialog(this, "提醒", message, getString(R.string.str_sure),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    private void addOverContent(View view, int gravity) {
        // android.R.id.content is the frame holding the layout from setContentView, so views added
        // here draw above it at full size.
        ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
        content.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, gravity));
    }

    private void removeFromContent(View view) {
        if (view != null) {
            ((ViewGroup) findViewById(android.R.id.content)).removeView(view);
        }
    }

    public interface OnReloadListener {
        void onReload();
    }
}
