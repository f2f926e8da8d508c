/*
 * Abstract clipboard wrapper that keeps a Context for subclasses, which implement setText to copy
 * labelled text.
 */
package com.synerex.mobile.helper;

import android.content.Context;

/** 剪贴板，按系统版本由子类实现 */
public abstract class ClipboardManager {
	protected Context mContext;

	public ClipboardManager(Context context) {
		mContext = context;
	}

	public abstract void setText(String label, String text);
}
