/*
 * Moves the image through one Matrix in MATRIX scale type. fitImage sets the base scale and
 * centring whenever the size or the drawable changes. onTouchEvent feeds the ScaleGestureDetector
 * for pinches and translates the matrix for one-finger drags, and after each change fixTranslation
 * pulls the image back into place. scale times fitWidth and fitHeight gives the current image
 * size, which fixTranslation and canScrollHorizontal both rely on.
 */
package com.caltevel.www.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Image that fits the view and can be pinch-zoomed (1x to 3x) and dragged while zoomed. The pager
 * asks canScrollHorizontal first, so a zoomed image pans before the pager turns the page.
 */
public class TouchImageView extends ImageView {

	private static final float MIN_SCALE = 1f;
	private static final float MAX_SCALE = 3f;

	private final Matrix matrix = new Matrix();
	private final float[] values = new float[9];
	/**
	 * The last pointer position, so each move applies only the distance since the previous event.
	 */
	private final PointF last = new PointF();
	private ScaleGestureDetector scaleDetector;
	/** Zoom relative to the fitted image. */
	private float scale = 1f;
	private int viewWidth, viewHeight;
	/** Size of the image when it fits the view, at scale 1. */
	private float fitWidth, fitHeight;

	public TouchImageView(Context context) {
		super(context);
		init(context);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float factor = detector.getScaleFactor();
				// The new scale is clamped first and the factor is worked out again from it, so
				// the matrix never passes the limits: at scale 2.8 a raw factor of 1.2 gives 3.36,
				// which is clamped to 3, so the applied factor is 3 / 2.8, about 1.071.
				float newScale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * factor));
				factor = newScale / scale;
				scale = newScale;
				matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				fixTranslation();
				setImageMatrix(matrix);
				return true;
			}
		});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		viewWidth = MeasureSpec.getSize(widthMeasureSpec);
		viewHeight = MeasureSpec.getSize(heightMeasureSpec);
		// Fitting here as well as in setImageDrawable covers both orders: a drawable set before
		// measuring, and a new size after one.
		fitImage();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fitImage();
	}

	/** Centres the image at the largest size that fits the view; the zoom starts over. */
	private void fitImage() {
		Drawable drawable = getDrawable();
		if (drawable == null || viewWidth == 0 || viewHeight == 0 || drawable.getIntrinsicWidth() <= 0
				|| drawable.getIntrinsicHeight() <= 0)
			return;
		float w = drawable.getIntrinsicWidth();
		float h = drawable.getIntrinsicHeight();
		// The smaller ratio keeps the whole image visible: a 1000x500 image in a 500x500 view
		// gives fit 0.5, so a 500x250 image shifted down by 125.
		float fit = Math.min(viewWidth / w, viewHeight / h);
		fitWidth = w * fit;
		fitHeight = h * fit;
		scale = 1f;
		matrix.setScale(fit, fit);
		matrix.postTranslate((viewWidth - fitWidth) / 2, (viewHeight - fitHeight) / 2);
		setImageMatrix(matrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			last.set(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_MOVE:
			// There is no panning at 1x or while a pinch runs, but last is still updated below, so
			// the next drag starts from the current finger position.
			if (!scaleDetector.isInProgress() && scale > MIN_SCALE) {
				matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
				fixTranslation();
				setImageMatrix(matrix);
			}
			last.set(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// When a finger lifts, tracking moves to another one (pointer 1 if pointer 0 left,
			// otherwise pointer 0), so the next move does not jump.
			int index = event.getActionIndex() == 0 ? 1 : 0;
			last.set(event.getX(index), event.getY(index));
			break;
		}
		return true;
	}

	/** Keeps the image edges at the view edges; an image smaller than the view stays centred. */
	private void fixTranslation() {
		matrix.getValues(values);
		float width = fitWidth * scale;
		float height = fitHeight * scale;
		float dx = fixOffset(values[Matrix.MTRANS_X], viewWidth, width);
		float dy = fixOffset(values[Matrix.MTRANS_Y], viewHeight, height);
		matrix.postTranslate(dx, dy);
	}

	/**
	 * Returns the shift that puts an edge back. Content smaller than the view is centred; larger
	 * content may leave no gap on the leading side (offset above 0) or on the trailing side
	 * (offset below viewSize - contentSize). Example: with view 500 and content 1000, offset 100
	 * gives -100 and offset -600 gives 100.
	 */
	private static float fixOffset(float offset, float viewSize, float contentSize) {
		if (contentSize <= viewSize)
			return (viewSize - contentSize) / 2 - offset;
		if (offset > 0)
			return -offset;
		if (offset < viewSize - contentSize)
			return viewSize - contentSize - offset;
		return 0;
	}

	/**
	 * Whether the zoomed image can still pan in a direction, as View.canScrollHorizontally: a
	 * positive direction asks for hidden content on the right, a negative one on the left.
	 */
	public boolean canScrollHorizontal(int direction) {
		matrix.getValues(values);
		float x = values[Matrix.MTRANS_X];
		float width = fitWidth * scale;
		if (width <= viewWidth)
			return false;
		// The 1-pixel slack keeps rounding errors from reporting hidden content that is not really
		// there.
		if (direction > 0)
			return x + width > viewWidth + 1;
		if (direction < 0)
			return x < -1;
		return false;
	}
}
