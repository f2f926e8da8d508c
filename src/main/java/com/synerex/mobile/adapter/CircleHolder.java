/*
 * Caches a circle row's name and description views for reuse.
 */
package com.synerex.mobile.adapter;

import android.widget.TextView;

class CircleHolder {
	TextView circleName;
	TextView circleDescription;
}
