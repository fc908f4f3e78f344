/*
 * Main screen that hosts four fragments behind four text tabs. All fragments are added to one
 * container once in onCreate. showTab then shows the chosen one and hides the rest in a single
 * transaction, colouring its tab black and the others gray. The activity also registers the two
 * fragments' receivers for CONNECTIVITY_ACTION and unregisters them in onDestroy, so those calls
 * must stay paired.
 */
package com.easemob.chatuidemo.activity;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.easemob.chatuidemo.fragment.CircleFragment;
import com.easemob.chatuidemo.fragment.MyFragment;
import com.easemob.chatuidemo.fragment.NearbyCourseFragment;
import com.easemob.chatuidemo.fragment.NearbyFriendFragment;
import com.galnotia.jnxb.R;

/**
 * 主页面：课程、附近、圈子、我 四个标签
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {

	private Fragment[] fragments;
	private TextView[] tabs;
	/** 网络变化的广播（显示或隐藏无网络提示） */
	private BroadcastReceiver courseReceiver, friendReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 不恢复旧的fragment，下面重新添加
		super.onCreate(null);
		setContentView(R.layout.activity_main);
		// fragments[i] belongs to tabs[i]. onClick and showTab depend on the two arrays keeping
		// the same order and length.
		fragments = new Fragment[] { new NearbyCourseFragment(), new NearbyFriendFragment(), new CircleFragment(),
				new MyFragment() };
		tabs = new TextView[] { (TextView) findViewById(R.id.main_tab_course),
				(TextView) findViewById(R.id.main_tab_nearby), (TextView) findViewById(R.id.main_tab_circle),
				(TextView) findViewById(R.id.main_tab_me) };
		// 四个fragment都添加一次，之后只切换显示（隐藏的fragment的view仍在界面中）
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < fragments.length; i++) {
			ft.add(R.id.main_container, fragments[i]);
			tabs[i].setOnClickListener(this);
		}
		ft.commit();
		// Index 0 is shown first. This transaction is queued after the add commit above, so the
		// fragments exist when it runs.
		showTab(0);

		courseReceiver = new NearbyCourseFragment.re();
		friendReceiver = new NearbyFriendFragment.re();
		registerReceiver(courseReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		registerReceiver(friendReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Override
	public void onClick(View v) {
		// Tabs are matched by reference against the clicked view. A view that is not a tab changes
		// nothing.
		for (int i = 0; i < tabs.length; i++) {
			if (tabs[i] == v)
				showTab(i);
		}
	}

	private void showTab(int index) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < fragments.length; i++) {
			if (i == index)
				ft.show(fragments[i]);
			else
				ft.hide(fragments[i]);
			tabs[i].setTextColor(i == index ? Color.BLACK : Color.GRAY);
		}
		ft.commit();
	}

	/** 圈子标签标题栏的返回(android:onClick="back") */
	public void back(View view) {
		// Needed here because MainActivity extends FragmentActivity, not BaseActivity, so it does
		// not inherit that handler.
		finish();
	}

	@Override
	protected void onDestroy() {
		// Both receivers were registered in onCreate. They are unregistered before
		// super.onDestroy.
		unregisterReceiver(courseReceiver);
		unregisterReceiver(friendReceiver);
		super.onDestroy();
	}
}
