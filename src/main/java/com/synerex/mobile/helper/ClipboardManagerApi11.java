/*
 * Puts text on the clipboard through android.content.ClipboardManager. The text is wrapped in a
 * plain-text ClipData that keeps the caller's label, as a description that other apps can read.
 */
package com.synerex.mobile.helper;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.Context;
import android.os.Build;

/**
 * An implementation of the clipboard for honeycomb+ devices
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ClipboardManagerApi11 extends ClipboardManager {

    public ClipboardManagerApi11(Context context) {
        super(context);
    }

    @Override
    public void setText(String label, String text) {
        android.content.ClipboardManager clipboardManager =
                (android.content.ClipboardManager) mContext.getSystemService(
                        Context.CLIPBOARD_SERVICE);
        // newPlainText stores the label with the text, unlike the pre-Honeycomb variant, which
        // ignores it.
        ClipData clip = ClipData.newPlainText(label, text);
        // setPrimaryClip replaces the current primary clip as a whole.
        clipboardManager.setPrimaryClip(clip);
    }
}
