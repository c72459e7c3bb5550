/*
 * Static layout helpers. They measure the total height of list content so a list can be sized to
 * show all of it, read a grid's vertical spacing through reflection, collect or wire the
 * descendants of a view tree, and check the screen size class. fitHeightToContent passes a
 * measured height to setViewHeight; which overload runs depends on the argument's static type, so
 * a ListView held as AbsListView gets no divider heights.
 */
package cn.miverix.mlecture.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 描述: 提供视图应用的常用方法。
 */
public final class ViewUtils
{
    /**
     * The platform class and private field that getVerticalSpacing reads.
     */
    private static final String GRID_VIEW_CLASS_NAME = "android.widget.GridView";

    private static final String VERTICAL_SPACING_FIELD = "mVerticalSpacing";

    private ViewUtils()
    {
        throw new Error("Do not need instantiate!");
    }

    public static int measureListHeight(AbsListView list)
    {
        if (list == null)
        {
            return 0;
        }

        ListAdapter listAdapter = list.getAdapter();
        if (listAdapter == null)
        {
            return 0;
        }

        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++)
        {
            // Each row is built fresh with no convertView, so this creates one view per item and
            // the cost grows with the adapter count.
            View listItem = listAdapter.getView(i, null, list);
            if (listItem instanceof ViewGroup)
            {
                // Rows that are view groups get wrap-content RelativeLayout params before
                // measuring; other rows keep whatever the adapter gave them.
                listItem.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT));
            }
            // measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural height with
            // no width limit.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        // Example: three rows of 48 px with 8 px top and bottom padding give 144 + 16 = 160.
        return totalHeight + (list.getPaddingTop() + list.getPaddingBottom());
    }

    public static int measureListHeightWithDividers(ListView list)
    {
        int resultHeight = measureListHeight(list);

        // measureListHeight has already returned 0 in these cases, so these early returns just
        // pass that value on.
        if (list == null)
        {
            return resultHeight;
        }

        ListAdapter listAdapter = list.getAdapter();
        if (listAdapter == null)
        {
            return resultHeight;
        }

        if (listAdapter.getCount() > 0)
        {
            // Dividers sit only between rows: three rows with a 2 px divider add 4 px, so the
            // example above becomes 164.
            resultHeight += list.getDividerHeight() * (listAdapter.getCount() - 1);
        }

        return resultHeight;
    }

    public static void fitHeightToContent(AbsListView list)
    {
        setViewHeight(list, measureListHeight(list));
    }

    public static void fitHeightToContent(ListView list)
    {
        setViewHeight(list, measureListHeightWithDividers(list));
    }

    public static void setViewHeight(View view, int height)
    {
        if (view == null)
        {
            return;
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Writes into the view's existing params; the new height takes effect at the next layout
        // pass.
        params.height = height;
    }

    public static int measureTextHeight(TextView text)
    {
        Paint p = new Paint();
        p.setTextSize(text.getTextSize());
        Paint.FontMetrics fontMetrics = p.getFontMetrics();
        // Uses a fresh Paint at the view's text size, so the default typeface is measured, not the
        // TextView's own. Ascent is negative, so descent - ascent is the full line height, rounded
        // up.
        return (int) Math.ceil(fontMetrics.descent - fontMetrics.ascent);
    }

    public static int getVerticalSpacing(GridView gridView)
    {
        int verticalSpacing = 0;
        // Any failure, such as the field not existing on the running platform, is printed and 0 is
        // returned.
        try
        {
            Class<?> gridviewClass = Class.forName(GRID_VIEW_CLASS_NAME);
            Field verticalSpacingField = gridviewClass.getDeclaredField(VERTICAL_SPACING_FIELD);
            verticalSpacingField.setAccessible(true);
            verticalSpacing = (Integer) verticalSpacingField.get(gridView);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return verticalSpacing;
    }

    public static <T extends View> List<T> findChildrenByClass(ViewGroup viewGroup, Class<T> clazz,
                                                               boolean withInheritance)
    {
        List<T> results = new ArrayList<>();

        for (int i = 0, count = viewGroup.getChildCount(); i < count; i++)
        {
            View child = viewGroup.getChildAt(i);
            Class<?> childClazz = child.getClass();
            // With inheritance, subclasses also match; without it, only the exact class matches.
            // For example, asking for TextView without inheritance skips a Button.
            if (withInheritance && clazz.isAssignableFrom(childClazz) || !withInheritance
                    && childClazz == clazz)
            {
                // noinspection unchecked
                results.add(clazz.cast(child));
            }

            // Depth-first: a match is added before its own descendants, and the matching children
            // of a matching group are also returned.
            if (child instanceof ViewGroup)
            {
                results.addAll(findChildrenByClass((ViewGroup) child, clazz, withInheritance));
            }
        }

        return results;
    }

    public static void setOnClickListenerForChildren(View view, View.OnClickListener listener)
    {
        if (view instanceof ViewGroup)
        {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0, count = viewGroup.getChildCount(); i < count; i++)
            {
                View child = viewGroup.getChildAt(i);
                // Only LinearLayout and RelativeLayout children are searched further; other
                // containers get the listener themselves, but their children do not.
                if (child instanceof LinearLayout || child instanceof RelativeLayout)
                {
                    setOnClickListenerForChildren(child, listener);
                }

                if (child instanceof TextView)
                {
                    ((TextView) child).setFocusable(false);
                }

                // Every direct child, including the nested layouts just recursed into, gets the
                // listener; the view passed in does not.
                child.setOnClickListener(listener);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.DONUT)
    public static boolean isLargeScreen(Context context)
    {
        // Masks the size bits of screenLayout; LARGE and XLARGE both pass because the size
        // constants are ordered from small to extra large.
        boolean large = (context.getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;

        return large;
    }
}
