package com.pelnonor.pandateacher.home.adapter;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.bumptech.glide.Glide;
import com.pelnonor.core.util.DensityUtil;
import com.pelnonor.pandalibrary.banner.BannerRouter;
import com.pelnonor.pandalibrary.banner.holder.BannerViewHolder;
import com.pelnonor.pandalibrary.banner.model.BannerItem;
import com.pelnonor.pandateacher.tracking.EventTracker;
import com.pelnonor.pandateacher.home.model.BannerList;
import com.pelnonor.pandateacher.home.model.HomeItem;
import com.pelnonor.pandateacher.home.model.QuestionList;
import com.pelnonor.pandateacher.home.model.Sketch;
import com.zhouwei.mzbanner.MZBannerView;

import java.util.List;

public class HomeSectionAdapter extends BaseMultiItemQuickAdapter {

    public HomeSectionAdapter(@Nullable List data) {
        super(data);
        addItemType(0, com.pelnonor.pandateacher.R.layout.adapter_undefined_item);
        addItemType(1, com.pelnonor.pandateacher.R.layout.adapter_home_sketches_item);
        addItemType(2, com.pelnonor.pandateacher.R.layout.adapter_banner_item);
        addItemType(3, com.pelnonor.pandateacher.R.layout.adapter_qa_list);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, Object o) {
        convertItem(baseViewHolder, (HomeItem) o);
    }

    protected void convertItem(BaseViewHolder holder, HomeItem homeItem) {
        switch (holder.getItemViewType()) {
            case 0:
                break;
            case 1:
                ImageView ivSkethes = holder.getView(com.pelnonor.pandateacher.R.id.iv_sketches);
                Sketch sketchModel = (Sketch) homeItem.getData();
                Glide.with(mContext).asBitmap().load(sketchModel.getUrl()).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        int width = resource.getWidth();
                        int height = resource.getHeight();
                        int screenWidth = DensityUtil.getScreenWidth(mContext);
                        int targetHeight = screenWidth * height /width;
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.getView(com.pelnonor.pandateacher.R.id.iv_sketches).getLayoutParams();
                        layoutParams.width = DensityUtil.getScreenWidth(mContext) - DensityUtil.dp2px(mContext, 32.0F);
                        layoutParams.height = targetHeight;
                        layoutParams.leftMargin = DensityUtil.dp2px(mContext, 16.0F);
                        layoutParams.leftMargin = DensityUtil.dp2px(mContext, 16.0F);
                        ivSkethes.setImageBitmap(resource);
                    }
                });
                break;
            case 2:
                BannerList bannerList = (BannerList) homeItem.getData();
                MZBannerView mzBannerView = (MZBannerView) holder.getView(com.pelnonor.pandateacher.R.id.banner);
                mzBannerView.setCanLoop(bannerList.getBanners().size() > 1); // 轮播图多余一张时开启循环
                mzBannerView.setBannerPageClickListener(new MZBannerView.BannerPageClickListener() {
                    @Override
                    public void onPageClick(View view, int i) {
                        if (bannerList.getBanners() != null && bannerList.getBanners().size() > 0) { // 当数据为空时，不进行点击事件处理
                            BannerItem bannerItem = ((BannerItem) bannerList.getBanners().get(i));
                            if (TextUtils.isEmpty(bannerItem.getJumpType())) {
                                return;
                            }
                            BannerRouter.route(mContext, bannerItem.getJumpType(), bannerItem);
                            EventTracker.trackEventWithValue(com.pelnonor.pandateacher.R.string.event_key_pa_th_shouye_banner_click, com.pelnonor.pandateacher.R.string.event_properties_key_banner_name, bannerItem.getName());
                        }
                    }
                });
                mzBannerView.setPages(bannerList.getBanners(), () -> createBannerViewHolder());
                if (bannerList.getBanners().size() > 1) { // 当 Banner 数大于 1 时才开始轮播
                    mzBannerView.start();
                }
                break;
            case 3:
                QuestionList questionList = (QuestionList) homeItem.getData();
                QAAdapter qaAdapter = new QAAdapter(questionList.getQuestions());
                RecyclerView qaListView = holder.getView(com.pelnonor.pandateacher.R.id.rlv_qa_list);
                qaListView.setHasFixedSize(true);
                qaListView.setLayoutManager(new LinearLayoutManager(mContext));
                qaListView.setAdapter(qaAdapter);
                break;
        }
    }

    private static BannerViewHolder createBannerViewHolder() {
        return new BannerViewHolder();
    }
}
