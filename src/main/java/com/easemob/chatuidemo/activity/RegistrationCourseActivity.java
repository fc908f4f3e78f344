/*
 * Lists the courses the signed-in user has signed up for, fetched from a server by user ID. A
 * request starts on creation and again on each pull-to-refresh. The success and error callbacks
 * both clear the progress dialog and the refresh spinner through loadSuccess. A response with code
 * "200" goes to refers, which fills the list or closes the screen; any other code shows the server
 * message or a fallback.
 */
package com.easemob.chatuidemo.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chatuidemo.adapter.ReCourseListAdapter;
import com.easemob.lennon.tool.net.LoadDataFromServer;
import com.easemob.lennon.util.LocalUserInfo;
import com.easemob.lennon.util.LogUtil;
import com.galnotia.jnxb.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationCourseActivity extends BaseActivity implements View.OnClickListener{
	private ListView userList;
	private ReCourseListAdapter reUserListAdapter;
	private SwipeRefreshLayout swipeRefreshLayout;
	private ProgressDialog pd;
	private TextView title;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registrationuser);
		initView();
		initData();
		
	}
	private void initData() {
		getReUsetList();
		// The dialog is shown only for this first load; refreshes rely on the swipe spinner.
		showDia();
	}
	
	@SuppressLint("InlinedApi")
	private void initView() {
		userList = (ListView) findViewById(R.id.user_list);
		title = (TextView) findViewById(R.id.title);
		title.setText("我报名的课程");
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);
		swipeRefreshLayout.setColorSchemeResources(
				android.R.color.holo_blue_light, android.R.color.holo_red_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_green_light);
		swipeRefreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						getReUsetList();
					}
				});
		
	}
	private void showDia() {
		pd = new ProgressDialog(this);
		pd.setMessage("正在获取课程信息，请稍后...");
		pd.show();

	}

	/**
	 * pd is created only in showDia; after a refresh it still holds the first dialog, and
	 * dismissing it again has no visible effect.
	 */
	private void closeDia() {
		if (pd != null) {
			pd.dismiss();
		}

	}

	private void loadSuccess() {
		closeDia();
		swipeRefreshLayout.setRefreshing(false);
	}
	/**
	 * An empty list or a missing userCourseViewList closes the screen. Each response gets a new
	 * adapter, since the adapter keeps a copy of the rows it was given.
	 */
	private void refers(JSONObject jsonObject){
		try {
			JSONArray jsonList = jsonObject.getJSONArray("userCourseViewList");
			if (jsonList.length()>0) {
				reUserListAdapter =  new ReCourseListAdapter(this,jsonList);
				userList.setAdapter(reUserListAdapter);
			}else{
				Toast.makeText(this, "您没有报名课程", Toast.LENGTH_SHORT).show();
				finish();
			}
			
		} catch (JSONException e) {
			// A missing array closes the screen without a toast.
			finish();
			e.printStackTrace();
		}
	}

	public void getReUsetList() {
		// The stored user ID is sent as the username parameter.
		String easemobId = LocalUserInfo.getInstance(this).getUserInfo(
				"easemobId");
		Map<String, String> map = new HashMap<String, String>();
		map.put("username", easemobId);
		LoadDataFromServer task = new LoadDataFromServer(this,
				"http://203.0.113.1:8080/jinengxueba/sm/smSkill/getUserCouseInfoList", map);
		
		task.getData(new LoadDataFromServer.DataCallBack() {
			@Override
			public void onDataCallBack(JSONObject data) {
				loadSuccess();
				// optString gives an empty string for a missing key, so a response without a code
				// goes to the else branch instead of throwing.
				String code = data.optString("code");
				String message = data.optString("message");
				if (code.equals("200")) {
					refers(data);
				} else {
					LogUtil.showToast(RegistrationCourseActivity.this,
							TextUtils.isEmpty(message) ? "获取失败 "
									: message,
							LogUtil.TOASK_HDATA);
				}
			}

			@Override
			public void onDataCallBackErroe() {
				// A network failure does nothing beyond stopping the dialog and spinner.
				loadSuccess();

			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}

	}
	@Override
	public void back(View v) {
		finish();
		
	}

}
