package com.elretor.distribution.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 图片工具类：二维码、圆形头像、分享缩略图、相册路径
 */
public class PicUtils {

	/**
	 * Side of the QR image in pixels.
	 */
	private static final int QR_SIZE = 400;

	/**
	 * Longest side of a share thumbnail. WeChat refuses thumbnails over 32 KB, and 150 px stays
	 * well below that.
	 */
	private static final int THUMB_SIZE = 150;

	/**
	 * 生成二维码图片
	 * @param url 二维码内容
	 * @return black on white QR image, or null for an empty url or an encoding failure
	 */
	public static Bitmap getQR(String url) {
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		try {
			Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
			hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
			hints.put(EncodeHintType.MARGIN, 1);
			BitMatrix matrix = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE, hints);
			int width = matrix.getWidth();
			int height = matrix.getHeight();
			int[] pixels = new int[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
			return bitmap;
		} catch (WriterException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 保存二维码到存储卡（PromptManager.getFileName 的目录）
	 * @param url 二维码内容
	 * @return the saved file, or null when no image was made or it could not be written
	 */
	public static File saveQR(String url) {
		Bitmap qr = getQR(url);
		File file = PromptManager.bitmap2File(qr, "qr_" + System.currentTimeMillis() + ".jpg");
		LogUtils.i("PicUtils", "saveQR " + url + " -> " + file);
		return file;
	}

	/**
	 * 转成圆形图片：the largest centred circle of the bitmap, transparent outside it.
	 * @return the round bitmap, or null for a null bitmap
	 */
	public static Bitmap toRoundBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int side = Math.min(width, height);
		int left = (width - side) / 2;
		int top = (height - side) / 2;

		Bitmap output = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(Color.WHITE);
		canvas.drawCircle(side / 2f, side / 2f, side / 2f, paint);
		// Only the pixels inside the circle drawn above keep the source image.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		Rect src = new Rect(left, top, left + side, top + side);
		Rect dst = new Rect(0, 0, side, side);
		canvas.drawBitmap(bitmap, src, dst, paint);
		return output;
	}

	/**
	 * 读取本地图片并压缩成分享缩略图（最长边 THUMB_SIZE）
	 * @param path 图片文件路径
	 * @return the thumbnail, or null when the file cannot be decoded
	 */
	public static Bitmap optionImage(String path) {
		if (TextUtils.isEmpty(path)) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		// Decode at the largest power-of-two reduction that still keeps the longest side at or
		// above THUMB_SIZE, then scale exactly.
		int longest = Math.max(options.outWidth, options.outHeight);
		int sample = 1;
		while (longest / (sample * 2) >= THUMB_SIZE) {
			sample *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		Bitmap decoded = BitmapFactory.decodeFile(path, options);
		if (decoded == null) {
			return null;
		}
		int w = decoded.getWidth();
		int h = decoded.getHeight();
		if (Math.max(w, h) <= THUMB_SIZE) {
			return decoded;
		}
		float scale = (float) THUMB_SIZE / Math.max(w, h);
		Bitmap thumb = Bitmap.createScaledBitmap(decoded, Math.max(1, Math.round(w * scale)),
				Math.max(1, Math.round(h * scale)), true);
		if (thumb != decoded) {
			decoded.recycle();
		}
		return thumb;
	}

	/**
	 * 从相册返回的 Intent 中取得图片文件路径
	 * @return the file path, or null when the result carries no usable image
	 */
	public static String getAlbumPath(Context context, Intent data) {
		if (data == null || data.getData() == null) {
			return null;
		}
		Uri uri = data.getData();
		if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		Cursor cursor = null;
		try {
			String[] projection = {MediaStore.Images.Media.DATA};
			cursor = context.getContentResolver().query(uri, projection, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				if (index >= 0) {
					path = cursor.getString(index);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return path;
	}
}
