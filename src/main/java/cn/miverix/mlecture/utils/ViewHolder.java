/*
 * Caches the child views of a list row so an adapter does not repeat findViewById for each bind.
 * get inflates a new row when no recycled view is given; otherwise it takes the holder from the
 * recycled view's tag and updates its position. The constructor stores the holder as the root
 * view's tag, and that is what makes reuse work. The setters find views through findView and
 * return the holder so calls can be chained.
 */
package cn.miverix.mlecture.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 列表项视图的缓存持有类。
 */
public class ViewHolder
{
    private final SparseArray<View> views;

    private View rootView;

    private int position;

    /**
     * Inflates without attaching to parent, but parent still supplies the row's layout params.
     */
    private ViewHolder(Context context, ViewGroup parent, int layoutId, int position)
    {
        this.position = position;
        this.views = new SparseArray<>();
        // 利用LayoutInflater，将XML布局文件转换为View
        rootView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        rootView.setTag(this);
    }

    // 拿到一个ViewHolder对象
    public static ViewHolder get(Context context, View convertView, ViewGroup parent,
                                 int layoutId, int position)
    {
        // A convertView must be one this class inflated, because its tag is cast back to
        // ViewHolder.
        if (convertView == null)
        {
            return new ViewHolder(context, parent, layoutId, position);
        }
        else
        {
            ViewHolder holder = (ViewHolder) convertView.getTag();
            // The cached child views stay valid because the row itself is reused; only the
            // position changes.
            holder.position = position;
            return holder;
        }
    }

    public View getRootView()
    {
        return rootView;
    }

    public <T extends View> T findView(int id)
    {
        // The first lookup for an id walks the tree, and later lookups read the SparseArray; a
        // missing id caches null, so it is searched again on the next call.
        View view = views.get(id);
        if (view == null)
        {
            view = rootView.findViewById(id);
            views.put(id, view);
        }
        return (T) view;
    }

    public ViewHolder setText(int id, String text)
    {
        TextView textView = findView(id);
        textView.setText(text);
        return this;
    }


    public ViewHolder setImageResource(int id, int drawableId)
    {
        ImageView imageView = findView(id);
        imageView.setImageResource(drawableId);
        return this;
    }


    public ViewHolder setImageBitmap(int id, Bitmap bm)
    {
        ImageView view = findView(id);
        view.setImageBitmap(bm);
        return this;
    }


    public ViewHolder setImageUrl(int viewId, String url)
    {
        ImageView view = findView(viewId);
        // 获得ImageLoader对象，两个参数，一个是支持的线程，第二个是加载的类型
        ImageLoader imageLoader = ImageLoader
                .getInstance(3, ImageLoader.Type.LIFO);
        imageLoader.loadImage(url, view);
        return this;
    }


    public int getPosition()
    {
        return position;
    }

}
