/*
 * Builds a two-column course picker from a layout. The left list shows the top-level courses
 * passed in. The right list shows the children of the chosen top-level course, read from the local
 * course database through CourseDBhelper. Tapping a left row rebuilds the right list, and tapping
 * a right row hands that Course to the registered CourseMenuViewOnSelectListener. The menu list
 * has to be set before init runs, because init reads its entry at firstPosition straight away.
 */
package com.easemob.lennon.menupopwindow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.easemob.lennon.util.LogUtil;
import com.galnotia.jnxb.R;

import java.util.ArrayList;

/**
 * 课程菜单的view
 *
 */
public class CourseMenuView extends LinearLayout {

	private ListView firstMenuListView; // 一级菜单列表
	private ListView secondMenuListView; // 二级菜单列表
	/**
	 * Third list from the layout; init hides it, so only two levels are ever shown.
	 */
	private ListView thirdMenuListView;
	private ArrayList<Course> menuItem; // 一级菜单
	private ArrayList<Course> secondItem = new ArrayList<Course>(); // 二级菜单
	private CourseMenuItemAdapter firstMenuListViewAdapter; // 一级菜单列表适配器
	private CourseMenuItemAdapter secondMenuListViewAdapter; // 二级菜单列表适配器
	/**
	 * Indexes of the rows marked and scrolled to at start; nothing in this class changes them, so
	 * both stay 0.
	 */
	private int firstPosition = 0;
	private int secondPosition = 0;
	/**
	 * Null until setCascadingMenuViewOnSelectListener is called; until then taps on the right list
	 * do nothing.
	 */
	private CourseMenuViewOnSelectListener mOnSelectListener; // 选择回调接口
	private Context context;
	private CourseDBhelper dBhelper;// 课程数据库操作类

	public CourseMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		dBhelper = new CourseDBhelper(context);// 创建课程数据库操作类实例
		init(context);
	}

	public CourseMenuView(Context context, ArrayList<Course> menuList) {
		super(context);
		this.menuItem = menuList;
		this.context = context;
		dBhelper = new CourseDBhelper(context);// 创建课程数据库操作类实例
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflates view_region into this layout; the three ListViews are looked up inside it, so
		// this has to come first.
		inflater.inflate(R.layout.view_region, this, true);

		// 初始化列表控件
		firstMenuListView = (ListView) findViewById(R.id.listView);
		secondMenuListView = (ListView) findViewById(R.id.listView2);
		thirdMenuListView = (ListView) findViewById(R.id.listView3);

		thirdMenuListView.setVisibility(View.GONE);

		// 初始化一级菜单
		firstMenuListViewAdapter = new CourseMenuItemAdapter(context, menuItem, R.drawable.choose_item_selected,
				R.drawable.choose_eara_item_selector);
		firstMenuListViewAdapter.setTextSize(17);
		// Marks row firstPosition without a redraw, since the adapter is not attached to its list
		// yet.
		firstMenuListViewAdapter.setSelectedPositionNoNotify(firstPosition, menuItem);
		firstMenuListView.setAdapter(firstMenuListViewAdapter);

		// 一级菜单项单击事件
		firstMenuListViewAdapter.setOnItemClickListener(new CourseMenuItemAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				secondItem.clear();// 清空
				// Builds a fresh child list for the tapped parent. The adapter is then given that
				// list with row 0 selected, which is the synthetic "all" entry from getSecondItem.
				secondItem = getSecondItem(menuItem.get(position));
				if (secondItem != null) {
					LogUtil.showLog_i("wer", secondItem.size() + "");
				}
				secondMenuListViewAdapter.setSelectedPositionNoNotify(0, secondItem);
				secondMenuListViewAdapter.notifyDataSetChanged();
			}
		});

		// 初始化二级菜单
		secondItem = getSecondItem(menuItem.get(firstPosition));
		secondMenuListViewAdapter = new CourseMenuItemAdapter(context, secondItem, R.drawable.choose_item_selected,
				R.drawable.choose_eara_item_selector);
		secondMenuListViewAdapter.setTextSize(15);
		secondMenuListViewAdapter.setSelectedPositionNoNotify(secondPosition, secondItem);
		secondMenuListView.setAdapter(secondMenuListViewAdapter);
		// 二级菜单项单击事件
		secondMenuListViewAdapter.setOnItemClickListener(new CourseMenuItemAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				// Position indexes the current right-hand list, where 0 is the entry that stands
				// for the whole parent.
				Course menuItem = secondItem.get(position);
				if (mOnSelectListener != null) {
					mOnSelectListener.getValue(menuItem);
				}
			}
		});

		// Scrolls both lists to their starting rows, once both adapters are attached.
		setDefaultSelect();
	}

	/**
	 * Returns the child list for a parent: first an entry with the parent's own code that stands
	 * for all of it, then the rows getTwoCourse returns for that code. For a parent named X with
	 * code 12, the first entry is "所有的X" with code 12. The top entry named "所有" keeps its name
	 * unchanged.
	 */
	public ArrayList<Course> getSecondItem(Course menuItem) {
		Course c = new Course();
		c.setCode(menuItem.getCode());
		c.setName(menuItem.getName().equals("所有")?menuItem.getName():"所有的" + menuItem.getName());

		ArrayList<Course> itemlist = new ArrayList<Course>();
		itemlist.add(c);
		
		itemlist.addAll(dBhelper.getTwoCourse(menuItem.getCode()));
		return itemlist;
	}

	// 设置默认选项
	public void setDefaultSelect() {
		firstMenuListView.setSelection(firstPosition);
		secondMenuListView.setSelection(secondPosition);
	}

	// 选择回调借口
	public void setCascadingMenuViewOnSelectListener(CourseMenuViewOnSelectListener onSelectListener) {
		mOnSelectListener = onSelectListener;
	}
}
