/*
 * Verifies a phone number by SMS code before a registration, password-reset or phone-change flow,
 * chosen by the "task" extra. The user types an 11-character number. send() asks SMSSDK for a code
 * and starts a 30-second resend countdown, and next submits the typed code. SMSSDK results arrive
 * in the EventHandler, are repackaged as Messages and are acted on by handler. A successful submit
 * either opens RegisterActivity or returns the number to the caller. Results coming back from
 * RegisterActivity are forwarded to this activity's caller.
 */
package com.easemob.chatuidemo.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;
import cn.smssdk.framework.utils.R;

import com.easemob.lennon.tools.staticParameter;
import com.easemob.lennon.util.LocalUserInfo;
import com.easemob.lennon.util.LogUtil;

public class SMSVerificationActivity extends BaseActivity implements View.OnClickListener {

	private EditText phonenumber, sms;
	private Button sendsms, next;

	private String phoneStr, task = "";

	private TextView tv_title;

	private MyCountDownTimer mc;

	private EventHandler eh;

	/* app key and app secret */
	private static String APPKEY = "YOUR_APP_KEY";
	private static String APPSECRET = "YOUR_APP_SECRET";

	/**
	 * True while the resend countdown is ticking; the phone watcher reads it so that typing cannot
	 * re-enable the send button mid-countdown.
	 */
	private boolean isRunSMS=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.galnotia.jnxb.R.layout.activity_registersms);
		initView();
		initSMS();
		// 30000 ms in total with a tick every 1000 ms gives a 30-second resend delay; the timer is
		// started only from send().
		mc = new MyCountDownTimer(30000, 1000);
	}

	/**
	 * 视图初始化
	 */
	private void initView() {
		// A missing extra becomes "", so the equals checks below never see null; any value other
		// than "register" or "frogetpass" is treated as the phone-change flow.
		task = (getIntent().getStringExtra("task") == null ? "" : getIntent().getStringExtra("task"));
		phonenumber = (EditText) findViewById(com.galnotia.jnxb.R.id.phonenumber);
		sms = (EditText) findViewById(com.galnotia.jnxb.R.id.sms);
		sendsms = (Button) findViewById(com.galnotia.jnxb.R.id.sendsms);
		next = (Button) findViewById(com.galnotia.jnxb.R.id.next);
		tv_title = (TextView) findViewById(com.galnotia.jnxb.R.id.tv_title);
		sendsms.setOnClickListener(this);
		next.setOnClickListener(this);
		if (task.equals("register")) {
			next.setText("下一步");
			tv_title.setText("手机验证（注册）");
		} else if (task.equals("frogetpass")) {
			next.setText("下一步");
			tv_title.setText("手机验证（修改密码）");
		} else {
			tv_title.setText("手机验证（修改手机号码）");
			next.setText("完成");
		}
		// Both buttons start disabled: send waits for a valid number, and next waits until a code
		// has been requested.
		setButtonAble(sendsms, false);
		setButtonAble(next, false);

		phonenumber.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {
				// Re-evaluated after every edit: enabled only when no countdown is running and the
				// text has 11 characters.
				setButtonAble(sendsms, !isRunSMS&&verificationPhone(s.toString()));
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Read again on every click, so the success handler later uses the number that was in the
		// field at the most recent click.
		phoneStr = phonenumber.getText().toString();
		switch (v.getId()) {
		case com.galnotia.jnxb.R.id.sendsms:
			send();
			break;
		case com.galnotia.jnxb.R.id.next:
			String code = sms.getText().toString();
			if(!TextUtils.isEmpty(code)){
				// Country code 86 is sent with the number; the outcome comes back later through
				// the EventHandler, not from this call.
				SMSSDK.submitVerificationCode("86", phoneStr, code);
			}else{
				Toast.makeText(this,"请输入验证码", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	private void send() {
		// With the debug flag set, no SMS is sent and the flow continues as after a successful
		// code submit, except that "username" is not stored.
		if (staticParameter.Debuging_sms) {
			if (task.equals("register") || task.equals("frogetpass")) {
				Intent intent = new Intent(this, RegisterActivity.class);
				intent.putExtra("phonestr", phoneStr);
				intent.putExtra("task", task);
				startActivityForResult(intent, 0);
			} else {
				Intent intent = new Intent();
				intent.putExtra("phoneStr", phoneStr);
				setResult(RESULT_OK, intent);
				finish();
			}
		} else {
			// The countdown starts before the request goes out, and its first tick disables the
			// send button whatever the request's outcome.
			mc.start();
			setButtonAble(next, true);
			SMSSDK.getVerificationCode("86", phoneStr);
			sms.requestFocus();
		}
	}

	// eventHandler wait for the gain of sms
	// eventHandler used to get feedback
	private void initSMS() {
		SMSSDK.initSDK(this, APPKEY, APPSECRET);
		// Views are not touched here; the event, result code and payload are packed into arg1,
		// arg2 and obj and posted to handler, which does the UI work.
		eh = new EventHandler() {
			@Override
			public void afterEvent(int event, int result, Object data) {
				Message msg = new Message();
				msg.arg1 = event;
				msg.arg2 = result;
				msg.obj = data;
				handler.sendMessage(msg);
			}
		};
		SMSSDK.registerEventHandler(eh);
	}

	/**
	 * Created in a field initializer, so it is bound to the looper of the thread that constructs
	 * the activity, and handleMessage runs there.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int event = msg.arg1;
			int result = msg.arg2;
			Object data = msg.obj;
			LogUtil.showLog_e("event", "event=" + event);
			// Only -1 is treated as success; any other result takes the failure branch, where data
			// is cast to Throwable.
			if (result == -1) {
				// 成功后的回调模块
				// 3: 验证码提交成功
				if (event == 3) {
					if (task.equals("register") || task.equals("frogetpass")) {
						// The verified number is stored as "username" before moving on, in both
						// the register/reset and phone-change branches.
						LocalUserInfo.getInstance(SMSVerificationActivity.this).setUserInfo("username", phoneStr);
						Intent intent = new Intent(SMSVerificationActivity.this, RegisterActivity.class);
						intent.putExtra("phonestr", phoneStr);
						intent.putExtra("task", task);
						startActivityForResult(intent, 0);
					} else {
						LocalUserInfo.getInstance(SMSVerificationActivity.this).setUserInfo("username", phoneStr);
						Intent intent = new Intent();
						intent.putExtra("phoneStr", phoneStr);
						setResult(RESULT_OK, intent);
						finish();
					}
				} else if (event == 2) {
					// 2: 验证码已发送
					Toast.makeText(getApplicationContext(), "验证码已经发送", Toast.LENGTH_SHORT).show();
				}
			} else {
				((Throwable) data).printStackTrace();
				int resId = R.getStringRes(SMSVerificationActivity.this, "smssdk_network_error");
				Toast.makeText(SMSVerificationActivity.this, "验证码错误", Toast.LENGTH_SHORT).show();
				// A second toast with the SDK's network-error text follows the generic one, but
				// only when its resource id is positive.
				if (resId > 0) {
					Toast.makeText(SMSVerificationActivity.this, resId, Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any non-null result is passed on as RESULT_OK whatever resultCode was, and this screen
		// closes so the caller receives it directly.
		if (data != null) {
			setResult(RESULT_OK, data);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		// 页面关闭后不再接收短信事件
		SMSSDK.unregisterEventHandler(eh);
		super.onDestroy();
	}

	@Override
	public void back(View view) {
		finish();
	}

	// 30 second count down class
	class MyCountDownTimer extends CountDownTimer {

		public MyCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Clearing the flag lets the phone watcher enable the button again on later edits.
			isRunSMS=false;
			sendsms.setText("重新发送");
			setButtonAble(sendsms, true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Shows whole seconds left by integer division; for example, 29500 ms left displays
			// 重新发送(29).
			sendsms.setText("重新发送(" + millisUntilFinished / 1000 + ")");
			isRunSMS=true;
			setButtonAble(sendsms, false);
		}
	}

	/**
	 * 验证手机格式
	 */
	public boolean verificationPhone(String mobiles) {
		// Only the length is checked: any 11-character string passes, whatever its characters.
		if (mobiles.length() == 11) {
			return true;
		}
		return false;
	}

	private void setButtonAble(Button button, boolean clickAble) {
		// Clickability and look change together; a disabled button gets a flat colour instead of
		// the drawable background.
		button.setClickable(clickAble);
		if (clickAble) {
			button.setBackgroundResource(com.galnotia.jnxb.R.drawable.button_login_bg);
		} else {
			button.setBackgroundColor(getResources().getColor(com.galnotia.jnxb.R.color.btn_login_normal));
		}
	}
}
