/*
 * Base for popup windows tied to an anchor view. The constructor sets the popup to close on
 * outside touches and then calls the subclass hooks in a fixed order. initArgs runs first, and
 * only when extra arguments are passed; initViews, initData and initListeners follow. All of these
 * hooks run before the subclass's own constructor body and field initializers, so subclass fields
 * are still unassigned inside them.
 */
package cn.miverix.mlecture.utils;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import java.util.List;

/**
 * 抽象PopupWindow类。
 */
public abstract class BasePopupWindow<T> extends PopupWindow
{
    protected Context context;

    /**
     * Stays null when no list is passed.
     */
    protected List<T> items;

    protected View anchorView;

    public BasePopupWindow(View anchorView, int width, int height, boolean focused)
    {
        this(anchorView, width, height, focused, null);
    }

    public BasePopupWindow(View anchorView, int width, int height, boolean focused, List<T> items)
    {
        // Passes an empty argument array, so initArgs is skipped for this constructor and the
        // shorter one.
        this(anchorView, width, height, focused, items, new Object[0]);
    }

    /**
     * Rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5 + 0.5 = 28.0, which becomes
     * 28.
     */
    protected static int dpToPx(Context context, int dpValue)
    {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public BasePopupWindow(View anchorView, int width, int height,
            boolean focused, List<T> items, Object... args)
    {
        super(anchorView, width, height, focused);

        this.anchorView = anchorView;
        this.context = anchorView.getContext();

        if (items != null)
        {
            this.items = items;
        }

        if (args != null && args.length > 0)
        {
            initArgs(args);
        }

        setBackgroundDrawable(new BitmapDrawable());
        setTouchable(true);
        setOutsideTouchable(true);

        setTouchInterceptor(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent)
            {
                boolean processed = false;

                // Only touches outside the window close it and are consumed; every other touch
                // returns false and is dispatched normally.
                if (motionEvent.getAction() == MotionEvent.ACTION_OUTSIDE)
                {
                    dismiss();
                    processed = true;
                }

                return processed;
            }
        });

        initViews();
        initData();
        initListeners();
    }

    public View findView(int resId)
    {
        // Searches the anchor view's subtree, not the popup's own content view.
        return anchorView.findViewById(resId);
    }

    public abstract void initViews();

    protected abstract void initArgs(Object... args);

    public abstract void initData();

    public abstract void initListeners();
}
