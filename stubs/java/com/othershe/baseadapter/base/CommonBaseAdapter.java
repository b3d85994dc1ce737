/*
 * Replacement for othershe BaseAdapter:
 * CommonBaseAdapter<T>, a single-layout RecyclerView adapter that binds each item through
 * convert(holder, item, position) into the layout getItemLayoutId(), reports item taps,
 * and, when load-more is open, ends the list with a footer that shows the loading, load-end or
 * load-failed layout and asks its listener for the next page.
 */
package com.othershe.baseadapter.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.RecyclerView;

import com.othershe.baseadapter.ViewHolder;
import com.othershe.baseadapter.interfaces.OnItemClickListener;
import com.othershe.baseadapter.interfaces.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

public abstract class CommonBaseAdapter<T> extends RecyclerView.Adapter<ViewHolder> {

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 0x7f0c0f01;

    private static final int STATE_LOADING = 0;
    private static final int STATE_END = 1;
    private static final int STATE_FAILED = 2;

    protected Context mContext;
    protected List<T> mDatas;
    private final boolean openLoadMore;
    private boolean autoLoadMore;
    private boolean loading;
    private int footerState = STATE_LOADING;
    private int loadingLayoutId;
    private int loadEndLayoutId;
    private int loadFailedLayoutId;
    private OnLoadMoreListener loadMoreListener;
    private OnItemClickListener<T> itemClickListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public CommonBaseAdapter(Context context, List<T> datas, boolean isOpenLoadMore) {
        this.mContext = context;
        this.mDatas = datas == null ? new ArrayList<T>() : datas;
        this.openLoadMore = isOpenLoadMore;
    }

    /** convert(holder, data, position). */
    protected abstract void convert(ViewHolder holder, T data, int position);

    /** getItemLayoutId(). */
    @LayoutRes
    protected abstract int getItemLayoutId();

    /** setOnLoadMoreListener. */
    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    /** setOnItemClickListener. */
    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        this.itemClickListener = listener;
    }

    /** setNewData: the adapter shows a copy of these items. */
    public void setNewData(List<T> datas) {
        if (datas != mDatas) {
            mDatas.clear();
            if (datas != null) {
                mDatas.addAll(datas);
            }
        }
        notifyDataSetChanged();
    }

    /** setLoadingView(layoutId). */
    public void setLoadingView(@LayoutRes int layoutId) {
        loadingLayoutId = layoutId;
    }

    /** setLoadFailedView(layoutId): tapping it asks for the page again. */
    public void setLoadFailedView(@LayoutRes int layoutId) {
        loadFailedLayoutId = layoutId;
    }

    /** setLoadEndView(layoutId). */
    public void setLoadEndView(@LayoutRes int layoutId) {
        loadEndLayoutId = layoutId;
    }

    /** reset: empties the list and starts paging over. */
    public void reset() {
        mDatas.clear();
        loading = false;
        footerState = STATE_LOADING;
    }

    /** loadEnd: the footer shows the load-end layout and no more pages are asked for. */
    public void loadEnd() {
        loading = false;
        footerState = STATE_END;
        notifyFooter();
    }

    /** loadFailed: the footer shows the load-failed layout. */
    public void loadFailed() {
        loading = false;
        footerState = STATE_FAILED;
        notifyFooter();
    }

    /** openAutoLoadMore: the next page is asked for as soon as the footer comes into view. */
    public void openAutoLoadMore() {
        autoLoadMore = true;
    }

    /** finishLoadMore: the running page request is over. */
    public void g() {
        loading = false;
        footerState = STATE_LOADING;
    }

    private boolean hasFooter() {
        return openLoadMore && !mDatas.isEmpty();
    }

    private void notifyFooter() {
        if (hasFooter()) {
            notifyItemChanged(mDatas.size());
        }
    }

    @Override
    public int getItemCount() {
        return mDatas.size() + (hasFooter() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return hasFooter() && position == mDatas.size() ? TYPE_FOOTER : TYPE_ITEM;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            FrameLayout footer = new FrameLayout(parent.getContext());
            footer.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            footer.setOnClickListener(v -> onFooterClick());
            return new ViewHolder(footer);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(getItemLayoutId(), parent, false);
        final ViewHolder holder = new ViewHolder(view);
        view.setOnClickListener(v -> {
            int position = holder.getAdapterPosition();
            if (itemClickListener != null && position >= 0 && position < mDatas.size()) {
                itemClickListener.onItemClick(holder, mDatas.get(position), position);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (holder.getItemViewType() == TYPE_FOOTER) {
            bindFooter((FrameLayout) holder.itemView);
            return;
        }
        convert(holder, mDatas.get(position), position);
    }

    private void bindFooter(FrameLayout footer) {
        footer.removeAllViews();
        int layoutId = footerState == STATE_END ? loadEndLayoutId
                : footerState == STATE_FAILED ? loadFailedLayoutId : loadingLayoutId;
        if (layoutId != 0) {
            LayoutInflater.from(footer.getContext()).inflate(layoutId, footer, true);
        }
        if (footerState == STATE_LOADING && autoLoadMore) {
            requestMore(false);
        }
    }

    private void onFooterClick() {
        if (footerState == STATE_FAILED) {
            footerState = STATE_LOADING;
            notifyFooter();
            requestMore(true);
        } else if (footerState == STATE_LOADING && !autoLoadMore) {
            requestMore(false);
        }
    }

    private void requestMore(final boolean isReload) {
        if (loading || loadMoreListener == null) {
            return;
        }
        loading = true;
        // posted: the listener may change the data, which is not allowed during a layout pass
        mainHandler.post(() -> {
            if (loadMoreListener != null) {
                loadMoreListener.onLoadMore(isReload);
            }
        });
    }
}
