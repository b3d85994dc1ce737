/*
 * Bottom-anchored share sheet: onCreate inflates the layout, has ButterKnife wire its rows to
 * viewClick, and sizes the window to full width and a fixed height. viewClick turns each share row
 * into a scene string passed to the listener given to show(ShareTypeListener), while the close row
 * only dismisses.
 */
package com.pelnonor.pandalibrary.share;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pelnonor.pandalibrary.R;

public class ShareDialog extends AlertDialog {

    /**
     * Stays null until show(ShareTypeListener) runs; while it is null, share clicks do nothing.
     */
    private ShareTypeListener onShareListener;

    public ShareDialog(Context context) {
        super(context, R.style.ShareDialogTheme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_share, null);
        setContentView(view);
        ButterKnife.bind(this, view);
        // Touches outside the sheet no longer close it; back and the close row still do.
        setCanceledOnTouchOutside(false);

        Window window = this.getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams winParams = window.getAttributes();
        winParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // The height comes from a pixel dimension resource, so the sheet does not grow with its
        // content.
        winParams.height = getContext().getResources().getDimensionPixelSize(R.dimen
                .height_comment_dialog);
        window.setAttributes(winParams);
    }

    @OnClick
    public void viewClick(View view) {
        // An id not matched below falls through with no effect.
        int id = view.getId();
        if (id == R.id.tv_close) {
            dismiss();
        } else if (id == R.id.ll_share_wx_chat) {
            onShareType("sceneWeiXinSession");
        } else if (id == R.id.ll_share_wx_friend) {
            onShareType("sceneWeiXinTimeline");
        } else if (id == R.id.ll_share_weibo) {
            onShareType("sceneWeibo");
        }
    }

    /**
     * The listener is stored after show() returns, and it replaces any earlier one for later
     * clicks.
     */
    public void show(ShareTypeListener shareTypeListener) {
        show();
        onShareListener = shareTypeListener;
    }

    private void onShareType(String type) {
        if (onShareListener != null) {
            onShareListener.onShare(type);
        }
    }

    public interface ShareTypeListener {
        void onShare(String type);
    }
}
