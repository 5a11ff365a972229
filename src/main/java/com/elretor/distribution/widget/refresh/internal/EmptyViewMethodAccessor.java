/*
 * Declares one method that takes the view to use as the empty view.
 */
package com.elretor.distribution.widget.refresh.internal;

import android.view.View;

public interface EmptyViewMethodAccessor {

	public void setEmptyViewInternal(View emptyView);

}
