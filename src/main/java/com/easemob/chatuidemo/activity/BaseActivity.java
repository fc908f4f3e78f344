package com.easemob.chatuidemo.activity;

import android.app.Activity;
import android.view.View;

/**
 * 各页面的父类，标题栏的返回按钮通过 android:onClick="back" 调用 back
 */
public class BaseActivity extends Activity {

	public void back(View view) {
		finish();
	}
}
