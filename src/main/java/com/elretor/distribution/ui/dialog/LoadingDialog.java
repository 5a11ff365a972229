/*
 * Shows a loading dialog that touches outside do not cancel and that closes itself after 30
 * seconds with a timeout toast. Each call to show restarts that timer.
 */
package com.elretor.distribution.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.elretor.distribution.AppApplication;
import com.elretor.distribution.R;

public class LoadingDialog extends Dialog
{
	public LoadingDialog(Context context)
	{
		super(context, R.style.Dialog);
		setCanceledOnTouchOutside(false);
		setContentView(R.layout.dialog_loading);
	}

	@Override
	public void show()
	{
		super.show();
		// Clearing pending messages first means a repeated show restarts the full 30 000 ms rather
		// than letting an earlier timer fire.
		handler.removeCallbacksAndMessages(null);
		handler.sendEmptyMessageDelayed(1,30000);
	}
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the dialog; any
	 * message dismisses, since msg.what is not checked.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg)
		{
			try {
				// If the dialog was already closed, the timer fires silently with no toast.
				if (isShowing()) {
					dismiss();
					Toast.makeText(AppApplication.getContext(), "请求超时", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
}
