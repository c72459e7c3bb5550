/*
 * Creates a new LoadingDialog on each show, with a centered window of fixed 500 by 300 pixels at
 * 80% opacity. hide dismisses it, which also stops its spin animation.
 */
package cn.miverix.mlecture.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import cn.miverix.mlecture.R;

/**
 * 正在加载提示对话框
 *
 */
public class ProgressDialog {

	private Context context;
	private LoadingDialog loadingDialog;
	private Window window;
	private WindowManager.LayoutParams layoutParams;

	public ProgressDialog(Context context) {
		this.context = context;
	}
	
	public void show() {
		loadingDialog = new LoadingDialog(context, R.style.Dialog_loading );
		window = loadingDialog.getWindow();
		layoutParams = window.getAttributes();
		window.setGravity(Gravity.CENTER);
		layoutParams.x = 0x11;
		layoutParams.y = 0x11;
		layoutParams.width = 500;
		layoutParams.height = 300;
		layoutParams.alpha = 0.8f;
		window.setAttributes(layoutParams);

		loadingDialog.show();
	}
	
	public void hide() {
		// Covers hide being called before any show.
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}
	
}
