package com.pelnonor.pandalibrary.webview;

import android.content.Intent;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.pelnonor.pandalibrary.R;
import com.pelnonor.pandalibrary.base.LibBaseApplication;

/**
 * 公共的WebViewActivity，使用时只需要提供地址
 */
@Route(path = "/common/webview/activity")
public class NormalWebViewActivity extends WebViewActivity {

    /**
     * Started directly: ARouter's table for this route is made by arouter-compiler, which does not
     * run in this build, and its route scan reads dex files, which the JVM host has none of.
     */
    public static void start(String webUrl) {
        Intent intent = new Intent(LibBaseApplication.getContext(), NormalWebViewActivity.class)
                .putExtra("web_url", webUrl)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        LibBaseApplication.getContext().startActivity(intent);
    }


    @Autowired(name = "web_url")
    String webUrl;

    @Override
    public void initView() {
        //注入ARouter参数 (the generated injector, as ARouter's autowired service would call it)
        new NormalWebViewActivity$$ARouter$$Autowired().inject(this);
        super.initView();
    }


    @Override
    protected boolean isTitleFixed() {
        return false;
    }

    @Override
    protected int getStatusBarColorRes() {
        return R.color.colorText;
    }

    @Override
    protected String getUrl() {
        return webUrl;
    }


    @Override
    protected boolean isActionBarEnabled() {
        return true;
    }
}
