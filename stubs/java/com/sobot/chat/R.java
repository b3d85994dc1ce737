/*
 * Stand-in for the Sobot customer-service SDK (com.sobot.chat), its R: only the id the app uses
 * from it (iv_back on the AI-practice page). It is the app's own id of that name, so it names the
 * view the app's layout declares with @+id/iv_back.
 */
package com.sobot.chat;

public final class R {
    private R() {
    }

    public static final class id {
        public static final int iv_back = com.pelnonor.pandateacher.R.id.iv_back;

        private id() {
        }
    }
}
