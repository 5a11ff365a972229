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
		Integer lSortOrder = Integer.parseInt(lhs.getSort_order());
		Integer rSortOrder = Integer.parseInt(rhs.getSort_order());
		
		// Higher sort order comes first (5 before 2). On equal sort order, the lower cate id comes
		// first; equal sort order and cate id compare equal.
		int ret = -1;
		if(lSortOrder <= rSortOrder){
			if(lSortOrder.equals(rSortOrder)){
				Integer lCateId = Integer.parseInt(lhs.getCate_id());
				Integer rCateId = Integer.parseInt(rhs.getCate_id());
				if(lCateId > rCateId){
					ret = 1;
				}else if(lCateId.equals(rCateId)){
					ret = 0;
				}
			}else{
				ret = 1;
			}
		}
		
		return ret;
	}

}
