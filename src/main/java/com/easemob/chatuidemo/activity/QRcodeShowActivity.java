/*
 * Shows the signed-in user's ID as text and as a 350-pixel QR code, and closes itself when the ID
 * is empty or encoding fails.
 */
package com.easemob.chatuidemo.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.lennon.util.LocalUserInfo;
import com.google.zxing.WriterException;
import com.galnotia.jnxb.R;
import com.zxing.encoding.EncodingHandler;

public class QRcodeShowActivity extends BaseActivity implements
		View.OnClickListener {
	private String easemobId;
	private TextView easemob_id;
	private ImageView qr_image;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_qr);
		// Read once on creation; the label and the QR code both use this value.
		easemobId = LocalUserInfo.getInstance(this).getUserInfo("easemobId");
		// Views are bound first so that initData can put the bitmap into qr_image.
		initView();
		initData();
		
	}

	private void initData() {
		try {
			// 如果不为空 显示二维码，否则显示提示，并返回上一界面
			if (!easemobId.equals("")) {
				Bitmap qrCodeBitmap = EncodingHandler.createQRCode(easemobId,
						350);
				qr_image.setImageBitmap(qrCodeBitmap);
			} else {
				Toast.makeText(this, "无法生成二维码", Toast.LENGTH_SHORT).show();
				finish();
			}

		} catch (WriterException e) {
			// An encoding failure closes the screen with no message.
			finish();
			e.printStackTrace();
		}

	}

	private void initView() {
		qr_image = (ImageView) findViewById(R.id.qr_image);
		easemob_id = (TextView) findViewById(R.id.easemob_id);
		easemob_id.setText(easemobId);

	}

	
	/**
	 * No view of this screen is handled here; the switch has no cases.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		}

	}

	@Override
	public void back(View v) {
		finish();

	}

}
