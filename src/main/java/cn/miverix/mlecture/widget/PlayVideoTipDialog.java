/*
 * Shows a modal tip with two buttons that only the caller can close: each show builds a fresh
 * dialog that ignores back presses and outside touches. Callers call show first, then bindButtons
 * to receive the two buttons and wire them up, and hide to dismiss.
 */
package cn.miverix.mlecture.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import cn.miverix.mlecture.R;

public class PlayVideoTipDialog {
	private Dialog dialog;
	private Button knowButton;
	private Button noPromptButton;
	private Context context;
	private DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode,
				KeyEvent event) {
			// Consumes the first back press of a key sequence so it never reaches the dialog.
			// Repeat events return false, but setCancelable(false) still keeps them from closing
			// it.
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getRepeatCount() == 0) {
				return true;
			}
			return false;
		}
	};

	public PlayVideoTipDialog(Context context) {
		this.context = context;
	}

	public void show() {
		dialog = new Dialog(context, R.style.custom_dialog_playvideo);

		dialog.setCanceledOnTouchOutside(true);// 设置点外围可以dismiss

		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.x = 100;
		lp.y = 100;
		window.setAttributes(lp);

		dialog.setContentView(R.layout.playvideochildview);

		knowButton = (Button) dialog.findViewById(R.id.know);
		noPromptButton = (Button) dialog.findViewById(R.id.noprompt);
		
		// This later call overrides the earlier true, so outside touches do not close this dialog.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnKeyListener(keyListener);
		dialog.setCancelable(false);
		
		dialog.show();
	}

	public void bindButtons(ButtonsCallback callback) {
		// The buttons are only set inside show, so show must come first; otherwise the callback
		// receives nulls.
		callback.onButtons(knowButton, noPromptButton);
	}

	public void hide() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	public interface ButtonsCallback {
		public void onButtons(Button knowButton, Button noPromptButton);

	}
}
