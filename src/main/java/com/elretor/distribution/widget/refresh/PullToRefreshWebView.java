package com.elretor.distribution.widget.refresh;

import android.content.Context;
import android.util.AttributeSet;

import com.elretor.distribution.widget.MyWebView;

/**
 * A MyWebView that reloads its page when pulled down. Pulling only starts while
 * canPullDownToRefresh is set and the page is scrolled to its top; MyWebChromeClient ends the
 * refresh when the reloaded page reaches 99 percent.
 */
public class PullToRefreshWebView extends PullToRefreshBase<MyWebView> {

	/** Set by the screens for the pages that may be pulled down; off until then. */
	public boolean canPullDownToRefresh = false;

	private final OnRefreshListener<MyWebView> reloadListener = new OnRefreshListener<MyWebView>() {

		@Override
		public void onRefresh(PullToRefreshBase<MyWebView> refreshView) {
			refreshView.getRefreshableView().reload();
		}
	};

	public PullToRefreshWebView(Context context) {
		super(context);
		setOnRefreshListener(reloadListener);
	}

	public PullToRefreshWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnRefreshListener(reloadListener);
	}

	@Override
	protected MyWebView createRefreshableView(Context context, AttributeSet attrs) {
		// The layout's attributes (its id among them) stay on this view, not on the WebView.
		return new MyWebView(context);
	}

	@Override
	protected boolean isReadyForPullStart() {
		return canPullDownToRefresh && getRefreshableView().getScrollY() == 0;
	}

	@Override
	protected boolean isReadyForPullEnd() {
		// Only pull down is used for pages.
		return false;
	}
}
