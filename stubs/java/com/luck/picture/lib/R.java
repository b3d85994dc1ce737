/*
 * Replacement for PictureSelector 2.2.x: the one resource of the library's R the code names
 * (R.color.white), pointing at the platform's white.
 */
package com.luck.picture.lib;

public final class R {
    private R() {
    }

    public static final class color {
        public static final int white = android.R.color.white;

        private color() {
        }
    }
}
