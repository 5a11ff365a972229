/*
 * Binds a list of LevenEntity categories to one-line text rows and highlights at most one of them,
 * the row whose position equals selPos. setSelPos only stores the index, so rows take the new
 * highlight the next time getView binds them, and a caller that changes it needs the list redrawn.
 * Rows are recycled, with a ViewHolder kept in each view's tag.
 */
package com.elretor.distribution.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elretor.distribution.R;
import com.elretor.distribution.entities.LevenEntity;

import java.util.List;

/**
 * 采购一级分类Adapter
 */
public class MainClassAdapter extends BaseAdapter
{
    private final String TAG = "MainClassAdaper2";
    
    private Context context;
    /**
     * The caller's list is stored as given, so it must be non-null before getCount runs, and any
     * change to it shows only after the list is redrawn.
     */
    private List<LevenEntity> list;

    public MainClassAdapter(Context context, List<LevenEntity> list)
    {
		super();
		this.context = context;
		this.list = list;
		
		// Both colors are resolved once here, so getView does not look them up for every row.
		colorSel = context.getResources().getColor(R.color.text_selected);
		colorDef = context.getResources().getColor(R.color.text_black1);
    }
    
    /**
     * -1 matches no position, so no row is highlighted until a selection is set.
     */
    private int selPos = -1;//当前选中条目

    private int colorSel;
    private int colorDef;
    /**
     * 获得选中条目
     * @return
     */
    public int getSelPos()
    {
    	return selPos;
    }
    
    /**
     * 设置选中条目
     * @param selPos
     */
    public void setSelPos(int selPos)
    {
    	// There is no range check, so a value outside 0..getCount()-1 simply highlights nothing.
    	this.selPos = selPos;
    }
    
    @Override
    public int getCount()
    {
    	return list.size();
    }

    @Override
    public Object getItem(int position)
    {
    	return list.get(position);
    }

    @Override
    public long getItemId(int position)
    {
    	return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
    	ViewHolder holder ;
    	// A new row is inflated only when no recycled view is offered, and its holder is stored in
    	// the view's tag for later reuse.
    	if(convertView == null) 
    	{
    		holder = new ViewHolder() ;
    		convertView = View.inflate(context, R.layout.item_lv_main_purchase, null) ;
    		holder.tv_main_class = (TextView) convertView.findViewById(R.id.tv_main_class) ;
    		convertView.setTag(holder) ;
    	}else {
    		holder = (ViewHolder) convertView.getTag() ;
    	}
    	
    	LevenEntity levenEntity = list.get(position) ;
    	 
    	holder.tv_main_class.setText(levenEntity.getCate_name()) ;
    	
    	// Both branches set the background and the text color, so a recycled view that was once
    	// highlighted is reset. For example, with selPos 2, row 2 is white with colorSel and every
    	// other row is transparent with colorDef.
    	if(position == selPos)
    	{
    		holder.tv_main_class.setBackgroundResource(R.color.white);
    		holder.tv_main_class.setTextColor(colorSel);
    	}else {
    		
    		holder.tv_main_class.setBackgroundResource(R.color.full_transparent);
    		holder.tv_main_class.setTextColor(colorDef);
    	}
    	return convertView;
    }
    
	static class ViewHolder
	{
		public TextView tv_main_class;
		
	}
}
