package cn.miverix.mlecture.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {
	private List<View> pages;

	public ViewPagerAdapter(List<View> pages){
		this.pages=pages;
	}
	@Override
	public boolean isViewFromObject(View view, Object object) {
		// A page's key object is the view itself, so a view matches only its own page.
		return view==object;
	}

	@Override
	public int getCount() {
		return pages.size();
	}

	// Adds the page for this position to the container and returns it
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The same View instances are reused, so each page may sit in only one container at a
		// time.
		container.addView(pages.get(position));
		return pages.get(position);
	}

	// Removes the page for this position from the container
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(pages.get(position));
	}



}
