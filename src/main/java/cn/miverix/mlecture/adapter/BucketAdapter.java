/*
 * Adapts a list of photo albums to rows that show the album's first image as a thumbnail, its name
 * and its picture count. setBuckets swaps the list in without notifying, so notifyDataSetChanged
 * is needed afterwards for the view to refresh. The initial empty list gives zero rows.
 */
package cn.miverix.mlecture.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.miverix.mlecture.R;
import cn.miverix.mlecture.bean.PhotoUpImageBucket;
import cn.miverix.mlecture.bean.PhotoUpImageItem;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class BucketAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<PhotoUpImageBucket> buckets;
	private Context context;

	public BucketAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		buckets = new ArrayList<PhotoUpImageBucket>();
		this.context = context;
	}

	/**
	 * Keeps the caller's list by reference, so later changes to it appear on the next bind.
	 */
	public void setBuckets(List<PhotoUpImageBucket> buckets) {
		this.buckets = buckets;
	}

	@Override
	public int getCount() {
		return buckets.size();
	}

	@Override
	public Object getItem(int position) {
		return buckets.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final BucketViewHolder holder;

		// A row is inflated only when no recycled view is given. Its children are found once and
		// kept in the tag, so rebinding on scroll skips findViewById.
		if (convertView == null) {
			holder = new BucketViewHolder();
			convertView = inflater.inflate(R.layout.ablums_adapter_item,
					parent, false);
			holder.thumbnail = (ImageView) convertView.findViewById(R.id.image);
			holder.bucketName = (TextView) convertView.findViewById(R.id.name);
			holder.countText = (TextView) convertView.findViewById(R.id.count);
			convertView.setTag(holder);
		} else {
			holder = (BucketViewHolder) convertView.getTag();
		}

		holder.countText.setText(buckets.get(position).getCount() + "");
		holder.bucketName.setText(buckets.get(position).getBucketName());
		Glide.with(context)
				.load("file://"
						+ ((PhotoUpImageItem) buckets.get(position).getImageList().get(0))
								.getImagePath()).error(R.drawable.bg2x)
				.into(holder.thumbnail);

		return convertView;
	}

	class BucketViewHolder {
		ImageView thumbnail;
		TextView bucketName;
		TextView countText;
	}

}
