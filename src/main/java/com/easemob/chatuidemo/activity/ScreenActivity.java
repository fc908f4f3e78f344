/*
 * Shows the activity_screen layout and listens for clicks on the ok view; back(View) closes the
 * screen.
 */
package com.easemob.chatuidemo.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galnotia.jnxb.R;

public class ScreenActivity extends Activity implements View.OnClickListener {
	String TAG=ScreenActivity.class.getSimpleName();
	private TextView ok,test;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_screen);
		initView();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		ok = (TextView) findViewById(R.id.ok);
		test = (TextView) findViewById(R.id.test);
		ok.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ok:

			break;


		default:
			break;
		}

	}

	public void back(View v) {
		finish();
	}
}
