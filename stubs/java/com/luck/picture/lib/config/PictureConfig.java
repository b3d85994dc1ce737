/*
 * Replacement for PictureSelector 2.2.x: PictureConfig, the selection modes and request codes the
 * callers use, and the keys under which the gallery screen gets its settings and gives its pick.
 */
package com.luck.picture.lib.config;

public final class PictureConfig {
    public static final int SINGLE = 1;
    public static final int MULTIPLE = 2;

    /** Request code of a picture pick. */
    public static final int CHOOSE_REQUEST = 188;
    /** The video media type, also used by callers as the request code of a video pick. */
    public static final int TYPE_VIDEO = 2;

    public static final String EXTRA_RESULT_SELECTION = "extra_result_media";
    public static final String EXTRA_SELECT_LIST = "selectList";
    public static final String EXTRA_SELECTION_MODE = "selectionMode";
    public static final String EXTRA_MAX_SELECT_NUM = "maxSelectNum";
    public static final String EXTRA_MIME_TYPE = "mimeType";

    private PictureConfig() {
    }
}
