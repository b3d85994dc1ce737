/*
 * Attaches BannerDialog's two views by id from a source view and detaches them again. The
 * constructor looks up mzBannerView and ivClose with required typed lookups, which fail if either
 * id is missing or has another type. unbind nulls both fields and clears the target reference, so
 * a second unbind throws IllegalStateException.
 */
package com.pelnonor.pandalibrary.banner.widget;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelnonor.pandalibrary.R;
import com.zhouwei.mzbanner.MZBannerView;

public class BannerDialog_ViewBinding implements Unbinder {
    private BannerDialog target;

    @UiThread
    public BannerDialog_ViewBinding(BannerDialog target, View source) {
        this.target = target;

        target.mzBannerView = Utils.findRequiredViewAsType(source, R.id.mzBannerView, "field 'mzBannerView'", MZBannerView.class);
        target.ivClose = Utils.findRequiredViewAsType(source, R.id.iv_close, "field 'ivClose'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        BannerDialog target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mzBannerView = null;
        target.ivClose = null;
    }
}
