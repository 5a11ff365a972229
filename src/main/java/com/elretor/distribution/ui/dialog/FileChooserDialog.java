/*
 * Offers a bottom sheet with two choices, camera or album, as a BaseBottomDialog. Each choice
 * hands the activity and a request code to the shared PhotoUtils instance. Only cancel reaches the
 * callback, and a null callback makes cancel a plain dismiss.
 */
package com.elretor.distribution.ui.dialog;

import android.app.Activity;
import android.view.Display;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.elretor.distribution.R;
import com.elretor.distribution.utils.PhotoUtils;

public class FileChooserDialog extends BaseBottomDialog
{
	/**
	 * Public so that other code can compare incoming request codes against them; the camera uses
	 * PHOTO and the album uses ALBUM.
	 */
	public static int FILECHOOSER_RESULTCODE_PHOTO = 0x42;//66
	public static int FILECHOOSER_RESULTCODE_ALBUM = 0x43;//67

	private Activity activity;
	private PhotoUtils photoUtils;
	private IFileChooserCallBack callback;

	public FileChooserDialog(Activity context,IFileChooserCallBack callback)
	{
		super(context);
		this.callback = callback;
		this.activity = context;
		photoUtils = PhotoUtils.getInstance(context);
		// The buttons exist only after the super constructor has inflated the layout, so the
		// labels are set here.
		btn_one.setText("拍照");
		btn_two.setText("相册");
	}

	@Override
	public void onCancel()
	{
		if (callback!=null){
			callback.onCancel();
		}
	}

	@Override
	public void onConfirmLeft()
	{
		photoUtils.toPhotographAll(activity,FILECHOOSER_RESULTCODE_PHOTO);
	}

	@Override
	public void onConfirmRight()
	{
		photoUtils.toAlbumAll(activity,FILECHOOSER_RESULTCODE_ALBUM);
	}

	@Override
	public void show()
	{
		Window dialogWindow = getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM);
		dialogWindow.setWindowAnimations(R.style.slide_dialog);
		WindowManager wm = activity.getWindowManager();
		Display display = wm.getDefaultDisplay();
		LayoutParams params = getWindow().getAttributes();
		params.width = display.getWidth();
		getWindow().setAttributes(params);
		super.show();
	}
	public interface IFileChooserCallBack
	{
		void onCancel();
	}
}
