// Stand-in for the outside camera scanner screen (com.zxing): a device camera can't be had here,
// so the screen only says so and closes.
package com.zxing.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CaptureActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setGravity(Gravity.CENTER);
		TextView tv = new TextView(this);
		tv.setText("扫描不可用");
		root.addView(tv);
		Button close = new Button(this);
		close.setText("关闭");
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes with RESULT_CANCELED and no data, where a scanner would return the
				// scanned text.
				finish();
			}
		});
		root.addView(close);
		setContentView(root);
	}
}
