/*
 * Copies the stored TUser rows into the WebView cookie store for one URL, each row becoming a
 * name=role cookie, then flushes. A null list from a database error sets no cookies, but the flush
 * still runs.
 */
package com.garbetro.rc.utils;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.garbetro.rc.beans.TUser;

import java.util.List;

/**
 * 把本地存储的站点cookie同步给WebView
 */
public class WebCookieUtil {
    public static void syncCookie(Context context, String url) {
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        List<TUser> cookies = DBHelper.getInstance().getAppCookies();
        if (cookies != null) {
            // For example, TUser(1, "auth", "t1") sets the cookie auth=t1.
            for (TUser user : cookies) {
                cookieManager.setCookie(url, user.getName() + "=" + user.getRole());
            }
        }
        cookieManager.flush();
    }
}
