/*
 * Draws the letters A to Z and # evenly down its height and maps a touch's vertical position to
 * one of them. Each time the touched letter changes, it calls the listener and shows the letter in
 * the optional text view. Lifting or cancelling clears the highlight and hides that view.
 */
package com.synerex.mobile.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/** A vertical bar of index letters; touching a letter tells the listener and shows it in the given text view. */
public class SideBar extends View {

	public interface OnTouchingLetterChangedListener {
		public void onTouchingLetterChanged(String s);
	}

	public static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
			"O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };
	private OnTouchingLetterChangedListener listener;
	private TextView textView;
	/**
	 * Index into LETTERS of the highlighted letter, or -1 when none is touched.
	 */
	private int choose = -1;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setTextView(TextView textView) {
		this.textView = textView;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Each of the 27 letters gets an equal slot; on a 540 px bar each slot is 20 px, and
		// letter i is drawn with its baseline at the bottom of slot i.
		float h = (float) getHeight() / LETTERS.length;
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(i == choose ? Color.BLUE : Color.GRAY);
			canvas.drawText(LETTERS[i], getWidth() / 2f, h * i + h, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Example: y=250 on a 540 px bar gives 250/540*27 = 12.5, truncated to 12, which is M.
		// Touches past the bottom give 27 or more, which the range check below ignores.
		int c = (int) (event.getY() / getHeight() * LETTERS.length);
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			choose = -1;
			if (textView != null)
				textView.setVisibility(View.INVISIBLE);
		} else if (c != choose && c >= 0 && c < LETTERS.length) {
			choose = c;
			if (listener != null)
				listener.onTouchingLetterChanged(LETTERS[c]);
			if (textView != null) {
				textView.setText(LETTERS[c]);
				textView.setVisibility(View.VISIBLE);
			}
		}
		invalidate();
		// Always consumes the event, so the bar keeps receiving the rest of the gesture.
		return true;
	}
}
