/*
 * Lets the user pick a city and district, either from the stored located position or from a
 * cascading province/city/district popup, and returns the choice to the caller. initView reads
 * city and district from LocalUserInfo and shows them, or a failure text when both are empty. Both
 * paths end in result, which puts city and district extras on a RESULT_OK Intent and finishes.
 */
package com.easemob.chatuidemo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.lennon.menupopwindow.Area;
import com.easemob.lennon.menupopwindow.CityDBhelper;
import com.easemob.lennon.menupopwindow.CityMenuPopWindow;
import com.easemob.lennon.menupopwindow.CityMenuViewOnSelectListener;
import com.easemob.lennon.util.LocalUserInfo;
import com.galnotia.jnxb.R;

import java.util.ArrayList;

/**
 * 选择地址框
 */
public class SelectionPositionActivity extends Activity implements View.OnClickListener {

	private RelativeLayout postion_dinwei_info, postion_chengshi_info;
	private TextView postion_text_tv;
	private String city, district;
	private CityDBhelper dBhelper;
	ArrayList<Area> provinceList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_seletion_postion);
		initView();
	}

	private void initView() {
		postion_dinwei_info = (RelativeLayout) findViewById(R.id.postion_dinwei_info);
		postion_chengshi_info = (RelativeLayout) findViewById(R.id.postion_chengshi_info);

		postion_dinwei_info.setOnClickListener(this);
		postion_chengshi_info.setOnClickListener(this);
		city = LocalUserInfo.getInstance(this).getUserInfo("city");
		district = LocalUserInfo.getInstance(this).getUserInfo("district");
		postion_text_tv = (TextView) findViewById(R.id.postion_text_tv);

		// The failure text appears only when city + district is empty; onClick later detects that
		// case by comparing the label with the same string.
		postion_text_tv.setText((city + district).isEmpty() ? "获取位置信息失败..." : city + district);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.postion_dinwei_info:
			if (postion_text_tv.getText().toString().equals("获取位置信息失败...")) {
				Toast.makeText(this, "获取位置信息失败...", Toast.LENGTH_SHORT).show();
				return;
			}
			// The province is passed as "", so no special-region check can match and the stored
			// city is returned unchanged.
			result("", city, district);
			break;
		case R.id.postion_chengshi_info:
			showPopMenu();
			break;
		default:
			break;
		}

	}

	/**
	 * 返回选择结果
	 */
	private void result(String p, String c, String d) {
		// For provinces whose name contains 上海, 重庆, 台湾, 澳门 or 香港, the province replaces the city;
		// for example, p "香港特别行政区" is returned as the city.
		c = indexOfTool(p, "上海") || indexOfTool(p, "重庆") || indexOfTool(p, "台湾") || indexOfTool(p, "澳门") || indexOfTool(p, "香港") ? p : c;
		Intent data = new Intent();
		data.putExtra("city", c);
		data.putExtra("district", d);
		setResult(RESULT_OK, data);
		finish();
	}

	/**
	 * 实例化PopupMenu
	 */
	private void initMenuPopWindow() {
		dBhelper = new CityDBhelper(this);
		// Provinces are reloaded on every menu request, though only the first load reaches the
		// popup.
		provinceList = dBhelper.getProvince();
	}

	private CityMenuPopWindow cascadingMenuPopWindow = null;

	/**
	 * 创建和显示PopupMenu
	 */
	private void showPopMenu() {
		initMenuPopWindow();
		// Built once; after that, each tap toggles it, dismissing it if it is showing and
		// otherwise showing it again below the city row.
		if (cascadingMenuPopWindow == null) {
			cascadingMenuPopWindow = new CityMenuPopWindow(getApplicationContext(), provinceList);
			/** 重置PopUpMenu 背景色. **/
			cascadingMenuPopWindow.setBackgroundDrawable(null);
			/** 将POPUPMENU加入监听. **/
			cascadingMenuPopWindow.setMenuViewOnSelectListener(new NMCascadingMenuViewOnSelectListener());
			/** 展示PopUpMenu . **/
			cascadingMenuPopWindow.showAsDropDown(postion_chengshi_info, 5, 5);
		} else {
			/** 如果已经初始化了 直接显示. **/
			if (cascadingMenuPopWindow != null && cascadingMenuPopWindow.isShowing()) {
				cascadingMenuPopWindow.dismiss();
			} else {
				cascadingMenuPopWindow.showAsDropDown(postion_chengshi_info, 5, 5);
			}
		}
	}

	class NMCascadingMenuViewOnSelectListener implements CityMenuViewOnSelectListener {

		@Override
		public void getValue(Area area, String provincial, String city, String district) {
			// Picking an entry returns at once; the Area object itself is not used.
			result(provincial, city, district);
		}
	}

	public boolean indexOfTool(String text, String keyword) {
		// True when keyword appears anywhere in text.
		if (text.indexOf(keyword) == -1) {
			return false;
		} else {
			return true;
		}
	}

	public void back(View v) {
		finish();
	}
}
