/*
 * Binds a grid of album pictures: each row loads a local image file through Glide and shows a
 * check box that mirrors the item's selected flag. The adapter sets no listener on the box, so it
 * shows isSelected as of the bind, and later changes to the flag appear only after
 * notifyDataSetChanged.
 */
package cn.miverix.mlecture.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import cn.miverix.mlecture.R;
import cn.miverix.mlecture.bean.PhotoUpImageItem;

import com.bumptech.glide.Glide;

import java.util.List;

public class PhotoItemAdapter extends BaseAdapter {

	private List<PhotoUpImageItem> items;
	private LayoutInflater inflater;
	private Context context;

	public PhotoItemAdapter(List<PhotoUpImageItem> items, Context context) {
		this.items = items;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final PhotoItemViewHolder holder;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.album_item_images_item_view, parent, false);
			holder = new PhotoItemViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.image_item);
			holder.checkBox = (CheckBox)convertView.findViewById(R.id.check);
			convertView.setTag(holder);
		} else {
			holder = (PhotoItemViewHolder) convertView.getTag();
		}
		Glide.with(context).load("file://" + items.get(position).getImagePath())
				.error(R.drawable.bg2x)
				.into(holder.image);
		// Set on every bind so a recycled view never keeps the previous item's tick.
		holder.checkBox.setChecked(items.get(position).isSelected());
		return convertView;
	}
	
	class PhotoItemViewHolder {
		ImageView image;
		CheckBox checkBox;
		
	}

}
