/*
 * Pairs an image view and a text view for caching row children.
 */
package com.synerex.mobile.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder {
	ImageView imageView;
	TextView textView;
}
