/*
 * Stores two lists of courses in the courseone and coursetwo tables of course.db and reads them
 * back as Course objects. Each setter empties its table and then inserts the list one row at a
 * time. The getters query a table and copy each row into a new Course. Connections come from
 * CourseDBManager and are closed after each insert or read.
 */
package com.easemob.lennon.menupopwindow;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class CourseDBhelper {
	
	private SQLiteDatabase db;
	private CourseDBManager dbm;
	public CourseDBhelper(Context con) {
		dbm = new CourseDBManager(con, "course.db", null, 1); 
	}
	
	
	/**
	 * 清空表中的数据
	 * @param tableName
	 */
	public void deleteTableData(String tableName){
		// Deletes every row and leaves the connection open in the db field.
		db = dbm.getWritableDatabase();
		db.delete(tableName, null, null);
	}
	
	public void getOneCourseSize(){
		
	}
	public ArrayList<Course> getTwoCourse(String pcode){
		ArrayList<Course> list = new ArrayList<Course>(); 
		SQLiteDatabase db = dbm.getWritableDatabase();
		Cursor cu=null;
		// An empty or null pcode returns every row; otherwise rows are matched with LIKE, so % or
		// _ in pcode act as wildcards.
		if (TextUtils.isEmpty(pcode)) {
			cu = db.query("coursetwo", new String[]{"name", "code"}, null, null, null,null,null);
		}else{
			cu = db.query("coursetwo", new String[]{"name", "code"}, "pcode like ?", new String[]{pcode}, null,null,null);
		}
		
		//逐行读取
		while(cu.moveToNext()){
			// pcode is not selected here, so the returned courses carry only a name and a code.
			Course course = new Course();
			String name = cu.getString(cu.getColumnIndex("name"));
			String code = cu.getString(cu.getColumnIndex("code"));
			course.setName(name);
			course.setCode(code);
			list.add(course);
		}
		cu.close();
		db.close();
		return list;
	}
	public ArrayList<Course> getOneCourse(){
		ArrayList<Course> list = new ArrayList<Course>(); 
		SQLiteDatabase db = dbm.getWritableDatabase();
		Cursor cu = db.query("courseone", new String[]{"name", "code", "pcode"}, null, null, null,null,null);
		//逐行读取
		while(cu.moveToNext()){
			Course course = new Course();
			String name = cu.getString(cu.getColumnIndex("name"));
			String code = cu.getString(cu.getColumnIndex("code"));
			String pcode = cu.getString(cu.getColumnIndex("pcode"));
			course.setName(name);
			course.setCode(code);
			course.setPcode(pcode);
			list.add(course);
		}
		cu.close();
		db.close();
		return list;
	}
	
	public void setCourseOne(List<Course> list){
		// Replaces rather than appends, so an empty list leaves the table empty.
		deleteTableData("courseone");
		for (Course course : list) {
			addOne(course);
		}
	}
	public void setCourseTwo(List<Course> list){
		deleteTableData("coursetwo");
		for (Course course : list) {
			addTwo(course);
		}
	}
	private long addOne(Course course){

		// Each call opens and closes its own connection, so a list of n courses opens the database
		// n times.
		db = dbm.getWritableDatabase();
		// 创建一组对应关系
		ContentValues values = new ContentValues();
		// 把数据放入values中
		values.put("name", course.getName());
		values.put("code", course.getCode());
		values.put("pcode", course.getPcode());

		// insert returns the new row id, or -1 if the row could not be written.
		long id = db.insert("courseone", null, values);
		db.close();
		return id;
	}
	private long addTwo(Course course){

		db = dbm.getWritableDatabase();
		// 创建一组对应关系
		ContentValues values = new ContentValues();
		// 把数据放入values中
		values.put("name", course.getName());
		values.put("code", course.getCode());
		values.put("pcode", course.getPcode());
		long id = db.insert("coursetwo", null, values);
		db.close();
		return id;
	}
}
