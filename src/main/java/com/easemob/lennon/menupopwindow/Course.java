/*
 * Holds a course category's name, its code and the code of its parent (pcode) through plain
 * getters and setters, with no checks on any value.
 */
package com.easemob.lennon.menupopwindow;

/**
 * 课程分类(一级或二级)
 */
public class Course {
	private String name;// 名称
	private String code;// 分类id
	private String pcode;// 上级分类id

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getPcode() {
		return pcode;
	}

	public void setPcode(String pcode) {
		this.pcode = pcode;
	}
}
