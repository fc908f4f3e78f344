/*
 * Lets the user turn course filtering on or off and, when it is on, pick a course group and an
 * area from two cascading popup menus. Every choice is written straight to LocalUserInfo under
 * SelectCoursesWitch, SelectCourseId, SelectCourseName, courseCity and courseDistrict.
 * initCourseSwitch rebuilds the visible state from those stored values. Courses come from
 * CourseDBhelper and areas from CityDBhelper; an empty course table triggers a GetAllCourse
 * download instead of a menu. Pressing ok finishes with RESULT_OK and an empty Intent, so the
 * caller has to read the stored values.
 */
package com.easemob.chatuidemo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.lennon.menupopwindow.Area;
import com.easemob.lennon.menupopwindow.CityDBhelper;
import com.easemob.lennon.menupopwindow.CityMenuPopWindow;
import com.easemob.lennon.menupopwindow.CityMenuViewOnSelectListener;
import com.easemob.lennon.menupopwindow.Course;
import com.easemob.lennon.menupopwindow.CourseDBhelper;
import com.easemob.lennon.menupopwindow.CourseMenuPopWindow;
import com.easemob.lennon.menupopwindow.CourseMenuViewOnSelectListener;
import com.easemob.lennon.net.send.GetAllCourse;
import com.easemob.lennon.util.LocalUserInfo;
import com.galnotia.jnxb.R;

import java.util.ArrayList;

/**
 * 课程选择框
 */
public class SelectionCourseActivity extends Activity implements View.OnClickListener {

	private TextView tv_group;
	private TextView tv_postion;
	private RelativeLayout group, postion;
	private CourseDBhelper dBhelper;
	private CityDBhelper areadBhelper;
	ArrayList<Course> oneCourseList;
	ArrayList<Area> AreaList;
	private RelativeLayout course_seitch;

	private ImageView iv_switch_close_vibrate;

	private ImageView iv_switch_open_vibrate;

	/**
	 * Mirrors the stored SelectCoursesWitch flag; it is reassigned only in initCourseSwitch and
	 * never toggled directly.
	 */
	boolean isSelect;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_seletion_course);
		initView();
		initCourseSwitch();
	}

	private void initView() {
		iv_switch_close_vibrate = (ImageView) findViewById(R.id.iv_switch_close_vibrate);
		iv_switch_open_vibrate = (ImageView) findViewById(R.id.iv_switch_open_vibrate);
		tv_group = (TextView) findViewById(R.id.tv_group);
		tv_postion = (TextView) findViewById(R.id.tv_postion);
		group = (RelativeLayout) findViewById(R.id.group);
		postion = (RelativeLayout) findViewById(R.id.postion);
		course_seitch = (RelativeLayout) findViewById(R.id.course_seitch);

		group.setOnClickListener(this);
		postion.setOnClickListener(this);
		course_seitch.setOnClickListener(this);
		findViewById(R.id.ok).setOnClickListener(this);
		initCourseSwitch();
	}

	/**
	 * 初始化课程tab选择框
	 */
	private void initCourseSwitch() {
		setCourseGroupText(LocalUserInfo.getInstance(this).getUserInfo("SelectCourseName"));
		setCoursePostionText(LocalUserInfo.getInstance(this).getUserInfo("courseCity") + LocalUserInfo.getInstance(this).getUserInfo("courseDistrict"));
		// Only the stored string "1" turns filtering on; any other value leaves it off and hides
		// the group and position rows.
		isSelect = LocalUserInfo.getInstance(this).getUserInfo("SelectCoursesWitch").equals("1") ? true : false;
		if (isSelect) {
			iv_switch_close_vibrate.setVisibility(View.GONE);
			iv_switch_open_vibrate.setVisibility(View.VISIBLE);
			group.setVisibility(View.VISIBLE);
			postion.setVisibility(View.VISIBLE);
		} else {
			iv_switch_close_vibrate.setVisibility(View.VISIBLE);
			iv_switch_open_vibrate.setVisibility(View.GONE);
			group.setVisibility(View.GONE);
			postion.setVisibility(View.GONE);
		}
		// Any open course menu is closed whenever the switch state is rebuilt, including when the
		// group row it drops from becomes hidden.
		if (cascadingMenuPopWindow != null && cascadingMenuPopWindow.isShowing()) {
			cascadingMenuPopWindow.dismiss();
		}
	}

	/**
	 * 选课tab切换
	 */
	private void courseSwitch() {
		// The stored flag is flipped first and initCourseSwitch then re-reads it, so storage and
		// the screen cannot disagree.
		if (isSelect) {
			LocalUserInfo.getInstance(this).setUserInfo("SelectCoursesWitch", "0");
		} else {
			LocalUserInfo.getInstance(this).setUserInfo("SelectCoursesWitch", "1");
		}
		initCourseSwitch();
	}

	/**
	 * 返回课程选择结果
	 */
	private void result() {
		Intent data = new Intent();
		// No extras are attached, because the selections already live in LocalUserInfo.
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ok:
			result();
			break;
		case R.id.course_seitch:
			courseSwitch();
			break;
		case R.id.group:
			showPopMenu();
			break;
		case R.id.postion:
			showAreaPopMenu();
			break;
		default:
			break;
		}

	}

	/**
	 * 展示当前选择的课程分组
	 */
	private void setCourseGroupText(String CourseGroupText) {
		// Null or empty input shows "所有"; for the position, the caller passes city and district
		// already concatenated.
		String s = (TextUtils.isEmpty(CourseGroupText) || CourseGroupText == null) ? "所有" : CourseGroupText;
		tv_group.setText(s);
	}

	/**
	 * 展示当前选择的课程地址
	 */
	private void setCoursePostionText(String CoursePostionText) {
		String s = (TextUtils.isEmpty(CoursePostionText) || CoursePostionText == null) ? "所有" : CoursePostionText;
		tv_postion.setText(s);
	}

	/**
	 * 实例化PopupMenu
	 */
	private void initMenuPopWindow() {
		dBhelper = new CourseDBhelper(this);
		// Re-read on every menu request, but the list reaches the popup only when the popup is
		// first built in showPopMenu.
		oneCourseList = dBhelper.getOneCourse();
	}

	private CourseMenuPopWindow cascadingMenuPopWindow = null;

	/**
	 * 创建和显示PopupMenu
	 */
	private void showPopMenu() {
		initMenuPopWindow();
		try {
			// No data means both the first-level list and the unfiltered second-level list are
			// empty. A read that throws is handled the same way: a download starts and no menu is
			// shown.
			if (dBhelper.getOneCourse().size() == 0 && dBhelper.getTwoCourse(null).size() == 0) {
				Toast.makeText(this, "没有获取到课程列表", Toast.LENGTH_SHORT).show();
				GetAllCourse.getInstance(this).getAllCourse();
				return;
			}
		} catch (Exception e) {
			Toast.makeText(this, "没有获取到课程列表", Toast.LENGTH_SHORT).show();
			GetAllCourse.getInstance(this).getAllCourse();
			return;
		}
		// The popup is built once and then reused; later taps toggle it, closing it if it is open
		// and otherwise reopening it below the group row.
		if (cascadingMenuPopWindow == null) {
			cascadingMenuPopWindow = new CourseMenuPopWindow(getApplicationContext(), oneCourseList);
			/** 将POPUPMENU加入监听. **/
			cascadingMenuPopWindow.setMenuViewOnSelectListener(new NMCascadingMenuViewOnSelectListener());
			/** 重置PopUpMenu 背景色. **/
			cascadingMenuPopWindow.setBackgroundDrawable(null);
			/** 展示PopUpMenu . **/
			cascadingMenuPopWindow.showAsDropDown(group, 5, 5);
		} else {
			/** 如果已经初始化了 直接显示. **/
			if (cascadingMenuPopWindow != null && cascadingMenuPopWindow.isShowing()) {
				cascadingMenuPopWindow.dismiss();
			} else {
				cascadingMenuPopWindow.showAsDropDown(group, 5, 5);
			}
		}
	}

	class NMCascadingMenuViewOnSelectListener implements CourseMenuViewOnSelectListener {

		@Override
		public void getValue(Course course) {
			System.out.println("当前选择的课程是：" + course.getName() + "coede:" + course.getCode() + "pcode:" + course.getPcode());
			// Choosing "所有", or an entry with an empty code, stores id "00"; for example, picking
			// "所有" gives SelectCourseId = "00" while SelectCourseName stays "所有".
			String seleteId = course.getName().equals("所有") ? "" : course.getCode();
			LocalUserInfo.getInstance(SelectionCourseActivity.this).setUserInfo("SelectCourseId", TextUtils.isEmpty(seleteId) ? "00" : seleteId);
			LocalUserInfo.getInstance(SelectionCourseActivity.this).setUserInfo("SelectCourseName", course.getName());
			setCourseGroupText(course.getName());
		}
	}

	/**
	 * 实例化PopupMenu
	 */
	private void initAreaMenuPopWindow() {
		areadBhelper = new CityDBhelper(this);
		// Provinces are reloaded on each call, but as with the course menu only the first load is
		// handed to the popup.
		AreaList = areadBhelper.getProvince();
	}

	private CityMenuPopWindow areaMenuPopWindow = null;

	/**
	 * 创建和显示PopupMenu
	 */
	private void showAreaPopMenu() {
		initAreaMenuPopWindow();
		// Same build-once-then-toggle pattern as the course menu, anchored under the position row.
		if (areaMenuPopWindow == null) {
			areaMenuPopWindow = new CityMenuPopWindow(getApplicationContext(), AreaList);
			/** 重置PopUpMenu 背景色. **/
			areaMenuPopWindow.setBackgroundDrawable(null);
			/** 将POPUPMENU加入监听. **/
			areaMenuPopWindow.setMenuViewOnSelectListener(new NMCascadingMenuViewOnSelectListeners());
			/** 展示PopUpMenu . **/
			areaMenuPopWindow.showAsDropDown(postion, 5, 5);
		} else {
			/** 如果已经初始化了 直接显示. **/
			if (areaMenuPopWindow != null && areaMenuPopWindow.isShowing()) {
				areaMenuPopWindow.dismiss();
			} else {
				areaMenuPopWindow.showAsDropDown(postion, 5, 5);
			}
		}
	}

	class NMCascadingMenuViewOnSelectListeners implements CityMenuViewOnSelectListener {

		@Override
		public void getValue(Area area, String provincial, String city, String district) {
			// For provinces whose name contains 上海, 重庆, 台湾, 澳门 or 香港, the province name is used as
			// the city; for example, provincial "上海市" makes city "上海市" whatever the second level
			// held.
			city = indexOfTool(provincial, "上海") || indexOfTool(provincial, "重庆") || indexOfTool(provincial, "台湾") || indexOfTool(provincial, "澳门") || indexOfTool(provincial, "香港") ? provincial
					: city;
			// Stored values are stripped to CJK characters by clearNotChinese, while the label
			// below shows the unstripped city and district.
			LocalUserInfo.getInstance(SelectionCourseActivity.this).setUserInfo("courseCity", clearNotChinese(city));
			LocalUserInfo.getInstance(SelectionCourseActivity.this).setUserInfo("courseDistrict", clearNotChinese(district));
			setCoursePostionText(city + district);
		}
	}

	public boolean indexOfTool(String text, String keyword) {
		// True when keyword occurs anywhere in text, so "重庆市" matches "重庆".
		if (text.indexOf(keyword) == -1) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 去除非中文字符
	 */
	private static String clearNotChinese(String buff) {
		// The regex keeps only ASCII letters, digits and CJK characters in U+4E00–U+9FA5. The loop
		// then blanks every char below 0x00ff, which are those letters and digits, and the final
		// replace drops the blanks. For example, "北京市 (Beijing) 1" becomes "北京市Beijing1", then
		// "北京市".
		String tmpString = buff.replaceAll("(?i)[^a-zA-Z0-9\u4E00-\u9FA5]", "");
		char[] carr = tmpString.toCharArray();
		for (int i = 0; i < tmpString.length(); i++) {
			if (carr[i] < 0x00ff)
				carr[i] = ' ';
		}
		// 去除所有空格
		return String.copyValueOf(carr).replace(" ", "");
	}

	public void back(View v) {
		finish();
	}

}
