/*
 * Shows a full-screen prompt with a slogan, a message and two buttons, and reports each button to
 * its own listener supplied by the caller. The constructor finds the views, turns off back-key and
 * outside-touch cancel, then binds itself as the click handler. setContent fills in the text and
 * stores both listeners before the dialog is shown.
 */
package cn.miverix.mlecture.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.miverix.mlecture.R;

public class MessageDialog extends Dialog implements View.OnClickListener {

	private TextView sloganView;
	private TextView messageView;
	private Button cancelButton;
	private Button confirmButton;
	
	private Context context;
	private ConfirmListener confirmListener;
	/**
	 * Both listeners stay null until setContent runs, and onClick calls them without a check, so
	 * setContent must come before any click.
	 */
	private CancelListener cancelListener;

	public MessageDialog(Context context) {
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
	
	public void setContent(String slogan, String message, ConfirmListener confirmListener, CancelListener cancelListener) {
		sloganView.setText(slogan);
		messageView.setText(message);
		this.confirmListener = confirmListener;
		this.cancelListener = cancelListener;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.simple_dialog_cancel:
				// The listener runs while the dialog is still open; cancel() then closes it even
				// though setCancelable(false) is set.
				cancelListener.onCancel();
				cancel();
				break;
			case R.id.simple_dialog_confirm:
				// Confirm leaves the dialog open, so this listener is in charge of dismissing it.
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
	
	public interface CancelListener {
		public void onCancel();
	}
}
