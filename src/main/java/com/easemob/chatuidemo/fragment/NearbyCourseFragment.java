/*
 * Hosts two course lists in a ViewPager: the supply list at position 0 and the demand list at
 * position 1. A header switches between them, opens the filter and publish screens and shows a
 * network banner. Tab clicks and page swipes both go through pageViewClick, so the underline and
 * the pager stay in step. A filter result or refresh() reloads both child lists, and the static
 * receiver re shows or hides the banner through the static network field.
 */
package com.easemob.chatuidemo.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.chatuidemo.activity.ReleaseCourseActivity;
import com.easemob.chatuidemo.activity.SelectionCourseActivity;
import com.easemob.chatuidemo.utils.CommonUtils;
import com.galnotia.jnxb.R;

public class NearbyCourseFragment extends Fragment implements View.OnClickListener {

	
	/**
	 * Request code for the filter screen; onActivityResult reloads both lists only when the result
	 * carries data.
	 */
	public static final int RETURN_SELECT_COURSE = 0;
	
	

	private LinearLayout title_shaixuan,title_fabukecheng;

	
	
	/**
	 * Static so that the static receiver re can reach it. It points at the banner in the most
	 * recently created view and is null before that.
	 */
	private static TextView network;

	/** 供应、需求的显示布局*/
	private NearbyCourseSupplyFragment nearbyCourseSupplyFragment;
	private NearbyCourseDemandFragment nearbyCourseDemandFragment;
	
	private ViewPager viewpager;
	
	private View gongying_xiahua,xuqiu_xiahua;
	/**
	 * The array order is the pager order: index 0 is supply and index 1 is demand, matching
	 * pageViewClick and the tab clicks.
	 */
	private Fragment[] fragments;
	private FragAdapter adapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_nearby_courses, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		nearbyCourseSupplyFragment = new NearbyCourseSupplyFragment();
		nearbyCourseDemandFragment = new NearbyCourseDemandFragment();
		fragments = new Fragment[] { nearbyCourseSupplyFragment, nearbyCourseDemandFragment };
		
		
		gongying_xiahua = getView().findViewById(R.id.gongying_xiahua);
		xuqiu_xiahua = getView().findViewById(R.id.xuqiu_xiahua);
		
		title_shaixuan = (LinearLayout) getView().findViewById(R.id.title_shaixuan);
		title_fabukecheng = (LinearLayout) getView().findViewById(R.id.title_fabukecheng);
		
		network = (TextView) getView().findViewById(R.id.network);
		
		
		viewpager = (ViewPager) getView().findViewById(R.id.fragment_nearby_courses);
		// A limit of 3 is more than the two pages, so both pages stay created while the user
		// switches between them and their loaded lists are kept.
		viewpager.setOffscreenPageLimit(3);
		
		viewpager.setOnPageChangeListener(new MyOnPageChangeListener());
		
		
		adapter = new FragAdapter(getFragmentManager(), fragments);
		
		viewpager.setAdapter(adapter);
		

		
		network.setOnClickListener(this);
		title_shaixuan.setOnClickListener(this);
		title_fabukecheng.setOnClickListener(this);
		
		getView().findViewById(R.id.show_gongying).setOnClickListener(this);
		getView().findViewById(R.id.show_xuqiu).setOnClickListener(this);
		
		// Starts on the supply page and sets the underline colours to match.
		pageViewClick(0);
		
		// Sets the banner from the connection state at creation; after that, only a broadcast
		// delivered to re changes it.
		if(CommonUtils.isNetWorkConnected(getActivity())){
			network.setVisibility(View.GONE);
		}else{
			network.setVisibility(View.VISIBLE);
		}
		
		
	}

	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_fabukecheng://发布课程
				startActivity(new Intent(getActivity(), ReleaseCourseActivity.class));
				
				break;
			case R.id.network:
				// The banner opens the system settings screen, where a connection can be turned
				// on.
				Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);  
				startActivity(intent);
				break;
			case R.id.title_shaixuan://进入筛选课程页面
				// Started for a result so that onActivityResult can reload both lists after
				// filtering.
				startActivityForResult(new Intent(getActivity(), SelectionCourseActivity.class), RETURN_SELECT_COURSE);
				break;
				
			case R.id.show_gongying://进入供应列表
				pageViewClick(0);
				break;
			case R.id.show_xuqiu://进入需求列表
				pageViewClick(1);
				break;
				
		}
	}
	
	
	
	
	
	
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null) {
			switch (requestCode) {
				case RETURN_SELECT_COURSE://返回刷新 供应   和需求列表
					// Both lists read the filter from LocalUserInfo, so both reload to apply it.
					nearbyCourseSupplyFragment.refresh();
					nearbyCourseDemandFragment.refresh();
					break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	
	
	
	
	
	/** 用于管理供应信息  和需求列表的布局管理器*/
	public class FragAdapter extends FragmentPagerAdapter {
		/**
		 * Child fragments in pager order; getItem and getCount both read this array.
		 */
		private Fragment[] fragments;

		public FragAdapter(FragmentManager fm) {
			super(fm);
		}

		public FragAdapter(FragmentManager fm, Fragment[] fragments) {
			super(fm);
			this.fragments = fragments;
		}

		public Fragment getItem(int position) {
			return fragments[position];
		}

		public int getCount() {
			return fragments.length;
		}
	}
	
	
	@SuppressLint("ResourceAsColor")
	private void pageViewClick(int pos){
		System.out.println(pos);
		if(pos==0){
			gongying_xiahua.setBackgroundResource(R.color.black);
			xuqiu_xiahua.setBackgroundResource(R.color.white);
		}else if(pos==1){
			gongying_xiahua.setBackgroundResource(R.color.white);
			xuqiu_xiahua.setBackgroundResource(R.color.black);
		}
		index=pos;
		viewpager.setCurrentItem(index);
	}
	
	int index;
	
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

	
		public void onPageScrollStateChanged(int arg0) {
			//这个方法有三个状态（0，1，2）；arg0 = 1的时候表示正在拖动；arg0 = 2的时候表示正在滑向最终位置；arg0 = 0的时候表示空闲，就是停在那。
		}

	
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			//这个方法会在屏幕滚动过程中不断被调用
		}

	
		/**
		 * A swipe goes through pageViewClick, so the underline follows the page.
		 */
		public void onPageSelected(int pos) {
			pageViewClick(pos);
		}
	}
	
	
	/**
	 * Handles connectivity broadcasts: it hides the banner as soon as any network reports
	 * CONNECTED and shows it when none does. The null checks cover the time before any view
	 * exists.
	 */
	public static class re extends BroadcastReceiver {
		
		public void onReceive(Context context, Intent intent) {
				
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivityManager == null) {
				return;
			}
	
			NetworkInfo[] networkInfos = connectivityManager.getAllNetworkInfo();
			for (int i = 0; i < networkInfos.length; i++) {
	
				NetworkInfo.State state = networkInfos[i].getState();
	
				if (NetworkInfo.State.CONNECTED == state) {
					if(network!=null)network.setVisibility(View.GONE);
					return;
				}
			}
			if(network!=null)network.setVisibility(View.VISIBLE);
		}
	}
	
	
	
	
	
	/**
	 * Reloads both child lists from their first page. Both fields are set only in
	 * onActivityCreated, so call this after it has run.
	 */
	public void refresh(){
		nearbyCourseSupplyFragment.refresh();
		nearbyCourseDemandFragment.refresh();
	}
	
	

}
