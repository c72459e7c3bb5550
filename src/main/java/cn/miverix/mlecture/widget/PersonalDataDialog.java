/*
 * Holds a full-width sheet anchored to the bottom of the screen, built on the first show and
 * reused afterwards. Its own cancel entry and outside touches dismiss it. Callers reach the camera
 * and album entries through getters and attach their own handling.
 */
package cn.miverix.mlecture.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.miverix.mlecture.R;

public class PersonalDataDialog {
	private Context context;
	private Dialog dialog;

	public PersonalDataDialog(Context context) {
		this.context = context;
	}

	public void show() {
		// Built on the first call; later calls show the same dialog again.
		if (dialog == null) {
			dialog = new Dialog(context, R.style.custom_dialog);
			dialog.setContentView(R.layout.personal_data_dialog);
			dialog.setCanceledOnTouchOutside(true);// 设置点外围可以dismiss
			Window window = dialog.getWindow();
			window.setGravity(Gravity.BOTTOM);
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			lp.x = 100;
			lp.y = 100;
			window.setAttributes(lp);

			TextView cancle = (TextView) dialog.findViewById(R.id.cancle);

			dialog.show();

			// Bound only on the call that creates the dialog, because later shows reuse the same
			// dialog and view.
			cancle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		} else {
			dialog.show();
		}

	}

	public void hide() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}


	/**
	 * Requires show to have run at least once, since the dialog field is null before that. The
	 * album getter below has the same rule.
	 */
	public TextView getCameraView() {
		return (TextView) dialog.findViewById(R.id.camera);

	}

	public TextView getAlbumView() {
		return (TextView) dialog.findViewById(R.id.systemalbum);

	}


}
