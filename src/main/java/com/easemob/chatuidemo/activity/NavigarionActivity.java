/*
 * Runs a three-page swipeable intro, then hands off to the login screen. The pager and the click
 * handler share the index field: swipes update it through onPageSelected, and click moves it
 * forward by one. When a click would go past the last page, to index 3, the login screen starts
 * and this activity finishes instead of paging.
 */
package com.easemob.chatuidemo.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galnotia.jnxb.R;

public class NavigarionActivity extends FragmentActivity {
	private ViewPager viewpage;
	private frag1 frag1;
	private frag2 frag2;
	private frag3 frag3;
	private Fragment[] fragments;
	/**
	 * Page currently shown, from 0 to 2.
	 */
	int index;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_daohang);
		initView();

	}

	private void initView() {
		frag1 = new frag1();
		frag2 = new frag2();
		frag3 = new frag3();
		// The order here is the page order; the adapter returns these same instances by position.
		fragments = new Fragment[] { frag1, frag2, frag3 };
		viewpage = (ViewPager) this.findViewById(R.id.viewpage);
		viewpage.setOnPageChangeListener(new MyOnPageChangeListener());
		viewpage.setAdapter(new FragAdapter(getSupportFragmentManager(),
				fragments));
	}

	public void click(View v) {
		// 由于当前只有左右滑动，或者下一张图片或者登录页面，index+1处理
		int i = index + 1;
		pageViewClick(i);

	}

	private void pageViewClick(int i) {
		// Reached only from click, since the pager reports positions 0 to 2; index 2 plus one
		// gives 3 and opens login.
		if (i == 3) {
			startActivity(new Intent(this, LoginActivity.class));
			finish();
		} else {
			// Also runs for swipes, where setting the pager to the page it already shows keeps
			// index in step.
			index = i;
			viewpage.setCurrentItem(index);
		}
	}

	public class FragAdapter extends FragmentPagerAdapter {
		public FragAdapter(FragmentManager fm) {
			super(fm);
		}

		private Fragment[] fragments;

		/**
		 * This is the constructor used here; getItem and getCount both read the given array, so
		 * the count is 3.
		 */
		public FragAdapter(FragmentManager fragmentManager, Fragment[] fragments) {
			super(fragmentManager);
			this.fragments = fragments;
		}

		@Override
		public Fragment getItem(int position) {

			return fragments[position];
		}

		@Override
		public int getCount() {
			return fragments.length;
		}

	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int pos) {
			pageViewClick(pos);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	}

	/**
	 * Each of the three fragments only inflates its own page layout, without attaching it to the
	 * container.
	 */
	@SuppressLint("ValidFragment")
	public static class frag1 extends Fragment {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.navigationpage1, container,
					false);
			return view;
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);

		}

	}

	@SuppressLint("ValidFragment")
	public static class frag2 extends Fragment {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.navigationpage2, container,
					false);
			return view;
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);

		}

	}

	@SuppressLint("ValidFragment")
	public static class frag3 extends Fragment {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.navigationpage3, container,
					false);
			return view;
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);

		}
	}
}
