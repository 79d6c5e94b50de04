/*
 * Builds a plain-text ACTION_SEND whose text is the share message, a space and the url, then wraps
 * it in a chooser that uses the subject as its title.
 */
package com.calmeto.smartclient.utils;

import android.content.Context;
import android.content.Intent;

import com.calmeto.smartclient.R;

/**
 * Shares a link through the system share sheet.
 */
public class ShareUtils {
    public static void startShare(Context context, String url) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.share_tips_title))
                .putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_tips_msg) + " " + url);
        // Utils.start adds FLAG_ACTIVITY_NEW_TASK when context is not an Activity, so an
        // application context also works.
        Utils.start(context, Intent.createChooser(send, context.getString(R.string.share_tips_title)));
    }
}
