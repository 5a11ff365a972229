/*
 * Creates the on-device SQLite database for category rows, named and versioned by
 * PurchaseTableInfo; on first creation it builds one table whose columns, apart from the key, are
 * all text.
 */
package com.elretor.distribution.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elretor.distribution.entities.PurchaseTableInfo;

public class PurchaseDBHelper extends SQLiteOpenHelper{
    
	public PurchaseDBHelper(Context context) {
		super(context, PurchaseTableInfo.DbName, null, PurchaseTableInfo.DbVersion);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		StringBuffer sbsql = new StringBuffer();
		sbsql.append("CREATE TABLE PurchaseTable (");
		// _id is the only numeric column, so readers have to parse numeric values such as
		// sortOrder themselves.
		sbsql.append("_id integer primary key autoincrement");		
		sbsql.append(", cateId text, attr text, sortOrder text, cateImages text, ");
		sbsql.append(" parentId text, ifShow text, cateName text");
		sbsql.append("  )");
		db.execSQL(sbsql.toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
