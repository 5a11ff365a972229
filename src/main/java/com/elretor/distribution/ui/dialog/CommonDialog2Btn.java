/*
 * Builds a two-button confirm dialog in the constructor; callers set the texts and the listener
 * before show. A press dismisses the dialog first and only then reports the choice, so the
 * listener may show another dialog or close the screen.
 */
package com.elretor.distribution.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elretor.distribution.R;

/**
 * Confirm dialog with a title, a text, a cancel and a sure button; the listener hears which one
 * was pressed, then the dialog closes.
 */
public class CommonDialog2Btn extends Dialog implements View.OnClickListener
{
	private TextView tv_title, tv_content;
	private Button btn_cancel, btn_sure;
	private OnDialogListener listener;

	public interface OnDialogListener {
		public void onSure();

		public void onCancel();
	}

	public CommonDialog2Btn(Context context) {
		super(context, R.style.Dialog);
		setContentView(R.layout.dialog_common_2btn);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_content = (TextView) findViewById(R.id.tv_content);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		btn_sure = (Button) findViewById(R.id.btn_sure);
		btn_cancel.setOnClickListener(this);
		btn_sure.setOnClickListener(this);
	}

	public void setText(String title, String content, String cancel, String sure) {
		tv_title.setText(title);
		tv_content.setText(content);
		btn_cancel.setText(cancel);
		btn_sure.setText(sure);
	}

	public void setSelectedListener(OnDialogListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		dismiss();
		// Without a listener, either button just closes the dialog.
		if (listener == null) {
			return;
		}
		// Only the two buttons are wired to this handler, so any id other than btn_sure is the
		// cancel button.
		if (v.getId() == R.id.btn_sure) {
			listener.onSure();
		} else {
			listener.onCancel();
		}
	}
}
