/*
 * Sets the labels a loading indicator shows while pulled, ready to release and refreshing, plus
 * its drawable and last-updated text.
 */
package com.elretor.distribution.widget.refresh;

import android.graphics.drawable.Drawable;

public interface ILoadingLayout {

	public void setPullLabel(final CharSequence pullLabel);

	public void setRefreshingLabel(final CharSequence refreshingLabel);
	
	public void setReleaseLabel(final CharSequence releaseLabel);

	public void setLoadingDrawable(Drawable drawable);

	public void setLastUpdatedLabel(CharSequence label);
}
