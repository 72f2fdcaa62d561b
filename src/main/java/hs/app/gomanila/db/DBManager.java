/*
 * Wraps one SQLiteDatabase from DatabaseHelper with insert, update and delete calls that log and
 * swallow every exception, so callers get no sign of failure.
 */
package hs.app.gomanila.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.IOException;

/**
 * myDB stays null until openDatabase runs. Calls before that throw, and the error is only logged.
 */
public class DBManager {

	private DatabaseHelper myDBHelper;
	private SQLiteDatabase myDB;

	public DBManager(){

	}

	public void insert(String sTableName, ContentValues value_item){
		try{
			myDB.insert(sTableName, null, value_item);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	public void update(String sTableName, String whereClause,ContentValues value_item){
		try {
			// Where-arguments are passed as null, so any values must be written into whereClause
			// itself.
			myDB.update(sTableName, value_item, whereClause, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void delete(String sTableName, String whereClause){
		try{
			myDB.delete(sTableName, whereClause, null);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	public void openDatabase(Context ctx) throws IOException{
		myDBHelper = new DatabaseHelper(ctx);
	
		// The helper must create and open its database before a writable handle is taken from it.
		myDBHelper.createDataBase();
		myDBHelper.openDataBase();
		myDB = myDBHelper.getWritableDatabase();
	}

	public void closeDatabase(){
		// Both closes share one try, so if the helper's close throws, myDB is not closed.
		try {
			myDBHelper.close();
			myDB.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public SQLiteDatabase getMyDB() {
		return myDB;
	}

	public void setMyDB(SQLiteDatabase myDB) {
		this.myDB = myDB;
	}
}
