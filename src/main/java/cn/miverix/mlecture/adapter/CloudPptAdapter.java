/*
 * Lists cloud presentation resources as rows with a fixed presentation icon, a name line and a
 * status label. The list is held by reference from the constructor. Because getItem returns null
 * and getItemId returns 0, callers must read entries from the list directly.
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
import cn.miverix.mlecture.bean.ResourceInfo;

import java.util.ArrayList;

public class CloudPptAdapter extends BaseAdapter{
	private Context context;

	private ArrayList<ResourceInfo> items;

	public CloudPptAdapter(Context context,ArrayList<ResourceInfo> items){

		this.context=context;
		this.items=items;
	}
	@Override
	public int getCount() {
		return items.size();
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
		final PptViewHolder holder;
		if(convertView==null){
			holder=new PptViewHolder();
			// Inflating with a null parent means the root layout parameters from the XML are not
			// applied to the row.
			convertView= LayoutInflater.from(context).inflate(R.layout.cloudpptitem, null);
			holder.image=(ImageView)convertView.findViewById(R.id.imageppt);
			holder.fileName=(TextView)convertView.findViewById(R.id.tvfile);
			holder.status=(TextView)convertView.findViewById(R.id.tvstatus);
			convertView.setTag(holder);

		}else{
			holder=(PptViewHolder) convertView.getTag();

		}
		holder.fileName.setText(items.get(position).getId());
		holder.image.setImageResource(R.drawable.cloudppt);
		// The status label appears only when the path is exactly the string "0". Visibility is set
		// in both branches so a recycled row doesn't keep the previous item's state. A null path
		// throws here.
		if(items.get(position).getPath().equals("0")){
			holder.status.setVisibility(View.VISIBLE);

		}else{
			holder.status.setVisibility(View.GONE);

		}

		return convertView;
	}
	class PptViewHolder{
		ImageView image;
		TextView fileName,status;
	}
}
