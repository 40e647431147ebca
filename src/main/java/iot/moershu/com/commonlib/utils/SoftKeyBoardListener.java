/*
 * setListener builds an instance whose global layout callback on the activity's decor view
 * compares each visible frame height with a stored baseline and calls the listener when the
 * difference passes the threshold. The callback holds the instance, so the instance lives as long
 * as the view tree observer keeps the callback. Calling setListener twice for one activity
 * registers two callbacks, and both listeners are called.
 */
package iot.moershu.com.commonlib.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Reports the soft keyboard opening and closing, from the change of the window's visible height.
 * A change under 200 px is not taken for the keyboard.
 */
public class SoftKeyBoardListener
{

    private final View rootView;

    /**
     * The visible height last seen; 0 until the first layout.
     */
    private int rootViewVisibleHeight;

    private OnSoftKeyBoardChangeListener listener;

    public interface OnSoftKeyBoardChangeListener
    {
        void keyBoardShow(int height);

        void keyBoardHide(int height);
    }

    private SoftKeyBoardListener(Activity activity)
    {
        rootView = activity.getWindow().getDecorView();
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                Rect rect = new Rect();
                rootView.getWindowVisibleDisplayFrame(rect);
                int visibleHeight = rect.height();
                // The first layout pass only records the baseline and reports nothing, even if the
                // keyboard is already open.
                if (rootViewVisibleHeight == 0)
                {
                    rootViewVisibleHeight = visibleHeight;
                    return;
                }
                // Example: the baseline is 1800 and the frame is now 1000, so the difference is
                // 800; keyBoardShow(800) runs and the baseline becomes 1000.
                if (rootViewVisibleHeight - visibleHeight > 200)
                {
                    if (listener != null)
                    {
                        listener.keyBoardShow(rootViewVisibleHeight - visibleHeight);
                    }
                    // The baseline moves only when the threshold is crossed. Two 150 px shrinks
                    // therefore add up and fire on the second one.
                    rootViewVisibleHeight = visibleHeight;
                } else if (visibleHeight - rootViewVisibleHeight > 200)
                {
                    if (listener != null)
                    {
                        listener.keyBoardHide(visibleHeight - rootViewVisibleHeight);
                    }
                    rootViewVisibleHeight = visibleHeight;
                }
            }
        });
    }

    public static void setListener(Activity activity, OnSoftKeyBoardChangeListener listener)
    {
        // The listener is set after the constructor registers the callback; the null checks cover
        // a layout pass that comes before it.
        new SoftKeyBoardListener(activity).listener = listener;
    }
}
