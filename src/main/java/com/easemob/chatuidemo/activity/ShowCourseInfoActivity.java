/*
 * Shows one course's details, passed in as JSON through the launching intent, and lets the user
 * chat with the publisher or sign up for the course (or cancel a signup). onCreate builds the
 * views, then initData parses the intent JSON and calls refers to fill the screen at once. It then
 * asks the server for fresh course data and calls refers again with the reply. All methods share
 * coursejson, which formatString reads, and the flags isMy and isRegistration, which decide which
 * controls are shown and which signup request is sent. The publisher sees the list of registered
 * users. Other users see the chat and signup buttons.
 */
package com.easemob.chatuidemo.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chatuidemo.adapter.RegistraTionAdapter;
import com.easemob.lennon.tool.net.LoadDataFromServer;
import com.easemob.lennon.tool.net.LoadUserAvatar;
import com.easemob.lennon.tool.view.ImageTools;
import com.easemob.lennon.tools.staticParameter;
import com.easemob.lennon.util.LocalUserInfo;
import com.easemob.lennon.util.LogUtil;
import com.galnotia.jnxb.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowCourseInfoActivity extends Activity implements
		View.OnClickListener {

	private ImageView course_phono;
	private TextView course_namehour;
	private TextView skill_name;
	private TextView skill_type;
	private TextView course_time;
	private TextView course_province;
	private TextView course_address;
	private TextView course_hour;
	private TextView course_intro;
	private TextView my_intro;
	private TextView consumption_explain;
	private TextView is_registration;
	private TextView noregistra;
	private View courseHolderView;
	private ListView isRegistrationList;
	private JSONObject coursejson;
	private String userId;
	private String courseId;
	private JSONArray ArrayJson = null;
	private LinearLayout message;
	private LinearLayout registration;
	private boolean isMy;
	private ProgressDialog pd;
	private boolean isRegistration;
	private RegistraTionAdapter registrationAdapter;
	
	private LoadUserAvatar avatarLoader;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_showcourseinfo);
		initView();
		initData();
	}

	private  void initView(){

		isRegistrationList = (ListView) findViewById(R.id.isRegistrationList);
		// The header is inflated with the list as parent, but attachToRoot is false, so it gets
		// list layout params without being added as a child. addHeaderView then makes the course
		// details the list's first row, above the registered users.
		courseHolderView = getLayoutInflater().inflate(R.layout.view_header_courseinfo, isRegistrationList, false);
		isRegistrationList.addHeaderView(courseHolderView);
		
		course_phono = (ImageView) courseHolderView.findViewById(R.id.course_phono);
		course_namehour = (TextView) courseHolderView.findViewById(R.id.course_namehour);
		skill_name = (TextView) courseHolderView.findViewById(R.id.skill_name);
		skill_type = (TextView) courseHolderView.findViewById(R.id.skill_type);
		course_time = (TextView) courseHolderView.findViewById(R.id.course_time);
		course_province = (TextView) courseHolderView.findViewById(R.id.course_province);
		course_address = (TextView) courseHolderView.findViewById(R.id.course_address);
		course_hour = (TextView) courseHolderView.findViewById(R.id.course_hour);
		course_intro = (TextView) courseHolderView.findViewById(R.id.course_intro);
		my_intro = (TextView) courseHolderView.findViewById(R.id.my_intro);
		consumption_explain = (TextView) courseHolderView.findViewById(R.id.consumption_explain);
		noregistra = (TextView) courseHolderView.findViewById(R.id.noregistra);
		// These three views come from the activity layout, not from the header, so they stay
		// outside the scrolling list.
		is_registration = (TextView) findViewById(R.id.is_registration);
		message = (LinearLayout) findViewById(R.id.message);
		registration = (LinearLayout) findViewById(R.id.registration);
		message.setOnClickListener(this);
		registration.setOnClickListener(this);
	}

	private void initData() {
		try {
			// getString throws when "id" is missing, and the constructor throws on text that isn't
			// JSON. Either case shows a toast and closes the screen before refers can read a null
			// coursejson.
			coursejson = new JSONObject(getIntent().getStringExtra("coursejson"));
			courseId = coursejson.getString("id");
		} catch (JSONException e) {
			LogUtil.showToast(this, "课程信息异常", LogUtil.TOASK_HDATA);
			finish();
			e.printStackTrace();
			return;
		}
		// Renders the intent's copy right away, so the screen has content while the server request
		// below is pending.
		refers();
		if (TextUtils.isEmpty(courseId)) {
			LogUtil.showToast(this, "获取课程ID失败", LogUtil.TOASK_HDATA);
			finish();
		}else {
			String username = LocalUserInfo.getInstance(this).getUserInfo(
					"easemobId");
			showCourseInfo(username, courseId);
		}
	}

	private void refers() {
		// 先取发布人，showMy 按是否本人的课程显示
		userId = coursejson.optString("userName");
		// optString returns "" rather than null, so equals is always safe here. When the publisher
		// field is missing, isMy is false unless the stored easemobId is also "".
		isMy = userId.equals(LocalUserInfo.getInstance(this).getUserInfo(
				"easemobId"));
		// showMy must run before inWich, because it loads ArrayJson from the current coursejson.
		// Otherwise inWich would check the list from an earlier coursejson, or null.
		showMy();
		isRegistration = inWich(ArrayJson, LocalUserInfo.getInstance(this)
				.getUserInfo("easemobId"));

		String course_phonoStr = coursejson.optString("photo");
		String courseProvinceStr = coursejson.optString("courseProvince");

		String skill_nameStr = formatString("skillName");
		// formatString never returns an empty string (a missing field gives "--"), so substring(0,
		// 1) always has a character to take. It supplies the first letter of the skill name as a
		// text placeholder when there is no photo.
		String course_namehourStr = skill_nameStr.substring(0, 1);

		String skill_typeStr = formatString("skillType");

		String course_timeStr = formatString("courseTime");
		String course_provinceStr = formatString("courseCity");

		String course_addressStr = formatString("courseAddress");
		String course_hourStr = formatString("courseHour");
		String course_introStr = formatString("courseIntro");
		String my_introStr = formatString("myIntro");
		String consumption_explainStr = formatString("consumptionExplain");

		registrationAdapter = new RegistraTionAdapter(
				ShowCourseInfoActivity.this, ArrayJson);
		// 列表头(课程信息)也在列表里，高度从它算起；n 个报名用户与列表头之间有 n 条分割线
		courseHolderView.measure(0, 0);
		int totalHeight = courseHolderView.getMeasuredHeight();
		for (int i = 0; i < registrationAdapter.getCount(); i++) {
			View listItem = registrationAdapter.getView(i, null,
					isRegistrationList);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = isRegistrationList.getLayoutParams();
		params.height = totalHeight
				+ (isRegistrationList.getDividerHeight() * registrationAdapter
						.getCount());
		isRegistrationList.setLayoutParams(params);

		// Only the publisher gets an adapter, so other users see no registered-user rows below the
		// header.
		isRegistrationList.setAdapter(isMy ? registrationAdapter : null);
		if (ArrayJson!=null&&ArrayJson.length() > 0) {
			noregistra.setText("以下用户报名了此课程");
		} else {
			noregistra.setText("没有人报名此课程");
		}

		if (TextUtils.isEmpty(course_phonoStr)) {
			course_phono.setVisibility(View.GONE);
			course_namehour.setVisibility(View.VISIBLE);
			course_namehour.setText(course_namehourStr);
		}else {
			showUserAvatar(course_phono, course_phonoStr);
		}

		skill_name.setText(skill_nameStr);
		// Skill type "0" is labelled as supply and "1" as demand. Any other value, including the
		// "--" placeholder, shows nothing.
		skill_type.setText(TextUtils.isEmpty(skill_typeStr)?"":skill_typeStr.equals("0") ? "(供应)"
				: skill_typeStr.equals("1") ? "(需求)" : "");
		course_time.setText(course_timeStr);
		// courseProvince is read raw rather than through formatString, so it can really be empty.
		// In that case only the city is shown (or "--"). Otherwise province and city are joined
		// with no separator.
		course_province.setText(TextUtils.isEmpty(courseProvinceStr)? course_provinceStr
				: courseProvinceStr + course_provinceStr);
		course_address.setText(course_addressStr);
		course_hour.setText(course_hourStr);
		course_intro.setText(course_introStr);
		my_intro.setText(my_introStr);
		consumption_explain.setText(consumption_explainStr);

		is_registration.setText(isRegistration ? "取消报名" : "报名课程");
	}

	/**
	 * Publisher mode hides the chat and signup buttons and shows the registration heading. Every
	 * viewer gets the same view state.
	 */
	private void showMy() {
		message.setVisibility(isMy ? View.GONE : View.VISIBLE);
		registration.setVisibility(isMy ? View.GONE : View.VISIBLE);
		noregistra.setVisibility(isMy ? View.VISIBLE : View.GONE);
		try {
			// A missing or non-array "isRegistrationList" leaves ArrayJson null. The adapter, the
			// height loop and inWich then see it as "no registrations".
			ArrayJson = coursejson.getJSONArray("isRegistrationList");
		} catch (JSONException e) {
			ArrayJson = null;
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// 私聊
		case R.id.message:
			if (TextUtils.isEmpty(userId)) {
				Toast.makeText(this, "获取发布人ID错误，无法对话", Toast.LENGTH_SHORT)
						.show();
			} else {
				startActivity(new Intent(this, ChatActivity.class).putExtra(
						"userId", userId));
			}
			break;
		// 报名(或取消)
		case R.id.registration:
			if (TextUtils.isEmpty(courseId)) {
				Toast.makeText(this, "课程ID错误，无法报名", Toast.LENGTH_SHORT).show();
			} else {
				// The course type sets the flow. Type "0" first shows the coin prompt. Type "1"
				// sends the request at once. Any other value, such as "--" when the field is
				// missing, only shows a toast.
				String skillTypeStr = formatString("skillType");
				// 供应类课程：先弹框提示课币扣除
				if (skillTypeStr.equals("0")) {
					showKebiDialog();
				}
				// 报名(或取消)
				else if (skillTypeStr.equals("1")) {
					registrationCourse(LocalUserInfo.getInstance(this)
							.getUserInfo("easemobId"), courseId);
				}else {
					LogUtil.showToast(this, "获取课程类型失败，无法报名", LogUtil.TOASK_HDATA);
				}
			}
			break;
		}
	}



	/**
	 * 判断此用户是否在报名列表中
	 * 
	 * @param ArrayJson
	 *            报名用户列表数组
	 * @param id
	 *            当前用户id
	 * @return
	 */
	private boolean inWich(JSONArray ArrayJson, String id) {
		boolean iswich = false;
		// With a null or empty list, the current user counts as not registered.
		if (ArrayJson == null || ArrayJson.length() == 0) {
			return iswich;
		}
		for (int i = 0; i < ArrayJson.length(); i++) {
			try {
				// Each entry's "username" is matched against the given id. The break is needed:
				// without it, a later non-matching entry would reset iswich to false. An entry
				// that isn't an object is logged and skipped.
				iswich = id.equals(ArrayJson.getJSONObject(i).optString(
						"username"));
				if (iswich) {
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return iswich;
	}

	/**
	 * 课程信息
	 * 
	 * @param username
	 * @param courseId
	 */
	private void showCourseInfo(String username, String courseId) {
		pd = new ProgressDialog(this);
		pd.setMessage("正在获取课程信息，请稍后...");
		pd.show();
		String url = "http://203.0.113.10:8080/jinengxueba/sm/smSkill/getCourseInfo";
		Map<String, String> map = new HashMap<String, String>();
		map.put("username", username);
		map.put("courseId", courseId);
		LoadDataFromServer registerTask = new LoadDataFromServer(this, url, map);
		registerTask.getData(new LoadDataFromServer.DataCallBack() {

			@SuppressLint("ShowToast")
			@Override
			public void onDataCallBack(JSONObject data) {
				try {
					String code = data.optString("code");
					if (code.equals("200")) {
						// On success the server's "smSkill" object replaces the intent data, and
						// refers rebuilds the whole screen from it, including isMy, the
						// registration list and the list height.
						coursejson = data.getJSONObject("smSkill");
						refers();
						pd.dismiss();
					} else if (code.equals("104")){
						pd.dismiss();
						LogUtil.showToast(ShowCourseInfoActivity.this,
								"课程不存在，或被用户删除...", LogUtil.TOASK_TISHI);
					} else {
						pd.dismiss();
						LogUtil.showToast(ShowCourseInfoActivity.this, "code = "+code,
								LogUtil.TOASK_HDATA);
					}
				} catch (JSONException e) {
					pd.dismiss();
					LogUtil.showToast(ShowCourseInfoActivity.this,
							"数据解析错误...", LogUtil.TOASK_HDATA);
					e.printStackTrace();
				}
			}

			@Override
			public void onDataCallBackErroe() {
				pd.dismiss();
			}
		});
	}

	/**
	 * 报名课程(或取消报名)
	 * 
	 * @param userId
	 * @param courseId
	 */
	private void registrationCourse(String userId, String courseId) {
		pd = new ProgressDialog(this);
		// isRegistration picks the action: while registered, the cancel endpoint is called with
		// isRegistration "0". Otherwise the add endpoint is called with "1".
		pd.setMessage(isRegistration ? "正在为您取消报名课程，请稍后..."
				: "正在为您报名课程，请稍后...");
		pd.show();
		String url = isRegistration ? "http://203.0.113.10:8080/jinengxueba/sm/smSkill/cancelUserCourse"
				: "http://203.0.113.10:8080/jinengxueba/sm/smSkill/addUserCourse";
		Map<String, String> map = new HashMap<String, String>();
		map.put("userId", userId);
		map.put("courseId", courseId);
		map.put("isRegistration", isRegistration ? "0" : "1");
		LoadDataFromServer registerTask = new LoadDataFromServer(this, url, map);
		registerTask.getData(new LoadDataFromServer.DataCallBack() {

			@SuppressLint("ShowToast")
			@Override
			public void onDataCallBack(JSONObject data) {

				String code = data.optString("code");
				String message = data.optString("message");
				if (code.equals("200")) {
					pd.dismiss();
					// The flag is flipped only after the server accepts, so a failed request
					// leaves the button text and local state unchanged.
					isRegistration = !isRegistration;
					// Locally stored coins change only when a signup succeeds, never on cancel,
					// which matches the prompt that cancelling does not refund. Example: stored
					// coin "5" becomes "4" for a type "0" course and "6" for a type "1" course.
					if (isRegistration) {
						int coin = Integer.valueOf(LocalUserInfo.getInstance(
								ShowCourseInfoActivity.this).getUserInfo("coin"));
						if (formatString("skillType").equals("0")) {
							LocalUserInfo.getInstance(
									ShowCourseInfoActivity.this).setUserInfo("coin",coin-1+"");
						}else if (formatString("skillType").equals("1")) {
							LocalUserInfo.getInstance(
									ShowCourseInfoActivity.this).setUserInfo("coin",coin+1+"");
						}
					}
					is_registration.setText(isRegistration ? "取消报名" : "报名课程");
				} else {
					pd.dismiss();
					LogUtil.showToast(
							ShowCourseInfoActivity.this,
							TextUtils.isEmpty(message) ? "code = " + code
									: message, LogUtil.TOASK_HDATA);
				}
			}

			@Override
			public void onDataCallBackErroe() {
				pd.dismiss();
			}
		});
	}
	
	/**
	 * 显示头像
	 * @param iamgeView
	 * @param avatar
	 */
	private void showUserAvatar(ImageView iamgeView, String avatar) {
		// Each call makes a new loader. It reads from staticParameter.imagePath in
		// LoadUserAvatar.IN mode.
		avatarLoader = new LoadUserAvatar(this,
				staticParameter.imagePath, LoadUserAvatar.IN);
		// A rounded default avatar, scaled to 80×80, is shown first, so the view is never empty
		// while the download is running.
		iamgeView.setImageBitmap(ImageTools.getRoundedCornerBitmap(ImageTools.zoomDrawable(getResources().getDrawable(
				R.drawable.default_useravatar),80,80), 10));
		// 以图像路径作为标记，确保回调时对应同一图像
		if (!TextUtils.isEmpty(avatar)) {
			final String url_avatar = avatar;
			iamgeView.setTag(url_avatar);
			if ((url_avatar != null) && (!url_avatar.equals(""))) {
				Bitmap bitmap = avatarLoader.loadImage(iamgeView,
						url_avatar, new LoadUserAvatar.ImageDownloadedCallBack() {

							@Override
							public void onImageDownloaded(
									ImageView imageView, Bitmap bitmap) {
								// The tag is checked by reference: it must be the same string
								// object set above. A later call on this view sets a new tag, so a
								// stale download won't overwrite it.
								if (imageView.getTag() == url_avatar) {
									imageView.setImageBitmap(ImageTools.getRoundedCornerBitmap(bitmap, 10));
								}
							}
						});
				// 如果本地已缓存该图像
				if (bitmap != null) {
					iamgeView.setImageBitmap(ImageTools.getRoundedCornerBitmap(bitmap, 10));
				}
			}
		}
	}
	
	/**
	 * 报名(或取消报名)前的课币提示弹框
	 */
	private void showKebiDialog() {
		// The dialog reuses the shared alertdialog layout. It turns on the title and button rows,
		// shows the first text line and hides the input field.
		final Dialog dlg = new Dialog(ShowCourseInfoActivity.this);
		dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.alertdialog);
		window.findViewById(R.id.ll_title).setVisibility(View.VISIBLE);
		window.findViewById(R.id.ll_button).setVisibility(View.VISIBLE);
		((TextView) window.findViewById(R.id.tv_title)).setText("提示");
		
		TextView tv_tishiInfo = (TextView) window.findViewById(R.id.tv_content1);
		tv_tishiInfo.setVisibility(View.VISIBLE);
		window.findViewById(R.id.et_dialog).setVisibility(View.GONE);
		
		// The text depends on the current state: cancelling warns that coins are not refunded, and
		// signing up warns that one coin will be taken.
		tv_tishiInfo.setText(isRegistration?"取消报名课币不会退回":"报名课程将扣除一枚课币");
		
		Button bt_dialog1 = (Button) window.findViewById(R.id.bt_dialog1);
		Button bt_dialog2 = (Button) window.findViewById(R.id.bt_dialog2);
		bt_dialog1.setText("取消");
		bt_dialog2.setText("确定");

		bt_dialog1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.cancel();
			}
		});
		bt_dialog2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The confirm button sends the same request as the type "1" path, then closes the
				// dialog. The cancel button only closes it.
				registrationCourse(LocalUserInfo.getInstance(ShowCourseInfoActivity.this).getUserInfo("easemobId"), courseId);
				dlg.cancel();
			}
		});
	}

	

	/**
	 * 取课程字段值，并判空
	 * @param formatString 字段名
	 * @return 字段值，为空时返回"--"
	 */
	public String formatString(String formatString){
		// optString gives "" for a missing field, which becomes "--". Callers can therefore rely
		// on a non-empty result, but must treat "--" as "no value".
		String temp= coursejson.optString(formatString);
		if (TextUtils.isEmpty(temp)) {
			temp = "--";
		}
		return temp;
	}
	
	/**
	 * Closes the screen. The View parameter lets a layout wire this method as a click handler.
	 */
	public void back(View v) {
		finish();
	}
}
