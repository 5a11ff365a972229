/*
 * Provides a three-button dialog built from one layout, where each button click calls one of three
 * abstract hooks and then closes the dialog. Subclasses supply the hooks and can relabel the
 * buttons through the protected fields or setText. The left and right hooks are followed by a 100
 * ms pause before the dialog is dismissed; cancel is not.
 */
package com.elretor.distribution.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.elretor.distribution.R;

public abstract class BaseBottomDialog extends Dialog implements View.OnClickListener
{
	protected Context context;
	protected Button btn_cancel,btn_one,btn_two;

	public abstract void onConfirmLeft();

	public abstract void onConfirmRight();

	public abstract void onCancel();

	public BaseBottomDialog(Context context) {
		this(context,true);
	}

	/**
	 * setContentView must run before the findViewById calls, or the lookups find nothing. Because
	 * the buttons are wired here, subclass constructors can use them as soon as super returns.
	 */
	public BaseBottomDialog(Context context,boolean canceledOnTouchOutside) {
		super(context, R.style.Dialog);
		setCanceledOnTouchOutside(canceledOnTouchOutside);
		setContentView(R.layout.dialog_bottom);
		this.context = context;
		btn_cancel = (Button)findViewById(R.id.btn_cancle);
		btn_one= (Button)findViewById(R.id.btn_one);
		btn_two= (Button)findViewById(R.id.btn_two);
		btn_cancel.setOnClickListener(this);
		btn_one.setOnClickListener(this);
		btn_two.setOnClickListener(this);
	}

	/**
	 * The first string labels the button that triggers onConfirmLeft, and the second labels the
	 * one that triggers onConfirmRight.
	 */
	public void setText(String one,String two){
		btn_one.setText(one);
		btn_two.setText(two);
	}

	@Override
	public void onClick(View v) {
		// dismiss runs after the switch for every click, including ids that match no case.
		switch (v.getId())
		{
			case R.id.btn_one:
				onConfirmLeft();
				sleep();
				break;

			case R.id.btn_two:
				onConfirmRight();
				sleep();
				break;

			case R.id.btn_cancle:
				onCancel();
				break;

		}
		dismiss();
	}
	/**
	 * Blocks the calling thread for 100 ms; an interruption is printed and otherwise ignored.
	 */
	private void sleep(){
		try {
			Thread.sleep(100l);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
