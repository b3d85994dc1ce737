/*
 * Shows a horizontal strip of picked media thumbnails with a trailing add tile, and reports add
 * and remove taps to an OnEventListener. The add tile is a LocalMedia whose path is "-1". The
 * adapter draws it as a placeholder, and the item click handler forwards taps only from that tile.
 * Both click handlers look items up in mediaList by adapter position, so mediaList and the
 * adapter's data must stay in the same order. The strip holds at most nine media: setData drops
 * the add tile when exactly nine are given, and a removal adds the tile back once fewer than nine
 * remain.
 */
package com.pelnonor.pandateacher.mine.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.luck.picture.lib.entity.LocalMedia;
import com.pelnonor.core.glide.ImageLoader;
import com.pelnonor.pandalibrary.common.utils.ItemClickHandler;
import com.pelnonor.pandateacher.R;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ImageCartView extends LinearLayout {
    ImageAdapter adapter;
    private OnEventListener listener;
    /**
     * Items in display order: the picked media first, then the add tile unless nine media are
     * shown.
     */
    private List<LocalMedia> mediaList = new CopyOnWriteArrayList<>();

    public void setOnEventListener(OnEventListener eventListener) {
        this.listener = eventListener;
    }

    public interface OnEventListener {
        void onAddClick();

        void onRemoveClick(LocalMedia media);
    }

    public ImageCartView(Context context) {
        this(context, null);
    }

    public ImageCartView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageCartView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Adds the add tile first, then inserts the given media at index 0 ahead of it. For example,
     * three media give [m0, m1, m2, add]. Nine media give ten entries, and the last one, the tile,
     * is removed, which leaves only the nine.
     */
    public void setData(List<LocalMedia> list) {
        this.mediaList.clear();
        this.mediaList.add(createAddMedia());
        this.mediaList.addAll(0, list);
        if (list.size() == 9) {
            this.mediaList.remove(this.mediaList.size() - 1);
        }
        adapter.setNewData(mediaList);
        adapter.loadMoreComplete();
    }

    private void initView(Context context) {
        inflate(context, R.layout.view_image_cart, this);
        RecyclerView rvImageCart = findViewById(R.id.rv_image_gallery);
        rvImageCart.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        rvImageCart.setNestedScrollingEnabled(false);
        rvImageCart.setFocusableInTouchMode(false);
        adapter = new ImageAdapter(R.layout.item_teacher_media_addition, null);
        rvImageCart.setAdapter(adapter);
        adapter.setOnItemClickListener(new ItemClickHandler() {
            @Override
            public void onItemClicked(BaseQuickAdapter adapter, View view, int position) {
                // Stops on a null entry before its path is read.
                if(mediaList.get(position) == null) {
                    return;
                }

                // A plain tap on a media thumbnail is ignored; only the "-1" add tile asks the
                // listener to add media.
                if (!"-1".equals( mediaList.get(position).getPath() )) {
                    return;
                }
                if(listener!=null) {
                    listener.onAddClick();
                }
            }
        });
        // Child clicks come only from the remove button, which bindMedia registers for media
        // items.
        adapter.setOnItemChildClickListener((adapter, childView, position) -> onItemChildClick(adapter, childView, position));
        //添加默认/添加按钮

        mediaList.add(createAddMedia());
        // Seeds mediaList and the adapter with a lone add tile, so the strip shows the add button
        // before setData is called.
        adapter.addData(mediaList);
    }

    private void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        if(mediaList.get(position) == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.iv_remove:
                if (listener != null) {
                    listener.onRemoveClick(mediaList.get(position));
                }
                // The listener is told about the removed item before the adapter drops it, so the
                // listener still receives the LocalMedia being removed.
                adapter.remove(position);
                // The tile is appended again only when fewer than nine items remain and the last
                // mediaList entry is not already the tile. For example, removing one of nine media
                // leaves eight items with no tile, so a new tile is added.
                if (adapter.getItemCount() < 9 && !"-1".equals( mediaList.get(mediaList.size() - 1).getPath() )) {
                    adapter.addData(createAddMedia());
                }
                break;
            default:
                break;
        }
    }
    /**
     * Builds the add-tile placeholder; every check in this class uses the "-1" path to tell it
     * from real media.
     */
    private LocalMedia createAddMedia() {
        LocalMedia media = new LocalMedia();
        media.setPath("-1");
        return media;
    }

    private class ImageAdapter extends BaseQuickAdapter<LocalMedia, BaseViewHolder> {
        ImageAdapter(int layoutResId, List<LocalMedia> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, LocalMedia item) {
            bindMedia(helper, item);
        }

        /**
         * 渲染图片
         */
        protected void bindMedia(BaseViewHolder holder, LocalMedia media) {
            // The add tile shows only the add holder, with no picture and no remove button, and
            // skips image loading.
            if ("-1".equals(media.getPath())) {
                holder.getView(R.id.iv_select_pic).setVisibility(View.GONE);
                holder.getView(R.id.iv_remove).setVisibility(View.GONE);
                holder.getView(R.id.id_add_holder).setVisibility(View.VISIBLE);
                return;
            }
            holder.getView(R.id.iv_remove).setVisibility(View.VISIBLE);
            holder.getView(R.id.id_add_holder).setVisibility(View.GONE);
            // Registers iv_remove for child clicks so that onItemChildClick receives remove taps.
            holder.addOnClickListener(R.id.iv_remove);
            holder.getView(R.id.iv_select_pic).setVisibility(View.VISIBLE);

            // With an empty path the picture view stays visible but nothing is loaded into it.
            if (TextUtils.isEmpty(media.getPath())) {
                return;
            }

            int mimeType = media.getMimeType();

            String path = media.getPath();
            // 类型为4且不是http开头时补全协议
            if (mimeType == 4 && !media.getPath().startsWith("http")) {
                path = "http://" + media.getPath();
            }
            // Loads the path, or its http-prefixed form, into the thumbnail view.
            ImageLoader.with(mContext)
                    .load(path)
                    .into((ImageView) holder.getView(R.id.iv_select_pic));
        }
    }
}
