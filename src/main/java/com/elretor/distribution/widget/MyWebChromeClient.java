/*
 * Bridges WebView chrome events to the app: progress and title go to the WVCallBack set by
 * MyWebView, and a progress of 99 or more ends a pull-to-refresh. File-upload requests open a
 * FileChooserDialog. The pending upload callback is kept in static fields on WebActivity, one for
 * the older single-Uri path and one for the Uri[] path, and a request arriving while its field is
 * set is ignored. setActivity must be called before a file request; otherwise no dialog appears,
 * yet the callback still occupies the field.
 */
package com.elretor.distribution.widget;

import android.app.Activity;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.ViewParent;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

import com.elretor.distribution.AppApplication;
import com.elretor.distribution.common.GlobalCache;
import com.elretor.distribution.ui.activity.WebActivity;
import com.elretor.distribution.ui.dialog.FileChooserDialog;
import com.elretor.distribution.widget.refresh.PullToRefreshWebView;

public class MyWebChromeClient extends WebChromeClient {
	private MyWebView.WVCallBack callBack;
	private MyWebView webview;
	private Activity activity;

	public MyWebChromeClient(MyWebView webview) {
		this.webview = webview;
	}

	public void setCallBack(MyWebView.WVCallBack callBack) {
		this.callBack = callBack;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		if (callBack != null) {
			callBack.onProgress(view, newProgress);
		}

		try {
			if (view != null && view.getParent() != null) {
				// The grandparent, not the parent, is checked, so the WebView is expected to sit
				// inside one container within the PullToRefreshWebView. Any exception from this
				// lookup is printed and ignored.
				ViewParent vp = view.getParent().getParent();
				if (newProgress >= 99 && vp != null
						&& vp instanceof PullToRefreshWebView) {
					if (((PullToRefreshWebView) vp).canPullDownToRefresh) {
						((PullToRefreshWebView) vp).onRefreshComplete();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onReceivedTitle(WebView view, String title) {
		if (GlobalCache.isDebug) {
			Toast.makeText(AppApplication.getContext(), title,
					Toast.LENGTH_SHORT).show();
		}
		if (callBack != null) {
			callBack.onGetTitle(title);
		}

		super.onReceivedTitle(view, title);
	}

	/**
	 * These unannotated overloads serve older WebViews that call openFileChooser. acceptType and
	 * capture play no part in choosing the file.
	 */
	public void openFileChooser(ValueCallback<Uri> uploadMsg) {
		openFileChooser(uploadMsg, "");
	}

	public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                String acceptType) {
		if (WebActivity.mUploadMessage == null) {
			WebActivity.mUploadMessage = uploadMsg;
			if (this.activity != null) {
				FileChooserDialog aDialog = new FileChooserDialog(activity,
						new FileChooserDialog.IFileChooserCallBack() {

							@Override
							public void onCancel() {
								// Both the dialog's own cancel callback and the dialog cancel
								// listener answer null and clear the field. The null check makes
								// whichever one runs second do nothing.
								if (WebActivity.mUploadMessage != null) {
									WebActivity.mUploadMessage
											.onReceiveValue(null);
									WebActivity.mUploadMessage = null;
								}
							}
						});
				aDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						if (WebActivity.mUploadMessage != null) {
							WebActivity.mUploadMessage.onReceiveValue(null);
							WebActivity.mUploadMessage = null;
						}
					}
				});
				aDialog.show();
			}
		}
	}

	public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                String acceptType, String capture) {
		openFileChooser(uploadMsg, acceptType);
	}

	// For Android 5.0
	@Override
	public boolean onShowFileChooser(WebView webView,
                                     ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
		if (WebActivity.mUploadMessageAbove == null) {
			WebActivity.mUploadMessageAbove = filePathCallback;

			if (this.activity != null) {
				FileChooserDialog aDialog = new FileChooserDialog(activity,
						new FileChooserDialog.IFileChooserCallBack() {

							@Override
							public void onCancel() {
								if (WebActivity.mUploadMessageAbove != null) {
									WebActivity.mUploadMessageAbove
											.onReceiveValue(null);
									WebActivity.mUploadMessageAbove = null;
								}
							}
						});
				aDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						if (WebActivity.mUploadMessageAbove != null) {
							WebActivity.mUploadMessageAbove.onReceiveValue(null);
							WebActivity.mUploadMessageAbove = null;
						}
					}
				});
				aDialog.show();
			}
		}
		// Returns true even when the request was ignored or no dialog was shown.
		return true;
	}

}
