/*
 * Shows a drawable through an image matrix. fit resets the matrix to a centred whole-picture view
 * at scale 1; pinch and double tap scale it around the gesture point, and drags move it only while
 * zoomed. Each change ends in apply, which centres or clamps the picture against the view before
 * setting the matrix. The scale field tracks the zoom over the fitted state and decides double
 * tap, dragging and parent interception.
 */
package com.synerex.mobile.widget.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/** An image view that fits its picture, zooms by pinching or double tap and pans while zoomed. */
public class ZoomImageView extends ImageView {
	private final Matrix matrix = new Matrix();
	private final ScaleGestureDetector scaleDetector;
	private final GestureDetector gestureDetector;
	private float scale = 1f;

	public ZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector d) {
				// Clamps the total zoom to 1 to 4 and turns it back into a step: at scale 3 with
				// factor 2, min(4, 6) = 4, so the step is 4/3 and scale ends at 4.
				float f = Math.max(1f, Math.min(4f, scale * d.getScaleFactor())) / scale;
				scale *= f;
				matrix.postScale(f, f, d.getFocusX(), d.getFocusY());
				apply();
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (scale > 1f) {
					fit();
				} else {
					scale = 2f;
					matrix.postScale(2f, 2f, e.getX(), e.getY());
					apply();
				}
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				if (scale <= 1f)
					return false;
				matrix.postTranslate(-dx, -dy);
				apply();
				return true;
			}
		});
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fit();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fit();
	}

	private void fit() {
		Drawable d = getDrawable();
		scale = 1f;
		// Without a drawable, a laid-out width or a positive intrinsic width there is nothing to
		// fit; onSizeChanged calls fit again once the view has a size.
		if (d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0)
			return;
		matrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
				new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		setImageMatrix(matrix);
	}

	private void apply() {
		Drawable d = getDrawable();
		if (d != null) {
			RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			matrix.mapRect(r);
			// A side smaller than the view is centred; a larger one is pulled back so no gap
			// shows: with a view 400 wide and the picture spanning -500 to 300, dx = 0 + (400 -
			// 300) = 100.
			float dx = r.width() <= getWidth() ? (getWidth() - r.width()) / 2 - r.left : Math.min(0, -r.left) + Math.max(0, getWidth() - r.right);
			float dy = r.height() <= getHeight() ? (getHeight() - r.height()) / 2 - r.top : Math.min(0, -r.top) + Math.max(0, getHeight() - r.bottom);
			matrix.postTranslate(dx, dy);
		}
		setImageMatrix(matrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		// While zoomed, stops the parent from taking the drag for its own scrolling.
		if (scale > 1f)
			getParent().requestDisallowInterceptTouchEvent(true);
		return true;
	}
}
