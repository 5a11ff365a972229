package com.elretor.distribution.ui.adapter;

import android.view.View;
import android.view.ViewGroup;

/**
 * Base adapter for a horizontal scroll view. Developer need extends this class. Notice, this
 * adapter is equal to ListView's adapter.
 * 
 * @see #getCount()
 * @see #getView(int, View, ViewGroup)
 */
public abstract class BaseHsvAdapter {

    /**
     * Get children count of horizontal scroll view.
     * 
     * @return Children count.
     */
    public abstract int getCount();

    /**
     * Get single child view of horizontal scroll view.
     * 
     * @param pos Child view position.
     * @param convertView A reusable child view.
     * @param parent Parent view group.
     * @return Child view.
     */
    public abstract View getView(int pos, View convertView, ViewGroup parent);
}
