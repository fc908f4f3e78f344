/*
 * Lets the signed-in user view and edit their profile, then sends the changes to the server.
 * initView copies stored values from LocalUserInfo into the rows. Each row click opens a dialog or
 * a child activity, and every accepted change is written both to its row's text view and to the
 * shared map of pending fields. The confirm button, or the prompt shown on leaving, posts that map
 * to the update endpoint. The avatar follows its own path: camera or gallery, then the system
 * crop, then an immediate upload that does not go through the map. back() checks the map to decide
 * whether to prompt before closing.
 */
package com.easemob.chatuidemo.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.lennon.tool.net.LoadDataFromServer;
import com.easemob.lennon.tool.net.LoadUserAvatar;
import com.easemob.lennon.tool.view.ImageTools;
import com.easemob.lennon.tools.staticParameter;
import com.easemob.lennon.util.LocalUserInfo;
import com.easemob.lennon.util.LogUtil;
import com.easemob.lennon.util.SavaSp;
import com.galnotia.jnxb.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SetInfoActivity extends BaseActivity implements View.OnClickListener {

    protected static final String TAG = "lennon_"
            + SetInfoActivity.class.getSimpleName();
    private TextView setinfo_shoujihao_tv;
    private ImageView setinfo_touxiang_im;
    private TextView  setinfo_nicheng_tv;
    private TextView setinfo_sex_tv;
    private TextView setinfo_age_tv;
    private TextView setinfo_qianming_tv;
    private TextView setinfo_location_tv;

    /**
     * Snapshot of the stored user info, filled once by initView. gender must not be null, because
     * initView and the sex dialog call equals on it.
     */
    String easemobId;
    String username;
    String photo;
    String nickname;
    String studNo;
    String gender;
    String age;
    String mobile;
    String bio;
    String location;

    /**
     * One dialog slot shared by the edit, sex, save and photo dialogs. Each show method replaces
     * it, and every listener cancels whichever dialog is current.
     */
    private Dialog dlg;
    /**
     * Edit field of the most recently built alertdialog layout. The non-edit dialogs also reassign
     * it, then hide it.
     */
    private EditText et_dialog;

    /**
     * Request codes must stay distinct so onActivityResult can route each result to its branch.
     */
    private static final int PHOTO_REQUEST_TAKEPHOTO = 1;// 拍照
    private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
    private static final int PHOTO_REQUEST_CUT = 3;// 结果

    private static final int SET_PHONE_NUMBER = 5;// 电话号码
    private static final int SELETION_POSTION = 4;// 位置

    /**
     * File name under staticParameter.imagePath, chosen when a photo option is tapped. The camera
     * output, the crop output and the upload all use this name, so it must be set before those
     * results arrive.
     */
    private String imageName;
    private LoadUserAvatar avatarLoader;
    /**
     * Map key for the open edit dialog; click writes the entered text under it.
     */
    String key;
    /**
     * Guards the avatar load in initView.
     */
    private boolean isFirst = true;

    /**
     * Pending changes keyed by server field name. A non-empty map makes back() ask before leaving,
     * and updateInfoServer posts the map as the request parameters.
     */
    private Map<String, String> map = new HashMap<String, String>();
    private ProgressDialog pd;
    /**
     * Row view that click updates for the open edit dialog; set together with key.
     */
    private TextView tv_set;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setinfo);
        // Created before initView because showUserAvatar needs the loader there.
        avatarLoader = new LoadUserAvatar(SetInfoActivity.this,
                staticParameter.imagePath, LoadUserAvatar.IN);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView() {
        setinfo_shoujihao_tv = (TextView) findViewById(R.id.setinfo_shoujihao_tv);
        setinfo_touxiang_im = (ImageView) findViewById(R.id.setinfo_touxiang_im);
        setinfo_nicheng_tv = (TextView) findViewById(R.id.setinfo_nicheng_tv);
        setinfo_sex_tv = (TextView) findViewById(R.id.setinfo_sex_tv);
        setinfo_age_tv = (TextView) findViewById(R.id.setinfo_age_tv);
        setinfo_qianming_tv = (TextView) findViewById(R.id.setinfo_qianming_tv);
        setinfo_location_tv = (TextView) findViewById(R.id.setinfo_location_tv);
        // 初始化监听事件
        findViewById(R.id.ok).setOnClickListener(this);
        findViewById(R.id.setinfo_touxiang).setOnClickListener(this);
        findViewById(R.id.setinfo_nicheng_re).setOnClickListener(this);
        findViewById(R.id.setinfo_sex_re).setOnClickListener(this);
        findViewById(R.id.setinfo_age_re).setOnClickListener(this);
        findViewById(R.id.setinfo_shoujihao_re).setOnClickListener(this);
        findViewById(R.id.setinfo_qianming_re).setOnClickListener(this);
        findViewById(R.id.setinfo_location_re).setOnClickListener(this);

        // Each value is read separately by key; the rows below show placeholder text when a value
        // is empty.
        easemobId = LocalUserInfo.getInstance(this).getUserInfo(
                "easemobId");
        username = LocalUserInfo.getInstance(this).getUserInfo(
                "username");
        photo = LocalUserInfo.getInstance(this).getUserInfo(
                "photo");
        nickname = LocalUserInfo.getInstance(this).getUserInfo(
                "nickname");
        studNo = LocalUserInfo.getInstance(this).getUserInfo(
                "studNo");
        gender = LocalUserInfo.getInstance(this).getUserInfo(
                "gender");
        age = LocalUserInfo.getInstance(this).getUserInfo(
                "age");
        mobile = LocalUserInfo.getInstance(this).getUserInfo(
                "mobile");
        bio = LocalUserInfo.getInstance(this).getUserInfo(
                "bio");
        location = LocalUserInfo.getInstance(this).getUserInfo(
                "location");

        if (isFirst) {
            isFirst = false;
            showUserAvatar(setinfo_touxiang_im, photo);
        }
        setinfo_nicheng_tv.setText(TextUtils.isEmpty(nickname) ? "未设置"
                : nickname);
        // The gender codes "1" and "2" map to the two labels; any other value shows "--".
        setinfo_sex_tv.setText(gender.equals("1") ? "男" : (gender.equals("2") ? "女"
                : "--"));
        setinfo_age_tv.setText(TextUtils.isEmpty(age) ? "未填写" : age);
        setinfo_shoujihao_tv.setText(TextUtils.isEmpty(username) ? "未填写"
                : username);
        setinfo_qianming_tv.setText(TextUtils.isEmpty(bio) ? "未填写" : bio);

        setinfo_location_tv.setText(TextUtils.isEmpty(location) ? "未设置"
                : location);

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // Confirm sends whatever has accumulated in map, even if nothing changed.
            case R.id.ok:
                updateInfoServer(map);
                break;
            case R.id.setinfo_touxiang:
                showPhotoDialog();
                break;
            case R.id.setinfo_nicheng_re:
                showEditDialog("nickname", "昵称",
                        setinfo_nicheng_tv);
                break;
            case R.id.setinfo_sex_re:
                showSexDialog();
                break;
            case R.id.setinfo_age_re:
                // showDialog goes through the activity's managed-dialog mechanism: onCreateDialog
                // runs the first time id 1 is shown, and the same dialog is reused afterwards.
                showDialog(1);
                break;
            case R.id.setinfo_shoujihao_re:
                // 验证手机号码
                startActivityForResult(new Intent(this,
                                SMSVerificationActivity.class),
                        SET_PHONE_NUMBER);
                break;
            case R.id.setinfo_location_re:// 我的位置
                startActivityForResult(new Intent(this,
                        SelectionPositionActivity.class), SELETION_POSTION);
                break;
            case R.id.setinfo_qianming_re:
                showEditDialog("bio", "我的签名",
                        setinfo_qianming_tv);
                break;

        }

    }

    /**
     * 确定成功以后执行
     */
    @SuppressLint("SdCardPath")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Any exception while handling a result, such as a missing extra or a failed decode, ends
        // in a failure toast instead of a crash.
        try {
            // Cancelled results are ignored completely, including the super call below.
            if (resultCode == Activity.RESULT_OK) {
                switch (requestCode) {
                    case PHOTO_REQUEST_TAKEPHOTO:// 当选择拍照时调用
                        // The camera wrote its photo to imagePath/imageName, so that file is
                        // handed to the crop at 60 by 60.
                        startPhotoZoom(Uri.fromFile(new File(
                                staticParameter.imagePath, imageName)), 60, 60);
                        break;
                    case PHOTO_REQUEST_GALLERY:// 当选择从本地获取图片时
                        // 做非空判断，当我们觉得不满意想重新剪裁的时候便不会报异常，下同
                        if (data != null)
                            startPhotoZoom(data.getData(), 60, 60);
                        break;
                    case PHOTO_REQUEST_CUT:// 返回的结果
                        // The crop wrote its result to imageName because of the EXTRA_OUTPUT set
                        // in startPhotoZoom. It is rounded and shown here, then uploaded at once.
                        Bitmap bitmap = BitmapFactory
                                .decodeFile(staticParameter.imagePath
                                        + imageName);
                        setinfo_touxiang_im.setImageBitmap(ImageTools
                                .getRoundedCornerBitmap(bitmap, 10.0f));
                        updateAvatarInServer(imageName);
                        break;
                    case SELETION_POSTION:
                        // The location text is city followed directly by district, with nothing in
                        // between, and the same string goes into map.
                        String city = data.getStringExtra("city");
                        String district = data.getStringExtra("district");
                        setinfo_location_tv.setText(city + district);
                        map.put("location", city + district);
                        break;
                    case SET_PHONE_NUMBER:
                        // The verified number updates the mobile field but is sent under the
                        // "username" key.
                        mobile = data.getStringExtra("phoneStr");
                        setinfo_shoujihao_tv.setText(mobile);
                        map.put("username", mobile);
                        break;
                }

                super.onActivityResult(requestCode, resultCode, data);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.showToast(SetInfoActivity.this, "更新失败...", LogUtil.TOASK_HDATA);
        }
    }

    /**
     * 提交用户数据到服务器 用户修改用户信息
     *
     * @param includes
     */
    public void updateInfoServer(Map<String, String> includes) {

        // Saving is refused until a photo is stored. The check reads LocalUserInfo afresh rather
        // than the photo field from initView.
        if (TextUtils.isEmpty(LocalUserInfo.getInstance(SetInfoActivity.this).getUserInfo("photo"))) {

            LogUtil.showToast(SetInfoActivity.this, "请上传您的头像",
                    LogUtil.TOASK_TISHI);
            return;
        }

        // pd is shared with the avatar upload; each request creates its own dialog and dismisses
        // it in both callbacks.
        pd = new ProgressDialog(SetInfoActivity.this);
        pd.setMessage("正在保存您的个人信息...");
        pd.show();
        // The key is added to the caller's map itself. After any save attempt, map is never empty,
        // so back() prompts from then on.
        includes.put("editusername", easemobId);// 在服务器端修改用户信息的必须字段
        LoadDataFromServer task = new LoadDataFromServer(SetInfoActivity.this,
                "http://203.0.113.10:8080/jinengxueba/common/update", includes);
        task.getData(new LoadDataFromServer.DataCallBack() {

            @SuppressLint("ShowToast")
            @Override
            public void onDataCallBack(JSONObject data) {

                // Dismissed first so that every outcome below, including a parse error, closes the
                // progress dialog.
                pd.dismiss();
                try {
                    String code = data.optString("code");
                    String message = data.optString("message");
                    // 请求成功
                    if (code.equals("200")) {

                        // 用户数据
                        JSONObject user = data.getJSONObject("user");
                        // 保存用户个人信息
                        SavaSp.saveMyInfo(SetInfoActivity.this, user);


                        // The nickname is read from LocalUserInfo after the returned user is
                        // saved. When it is empty, the screen stays open with a prompt instead of
                        // finishing.
                        if(TextUtils.isEmpty(LocalUserInfo.getInstance(SetInfoActivity.this).getUserInfo("nickname"))){
                            LogUtil.showToast(SetInfoActivity.this, "请设置您的昵称",
                                    LogUtil.TOASK_TISHI);
                        }else{
                            LogUtil.showToast(SetInfoActivity.this, "更新用户信息成功...",
                                    LogUtil.TOASK_TISHI2);
                            finish();
                        }
                    } else {
                        LogUtil.showToast(SetInfoActivity.this,
                                TextUtils.isEmpty(message) ? "更新用户信息失败..." : message,
                                LogUtil.TOASK_HDATA);

                    }
                } catch (JSONException e) {
                    LogUtil.showToast(SetInfoActivity.this, "数据解析错误...",
                            LogUtil.TOASK_HDATA);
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
     * 更新用户头像
     *
     * @param imageName
     */
    @SuppressLint("SdCardPath")
    private void updateAvatarInServer(String imageName) {
        pd = new ProgressDialog(SetInfoActivity.this);
        pd.setMessage("正在上传头像...");
        pd.show();
        Map<String, String> includes = new HashMap<String, String>();
        // The upload sends the local file path under "photo" together with the username loaded in
        // initView. A missing file aborts with a failure toast before any request is made.
        if (new File(staticParameter.imagePath + imageName).exists()) {
            includes.put("photo", staticParameter.imagePath + imageName);// 修改头像的必须字段
            includes.put("username", username);// 修改头像的必须字段
        } else {
            pd.dismiss();
            LogUtil.showToast(SetInfoActivity.this, "更新失败...", LogUtil.TOASK_HDATA);
            return;
        }

        LoadDataFromServer task = new LoadDataFromServer(SetInfoActivity.this,
                "http://203.0.113.10:8080/jinengxueba/common/uploadPhoto", includes);
        task.getData(new LoadDataFromServer.DataCallBack() {

            @SuppressLint("ShowToast")
            @Override
            public void onDataCallBack(JSONObject data) {
                // On success the returned user is saved, the same way as in updateInfoServer, but
                // the screen stays open.
                pd.dismiss();
                try {
                    String code = data.optString("code");
                    String message = data.optString("message");
                    // 请求成功
                    if (code.equals("200")) {

                        // 用户数据
                        JSONObject user = data.getJSONObject("user");
                        // 保存用户个人信息
                        SavaSp.saveMyInfo(SetInfoActivity.this, user);
                        // 显示用户信息
                        LogUtil.showToast(SetInfoActivity.this, "更新成功...",
                                LogUtil.TOASK_TISHI2);

                    } else {
                        LogUtil.showToast(SetInfoActivity.this,
                                TextUtils.isEmpty(message) ? "更新失败..." : message,
                                LogUtil.TOASK_HDATA);

                    }
                } catch (JSONException e) {
                    // Unlike updateInfoServer, a parse error here is only printed and shows no
                    // toast.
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
     * 调用系统的裁剪
     *
     * @param uri
     */
    @SuppressLint("SdCardPath")
    private void startPhotoZoom(Uri uri, int outputX, int outputY) {
        // Asks the system crop activity for a 1:1 crop scaled to outputX by outputY. With
        // return-data false, the image is written as PNG to imagePath/imageName rather than
        // returned in the intent, and the result comes back as PHOTO_REQUEST_CUT.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("return-data", false);
        intent.putExtra(
                MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(new File(staticParameter.imagePath, imageName)));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        startActivityForResult(intent, PHOTO_REQUEST_CUT);
    }

    /**
     * 从服务器获取用户头像
     */
    private void showUserAvatar(ImageView iamgeView, String avatar) {
        // With no stored avatar, the bundled default image is shown, rounded with radius 10 like
        // the downloaded one.
        if (TextUtils.isEmpty(avatar)) {
            InputStream in = getResources().openRawResource(
                    R.drawable.default_useravatar);
            Bitmap b = new BitmapDrawable(in).getBitmap();
            try {
                in.close();
            } catch (IOException e) {
            }
            iamgeView.setImageBitmap(ImageTools.getRoundedCornerBitmap(b, 10));
        } else {
            final String url_avatar = avatar;
            // The tag records which URL this view expects. The callback compares it with ==
            // against this same String object, so it only draws when the view still expects this
            // request.
            iamgeView.setTag(url_avatar);
            if (!TextUtils.isEmpty(url_avatar)) {
                // A non-null return is drawn at once below; otherwise the image is drawn later by
                // the callback.
                Bitmap bitmap = avatarLoader.loadImage(iamgeView, url_avatar,
                        new LoadUserAvatar.ImageDownloadedCallBack() {
                            @Override
                            public void onImageDownloaded(ImageView imageView,
                                                          Bitmap bitmap) {
                                if (imageView.getTag() == url_avatar) {
                                    imageView.setImageBitmap(ImageTools
                                            .getRoundedCornerBitmap(bitmap, 10));
                                }
                            }

                        });
                if (bitmap != null)
                    iamgeView.setImageBitmap(ImageTools.getRoundedCornerBitmap(
                            bitmap, 10));
            }
        }
    }

    /**
     * 昵称设置 ，签名
     */
    private void showEditDialog(String key, String title, TextView tv_set) {
        // key and tv_set tell click which map entry and which row to update when the user
        // confirms.
        this.key = key;
        this.tv_set = tv_set;
        dlg = new Dialog(this);
        // The title feature is dropped before show, and the alertdialog layout is then set on the
        // dialog's window. Only the sections this dialog needs are made visible.
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlg.show();
        Window window = dlg.getWindow();
        window.setContentView(R.layout.alertdialog);
        LinearLayout ll_title = (LinearLayout) window
                .findViewById(R.id.ll_title);
        ll_title.setVisibility(View.VISIBLE);
        LinearLayout ll_button = (LinearLayout) window
                .findViewById(R.id.ll_button);
        ll_button.setVisibility(View.VISIBLE);
        LinearLayout ll_edit = (LinearLayout) window.findViewById(R.id.ll_edit);
        ll_edit.setVisibility(View.VISIBLE);
        et_dialog = (EditText) window.findViewById(R.id.et_dialog);

        TextView tv_title = (TextView) window.findViewById(R.id.tv_title);
        tv_title.setText(title);
        TextView bt_dialog1 = (TextView) window.findViewById(R.id.bt_dialog1);
        bt_dialog1.setText("取消");
        // Both buttons use click, which tells them apart by view id.
        bt_dialog1.setOnClickListener(new click());
        TextView bt_dialog2 = (TextView) window.findViewById(R.id.bt_dialog2);
        bt_dialog2.setText("确定");
        bt_dialog2.setOnClickListener(new click());

    }

    class click implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.bt_dialog1:
                    dlg.cancel();
                    break;
                case R.id.bt_dialog2:
                    String st = et_dialog.getText().toString();
                    // Empty input is ignored, so confirming without typing leaves map and the row
                    // unchanged. The dialog closes either way.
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

    /**
     * 保存数据的回调函数
     */
    class saveClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.bt_dialog1:// 取消保存
                    // Cancelling the save prompt discards the pending changes by closing the
                    // screen; confirming posts map.
                    finish();
                    dlg.cancel();
                    break;
                case R.id.bt_dialog2:// 保存修改的信息
                    updateInfoServer(map);
                    dlg.cancel();// 取消dialog
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * 弹出输入框 让输入框获取焦点
     */
    public void showKeyboard() {
        // Does nothing until one of the dialogs has assigned et_dialog.
        if (et_dialog != null) {
            // 设置可获得焦点
            et_dialog.setFocusable(true);
            et_dialog.setFocusableInTouchMode(true);
            // 请求获得焦点
            et_dialog.requestFocus();
            // 调用系统输入法
            InputMethodManager inputManager = (InputMethodManager) et_dialog
                    .getContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(et_dialog, 0);
        }
    }

    /**
     * 设置用户性别
     */
    private void showSexDialog() {
        // Reuses the alertdialog layout: the text field is hidden and the two content rows become
        // the two gender choices.
        dlg = new Dialog(this);
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlg.show();
        Window window = dlg.getWindow();
        window.setContentView(R.layout.alertdialog);
        LinearLayout ll_title = (LinearLayout) window
                .findViewById(R.id.ll_title);
        ll_title.setVisibility(View.VISIBLE);
        et_dialog = (EditText) window.findViewById(R.id.et_dialog);
        et_dialog.setVisibility(View.GONE);
        LinearLayout ll_content2 = (LinearLayout) window
                .findViewById(R.id.ll_content2);
        ll_content2.setVisibility(View.VISIBLE);
        LinearLayout ll_content3 = (LinearLayout) window
                .findViewById(R.id.ll_content3);
        ll_content3.setVisibility(View.VISIBLE);

        TextView tv_title = (TextView) window.findViewById(R.id.tv_title);
        tv_title.setText("性别");
        TextView tv_content2 = (TextView) window.findViewById(R.id.tv_content2);
        tv_content2.setText("男");
        tv_content2.setOnClickListener(new View.OnClickListener() {

            @SuppressLint("SdCardPath")
            @Override
            public void onClick(View v) {
                // Compares with the gender loaded in initView. Picking the stored value adds
                // nothing to map.
                if (!gender.equals("1")) {
                    setinfo_sex_tv.setText("男");
                    map.put("gender", "1");
                }

                dlg.cancel();
            }
        });
        TextView tv_content3 = (TextView) window.findViewById(R.id.tv_content3);
        tv_content3.setText("女");
        tv_content3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!gender.equals("2")) {
                    setinfo_sex_tv.setText("女");
                    map.put("gender", "2");
                }

                dlg.cancel();
            }
        });
    }

    /**
     * 保存修改的信息
     */
    private void showSavaDialog() {
        // Shown by back() when map has pending entries. It reuses the alertdialog layout with the
        // text field hidden and saveClick on both buttons.
        dlg = new Dialog(this);
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlg.show();
        Window window = dlg.getWindow();
        window.setContentView(R.layout.alertdialog);
        LinearLayout ll_title = (LinearLayout) window
                .findViewById(R.id.ll_title);
        ll_title.setVisibility(View.VISIBLE);
        LinearLayout ll_button = (LinearLayout) window
                .findViewById(R.id.ll_button);
        ll_button.setVisibility(View.VISIBLE);
        LinearLayout ll_edit = (LinearLayout) window.findViewById(R.id.ll_edit);
        ll_edit.setVisibility(View.VISIBLE);
        et_dialog = (EditText) window.findViewById(R.id.et_dialog);
        et_dialog.setVisibility(View.GONE);

        TextView tv_title = (TextView) window.findViewById(R.id.tv_title);
        tv_title.setText("是否保存修改信息");
        TextView bt_dialog1 = (TextView) window.findViewById(R.id.bt_dialog1);
        bt_dialog1.setText("取消");
        bt_dialog1.setOnClickListener(new saveClick());
        TextView bt_dialog2 = (TextView) window.findViewById(R.id.bt_dialog2);
        bt_dialog2.setText("确定");
        bt_dialog2.setOnClickListener(new saveClick());

    }

    /**
     * 更改图片 弹出拍照 或者相册
     */
    private void showPhotoDialog() {
        dlg = new Dialog(this);
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlg.show();
        Window window = dlg.getWindow();
        window.setContentView(R.layout.alertdialog);
        LinearLayout ll_title = (LinearLayout) window
                .findViewById(R.id.ll_title);
        ll_title.setVisibility(View.VISIBLE);
        LinearLayout face = (LinearLayout) window.findViewById(R.id.ll_content2);
        face.setVisibility(View.VISIBLE);
        TextView tv_title = (TextView) window.findViewById(R.id.tv_title);
        tv_title.setText("选取图片");
        TextView tv_paizhao = (TextView) window.findViewById(R.id.tv_content1);
        tv_paizhao.setVisibility(View.VISIBLE);
        et_dialog = (EditText) window.findViewById(R.id.et_dialog);
        et_dialog.setVisibility(View.GONE);
        tv_paizhao.setText("拍照");
        tv_paizhao.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SdCardPath")
            @Override
            public void onClick(View v) {
                // 拍照上传
                imageName = getNowTime() + ".png";// 为拍照的临时文件起名字
                Intent openCameraIntent = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);
                openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(new File(staticParameter.imagePath,
                                imageName)));
                startActivityForResult(openCameraIntent, PHOTO_REQUEST_TAKEPHOTO);
                dlg.cancel();
            }
        });
        TextView tv_xiangce = (TextView) window.findViewById(R.id.tv_content2);
        tv_xiangce.setText("相册");
        tv_xiangce.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // For a gallery pick the name is set now, so the crop started in onActivityResult
                // has a file to write to.
                imageName = getNowTime() + ".png";// 为裁剪后的临时文件起名字
                Intent openAlbumIntent = new Intent(Intent.ACTION_PICK, null);
                openAlbumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                "image/*");
                startActivityForResult(openAlbumIntent, PHOTO_REQUEST_GALLERY);
                dlg.cancel();
            }
        });
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // 获得日历对象
        calendar = Calendar.getInstance();

        nowmYear = calendar.get(Calendar.YEAR);
        // Converted to a 1-based month so it can be compared with mMonth.
        nowmMonth = calendar.get(Calendar.MONTH) + 1;
        nowmDay = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {

                mYear = year;
                mMonth = monthOfYear + 1;
                mDay = dayOfMonth;
                showDatePickerInfo();
            }
        };

        // The picker opens on the current date, with Calendar's 0-based month passed unchanged.
        Dialog dialog = new DatePickerDialog(this, dateListener,
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        return dialog;
    }

    /**
     * 设置用户年龄
     */
    private void showDatePickerInfo() {
        // Future dates are rejected by comparing year, then month, then day, with no change to
        // map.
        if (mYear > nowmYear) {
            LogUtil.showToast(SetInfoActivity.this, "年份不能大于当前年份",
                    LogUtil.TOASK_TISHI);
            return;
        } else if (mYear == nowmYear && mMonth > nowmMonth) {
            LogUtil.showToast(SetInfoActivity.this, "月份不能大于当前月份",
                    LogUtil.TOASK_TISHI);
            return;
        } else if (mYear == nowmYear && mMonth == nowmMonth && mDay > nowmDay) {
            LogUtil.showToast(SetInfoActivity.this, "日期不能大于当前日期",
                    LogUtil.TOASK_TISHI2);
            return;
        }
        // Starts from the year difference minus one and adds one if the birthday has passed this
        // year. For a year 20 back with birth month 3 and current month 6: 20 - 1 + 1 = 20. With
        // birth month 9 it stays 19. In the same month, birth day 15 gives 19 on day 10 and 20 on
        // day 15.
        int age = nowmYear - mYear - 1;

        if (nowmMonth > mMonth) {
            age++;
        }
        if (nowmMonth == mMonth && nowmDay >= mDay) {
            age++;
        }
        // A birth date earlier in the current year gives -1 + 1 = 0.
        if(age<0)age= 0;


        setinfo_age_tv.setText(age+"岁");
        // Only the number is stored; the row adds the unit suffix to the shown text.
        map.put("age", age+"");
    }

    /**
     * Picked birth date, with a 1-based month.
     */
    private int mYear;
    private int mMonth;
    private int mDay;
    Calendar calendar;
    /**
     * Today's date as captured in onCreateDialog, with a 1-based month.
     */
    private int nowmYear;
    private int nowmMonth;
    private int nowmDay;

    /**
     * 获得系统时间
     *
     * @return
     */
    @SuppressLint("SimpleDateFormat")
    private String getNowTime() {
        Date d = new Date(System.currentTimeMillis());
        // Month, day, hour, minute and second, two digits each, then milliseconds padded to at
        // least two digits, giving a 12- or 13-digit name.
        SimpleDateFormat sd = new SimpleDateFormat("MMddHHmmssSS");
        return sd.format(d);
    }



    @Override
    public void back(View view) {
        // The on-screen back button goes through the same unsaved-changes check as the hardware
        // key.
        back();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key is routed to back() so pending edits trigger the save prompt. The method
        // returns false for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 监控/拦截/屏蔽返回键
            back();
        }

        return false;
    }


    public void back() {
        // An empty map means there is nothing to save, so the screen closes at once.
        if (map.size() == 0) {
            finish();
        } else {
            showSavaDialog();
        }
    }
}
