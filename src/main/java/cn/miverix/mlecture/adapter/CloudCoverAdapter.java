/*
 * Shows a single cover row whose image and counter both come from the AppState singleton: the
 * image from its file path and the number from its page index. getCount always returns 1, and
 * getItem and getItemId carry no data.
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
import cn.miverix.mlecture.utils.AppState;

import com.bumptech.glide.Glide;

public class CloudCoverAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;

	public CloudCoverAdapter(Context context){
		this.context=context;
		inflater=LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		return 1;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CoverViewHolder holder;
		if(convertView==null){
			convertView= inflater.inflate(R.layout.cloudcover, parent, false);
			holder=new CoverViewHolder();
			holder.image=(ImageView)convertView.findViewById(R.id.image_cloudcover);
			holder.countText=(TextView)convertView.findViewById(R.id.tv_cloudcount);
			convertView.setTag(holder);
		}else {
			holder=(CoverViewHolder)convertView.getTag();
		}
		// Both values are read from AppState on every bind, so notifyDataSetChanged after AppState
		// changes refreshes the cover. A failed image load shows bg2x.
		Glide.with(context).load(AppState.getInstance().getFilePath()).error(R.drawable.bg2x).into(holder.image);
		holder.countText.setText(""+AppState.getInstance().getPageIndex());
		return convertView;
	}
	
	class CoverViewHolder {
		ImageView image;
		TextView countText;
	}

}
