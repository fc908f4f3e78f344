/*
 * Shows a CourseMenuView of Course items in a popup that fills its parent, and passes the chosen
 * course to one outer listener.
 */
package com.easemob.lennon.menupopwindow;

import android.content.Context;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import java.util.ArrayList;

public class CourseMenuPopWindow extends PopupWindow {
	private Context context;
	private CourseMenuView cascadingMenuView;
	private CourseMenuViewOnSelectListener menuViewOnSelectListener;
	private ArrayList<Course> courses = null;
	public CourseMenuPopWindow(Context context,ArrayList<Course> items) {
		super(context);
		this.context = context;
		courses = items;
		init();
	}
	public void setMenuItems(ArrayList<Course> items) {
		this.courses = items;
		init();// 用新的菜单项重建菜单
	}
	public void setMenuViewOnSelectListener(CourseMenuViewOnSelectListener listener) {
		this.menuViewOnSelectListener = listener;
	}
	public void init() {
		// A new view is made on every call, so setMenuItems rebuilds the whole menu from the new
		// list.
		cascadingMenuView = new CourseMenuView(context, courses);
		setContentView(cascadingMenuView);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.MATCH_PARENT);
		cascadingMenuView.setCascadingMenuViewOnSelectListener(new MCascadingMenuViewOnSelectListener());
	}
	class MCascadingMenuViewOnSelectListener implements CourseMenuViewOnSelectListener {
		@Override
		public void getValue(Course menuItem) {
			// The popup closes only when an outer listener is set; the choice is passed on before
			// dismissing.
			if (menuViewOnSelectListener != null) {
				menuViewOnSelectListener.getValue(menuItem);
				dismiss();
			}
		}
	}
}
