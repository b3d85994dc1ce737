/*
 * Abstract base for chat input extension panels: it runs subclass hooks at fixed lifecycle points
 * and passes panel requests to a controller Handler. onCreate hands the arguments to
 * initCustomData, onCreateView takes the panel from initView, and onViewCreated calls
 * initListener. initData runs in onActivityCreated or in a later setUserVisibleHint(true), and
 * only when the view is attached and mNeedRefreshData is set. The controller Handler and input
 * EditText come from setChatArguments and are shared with subclasses; sendInfoToController drops
 * requests while no Handler is set. onDestroy clears both references and then calls recycle.
 */
package cn.lorrolor.chatoperator.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import cn.lorrolor.network.imInf.utils.NLogger.NLogger;
import cn.lorrolor.utils.common.XNScreenTool;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

/**
 * 聊天窗口 扩展功能 基类<br/>
 * 继承此类实现扩展功能布局
 */
public abstract class BaseChatExtensionFragment extends Fragment implements IChatOperatorEvent {

    /**
     * 存放隐藏状态
     */
    private static final String STATE_SAVE_IS_HIDDEN = "STATE_SAVE_IS_HIDDEN";

    /**
     * 与人通话时用户类型
     */
    protected static final int USER_TYPE_HUM = 100;
    /**
     * 与机器人通话时用户类型
     */
    protected static final int USER_TYPE_ROBOT = USER_TYPE_HUM + 100;

    /**
     * 用户类型
     */
    protected int mUserType = USER_TYPE_HUM;

    /**
     * Set from the inflater's context in onCreateView; onActivityCreated falls back to the
     * application context only when it is still null.
     */
    protected Context mContext;
    /**
     * Becomes true in onActivityCreated; until then setUserVisibleHint never calls initData.
     */
    protected boolean mViewHasAttached = false;

    /**
     * 发送控制信息
     */
    protected Handler mControlHandler;

    /**
     * 输入区域EditText
     */
    protected EditText mEditTextToControl;
    /**
     * 为{@code true}时在可见后调用 {@link #initData()}，之后由{@link #needRefreshData()}决定是否再次调用
     */
    protected boolean mNeedRefreshData = true;


    protected Bundle mBundle;
    protected View mRootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments returns null when no arguments were set, and initCustomData receives that
        // null unchanged.
        mBundle = getArguments();
        initCustomData(mBundle);
        // On recreation, a separate transaction reapplies the hidden flag that onSaveInstanceState
        // saved.
        restoreHiddenStatus(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.mContext = inflater.getContext();
        // Casts the inflater context to Activity, so the panel must be inflated with an Activity
        // context.
        XNScreenTool.setCustomDensity((Activity) mContext, ((Activity) mContext).getApplication());
        mRootView = initView(inflater, container, savedInstanceState);
        ViewGroup.LayoutParams layoutParams = mRootView.getLayoutParams();
        mRootView.setLayoutParams(layoutParams);
        return mRootView;
    }

    @Override
    @SensorsDataInstrumented
    public void onViewCreated(View view, Bundle savedInstanceState) {
        SensorsDataAutoTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
        super.onViewCreated(view, savedInstanceState);
        // Listeners are attached after the view exists, so initListener can use the fields set in
        // initView.
        initListener();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mViewHasAttached = true;
        mContext = mContext == null ? getActivity().getApplicationContext() : mContext;
        // Covers a fragment that is already visible when its activity is created. needRefreshData
        // is stored before initData runs, so its answer decides whether later hints reload. With
        // the default true, every later visible hint runs initData again.
        if (getUserVisibleHint() && mNeedRefreshData) {
            mNeedRefreshData = needRefreshData();
            initData();
        }
    }

    /**
     * 可见且视图已附加时，按需初始化数据
     */
    @Override
    @SensorsDataInstrumented
    public void setUserVisibleHint(boolean isVisibleToUser) {
        SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Both checks are needed. A hint that arrives before attach is left to
            // onActivityCreated, and once needRefreshData has returned false no later hint
            // reloads.
            if (mViewHasAttached && mNeedRefreshData) {
                mNeedRefreshData = needRefreshData();
                initData();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the hidden flag that restoreHiddenStatus reads back on recreation.
        outState.putBoolean(STATE_SAVE_IS_HIDDEN, isHidden());
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (mControlHandler != null) {
            // A null token removes every pending message and callback on the controller Handler,
            // not only those this panel sent.
            mControlHandler.removeCallbacksAndMessages(null);
        }
        mControlHandler = null;
        mEditTextToControl = null;
        recycle();
    }

    /**
     * Must be called before the panel sends requests or touches the input field. Without it,
     * sendInfoToController does nothing and mEditTextToControl stays null.
     */
    public final void setChatArguments(int userType, Handler controlHandler, EditText editTextToControl) {
        this.mUserType = userType;
        this.mControlHandler = controlHandler;
        this.mEditTextToControl = editTextToControl;
    }

    public void requestDefaultContainerHeight() {
        // Uses the subclass's getContainerHeight; the base value is 0.1f.
        requestContainerHeight(getContainerHeight());
    }

    public void onVisiabilityChanged(boolean needRefreshData) {
    }

    protected void initCustomData(Bundle extras) {
    }

    /**
     * 子类创建面板视图
     */
    protected abstract View initView(LayoutInflater inflater, ViewGroup childContainer, Bundle savedInstanceState);

    /**
     * 初始化事件监听
     */
    protected void initListener() {
    }

    /**
     * 初始化数据
     */
    protected void initData() {
    }

    /**
     * 描述:是否需要刷新UI数据
     *
     * @return 是否需要刷新数据 默认 {@code true}
     */
    protected boolean needRefreshData() {
        return true;
    }

    protected void recycle() {
    }

    /**
     * @return 自定义业务所需要的面板高度
     */
    protected float getContainerHeight() {
        return 0.1f;
    }

    /**
     * 恢复隐藏状态
     */
    private void restoreHiddenStatus(Bundle savedInstanceState) {
        // The saved state is null on first creation, so nothing is restored then.
        if (savedInstanceState != null) {
            boolean isHidden = savedInstanceState.getBoolean(STATE_SAVE_IS_HIDDEN);
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if (isHidden) {
                transaction.hide(this);
            } else {
                transaction.show(this);
            }
            transaction.commit();
        }
    }

    /**
     * 通过控制Handler传递消息给控制器
     *
     * @param what 要传递的消息类型
     * @param arg1 参数一
     * @param arg2 参数二
     * @param obj  要传递的 {@link Object 类型}数据
     */
    protected final void sendInfoToController(int what, int arg1, int arg2, Object obj) {
        if (mControlHandler != null) {
            NLogger.t("输入面板").i("what : " + what + ", arg1 : " + arg1 + ", arg2 : " + arg2 + ", obj : " + obj);
            // Message.obtain takes a pooled message and binds it to the controller Handler as its
            // target.
            Message msg = Message.obtain(mControlHandler, what, arg1, arg2, obj);
            mControlHandler.sendMessage(msg);
        }
    }

    /**
     * 通知控制器面板高度
     *
     * @param panelHeight
     */
    protected final void requestContainerHeight(float panelHeight) {
        // Message code 1 carries the height boxed as a Float in obj; arg1 and arg2 are 0.
        sendInfoToController(1, 0, 0, panelHeight);
    }

    /**
     * 请求控制器隐藏面板
     */
    protected final void requestHide() {
        // Message code 0 with no arguments and no data.
        sendInfoToController(0, 0, 0, null);
    }

    /**
     * @param isIntercept 是否拦截，true 时 arg1 为 0，否则为 1
     */
    protected final void requestInterceptStatusChange(boolean isIntercept) {
        sendInfoToController(5, isIntercept ? 0 : 1, 0, null);
    }

    @Override
    @SensorsDataInstrumented
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        SensorsDataAutoTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    @SensorsDataInstrumented
    public void onResume() {
        super.onResume();
        SensorsDataAutoTrackHelper.trackFragmentResume(this);
    }
}
