/*
 * Works out how far a MyWebView should move in its back/forward history when going back, and reads
 * simple flags from page URLs. getGoBackStep lowercases the current URL and hands it to the first
 * matching page-specific helper. Each helper copies the history list and scans it for a marker
 * URL, then turns the matching index into a relative step. A step of -1 means a plain one-page
 * back, and -10000 is a separate signal. The remaining static methods each test one URL string and
 * answer what UI to show, whether to close, or which URL to share.
 */
package com.elretor.distribution.utils;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;

import com.elretor.distribution.AppManager;
import com.elretor.distribution.ui.activity.ShopManageActivity;
import com.elretor.distribution.widget.MyWebView;
import com.elretor.distribution.widget.refresh.PullToRefreshWebView;

public class WebViewUtils {
	/**
	 * 获取当前的Url
	 */
	public static String getCurrentUrl(MyWebView webview) {
		// Stays empty when reading the history throws, for example when there is no current item,
		// so callers get "" rather than an exception.
		String cUrl = "";
		try {
			WebBackForwardList webbhistory = webview.copyBackForwardList();
			webbhistory.getSize();
			WebHistoryItem currentItem = webbhistory.getCurrentItem();
			cUrl = currentItem.getUrl();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cUrl;
	}
	/**
	 * 获取当前页的位置
	 */
	public static int getCurrentIndex(MyWebView webview) {
		WebBackForwardList history = webview.copyBackForwardList();
		int currentIndex = history.getCurrentIndex();
		return currentIndex;
	}
	/**
	 * 获取回退list的大小
	 */
	public static int getForwardListSize(MyWebView webview) {
		WebBackForwardList history = webview.copyBackForwardList();
		return history.getSize();
	}

	/**
	 * 获取第一个Url地址
	 */
	public static String getFirstUrl(MyWebView webview) {
		WebBackForwardList histor = webview.copyBackForwardList();
		WebHistoryItem httem = histor.getItemAtIndex(0);
		return httem.getUrl();
	}

	/**
	 * 计算回退到哪里
	 */
	public static int getGoBackStep(MyWebView webview) {
		// Returns a relative step, negative meaning backwards. It stays -1 when the URL is empty
		// or no branch matches. The URL is lowercased and trimmed first, so the lowercase patterns
		// below match regardless of case, and the first branch that matches wins.
		String url = getCurrentUrl(webview);
		int step = -1;
		if (!TextUtils.isEmpty(url)) {
			url = url.toLowerCase().trim();
			 if (url.contains("http://mall.example/mallapp/realname/realnameadd?")) {
				// Steps back to the first history entry, assuming the current page is the newest
				// one: with 5 entries and the current at index 4, the step is -4, which lands on
				// index 0.
				step = 1 - getForwardListSize(webview);
			}else if (url.contains("http://mall.example/mallapp/goodsmanage/manage?")) {
				step = getGoodManageStep(webview);
			}else if (url.contains("http://mall.example/mallapp/storeapp/search?")) {
				step = getGoodListStep(webview);
			}else if (url.contains("http://mall.example/mallapp/index/category?")) {
				step = getGoodSearchStep(webview);
			}else if (url.contains("http://mall.example/mallapp/union/lists?")) {
				step = getUnionListsStep(webview);
			}else if (url.contains("http://mall.example/mallapp/union/add_goods?")) {
				step = getUnionAddGoods(webview);
			}else if (url.contains("/mallapp/bindcard/index")) {
				step = getFxMoneyStep(webview);
			} else if (url.contains("http://mall.example/mallapp/realname/index")) {
				// 添加银行卡 手机店铺管理
				step = getRealIndex(webview);
			} else if (url.contains("http://mall.example/mallapp/goodslist/index?")){
				step=getGoodsList(webview);
			}else if (url.contains("http://mall.example/mallapp/union/sava_goods?")){
				// If no sava_goods entry gives a usable step (-1), falls back to the nearest
				// earlier page that is not an add_title page.
				step = getUnionSaveGoods(webview)==-1?getUnionSearchStep(webview):getUnionSaveGoods(webview);
			}
		}
		return step;
	}
	
	
	
	/** 
	 * 获取商品列表的返回步数
	 */
	private static int getGoodsList(MyWebView webview) {
		// The current page's URL has "/goodslist/index?", not "/goodslist?", so the scan does not
		// match itself. It returns one entry before the nearest earlier match: with the current at
		// 5 and a match at 3, the result is -3, landing on index 2.
		WebBackForwardList history = webview.copyBackForwardList();
		int currentIndex=history.getCurrentIndex();
		for (int i = currentIndex; i >= 0; i--) {
			WebHistoryItem httem = history.getItemAtIndex(i);
			if (httem != null) {
				String url = httem.getUrl().toLowerCase();
				if (!TextUtils.isEmpty(url) && url.contains("/mallapp/goodslist?")) {
					return  i-currentIndex-1;
				}
			}
		}
		return -1;
	}
	/**
	 * 上一个Activity是店铺管理时返回-10000，否则返回-1
	 */
	private static int getRealIndex(MyWebView webview) {
		// -10000 is a sentinel rather than a real history step, used when the activity from
		// AppManager.getLastSecondActivity is a ShopManageActivity.
		Activity act = AppManager.getInstance().getLastSecondActivity();
		if (act != null) {
			if (act instanceof ShopManageActivity) {
				//需要关闭Activity
				return -10000;
			}
		}
		return -1;
	}

	/**
	 * 根据step返回到商品管理页面
	 */
	private static int getGoodManageStep(MyWebView webview) {
		// Scans from the newest entry down, so forward entries are checked before the current
		// page. The result can therefore be positive, zero or negative. With the current at 2 and
		// a match at 4, it is 2.
		WebBackForwardList history = webview.copyBackForwardList();
		int historySize = history.getSize();
		int currentIndex = history.getCurrentIndex();
		for (int i = historySize - 1; i >= 0; i--) {
			WebHistoryItem httem = history.getItemAtIndex(i);
			if (httem != null) {
				String url = httem.getUrl().toLowerCase();
				if (!TextUtils.isEmpty(url)) {
					if (url.contains("order")&&url.contains("http://mall.example/mallapp/goodsmanage/manage?")) {
						return i - currentIndex;
					}
					//如果在后台编辑结束返回
					if (url.equals("http://mall.example/mallapp/goodsmanage/manage")||url.equals("http://mall.example/mallapp/goodsmanage")) {
						return i - currentIndex;
					}
				}
			}
		}
		return -1;
	}

	/**
	 * 计算回退到搜索商品页面的
	 */
	private static int getGoodListStep(MyWebView webview) {
		WebBackForwardList history = webview.copyBackForwardList();
		WebHistoryItem currentItem = history.getCurrentItem();
		String curUrl = currentItem.getUrl();
		//查询链接是否带查询参数
		String keywords = UrlUtils.parseUrl(curUrl).get("keywork");
		// A search that carries the keywork parameter just goes back one page.
		if (!TextUtils.isEmpty(keywords)) {
			return -1;
		}
		history.getSize();
		int currentIndex = history.getCurrentIndex();
		// The current search page itself matches the search pattern and is skipped. With the
		// current at 4, entries 2–4 being search pages and entry 1 not, the result is -3. If every
		// entry is a search page, -currentIndex-1 points one step before index 0.
		for (int i = currentIndex; i >= 0; i--) {
			WebHistoryItem httem = history.getItemAtIndex(i);
			if (httem != null) {
				String url = httem.getUrl().toLowerCase();
				if (!TextUtils.isEmpty(url) && !url.contains("http://mall.example/mallapp/storeapp/search")) {
					return i - currentIndex;
				}
			}
		}
		return -currentIndex-1;
	}

	
	/**
	 * 计算返回联盟列表页面
	 */
	private static int getUnionListsStep(MyWebView webview) {
		// Uses the oldest list_m entry and lands one entry before it: with a match at 1 and the
		// current at 4, the result is -4, which reaches index 0.
		WebBackForwardList history = webview.copyBackForwardList();
		int historySize = history.getSize();
		int currentIndex = history.getCurrentIndex();
		for (int i = 0; i < historySize; i++) {
			WebHistoryItem httem = history.getItemAtIndex(i);
			if (httem != null) {
				String url = httem.getUrl().toLowerCase();
				if (!TextUtils.isEmpty(url) && url.contains("http://mall.example/mallapp/union/list_m?")) {
					return i - currentIndex-1;
				}
			}
		}
		return -1;
	}
	
	/**
	 * 返回发现联盟跳转添加商品页面
	 */
	private static int getUnionAddGoods(MyWebView webview) {
		// The current page is itself an add_goods page, so if it is the oldest one, i equals
		// currentIndex and the result is -1.
		WebBackForwardList history = webview.copyBackForwardList();
		int historySize = history.getSize();
		int currentIndex = history.getCurrentIndex();
		for (int i = 0; i < historySize; i++) {
			WebHistoryItem httem = history.getItemAtIndex(i);
			if (httem != null) {
				String url = httem.getUrl().toLowerCase();

				if (!TextUtils.isEmpty(url) && url.contains("http://mall.example/mallapp/union/add_goods?")) {
					return i - currentIndex-1;
				}
			}
		}
		return -1;
	}
	
	
	/**
	 * 返回跳转四个商品添加的发现联盟商品添加页面
	 */
	private static int getUnionSaveGoods(MyWebView webview) {
		// As with add_goods, this gives -1 both when nothing matches and when the oldest match is
		// the current page, and the caller treats both cases as the fallback case.
		WebBackForwardList history = webview.copyBackForwardList();
		int historySize = history.getSize();
		int currentIndex = history.getCurrentIndex();
		for (int i = 0; i < historySize; i++) {
			WebHistoryItem httem = history.getItemAtIndex(i);
			if (httem != null) {
				String url = httem.getUrl().toLowerCase();
				if (!TextUtils.isEmpty(url) && url.contains("http://mall.example/mallapp/union/sava_goods?")) {
					return i - currentIndex-1;
				}
			}
		}
		return -1;
	}
	
	/**
	 * 计算回退到搜索商品链接去的
	 */
	private static int getGoodSearchStep(MyWebView webview) {
		// The oldest category entry wins, and the step lands one entry before it.
		WebBackForwardList history = webview.copyBackForwardList();
		int historySize = history.getSize();
		int currentIndex = history.getCurrentIndex();
		for (int i = 0; i < historySize; i++) {
			WebHistoryItem httem = history.getItemAtIndex(i);
			if (httem != null) {
				String url = httem.getUrl().toLowerCase();
				if (!TextUtils.isEmpty(url) && url.contains("http://mall.example/mallapp/index/category?")) {
					return i - currentIndex-1;
				}
			}
		}
		return -1;
	}
	/**
	 * 计算回退到最近一个不是add_title的页面
	 */
	private static int getUnionSearchStep(MyWebView webview) {
		WebBackForwardList history = webview.copyBackForwardList();
		int historySize = history.getSize();
		int currentIndex = history.getCurrentIndex();
		// Scans back from the entry before the current one, so the nearest earlier page that is
		// not an add_title page wins.
		for (int i = currentIndex - 1; i >= 0; i--) {
			WebHistoryItem httem = history.getItemAtIndex(i);
			if (httem != null) {
				String url = httem.getUrl().toLowerCase();
				if (!TextUtils.isEmpty(url) && !url.contains("http://mall.example/mallapp/union/add_title?")) {
					return i - currentIndex ;
				}
			}
		}
		// Reached when every earlier entry is an add_title page or when the current page is at
		// index 0.
		return -currentIndex-1;
	}
	/**
	 * 计算退回到fxmoney页面
	 */
	private static int getFxMoneyStep(MyWebView webview) {
		// Finds the oldest fxmoney entry. If that entry is the current page, it falls back to -1,
		// and it can return a positive step when the match lies ahead.
		WebBackForwardList history = webview.copyBackForwardList();
		int historySize = history.getSize();
		int currentIndex = history.getCurrentIndex();
		int i = -1;
		for (i = 0; i < historySize; i++) {
			WebHistoryItem httem = history.getItemAtIndex(i);
			if (httem != null) {
				String url = httem.getUrl().toLowerCase();
				if (!TextUtils.isEmpty(url) && url.contains("http://mall.example/mallapp/individual/fxmoney")) {
					if (i - currentIndex == 0) {
						return -1;
					}
					return i - currentIndex;
				}
			}
		}
		return -1;
	}

	/**
	 * 是否结束界面
	 */
	public static boolean isFinish(MyWebView webview, String url) {
		// Matching here is case-sensitive and the URL is not lowercased, so "Union/metoo1?" is
		// listed beside "union/metoo1?". A union/lists page finishes only when the first history
		// entry contains "union".
		boolean finish = false;
		if (!TextUtils.isEmpty(url)) {
			if ((url.contains("http://mall.example/mallapp/goodsmanage?") || url.contains("http://mall.example/mallapp/goodsmanage/allchange?")
					|| url.contains("http://mall.example/mallapp/individual/orderall?")
					|| url.contains("http://mall.example/mallapp/individual/orderall/?")
					|| url.contains("http://mall.example/mallapp/collection/message/?")
					|| url.contains("http://mall.example/mallapp/individual/fxtaking?")
					|| url.contains("http://mall.example/mallapp/individual/fxorder?")
					|| url.contains("http://mall.example/mallapp/statistics/browse?")
					|| url.contains("http://mall.example/mallapp/individual/fxmoney?")
					|| url.contains("http://mall.example/mallapp/individual/fxtakinglist?")
					|| url.contains("http://mall.example/mallapp/statistics")
					|| url.contains("http://mall.example/mallapp/collection/collectionlist")
					|| url.contains("http://mall.example/mallapp/address/addresslist")
					|| url.contains("http://mall.example/mallapp/union/metoo1?")
					|| url.contains("http://mall.example/mallapp/union/isme?")
					|| url.contains("http://mall.example/mallapp/Union/metoo1?")
					|| url.equals("http://mall.example/mallapp/individual/orderall")
					|| url.equals("http://mall.example/mallapp/individual/fxtaking")
					|| url.equals("http://mall.example/mallapp/individual/fxorder")
					|| url.equals("http://mall.example/mallapp/individual/fxtaking")
					|| url.equals("http://mall.example/mallapp/individual/fxmoney")
					|| url.equals("http://mall.example/mallapp/setstore")
					|| url.contains("http://mall.example/mallapp/union/add_title?"))) {
				finish = true;
			} else if (url.contains("http://mall.example/mallapp/union/lists")) {
				String fisrt = getFirstUrl(webview);
				if (fisrt.contains("union")) {
					finish = true;
				}
			}
		}
		return finish;
	}

	/**
	 * Writes the public canPullDownToRefresh field on every call, so each URL change both enables
	 * and disables pulling.
	 */
	public static void checkPullToRefresh(PullToRefreshWebView webview, String url) {
		if (url != null && url.contains("xxxxxxxxxxxx")) {
			webview.canPullDownToRefresh = true;
		} else {
			webview.canPullDownToRefresh = false;
		}
	}

	public static boolean showService(String url) {
		if (url != null && url.contains("cservice=1")) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean showShare(String url) {
		// Either share=1 or share=2 enables sharing.
		if (url != null && (url.contains("share=1") || url.contains("share=2"))) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean refreshCommission(String url) {
		if (url != null && url.contains("/mallapp/goodslist/index?")) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean showSearch(String url) {
		if (!TextUtils.isEmpty(url) && url.contains("mallapp/storeapp/search?")) {
			return true;
		} else {
			return false;
		}
	}
	
	
	

	/**
	 * Does nothing for an empty URL. The keyboard is shown on the two category pages and hidden on
	 * any other page.
	 */
	public static void isShowInput(View view, Activity act, String url) {
		if (!TextUtils.isEmpty(url)) {
			if (url.contains("http://mall.example/mallapp/index/categoryapp?")
					|| url.contains("http://mall.example/mallapp/index/category?")) {
				PromptManager.showKeyboard(view, act);
			} else {
				PromptManager.hideKeyboard(view, act);
			}
		}
	}

	/**
	 * Returns null or "" unchanged. Otherwise it rewrites each path fragment, strips one trailing
	 * slash and appends the parameters with the right separator. For example,
	 * "…/mallapp/goodsapp?sellid=3" becomes "…/mallapptwo/goods?storeid=3&type=1&l=1".
	 */
	public static String getShareUrl(String url) {
		if (!TextUtils.isEmpty(url)) {
			url = url.replace("mallapp", "mallapptwo");
			url = url.replace("sellid", "storeid");
			url = url.replace("goodsapp", "goods");
			url = url.replace("indexapp", "index");
			String lastChar = url.substring(url.length() - 1, url.length());
			if (lastChar.equals("/")) {
				url = url.substring(0, url.length() - 1);
			}
			if (url.contains("?")) {
				url += "&type=1&l=1";
			} else {
				url += "?type=1&l=1";
			}
		}
		return url;
	}

	public static boolean isToPay(String url) {
		// The url must not be null, because contains is called on it without a check.
		if (url.contains("/mallapp/cashier/index") && url.contains("pay_type")) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * 获取重webview中返回的初目标标题
	 */
	public static final String getBackTitle(MyWebView webview) {
		// Reads the title of the current history entry, not a previous one.
		WebBackForwardList backHistory = webview.copyBackForwardList();
		String title = backHistory.getCurrentItem().getTitle();
		return title;
	}

	public static final boolean toPurchaseListActivity(String url) {
		// True only for a search page URL that contains neither "sid" nor "keyword".
		if (!TextUtils.isEmpty(url) && url.contains("/mallapp/storeapp/search?") && !url.contains("sid") && !url.contains("keyword")) {
			return true;
		}
		return false;
	}
}
