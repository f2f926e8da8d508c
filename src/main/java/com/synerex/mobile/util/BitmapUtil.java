/*
 * Draws up to nine images as a centred grid on a square light-grey canvas to make a group head
 * image; an empty list or a non-positive width returns null.
 */
package com.synerex.mobile.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import java.util.List;

/** 合成群组九宫格头像 */
public class BitmapUtil {
	private static BitmapUtil instance = new BitmapUtil();

	public static BitmapUtil getInstance() {
		return instance;
	}

	public Bitmap createNineBitmap(List<Bitmap> src, int width) {
		int n = Math.min(src.size(), 9);
		if (n == 0 || width <= 0)
			return null;
		// One image uses one column, two to four use two columns, and five to nine use three. For
		// n=5 and width 400: cols 3, rows 2, gap 10, cell 120, top 75; the first row starts at
		// left 10, and the two-image last row is centred starting at left 75.
		int cols = n == 1 ? 1 : (n <= 4 ? 2 : 3);
		int rows = (n + cols - 1) / cols;
		int gap = Math.max(width / 40, 1);
		int cell = (width - gap * (cols + 1)) / cols;
		Bitmap out = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		canvas.drawColor(Color.LTGRAY);
		int top = (width - rows * cell - (rows - 1) * gap) / 2;
		for (int i = 0; i < n; i++) {
			int row = i / cols;
			int inRow = row == rows - 1 ? n - row * cols : cols;
			int left = (width - inRow * cell - (inRow - 1) * gap) / 2 + (i - row * cols) * (cell + gap);
			int y = top + row * (cell + gap);
			canvas.drawBitmap(src.get(i), null, new Rect(left, y, left + cell, y + cell), null);
		}
		return out;
	}
}
