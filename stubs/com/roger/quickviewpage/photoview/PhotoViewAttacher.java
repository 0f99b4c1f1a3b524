// Stand-in, in this project, for the PhotoView library (com.roger.quickviewpage.photoview): the tap
// handling attached to an ImageView. Taps are reported relative to the shown photo (0..1 across
// its width and height); there is no zoom.
package com.roger.quickviewpage.photoview;

import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

public class PhotoViewAttacher {

    public interface OnPhotoTapListener {
        /** x and y are the tap position across the photo, from 0 to 1. */
        void onPhotoTap(View view, float x, float y);
    }

    private final ImageView imageView;
    private OnPhotoTapListener photoTapListener;

    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        photoTapListener = listener;
    }

    /** Reports a tap at view position (viewX, viewY); true when a listener took it. */
    public boolean onTap(float viewX, float viewY) {
        if (photoTapListener == null) {
            return false;
        }
        RectF shown = displayRect();
        float x;
        float y;
        if (shown != null && shown.width() > 0 && shown.height() > 0) {
            x = (viewX - shown.left) / shown.width();
            y = (viewY - shown.top) / shown.height();
        } else {
            // No photo laid out yet: positions are taken across the view itself.
            x = imageView.getWidth() > 0 ? viewX / imageView.getWidth() : 0.5f;
            y = imageView.getHeight() > 0 ? viewY / imageView.getHeight() : 0.5f;
        }
        photoTapListener.onPhotoTap(imageView, clamp(x), clamp(y));
        return true;
    }

    private RectF displayRect() {
        Drawable d = imageView.getDrawable();
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return null;
        }
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        imageView.getImageMatrix().mapRect(rect);
        rect.offset(imageView.getPaddingLeft(), imageView.getPaddingTop());
        return rect;
    }

    private static float clamp(float v) {
        return Math.max(0f, Math.min(1f, v));
    }
}
