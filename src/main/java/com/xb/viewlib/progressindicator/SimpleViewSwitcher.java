/*
 * A FrameLayout with one swappable child: callers pass each new loading view to setView, and the
 * container drops the old one itself.
 */
package com.xb.viewlib.progressindicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Holds one loading view at a time; setView replaces whatever it showed before.
 */
public class SimpleViewSwitcher extends FrameLayout {

    public SimpleViewSwitcher(Context context) {
        super(context);
    }

    public SimpleViewSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleViewSwitcher(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setView(View view) {
        // The count check only skips a needless removeAllViews call; with no children the outcome
        // is the same.
        if (getChildCount() > 0) {
            removeAllViews();
        }
        addView(view);
    }
}
