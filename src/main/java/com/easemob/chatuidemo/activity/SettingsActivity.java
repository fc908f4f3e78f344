/*
 * Settings page that shows the version from CheckUpdate and offers logout. Logout clears the
 * session through DemoApplication.logout, starts LoginActivity in a new, cleared task so no
 * earlier page stays on the back stack, then finishes itself.
 */
package com.easemob.chatuidemo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.easemob.chatuidemo.DemoApplication;
import com.easemob.lennon.tools.CheckUpdate;
import com.galnotia.jnxb.R;

/**
 * 设置：显示版本号，退出登录
 */
public class SettingsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		((TextView) findViewById(R.id.settings_version)).setText("当前版本：" + new CheckUpdate(this).getVersion());
		findViewById(R.id.settings_logout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DemoApplication.getInstance().logout(null);
				Intent intent = new Intent(SettingsActivity.this, LoginActivity.class);
				// CLEAR_TASK only takes effect together with NEW_TASK; the pair makes
				// LoginActivity the only page in the task.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				finish();
			}
		});
	}
}
