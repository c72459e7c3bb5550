/*
 * Puts a loading image in a dialog and ties its spin animation to the dialog's visibility: onStart
 * starts it, and dismiss stops it before closing.
 */
package cn.miverix.mlecture.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import cn.miverix.mlecture.R;

public class LoadingDialog extends Dialog {
	
	private Context context;
	private ImageView loadingImage;
	private Animation animation;
	
	public LoadingDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		setContentView(R.layout.layout_loading_dialog);
		loadingImage = (ImageView) findViewById(R.id.loadingLoading);
	}
	
	public void startLoading() {
		// Loaded anew on each start so the animation begins from its start; the linear
		// interpolator keeps the speed even across each cycle.
		animation = AnimationUtils.loadAnimation(context, R.anim.loading);
		animation.setInterpolator(new LinearInterpolator());
		loadingImage.startAnimation(animation);
	}
	
	public void stopLoading() {
		// Both guards let this run when nothing has started yet, such as a dismiss before the
		// dialog was ever shown.
		if (animation != null) {
			animation.cancel();
		}
		if (loadingImage != null) {
			loadingImage.clearAnimation();
		}
	}

	@Override
	public void dismiss() {
		stopLoading();
		super.dismiss();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// onStart runs on every show, so the animation starts again after each dismiss.
		startLoading();
	}

}
