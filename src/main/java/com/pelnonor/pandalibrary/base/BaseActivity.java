/*
 * Base screen for the app's activities. onCreate makes the status bar transparent with the layout
 * drawn under it, inflates the subclass layout and binds ButterKnife views. It then creates and
 * attaches an optional MVP presenter, runs initView, and registers a local receiver for the
 * no_network broadcast. onDestroy detaches the presenter, unregisters the receiver and unbinds the
 * views. Two loading indicators are offered: the MProgressDialog helpers, and the managed dialog
 * 254 that onCreateDialog builds from progressMessage.
 */
package com.pelnonor.pandalibrary.base;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.maning.mndialoglibrary.MProgressDialog;
import com.pelnonor.core.mvp.BasePresenter;
import com.pelnonor.core.mvp.BaseView;
import com.pelnonor.pandalibrary.R;
import com.pelnonor.pandalibrary.common.utils.StatusBarUtil;

public abstract class BaseActivity extends AppCompatActivity implements BaseView {

    // Storage Permissions variables
    protected static String[] permissions = new String[]{
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"};
    protected static int flag = 1;
    /**
     * Action of the local broadcast that makes each BaseActivity between onCreate and onDestroy
     * show the NetworkErrorReceiver toast.
     */
    public static String noNetworkAction = "no_network";
    public Unbinder unbinder;
    public String tag = "BaseActivity";
    private String progressTitle;
    private String progressMessage;
    /**
     * Holds the last dialog built by onCreateDialog; for an id other than 254 or 255 the previous
     * dialog is returned again.
     */
    private Dialog dialog;
    protected ViewModelProvider viewModelProvider;
    private NetworkErrorReceiver networkReceiver;
    private BasePresenter mPresenter;

    private DialogInterface.OnCancelListener cancelListener = (dialogInterface) -> onDialogCancel(dialogInterface);

    private void onDialogCancel(DialogInterface dialogInterface) {
        onProgressCancelled();
    }

    /**
     * Empty hook; override it to react when the user cancels progress dialog 255.
     */
    protected void onProgressCancelled() {

    }

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract BasePresenter createPresenter();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            /*
             * Disabling FLAG_TRANSLUCENT_STATUS and FLAG_TRANSLUCENT_NAVIGATION
             * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set in order to repaint the
             * background with a solid color.
             */
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

            // 布局延伸到状态栏下方
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // The second setSystemUiVisibility call below replaces the earlier flags rather than
            // adding to them, so only LIGHT_STATUS_BAR and LAYOUT_FULLSCREEN stay set.
            window.setStatusBarColor(Color.TRANSPARENT);

            /*
             * 设置状态栏的文字颜色
             */
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WindowManager.LayoutParams localLayoutParams = getWindow().getAttributes();
            // On KitKat the flag is ORed into the existing window flags, so flags already set are
            // kept.
            localLayoutParams.flags = 67108864 | localLayoutParams.flags;
        }
        setupStatusBar();
        // Must precede ButterKnife.bind and initView, which look up views in this layout.
        setContentView(getLayoutId());
        // 绑定 ButterKnife
        unbinder = ButterKnife.bind(this);
        //绑定 MVP时
        BasePresenter presenter = mPresenter = createPresenter();
        // The presenter is attached before initView so subclasses can use it there; a null from
        // createPresenter means the screen has no presenter.
        if (presenter != null) presenter.attachView(this);
        initView();
        // ViewModel
        if (viewModelProvider == null) {
            // Created after initView, so viewModelProvider is still null inside initView unless a
            // subclass sets it.
            viewModelProvider = new ViewModelProvider(this);
        }
        registerNetworkReceiver();
    }

    @Override
    public void onLowMemory() {
        System.gc();
        super.onLowMemory();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * if you override this method,you must invoke it!
     * don't do it like this: super.startActivityForResult(intent,0xxx),
     * else will cause don't has anim.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // The enter animation is applied right after the start request, with no exit animation for
        // this screen.
        super.startActivityForResult(intent, requestCode);
        // Activity的启动动画
        overridePendingTransition(R.anim.common_all_activity_anim_enter, 0);
    }

    @Override
    protected void onDestroy() {
        // Dismisses the MProgressDialog before the window goes away.
        if (MProgressDialog.isShowing()) {
            dismissProgress();
        }
        //解绑定 MVP时
        BasePresenter presenter = mPresenter;
        if (presenter != null) presenter.detachView();
        // Pairs with registerNetworkReceiver in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(networkReceiver);
        // 解绑定 ButterKnife
        unbinder.unbind();
        super.onDestroy();
    }

    /**
     * if you override this method,you must invoke it!
     * don't do it like this: super.finish(),
     * else will cause don't has anim.
     */
    @Override
    public void finish() {
        super.finish();
        // Activity退出动画
        overridePendingTransition(0, R.anim.common_all_activity_back_exit);
    }

    /**
     * 跳转Activity，已经添加了跳转动画
     *
     * @param destinationCls Class<?>
     */
    public void navigateTo(Class<?> destinationCls) {
        // The Bundle version already calls startActivity; the enter animation is then set on top
        // of it.
        navigateTo(destinationCls, null);
        overridePendingTransition(R.anim.common_all_activity_anim_enter, 0);
    }

    /**
     * @param destinationCls Class<?>
     * @param args           Bundle
     */
    public void navigateTo(Class<?> destinationCls, Bundle args) {
        Intent intent = new Intent();
        intent.setClass(this, destinationCls);
        if (args != null) {
            intent.putExtras(args);
        }
        startActivity(intent);
    }

    /**
     * Its signature matches View.OnClickListener, so initCommonView can pass it as a method
     * reference.
     */
    public void back(View view){
        finish();
    }

    /**
     * The common title bar (rl_common_action_bar): its back button closes the screen.
     */
    protected void initCommonView() {
        // Throws if the layout has no btn_back view, so call it only after setContentView with a
        // layout that includes the common title bar.
        findViewById(R.id.btn_back).setOnClickListener(this::back);
    }

    /**
     * 关闭加载框
     */
    protected void dismissProgress() {
        MProgressDialog.dismissProgress();
    }

    /**
     * 显示加载框
     */
    protected void showProgress() {
        MProgressDialog.showProgress(this);
    }

    /**
     * 显示加载框
     * @param msg
     */
    protected void showProgress(String msg) {
        MProgressDialog.showProgress(this, msg);
    }

    protected void showLoadingDialog() {
        if (isFinishing()) {
            return;
        }
        // Dialog 254 is built by onCreateDialog on its first show and reused until
        // dismissLoadingDialog removes it.
        showDialog(254);
    }

    protected void showLoadingDialog(String hintText) {
        if (isFinishing()) {
            return;
        }
        // The message is kept, so a later showLoadingDialog() without text reuses it. It shows
        // only when dialog 254 is built again, because a dialog that already exists keeps its
        // text.
        progressMessage = hintText;
        showDialog(254);
    }

    protected void dismissLoadingDialog() {
        // The try is needed because dismissDialog throws when dialog 254 was never shown.
        // removeDialog makes the next show build a new dialog with the current message.
        synchronized (BaseActivity.this) {
            try {
                dismissDialog(254);
                removeDialog(254);
            } catch (Exception e) {
            }
        }
    }

    /**
     * 设置状态栏
     */
    protected void setupStatusBar() {
        StatusBarUtil.setStatusBarMode(this, StatusBarUtil.getStatusBarMode(this));
    }

    // 254: 加载框, 255: 进度框
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 254:
                dialog = createLoadingDialog();
                break;
            case 255:
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setCancelable(false);
                // The back key does not cancel it, but a touch outside does, and that fires
                // cancelListener.
                progressDialog.setCanceledOnTouchOutside(true);
                progressDialog.setOnCancelListener(cancelListener);
                progressDialog.setTitle(progressTitle);
                progressDialog.setMessage(progressMessage);
                dialog = progressDialog;
                break;
            default:
                break;
        }
        return dialog;
    }


    protected void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    private void registerNetworkReceiver() {
        networkReceiver = new NetworkErrorReceiver();
        LocalBroadcastManager.getInstance(this).registerReceiver(networkReceiver, new IntentFilter(noNetworkAction));
    }

    private Dialog createLoadingDialog() {
        View view = View.inflate(this, R.layout.include_progress_view, null);
        if (!TextUtils.isEmpty(progressMessage)) {
            TextView tvShow = view.findViewById(R.id.tv_show);
            tvShow.setText(progressMessage);
        }
        RelativeLayout rllLoading = view.findViewById(R.id.rll_wheel_loading);
        Dialog loadingDialog = new Dialog(this, R.style.MNCustomDialog);// 创建自定义样式dialog
        // Touches outside do not cancel it, and no cancel listener is set, so a back-key cancel
        // never reaches onProgressCancelled.
        loadingDialog.setCancelable(true); // 可以用“返回键”取消
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setContentView(view);// 设置布局
        return loadingDialog;
    }


}
