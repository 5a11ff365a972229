/*
 * Builds a one-button message dialog in the constructor, so setText can be called before show. Its
 * only button dismisses the dialog, and no caller is told about the close.
 */
package com.elretor.distribution.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elretor.distribution.R;

/**
 * Message dialog with a title, a text and one button that closes it.
 */
public class CommonDialog1Btn extends Dialog implements View.OnClickListener
{
	private TextView tv_title, tv_content;
	private Button btn_sure;

	public CommonDialog1Btn(Context context) {
		// The content view must be set before findViewById can find the widgets inside it.
		super(context, R.style.Dialog);
		setContentView(R.layout.dialog_common_1btn);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_content = (TextView) findViewById(R.id.tv_content);
		btn_sure = (Button) findViewById(R.id.btn_sure);
		btn_sure.setOnClickListener(this);
	}

	public void setText(String title, String content) {
		tv_title.setText(title);
		tv_content.setText(content);
	}

	@Override
	public void onClick(View v) {
		dismiss();
	}
}
