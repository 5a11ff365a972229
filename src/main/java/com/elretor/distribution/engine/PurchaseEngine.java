/*
 * Loads and saves purchase categories through PurchaseDaoImp. Reads fetch either the top-level
 * categories or the children of a given category, sort them with PurchaseComparator and copy them
 * into lists the engine keeps. Saves insert each entity, and the top-level save first empties the
 * whole table.
 */
package com.elretor.distribution.engine;

import android.content.Context;

import com.elretor.distribution.db.dao.impl.PurchaseDaoImp;
import com.elretor.distribution.entities.LevenEntity;
import com.elretor.distribution.utils.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 采购分类管理类
 */
public class PurchaseEngine {
	private static final String TAG = PurchaseEngine.class.getSimpleName();
	
	private Context context;
	private PurchaseDaoImp purchaseDaoImp;
	
	/**
	 * These lists are kept for the engine's lifetime and returned directly, so callers hold the
	 * same objects that later loads refill.
	 */
	private List<LevenEntity> listMain; 
	private List<LevenEntity> listSecond;
	
	/**
	 *  构造函数
	 * @param context
	 */
	public PurchaseEngine(Context context){
		this.context = context;
		this.purchaseDaoImp = new PurchaseDaoImp(this.context);
		
		this.listMain = new ArrayList<LevenEntity>();
		this.listSecond = new ArrayList<LevenEntity>();
	}
	
	/**
	 * 从数据库中取到一级分类列表
	 * @return 一级分类列表
	 */
	public List<LevenEntity> getMainListFromDB(){
		if(this.listMain != null){
			ArrayList<LevenEntity> list = this.purchaseDaoImp.getMainClassList();
			// A null or empty query result leaves the previous main list untouched instead of
			// clearing it.
			if(list != null && list.size() > 0){
				this.listMain.clear();
				
				// sort the list
				Collections.sort(list, new PurchaseComparator());
				
				this.listMain.addAll(list); 		
			}
		}
		
		return this.listMain;
	}
	
	/**
	 * 从数据库中取出二级分类列表
	 * @param bean: 某一个一级分类的信息
	 * @return 二级分类列表
	 */
	public List<LevenEntity> getSecondListFromDB(LevenEntity bean){
		if(this.listSecond != null){
			ArrayList<LevenEntity> list = this.purchaseDaoImp.getSecondClassList(bean);
			// Unlike the main list, an empty result does clear this list; only null, which comes
			// from an open or query failure, keeps the old contents.
			if(list != null){
				this.listSecond.clear();
				
				// sort the list
				Collections.sort(list, new PurchaseComparator());
				
				this.listSecond.addAll(list);
			}
		}
		
		return this.listSecond;
	}
	
	/**
	 * 将一级分类的列表list保存入数据库中
	 * @param list: 一级分类的数据列表
	 * @return true：成功 false：失败
	 */
	public boolean saveMainListToDB(List<LevenEntity> list) {
		boolean ret = true;
		
		// Removes every row, second-level rows included, before inserting.
		this.purchaseDaoImp.deleteAll();
		
		for(LevenEntity bean:list){
			long row = this.purchaseDaoImp.insert(bean);
			// Stops at the first failed insert (-1 from insert) and leaves the rows already
			// inserted in place.
			if(row <= 0){
				LogUtils.e(TAG, "saveMainListToDB error");
				return false;
			}
		}
		
		return ret;
	}
	
	/**
	 * 将二级分类的列表list保存入数据库中
	 * @param list: 二级分类的数据列表
	 * @return true：成功 false：失败
	 */
	public boolean saveSecondListToDB(List<LevenEntity> list) {
		boolean ret = true;
		
		// Appends without deleting first, so the rows from earlier saves stay in the table.
		for(LevenEntity bean:list){
			long row = this.purchaseDaoImp.insert(bean);
			if(row <= 0){
				LogUtils.e(TAG, "saveSecondListToDB error");
				return false;
			}
		}
		
		return ret;
	}
	
	

}
