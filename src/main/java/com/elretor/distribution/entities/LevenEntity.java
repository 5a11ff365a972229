package com.elretor.distribution.entities;

import com.elretor.distribution.db.annotation.Coloumn;
import com.elretor.distribution.db.annotation.ID;
import com.elretor.distribution.db.annotation.TableName;
import com.elretor.distribution.entities.PurchaseTableInfo.TableClass;

/**
 * 采购分类实体类（一级和二级分类）
 * Gson fills it from getcategory's level_one and level_two items by the field names (cate_id,
 * cate_name, parent_id, sort_order, if_show, cate_images, attr); DaoSupport stores it in
 * PurchaseTable by the Coloumn names. Top-level categories have parent_id "0"; a second-level
 * category's parent_id is its main category's cate_id.
 */
@TableName(TableClass.TABLE_NAME)
public class LevenEntity {
    /**
     * Row id, filled by SQLite and left out of inserts.
     */
    @ID
    @Coloumn(PurchaseTableInfo.TABLE_ID)
    private int _id;

    /**
     * 分类ID
     */
    @Coloumn(TableClass.COLUMN_CATE_ID)
    private String cate_id;

    /**
     * 分类等级属性
     */
    @Coloumn(TableClass.COLUMN_ATTR)
    private String attr;

    /**
     * 排序, a numeric string (PurchaseComparator parses it)
     */
    @Coloumn(TableClass.COLUMN_SORT_ORDER)
    private String sort_order;

    /**
     * 分类图片
     */
    @Coloumn(TableClass.COLUMN_CATE_IMAGES)
    private String cate_images;

    /**
     * 上级分类ID, "0" for a top-level category
     */
    @Coloumn(TableClass.COLUMN_PARENT_ID)
    private String parent_id;

    /**
     * 是否显示
     */
    @Coloumn(TableClass.COLUMN_IF_SHOW)
    private String if_show;

    /**
     * 分类名称
     */
    @Coloumn(TableClass.COLUMN_CATE_NAME)
    private String cate_name;

    /**
     * DaoSupport creates one per row through this constructor.
     */
    public LevenEntity() {
    }

    public String getCate_id() {
        return cate_id;
    }

    public String getSort_order() {
        return sort_order;
    }

    public String getCate_images() {
        return cate_images;
    }

    public String getCate_name() {
        return cate_name;
    }
}
