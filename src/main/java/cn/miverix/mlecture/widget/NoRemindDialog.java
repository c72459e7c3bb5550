/*
 * Shows a full-screen prompt whose left button gets a fixed label in place of the layout's text,
 * and reports each button to its own listener. The constructor finds the views, relabels that
 * button, turns off back-key and outside-touch cancel, and binds itself as the click handler.
 * setContent sets the slogan and message and stores both listeners, and it must run before any
 * click because onClick calls them without checks.
 */
package cn.miverix.mlecture.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.miverix.mlecture.R;

public class NoRemindDialog extends Dialog implements View.OnClickListener {

	private TextView sloganView;
	private TextView messageView;
	private Button cancelButton;
	private Button confirmButton;

	private Context context;
	private ConfirmListener confirmListener;
	private CancelListener cancelListener;

	public NoRemindDialog(Context context) {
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
		// Set in code right after the lookup, so this label overrides whatever the shared prompt
		// layout defines for the button.
		cancelButton.setText("不在提示");
		confirmButton = (Button) findViewById(R.id.simple_dialog_confirm);
	}

	private void disableCancel() {
		setCancelable(false);
	}

	private void bindListeners() {
		cancelButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
	}

	public void setContent(String slogan, String message,
			ConfirmListener confirmListener, CancelListener cancelListener) {
		sloganView.setText(slogan);
		messageView.setText(message);
		this.confirmListener = confirmListener;
		this.cancelListener = cancelListener;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.simple_dialog_cancel:
				// The cancel listener runs while the dialog is still open, then cancel() closes
				// it. The confirm branch below calls its listener and leaves closing to the
				// caller.
				cancelListener.onCancel();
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

	public interface CancelListener {
		public void onCancel();
	}
}
