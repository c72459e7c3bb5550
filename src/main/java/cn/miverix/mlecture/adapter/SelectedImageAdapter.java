/*
 * Displays a grid of media-store photos by id, each row showing a thumbnail from the shared
 * ThumbnailLoader and a check box whose state comes from a per-id map. setChecked and setPhotoIds
 * return the adapter so calls can be chained. Neither notifies the view, so a refresh must be
 * triggered afterwards. Ids missing from the map show unchecked.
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
import cn.miverix.mlecture.ThumbnailLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class SelectedImageAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<Long> PhotoIds;
	/**
	 * Keyed by photo id rather than by position, so a tick stays with its photo when the id list
	 * is replaced or reordered.
	 */
	private HashMap<Long, Boolean> checkedStates = new HashMap<Long, Boolean>();
	private ThumbnailLoader imageLoader;

	public SelectedImageAdapter(ThumbnailLoader imageLoader, Context context) {
		this.imageLoader = imageLoader;
		this.PhotoIds = new ArrayList<Long>();
		inflater = LayoutInflater.from(context);
	}

	public SelectedImageAdapter setChecked(Long id, Boolean checked) {
		checkedStates.put(id, checked);
		return this;
	}

	public SelectedImageAdapter setPhotoIds(ArrayList<Long> ids) {
		this.PhotoIds = ids;
		return this;
	}

	@Override
	public int getCount() {
		return PhotoIds.size();
	}

	@Override
	public Object getItem(int position) {
		return PhotoIds.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the media-store id itself as the item id.
		return PhotoIds.get(position);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ImageViewHolder holder;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item,
					parent, false);
			holder = new ImageViewHolder();
			holder.image = (ImageView) convertView
					.findViewById(R.id.imageView);
			holder.checkBox = (CheckBox) convertView
					.findViewById(R.id.select_btn);
			// The holder is stored under the holder_tag key rather than the default tag, which
			// leaves the plain tag free.
			convertView.setTag(R.id.holder_tag, holder);
		} else {
			holder = (ImageViewHolder) convertView.getTag(R.id.holder_tag);
		}

		long photoId = PhotoIds.get(position);

		boolean checked = false;
		if (checkedStates.containsKey(photoId)) {
			checked = checkedStates.get(photoId);
		}

		holder.checkBox.setChecked(checked);
		// The loader shows a cached thumbnail at once, or a placeholder while loading. If this
		// recycled view was still waiting on a different photo, that earlier load is cancelled.
		imageLoader.display(photoId, holder.image);

		return convertView;
	}

	public static class ImageViewHolder {
		ImageView image;
		CheckBox checkBox;
	}

}
