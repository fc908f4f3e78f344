/*
 * Wraps a CityMenuView of Area items in a popup sized to its content, and relays the chosen area
 * with its provincial, city and district names to one outer listener.
 */
package com.easemob.lennon.menupopwindow;

import android.content.Context;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import java.util.ArrayList;

public class CityMenuPopWindow extends PopupWindow {
	private Context context;
	private CityMenuView cascadingMenuView;
	private ArrayList<Area> areas = null;
	private CityMenuViewOnSelectListener menuViewOnSelectListener;
	public CityMenuPopWindow(Context context,ArrayList<Area> items) {
		super(context);
		this.context = context;
		areas = items;
		init();
	}
	public void setMenuItems(ArrayList<Area> items) {
		this.areas = items;
		init();// 用新的菜单项重建菜单
	}
	public void setMenuViewOnSelectListener(CityMenuViewOnSelectListener listener) {
		this.menuViewOnSelectListener = listener;
	}
	public void init() {
		// Every call builds a fresh view, so setMenuItems replaces the whole menu and the previous
		// view is dropped.
		cascadingMenuView = new CityMenuView(context,areas);
		setContentView(cascadingMenuView);
		setWidth(LayoutParams.WRAP_CONTENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		cascadingMenuView.setCascadingMenuViewOnSelectListener(new MCascadingMenuViewOnSelectListener());
	}
	class MCascadingMenuViewOnSelectListener implements CityMenuViewOnSelectListener {
		@Override
		public void getValue(Area area, String provincial, String city, String district) {
			// Without an outer listener the choice is ignored and the popup stays open; with one,
			// the choice is passed on first and then the popup closes.
			if (menuViewOnSelectListener != null) {
				menuViewOnSelectListener.getValue(area, provincial, city, district);
				dismiss();
			}
		}
	}
}
