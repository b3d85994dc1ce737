/*
 * Popup dialog that shows one banner from a list. Callers pass the list and a holder creator with
 * setBannerData and choose the entry with index; show() then places only banners[index] in a
 * non-looping MZBannerView without indicators. Showing reports the item to the show listener.
 * Tapping it reports the item to the click listener and then routes it through BannerRouter using
 * its jump type. The close icon dismisses the dialog.
 */
package com.pelnonor.pandalibrary.banner.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.pelnonor.pandalibrary.R;
import com.pelnonor.pandalibrary.banner.BannerRouter;
import com.pelnonor.pandalibrary.banner.model.BannerItem;
import com.zhouwei.mzbanner.MZBannerView;

import java.util.ArrayList;
import java.util.List;

public class BannerDialog extends AlertDialog {
    @BindView(R.id.mzBannerView)
    MZBannerView mzBannerView;
    @BindView(R.id.iv_close)
    ImageView ivClose;
    private List<BannerItem> banners;
    /**
     * The field is never reassigned, so show() always passes true to setCancelable.
     */
    private boolean cancelable = true;
    private OnBannerShowListener onBannerShowListener;
    private OnBannerClickListener onBannerClickListener;
    /**
     * Public and unchecked when set; show() and page clicks skip the banner when index is not
     * below the list size.
     */
    public int index = 0;
    private OnBannerDialogDismissListener onBannerDialogDismiss;
    private com.zhouwei.mzbanner.holder.MZHolderCreator mzHolderCreator;

    public interface OnBannerShowListener {
        void onShow(BannerItem bannerItem);
    }

    public interface OnBannerDialogDismissListener {
    }

    public interface OnBannerClickListener {
        void onBannerClick(BannerItem bannerItem, int index);
    }

    public BannerDialog(Context context) {
        super(context, R.style.PandaDialogTheme);
    }

    private ViewGroup rootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated without a parent, so the root layout's own layout params are not applied; the
        // window is then centered and sized to wrap content.
        rootView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.dialog_banner, null);
        setContentView(rootView);
        // Binding must happen before init(), which uses mzBannerView and ivClose.
        ButterKnife.bind(this, rootView);
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        init();
    }

    @Override
    public void show() {
        // super.show() runs onCreate on the first show, so the views exist before setPages.
        // setBannerData must be called before show, or nothing is displayed.
        super.show();
        setCancelable(cancelable);
        if (banners != null && banners.size() > 0 && index < banners.size()) {
            BannerItem bannerItem = banners.get(index);
            // Wraps the single item in a fresh list so the carousel holds exactly one page.
            List<BannerItem> bannerItems = new ArrayList<>();
            bannerItems.add(bannerItem);
            mzBannerView.setPages(bannerItems, mzHolderCreator);
            if (onBannerShowListener != null) {
                onBannerShowListener.onShow(bannerItem);
            }
        }
    }

    public List<BannerItem> getBanners() {
        return banners;
    }

    public ViewGroup getRootView() {
        return rootView;
    }

    public void setOnBannerDialogDismiss(OnBannerDialogDismissListener onBannerDialogDismiss) {
        this.onBannerDialogDismiss = onBannerDialogDismiss;
    }

    public void setBannerData(List<BannerItem> bannerList,
                              com.zhouwei.mzbanner.holder.MZHolderCreator mzHolderCreator) {
        this.banners = bannerList;
        this.mzHolderCreator = mzHolderCreator;
    }

    private void init() {
        ivClose.setOnClickListener(view -> {
            // The dialog is dismissed first; the click is then reported to the analytics tracking
            // helper.
            dismiss();
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
        // Looping and the indicator are turned off because show() sets exactly one page.
        mzBannerView.setCanLoop(false);
        mzBannerView.getIndicatorContainer().setVisibility(View.GONE);
        mzBannerView.setBannerPageClickListener(new MZBannerView.BannerPageClickListener() {
            @Override
            public void onPageClick(View view, int position) {
                // only banners[index] is shown as a single page
                if (banners != null && banners.size() > 0 && index < banners.size()) {
                    BannerItem bannerItem = banners.get(index);
                    if (onBannerClickListener != null) {
                        onBannerClickListener.onBannerClick(bannerItem, index);
                    }
                    // Routing runs after the click listener and passes the item's jumpType as the
                    // scheme type.
                    BannerRouter.route(getContext(), bannerItem.getJumpType(), bannerItem);
                }
            }
        });
    }

    public void setOnBannerClickListener(OnBannerClickListener onBannerClickListener) {
        this.onBannerClickListener = onBannerClickListener;
    }

    public void setOnBannerShowListener(OnBannerShowListener onBannerShowListener) {
        this.onBannerShowListener = onBannerShowListener;
    }


}
