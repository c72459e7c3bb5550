/*
 * Finds views by id and sets up clicks, check changes, text and images through one source, either
 * a window or a view subtree, chosen at construction; an Activity is handled through its window.
 * Each call looks the view up again, with no caching. Every id passed in must exist in the source,
 * because the binding and setter methods use the result without a null check.
 */
package cn.miverix.mlecture.utils;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 封装Activity视图的基本操作的工具类。
 */
public class ViewFinder
{
    /**
     * The window or view that every lookup goes through; it is final, so one finder always
     * searches the same place.
     */
    private final Source source;

    public ViewFinder(Activity activity)
    {
        // Delegates to the window constructor, so lookups cover the activity's whole window.
        this(activity.getWindow());
    }

    public ViewFinder(View view)
    {
        source = new ViewSource(view);
    }

    public ViewFinder(Window window)
    {
        source = new WindowSource(window);
    }

    public <V extends View> V findView(int id)
    {
        // Unchecked cast: V is inferred from the caller's target type, so a view of another type
        // fails with ClassCastException where the result is assigned, not here.
        return (V) source.findViewById(id);
    }

    public View bindClick(int id, View.OnClickListener listener)
    {
        View view = findView(id);
        view.setOnClickListener(listener);
        return view;
    }

    public View bindClick(int id, final Runnable runnable)
    {
        // Wraps the Runnable so it runs on every click, whichever view was clicked.
        return bindClick(id, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                runnable.run();
            }
        });
    }

    public CompoundButton bindChecked(int id, CompoundButton.OnCheckedChangeListener listener)
    {
        CompoundButton button = findCompoundButton(id);
        button.setOnCheckedChangeListener(listener);
        return button;
    }

    public TextView setText(int id, int stringId)
    {
        // Resolves the string through the source's resources and then delegates.
        return setText(id, source.getResources().getString(stringId));
    }

    public TextView setText(int id, CharSequence text)
    {
        TextView textView = findTextView(id);
        textView.setText(text);
        return textView;
    }

    /**
     * All listed ids get the same listener instance; an empty id list does nothing.
     */
    public void bindClicks(View.OnClickListener listener, int... ids)
    {
        for (int id : ids)
        {
            findView(id).setOnClickListener(listener);
        }
    }

    public void bindCheckeds(CompoundButton.OnCheckedChangeListener listener, int... ids)
    {
        for (int id : ids)
        {
            findCompoundButton(id).setOnCheckedChangeListener(listener);
        }
    }

    public void bindClicks(final Runnable runnable, int... ids)
    {
        bindClicks(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                runnable.run();
            }
        }, ids);
    }

    public CompoundButton bindChecked(int id, final Runnable runnable)
    {
        // Runs on every change in either direction; the new checked value is dropped.
        return bindChecked(id, new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b)
            {
                runnable.run();
            }
        });
    }

    public ImageView setImage(int id, int drawableId)
    {
        ImageView imageView = findImageView(id);
        // The drawable is loaded through the image view's own resources, not the source's.
        Drawable drawable = imageView.getResources().getDrawable(drawableId);
        imageView.setImageDrawable(drawable);
        return imageView;
    }

    public void bindCheckeds(final Runnable runnable, int... ids)
    {
        bindCheckeds(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b)
            {
                runnable.run();
            }
        }, ids);
    }

    public ImageView findImageView(int id)
    {
        return findView(id);
    }

    public TextView findTextView(int id)
    {
        return findView(id);
    }

    /**
     * Lets the finder search a Window or a View through the same two calls.
     */
    private static interface Source
    {
         View findViewById(int id);

         Resources getResources();
    }

    private static class WindowSource implements Source
    {
         private final Window window;

         WindowSource(Window window)
        {
            this.window = window;
        }

        public Resources getResources()
        {
            return window.getContext().getResources();
        }

        public View findViewById(int id)
        {
            return window.findViewById(id);
        }
    }

    private static class ViewSource implements Source
    {
         private final View view;

         ViewSource(View view)
        {
            this.view = view;
        }

        public Resources getResources()
        {
            return view.getResources();
        }

        public View findViewById(int id)
        {
            // Searches only this view and its descendants.
            return view.findViewById(id);
        }
    }

    public CompoundButton findCompoundButton(int id)
    {
        // Explicit cast: a view that is not a CompoundButton throws ClassCastException here, while
        // a missing id gives null.
        return (CompoundButton) findView(id);
    }
}
