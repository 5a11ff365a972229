/*
 * Builds the header or footer of the pull-to-refresh container from one shared layout, choosing
 * the arrow and the three labels by side. It switches its look as PullToRefreshBase calls reset,
 * pullToRefresh, releaseToRefresh and refreshing while a pull goes on. The ILoadingLayout setters
 * swap the labels, the arrow drawable and the sub text.
 */
package com.elretor.distribution.widget.refresh.internal;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elretor.distribution.R;
import com.elretor.distribution.widget.refresh.ILoadingLayout;

/**
 * The header (pull down) or footer (pull up) of a PullToRefreshBase. It shows an arrow and the
 * pull label while pulling, turns the arrow and shows the release label past the threshold, and
 * shows a progress bar with the refreshing label while the refresh runs.
 */
public class LoadingLayout extends FrameLayout implements ILoadingLayout {

	private final ImageView mImage;
	private final ProgressBar mProgress;
	private final TextView mText;
	private final TextView mSubText;

	private CharSequence mPullLabel;
	private CharSequence mReleaseLabel;
	private CharSequence mRefreshingLabel;

	public LoadingLayout(Context context, boolean fromEnd) {
		super(context);
		// Inflates into this view itself, so the findViewById lookups below search the inflated
		// children.
		LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header_vertical, this, true);
		mImage = (ImageView) findViewById(R.id.pull_to_refresh_image);
		mProgress = (ProgressBar) findViewById(R.id.pull_to_refresh_progress);
		mText = (TextView) findViewById(R.id.pull_to_refresh_text);
		mSubText = (TextView) findViewById(R.id.pull_to_refresh_sub_text);

		// A footer gets the built-in up arrow and the from-bottom labels; a header keeps the image
		// the layout gives it.
		if (fromEnd) {
			mImage.setImageResource(android.R.drawable.arrow_up_float);
			mPullLabel = context.getString(R.string.pull_to_refresh_from_bottom_pull_label);
			mReleaseLabel = context.getString(R.string.pull_to_refresh_from_bottom_release_label);
			mRefreshingLabel = context.getString(R.string.pull_to_refresh_from_bottom_refreshing_label);
		} else {
			mPullLabel = context.getString(R.string.pull_to_refresh_pull_label);
			mReleaseLabel = context.getString(R.string.pull_to_refresh_release_label);
			mRefreshingLabel = context.getString(R.string.pull_to_refresh_refreshing_label);
		}
		// Starts in the idle look, so the pull label shows before any pull.
		reset();
	}

	/** Back to the idle look: arrow in its first direction and the pull label. */
	public void reset() {
		mProgress.setVisibility(View.GONE);
		mImage.setVisibility(View.VISIBLE);
		// Rotation is cleared here too, since a refresh reached through the release state leaves
		// the arrow turned.
		mImage.setRotation(0f);
		mText.setText(mPullLabel);
	}

	public void pullToRefresh() {
		mImage.setRotation(0f);
		mText.setText(mPullLabel);
	}

	public void releaseToRefresh() {
		// Half a turn points the arrow the other way while releasing would start the refresh.
		mImage.setRotation(180f);
		mText.setText(mReleaseLabel);
	}

	public void refreshing() {
		// INVISIBLE keeps the arrow's space in the layout while the progress bar shows.
		mImage.setVisibility(View.INVISIBLE);
		mProgress.setVisibility(View.VISIBLE);
		mText.setText(mRefreshingLabel);
	}

	@Override
	public void setPullLabel(CharSequence pullLabel) {
		// The new label shows only at the next state change; the text already on screen is not
		// updated here.
		mPullLabel = pullLabel;
	}

	@Override
	public void setRefreshingLabel(CharSequence refreshingLabel) {
		mRefreshingLabel = refreshingLabel;
	}

	@Override
	public void setReleaseLabel(CharSequence releaseLabel) {
		mReleaseLabel = releaseLabel;
	}

	@Override
	public void setLoadingDrawable(Drawable drawable) {
		mImage.setImageDrawable(drawable);
	}

	@Override
	public void setLastUpdatedLabel(CharSequence label) {
		mSubText.setText(label);
		// A null or empty label hides the sub text line.
		mSubText.setVisibility(TextUtils.isEmpty(label) ? View.GONE : View.VISIBLE);
	}
}
