/*
 * Creates the course.db schema: two tables with the same name, code and pcode columns, which
 * CourseDBhelper fills and reads.
 */
package com.easemob.lennon.menupopwindow;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

public class CourseDBManager extends SQLiteOpenHelper {


	public CourseDBManager(Context context, String name, 
			CursorFactory factory, int version) {
		super(context, name, factory, version);
	
	}

	/**
	 * Runs only when the database file is first made, so both tables are created together.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		String sqlone = "create table courseone(ID integer primary key autoincrement,name varchar(20),code varchar(20),pcode varchar(20))";
	    String sqlTwo = "create table coursetwo(ID integer primary key autoincrement,name varchar(20),code varchar(20),pcode varchar(20))";
	    // 执行SQL
	    db.execSQL(sqlone);	
	    db.execSQL(sqlTwo);
	}

	/**
	 * Empty, so a higher version number leaves the existing tables and rows as they are.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
