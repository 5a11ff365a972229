package com.elretor.distribution.widget.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.GridView;

import com.elretor.distribution.R;

/**
 * A GridView with pull-to-refresh. The grid is built with the layout's attributes, so columns and
 * spacings set on this view in XML apply to the grid; it gets its own id, R.id.gridview.
 */
public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

	public PullToRefreshGridView(Context context) {
		super(context);
	}

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridView createRefreshableView(Context context, AttributeSet attrs) {
		GridView gridView = new GridView(context, attrs);
		gridView.setId(R.id.gridview);
		return gridView;
	}

	@Override
	protected boolean isReadyForPullStart() {
		GridView grid = getRefreshableView();
		Adapter adapter = grid.getAdapter();
		if (adapter == null || adapter.isEmpty()) {
			return true;
		}
		if (grid.getFirstVisiblePosition() == 0) {
			View first = grid.getChildAt(0);
			return first != null && first.getTop() >= grid.getPaddingTop();
		}
		return false;
	}

	@Override
	protected boolean isReadyForPullEnd() {
		GridView grid = getRefreshableView();
		Adapter adapter = grid.getAdapter();
		if (adapter == null || adapter.isEmpty()) {
			return true;
		}
		int last = grid.getLastVisiblePosition();
		if (last >= adapter.getCount() - 1) {
			View lastChild = grid.getChildAt(last - grid.getFirstVisiblePosition());
			return lastChild != null && lastChild.getBottom() <= grid.getHeight() - grid.getPaddingBottom();
		}
		return false;
	}
}
