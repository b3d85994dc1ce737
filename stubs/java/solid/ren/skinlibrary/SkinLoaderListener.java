/*
 * Replacement for the solid.ren skin library (Android-Skin-Loader style): SkinLoaderListener,
 * told when loading a skin starts, succeeds (with the skin's resources), fails or progresses.
 */
package solid.ren.skinlibrary;

import android.content.res.Resources;

public interface SkinLoaderListener {
    void onStart();

    void onSuccess(Resources resources);

    void onFailed(String errMsg);

    void onProgress(int progress);
}
