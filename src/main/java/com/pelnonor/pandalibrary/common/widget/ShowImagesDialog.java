/*
 * Shows a full-window pager of zoomable images loaded from URLs, with a "current/total" label, and
 * closes when an image is tapped. The constructor inflates the layout and builds one PhotoView and
 * page title per URL, so every page exists and its load has started before the dialog is shown.
 * onCreate then only attaches the view and sizes the window from the static screen fields. The
 * titles list also feeds the label, which keeps the label in step with the selected page.
 */
package com.pelnonor.pandalibrary.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.github.chrisbanes.photoview.PhotoView;
import com.pelnonor.core.analytics.Analytics;
import com.pelnonor.core.glide.ImageLoader;
import com.pelnonor.pandalibrary.R;
import com.pelnonor.pandalibrary.classroom.PandaViewPager;
import com.pelnonor.pandalibrary.common.adapter.TitledViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 全屏图片浏览弹窗，点击图片关闭
 */
public class ShowImagesDialog extends Dialog {
    private PandaViewPager viewPager;
    private TextView indexText;
    private Context context;
    private List<String> imgUrls;
    private int currentItem;
    private List<View> views;
    private View view;
    private List<String> titles;
    private TitledViewPagerAdapter adapter;
    /**
     * Read in onCreate as the window's exact height and width, so they must hold the screen size
     * before the dialog is first shown.
     */
    public static int EXACT_SCREEN_HEIGHT;
    public static int EXACT_SCREEN_WIDTH;
    public ShowImagesDialog(@NonNull Context context, List<String> imgUrls, int currentItem) {
        super(context, R.style.transparentBgDialog);
        this.context = context;
        this.imgUrls = imgUrls;
        // Starting page index, counted from 0.
        this.currentItem = currentItem;
        initView();
        initData();
    }

    private void initView() {
        // Inflated here rather than in onCreate so initData can fill the pager before show.
        view = View.inflate(context, R.layout.dialog_images_brower, null);
        viewPager = (PandaViewPager) view.findViewById(R.id.vp_images);
        indexText = (TextView) view.findViewById(R.id.tv_image_index);
        titles = new ArrayList<>();
        views = new ArrayList<>();
    }

    private void initData() {
        for (int i = 0; i < imgUrls.size(); i++) {
            final PhotoView photoView = new PhotoView(context);
            photoView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
            ));
            // Tapping a photo ends the timed analytics event and closes the dialog.
            photoView.setOnPhotoTapListener((view1, x, y) -> {
                Analytics.endTrack("课程详情页-进入曲谱详情", "停留时长", "");
                ShowImagesDialog.this.dismiss();
            });
            // Loads asynchronously: the placeholder shows until the image arrives and also stays
            // if loading fails, and onResourceReady puts the result into this page's PhotoView.
            ImageLoader.with(context)
                    .load(imgUrls.get(i))
                    .placeholder(R.drawable.image_placehoder_tutor_melody) // 设置占位图
                    .error(R.drawable.image_placehoder_tutor_melody) //设置图片加载失败图
                    .into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(@NonNull Drawable resource, Transition<? super Drawable> transition) {
                            photoView.setImageDrawable(resource);
                        }


                    });
            views.add(photoView);
            // Titles are the 1-based page numbers as strings; three URLs give "1", "2", "3".
            titles.add(i + 1 + "");
        }
        adapter = new TitledViewPagerAdapter(views, titles);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(currentItem);
        // With three images and currentItem 1, the label reads "2/3".
        indexText.setText(currentItem + 1 + "/" + imgUrls.size());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // titles.get(position) equals position + 1, so selecting the last of three pages
                // shows "3/3".
                indexText.setText(titles.get(position) + "/" + imgUrls.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(view);
        Window window = getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        // Zero offsets with centre gravity place the window in the middle of the screen at the
        // configured size.
        attributes.x = 0;
        attributes.y = 0;
        attributes.height = EXACT_SCREEN_HEIGHT;
        attributes.width = EXACT_SCREEN_WIDTH;
        attributes.gravity = Gravity.CENTER;
        window.setAttributes(attributes);
    }
}
