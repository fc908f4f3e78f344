/*
 * Three-column province, city and district picker. Provinces come from the constructor; cities and
 * districts are fetched from CityDBhelper by the parent's code whenever a choice changes. Choosing
 * a province runs showCity, which loads its cities, selects the first and calls showDistrict(0).
 * Choosing a city loads its districts with none selected. Picking a district reports the Area and
 * the three names to the listener, using firstPosition and secondPosition to find the current
 * province and city.
 */
package com.easemob.lennon.menupopwindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.galnotia.jnxb.R;

import java.util.ArrayList;

/**
 * 城市菜单的view(省、市、区三级)
 *
 */
public class CityMenuView extends LinearLayout {

	private ListView firstMenuListView; // 省列表
	private ListView secondMenuListView; // 市列表
	private ListView thirdMenuListView; // 区列表
	private ArrayList<Area> provinceList; // 省
	private ArrayList<Area> cityList = new ArrayList<Area>(); // 市
	private ArrayList<Area> districtList = new ArrayList<Area>(); // 区
	private CourseMenuItemAdapter firstMenuListViewAdapter;
	private CourseMenuItemAdapter secondMenuListViewAdapter;
	private CourseMenuItemAdapter thirdMenuListViewAdapter;
	/**
	 * Both positions start at 0, so init shows the first province's cities and that city's
	 * districts.
	 */
	private int firstPosition = 0;
	private int secondPosition = 0;
	private CityMenuViewOnSelectListener mOnSelectListener; // 选择回调接口
	private CityDBhelper dBhelper;// 地区数据

	public CityMenuView(Context context, ArrayList<Area> menuList) {
		super(context);
		this.provinceList = menuList;
		// dBhelper must be set before init, because init calls showCity, which queries it.
		dBhelper = new CityDBhelper(context);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_region, this, true);

		// 初始化列表控件
		firstMenuListView = (ListView) findViewById(R.id.listView);
		secondMenuListView = (ListView) findViewById(R.id.listView2);
		thirdMenuListView = (ListView) findViewById(R.id.listView3);

		// 省
		firstMenuListViewAdapter = newAdapter(context, 17);
		// The province column starts with index 0 highlighted and uses text size 17, against 15
		// for the other two columns.
		firstMenuListViewAdapter.setSelectedPositionNoNotify(firstPosition, toCourse(provinceList));
		firstMenuListView.setAdapter(firstMenuListViewAdapter);
		firstMenuListViewAdapter.setOnItemClickListener(new CourseMenuItemAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				showCity(position);
			}
		});

		// 市
		secondMenuListViewAdapter = newAdapter(context, 15);
		secondMenuListView.setAdapter(secondMenuListViewAdapter);
		secondMenuListViewAdapter.setOnItemClickListener(new CourseMenuItemAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				showDistrict(position);
			}
		});

		// 区
		thirdMenuListViewAdapter = newAdapter(context, 15);
		thirdMenuListView.setAdapter(thirdMenuListViewAdapter);
		thirdMenuListViewAdapter.setOnItemClickListener(new CourseMenuItemAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				Area area = districtList.get(position);
				if (mOnSelectListener != null) {
					// secondPosition is reset by showDistrict(0) whenever the province changes, so
					// the city name always comes from the list currently shown.
					mOnSelectListener.getValue(area, provinceList.get(firstPosition).getName(),
							cityList.get(secondPosition).getName(), area.getName());
				}
			}
		});

		// provinceList, and the first province's city list, must each hold at least one entry, or
		// get(0) throws IndexOutOfBoundsException.
		showCity(firstPosition);
	}

	// 显示某省的市，并默认选中第一个市
	private void showCity(int position) {
		firstPosition = position;
		// cityList is replaced by a new list rather than changed in place, and the adapter
		// receives its own converted copy.
		cityList = dBhelper.getArea(provinceList.get(position).getCode());
		secondMenuListViewAdapter.setSelectedPositionNoNotify(0, toCourse(cityList));
		secondMenuListViewAdapter.notifyDataSetChanged();
		secondMenuListView.setSelection(0);
		showDistrict(0);
	}

	// 显示某市的区
	private void showDistrict(int position) {
		secondPosition = position;
		districtList = dBhelper.getArea(cityList.get(position).getCode());
		// -1 is passed as the selected position, where cities get 0.
		thirdMenuListViewAdapter.setSelectedPositionNoNotify(-1, toCourse(districtList));
		thirdMenuListViewAdapter.notifyDataSetChanged();
		thirdMenuListView.setSelection(0);
	}

	private CourseMenuItemAdapter newAdapter(Context context, int textSize) {
		CourseMenuItemAdapter adapter = new CourseMenuItemAdapter(context, new ArrayList<Course>(),
				R.drawable.choose_item_selected, R.drawable.choose_eara_item_selector);
		adapter.setTextSize(textSize);
		return adapter;
	}

	// 菜单适配器显示的是名称，地区借用Course承载
	private ArrayList<Course> toCourse(ArrayList<Area> areas) {
		// Each call builds a fresh Course list in the same order as the areas, so adapter
		// positions index straight into cityList or districtList.
		ArrayList<Course> list = new ArrayList<Course>();
		for (Area a : areas) {
			Course c = new Course();
			c.setName(a.getName());
			c.setCode(a.getCode());
			c.setPcode(a.getPcode());
			list.add(c);
		}
		return list;
	}

	// 选择回调借口
	public void setCascadingMenuViewOnSelectListener(CityMenuViewOnSelectListener onSelectListener) {
		// Only one listener is kept, so a new call replaces the old one and null stops the
		// reports.
		mOnSelectListener = onSelectListener;
	}
}
