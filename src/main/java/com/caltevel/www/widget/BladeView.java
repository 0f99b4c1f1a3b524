/*
 * A vertical "#" and A–Z index strip that turns touch position into a letter selection.
 * dispatchTouchEvent maps the touch y to a slot, stores it in selectedIndex and redraws. Through
 * selectIndex it also notifies the listener and shows the letter in a centered popup. onDraw reads
 * selectedIndex and touching to highlight the slot and shade the background. On release, a
 * BladeViewDismissTask posted on the handler closes the popup 800 ms later by reading popupWindow
 * directly.
 */
package com.caltevel.www.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

public class BladeView extends View {
    /**
     * The slot order must match showLetter, which rebuilds the letter from the index instead of
     * reading this array.
     */
    String[] items = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
            "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

    Paint paint = new Paint();

    boolean touching;

    /**
     * Slot highlighted by onDraw; set to -1 on release so no slot is highlighted.
     */
    int selectedIndex;

    PopupWindow popupWindow;

    private TextView letterView;

    private Handler handler = new Handler();

    Runnable dismissTask = new BladeViewDismissTask(this);

    private OnItemClickListener itemClickListener;

    private void dismissDelayed() {
        handler.postDelayed(dismissTask, 800);
    }

    /**
     * Builds the popup on first use and then reuses it. Index 0 shows "#" and any other index i
     * shows the letter i-1 after 'A', so index 3 gives 'C', matching items[3].
     */
    private void showLetter(int index) {
        if (popupWindow == null) {
            handler.removeCallbacks(dismissTask);
            letterView = new TextView(getContext());
            letterView.setBackgroundColor(0xFF888888);
            letterView.setTextColor(Color.WHITE);
            letterView.setTextSize(40);
            letterView.setGravity(Gravity.CENTER);
            popupWindow = new PopupWindow(letterView, 120, 120);
        }

        String letter = index == 0 ? "#" : String.valueOf((char) (index - 1 + 'A'));
        letterView.setText(letter);

        if (popupWindow.isShowing())
            popupWindow.update();
        else
            popupWindow.showAtLocation(getRootView(), Gravity.CENTER, 0, 0);
    }

    /**
     * The popup appears only when a listener is set, because showLetter sits inside the null
     * check.
     */
    private void selectIndex(int index) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(items[index]);
            showLetter(index);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        final float y = event.getY();
        final int oldSelectedIndex = selectedIndex;
        // Scales y into 27 equal slots: in a 540 px view, y = 100 gives 100 / 540 * 27 = 5.0,
        // which is slot 5, "E".
        final int newSelectedIndex = (int) (y / getHeight() * items.length);
        switch (action) {
        case MotionEvent.ACTION_DOWN:
            touching = true;
            if (oldSelectedIndex != newSelectedIndex) {
                // Only slots 1 through 26 are selected; slot 0 ("#") and out-of-range values leave
                // the selection as it was.
                if (newSelectedIndex > 0 && newSelectedIndex < items.length) {
                    selectIndex(newSelectedIndex);
                    selectedIndex = newSelectedIndex;
                    invalidate();
                }
            }
            break;
        case MotionEvent.ACTION_MOVE:
            if (oldSelectedIndex != newSelectedIndex) {
                if (newSelectedIndex > 0 && newSelectedIndex < items.length) {
                    selectIndex(newSelectedIndex);
                    selectedIndex = newSelectedIndex;
                    invalidate();
                }
            }
            break;
        case MotionEvent.ACTION_UP:
            touching = false;
            selectedIndex = -1;
            dismissDelayed();
            invalidate();
            break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (touching) {
            canvas.drawColor(Color.parseColor("#40000000"));
        }

        final int height = getHeight();
        final int width = getWidth();
        // Integer slot height: a 540 px view gives 20 px, and each label's baseline sits at the
        // bottom of its slot, so item 0 is drawn at y = 20.
        final int singleHeight = height / items.length;
        for (int i = 0; i < items.length; i++) {
            paint.setColor(Color.parseColor("#8c8c8c"));
            paint.setTextSize(24);
            paint.setFakeBoldText(true);
            paint.setAntiAlias(true);
            if (i == selectedIndex) {
                paint.setColor(Color.parseColor("#3399ff"));
            }
            float xPos = width / 2 - paint.measureText(items[i]) / 2;
            float yPos = singleHeight * i + singleHeight;
            canvas.drawText(items[i], xPos, yPos, paint);
            // Reset clears color and size, so the setters at the top of the loop must run again
            // for every item.
            paint.reset();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(ev);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    protected BladeView() {
        super(null);
    }

    public BladeView(Context context) {
        super(context);
    }

    public BladeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface OnItemClickListener {
        void onItemClick(String selectItem);
    }
}
