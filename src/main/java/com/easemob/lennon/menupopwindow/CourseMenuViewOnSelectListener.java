/*
 * Callback through which CourseMenuView reports the second-level Course the user tapped.
 */
package com.easemob.lennon.menupopwindow;

/**
 * 课程选择的回调
 *
 */
public interface CourseMenuViewOnSelectListener {
	public void getValue(Course item);
}
