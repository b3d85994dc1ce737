/*
 * Adds two overlays to a RelativeLayout's own children, a hint panel for empty and error pages and
 * a loading panel, and switches between content, empty, error and loading by changing child
 * visibility. Both overlays are inflated in the constructor but become children only in
 * onFinishInflate, after the XML children. That method then shows the state read from the
 * viewStatus attribute. Each show method checks curState first, so asking for the state already on
 * screen does nothing. The retry text in the hint panel serves as the error retry button and as an
 * optional action line on the empty page.
 */
package com.pelnonor.pandalibrary2.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.pelnonor.pandalibrary.R;

public class PrimaryRelativeLayout extends RelativeLayout {
    private Context context;

    private int bgEmpty = -1;

    private View netViewHolder, loadingLayout;

    private ImageView ivHolder;
    private TextView tvHolder, tvRefresh;

    private TextView tvShow;
    private RelativeLayout progressWheel;

    /**
     * Initial state read from the viewStatus attribute and used only once, in onFinishInflate;
     * curState holds the state actually on screen.
     */
    private int viewState = STATE_CONTENT;

    private static final int STATE_EMPTY = 1;
    private static final int STATE_ERROR = 2;
    private static final int STATE_LOADING = 3;
    private static final int STATE_CONTENT = 4;

    /**
     * Starts at 0, which matches no state constant, so the first show call of any kind always
     * runs.
     */
    private int curState;

    public PrimaryRelativeLayout(Context context) {
        this(context, null);
    }

    public PrimaryRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public PrimaryRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    /**
     * A null listener is ignored, which leaves any earlier click listener on the retry text in
     * place. Each click runs the callback first and then reports the view to the Sensors analytics
     * tracker.
     */
    public void setErrorRetryListener(final OnErrorRetryListener errorRetryListener) {
        if (errorRetryListener != null) {
            tvRefresh.setOnClickListener(v -> {
                errorRetryListener.onRetry();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Adding the overlays here places them after the inflated children, so they draw on top of
        // the content.
        addCustomViews();
        switch (viewState) {
            case STATE_EMPTY: {
                showEmpty();
                break;
            }
            case STATE_ERROR: {
                showError();
                break;
            }
            case STATE_LOADING: {
                showLoading();
                break;
            }
            // STATE_CONTENT falls through to default, so an unknown attribute value also shows the
            // content.
            case STATE_CONTENT: {
            }
            default: {
                showContent();
                break;
            }
        }

    }

    public void showLoading() {
        // Children other than the loading panel become INVISIBLE rather than GONE, so they keep
        // their layout space while loading.
        if (null != loadingLayout && curState != STATE_LOADING) {
            int childCount = getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);
                if (child == loadingLayout) {
                    child.setVisibility(VISIBLE);
                } else {
                    child.setVisibility(INVISIBLE);
                }
            }
            curState = STATE_LOADING;
        }
    }

    public void showContent() {
        if (curState == STATE_CONTENT) {
            return;
        }
        int childCount = getChildCount();
        View child;
        for (int i = 0; i < childCount; i++) {
            child = getChildAt(i);
            // Content means every child except the two overlays, so any other child, including
            // ones added later, is shown.
            if (child == netViewHolder || child == loadingLayout) {
                child.setVisibility(GONE);
            } else {
                child.setVisibility(VISIBLE);
            }
        }
        curState = STATE_CONTENT;
    }

    public void showEmpty() {
        // Passes -1 as the action text. getString(-1) throws, and setTextViewRes catches that and
        // hides the retry text, so the default empty page has no action line.
        showEmpty(R.string.no_data, R.drawable.no_data, -1);
    }

    public void showEmpty(int textRes, int imgRes) {
        showEmpty(textRes, imgRes, -1);
    }

    public void showEmpty(int textRes, int imgRes, int tagRes) {
        if (null != netViewHolder && curState != STATE_EMPTY) {
            setImageViewRes(ivHolder, imgRes);
            setTextViewRes(tvHolder, textRes);
            setTextViewRes(tvRefresh, tagRes);
            setViewStatus(netViewHolder, STATE_EMPTY);
        }
    }

    public void showError() {
        showError(R.string.network_error, R.drawable.ic_network_error);
    }

    /**
     * Unlike the resource overloads, this sets the message string directly, always uses the
     * network error image, and shows the retry text with whatever text it already holds.
     */
    public void showError(String errorMsg) {
        // While the error state is already shown the call is skipped, so a new message appears
        // only after some other state has been shown first.
        if (null != netViewHolder && STATE_ERROR != curState) {
            ivHolder.setImageResource(R.drawable.ic_network_error);
            tvHolder.setText(errorMsg);
            tvRefresh.setVisibility(VISIBLE);
            setViewStatus(netViewHolder, STATE_ERROR);
        }
    }

    public void showError(int textRes, int imgRes) {
        showError(textRes, imgRes, R.string.network_error_refresh);
    }

    public void showError(int textRes, int imgRes, int tagRes) {
        if (null != netViewHolder && STATE_ERROR != curState) {
            setImageViewRes(ivHolder, imgRes);
            setTextViewRes(tvHolder, textRes);
            setTextViewRes(tvRefresh, tagRes);
            setViewStatus(netViewHolder, STATE_ERROR);
        }
    }

    private void initView(Context context, AttributeSet attrs) {
        setId(R.id.id_primary_relative_layout);
        this.context = context;
        TypedArray a = null;
        try {
            // If reading the attributes throws, viewState keeps STATE_CONTENT, and the finally
            // block recycles the TypedArray either way.
            a = context.obtainStyledAttributes(attrs,
                    R.styleable.PrimaryRelativeLayout);
            viewState = a.getInt(R.styleable.PrimaryRelativeLayout_viewStatus,
                    STATE_CONTENT);
        } catch (Exception e) {
            e.getStackTrace();
        } finally {
            if (null != a) {
                a.recycle();
            }
        }
        buildMixView();
        buildLoadingView();
    }

    private void buildMixView() {
        // Inflating with a null root drops the layout's own root params, so match-parent, centred
        // params are set by hand before the view is added.
        netViewHolder = LayoutInflater.from(context).inflate(R.layout.include_network_view, null);
        RelativeLayout.LayoutParams layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.addRule(CENTER_IN_PARENT);
        netViewHolder.setLayoutParams(layoutParams);

        // Caches the hint image, message and retry text that the show methods fill in.
        ivHolder = netViewHolder.findViewById(R.id.iv_holder_hint);
        tvHolder = netViewHolder.findViewById(R.id.tv_holder_hint);
        tvRefresh = netViewHolder.findViewById(R.id.tv_refresh_action);
    }

    private void buildLoadingView() {
        // Same null-root inflation as the hint panel, so the params are set by hand here too.
        loadingLayout = LayoutInflater.from(context).inflate(R.layout.include_progress_view, null);
        RelativeLayout.LayoutParams layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.addRule(CENTER_IN_PARENT);
        loadingLayout.setLayoutParams(layoutParams);
        tvShow = loadingLayout.findViewById(R.id.tv_show);
        progressWheel = loadingLayout.findViewById(R.id.rll_wheel_loading);
    }

    private void addCustomViews() {
        if (netViewHolder != null) {
            addView(netViewHolder);
        }
        if (loadingLayout != null) {
            addView(loadingLayout);
        }
    }

    private void setImageViewRes(ImageView imageView, int redId) {
        if (context != null && context.getResources() != null) {
            try {
                // An id that cannot be resolved throws, and the catch hides the view instead of
                // letting the call fail; setTextViewRes below follows the same rule.
                imageView.setImageDrawable(context.getResources().getDrawable(
                        redId));
                imageView.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                imageView.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void setTextViewRes(TextView textView, int resId) {
        if (context != null && context.getResources() != null) {
            try {
                textView.setText(context.getResources().getString(resId));
                textView.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                textView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Shows only showView and makes every other child GONE, the content and the other overlay
     * included. It then records state, so later calls for the same state are skipped.
     */
    private void setViewStatus(View showView, int state) {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child == showView) {
                child.setVisibility(VISIBLE);
            } else {
                child.setVisibility(GONE);
            }
        }
        curState = state;
    }


    /**
     * Called when the retry text in the hint panel is clicked, once a listener is set through
     * setErrorRetryListener.
     */
    public interface OnErrorRetryListener {
        void onRetry();
    }
}
