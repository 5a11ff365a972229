package com.elretor.distribution.engine;

import com.elretor.distribution.entities.LevenEntity;

import java.util.Comparator;

/**
 * Purchase order comparator
 */
public class PurchaseComparator implements Comparator<LevenEntity> {

    @Override
	public int compare(LevenEntity lhs, LevenEntity rhs) {
		// Sort order and cate id must be numeric strings; parseInt throws otherwise.
		Integer lId = Integer.parseInt(lhs.getSort_order());
		Integer rId = Integer.parseInt(rhs.getSort_order());
		
		// Higher sort order comes first (5 before 2). On equal sort order, the lower cate id comes
		// first; equal sort order and cate id compare equal.
		int ret = -1;
		if(lId <= rId){
			if(lId.equals(rId)){
				Integer lcartId = Integer.parseInt(lhs.getCate_id());
				Integer rcartId = Integer.parseInt(rhs.getCate_id());
				if(lcartId > rcartId){
					ret = 1;
				}else if(lcartId.equals(rcartId)){
					ret = 0;
				}
			}else{
				ret = 1;
			}
		}
		
		return ret;
	}

}
