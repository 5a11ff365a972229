/*
 * Defines SQLite constants for shop.db at version 1; its TableClass declares the same ClassTable
 * name, six columns and CreateSql as ExampleEntity.TableClass, differing only in the database file
 * name.
 */
package com.elretor.distribution.entities;

import android.provider.BaseColumns;

/**
 * desc:数据库
 */
public class TableEntity {
    /**
     * Two double-quote characters, not an empty string.
     */
    public static final String EmptyStr = "\"\"";

    public static final String DESC = " desc ";

    public static final String ASC = " asc ";

    /**
     * Padded so OrderBy + Column_SortNum + ASC yields " order by SortNum asc ".
     */
    public static final String OrderBy = " order by ";

    public static final String DbName = "shop.db";

    public static final int DbVersion = 1;

    public static final String Table_Id = BaseColumns._ID;

    public TableEntity() {

    }

    public static class TableClass {
        public static final String Table_Name = "ClassTable";

        public static final String Column_ClassId = "ClassId";

        public static final String Column_ClassPId = "ClassPid";

        public static final String Column_ClassName = "ClassName";

        public static final String Column_ImagePath = "ImagePath";

        public static final String Column_SortNum = "SortNum";

        public static final String Column_ClassUrl = "Url";

        /**
         * SortNum is declared text, so ordering by it compares strings: "10" sorts before "2".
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
