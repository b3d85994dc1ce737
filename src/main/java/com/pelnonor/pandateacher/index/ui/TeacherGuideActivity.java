/*
 * Shows four full-screen guide images in a pager, with a skip link and an enter button that
 * appears only on the last page; both lead to login. Leaving the guide by either button, or just
 * pausing it, stores isShowGuide as false, so the splash then sends later launches straight to
 * login.
 */
package com.pelnonor.pandateacher.index.ui;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.OnClick;

import com.pelnonor.core.glide.ImageLoader;
import com.pelnonor.core.mvp.BasePresenter;
import com.pelnonor.core.util.PreferenceUtils;
import com.pelnonor.pandalibrary.base.BaseActivity;
import com.pelnonor.pandalibrary.common.adapter.ViewListPagerAdapter;
import com.pelnonor.pandateacher.R;
import com.pelnonor.pandateacher.login.ui.LoginActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 老师端引导页
 * </p>
 */

public class TeacherGuideActivity extends BaseActivity {

    @BindView(R.id.vp_guide)
    ViewPager vpGuide;
    @BindView(R.id.tv_guide_skip)
    TextView tvGuideSkip;
    @BindView(R.id.btn_guide_enter)
    Button btnGuideEnter;

    /**
     * The page count comes from this array, and its last index decides when the enter button
     * shows.
     */
    private int[] guideImages = new int[]{R.drawable.guide_page1, R.drawable.guide_page2, R.drawable.guide_page3,
            R.drawable.guide_page4};
    private List<View> pageViews;
    private ViewListPagerAdapter pagerAdapter;

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_guide;
    }

    @Override
    public void initView() {
        pageViews = new ArrayList<>();
        ImageView iv;
        // One ImageView per drawable, stretched with FIT_XY to fill the page whatever the image's
        // aspect ratio.
        for (int i = 0; i < guideImages.length; i++) {
            iv = new ImageView(this);
            ImageLoader.with(this).load(guideImages[i]).into(iv);
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            pageViews.add(iv);
        }
        pagerAdapter = new ViewListPagerAdapter(pageViews);
        vpGuide.setAdapter(pagerAdapter);

        vpGuide.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // With four images the button shows only at position 3; before any page change its
                // visibility is whatever the layout sets, since the listener fires only on
                // changes.
                if (i == guideImages.length - 1) {
                    btnGuideEnter.setVisibility(View.VISIBLE);
                } else {
                    btnGuideEnter.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Written on every pause, so even sending the guide to the background once marks it as
        // seen.
        PreferenceUtils.put(this, "isShowGuide", false);
    }

    private long lastClickTime;

    @OnClick({R.id.tv_guide_skip, R.id.btn_guide_enter})
    public void onViewClicked(View view) {
        long curTime = System.currentTimeMillis();
        // lastClickTime is updated even for ignored taps, so taps 800 ms apart fire only the
        // first: each gap to the previous tap is 800 ms, never over 1000. The very first tap
        // always passes because lastClickTime starts at 0.
        if (curTime - lastClickTime > 1000) {
            switch (view.getId()) {
                case R.id.tv_guide_skip:
                    enterLogin();
                    break;
                case R.id.btn_guide_enter:
                    enterLogin();
                    break;
            }
        }
        lastClickTime = curTime;
    }

    /**
     * 进入登录界面
     */
    private void enterLogin() {
        PreferenceUtils.put(this, "isShowGuide", false);
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setClass(getApplication(), LoginActivity.class);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.stand, R.anim.splash);
    }
}
