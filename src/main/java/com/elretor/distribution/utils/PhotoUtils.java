package com.elretor.distribution.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;

/**
 * 拍照、相册、裁剪
 * One shared instance keeps the Uri of the last picture file it handed out, so the activity that
 * receives the result can read the picture back through getUri().
 */
public class PhotoUtils {

	private static PhotoUtils instance;

	/**
	 * The picture file of the last camera, album-crop or crop request. The camera and the crop
	 * write their result here.
	 */
	private Uri uri;

	private PhotoUtils() {
	}

	/**
	 * The context is not kept: picture files come from PromptManager.getTempPicture.
	 */
	public static synchronized PhotoUtils getInstance(Context context) {
		if (instance == null) {
			instance = new PhotoUtils();
		}
		return instance;
	}

	/**
	 * @return the Uri of the last picture file, or null before any request
	 */
	public Uri getUri() {
		return uri;
	}

	/**
	 * 拍照：the camera writes the photo to a new file, getUri() afterwards.
	 */
	public void toPhotograph(Activity activity, int requestCode) {
		uri = Uri.fromFile(PromptManager.getTempPicture());
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		// The output file goes along as ClipData with the grant flags, so the camera may write it.
		// Given here, it also stops Intent from turning the file Uri into a media-scanned one.
		intent.setClipData(ClipData.newRawUri("", uri));
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		start(activity, intent, requestCode);
	}

	/**
	 * 网页选择文件时拍照：same as toPhotograph, the photo is read back from getUri().
	 */
	public void toPhotographAll(Activity activity, int requestCode) {
		toPhotograph(activity, requestCode);
	}

	/**
	 * 相册选图并裁剪：the picked image is cropped to outputX by outputY and written to a new file,
	 * getUri() afterwards.
	 */
	public void toAlbum(Activity activity, int outputX, int outputY, int requestCode) {
		uri = Uri.fromFile(PromptManager.getTempPicture());
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		putCropExtras(intent, outputX, outputY);
		start(activity, intent, requestCode);
	}

	/**
	 * 网页选择文件时打开相册：no crop, the result intent's data is the picked image.
	 */
	public void toAlbumAll(Activity activity, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		start(activity, intent, requestCode);
	}

	/**
	 * 裁剪拍好的照片：crops the picture at getUri() in place.
	 * @throws IOException when there is no picture to crop (no request yet, or the camera was left
	 *             without taking one)
	 */
	public void cropImageUri(Activity activity, int outputX, int outputY, int requestCode) throws IOException {
		if (uri == null) {
			throw new IOException("no photo to crop");
		}
		File file = new File(uri.getPath());
		if (!file.isFile() || file.length() == 0) {
			throw new IOException("no photo at " + file);
		}
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		putCropExtras(intent, outputX, outputY);
		start(activity, intent, requestCode);
	}

	private void putCropExtras(Intent intent, int outputX, int outputY) {
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("scale", true);
		// The cropped image goes to the file, not back in the result intent.
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
	}

	private void start(Activity activity, Intent intent, int requestCode) {
		try {
			activity.startActivityForResult(intent, requestCode);
		} catch (ActivityNotFoundException e) {
			LogUtils.e("PhotoUtils", "no activity for " + intent.getAction());
			e.printStackTrace();
		}
	}
}
