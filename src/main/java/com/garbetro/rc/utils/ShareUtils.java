/*
 * Opens a chooser for a plain-text send. The title is used both as the subject and as the
 * chooser's title. The body is the text, a space, then the url, so text "Hi" and url "u" give "Hi
 * u".
 */
package com.garbetro.rc.utils;

import android.app.Activity;
import android.content.Intent;

/**
 * 分享网页：系统分享对话框（没有友盟分享面板）
 */
public class ShareUtils {
    public static void shareWebWithDialog(Activity activity, String url, String title, String text, String thumb, int icon) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, text + " " + url);
        activity.startActivity(Intent.createChooser(intent, title));
    }
}
