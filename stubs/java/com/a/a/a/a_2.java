/*
 * Stand-in for an unidentified debug-only tool (obfuscated com.a.a.a.a, called as a_2.a(Context) in
 * debug builds). What it was can't be told from its one call, so this does nothing.
 */
package com.a.a.a;

import android.content.Context;

public class a_2 {
    private a_2() {
    }

    /** Installs the debug tool: a no-op here. */
    public static void a(Context context) {
    }
}
