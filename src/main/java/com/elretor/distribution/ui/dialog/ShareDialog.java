/*
 * Shows a bottom sheet grid of eight share targets. On each tap it checks the network, pulls fresh
 * title, image, content and link from a ShareDataListener, runs the matching share action and
 * closes. A tap with no network only shows a toast and leaves the dialog open. Grid position
 * selects the action, so the icon array, the name array and the switch cases must stay in the same
 * order. ThirdShareHelper handles the social targets, PromptManager handles copying and PicUtils
 * saves the QR image.
 */
package com.elretor.distribution.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import com.elretor.distribution.AppApplication;
import com.elretor.distribution.R;
import com.elretor.distribution.ui.adapter.ShareAdapter;
import com.elretor.distribution.utils.PicUtils;
import com.elretor.distribution.utils.PromptManager;
import com.elretor.distribution.utils.module.loginandshare.ThirdShareHelper;

public class ShareDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener
{

	/**
	 * Index i here and in nameIds forms grid cell i, which maps to switch case i in onItemClick.
	 */
	private int[] picIds = new int[]{

			R.drawable.share_pyq_selector,
			R.drawable.share_wechat_selector,
			R.drawable.share_qqzone_selector,
			R.drawable.share_qq_selector,
			R.drawable.share_weibo_selector,
			R.drawable.share_message_selector,
			R.drawable.share_copy_selector,
			R.drawable.share_ewm_selector
	};

	private int[] nameIds = new int[]{
			R.string.share_pyq,
			R.string.share_wx,
			R.string.share_qqzone,
			R.string.share_qq,
			R.string.share_weibo,
			R.string.share_xinxi,
			R.string.share_copy,
			R.string.share_ewm
	};


	private GridView gv;
	private Button btn_cancel;
	private ShareAdapter adapter;
	private Activity context;
	private ShareDataListener listener;
	/**
	 * Refreshed from the listener on each tap; with a null listener these are never assigned and
	 * stay null.
	 */
	private String shareTitle,shareImage,shareContent,shareUrl;
	private ThirdShareHelper shareHelper;

	public ShareDialog(Activity context, ShareDataListener listener)
	{
		super(context, R.style.Dialog);
		setCanceledOnTouchOutside(true);
		setContentView(R.layout.dialog_share);
		this.context = context;
		this.listener = listener;
		shareHelper = new ThirdShareHelper(context);
		initView();
		setListener();
	}

	private void initView()
	{
		gv = (GridView)findViewById(R.id.gv);
		btn_cancel = (Button)findViewById(R.id.btn_cancel);
		adapter = new ShareAdapter(picIds,nameIds,context);
		gv.setAdapter(adapter);
	}

	private void setListener()
	{
		btn_cancel.setOnClickListener(this);
		gv.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		if (!PromptManager.isNetworkAvailable(AppApplication.getContext())){
			Toast.makeText(AppApplication.getContext(),"网络未连接",Toast.LENGTH_SHORT).show();
		}else{
			if (listener!=null){
				// A null or empty getter result becomes ""; a non-empty getter is called twice.
				shareTitle = TextUtils.isEmpty(listener.getShareTitle())? "":listener.getShareTitle();
				shareImage = TextUtils.isEmpty(listener.getShareImage())? "":listener.getShareImage();
				shareContent = TextUtils.isEmpty(listener.getShareContent())? "":listener.getShareContent();
				shareUrl = TextUtils.isEmpty(listener.getShareUrl())? "":listener.getShareUrl();
			}
			// The helper methods take their arguments in different orders (the WeChat calls take
			// title, image, content, url; the QQ calls take url, image, title, content), so check
			// the order when editing a case.
			switch (position)
			{
				case 0://朋友圈
					shareHelper.wxPyqShareUrl(context,shareTitle,shareImage,shareContent,shareUrl);
					break;
				case 1://微信
					shareHelper.wxShareUrl(context,shareTitle,shareImage,shareContent,shareUrl);
					break;
				case 2://QQ空间
					shareHelper.qqZoneShare(context,shareUrl,shareImage,shareTitle,shareContent);
					break;
				case 3://QQ
					shareHelper.qqShare(context,shareUrl,shareImage,shareTitle,shareContent);
					break;
				case 4://微博
					shareHelper.weiboShareUrl(context, shareUrl, shareTitle, shareContent, shareImage, "");
					break;
				case 5://信息
					// With content "Hi" and link "u", the text is "分享#Hi#u".
					shareHelper.smsShareUrl(context, "分享#" + shareContent + "#" + shareUrl);
					break;
				case 6://复制
					PromptManager.copy(context,shareUrl);
					Toast.makeText(AppApplication.getContext(),"已复制",Toast.LENGTH_SHORT).show();
					break;
				case 7://二维码
					// The toast appears only when saveEWM reports a file.
					if (saveEWM()) {
						Toast.makeText(AppApplication.getContext(),"保存二维码到 SD卡/微宝云分销 文件夹",Toast.LENGTH_SHORT).show();
					}
					break;
			}
			// Runs after every position that has network, including any position no case matches.
			dismiss();
		}
	}
	/**
	 * Saves the QR for shareUrl as given by the listener, with no WebViewUtils conversion.
	 */
	private boolean saveEWM()
	{
		// Exceptions are caught and printed here; the caller's toast shows only after a save.
		try
		{
			return PicUtils.saveQR(shareUrl) != null;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public void onClick(View v)
	{
		// Only the cancel button is registered with this listener.
		switch (v.getId())
		{
			case R.id.btn_cancel:
				dismiss();
				break;
		}
	}

	@Override
	public void show()
	{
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
	 * Any getter may return null or empty, since onItemClick replaces both with "".
	 */
	public interface ShareDataListener{

		String getShareTitle();

		String getShareContent();

		String getShareUrl();

		String getShareImage();
	}
}
