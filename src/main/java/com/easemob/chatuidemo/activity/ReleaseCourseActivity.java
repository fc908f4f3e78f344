/*
 * Collects the fields of a new course into the string map `map` and publishes it to the server,
 * optionally followed by a cover picture. Every form row goes through `onClick`, which opens a
 * dialog or cascading popup. That dialog or popup writes one or more map entries under the
 * parameter names the server receives, and mirrors the chosen text into the row's label. Tapping
 * publish runs `verificationParameters`, which posts the map in `addUserCourse` only when all
 * required keys are non-empty. When a cropped picture was chosen (`isImage`), the course id in the
 * reply chains into `updateCourseImageServer`, and the shared progress dialog `pd` stays open
 * until that upload answers.
 */
package com.easemob.chatuidemo.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.lennon.menupopwindow.Area;
import com.easemob.lennon.menupopwindow.CityDBhelper;
import com.easemob.lennon.menupopwindow.CityMenuPopWindow;
import com.easemob.lennon.menupopwindow.CityMenuViewOnSelectListener;
import com.easemob.lennon.menupopwindow.Course;
import com.easemob.lennon.menupopwindow.CourseDBhelper;
import com.easemob.lennon.menupopwindow.CourseMenuPopWindow;
import com.easemob.lennon.menupopwindow.CourseMenuViewOnSelectListener;
import com.easemob.lennon.net.send.GetAllCourse;
import com.easemob.lennon.tool.net.LoadDataFromServer;
import com.easemob.lennon.tool.view.ImageTools;
import com.easemob.lennon.tools.staticParameter;
import com.easemob.lennon.util.LocalUserInfo;
import com.easemob.lennon.util.LogUtil;
import com.galnotia.jnxb.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**发布课程*/
public class ReleaseCourseActivity extends BaseActivity implements OnClickListener {

	/**
	 * Top-level course entries read from the local course database, reloaded on every tap of the
	 * classification row.
	 */
	ArrayList<Course> oneCourseList;
	/**
	 * Province list read from the local city database, reloaded on every tap of the area row.
	 */
	ArrayList<Area> AreaList;
	/**
	 * Single reference shared by every dialog this activity opens; each new dialog overwrites it,
	 * so the listeners always cancel the most recently opened one.
	 */
	private Dialog dlg;
	private EditText et_dialog;
	private TextView tv_set;
	/**
	 * `key` and `tv_set` are set by `showEditDialog` and read later by the `click` listener, so
	 * they always refer to the edit dialog opened last.
	 */
	String key,TAG = "ReleaseCourseActivity";
	/**课程图片是否改变*/
	private boolean isImage = false;
	/**
	 * File name under `staticParameter.imagePath` shared by the camera capture, the crop output,
	 * the decode in `onActivityResult` and the upload; a new timestamped name is chosen each time
	 * a picture source is picked.
	 */
	private String imageName;
	private ImageView btn_image;
	private TextView course_classification,course_skilltype,course_name,course_period,
		course_pos,course_time,course_area,course_hour,course_Introduction,tacch_Introduction,paycash_Introduction;
	
	/**
	 * Request codes that route results in `onActivityResult`: camera or gallery first, then the
	 * crop step.
	 */
	private static final int PHOTO_REQUEST_TAKEPHOTO = 1;// 拍照
	private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
	private static final int PHOTO_REQUEST_CUT = 3;// 结果
	private ProgressDialog pd;
	
	/**保存数据**/
	Map<String, String> map = new HashMap<String, String>();
	
	/**课程数据库查询*/
	private CourseDBhelper dBhelper;
	
	/**城市数据库查询*/
	private CityDBhelper areadBhelper;
	
	/**课程选择*/
	private CourseMenuPopWindow cascadingMenuPopWindow = null;
	/**城市选择*/
	private CityMenuPopWindow areaMenuPopWindow = null;
	/**
	 * Server value for the chosen course classification, stored under `groupId`.
	 */
	private String seleteId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_release_course);
		initView();
	}

	/**
	 * Looks up the labels that show each chosen value, and routes every clickable row, the picture
	 * and the publish button to this activity's `onClick`.
	 */
	private void initView() {
		btn_image = (ImageView)findViewById(R.id.btn_image);//图片
		course_classification = (TextView)findViewById(R.id.course_classification);//课程分类
		course_skilltype = (TextView)findViewById(R.id.course_skilltype);//课程种类
		course_name = (TextView)findViewById(R.id.course_name);//课程名称
		course_period = (TextView)findViewById(R.id.course_period);//课程有效期
		course_pos = (TextView)findViewById(R.id.course_pos);//选择课程上课地点
		course_time = (TextView)findViewById(R.id.course_time);//选择课程时间说明
		course_area = (TextView)findViewById(R.id.course_area);//选择授课的区域
		course_hour = (TextView)findViewById(R.id.course_hour);//发布的课程的课时数
		course_Introduction = (TextView)findViewById(R.id.course_Introduction);//我的课程的详细介绍
		tacch_Introduction = (TextView)findViewById(R.id.tacch_Introduction);//简单介绍自己
		paycash_Introduction = (TextView)findViewById(R.id.paycash_Introduction);//上课费用和说明
		
		btn_image.setOnClickListener(this);
		findViewById(R.id.courseskilltype).setOnClickListener(this);
		findViewById(R.id.search).setOnClickListener(this);
		findViewById(R.id.classification).setOnClickListener(this);
		findViewById(R.id.name).setOnClickListener(this);
		findViewById(R.id.period).setOnClickListener(this);
		findViewById(R.id.pos).setOnClickListener(this);
		findViewById(R.id.area).setOnClickListener(this);
		findViewById(R.id.time).setOnClickListener(this);
		findViewById(R.id.hour).setOnClickListener(this);
		findViewById(R.id.Introduction).setOnClickListener(this);
		findViewById(R.id.tacch).setOnClickListener(this);
		findViewById(R.id.paycash).setOnClickListener(this);
	}

	@Override
	public void back(View view) {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_image:// 图片
			showPhotoDialog();
			break;
		case R.id.search:// 发布
			verificationParameters();
			break;
		case R.id.classification:// 课程分类
			showPopMenu();
			break;
		case R.id.courseskilltype:// 课程种类
			showSkillTypeDialog();
			// `courseMoney` is set only here, to the fixed value "2", when the skill-type row is
			// tapped; its validation check passes only after that tap.
			map.put("courseMoney", "2");
			break;
		case R.id.name:// 课程名称
			showEditDialog("skillName", "输入课程名称", course_name,false);
			break;
		case R.id.period:// 课程有效期
			showRadioDialog();
			break;
		case R.id.pos:// 课程的地址
			showEditDialog("courseAddress", "输入上课地点", course_pos,false);
			break;
		case R.id.time:// 上课时间说明
			showEditDialog("courseTime", "输入上课时间说明", course_time,false);
			break;
		case R.id.hour:// 课时
			showEditDialog("courseHour", "输入课时", course_hour,true);
			break;
		case R.id.area:// 选择授课的区域
			showAreaPopMenu();
			break;
		case R.id.Introduction:// 介绍我的课程
			showEditDialog("courseIntro", "介绍我的课程", course_Introduction,false);
			break;
		case R.id.tacch:// 介绍自己
			showEditDialog("myIntro", "介绍我自己", tacch_Introduction,false);
			break;
		case R.id.paycash:// 上课费用和说明
			showEditDialog("consumptionExplain", "消费说明", paycash_Introduction,false);
			break;
		default:
			break;
		}
	}

	/**发布课程验证所有的参数*/
	private void verificationParameters(){
		// Each failing check below overwrites `error`, so only the last failing one in this order
		// is shown. With every field empty, the skill-type message wins.
		String error = "";
		//自我介绍
		if (map.get("myIntro") == null || TextUtils.isEmpty(map.get("myIntro"))) {
			error = "请做一下自我介绍";
		}
		//课程详细信息介绍
		if (map.get("courseIntro") == null || TextUtils.isEmpty(map.get("courseIntro"))) {
			error = "请介绍一下您的课程";
		}
		//课程课币
		if (map.get("courseMoney") == null || TextUtils.isEmpty(map.get("courseMoney"))) {
			error = "请输入课币";
		}
		//输入课时
		if (map.get("courseHour") == null || TextUtils.isEmpty(map.get("courseHour"))) {
			error = "请输入课时";
		}
		//课程地址说明
		if (map.get("courseAddress") == null || TextUtils.isEmpty(map.get("courseAddress"))) {
			error = "请输入课程地址说明";
		}	
		//输入课程区域
		if (map.get("courseProvince") == null || TextUtils.isEmpty(map.get("courseProvince"))) {
			error = "请选择课程区域";
		}
		//课程上课时间
		if (map.get("courseTime") == null || TextUtils.isEmpty(map.get("courseTime"))) {
			error = "请输入课程时间说明";
		}			
		//课程有效时间
		if (map.get("courseEffectiveTime") == null || TextUtils.isEmpty(map.get("courseEffectiveTime"))) {
			error = "请选择课程有效时间";
		}
		//课程名字
		if (map.get("skillName") == null || TextUtils.isEmpty(map.get("skillName"))) {
			error = "请输入课程名字";
		}
		//课程分类
		if (map.get("groupId") == null || TextUtils.isEmpty(map.get("groupId"))) {
			error = "请选择课程分类";
		}
		//课程种类
		if (map.get("skillType") == null || TextUtils.isEmpty(map.get("skillType"))) {
			error = "请选择课程种类";
		}
		// Any non-empty message blocks publishing. An empty message means all eleven checked keys
		// hold text.
		if (!TextUtils.isEmpty(error)) {// 不为空
			Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
		} else{
			addUserCourse();
		}
	}
	
	/**提交用户的数据到服务器*/
	private void addUserCourse(){
		// Adds the stored user id to the same map, so it is sent with every field collected so
		// far.
		map.put("userName", LocalUserInfo.getInstance(this).getUserInfo("easemobId"));
		pd = new ProgressDialog(this);
		pd.setMessage("正在发布课程，请稍后...");
		pd.show();
		// `map` is passed as the request parameters, so every key stored by the dialogs is sent,
		// including `courseCity`, which is never validated.
		LoadDataFromServer registerTask = new LoadDataFromServer(this, "http://203.0.113.10:8080/jinengxueba/sm/smSkill/addCourse", map);
		registerTask.getData(new LoadDataFromServer.DataCallBack() {
			@SuppressLint("ShowToast")
			@Override
			public void onDataCallBack(JSONObject data) {
				data.optString("link");
				// `getString("code")` and `getJSONObject("smCourse")` throw when the key is
				// absent; the catch below then dismisses the progress dialog and shows a parse
				// error.
				try {
					String code = data.getString("code");
					String message = data.optString("message");
					if (code.equals("200")) {
						/**里面返回的id是课程的id，通过传递课程的id完成对课程图片的修改*/
						if (isImage) {
							String courseId = data.getJSONObject("smCourse").optString("id");
							if (TextUtils.isEmpty(courseId)) {
								Toast.makeText(ReleaseCourseActivity.this, "获取课程ID出错", Toast.LENGTH_SHORT).show();
								pd.dismiss();
							} else {
								updateCourseImageServer(courseId, imageName);
							}
						} else {
							pd.dismiss();
							Toast.makeText(ReleaseCourseActivity.this, "课程发布成功", Toast.LENGTH_SHORT).show();
							finish();
						}
					} else if(code.equals("104")){
						pd.dismiss();
						Toast.makeText(ReleaseCourseActivity.this, "课程不存在，或被用户删除...", Toast.LENGTH_SHORT).show();
					} else {
						LogUtil.showToast(ReleaseCourseActivity.this, TextUtils.isEmpty(message) ? "code = " + code
								: message, LogUtil.TOASK_HDATA);
						pd.dismiss();
					}
				} catch (JSONException e) {
					pd.dismiss();
					Toast.makeText(ReleaseCourseActivity.this, "数据解析错误...", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}

			@Override
			public void onDataCallBackErroe() {
			}
		});
	}
	
	/**更新课程图片到服务器
	 * @param image 是图片的名字*/
	@SuppressLint("SdCardPath")
	private void updateCourseImageServer(String courseId,String image){
		// This local map hides the field `map`, so the upload request carries only the photo path
		// and the course id.
		Map<String, String> map = new HashMap<String, String>();
		// The upload is sent only when the cropped file exists at imagePath plus image; without it
		// the publishing fails as a failed upload does.
		File file = new File(staticParameter.imagePath + image);
		if (file.exists()) {
			map.put("photo", staticParameter.imagePath + image);
			map.put("courseId", courseId);
			LoadDataFromServer task = new LoadDataFromServer(this,"http://203.0.113.10:8080/jinengxueba/sm/smSkill/uploadCoursePhoto", map);
			task.getData(new LoadDataFromServer.DataCallBack() {
				@SuppressLint("ShowToast")
				@Override
				public void onDataCallBack(JSONObject data) {
					pd.dismiss();
					String code = data.optString("code");
					String message = data.optString("message");
					if (code.equals("200")) {
						Toast.makeText(ReleaseCourseActivity.this, "课程发布成功", Toast.LENGTH_SHORT).show();
						finish();
					} else {
						LogUtil.showToast(ReleaseCourseActivity.this, (TextUtils.isEmpty(message) ? "课程发布失败，请重新发布" : message),
								LogUtil.TOASK_HDATA);
					}
				}

				@Override
				public void onDataCallBackErroe() {
				}
			});
		} else {
			pd.dismiss();
			LogUtil.showToast(ReleaseCourseActivity.this, "课程发布失败，请重新发布", LogUtil.TOASK_HDATA);
		}
	}
	
	@SuppressLint("SdCardPath") @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed step returns before the switch, leaving `isImage` and the current
		// picture unchanged.
		if (resultCode != RESULT_OK)
			return;
		switch (requestCode) {
		case PHOTO_REQUEST_TAKEPHOTO:// 拍照得到的
			// The camera wrote its photo straight to `imagePath/imageName` through `EXTRA_OUTPUT`,
			// so that file is fed to the cropper with a 60-pixel output.
			startPhotoZoom(Uri.fromFile(new File(staticParameter.imagePath,  imageName)),60);// 拿到Uri之后调用图片剪切方法
			break;
		case PHOTO_REQUEST_GALLERY:
			// A gallery pick returns a content URI instead of a file; it is cropped to 50 pixels
			// into the same `imageName` file.
			startPhotoZoom(data.getData(),50);
			break;
		case PHOTO_REQUEST_CUT:// 结果
			// The cropper wrote to `imagePath + imageName` (see `startPhotoZoom`). The decoded
			// bitmap is scaled to 180x180 and given 12-pixel rounded corners only for display; the
			// upload sends the file itself.
			Bitmap bitmap = BitmapFactory.decodeFile(staticParameter.imagePath + imageName);// 根据地址获取bitmap
			btn_image.setImageBitmap(ImageTools.getRoundedCornerBitmap(ImageTools.zoomBitmap(bitmap, 180,180), 12));
			isImage = true;//图片被改变
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**显示课程图片选择弹出框*/
	private void showPhotoDialog() {
		// Reuses the shared `alertdialog` layout, showing the title and the two-option block and
		// hiding its edit box.
		dlg = new Dialog(this);
		dlg.requestWindowFeature(Window.FEATURE_NO_TITLE); // 不显示标题
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.alertdialog);
		LinearLayout ll_title = (LinearLayout) window.findViewById(R.id.ll_title);
		ll_title.setVisibility(View.VISIBLE);
		LinearLayout ll_content2 = (LinearLayout) window.findViewById(R.id.ll_content2);
		ll_content2.setVisibility(View.VISIBLE);
		TextView tv_title = (TextView) window.findViewById(R.id.tv_title);
		tv_title.setText("选取图片");
		TextView tv_paizhao = (TextView) window.findViewById(R.id.tv_content1);
		tv_paizhao.setVisibility(View.VISIBLE);
		et_dialog = (EditText) window.findViewById(R.id.et_dialog);
		et_dialog.setVisibility(View.GONE);
		tv_paizhao.setText("拍照");
		tv_paizhao.setOnClickListener(new OnClickListener() {
			@SuppressLint("SdCardPath") @Override
			public void onClick(View v) {
				// A fresh timestamp name per capture keeps the new photo from reusing the previous
				// file.
				imageName = getNowTime() + ".png";// 图片存放名称
				Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(staticParameter.imagePath,imageName)));
				startActivityForResult(intentFromCapture, PHOTO_REQUEST_TAKEPHOTO);
				dlg.cancel();
			}
		});

		TextView tv_xiangce = (TextView) window.findViewById(R.id.tv_content2);
		tv_xiangce.setText("相册");
		tv_xiangce.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The name is chosen before the gallery opens because the crop step that follows
				// writes its output to this file.
				imageName = getNowTime() + ".png";
				Intent intentFromGallery = new Intent(Intent.ACTION_PICK, null);
				intentFromGallery.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(intentFromGallery, PHOTO_REQUEST_GALLERY);
				dlg.cancel();
			}
		});
	}
	
	/**输入编辑框
	 * @param key：保存时的课程参数
	 * @param title：课程编辑框的标题
	 * @param tv_set：课程编辑框旁边显示选择编辑结果的控件*/
	private void showEditDialog(String key,String title,TextView tv_set,boolean isInputNumber) {
		this.key = key;
		this.tv_set = tv_set;
		dlg = new Dialog(this);
		dlg.requestWindowFeature(Window.FEATURE_NO_TITLE); // 不显示标题
		dlg.show();
		// The delay gives the dialog time to be shown before focus and the soft keyboard are
		// requested on et_dialog, on the UI thread (views may not be touched from the timer's thread).
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				timer.cancel();// 只执行一次，结束计时线程
				runOnUiThread(new Runnable() {
					public void run() {
						showKeyboard();// 打开键盘方法
					}
				});
			}

		}, 200);// 延时200ms

		Window window = dlg.getWindow();
		window.setContentView(R.layout.alertdialog);

		LinearLayout ll_title = (LinearLayout) window.findViewById(R.id.ll_title);
		ll_title.setVisibility(View.VISIBLE);
		LinearLayout ll_button = (LinearLayout) window.findViewById(R.id.ll_button);
		ll_button.setVisibility(View.VISIBLE);
		LinearLayout ll_edit = (LinearLayout) window.findViewById(R.id.ll_edit);
		ll_edit.setVisibility(View.VISIBLE);
		et_dialog = (EditText) window.findViewById(R.id.et_dialog);
		et_dialog.setText(map.get(key));	
		if (isInputNumber) {
			et_dialog.setInputType(InputType.TYPE_CLASS_NUMBER); 
		}
		TextView tv_title = (TextView) window.findViewById(R.id.tv_title);
		tv_title.setText(title);
		TextView bt_dialog1 = (TextView) window.findViewById(R.id.bt_dialog1);
		bt_dialog1.setText("取消");
		bt_dialog1.setOnClickListener(new click());

		TextView bt_dialog2 = (TextView) window.findViewById(R.id.bt_dialog2);
		bt_dialog2.setText("确定");
		bt_dialog2.setOnClickListener(new click());
	}
	
	/** 打开键盘 */
	public void showKeyboard() {
		// `et_dialog` is the edit box of the latest dialog; the guard covers a timer firing before
		// any dialog has set it.
		if (et_dialog != null) {
			//设置可获得焦点  
		    et_dialog.setFocusable(true);  
		    et_dialog.setFocusableInTouchMode(true);  
		    //请求获得焦点  
		    et_dialog.requestFocus();  
			InputMethodManager inputManager = (InputMethodManager) et_dialog.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.showSoftInput(et_dialog, 0);
		}
	}

	/**
	 * Handles the cancel and confirm buttons of the edit dialog, using the `key` and `tv_set`
	 * saved by the last `showEditDialog` call.
	 */
	class click implements OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.bt_dialog1: 
				dlg.cancel();
				break;
			case R.id.bt_dialog2: 
				String st = et_dialog.getText().toString();
				// Empty input is ignored, so confirming a blank box keeps any earlier value
				// instead of clearing it.
				if (!st.isEmpty()) {
					map.put(key, st);
					tv_set.setText(st);
				}
				dlg.cancel();
				break;
			default:
				break;
			}
		}
	}
	
	/**选择课程有效时间的对话框*/
	private void showRadioDialog() {
		// Reuses the `radiodialog` layout with three options; `courseEffectiveTimeClick` stores
		// the choice.
		dlg = new Dialog(this);
		dlg.requestWindowFeature(Window.FEATURE_NO_TITLE); // 不显示标题
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.radiodialog);	
		TextView tv_title = (TextView) window.findViewById(R.id.tv_title);
		tv_title.setText("选择课程的有效时间");
		TextView tv_content1 = (TextView) window.findViewById(R.id.tv_content1);
		tv_content1.setText("3个月");
		TextView tv_content2 = (TextView) window.findViewById(R.id.tv_content2);
		tv_content2.setText("6个月");
		TextView tv_content3 = (TextView) window.findViewById(R.id.tv_content3);
		tv_content3.setText("9个月");
		tv_content1.setOnClickListener(new courseEffectiveTimeClick());
		tv_content2.setOnClickListener(new courseEffectiveTimeClick());
		tv_content3.setOnClickListener(new courseEffectiveTimeClick());
	}
	
	/**对话框上的控件设置监听*/
	class courseEffectiveTimeClick implements OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_content1: 
				map.put("courseEffectiveTime", "3");//保存课程有用时间
				course_period.setText("3个月");
				dlg.cancel();				
				break;
			case R.id.tv_content2:
				map.put("courseEffectiveTime", "6");//保存课程有用时间
				course_period.setText("6个月");
				dlg.cancel();	
				break;
			case R.id.tv_content3:
				map.put("courseEffectiveTime", "9");//保存课程有用时间
				course_period.setText("9个月");
				dlg.cancel();					
				break;
			default:
				dlg.cancel();				
				break;
			}
		}
	}
	/**选择课程种类的对话框*/
	private void showSkillTypeDialog() {
		// Same `radiodialog` layout as the period dialog, with the third option hidden so only two
		// choices remain.
		dlg = new Dialog(this);
		dlg.requestWindowFeature(Window.FEATURE_NO_TITLE); // 不显示标题
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.radiodialog);	
		TextView tv_title = (TextView) window.findViewById(R.id.tv_title);
		tv_title.setText("选择课程的种类");
		TextView tv_content1 = (TextView) window.findViewById(R.id.tv_content1);
		tv_content1.setText("供应（我是老师）");
		TextView tv_content2 = (TextView) window.findViewById(R.id.tv_content2);
		tv_content2.setText("需求（我是学生）");
		TextView tv_content3 = (TextView) window.findViewById(R.id.tv_content3);
		tv_content3.setVisibility(View.GONE);
		tv_content1.setOnClickListener(new courseSkillTypeClick());
		tv_content2.setOnClickListener(new courseSkillTypeClick());
	}
	
	/**对话框上的控件设置监听*/
	class courseSkillTypeClick implements OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_content1: 
				map.put("skillType", "0");//老师
				course_skilltype.setText("供应（我是老师）");
				dlg.cancel();				
				break;
			case R.id.tv_content2:
				map.put("skillType", "1");//学生
				course_skilltype.setText("需求（我是学生）");
				dlg.cancel();
				break;
			default:
				dlg.cancel();				
				break;
			}
		}
	}
	/**
	 * Builds a file name stem from month, day, hour, minute, second and milliseconds of the
	 * current time; the year is not included.
	 */
	@SuppressLint("SimpleDateFormat")
	private String getNowTime() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("MMddHHmmssSS");
		return dateFormat.format(date);
	}
	
	/**图片剪切*/
	@SuppressLint("SdCardPath")
	private void startPhotoZoom(Uri uri,int size) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", size);
		intent.putExtra("outputY", size);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(staticParameter.imagePath,  imageName)));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	/**显示课程选择*/
	private void initMenuPopWindow() {
		dBhelper = new CourseDBhelper(this);
		oneCourseList = dBhelper.getOneCourse();
	}
	
	/**
	 * Shows the cascading course menu under the classification label. When both course levels are
	 * empty, or reading them throws, it shows a toast, asks `GetAllCourse` to fetch the list and
	 * returns, so the user has to tap again after the fetch.
	 */
	private void showPopMenu() {
		initMenuPopWindow();
		
		try {
			if(dBhelper.getOneCourse().size() == 0 && dBhelper.getTwoCourse(null).size() == 0) {
				Toast.makeText(ReleaseCourseActivity.this, "没有获取到课程列表", Toast.LENGTH_SHORT).show();
				GetAllCourse.getInstance(this).getAllCourse();
				return;
			}
		} catch (Exception e) {
			Toast.makeText(ReleaseCourseActivity.this, "没有获取到课程列表", Toast.LENGTH_SHORT).show();
			GetAllCourse.getInstance(this).getAllCourse();
			return;
		}
		
		// The popup is built once, with the list read on the first successful tap. Later reloads
		// of oneCourseList do not reach it, and later taps only toggle it.
		if (cascadingMenuPopWindow == null) {
			cascadingMenuPopWindow = new CourseMenuPopWindow(getApplicationContext(),oneCourseList);
			cascadingMenuPopWindow.setBackgroundDrawable(null);
			cascadingMenuPopWindow.setMenuViewOnSelectListener(new NMCascadingMenuViewOnSelectListener());
			cascadingMenuPopWindow.showAsDropDown(course_classification, 5, 5);
		} else {
			if (cascadingMenuPopWindow != null && cascadingMenuPopWindow.isShowing()) {
				cascadingMenuPopWindow.dismiss();
			} else {
				cascadingMenuPopWindow.showAsDropDown(course_classification, 5, 5);
			}
		}
	}

	/**
	 * Receives the course picked in the popup. The entry named "所有" is stored as "00", any other
	 * as its code, under `groupId`.
	 */
	class NMCascadingMenuViewOnSelectListener implements
			CourseMenuViewOnSelectListener {
		@Override
		public void getValue(Course course) {
			System.out.println("当前选择的课程是：" + course.getName() + "coede:" + course.getCode() + "pcode:" + course.getPcode());
			if (course.getName().equals("所有")) {
				seleteId = "00";
			} else {
				seleteId = course.getCode();
			}
			course_classification.setText(course.getName());
			map.put("groupId", seleteId);
		}
	}
	
	/**显示选择地址*/
	private void initAreaMenuPopWindow() {
		areadBhelper = new CityDBhelper(this);
		AreaList = areadBhelper.getProvince();
	}
	
	/**
	 * Like `showPopMenu`, the area popup is built once from the province list of the first tap;
	 * later taps reload `AreaList` but only show or hide the existing popup.
	 */
	private void showAreaPopMenu() {
		initAreaMenuPopWindow();
		if (areaMenuPopWindow == null) {
			areaMenuPopWindow = new CityMenuPopWindow(getApplicationContext(),AreaList);
			areaMenuPopWindow.setBackgroundDrawable(null);
			areaMenuPopWindow.setMenuViewOnSelectListener(new NMCascadingMenuViewOnSelectListeners());
			areaMenuPopWindow.showAsDropDown(course_area, 5, 5);
		} else {
			if (areaMenuPopWindow != null && areaMenuPopWindow.isShowing()) {
				areaMenuPopWindow.dismiss();
			} else {
				areaMenuPopWindow.showAsDropDown(course_area, 5, 5);
			}
		}
	}

	/**
	 * Forwards the three names picked in the area popup to `result`; the `Area` object itself is
	 * not used.
	 */
	class NMCascadingMenuViewOnSelectListeners implements
			CityMenuViewOnSelectListener {
		@Override
		public void getValue(Area area,
				String provincial, String city, String district) {
	
			result(provincial,city,district);
		}
	}
	/**
	 * For the listed regions the provincial name replaces the city name. For example, provincial
	 * "上海市" and district "徐汇区" give `courseProvince` "上海市", `courseCity` "徐汇区" and the label
	 * "上海市徐汇区". For any other region, `courseProvince` holds the cleaned city name.
	 */
	@SuppressWarnings("static-access")
	private void result(String provincial,String city,String district) {
		//设置过滤条件
		if (indexOfTool(provincial, "上海")||
			indexOfTool(provincial, "重庆")||
			indexOfTool(provincial, "台湾")||
			indexOfTool(provincial, "澳门")||
			indexOfTool(provincial, "香港")) {
			city = provincial;
		}
		
		map.put("courseProvince", clearNotChinese(city));//保存省份
		map.put("courseCity", clearNotChinese(district));//保存城市
		course_area.setText(city + district);		
	}
	
	/**判断字段包不包含指定的字段
	 * @param staff：原型字段
	 * @param checkWork：判断的指定字段
	 * @return 有的话返回true，无的话返回false*/
	public boolean indexOfTool(String staff,String checkWork){
		int index = staff.indexOf(checkWork);
		if (index != -1) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Keeps only characters in U+4E00–U+9FA5. The regex first drops everything except ASCII
	 * letters, digits and that range, then every character below 0xFF is turned into a space and
	 * all spaces are removed. For example, "北京 (Beijing) 1" gives "北京".
	 */
	private static String clearNotChinese(String buff) {
		String tmpString = buff.replaceAll("(?i)[^a-zA-Z0-9\u4E00-\u9FA5]", "");
		char[] carr = tmpString.toCharArray(); //将字符串转化为字符数组
		for(int i = 0;i < tmpString.length(); i++) {
			if (carr[i] < 0xFF) {
				carr[i] = ' ';// 把A~Za-z0-9这些字符替换成空格
			}
		}
		return String.copyValueOf(carr).replace(" ", "");
	}
}
