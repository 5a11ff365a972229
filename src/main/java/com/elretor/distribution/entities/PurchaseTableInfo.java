/*
 * Defines SQLite naming constants for purchase.db at version 1: SQL fragments, the _id key name,
 * and TableClass, whose CreateSql builds PurchaseTable from its seven text columns.
 */
package com.elretor.distribution.entities;

import android.provider.BaseColumns;

/**
 * desc:数据库
 */
public class PurchaseTableInfo {
    /**
     * Two double-quote characters, not an empty Java string.
     */
    public static final String EmptyStr = "\"\"";

    public static final String DESC = " desc ";

    public static final String ASC = " asc ";

    /**
     * The fragments include padding, so OrderBy + COLUMN_SORT_ORDER + ASC gives " order by
     * sortOrder asc " with no added spaces.
     */
    public static final String OrderBy = " order by ";

    public static final String DbName = "purchase.db";

    public static final int DbVersion = 1;

    /**
     * BaseColumns._ID, the "_id" column name that Android's cursor adapters expect.
     */
    public static final String TABLE_ID = BaseColumns._ID;

    public PurchaseTableInfo() {

    }

    public static class TableClass {
        public static final String TABLE_NAME = "PurchaseTable";

        public static final String COLUMN_CATE_ID = "cateId";

        /**
         * 分类等级属性
         */
        public static final String COLUMN_ATTR = "attr";

        /**
         * 排序
         */
        public static final String COLUMN_SORT_ORDER = "sortOrder";

        /**
         * 分类User Icon
         */
        public static final String COLUMN_CATE_IMAGES = "cateImages";

        /**
         * 所属分类
         */
        public static final String COLUMN_PARENT_ID = "parentId";

        /**
         * 是否显示
         */
        public static final String COLUMN_IF_SHOW = "ifShow";

        /**
         * 分类名称
         */
        public static final String COLUMN_CATE_NAME = "cateName";

        /**
         * Concatenates to CREATE TABLE PurchaseTable (_id integer primary key autoincrement,
         * cateId text, attr text, ... cateName text ); every column after _id is text, so
         * sortOrder sorts as text, where "10" comes before "9".
         */
        public static final String CreateSql = "CREATE TABLE " + TABLE_NAME + " ("
                + TABLE_ID + " integer primary key autoincrement, "
                + COLUMN_CATE_ID + " text, "
                + COLUMN_ATTR + " text, "
                + COLUMN_SORT_ORDER + " text, "
                + COLUMN_CATE_IMAGES + " text,  "
                + COLUMN_PARENT_ID + " text, "
                + COLUMN_IF_SHOW + " text, "
                + COLUMN_CATE_NAME + " text"
                + "  )";
    }
}
