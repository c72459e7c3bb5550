/*
 * Lets the user tick pictures from a resource list. On confirm, it sends the loaded bitmaps of the
 * ticked pictures in a getphoto event over EventBus and closes the activity. Ticking starts a
 * thread that loads the picture through Glide and then records its URL and bitmap; unticking
 * removes both. selectedPaths keeps URLs in the order their loads finished, and bitmapsByPath maps
 * each URL to its bitmap. Both are guarded by the bitmapsByPath lock, which the confirm handler
 * also holds while copying into selectedBitmaps.
 */
package cn.miverix.mlecture.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.miverix.mlecture.R;
import cn.miverix.mlecture.activity.InsertActivity;
import cn.miverix.mlecture.bean.ResourceInfo;
import cn.miverix.mlecture.utils.getphoto;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;

public class PhotoPickerAdapter extends BaseAdapter {

	private ArrayList<ResourceInfo> items;
	private Activity activity;
	/**
	 * Filled only inside a confirm click, then sent with the event and cleared.
	 */
	private ArrayList selectedBitmaps;
	private TextView confirmButton;
	private HashMap<String,Bitmap> bitmapsByPath;
	private final ArrayList selectedPaths;
	public PhotoPickerAdapter(InsertActivity activity,
			ArrayList<ResourceInfo> items,TextView confirmButton) {
		this.items=items;
		this.activity=activity;
		this.confirmButton=confirmButton;
		selectedBitmaps=new ArrayList();
		bitmapsByPath = new HashMap();
		selectedPaths=new ArrayList();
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
		final PickerViewHolder holder;
		if(convertView==null){
			holder=new PickerViewHolder();
			convertView=LayoutInflater.from(activity).inflate(R.layout.cloudohptointoitem, null);
			holder.image=(ImageView)convertView.findViewById(R.id.image_src);
			holder.checkBox=(CheckBox)convertView.findViewById(R.id.checkboxitem);
			convertView.setTag(holder);	
		}else{
			holder=(PickerViewHolder) convertView.getTag();
		}
		// Rows display the image from getName(), while selection and the bitmap map are keyed by
		// getUrl() of the same ResourceInfo.
		Glide.with(activity).load(items.get(position).getName()).error(R.drawable.bg2x).into(holder.image);
		// A reused row shows the tick of the item it now holds.
		holder.checkBox.setChecked(items.get(position).isChecked());

		// A new listener is attached on each bind so it captures this row's position and holder.
		// The box has already toggled when onClick runs, so isChecked gives the new state.
		holder.checkBox.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if(holder.checkBox.isChecked()){
					items.get(position).setChecked(true);
					// Load the full-size bitmap off the UI thread
					new Thread(){
						@Override
						public void run() {
							super.run();
						
								try {
									Bitmap bitmap=(Bitmap) Glide.with(activity).load(items.get(position).getName())
											.asBitmap().placeholder(R.drawable.bg2x).centerCrop()
											.into(Integer.MIN_VALUE,Integer.MIN_VALUE).get();
									// The path is added only after the bitmap loads, and only if
									// the box is still ticked then, so an unchecked box or a
									// confirm before that finds no entry.
									synchronized (bitmapsByPath) {
										if (items.get(position).isChecked()) {
											selectedPaths.add(items.get(position).getUrl());
											bitmapsByPath.put(items.get(position).getUrl(), bitmap);
										}
									}
								} catch (InterruptedException e) {
									e.printStackTrace();
								} catch (ExecutionException e) {
									e.printStackTrace();
									// A picture that can't be loaded is unticked, so its box
									// no longer shows it as chosen.
									items.get(position).setChecked(false);
									activity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											notifyDataSetChanged();
										}
									});
								}

						}
					}.start();
					
				}else{
					// Removal and unticking happen under the same lock the loader thread uses, so
					// a load that finishes afterwards sees the item unticked and adds nothing.
					synchronized (bitmapsByPath) {
						bitmapsByPath.remove(items.get(position).getUrl());
						selectedPaths.remove(items.get(position).getUrl());
						items.get(position).setChecked(false);
					}
					holder.checkBox.setChecked(items.get(position).isChecked());
				}
				
			}
		});
		// The confirm handler is set again on every bind, each time replacing the last, so only
		// one handler is ever attached.
		confirmButton.setOnClickListener(new View.OnClickListener() {
			
		
			@SuppressWarnings("unchecked")
			@Override
			public void onClick(View view) {
				Log.d("PhotoPicker","map.size():"+bitmapsByPath.size());
				synchronized (bitmapsByPath) {
					// Copies bitmaps in the order their paths were added, looking each one up by
					// URL.
					for(int i=0;i<bitmapsByPath.size();i++){
						selectedBitmaps.add(bitmapsByPath.get(selectedPaths.get(i)));
					}
				}
				Log.d("PhotoPicker","bitmaplist.size():"+selectedBitmaps.size());
				// With nothing loaded, the click does nothing and the activity stays open.
				// Otherwise the event is posted first, then the collections are cleared and the
				// activity finishes.
				if(selectedBitmaps.size()>0){
					org.greenrobot.eventbus.EventBus.getDefault().post(new getphoto(selectedBitmaps));
					bitmapsByPath.clear();
					selectedPaths.clear();
					selectedBitmaps.clear();
					activity.finish();
				}

			}
		});
		return convertView;
	}
	
	class PickerViewHolder{
		ImageView image;
		CheckBox checkBox;
	}

}
