/*
 * Puts text on the clipboard through the legacy android.text.ClipboardManager service. That
 * service holds plain text only, so the label argument is dropped.
 */
package com.synerex.mobile.helper;

import android.content.Context;

/**
 * An implementation of the clipboard for pre honeycomb devices
 */
@SuppressWarnings("deprecation")
public class ClipboardManagerApi1 extends ClipboardManager {

    public ClipboardManagerApi1(Context context) {
        super(context);
    }

    @Override
    public void setText(String label, String text) {
        android.text.ClipboardManager clipboardManager =
                (android.text.ClipboardManager) mContext.getSystemService(
                        Context.CLIPBOARD_SERVICE);
        // Replaces whatever text the clipboard held before. The label passed in is not stored
        // anywhere.
        clipboardManager.setText(text);
    }
}
