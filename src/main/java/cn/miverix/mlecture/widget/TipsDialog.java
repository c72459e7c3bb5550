/*
 * Shows a short tip with an icon and a message in a dialog that is created at construction and
 * reused for every tip. Closing is left to the caller through dismiss.
 */
package cn.miverix.mlecture.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.miverix.mlecture.R;

/**
 * 自定义的tips
 * 
 */
public class TipsDialog {
	private Context context;
	private Dialog dialog;
	private Handler handler;

	public TipsDialog(Context context) {
		this.context = context;
		dialog = new Dialog(context, R.style.PromptDialog);
	}

	public TipsDialog(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
		dialog = new Dialog(context, R.style.PromptDialog);
	}

	public void dismiss() {
		dialog.dismiss();
	}

	public void showTips(final String msg, final int type) {
		RelativeLayout mLayout = (RelativeLayout) LayoutInflater.from(context)
				.inflate(R.layout.view_tips, null);
		ImageView mImageView = (ImageView) mLayout.findViewById(R.id.tips_icon);
		TextView mTextView = (TextView) mLayout.findViewById(R.id.tips_msg);
		// type is used directly as the drawable resource id for the icon.
		mImageView.setImageResource(type);
		mTextView.setText(msg);
		dialog.setContentView(mLayout);
		dialog.show();
		// When a handler was given, it gets a message with what set to 3 after 500 ms. Nothing
		// here closes the tip itself.
		Message message = Message.obtain();
		message.what = 3;
		if (handler != null) {
			handler.sendMessageDelayed(message, 500);
		}
	}
}
