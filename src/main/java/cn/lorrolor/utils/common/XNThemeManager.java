/*
 * Switches the app skin through SkinManager. changeTheme restores the default skin for 0. For 1
 * and 2 it loads the skin name saved under "skin_1" or "skin_2", reporting progress only to the
 * log. The static getters read a drawable or a color from the current skin.
 */
package cn.lorrolor.utils.common;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.Log;

import cn.lorrolor.utils.base.GlobalUtilFactory;

import solid.ren.skinlibrary.SkinLoaderListener;
import solid.ren.skinlibrary.loader.SkinManager;
import solid.ren.skinlibrary.utils.SkinPreferencesUtils;

public class XNThemeManager {

    public void changeTheme(int themeValue) {
        // Theme values other than 0, 1 and 2 leave this empty, and loadSkin is called with "".
        String skinName = "";
        switch (themeValue) {
            case 0:
                SkinManager.getInstance().restoreDefaultTheme();
                // The early return skips loadSkin entirely.
                return;
            case 1:
                // A missing preference gives "", which is then passed to loadSkin.
                skinName = SkinPreferencesUtils.getString(GlobalUtilFactory.appContext, "skin_1", "");
                break;
            case 2:
                skinName = SkinPreferencesUtils.getString(GlobalUtilFactory.appContext, "skin_2", "");
                break;

        }
        // Every callback only logs, so the caller learns nothing about success or failure.
        SkinManager.getInstance().loadSkin(skinName, new SkinLoaderListener() {
            @Override
            public void onStart() {
                Log.i("SkinLoaderListener", "正在切换中");
            }

            @Override
            public void onSuccess(Resources resources) {
                Log.i("SkinLoaderListener", "切换成功");
            }

            @Override
            public void onFailed(String errMsg) {
                Log.i("SkinLoaderListener", "切换失败:" + errMsg);

            }

            @Override
            public void onProgress(int progress) {
                Log.i("SkinLoaderListener", "皮肤文件下载中:" + progress);
            }
        });
    }

    public static Drawable getDrawable(int id) {
        // getDrawable returns null when there is no SkinManager instance.
        if (SkinManager.getInstance() == null) {
            return null;
        } else {
            Drawable drawable = SkinManager.getInstance().getDrawable(id);
            return drawable;
        }
    }

    public static int getColor(int id) {
        return SkinManager.getInstance().getColor(id);
    }
}
