package com.pelnonor.pandalibrary.webview;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.pelnonor.pandalibrary.R;

/**
 * 公共的WebViewActivity，使用时只需要提供地址
 */
@Route(path = "/common/webview/activity")
public class NormalWebViewActivity extends WebViewActivity {

    public static void start(String webUrl) {
        ARouter.getInstance().build("/common/webview/activity")
                .withString("web_url", webUrl)
                .navigation();
    }


    @Autowired(name = "web_url")
    String webUrl;

    @Override
    public void initView() {
        //注入ARouter参数
        ARouter.getInstance().inject(this);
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
