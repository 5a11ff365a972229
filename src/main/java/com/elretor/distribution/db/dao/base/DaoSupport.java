/*
 * Maps annotated entity beans to rows of one SQLite table by reflection. A concrete subclass fixes
 * M, and getInstance reads that type argument to create empty beans, which also supply the table
 * name through TableName. insert walks a bean's Coloumn and UserDefineType fields into
 * ContentValues, and findAll walks the same fields back from each cursor row into a fresh bean.
 * Every public operation opens the database, does its work and closes it again, so no connection
 * is held between calls.
 */
package com.elretor.distribution.db.dao.base;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elretor.distribution.AppApplication;
import com.elretor.distribution.db.PurchaseDBHelper;
import com.elretor.distribution.db.annotation.Coloumn;
import com.elretor.distribution.db.annotation.ID;
import com.elretor.distribution.db.annotation.TableName;
import com.elretor.distribution.db.annotation.UserDefineType;
import com.elretor.distribution.utils.DateUtils;
import com.elretor.distribution.utils.LogUtils;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;

/**
 * 数据库操作接口
 * 使用泛型和注解，实现对各种bean的database操作
 */
public abstract class DaoSupport<M>{
	/**
	 * SQLiteDatabase
	 */
	protected SQLiteDatabase database;
	/**
	 * Application-wide context used by the no-arg constructor.
	 */
	protected Context context = AppApplication.getContext();
	/**
	 * Both constructors create the helper; the database itself is opened lazily by openDB.
	 */
	protected PurchaseDBHelper purchaseDBHelper;
	
	public DaoSupport() {
		purchaseDBHelper = new PurchaseDBHelper(context);
	}
	
	public DaoSupport(Context con) {
		purchaseDBHelper = new PurchaseDBHelper(con);
	}
	
	/***
	 * open database
	 */
	protected boolean openDB(){
		// Reuses the connection while it is still open; after closeDB, isOpen is false, so the
		// next call reopens it. Returns false only when getWritableDatabase throws.
		boolean result = true;
		if(database == null || !database.isOpen()){
			try{
				database = purchaseDBHelper.getWritableDatabase();
			}catch(Exception e){				
				e.printStackTrace();
                result = false;
			}
		}
		return result;
	}
	
	/**
	 * close database
	 */
	protected void closeDB(){
		// Failures while closing are printed and swallowed, so the calling operation still returns
		// its result.
		try{
			if(database != null){	
				database.close();
			}		
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
/*****************************************************************************************/
/**********                             database operation                      **********/
/*****************************************************************************************/
	
	 /**
     * 插入一条数据
     * 
     * @param bean
     *             插入数据库的对象
     * @return 返回-1为插入失败，否则成功
     */
	public long insert(M bean) {
		// -1 is returned both when the database cannot be opened and when mapping or inserting
		// throws; otherwise the value comes from SQLiteDatabase.insert, which gives the new row id
		// or -1 on error.
		long result = -1;
		if(!openDB()){
			LogUtils.e("DaoSupport","insert open database open error");
		}else{
			try {
				ContentValues values = new ContentValues();
				fillColumnValuesFromBean(bean, values);
				result = database.insert(getTableName(), null, values);
			}catch(Exception e){
				LogUtils.e("DaoSupport","db insert error");
			    e.printStackTrace();
			}
			// Reached on both the success and the exception path, because the catch does not
			// return.
			closeDB();
		}	    
		return result;
	}
	
	 /**
     * 删除数据
     * 
     * @param whereClause
     * @param whereArgs
     * @return
     */
	public int deleteAll(String whereClause, String[] whereArgs){
		// Returns -1 when opening or deleting fails; otherwise the count that
		// SQLiteDatabase.delete reports for the given clause and arguments.
		int result = -1;
		if(!openDB()){
			LogUtils.e("DaoSupport","deleteAll open database open error");
		}else{
			try{
				result = database.delete(getTableName(), whereClause, whereArgs);
			}catch(Exception e){
				LogUtils.e("DaoSupport","database deleteAll error");
			    e.printStackTrace();
			}
			closeDB();
		}		
		return result;
	}
	
	/**
     * 查询所有数据
     * 
     * @param selection
     * @param selectionArgs
     * @param orderBy
     * @return
     */
	public ArrayList<M> findAll(String selection, String[] selectionArgs, String orderBy) {
        // Returns null if the database cannot be opened or the query or mapping throws, an empty
        // list if nothing matches, and otherwise one bean per row in cursor order.
        ArrayList<M> list = null;
        Cursor cursor = null;
        if(!openDB()){
			LogUtils.e("DaoSupport","findAll open database open error");
		}else{
			try {
	            list = new ArrayList<M>();
	            // A null column list selects every column, and beans then read their columns by
	            // name, whatever the table's column order.
	            cursor = database.query(getTableName(), null, selection, selectionArgs, null, null, orderBy);
	            if (cursor != null) {
	                while (cursor.moveToNext()) {
	                	// Each row gets a new bean from getInstance, so no two rows fill the same
	                	// object.
	                	M bean = getInstance();
	                	fillBeanFieldFromColumn(cursor, bean);
	                	list.add(bean);
	                }
	                cursor.close();
	            }
	        } catch (Exception e) {
	        	LogUtils.e("DaoSupport","database query error");
			    e.printStackTrace();
			    // On failure the cursor and the database are released before any partly built list
			    // is discarded.
			    if (cursor != null) {
			    	cursor.close();
			    }
			    closeDB();
			    return null;
	        }
			closeDB();
		}		
        return list;
    }
	
	 /**
     * get table Name(from class Annotations)
     *
     * @return
     */
    private String getTableName() {
    	// A throwaway instance is built only to reach its class annotation; returns null when the
    	// entity class lacks TableName.
    	M bean = getInstance();
        TableName tableName = bean.getClass().getAnnotation(TableName.class);
        if (tableName != null) {
            return tableName.value();
        }
        return null;
    }
	
	/**
     * 从数据库字段中填充到对象
     *
     * @param bean
     */
    private void fillBeanFieldFromColumn(Cursor cursor, M bean) {
        fillBeanFieldFromColumn(cursor, bean, 0);
    }
    
    /**
     * support user defined class
     *
     * @param cursor
     * @param bean
     * @param parent_id
     */
    private void fillBeanFieldFromColumn(Cursor cursor, Object bean, int parent_id) {
        // 把所有的字段
        Field[] fields = bean.getClass().getDeclaredFields();// getFields是public
        // getDeclaredFields是所有
        for (Field field : fields) {
            // getDeclaredFields covers private fields but not inherited ones, so Coloumn fields
            // declared in a superclass are never mapped; setAccessible lets private fields be
            // written.
            field.setAccessible(true);
            Coloumn feild_coloumn = field.getAnnotation(Coloumn.class);
            UserDefineType feild_user_define_type = field.getAnnotation(UserDefineType.class);
            if (feild_coloumn != null) {
                // Only primitives, String and Date are handled here; an annotated field of any
                // other type is skipped.
                if (field.getType().isPrimitive() || field.getType() == String.class
                        || field.getType() == Date.class) {// 如果是简单类型：8大基本类型+String+Date
                    putColumnValueToSimpleTypeField(cursor, bean, field, feild_coloumn);
                }
            }
            if (feild_user_define_type != null) {
                try {
                    // A UserDefineType field is rebuilt from the same cursor row. Its class needs
                    // a no-arg constructor, and its own Coloumn names must match columns of this
                    // table, because nested and outer fields share one row.
                    Object user_define_field_instance = field.getType().newInstance();
                    fillBeanFieldFromColumn(cursor, user_define_field_instance, 0);
                    field.set(bean, user_define_field_instance);
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
    }
	
	/**
     * query cursor column value, and put value to bean field /声明一个简单类型的方法
     *
     * @param cursor
     * @param bean
     * @param field
     * @param feild_coloumn
     */
    private void putColumnValueToSimpleTypeField(Cursor cursor, Object bean, Field field, Coloumn feild_coloumn) {
        // 根据名字拿到角标
        int coloumnIndex = cursor.getColumnIndex(feild_coloumn.value());
        // Columns are looked up by the annotation's name. Only int, boolean, String and Date are
        // converted; other primitives such as long or double pass the caller's check but keep
        // their default value.
        try {
            if (field.getType() == int.class) {
                int columnValue = cursor.getInt(coloumnIndex);
                field.set(bean, columnValue);
                LogUtils.e("DaoSupport", feild_coloumn.value() + ":" + columnValue);
            } else if (field.getType() == boolean.class) {
                int columnValue = cursor.getInt(coloumnIndex);
                // Booleans are stored as integers: 0 reads as false, and any other value, e.g. 1
                // or 2, reads as true.
                if (columnValue == 0) {
                    field.set(bean, false);
                } else {
                    field.set(bean, true);
                }
                LogUtils.e("DaoSupport", feild_coloumn.value() + ":" + columnValue);
            } else if (field.getType() == String.class) {
                String columnValue = cursor.getString(coloumnIndex);
                field.set(bean, columnValue);
                LogUtils.e("DaoSupport", feild_coloumn.value() + ":" + columnValue);
            } else if (field.getType() == Date.class) {
                // Dates are kept as text and parsed back through DateUtils, so the stored text
                // must be in the format getStrFromDate writes.
                String columnValue = cursor.getString(coloumnIndex);
                Date parsedDate = DateUtils.getDateFromStr(columnValue);
                field.set(bean, parsedDate);
                LogUtils.e("DaoSupport", feild_coloumn.value() + ":" + columnValue);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }
    
	/**
     * 从对象中获取各字段信息并填充到数据库字段中（ContentValues）
     *
     * @param bean
     * @param values
     */
    protected void fillColumnValuesFromBean(M bean, ContentValues values) {
        fillColumnValuesFromBean(bean, values, 0);
    }

    /**
     * Recursive worker that copies the declared fields of bean into values. A UserDefineType
     * field's current object is walked with the same ContentValues, which flattens nested beans
     * into one row; a later put with the same column name overwrites the earlier one.
     */
    protected void fillColumnValuesFromBean(Object bean, ContentValues values, int parent_id) {
        // bean：字段属于某一个类
        // fields：表里面的整个数据量
        Field[] fields = bean.getClass().getDeclaredFields();
        for (Field field : fields) {
            field.setAccessible(true);
            Coloumn feild_coloumn = field.getAnnotation(Coloumn.class);
            UserDefineType feild_user_define_type = field.getAnnotation(UserDefineType.class);// 用户自定义类型
            if (feild_coloumn != null) {
                // 字段中
            	if((field.getType().isPrimitive() || field.getType() == String.class
                        || field.getType() == Date.class)) {
            		putSimpleTypeFieldValueToColumn(bean, values, field, feild_coloumn);
            	} 
            }
            if (feild_user_define_type != null) {
            	try {
            		// 用户自定义类型（特殊）如：A对象里面有B的对象，应该如何处理？
                    Object field_value = field.get(bean);
                    fillColumnValuesFromBean(field_value, values, 0);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * support primitive type and string
     * 把一个简单的类型的字段填充到数据库字段
     *
     * @param bean 该字段所属的哪个对象
     * @param values 抽象的数据库字段
     * @param field 该字段
     * @param feild_coloumn 注解
     */
    protected void putSimpleTypeFieldValueToColumn(Object bean, ContentValues values, Field field,
                                                   Coloumn feild_coloumn) {
        String columnName = feild_coloumn.value();
        try {
            ID feild_id = field.getAnnotation(ID.class);
            // A field carrying ID is never written, which leaves SQLite to assign the
            // autoincrement key; other int, boolean, String and Date fields are put under the
            // annotation's column name.
            if (feild_id == null) {
                if (field.getType() == int.class) {
                    int filed_value = (int) field.get(bean);
                    LogUtils.e("DaoSupport", columnName + ":" + filed_value);
                    values.put(columnName, filed_value);

                } else if (field.getType() == boolean.class) {
                    boolean filed_value = (boolean) field.get(bean);
                    // true is stored as 1 and false as 0, matching the read side, where any
                    // non-zero value means true.
                    if (filed_value) {
                        values.put(columnName, 1);
                    } else {
                        values.put(columnName, 0);
                    }
                    LogUtils.e("DaoSupport", columnName + ":" + filed_value);

                } else if (field.getType() == String.class) {
                    String filed_value = (String) field.get(bean);
                    values.put(columnName, filed_value);
                    LogUtils.e("DaoSupport", columnName + ":" + filed_value);

                } else if (field.getType() == Date.class) {
                    Date filed_value_date = (Date) field.get(bean);// Date
                    String parseDate = DateUtils.getStrFromDate(filed_value_date);
                    values.put(columnName, parseDate);
                    LogUtils.e("DaoSupport", columnName + ":" + filed_value_date);
                }
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }
    
     /**
     * 动态获取T实例对象
     *
     * @return
     */
    public M getInstance() {
    	// super.getClass() still yields the runtime subclass. For PurchaseDaoImp the generic
    	// superclass is DaoSupport<LevenEntity>, so argument 0 is LevenEntity and a new
    	// LevenEntity is created.
    	Class cls = super.getClass();
    	LogUtils.e("DaoSupport", cls.getName());
    	Type type = cls.getGenericSuperclass();
        // This works only when the runtime class directly extends DaoSupport with a concrete type
        // argument; a raw or further-derived subclass yields a plain Class here, and the method
        // returns null.
        if (type instanceof ParameterizedType) {
            ParameterizedType parameterizedType = (ParameterizedType) type;
            Type[] actualTypeArguments = parameterizedType.getActualTypeArguments();
            Class<M> entityClass = (Class<M>) actualTypeArguments[0];
            try {
                return entityClass.newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        // Also reached when the entity class has no accessible no-arg constructor; getTableName
        // and findAll rely on getting a bean back.
        return null;
    }
}
