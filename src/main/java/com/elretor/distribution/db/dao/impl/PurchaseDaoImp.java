package com.elretor.distribution.db.dao.impl;

import android.content.Context;

import com.elretor.distribution.db.dao.base.DaoSupport;
import com.elretor.distribution.entities.LevenEntity;

import java.util.ArrayList;

public class PurchaseDaoImp extends DaoSupport<LevenEntity>{
	
	public PurchaseDaoImp(Context context){
		super(context);
	}
	
	/**
	 * Uses the application context that DaoSupport picks up itself.
	 */
	public PurchaseDaoImp(){
		
	}
	
	/**
	 * fetch main class list from database
	 * @return list of main classes
	 */
	public ArrayList<LevenEntity> getMainClassList(){
		// Top-level categories are the rows whose parentId is 0.
		String whereClause = "parentId = 0 ";
		return super.findAll(whereClause, null, null);
	}
	
	/**
	 * fetch second class list from database
	 * @param bean
	 * @return
	 */
	public ArrayList<LevenEntity> getSecondClassList(LevenEntity bean){
		String whereClause = "parentId = ? ";
		// The cate id is bound as an argument rather than spliced into the SQL.
		String [] args = {bean.getCate_id()};
		
		return super.findAll(whereClause, args, null);
	}
	
	/**
     * 删除所有数据
     * @return true: 删除成功 false：删除失败
     */
	public boolean deleteAll(){
		// Also false when the table was already empty, since zero deleted rows counts as failure.
		return super.deleteAll(null, null) > 0;
	}
}
