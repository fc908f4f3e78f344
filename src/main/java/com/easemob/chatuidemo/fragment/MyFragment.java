/*
 * Builds the user's profile page and lets the user pick the skill they want to learn and the one
 * they can teach. onCreateView makes the root focusable so the back key can close the course menu.
 * onActivityCreated loads the top-level courses from the local course database before wiring the
 * views, because the first refers call turns stored course codes into names using that list.
 * refers redraws every label from LocalUserInfo, and onStart calls it again. A tap on a skill row
 * stores the row id in clickId and opens one shared course popup; the chosen course is saved
 * locally and sent to the server under the key that clickId selects.
 */
package com.easemob.chatuidemo.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.easemob.chatuidemo.DemoApplication;
import com.easemob.chatuidemo.activity.CircleActivity;
import com.easemob.chatuidemo.activity.FriendActivity;
import com.easemob.chatuidemo.activity.QRcodeShowActivity;
import com.easemob.chatuidemo.activity.RegistrationCourseActivity;
import com.easemob.chatuidemo.activity.RegistrationUserActivity;
import com.easemob.chatuidemo.activity.SetInfoActivity;
import com.easemob.chatuidemo.activity.SettingsActivity;
import com.easemob.chatuidemo.activity.ShowMyCourseActivity;
import com.easemob.lennon.menupopwindow.Course;
import com.easemob.lennon.menupopwindow.CourseDBhelper;
import com.easemob.lennon.menupopwindow.CourseMenuPopWindow;
import com.easemob.lennon.menupopwindow.CourseMenuViewOnSelectListener;
import com.easemob.lennon.net.send.GetAllCourse;
import com.easemob.lennon.tool.net.LoadDataFromServer;
import com.easemob.lennon.tool.net.LoadUserAvatar;
import com.easemob.lennon.tool.view.ImageTools;
import com.easemob.lennon.tools.staticParameter;
import com.easemob.lennon.util.LocalUserInfo;
import com.easemob.lennon.util.LogUtil;
import com.easemob.lennon.util.SavaSp;
import com.galnotia.jnxb.R;
import com.zxing.activity.CaptureActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的页面
 * 
 * 
 */

public class MyFragment extends Fragment implements View.OnClickListener,PlatformActionListener {
	/**
	 * Replaced with a new instance on every showUserAvatar call.
	 */
	private LoadUserAvatar avatarLoader;
	private ImageView iv_avatar,iv_sex;
	private TextView unreadAddressLable,xueyou_number,tv_name,tv_id,gold_number,my_registration_number,wantSkill,provideSkill;
	 
	private CourseDBhelper dBhelper;
	/**
	 * Id of the skill row tapped last; showPopMenu uses it to anchor the popup and setCourseText
	 * uses it to pick the field to update. Before any tap it is zero, so setCourseText falls
	 * through to its error toast.
	 */
	private int clickId;
	/**
	 * Top-level courses from the local database, loaded in initMenuPopWindow and loaded again when
	 * the popup is first built; getCourseName returns its default while this is null.
	 */
	private ArrayList<Course> oneCourseList;
	//菜单退出监听器
	private View.OnKeyListener backListener = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Stays false unless an open menu was closed, so any other back handling still runs
			// for the key.
			boolean consumed = false;
			if (event.getAction() == KeyEvent.ACTION_DOWN) {// 按下按键时
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& cascadingMenuPopWindow != null) {// 判断按键和menu是否已打开
					if (cascadingMenuPopWindow.isShowing()) {
						cascadingMenuPopWindow.dismiss();
						consumed = true;
					}
				}
			}

			return consumed;

		}
	};
	
	
	/**
	 * 菜单popwindow
	 */
	private CourseMenuPopWindow cascadingMenuPopWindow = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_my, container, false);
		//让fragment获得焦点
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		// The key listener only gets events while the view has focus, which is why both focus
		// flags are set before it is attached.
		view.setOnKeyListener(backListener);
		return view;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Must run before initView, since initView ends in refers, which needs dBhelper and
		// oneCourseList for the skill names.
		initData();
		initView();
	}
	/**
	 * 初始化菜单数据
	 */
	private void initData() {
		initMenuPopWindow();
	}
	private void initView(){
		// Views are found through the activity, which works because the fragment's layout is
		// already attached by onActivityCreated.
		unreadAddressLable = (TextView) getActivity().findViewById(R.id.unread_address_number);
        xueyou_number=(TextView)getActivity().findViewById(R.id.xueyou_number);
        tv_name=(TextView)getActivity().findViewById(R.id.tv_name);
        tv_id=(TextView)getActivity().findViewById(R.id.tv_id);
        gold_number=(TextView)getActivity().findViewById(R.id.gold_number);
        my_registration_number=(TextView)getActivity().findViewById(R.id.my_registration_number);
        wantSkill=(TextView)getActivity().findViewById(R.id.wantSkill);
        provideSkill=(TextView)getActivity().findViewById(R.id.provideSkill);
        iv_sex=(ImageView)getActivity().findViewById(R.id.iv_sex);
		iv_avatar=(ImageView)getActivity().findViewById(R.id.iv_avatar);
		getActivity().findViewById(R.id.qr_relative).setOnClickListener(this);
		getActivity().findViewById(R.id.re_myinfo).setOnClickListener(this);
		getActivity().findViewById(R.id.re_my_quanzi).setOnClickListener(this);
		getActivity().findViewById(R.id.re_setting).setOnClickListener(this);
		getActivity().findViewById(R.id.my_course).setOnClickListener(this);
		getActivity().findViewById(R.id.my_registrationuser).setOnClickListener(this);
		getActivity().findViewById(R.id.my_registrationcourse).setOnClickListener(this);
		getActivity().findViewById(R.id.re_my_xueyou).setOnClickListener(this);
		getActivity().findViewById(R.id.re_my_wantSkill).setOnClickListener(this);
		getActivity().findViewById(R.id.re_my_provideSkill).setOnClickListener(this);
		getActivity().findViewById(R.id.re_my_sweep).setOnClickListener(this);
		// First fill of the labels; onStart follows this callback and fills them once more.
		refers();
	}

	@Override
	public void onStart() {
		super.onStart();
		//回到页面时刷新一次
		refers();
	}
	
	/**
	 * 刷新界面
	 */
	private void refers() {
		String  photo = LocalUserInfo.getInstance(getActivity()).getUserInfo("photo");
		String  username= LocalUserInfo.getInstance(getActivity()).getUserInfo("username");
		String  easemobId = LocalUserInfo.getInstance(getActivity()).getUserInfo("easemobId");
		String  nickname = LocalUserInfo.getInstance(getActivity()).getUserInfo("nickname");
		// First non-empty of nickname, easemobId and username; for example an empty nickname and
		// easemobId "abc" show "abc".
		String  name = formatString(nickname,easemobId,username);
		String  gender= LocalUserInfo.getInstance(getActivity()).getUserInfo("gender");
		String  wantSkillID= LocalUserInfo.getInstance(getActivity()).getUserInfo("wantSkill");
		String  provideSkillID= LocalUserInfo.getInstance(getActivity()).getUserInfo("provideSkill");
		String goid = LocalUserInfo.getInstance(getActivity()).getUserInfo("coin");
		
		// Any gender value other than "1" shows the female icon.
		iv_sex.setImageResource(gender.equals("1")?R.drawable.ic_sex_male:R.drawable.ic_sex_female);
		tv_name.setText(name);
		gold_number.setText(TextUtils.isEmpty(goid)?"0":goid);
		tv_id.setText(easemobId);
		this.wantSkill.setText(getCourseName(wantSkillID));
		this.provideSkill.setText(getCourseName(provideSkillID));
		// Three is taken from the contact-list size and the result is clamped at zero: 5 entries
		// show 2, and 2 entries show 0.
		int number = 	DemoApplication.getInstance().getContactList().size()-3;
		xueyou_number.setText(String.valueOf(number<0?0:number));
		showUserAvatar(iv_avatar, photo);
		updateUnreadAddressLable();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.re_myinfo://我的信息
			startActivity(new Intent(getActivity(),SetInfoActivity.class));
			break;
		case R.id.qr_relative://我的二维码
			// The QR page opens only when an easemobId is stored; otherwise a toast is shown.
			if(TextUtils.isEmpty(LocalUserInfo.getInstance(getActivity()).getUserInfo("easemobId")))
				LogUtil.showToast(getActivity(),"获取学号失败", LogUtil.TOASK_DATA);
			else
				startActivity(new Intent(getActivity(),QRcodeShowActivity.class));
			break;
		case R.id.re_my_quanzi://我的圈子
			startActivity(new Intent(getActivity(),CircleActivity.class));
			break;
		case R.id.re_my_sweep://我的扫
			startActivity(new Intent(getActivity(),CaptureActivity.class));
			break;
		case R.id.re_my_xueyou://我的学友
			startActivity(new Intent(getActivity(),FriendActivity.class));
			break;
		case R.id.my_course://我的课程
			startActivity(new Intent(getActivity(),ShowMyCourseActivity.class));
			break;
		case R.id.my_registrationcourse://我的被约课
			startActivity(new Intent(getActivity(),RegistrationCourseActivity.class));
			break;
		case R.id.my_registrationuser://我的约课
			startActivity(new Intent(getActivity(),RegistrationUserActivity.class));
			break;
		case R.id.re_my_wantSkill://我的想学技能
			// clickId has to be set before showPopMenu, which reads it to choose the anchor view.
			clickId =R.id.re_my_wantSkill;
			showPopMenu();
			break;
		case R.id.re_my_provideSkill://我的想教技能
			clickId =R.id.re_my_provideSkill;
			showPopMenu();
			break;
		case R.id.re_setting://设置
			startActivity(new Intent(getActivity(),SettingsActivity.class));
			break;
		default:
			break;
		}
	
	}
	
	/**
	 * 返回传入参数中第一个非空字符串，全部为空时返回"--"
	 * 
	 * @return 
	 */
	private String formatString(String ... text) {
		String strs="--";
		for(String t:text){
			// Empty strings are skipped; ("", "", "u1") gives "u1", and all-empty input keeps
			// "--".
			if(!t.isEmpty()){
				strs=t;
				break;
			}
		}
		return strs;
	}
	/**
	 * 刷新申请与通知消息数
	 */
	public void updateUnreadAddressLable() {
		int count = getUnreadAddressCountTotal();
		// A count of zero or less hides the badge; INVISIBLE keeps its layout space.
		if (count > 0) {
			unreadAddressLable.setText(String.valueOf(count));
			unreadAddressLable.setVisibility(View.VISIBLE);
		} else {
			unreadAddressLable.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 获取好友申请和通知数
	 * 
	 * @return
	 */
	public int getUnreadAddressCountTotal() {
		int unreadAddressCountTotal = 0;
		// The count comes from the contact entry stored under "item_new_friends"; with no such
		// entry it stays 0.
		if(DemoApplication.getInstance().getContactList().get("item_new_friends")!=null)
			unreadAddressCountTotal = DemoApplication.getInstance().getContactList().get("item_new_friends").getUnreadMsgCount();
		return unreadAddressCountTotal;
	}
	
	/**
	 * 显示用户头像
	 * @param iamgeView
	 */
	private void showUserAvatar(ImageView iamgeView,String url_avatar) {
		avatarLoader = new LoadUserAvatar(getActivity(),staticParameter.imagePath,LoadUserAvatar.IN);
		// An empty url shows the bundled default avatar with corners rounded at radius 10.
		if(url_avatar.equals("")){
			InputStream in = getResources().openRawResource(R.drawable.default_useravatar);
			BitmapDrawable drawable = new BitmapDrawable(in);
			Bitmap bitmap_temp = drawable.getBitmap();
			try {
				in.close();
			} catch (IOException e) {
			}
			iamgeView.setImageBitmap(ImageTools.getRoundedCornerBitmap(bitmap_temp,10f));
		}
		else{
			final String url ;
			url=url_avatar;
			// The tag holds this url, and the download callback draws only while the tag is still
			// the same url, so a later call that retags the view makes an earlier download be
			// dropped.
			iamgeView.setTag(url);
			if (!TextUtils.isEmpty(url)) {
				Bitmap bitmap = avatarLoader.loadImage(iamgeView, url,
						new LoadUserAvatar.ImageDownloadedCallBack() {

							@Override
							public void onImageDownloaded(ImageView imageView,
									Bitmap bitmap) {
								if (imageView.getTag() == url) {
									imageView.setImageBitmap(ImageTools.getRoundedCornerBitmap(bitmap,10f));
								}
							}
						});
				// A non-null result is drawn at once; otherwise the view keeps its current image
				// until the callback runs.
				if (bitmap != null)
					iamgeView.setImageBitmap(ImageTools.getRoundedCornerBitmap(bitmap,10f));
			}
		}
	}
	/**
	 * 分享到各个社交平台
	 */
    private void showShare() {
        // Opens the ShareSDK one-key share dialog with fixed title, text, image path and links;
        // SSO is turned off before the dialog is built.
        ShareSDK.initSDK(getActivity());
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize(); 
        
    	// title标题
    	oks.setTitle(getString(R.string.share));
    	// titleUrl是标题的网络链接
    	oks.setTitleUrl("http://sharesdk.cn");
    	// text是分享文本
    	oks.setText("我是分享文本");
    	// imagePath是图片的本地路径
    	oks.setImagePath("/sdcard/test.jpg");
    	// 分享链接
    	oks.setUrl("http://sharesdk.cn");
    	// comment是对这条分享的评论
    	oks.setComment("我是测试评论文本");
    	// site是分享此内容的网站名称
    	oks.setSite(getString(R.string.app_name));
    	// siteUrl是分享此内容的网站地址
    	oks.setSiteUrl("http://sharesdk.cn");
    	// 启动分享GUI
    	oks.show(getActivity());
    }
	/**
	 * The share callbacks are empty, so share results are ignored.
	 */
	@Override
	public void onCancel(Platform arg0, int arg1) {
	}

	@Override
	public void onComplete(Platform arg0, int arg1,
			HashMap<String, Object> arg2) {
	}

	@Override
	public void onError(Platform arg0, int arg1, Throwable arg2) {
	}
	
	
	
	
	
	/**
	 * Only loads data; the popup itself is built on the first showPopMenu call.
	 */
	private void initMenuPopWindow() {
		dBhelper = new CourseDBhelper(getActivity());
		oneCourseList = dBhelper.getOneCourse();
	}

	/**
	 * 弹出选择课程菜单
	 */
	private void showPopMenu() {
		try {
			// If both course levels are empty, or the query throws, the user is told, a full
			// course download is requested and no popup opens; the next tap checks again.
			if( dBhelper.getOneCourse().size()==0&&dBhelper.getTwoCourse(null).size()==0){
				Toast.makeText(getActivity(), "没有获取到课程列表", Toast.LENGTH_SHORT).show();
				GetAllCourse.getInstance(getActivity()).getAllCourse();
				return;
			}
		} catch (Exception e) {
			Toast.makeText(getActivity(), "没有获取到课程列表", Toast.LENGTH_SHORT).show();
			GetAllCourse.getInstance(getActivity()).getAllCourse();
			return;
		}
		// The popup is built once, with the list read at that moment, and reused on later taps.
		if (cascadingMenuPopWindow == null) {
			oneCourseList = dBhelper.getOneCourse();
			cascadingMenuPopWindow = new CourseMenuPopWindow(getActivity(),oneCourseList);
			cascadingMenuPopWindow
					.setMenuViewOnSelectListener(new NMCascadingMenuViewOnSelectListener());
			cascadingMenuPopWindow.setBackgroundDrawable(null);
			cascadingMenuPopWindow.showAsDropDown((clickId==R.id.re_my_wantSkill?wantSkill:provideSkill), 5, 5);
		} else if (cascadingMenuPopWindow != null && cascadingMenuPopWindow.isShowing()) {
			cascadingMenuPopWindow.dismiss();
		} else {
			cascadingMenuPopWindow.showAsDropDown((clickId==R.id.re_my_wantSkill?wantSkill:provideSkill), 5, 5);
		}
	}

	/**
	 * 设置课程文本信息
	 * 
	 * @param courseName
	 */
	private void setCourseText(String courseName,String seleteId) {
		// An empty course name is shown as "所有".
		if(TextUtils.isEmpty(courseName)) courseName="所有";
		// The same field that clickId selects decides which label changes, which LocalUserInfo key
		// is written and which key is sent to the server.
		if (clickId == R.id.re_my_wantSkill){
			this.wantSkill.setText(courseName);
			LocalUserInfo.getInstance(getActivity()).setUserInfo("wantSkill", seleteId);
			updateInfoServer("wantSkill",seleteId);
		}else if(clickId == R.id.re_my_provideSkill){
			this.provideSkill.setText(courseName);
			LocalUserInfo.getInstance(getActivity()).setUserInfo("provideSkill", seleteId);
			updateInfoServer("provideSkill",seleteId);
		}else
			Toast.makeText(getActivity(), "没有找到setText控件", Toast.LENGTH_SHORT).show();
	}

	/**
	 * 菜单选择监听器
	 * 
	 */
	class NMCascadingMenuViewOnSelectListener implements
			CourseMenuViewOnSelectListener {

		@Override
		public void getValue(Course course) {
			System.out.println("当前选择的课程是：" + course.getName() + "coede:"
					+ course.getCode() + "pcode:" + course.getPcode());
			String  seleteId;
			// Choosing "所有" stores an empty id, which getCourseName turns back into "所有" on the
			// next refresh.
			if(course.getName().equals("所有"))
				seleteId="";
			else
				seleteId=course.getCode();
			setCourseText(course.getName(),seleteId);
		}

	}
	
	
	
	
	public void updateInfoServer(final String key,String text) {
		// The request sends editusername as the current easemobId plus the one changed key and
		// value.
		Map<String, String> map=new HashMap<>();
		map.put("editusername", LocalUserInfo.getInstance(getActivity()).getUserInfo("easemobId"));
		map.put(key, text);
		LoadDataFromServer task =new LoadDataFromServer(getActivity(), "http://203.0.113.10:8080/jinengxueba/common/update", map);
		task.getData(new LoadDataFromServer.DataCallBack() {
			
			@SuppressLint("ShowToast")
			@Override
			public void onDataCallBack(JSONObject data) {
				try {
					// Only code "200" counts as success; the returned user object is then saved
					// through SavaSp. A missing "user" object throws JSONException and shows the
					// parse-error toast.
					if(data.optString("code").equals("200")){
						SavaSp.saveMyInfo(getActivity(), data.getJSONObject("user"));
						LogUtil.showToast(getActivity(), key.equals("wantSkill")?"更新想学课程成功":"更新想教课程成功", LogUtil.TOASK_TISHI2);
					}else{
						LogUtil.showToast(getActivity(), key.equals("wantSkill")?"更新想学课程失败":"更新想教课程失败", LogUtil.TOASK_TISHI2);
					}
				} catch (JSONException e) {
					LogUtil.showToast(getActivity(), "数据解析错误...", LogUtil.TOASK_HDATA);
					e.printStackTrace();
				}
			}
			
			// Network failure is silent, and the local value already written by setCourseText is
			// kept.
			@Override
			public void onDataCallBackErroe() {
				
			}
		});
	}
	
	
	/**
	 * 根据课程ID获取课程名称
	 * @return 课程名称
	 */
	private String getCourseName(String id){
		String  courseName="所有";
		// An empty id, or a list not yet loaded, gives "所有".
		if(TextUtils.isEmpty(id)||oneCourseList==null) return courseName;
		 for(Course one:oneCourseList){
			 // A match on a top-level course gives "所有的" plus its name, so a course "X" shows
			 // "所有的X", and the search ends.
			 if(one.getCode().equals(id)){
				 courseName="所有的"+one.getName();
					 break;
			 }
			 // Otherwise that parent's second-level courses are queried from the database, so the
			 // lookup can cost one query per top-level course.
			 ArrayList<Course> twoCourseList=dBhelper.getTwoCourse(one.getCode());
				if(twoCourseList!=null){
					for(Course two:twoCourseList){
						if(two.getCode().equals(id)){
							courseName=two.getName();
							 break;
						}
					}
				}
		}
		return courseName;
	}
}
