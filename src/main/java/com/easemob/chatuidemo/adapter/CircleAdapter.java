/*
 * Adapter for circle posts held as JSONObjects, each row showing "text" and the image at
 * "imageurl". One LoadUserAvatar with the IN size serves all rows. getView resets the image to the
 * default avatar and tags the view with its URL before loading. The download callback applies the
 * bitmap only if the tag still equals that URL, so a recycled row never shows an image meant for
 * an earlier position.
 */
package com.easemob.chatuidemo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.lennon.tool.net.LoadUserAvatar;
import com.easemob.lennon.tools.staticParameter;
import com.galnotia.jnxb.R;

import java.util.List;

import org.json.JSONObject;

/**
 * 圈子列表：每行一段文字（"text"）和一张图片（"imageurl"）
 */
public class CircleAdapter extends BaseAdapter {

	private Context context;
	/**
	 * The caller's list is used directly, so a caller that changes it must call
	 * notifyDataSetChanged.
	 */
	private List<JSONObject> list;
	private LoadUserAvatar avatarLoader;

	public CircleAdapter(Context context, List<JSONObject> list) {
		this.context = context;
		this.list = list;
		avatarLoader = new LoadUserAvatar(context, staticParameter.imagePath, LoadUserAvatar.IN);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is the id, so ids change when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.row_circle, parent, false);
		}
		((TextView) convertView.findViewById(R.id.row_circle_text)).setText(list.get(position).optString("text"));
		ImageView image = (ImageView) convertView.findViewById(R.id.row_circle_image);
		final String url = list.get(position).optString("imageurl");
		// 先显示默认头像，图片下载完成且该行没有被复用时再换上
		image.setImageResource(R.drawable.default_useravatar);
		// The tag is set even for an empty URL, so a late callback for the row's previous URL no
		// longer matches and is dropped.
		image.setTag(url);
		if (!TextUtils.isEmpty(url)) {
			Bitmap bitmap = avatarLoader.loadImage(image, url, new LoadUserAvatar.ImageDownloadedCallBack() {
				@Override
				public void onImageDownloaded(ImageView imageView, Bitmap bitmap) {
					if (url.equals(imageView.getTag()))
						imageView.setImageBitmap(bitmap);
				}
			});
			// A bitmap returned right away belongs to this call, so it is applied without the tag
			// check.
			if (bitmap != null)
				image.setImageBitmap(bitmap);
		}
		return convertView;
	}
}
