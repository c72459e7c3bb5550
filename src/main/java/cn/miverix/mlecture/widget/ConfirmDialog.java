/*
 * Shows a full-screen prompt with a slogan, a message and two buttons, and sends confirm clicks to
 * a listener the caller supplies. The constructor finds the views, turns off back-key and
 * outside-touch cancel, then binds itself as the click handler, so binding always sees views that
 * have already been found. Callers pass the text and listener through setContent before showing.
 */
package cn.miverix.mlecture.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.miverix.mlecture.R;

public class ConfirmDialog extends Dialog implements View.OnClickListener {

	private TextView sloganView;
	private TextView messageView;
	private Button cancelButton;
	private Button confirmButton;
	
	private Context context;
	/**
	 * Stays null until setContent runs, and onClick calls it without a check, so setContent must
	 * come before any confirm click.
	 */
	private ConfirmListener confirmListener;

	public ConfirmDialog(Context context) {
		super(context, R.style.Theme_Light_FullScreenDialogAct);
		this.context = context;
		setContentView(R.layout.promptmessagedialog);
		initViews();
		disableCancel();
		bindListeners();
	}

	private void initViews() {
		sloganView = (TextView) findViewById(R.id.simple_dialog_slogan);
		messageView = (TextView) findViewById(R.id.simple_dialog_message);
		cancelButton = (Button) findViewById(R.id.simple_dialog_cancel);
		confirmButton = (Button) findViewById(R.id.simple_dialog_confirm);
	}
	
	private void disableCancel() {
		setCancelable(false);
	}
	
	private void bindListeners() {
		cancelButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
	}
	
	public void setContent(String slogan, String message, ConfirmListener confirmListener) {
		sloganView.setText(slogan);
		messageView.setText(message);
		this.confirmListener = confirmListener;
	}
	
	@Override
	public void onClick(View v) {
		// Cancel closes the dialog through cancel() even though setCancelable(false) is set,
		// because that flag only blocks the back key and outside touches. Confirm leaves the
		// dialog open, so the listener has to dismiss it.
		switch (v.getId()) {
			case R.id.simple_dialog_cancel:
				cancel();
				break;
			case R.id.simple_dialog_confirm:
				confirmListener.onConfirm();
				break;
			default:
				break;
		}
	}

	@Override
	public void show() {
		super.show();
	}
	
	public interface ConfirmListener {
		public void onConfirm();
	}
}
