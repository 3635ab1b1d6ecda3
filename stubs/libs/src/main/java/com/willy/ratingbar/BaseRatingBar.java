// Stand-in for SimpleRatingBar's BaseRatingBar: a row of five stars; a tap on a star sets the
// rating to that star's number and tells the listener.
package com.willy.ratingbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BaseRatingBar extends LinearLayout {
    /**
     * Fixed at five whole stars; the library's XML attributes for star count, step size and
     * drawables are ignored here.
     */
    private static final int NUM_STARS = 5;
    private float rating;
    private OnRatingChangeListener listener;

    public interface OnRatingChangeListener {
        void onRatingChange(BaseRatingBar ratingBar, float rating, boolean fromUser);
    }

    public BaseRatingBar(Context context) {
        this(context, null);
    }

    public BaseRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < NUM_STARS; i++) {
            TextView star = new TextView(context);
            star.setText("\u2605");
            star.setTextSize(24);
            addView(star);
        }
        paintStars();
    }

    public void setOnRatingChangeListener(OnRatingChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The rating changes only when the finger lifts; the library also follows a finger dragged
        // across the stars.
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            int stars = 1;
            for (int i = 0; i < getChildCount(); i++) {
                if (event.getX() >= getChildAt(i).getLeft()) stars = i + 1;
            }
            if (stars != rating) {
                rating = stars;
                paintStars();
                if (listener != null) listener.onRatingChange(this, rating, true);
            }
        }
        return true;
    }

    private void paintStars() {
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i < rating ? 0xFFFFB300 : 0xFFDDDDDD);
        }
    }
}
