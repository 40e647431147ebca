package iot.moershu.com.commonlib.base;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * The Java half of BasePopWindow. Declared in Java so that the pop-ups may override setPopView and
 * OperationPopListener.onSure with either {@code vararg Any} or {@code vararg Any?}, override
 * getPopLayout(), call getActivity(), and set popWidth / isOutsideTouchable either as properties or
 * through their setters.
 */
public abstract class AbstractPopWindow
{

    /**
     * Set once in the constructor; getActivity() returns this same activity.
     */
    protected final Activity activity;

    /**
     * WRAP_CONTENT by default; a pop-up may set a fixed width in px instead.
     */
    protected int popWidth = ViewGroup.LayoutParams.WRAP_CONTENT;

    /**
     * True unless a pop-up switches it off.
     */
    protected boolean outsideTouchable = true;

    public AbstractPopWindow(Activity activity)
    {
        this.activity = activity;
    }

    /**
     * Both methods have empty defaults, so a listener overrides only the one it needs.
     */
    public interface PopListener
    {
        default void onCancel()
        {
        }

        default void onSure(Object... object)
        {
        }
    }

    public Activity getActivity()
    {
        return activity;
    }

    protected int getPopWidth()
    {
        return popWidth;
    }

    protected void setPopWidth(int popWidth)
    {
        this.popWidth = popWidth;
    }

    public boolean isOutsideTouchable()
    {
        return outsideTouchable;
    }

    public void setOutsideTouchable(boolean outsideTouchable)
    {
        this.outsideTouchable = outsideTouchable;
    }

    protected abstract int getPopLayout();

    /**
     * param carries whatever the caller passes to fill the pop-up's views.
     */
    protected abstract void setPopView(BasePopWindow.OperationPopListener listener, Object... param);
}
