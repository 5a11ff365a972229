/*
 * Collects SQLite naming constants: the file template.db at version 1, padded SQL fragments, and
 * TableClass, whose CreateSql builds ClassTable from its column names.
 */
package com.elretor.distribution.entities;

import android.provider.BaseColumns;

/**
 * desc:Example
 */
public class ExampleEntity {
    /**
     * Two double-quote characters, not an empty Java string.
     */
    public static final String EmptyStr = "\"\"";
    public static final String DESC = " desc ";
    public static final String ASC = " asc ";
    /**
     * The fragments carry their own padding, so OrderBy + "SortNum" + DESC gives " order by
     * SortNum desc " without extra spaces.
     */
    public static final String OrderBy = " order by ";


    public static final String DbName = "template.db";//DbName
    public static final int DbVersion = 1;//数据库版本号

    public static final String Table_Id = BaseColumns._ID;//表 主键 默认

    //class property
    public static class TableClass {
        public static final String Table_Name = "ClassTable";
        public static final String Column_ClassId = "ClassId";
        public static final String Column_ClassPId = "ClassPid";
        public static final String Column_ClassName = "ClassName";
        public static final String Column_ImagePath = "ImagePath";
        public static final String Column_SortNum = "SortNum";

        public static final String Column_ClassUrl = "Url";

        /**
         * Yields CREATE TABLE ClassTable (_id integer primary key autoincrement, ClassId text, ...
         * Url text ); all six named columns are text.
         */
        public static final String CreateSql = "CREATE TABLE " + Table_Name + " ("
                + Table_Id + " integer primary key autoincrement, "
                + Column_ClassId + " text, "
                + Column_ClassPId + " text, "
                + Column_ClassName + " text, "
                + Column_ImagePath + " text, "
                + Column_SortNum + " text, "
                + Column_ClassUrl + " text "
                + "  )";

    }
}
