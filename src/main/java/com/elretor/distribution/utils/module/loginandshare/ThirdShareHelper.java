/*
 * Shares a web link to QQ, Qzone, WeChat chat or timeline, Weibo, or SMS, using the clients set up
 * by BaseThirdHelper. QQ and Qzone take the image URL directly in a Bundle. The WeChat and Weibo
 * paths first download the image with the shared FinalHttp into the storage directory and decode
 * it, falling back to the launcher icon if the download fails, before building the SDK request.
 * Results of QQ and Qzone shares appear only as toasts, and every public method returns nothing to
 * the caller.
 */
package com.elretor.distribution.utils.module.loginandshare;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.elretor.distribution.AppApplication;
import com.elretor.distribution.AppConfig;
import com.elretor.distribution.R;
import com.elretor.distribution.utils.BitmapUtils;
import com.elretor.distribution.utils.DateUtils;
import com.elretor.distribution.utils.PicUtils;
import com.elretor.distribution.utils.PromptManager;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.io.File;
import java.util.ArrayList;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class ThirdShareHelper extends BaseThirdHelper {
	/**
	 * Qzone req_type. Nothing shown here changes it from 1; a value of 6 would drop targetUrl in
	 * qqZoneShare.
	 */
	int qzoneShareType = 1;
	/**
	 * 分享类型，1为url，5为本地图片分享
	 */
	private int shareType = 1;
	/**
	 * 腾讯分享Flag
	 */
	private int mExtarFlag = 0x00;// QQ分享类型
	/**
	 * One FinalHttp client serves the image downloads of both wxShareUrl and weiboShareUrl.
	 */
	private FinalHttp fh = new FinalHttp();

	public ThirdShareHelper(Activity act) {
		super(act);
	}

	/**
	 * 分享-QQ
	 */
	public void qqShare(final Activity act, String targetUrl, String imageUrl,
			String title, String summary) {
		// The bundle always carries imageUrl. When shareType is 5 the same value is also stored as
		// imageLocalUrl; otherwise the second put writes imageUrl again with the same string.
		// req_type is fixed at 1 and cflag comes from mExtarFlag, which is 0.
		Bundle bundle = new Bundle();
		bundle.putString("title", title);
		bundle.putString("targetUrl", targetUrl);
		bundle.putString("summary", summary);
		bundle.putString("imageUrl", imageUrl);
		bundle.putString((shareType == 5 ? "imageLocalUrl"
				: "imageUrl"), imageUrl);
		bundle.putInt("req_type", 1);
		bundle.putString("appName", AppConfig.appName);
		bundle.putInt("cflag", mExtarFlag);

		// Toasts use the application context rather than act, and each outcome (error, complete or
		// cancel) shows one short message.
		if (mQQShare != null) {
			mQQShare.shareToQQ(act, bundle, new IUiListener() {

				public void onError(UiError uiError) {
					Toast.makeText(AppApplication.getContext(), "\u5206\u4eab\u5931\u8d25\uff01",
							Toast.LENGTH_SHORT).show();

				}

				public void onComplete(Object response) {
					Toast.makeText(AppApplication.getContext(), "\u5206\u4eab\u6210\u529f\uff01",
							Toast.LENGTH_SHORT).show();
				}

				public void onCancel() {
					Toast.makeText(AppApplication.getContext(), "\u5206\u4eab\u53d6\u6d88\uff01",
							Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/**
	 * 分享-QQ空间
	 */
	public void qqZoneShare(Activity act, String targetUrl, String imageUrl,
                            String title, String summary) {
		Bundle bundle = new Bundle();
		bundle.putInt("req_type", qzoneShareType);// 类型
		// An empty or null title is left out of the bundle, while summary is put even when null.
		if (!TextUtils.isEmpty(title)) {
			bundle.putString("title", title);
		}
		bundle.putString("summary", summary);
		if (qzoneShareType != 6)// 目标地址
			bundle.putString("targetUrl", targetUrl);
		// Qzone takes a list of images, so the single URL becomes a one-element list; that list
		// holds null if imageUrl is null.
		ArrayList<String> imageUrls = new ArrayList<String>();
		imageUrls.add(imageUrl);
		bundle.putStringArrayList("imageUrl", imageUrls);

		if (mQzoneShare != null) {
			mQzoneShare.shareToQzone(act, bundle, new IUiListener() {

				public void onError(UiError uiError) {
					Toast.makeText(AppApplication.getContext(), "\u5206\u4eab\u5931\u8d25\uff01",
							Toast.LENGTH_SHORT).show();

				}

				public void onComplete(Object response) {
					Toast.makeText(AppApplication.getContext(), "\u5206\u4eab\u6210\u529f\uff01",
							Toast.LENGTH_SHORT).show();
				}

				public void onCancel() {
					Toast.makeText(AppApplication.getContext(), "\u5206\u4eab\u53d6\u6d88\uff01",
							Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/**
	 * 获取缓存目录-SD卡
	 */
	private String getCacheFilePath() {
		// Returns the storage path unchanged. When it is empty or null a toast is shown and the
		// callers skip the share. The directory is created if missing, and a failed mkdirs is not
		// reported.
		String catchPath = PromptManager.getAppStorageDirectory();
		if (!TextUtils.isEmpty(catchPath)) {
			File catchFileDir = new File(catchPath);
			if (!catchFileDir.exists()) {
				catchFileDir.mkdirs();
			}
		} else {
			Toast.makeText(AppApplication.getContext(), "SD\u5361\u4e0d\u5b58\u5728",
					Toast.LENGTH_SHORT).show();
		}
		return catchPath;
	}

	/**
	 * 分享-微信（朋友）by url
	 */
	public void wxShareUrl(final Activity act, final String title,
                           final String shareImageUrl, final String description,
                           final String url) {
		// Both public WeChat methods delegate to the private overload and differ only in the scene
		// constant.
		wxShareUrl(act, title, shareImageUrl, description, url, SendMessageToWX.Req.WXSceneSession);
	}

	/**
	 * 分享-微信（朋友圈）by url
	 */
	public void wxPyqShareUrl(final Activity act, final String title,
                              final String shareImageUrl, final String description,
                              final String url) {
		wxShareUrl(act, title, shareImageUrl, description, url, SendMessageToWX.Req.WXSceneTimeline);
	}

	/**
	 * 分享-微信 by url
	 */
	private void wxShareUrl(final Activity act, final String title,
			final String shareImageUrl, final String description,
			final String url, final int type) {
		String aCatchPath = getCacheFilePath();
		if (!TextUtils.isEmpty(aCatchPath)) {
			// The directory string is joined to the file name with no separator added, so it must
			// already end with one. Every share made while DateUtils.getExportCurrentDay() returns
			// the same value writes to the same file path.
			final String aImgPath = aCatchPath
					+ DateUtils.getExportCurrentDay() + ".jpg";
			// The share is sent from the download callback, so it happens asynchronously after
			// this method returns. A failed download still shares, with the launcher icon as the
			// thumbnail.
			fh.download(shareImageUrl, aImgPath, new AjaxCallBack<File>() {
				@Override
				public void onSuccess(File t) {
					Bitmap aShareImageBitmap = PicUtils.optionImage(t
							.getPath());
					wxShare(act, title, aShareImageBitmap, description,
							url, type);
				}

				@Override
				public void onFailure(Throwable t, int errorNo,
						String strMsg) {
					Bitmap aShareImageBitmap = BitmapFactory
							.decodeResource(act.getResources(),
									R.mipmap.ic_launcher);
					wxShare(act, title, aShareImageBitmap, description,
							url, type);
				}
			});
		}
	}

	/**
	 * @param act
	 *            context
	 * @param title
	 *            title
	 * @param shareImageBitmap
	 *            default is launcher icon
	 * @param description
	 * @param url
	 * @param type
	 *            0 means friend ,1 means friends circle
	 */
	private void wxShare(Activity act, String title, Bitmap shareImageBitmap,
			String description, String url, int type) {
		WXWebpageObject aWXWebpageObject = new WXWebpageObject();
		aWXWebpageObject.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(aWXWebpageObject);
		msg.title = title;
		msg.description = description;

		// 设置缩略图
		if (shareImageBitmap == null) {
			shareImageBitmap = BitmapFactory.decodeResource(
					act.getResources(), R.mipmap.ic_launcher);
		}
		// Any null bitmap, including one PicUtils.optionImage could not decode, is replaced by the
		// launcher icon before it is converted to thumbData.
		byte[] thumb = BitmapUtils.bmpToByteArray(shareImageBitmap, true);
		msg.thumbData = thumb;

		// 构造一个Req
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds serves as the transaction id, so two requests made in
		// the same millisecond get the same id.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		// Any other type goes to the timeline.
		req.scene = type == SendMessageToWX.Req.WXSceneSession ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;//分享平台，可选：WXSceneSession朋友和群，WXSceneTimeline朋友圈

		// 调用api接口发送数据到微信
		iwxAPI.sendReq(req);
	}

	/**
	 * 新浪微博分享by url
	 */
	public void weiboShareUrl(final Activity act, final String url,
			final String title, final String descpription,
			final String shareImageUrl, final String defaultText) {
		// Proceeds only when the Weibo app is installed and supports the API. If the app is
		// installed but unsupported, the call returns without a toast. An empty storage path also
		// ends the call, after the toast from getCacheFilePath.
		if (mWeiboShareAPI.isWeiboAppInstalled()) {
			// 当前可用
			if (mWeiboShareAPI.isWeiboAppSupportAPI()) {
				String aCatchPath = getCacheFilePath();
				if (!TextUtils.isEmpty(aCatchPath)) {
					final String aImgPath = aCatchPath
							+ DateUtils.getExportCurrentDay() + ".jpg";
					fh.download(shareImageUrl, aImgPath,
							new AjaxCallBack<File>() {
								@Override
								public void onSuccess(File t) {
									Bitmap aShareImageBitmap = PicUtils
											.optionImage(t.getPath());
									weiboShare(act, url, title, descpription,
											aShareImageBitmap, defaultText);
								}

								@Override
								public void onFailure(Throwable t, int errorNo,
										String strMsg) {
									Bitmap aShareImageBitmap = BitmapFactory
											.decodeResource(
													act.getResources(),
													R.mipmap.ic_launcher);
									weiboShare(act, url, title, descpription,
											aShareImageBitmap, defaultText);
								}
							});
				}
			}
		} else {
			Toast.makeText(AppApplication.getContext(), "\u672a\u5b89\u88c5\u5fae\u535a\u5ba2\u6237\u7aef",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 分享到微博
	 */
	private void weiboShare(Activity act, String url, String title,
			String descpription, Bitmap shareImageBitmap, String defaultText) {

		WeiboMessage aWeiboMessage = new WeiboMessage();
		WebpageObject aWebpageObject = new WebpageObject();

		// 用GUID唯一标识该对象
		aWebpageObject.identify = Utility.generateGUID();
		aWebpageObject.title = title;
		aWebpageObject.description = descpription;

		if (shareImageBitmap == null) {
			shareImageBitmap = BitmapFactory.decodeResource(
					act.getResources(), R.mipmap.ic_launcher);
		}

		aWebpageObject.setThumbImage(shareImageBitmap);
		aWebpageObject.actionUrl = url;
		aWebpageObject.defaultText = defaultText;

		aWeiboMessage.mediaObject = aWebpageObject;

		SendMessageToWeiboRequest aRequest = new SendMessageToWeiboRequest();
		aRequest.transaction = String.valueOf(System.currentTimeMillis());
		aRequest.message = aWeiboMessage;

		// 发送请求消息到微博，唤起微博分享界面
		mWeiboShareAPI.sendRequest(act, aRequest);
	}

	/**
	 * 短消息
	 */
	public void smsShareUrl(Activity act, String aContent) {
		// Intent.setType clears the smsto: data URI set by the constructor, so the intent is
		// matched by its MIME type and carries the text in the sms_body extra.
		Uri smsToUri = Uri.parse("smsto:");
		Intent sendIntent = new Intent(android.content.Intent.ACTION_VIEW,
				smsToUri);
		sendIntent.putExtra("sms_body", aContent);
		sendIntent.setType("vnd.android-dir/mms-sms");
		act.startActivity(sendIntent);
	}

}
