// Stand-in, in this project, for the PhotoView library (com.roger.quickviewpage.photoview): an
// ImageView that reports single taps on its photo to an OnPhotoTapListener.
package com.roger.quickviewpage.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Unlike the PhotoView library, pinch and double tap do not zoom here: the gesture detector only
 * turns single taps into clicks, and the attacher reports each click as a photo tap.
 */
public class PhotoView extends ImageView {

    private final PhotoViewAttacher attacher = new PhotoViewAttacher(this);
    private GestureDetector detector;
    private float lastTapX = -1;
    private float lastTapY = -1;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                lastTapX = e.getX();
                lastTapY = e.getY();
                performClick();
                return true;
            }
        });
    }

    public void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener) {
        attacher.setOnPhotoTapListener(listener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return detector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    /** A click (a tap, or an accessibility click) is reported as a photo tap. */
    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        float x = lastTapX >= 0 ? lastTapX : getWidth() / 2f;
        float y = lastTapY >= 0 ? lastTapY : getHeight() / 2f;
        lastTapX = -1;
        lastTapY = -1;
        return attacher.onTap(x, y) || handled;
    }
}
