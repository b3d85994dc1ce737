/*
 * Replacement for the solid.ren skin library: SkinManager. loadSkin reads a skin package (an APK
 * holding resources under the app's names) given by path, or by name under the app's files/skin,
 * cache/skin or assets/skin; once loaded, getColor / getDrawable answer from the skin where it
 * has a resource of the same name, else from the app. restoreDefaultTheme drops the skin.
 */
package solid.ren.skinlibrary.loader;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import solid.ren.skinlibrary.SkinLoaderListener;
import solid.ren.skinlibrary.utils.SkinPreferencesUtils;

public final class SkinManager {

    private static final String KEY_SKIN_PATH = "skin_path";
    private static final SkinManager INSTANCE = new SkinManager();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile Resources skinResources;
    private volatile String skinPackageName;

    private SkinManager() {
    }

    public static SkinManager getInstance() {
        return INSTANCE;
    }

    /** The running application, which the library is never handed. */
    private static Context appContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    public void restoreDefaultTheme() {
        skinResources = null;
        skinPackageName = null;
        Context context = appContext();
        if (context != null) {
            SkinPreferencesUtils.putString(context, KEY_SKIN_PATH, "");
        }
    }

    public void loadSkin(final String skinName, final SkinLoaderListener listener) {
        if (listener != null) {
            listener.onStart();
        }
        final Context context = appContext();
        if (context == null || TextUtils.isEmpty(skinName)) {
            fail(listener, "no skin to load");
            return;
        }
        Thread worker = new Thread(() -> {
            try {
                File file = findSkin(context, skinName);
                if (file == null) {
                    fail(listener, "skin not found: " + skinName);
                    return;
                }
                PackageManager pm = context.getPackageManager();
                PackageInfo info = pm.getPackageArchiveInfo(file.getAbsolutePath(), 0);
                if (info == null || info.applicationInfo == null) {
                    fail(listener, "not a skin package: " + skinName);
                    return;
                }
                ApplicationInfo app = info.applicationInfo;
                app.sourceDir = file.getAbsolutePath();
                app.publicSourceDir = file.getAbsolutePath();
                final Resources resources = pm.getResourcesForApplication(app);
                final String packageName = info.packageName;
                mainHandler.post(() -> {
                    skinResources = resources;
                    skinPackageName = packageName;
                    SkinPreferencesUtils.putString(context, KEY_SKIN_PATH, file.getAbsolutePath());
                    if (listener != null) {
                        listener.onSuccess(resources);
                    }
                });
            } catch (Exception e) {
                fail(listener, String.valueOf(e.getMessage()));
            }
        }, "SkinLoader");
        worker.setDaemon(true);
        worker.start();
    }

    private void fail(final SkinLoaderListener listener, final String message) {
        if (listener != null) {
            mainHandler.post(() -> listener.onFailed(message));
        }
    }

    private static File findSkin(Context context, String skinName) throws Exception {
        File direct = new File(skinName);
        if (direct.isAbsolute() && direct.isFile()) {
            return direct;
        }
        File inFiles = new File(new File(context.getFilesDir(), "skin"), skinName);
        if (inFiles.isFile()) {
            return inFiles;
        }
        File inCache = new File(new File(context.getCacheDir(), "skin"), skinName);
        if (inCache.isFile()) {
            return inCache;
        }
        // a skin shipped in the assets is copied out, since a package is read from a file
        try (InputStream in = context.getAssets().open("skin/" + skinName)) {
            File dir = inCache.getParentFile();
            if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
                return null;
            }
            try (OutputStream out = new FileOutputStream(inCache)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
            return inCache;
        } catch (java.io.IOException e) {
            return null;
        }
    }

    /** The skin's resource id under the same type and name as the app's resId, or 0. */
    private int skinId(Resources appResources, int resId) {
        Resources skin = skinResources;
        if (skin == null || skinPackageName == null) {
            return 0;
        }
        try {
            return skin.getIdentifier(appResources.getResourceEntryName(resId),
                    appResources.getResourceTypeName(resId), skinPackageName);
        } catch (Resources.NotFoundException e) {
            return 0;
        }
    }

    @SuppressWarnings("deprecation")
    public int getColor(int resId) {
        Context context = appContext();
        Resources app = context.getResources();
        int id = skinId(app, resId);
        return id != 0 ? skinResources.getColor(id) : app.getColor(resId);
    }

    @SuppressWarnings("deprecation")
    public Drawable getDrawable(int resId) {
        Context context = appContext();
        Resources app = context.getResources();
        int id = skinId(app, resId);
        return id != 0 ? skinResources.getDrawable(id) : app.getDrawable(resId);
    }
}
