/*
 * Placeholder extension panel whose view is a zero-sized plain View, for a panel slot that needs
 * no content. It reports the same small height as the base class, and its other hooks do nothing
 * beyond the base.
 */
package cn.lorrolor.chatoperator.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 聊天窗口 扩展功能 面板 无需任何改变可以使用此占位符
 */
public class EmptyFragment extends BaseChatExtensionFragment {


    /**
     * @return 自定义业务所需要的面板高度
     */
    @Override
    public float getContainerHeight() {
        return 0.1f;
    }

    @Override
    protected void initCustomData(Bundle extras) {
        super.initCustomData(extras);
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup childContainer, Bundle savedInstanceState) {
        View v = new View(mContext);
        // The 0 by 0 layout params make the placeholder take no space in its container.
        v.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
        return v;
    }

    @Override
    protected void initListener() {
        super.initListener();
    }

    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    protected void recycle() {
    }
}
