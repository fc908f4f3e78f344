/*
 * Shows a user's profile, identified by a six-character id taken from the "toChatUsername" extra
 * or from the "easemobId" of a JSON "user" extra. onCreate runs initData, which checks the id and
 * starts a server fetch, then initView, which binds the views and renders the intent's JSON. The
 * fetch callback renders again with the server's "user" object. refreshUi stores fields such as
 * photo and easemobId that the click handlers later read for the large avatar, chat and
 * add-contact actions. The add-contact request runs on a worker thread and reports back through
 * runOnUiThread.
 */
package com.easemob.chatuidemo.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMContactManager;
import com.easemob.chatuidemo.DemoApplication;
import com.easemob.lennon.tool.net.LoadDataFromServer;
import com.easemob.lennon.tool.net.LoadUserAvatar;
import com.easemob.lennon.tool.view.ImageTools;
import com.easemob.lennon.tools.staticParameter;
import com.easemob.lennon.util.LocalUserInfo;
import com.easemob.lennon.util.LogUtil;
import com.galnotia.jnxb.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoActivity extends Activity implements View.OnClickListener{
	private String TAG="UserInfoActivity";
	/**
	 * JSON parsed from the "user" extra; it stays null when only "toChatUsername" is given or
	 * parsing fails.
	 */
	private JSONObject user;
	private TextView setMyinfo;
	private TextView tochar;
	private TextView jiaweihaoyou;

	private TextView myinfo_name_tv, myinfo_info_tv, myinfo_xuehao_tv, myinfo_wantCourse_tv, myinfo_provideCourse_tv,
	        myinfo_sign_tv;
	private String toChatUsername;
	private ProgressDialog pd;
	private ImageView iv_avatar;
	/**
	 * Layout that is hidden when the profile shown is the local user's own.
	 */
	private LinearLayout belowDialog;
	/**
	 * Recreated on every showUserAvatar call.
	 */
	private LoadUserAvatar avatarLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userinfo);
		// initData comes first because it may call finish() on a bad id, yet initView still runs
		// afterwards and renders with user, possibly null.
		initData();
		initView();
	}

	private void initData() {
		Intent intent = getIntent();
		toChatUsername=intent.getStringExtra("toChatUsername");	
		if(TextUtils.isEmpty(toChatUsername)){
			try {
				user=new JSONObject(intent.getStringExtra("user"));
				toChatUsername=user.optString("easemobId");	
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Any id that is empty or not exactly six characters long closes the screen after a toast
		// saying the user's student number could not be read.
		if(!TextUtils.isEmpty(toChatUsername)&&toChatUsername.length()==6){
			getUserInfoServer();
		}else {
			LogUtil.showToast(this, "获取用户学号错误", LogUtil.TOASK_DATA);
			finish();
		}	
	}

	private void initView() {
		belowDialog = (LinearLayout)findViewById(R.id.ziliao_temp);
		setMyinfo = (TextView)findViewById(R.id.setmyinfo_bt);
		setMyinfo.setOnClickListener(this);
		tochar = (TextView)findViewById(R.id.tochar);
		jiaweihaoyou = (TextView)findViewById(R.id.jiaweihaoyou);
		myinfo_name_tv = (TextView)findViewById(R.id.myinfo_name_tv);
		myinfo_info_tv = (TextView)findViewById(R.id.myinfo_info_tv);
		myinfo_xuehao_tv = (TextView)findViewById(R.id.myinfo_xuehao_tv);
		myinfo_wantCourse_tv = (TextView)findViewById(R.id.myinfo_wantCourse_tv);
		myinfo_provideCourse_tv = (TextView)findViewById(R.id.myinfo_provideCourse_tv);
		myinfo_sign_tv = (TextView)findViewById(R.id.myinfo_sign_tv);
		iv_avatar = (ImageView)findViewById(R.id.iv_avatar);
		iv_avatar.setOnClickListener(this);
		tochar.setOnClickListener(this);
		jiaweihaoyou.setOnClickListener(this);
		refreshUi(user);
	}
	/**
	 * Display values set by refreshUi's non-null branch, each run through formatString so a
	 * missing value reads "--"; photo is left raw so that emptiness means no avatar.
	 */
	String nickname;
	String location;
	String gender;
	String age;
	String loginDate;
	String username;
	String easemobId;
	String wantCourse;
	String provideCourse;
	String photo;
	String bio;
	String name;
	/**
	 * 刷新UI
	 */
	private void refreshUi(JSONObject json) {
		// Without JSON the views get fixed text and a fixed photo, and easemobId stays null, so
		// the chat button then shows its failure toast.
		if(json==null){
			myinfo_name_tv.setText("lensdddddddddddddddddnon");
	        myinfo_info_tv.setText("上海 徐家汇        男    25岁                         0.23km   一小时前");
	        myinfo_xuehao_tv.setText("1106010dssddddddddddddddddddddddd218");
	        myinfo_wantCourse_tv.setText("1.2.3.4.sddddddddddddddddddddddddddd5.6.7.8");
	        myinfo_provideCourse_tv.setText("45645646sdddddddddddddddddddddddddddddddddd546545645");
	        myinfo_sign_tv.setText("women fsddddddddddddddddddddddddddadf ");  
	        photo="http://img0.bdstatic.com/img/image/shouye/leimu/mingxing6.jpg";
			showUserAvatar(iv_avatar, photo);
			return;
		}
		nickname=json.optString("nickname");
		username=json.optString("username");
		location=formatString(json.optString("location"));
		// Gender code "1" maps to 男 (male), "2" to 女 (female), and anything else to "--".
		gender=formatString(json.optString("gender").equals("1")?"男":json.optString("gender").equals("2")?"女":"--");
		age=formatString(json.optString("age"));
		loginDate=formatString(json.optString("loginDate"));
		easemobId=formatString(json.optString("easemobId"));
		wantCourse=formatString(json.optString("wantSkill"));
		provideCourse=formatString(json.optString("provideSkill"));
		bio=formatString(json.optString("bio"));
		photo=json.optString("photo");
		// Picks the first non-empty of nickname, id and username; for example nickname "" and id
		// "110601" give "110601".
		name=formatString(nickname,json.optString("easemobId"),username);
		myinfo_name_tv.setText(name);
        myinfo_info_tv.setText(location+"     "+gender+"     "+age+"岁              "+loginDate);
        myinfo_xuehao_tv.setText(easemobId);
        myinfo_wantCourse_tv.setText(wantCourse);
        myinfo_provideCourse_tv.setText(provideCourse);
        myinfo_sign_tv.setText(bio);  
        // Viewing your own profile hides the action area; anyone else's profile hides the edit
        // button instead.
        if(LocalUserInfo.getInstance(this).getUserInfo("easemobId").equals(easemobId)){
        	this.belowDialog.setVisibility(View.GONE);
        }else {
			this.setMyinfo.setVisibility(View.GONE);
		}
        // The compared id is the formatted one, so a missing id is looked up as "--".
        if(DemoApplication.getInstance().getContactList().containsKey(easemobId)){
        	this.jiaweihaoyou.setVisibility(View.GONE);
        }
		showUserAvatar(iv_avatar, photo);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setmyinfo_bt:
			startActivity(new Intent(this,SetInfoActivity.class));
			break;
		case R.id.iv_avatar://用户头像
			if (TextUtils.isEmpty(photo)) {
				Toast.makeText(this, "用户没有设置头像，无法显示大图", Toast.LENGTH_SHORT).show();
				break;
			}
			Intent intent = new Intent(this, ShowBigImage.class);
			intent.putExtra("imagePath", photo);
		    startActivity(intent);
			break;
		case R.id.tochar:
			// isEmpty also catches null, which is the state when refreshUi has only taken its
			// json-null branch.
			if(TextUtils.isEmpty(easemobId)){
				Toast.makeText(this,"获取学号失败，无法聊天" , Toast.LENGTH_SHORT).show();
				break;
			}
			startActivity(new Intent(this,ChatActivity.class).putExtra("userId", easemobId));
			break;
		case R.id.jiaweihaoyou:
			addContact(easemobId);
			break;

		default:
			break;
		}

	}

	/**
	 * 从服务器获取用户信息
	 */
	private void getUserInfoServer() {
		pd = new ProgressDialog(this);
		pd.setMessage("正在获取用户信息，请稍后...");
		pd.show();
		Map<String,String> map=new HashMap<String, String>();
		map.put("username", toChatUsername);		
		// Posts username=toChatUsername; the callback decides what happens by the "code" field of
		// the response.
		LoadDataFromServer task=new LoadDataFromServer(this, "http://203.0.113.10:8080/jinengxueba/common/getUserInfo", map);
		task.getData(new LoadDataFromServer.DataCallBack() {

			@Override
			public void onDataCallBack(JSONObject data) {
				pd.dismiss();
				try {
					LogUtil.showLog_i(TAG, "获取用户信息返回参数："+data.toString());
					String code = data.getString("code");
					// "200" renders the returned user, "104" means no such user, and any other
					// code is reported as a busy server.
					if (code.equals("200")) {
						refreshUi(data.getJSONObject("user"));
					} else if (code.equals("104")) {
						Toast.makeText(UserInfoActivity.this, "没有这个用户的信息", Toast.LENGTH_SHORT).show();

					} else {
						Toast.makeText(UserInfoActivity.this, "服务器繁忙请重试...", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					Toast.makeText(UserInfoActivity.this, "数据解析错误...", Toast.LENGTH_SHORT).show();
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
	 * add contact
	 */
	private ProgressDialog progressDialog;

	/**
	 * Checks run in order: adding yourself, an existing contact that is blacklisted, an existing
	 * contact. Each shows a message through the AlertDialog activity and stops; only a new contact
	 * reaches the verification dialog.
	 */
	public void addContact(String name) {
		progressDialog = new ProgressDialog(this);
		if (DemoApplication.getInstance().getUserName()
				.equals(name)) {
			String str = getString(R.string.not_add_myself);
			startActivity(new Intent(this,AlertDialog.class).putExtra("msg", str) );
			return;
		}

		// The blacklist is checked only inside this branch, so a blacklisted user who is not in
		// the contact list still goes on to the dialog.
		if (DemoApplication.getInstance().getContactList()
				.containsKey(name)) {
			// 提示已在好友列表中(在黑名单列表里)，无需添加
			if (EMContactManager.getInstance().getBlackListUsernames()
					.contains(name)) {
				startActivity(new Intent(this,AlertDialog.class).putExtra("msg", "此用户已是你好友(被拉黑状态)，从黑名单列表中移出即可"));
				return;
			}
			String strin = getString(R.string.This_user_is_already_your_friend);
			startActivity(new Intent(this,AlertDialog.class).putExtra("msg", strin) );
			return;
		}
		showEditDialog("请输入验证信息");
	}
	private EditText et_dialog;
	private Dialog dlg;

	/**
	 * Shows the dialog, then fills its window with the alertdialog layout, showing its title, edit
	 * and button rows, with 取消 (cancel) and 确定 (confirm) wired to click.
	 */
	private void showEditDialog(String title){
		this.dlg =new Dialog(this);
		dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dlg.show();
		final Timer timer = new Timer();
		// The one-shot timer fires 200 ms later, after et_dialog below has been bound, and hands
		// showKeyboard to the main thread.
		timer.schedule(new TimerTask()
		{
			public void run()
			{
				timer.cancel();// 只执行一次，结束计时线程
				// 视图只能在主线程操作
				runOnUiThread(new Runnable() {
					public void run() {
						showKeyboard();
					}
				});
			}
		}, 200);
		Window window = dlg.getWindow();
		window.setContentView(R.layout.alertdialog);
		LinearLayout ll_title = (LinearLayout)window.findViewById(R.id.ll_title);
		ll_title.setVisibility(View.VISIBLE);
		LinearLayout ll_button = (LinearLayout)window.findViewById(R.id.ll_button);
		ll_button.setVisibility(View.VISIBLE);
		LinearLayout ll_edit = (LinearLayout)window.findViewById(R.id.ll_edit);
		ll_edit.setVisibility(View.VISIBLE);
		et_dialog = (EditText)window.findViewById(R.id.et_dialog);
		TextView tv_title = (TextView) window.findViewById(R.id.tv_title);
		tv_title.setText(title);
		TextView bt_dialog1 = (TextView)window.findViewById(R.id.bt_dialog1);
		bt_dialog1.setText("取消");
		bt_dialog1.setOnClickListener(new click());
		TextView bt_dialog2 = (TextView)window.findViewById(R.id.bt_dialog2);
		bt_dialog2.setText("确定");
		bt_dialog2.setOnClickListener(new click());    
	}
	/**
	 * Handles both dialog buttons: the first cancels, the second sends the friend request.
	 */
	class click implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.bt_dialog1:
				dlg.cancel();
				break;

			case R.id.bt_dialog2:
				progressDialog = new ProgressDialog(UserInfoActivity.this);
				String stri = getResources().getString(R.string.Is_sending_a_request);
				progressDialog.setMessage(stri);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.show();

				// addContact runs off the main thread, and both outcomes dismiss the progress
				// dialog and toast on the UI thread.
				new Thread(new Runnable() {
					public void run() {

						try {
							// 验证信息为空时使用默认的申请理由
							String s = et_dialog.getText().toString().isEmpty()?getResources().getString(R.string.Add_a_friend):et_dialog.getText().toString();
							// Sends to the easemobId stored by refreshUi, not the name given to
							// addContact.
							EMContactManager.getInstance().addContact(easemobId, s);
							runOnUiThread(new Runnable() {
								public void run() {
									progressDialog.dismiss();
									String s1 = getResources().getString(R.string.send_successful);
									Toast.makeText(getApplicationContext(), s1, Toast.LENGTH_SHORT).show();
								}
							});
						} catch (final Exception e) {
							runOnUiThread(new Runnable() {
								public void run() {
									progressDialog.dismiss();
									String s2 = getResources().getString(R.string.Request_add_buddy_failure);
									// The failure toast appends the exception message to the
									// localized failure text.
									Toast.makeText(getApplicationContext(), s2 + e.getMessage(), Toast.LENGTH_SHORT).show();
								}
							});
						}
					}
				}).start();

				// The dialog closes as soon as the thread starts, without waiting for the result.
				dlg.cancel();


				break;
			default:
				break;

			}

		}


	}

	/**
	 * Does nothing if no verification dialog has been built; otherwise makes the field focusable,
	 * focuses it and asks the input method to show.
	 */
	public void showKeyboard()
	{
		if (et_dialog != null)
		{
			et_dialog.setFocusable(true);
			et_dialog.setFocusableInTouchMode(true);
			et_dialog.requestFocus();
			InputMethodManager inputManager = (InputMethodManager)et_dialog.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.showSoftInput(et_dialog, 0);
		}
	}

	/**
	 * 显示用户头像
	 */
	private void showUserAvatar(ImageView imageview, String avatar) {
		avatarLoader = new LoadUserAvatar(UserInfoActivity.this, staticParameter.imagePath, LoadUserAvatar.IN);
		final String url_avatar = avatar;
		// The default avatar, scaled to 60x60 with corner radius 10, is shown at once, so an empty
		// avatar leaves it in place.
		imageview.setImageBitmap(ImageTools.getRoundedCornerBitmap(ImageTools.zoomBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.default_useravatar), 60, 60),10));
		if (!TextUtils.isEmpty(avatar)) {
			// The URL tag lets a late download be applied only while this view still carries the
			// same String object, compared with ==.
			imageview.setTag(url_avatar);
			if (url_avatar != null && !url_avatar.equals("")) {
				Bitmap bitmap = avatarLoader.loadImage(imageview, url_avatar,
						new LoadUserAvatar.ImageDownloadedCallBack() {

					@Override
					public void onImageDownloaded(ImageView imageView,
							Bitmap bitmap) {
						if (imageView.getTag() == url_avatar) {
							imageView.setImageBitmap(ImageTools.getRoundedCornerBitmap(ImageTools.zoomBitmap(bitmap, 60, 60),10));
						}

					}
				});
				// A bitmap returned directly by loadImage is applied at once; otherwise the view
				// waits for the callback.
				if (bitmap != null)
					imageview.setImageBitmap(ImageTools.getRoundedCornerBitmap(ImageTools.zoomBitmap(bitmap, 60, 60),10));
			}
		} 
	}
	/**
	 * 若后面的字符串存在，则返回第一个存在的值，否则返回--
	 */
	private String formatString(String...values){
		String strs="--";
		for(String s:values){
			if(!s.isEmpty()){
				strs=s;
				break;
			}
		}
		return strs;
	}

	/**
	 * Public and taking a View, so the layout can bind it as a click handler that closes the
	 * screen.
	 */
	public void back(View view){
		finish();
	}
}
