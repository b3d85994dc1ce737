/*
 * Copies the app's saved cookie into WebView cookie stores for a URL, for both the smtt.sdk
 * WebView and the platform android.webkit one. Each sync entry point tries the Lollipop-and-later
 * path first and falls back to the older path; each path returns false on the other API levels, so
 * exactly one of them does the work. The newer path clears all cookies and the older one clears
 * session cookies, and both then set the single cookie built by buildCookieString.
 */
package com.pelnonor.pandalibrary.common.utils;

import android.content.Context;
import android.os.Build;

import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.WebView;
import com.pelnonor.core.util.PreferenceUtils;

/**
 * WebView的Cookie同步工具
 *
 */

public class WebCookieUtils {

    public static void syncTbsCookies(Context context, String url) {
        // E.g. on API 21 or later the modern path returns true and stops here; on API 19 it
        // returns false and the legacy path runs.
        boolean success = syncTbsCookiesModern(context, url);
        if (!success) {
            syncTbsCookiesLegacy(context, url);
        }
    }

    /**
     * Applies to the smtt.sdk CookieManager and the given WebView only.
     */
    public static void setAcceptThirdPartyCookies2(WebView webview, boolean accept) {
        CookieManager.getInstance().setAcceptThirdPartyCookies(webview, accept);
    }

    public static void syncWebkitCookies(Context context, String url) {
        boolean success = syncWebkitCookiesModern(context, url);
        if (!success) {
            syncWebkitCookiesLegacy(context, url);
        }
    }

    // 老版本（android L之前的）同步webview
    public static boolean syncTbsCookiesLegacy(Context context, String url) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true); // 同意wenView加载Cookie
        // On older levels only session cookies are cleared, so persistent ones stay.
        cookieManager.removeSessionCookie();
        cookieManager.setCookie(url, buildCookieString(context, url));
        CookieSyncManager.getInstance().sync(); // 完成同步
        return true;
    }

    // 新版本（android L之后的）同步cookie到系统
    public static boolean syncTbsCookiesModern(Context context, String url) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }
        // Clear all cookies  清空所有Cookie
        CookieManager.getInstance().setAcceptCookie(true); // 同意wenView加载Cookie
        String cookieString = buildCookieString(context, url);

        CookieManager.getInstance().removeAllCookies(null);
        // After this call the cookie built above is the only one set through this manager.
        CookieManager.getInstance().setCookie(url, cookieString);
        return true;
    }

    /**
     * Returns the stored cookie string unchanged, except for URLs containing the literal domain:
     * there everything from the first "domain=" onward is cut off and a leading-dot domain
     * attribute is appended, so the cookie covers subdomains. E.g. "a=1; domain=x" keeps "a=1; "
     * and gains the new domain attribute; a cookie with no "domain=" comes back as it is.
     */
    private static String buildCookieString(Context context, String url) {
        String cookie = PreferenceUtils.getCookie(context);

        if (url.contains("company.example")) {
            int index = cookie.indexOf("domain=");
            if (index >= 0 && index <= cookie.length() - 1) {
                return cookie.substring(0, index) + " domain=.company.example";
            } else {
                return cookie;
            }
        } else {
            return cookie;
        }
    }

    // 老版本（android L之前的）同步原生Webview
    public static boolean syncWebkitCookiesLegacy(Context context, String url) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }
        android.webkit.CookieSyncManager.createInstance(context);
        android.webkit.CookieManager cookieManager = android.webkit.CookieManager.getInstance();
        cookieManager.setAcceptCookie(true); // 同意wenView加载Cookie
        cookieManager.removeSessionCookie();
        // Same cookie string as the smtt.sdk path, so both WebView kinds get identical cookies.
        cookieManager.setCookie(url, buildCookieString(context, url));
        android.webkit.CookieSyncManager.getInstance().sync(); // 完成同步
        return true;
    }

    // 新版本（android L之后的）同步原生Webview
    public static boolean syncWebkitCookiesModern(Context context, String url) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }
        // Clear all cookies  清空所有Cookie
        android.webkit.CookieManager.getInstance().setAcceptCookie(true); // 同意wenView加载Cookie
        String cookieString = buildCookieString(context, url);

        android.webkit.CookieManager.getInstance().removeAllCookies(null);
        // On newer levels this replaces every platform WebView cookie with the one built for url.
        android.webkit.CookieManager.getInstance().setCookie(url, cookieString);
        return true;
    }
}
