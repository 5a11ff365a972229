package com.elretor.distribution.widget.refresh;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.elretor.distribution.widget.refresh.internal.LoadingLayout;

/**
 * A vertical pull-to-refresh container. The refreshable view sits in a FrameLayout wrapper that is
 * exactly as tall as this view; the header lies above it and the footer below it, both hidden by
 * negative padding. Pulling scrolls this view to show the header or footer, and releasing past
 * the header's height starts the refresh and calls the listener. onRefreshComplete scrolls back.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/** Pulled distance is the finger distance divided by this. */
	private static final float FRICTION = 2.0f;
	private static final int HEADER_HEIGHT_DP = 60;
	private static final int SCROLL_DURATION_MS = 200;

	public static enum State {
		RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING
	}

	public static enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

		boolean permitsPullToRefresh() {
			return this != DISABLED;
		}

		boolean showHeaderLoadingLayout() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean showFooterLoadingLayout() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	public static interface OnRefreshListener<V extends View> {
		public void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public static interface OnRefreshListener2<V extends View> {
		public void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		public void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private T mRefreshableView;
	private FrameLayout mRefreshableViewWrapper;
	private LoadingLayout mHeaderLayout;
	private LoadingLayout mFooterLayout;
	private int mHeaderHeight;
	private int mTouchSlop;

	private State mState = State.RESET;
	private Mode mMode = Mode.PULL_FROM_START;
	/** The side being pulled or refreshed: PULL_FROM_START or PULL_FROM_END. */
	private Mode mCurrentMode = Mode.PULL_FROM_START;

	private boolean mIsBeingDragged;
	private float mInitialMotionY;
	private float mLastMotionX;
	private float mLastMotionY;

	private OnRefreshListener<T> mOnRefreshListener;
	private OnRefreshListener2<T> mOnRefreshListener2;
	private SmoothScrollRunnable mSmoothScrollRunnable;

	public PullToRefreshBase(Context context) {
		super(context);
		init(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		setOrientation(LinearLayout.VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeaderHeight = Math.round(HEADER_HEIGHT_DP * context.getResources().getDisplayMetrics().density);

		mHeaderLayout = new LoadingLayout(context, false);
		addView(mHeaderLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight));

		mRefreshableView = createRefreshableView(context, attrs);
		mRefreshableViewWrapper = new FrameLayout(context);
		mRefreshableViewWrapper.addView(mRefreshableView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		addView(mRefreshableViewWrapper, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));

		mFooterLayout = new LoadingLayout(context, true);
		addView(mFooterLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight));

		updateUIForMode();
	}

	/** Creates the view that is wrapped. attrs are the ones this view was inflated with, or null. */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** True when the refreshable view is scrolled to its top, so a pull down may start. */
	protected abstract boolean isReadyForPullStart();

	/** True when the refreshable view is scrolled to its end, so a pull up may start. */
	protected abstract boolean isReadyForPullEnd();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final State getState() {
		return mState;
	}

	public final Mode getMode() {
		return mMode;
	}

	public final void setMode(Mode mode) {
		if (mode != mMode) {
			mMode = mode;
			updateUIForMode();
		}
	}

	public final boolean isRefreshing() {
		return mState == State.REFRESHING;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
		mOnRefreshListener2 = null;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener2 = listener;
		mOnRefreshListener = null;
	}

	/** Ends a refresh: the header or footer goes back to its idle look and scrolls out of sight. */
	public final void onRefreshComplete() {
		if (isRefreshing()) {
			setState(State.RESET, false);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The wrapper takes this view's whole height; header and footer lie outside it.
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mRefreshableViewWrapper.getLayoutParams();
			lp.height = MeasureSpec.getSize(heightMeasureSpec);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public final boolean onInterceptTouchEvent(MotionEvent event) {
		if (!mMode.permitsPullToRefresh()) {
			return false;
		}
		final int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
			mIsBeingDragged = false;
			return false;
		}
		if (action != MotionEvent.ACTION_DOWN && mIsBeingDragged) {
			return true;
		}
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				mInitialMotionY = mLastMotionY = event.getY();
				mLastMotionX = event.getX();
				mIsBeingDragged = false;
				break;
			case MotionEvent.ACTION_MOVE:
				if (!isRefreshing()) {
					startDragIfPulled(event.getX(), event.getY());
				}
				break;
		}
		return mIsBeingDragged;
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		if (!mMode.permitsPullToRefresh() || isRefreshing()) {
			return false;
		}
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mInitialMotionY = mLastMotionY = event.getY();
				mLastMotionX = event.getX();
				return isReadyForPull();
			case MotionEvent.ACTION_MOVE:
				if (!mIsBeingDragged) {
					startDragIfPulled(event.getX(), event.getY());
				}
				if (mIsBeingDragged) {
					mLastMotionY = event.getY();
					pullEvent();
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mIsBeingDragged) {
					mIsBeingDragged = false;
					if (mState == State.RELEASE_TO_REFRESH) {
						setState(State.REFRESHING, true);
					} else {
						setState(State.RESET, false);
					}
					return true;
				}
				break;
		}
		return false;
	}

	private boolean isReadyForPull() {
		switch (mMode) {
			case PULL_FROM_START:
				return isReadyForPullStart();
			case PULL_FROM_END:
				return isReadyForPullEnd();
			case BOTH:
				return isReadyForPullStart() || isReadyForPullEnd();
			default:
				return false;
		}
	}

	/** Starts a drag when the finger moved vertically past the touch slop towards a side that may be pulled. */
	private void startDragIfPulled(float x, float y) {
		final float dy = y - mLastMotionY;
		final float dx = x - mLastMotionX;
		if (Math.abs(dy) > mTouchSlop && Math.abs(dy) > Math.abs(dx)) {
			if (mMode.showHeaderLoadingLayout() && dy >= 1f && isReadyForPullStart()) {
				mCurrentMode = Mode.PULL_FROM_START;
				mIsBeingDragged = true;
			} else if (mMode.showFooterLoadingLayout() && dy <= -1f && isReadyForPullEnd()) {
				mCurrentMode = Mode.PULL_FROM_END;
				mIsBeingDragged = true;
			}
			if (mIsBeingDragged) {
				mInitialMotionY = mLastMotionY = y;
				mLastMotionX = x;
			}
		}
	}

	/** Follows the finger and switches between pull and release states at the header's height. */
	private void pullEvent() {
		final int scroll;
		if (mCurrentMode == Mode.PULL_FROM_END) {
			scroll = Math.round(Math.max(mInitialMotionY - mLastMotionY, 0) / FRICTION);
		} else {
			scroll = Math.round(Math.min(mInitialMotionY - mLastMotionY, 0) / FRICTION);
		}
		final int maxScroll = Math.max(getHeight() / 2, mHeaderHeight * 2);
		scrollTo(0, Math.max(-maxScroll, Math.min(maxScroll, scroll)));

		if (scroll != 0) {
			if (mState != State.PULL_TO_REFRESH && Math.abs(scroll) <= mHeaderHeight) {
				setState(State.PULL_TO_REFRESH, false);
			} else if (mState == State.PULL_TO_REFRESH && Math.abs(scroll) > mHeaderHeight) {
				setState(State.RELEASE_TO_REFRESH, false);
			}
		}
	}

	private LoadingLayout currentLayout() {
		return mCurrentMode == Mode.PULL_FROM_END ? mFooterLayout : mHeaderLayout;
	}

	/** notify: whether a user's release started this refresh, so the listener is to be called. */
	private void setState(State state, boolean notify) {
		mState = state;
		switch (state) {
			case RESET:
				mIsBeingDragged = false;
				mHeaderLayout.reset();
				mFooterLayout.reset();
				smoothScrollTo(0);
				break;
			case PULL_TO_REFRESH:
				currentLayout().pullToRefresh();
				break;
			case RELEASE_TO_REFRESH:
				currentLayout().releaseToRefresh();
				break;
			case REFRESHING:
				currentLayout().refreshing();
				smoothScrollTo(mCurrentMode == Mode.PULL_FROM_END ? mHeaderHeight : -mHeaderHeight);
				if (notify) {
					callRefreshListener();
				}
				break;
		}
	}

	private void callRefreshListener() {
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh(this);
		} else if (mOnRefreshListener2 != null) {
			if (mCurrentMode == Mode.PULL_FROM_END) {
				mOnRefreshListener2.onPullUpToRefresh(this);
			} else {
				mOnRefreshListener2.onPullDownToRefresh(this);
			}
		}
	}

	/** Shows only the header and footer the mode allows; shown ones are hidden by negative padding. */
	private void updateUIForMode() {
		final boolean header = mMode.showHeaderLoadingLayout();
		final boolean footer = mMode.showFooterLoadingLayout();
		mHeaderLayout.setVisibility(header ? View.VISIBLE : View.GONE);
		mFooterLayout.setVisibility(footer ? View.VISIBLE : View.GONE);
		setPadding(0, header ? -mHeaderHeight : 0, 0, footer ? -mHeaderHeight : 0);
		mCurrentMode = footer && !header ? Mode.PULL_FROM_END : Mode.PULL_FROM_START;
		if (!isRefreshing()) {
			scrollTo(0, 0);
		}
	}

	private void smoothScrollTo(int y) {
		if (mSmoothScrollRunnable != null) {
			removeCallbacks(mSmoothScrollRunnable);
			mSmoothScrollRunnable = null;
		}
		if (getScrollY() != y) {
			mSmoothScrollRunnable = new SmoothScrollRunnable(getScrollY(), y);
			post(mSmoothScrollRunnable);
		}
	}

	/** Scrolls from one y to another over SCROLL_DURATION_MS, slowing down towards the end. */
	private final class SmoothScrollRunnable implements Runnable {
		private final int mFrom;
		private final int mTo;
		private final long mStart = SystemClock.uptimeMillis();

		SmoothScrollRunnable(int from, int to) {
			mFrom = from;
			mTo = to;
		}

		@Override
		public void run() {
			float t = Math.min(1f, (SystemClock.uptimeMillis() - mStart) / (float) SCROLL_DURATION_MS);
			float eased = 1f - (1f - t) * (1f - t);
			scrollTo(0, mFrom + Math.round((mTo - mFrom) * eased));
			if (t < 1f) {
				postDelayed(this, 16);
			} else if (mSmoothScrollRunnable == this) {
				mSmoothScrollRunnable = null;
			}
		}
	}
}
