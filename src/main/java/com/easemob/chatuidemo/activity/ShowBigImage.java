/*
 * Full-screen viewer for the image named by the "imagePath" extra. The default avatar is set first
 * so something shows while loading or when the path is empty. LoadUserAvatar, using the BIG size
 * and the app image folder, then either returns a bitmap at once or reports it later through the
 * callback. Tapping the image closes the page.
 */
package com.easemob.chatuidemo.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.easemob.lennon.tool.net.LoadUserAvatar;
import com.easemob.lennon.tools.staticParameter;
import com.galnotia.jnxb.R;

/**
 * 显示大图（extra "imagePath" 为图片地址），取不到时显示默认头像，点击关闭
 */
public class ShowBigImage extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_big_image);
		ImageView image = (ImageView) findViewById(R.id.big_image);
		image.setImageResource(R.drawable.default_useravatar);
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		String path = getIntent().getStringExtra("imagePath");
		if (!TextUtils.isEmpty(path)) {
			// staticParameter.imagePath is set in DemoApplication.onCreate, so that folder is what
			// the loader receives here.
			LoadUserAvatar loader = new LoadUserAvatar(this, staticParameter.imagePath, LoadUserAvatar.BIG);
			Bitmap bitmap = loader.loadImage(image, path, new LoadUserAvatar.ImageDownloadedCallBack() {
				@Override
				public void onImageDownloaded(ImageView imageView, Bitmap bitmap) {
					imageView.setImageBitmap(bitmap);
				}
			});
			// A bitmap returned right away is shown at once; otherwise the default stays until the
			// callback supplies one.
			if (bitmap != null)
				image.setImageBitmap(bitmap);
		}
	}
}
