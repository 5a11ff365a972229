/*
 * Lets the user supply a picture from the camera or the album, targeting a 120×120 output, and
 * returns it as a Bitmap through a callback. The owning activity must pass its results to this
 * dialog's onActivityResult, because Dialog does not receive them. On the camera path, the photo's
 * result triggers a crop, and the crop's result is read as a bitmap and passed to onPhotograph. On
 * the album path, a result with data is read and passed to onAlbum. Both paths read the bitmap
 * from photoUtils.getUri rather than from the returned Intent.
 */
package com.elretor.distribution.ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.elretor.distribution.R;
import com.elretor.distribution.utils.PhotoUtils;

import java.io.IOException;

public class UploadPhotoDialog extends BaseBottomDialog
{
	/**
	 * These three codes must stay distinct; onActivityResult ignores any other code.
	 */
	private static final int PHOTOGRAPH_REQUEST_CROP = 1;
	private static final int PHOTOGRAPH_REQUEST = 16;
	private static final int ALBUM_PICTURE_REQUEST = 17;

	private IUploadPhotoCallBack callback;
	private PhotoUtils photoUtils;
	private Activity context;
	/**
	 * The pixel size is passed both to the album request and to the camera crop.
	 */
	private int outputX = 120;//裁剪宽
	private int outputY = 120;//裁剪高

	public UploadPhotoDialog(Activity context,IUploadPhotoCallBack callback)
	{
		// Passes true explicitly, the same value the one-argument constructor uses.
		super(context,true);
		this.callback = callback;
		this.context = context;
		photoUtils = PhotoUtils.getInstance(context);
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
		photoUtils.toPhotograph(context, PHOTOGRAPH_REQUEST);
	}

	@Override
	public void onConfirmRight()
	{
		photoUtils.toAlbum(context,outputX,outputY,ALBUM_PICTURE_REQUEST);
	}

	/**
	 * Dispatches on requestCode. A camera or crop result other than RESULT_OK ends without any
	 * callback, and onCancel is not called in that case.
	 */
	public void onActivityResult(int requestCode,int resultCode, Intent data)
	{
		switch (requestCode)
		{
			case PHOTOGRAPH_REQUEST:
				try
				{
					Log.d("UploadPhotoDialog", "UPLOAD_PHOTOGRAPH_SOURCE =" + data);
					// Only a taken photo (RESULT_OK) is cropped, at photoUtils' URI. The result
					// comes back under PHOTOGRAPH_REQUEST_CROP.
					if (resultCode == Activity.RESULT_OK){
						photoUtils.cropImageUri(context,outputX,outputY,PHOTOGRAPH_REQUEST_CROP);
					}
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
				break;

			case PHOTOGRAPH_REQUEST_CROP:
				if (resultCode== Activity.RESULT_OK){
					try
					{
						// The crop writes to photoUtils' URI, so the bitmap is read from there and
						// not from data.
						Bitmap cropped = MediaStore.Images.Media.getBitmap(context.getContentResolver(),photoUtils.getUri());
						if (callback!=null){
							callback.onPhotograph(cropped);
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				break;

			case ALBUM_PICTURE_REQUEST:
				// This case checks for non-null data rather than resultCode, then still reads from
				// photoUtils.getUri.
				if (data!=null){
					try
					{
						Bitmap pic_source = MediaStore.Images.Media.getBitmap(context.getContentResolver(),photoUtils.getUri());
						if (callback!=null){
							callback.onAlbum(pic_source);
						}
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}
				break;
		}
	}

	@Override
	public void show() {
		// Same window setup as the other bottom dialogs: bottom gravity, slide animation and full
		// display width, all before super.show.
		Window dialogWindow = getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM);
		dialogWindow.setWindowAnimations(R.style.slide_dialog);
		WindowManager wm = context.getWindowManager();
		Display display = wm.getDefaultDisplay();
		LayoutParams params = getWindow().getAttributes();
		params.width = display.getWidth();
		getWindow().setAttributes(params);
		super.show();
	}
	/**
	 * onCancel comes from the cancel button. onAlbum and onPhotograph receive the bitmap decoded
	 * in onActivityResult.
	 */
	public interface IUploadPhotoCallBack{

		void onCancel();

		void onAlbum(Bitmap pic_source);

		void onPhotograph(Bitmap pic);

	}
}
