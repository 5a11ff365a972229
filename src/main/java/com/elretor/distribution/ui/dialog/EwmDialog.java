/*
 * Shows a QR image for a share link in a dialog 80% as wide as the display, with a close button
 * and a download button. The constructor converts the given link once through
 * WebViewUtils.getShareUrl and keeps the result in url. That converted value drives both the
 * displayed QR (PicUtils.getQR) and the saved one (PicUtils.saveQR). Both buttons dismiss the
 * dialog.
 */
package com.elretor.distribution.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.elretor.distribution.AppApplication;
import com.elretor.distribution.R;
import com.elretor.distribution.utils.PicUtils;
import com.elretor.distribution.utils.WebViewUtils;

public class EwmDialog extends Dialog
{
	private ImageButton ib_delete;
	private ImageView iv_ewm;
	private Activity context;
	private Button btn_download;
	/**
	 * Holds the converted share link, not the raw argument, so the shown and saved codes match.
	 */
	private String url;
	private Bitmap qr;

	public EwmDialog(Activity context,String shareUrl)
	{
		super(context, R.style.Dialog);
		setCanceledOnTouchOutside(true);
		setContentView(R.layout.dialog_ewm);
		this.context = context;
		this.url = WebViewUtils.getShareUrl(shareUrl);
		// Order matters: initView fills the view fields that setListener and initData dereference.
		initView();
		setListener();
		initData();
	}

	private void initView()
	{
		ib_delete = (ImageButton)findViewById(R.id.ib_delete);
		iv_ewm = (ImageView)findViewById(R.id.iv_ewm);
		btn_download = (Button)findViewById(R.id.btn_download);
	}
	private void setListener()
	{
		ib_delete.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dismiss();
			}
		});
		btn_download.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The toast tells of a save only when the file was written.
				if (PicUtils.saveQR(url) != null) {
					Toast.makeText(AppApplication.getContext(),"成功下载到 SD卡/微宝云分销 目录",Toast.LENGTH_SHORT).show();
				}
				// Dismisses whether or not the save produced a file.
				dismiss();
			}
		});
	}
	private void initData()
	{
		qr = PicUtils.getQR(url);
		if (qr!=null)
		{
			iv_ewm.setImageBitmap(qr);
		}
	}

	@Override
	public void show()
	{
		WindowManager wm = context.getWindowManager();
		Display display = wm.getDefaultDisplay();
		WindowManager.LayoutParams params = getWindow().getAttributes();
		// On a display 1080 px wide, the width becomes (int)(864.0) = 864 px; it must be set
		// before super.show.
		params.width = (int) (display.getWidth() * 0.8);
		getWindow().setAttributes(params);
		super.show();
	}
}
