/*
 * Shows a JSONArray of user objects as list rows with a display name and a rounded avatar. getView
 * reuses rows through the Holder kept in each row's tag. It reads username, nickname and photo
 * from the row's object into fields shared across calls, then passes the photo to showUserAvatar.
 * That method resets the image to a default and starts a load whose callback only applies if the
 * view still carries that photo string as its tag. A null array gives an empty list.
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
import com.easemob.lennon.tool.view.ImageTools;
import com.easemob.lennon.tools.staticParameter;
import com.galnotia.jnxb.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegistraTionAdapter extends BaseAdapter {
	private Context sContext;
	private JSONArray registraTionList;
	private LayoutInflater mInflater;

	public RegistraTionAdapter(Context context, JSONArray list) {
		sContext = context;
		registraTionList = list;
		mInflater = LayoutInflater.from(sContext);
	}

	@Override
	public int getCount() {
		// A null array counts as empty, so the list shows no rows instead of failing.
		return registraTionList == null ? 0 : registraTionList.length();
	}

	@Override
	public Object getItem(int position) {
		if (registraTionList != null) {
			try {
				// Returns the raw element; a JSONException from the lookup is printed and the
				// method then returns null.
				return registraTionList.get(position);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder h;
		// A row is inflated only when there is none to recycle; the Holder stored as its tag saves
		// repeated findViewById calls on reuse.
		if (convertView == null) {
			h = new Holder();
			convertView = mInflater.inflate(R.layout.item_registra_course,
					null);
			h.name = (TextView) convertView.findViewById(R.id.rc_name);
			h.imageview = (ImageView) convertView.findViewById(R.id.rc_image);
			convertView.setTag(h);
		} else {
			h = (Holder) convertView.getTag();
		}
		try {
			// The values land in fields shared across calls; each call overwrites them before the
			// name and avatar below read them.
			json = registraTionList.getJSONObject(position);
			id = json.optString("username");
			ncName = json.optString("nickname");
			photo = json.optString("photo");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// A nickname wins when both values are present, and with no nickname the username is
		// shown. "--" appears only when a nickname exists but the username is empty: nickname
		// "Amy" with username "" gives "--".
		h.name.setText(TextUtils.isEmpty(ncName) ? id : TextUtils.isEmpty(id)?"--":ncName);
		showUserAvatar(h.imageview, photo);
		return convertView;
	}

	String id, ncName, photo;
	JSONObject json;

	private class Holder {
		public TextView name;
		public ImageView imageview;
	}

	private LoadUserAvatar avatarLoader;

	private void showUserAvatar(ImageView iamgeView, String avatar) {
		// A new loader is built on every call, pointed at the image directory with the small size
		// option.
		avatarLoader = new LoadUserAvatar(sContext, staticParameter.imagePath,
				LoadUserAvatar.SMALL);
		// The default avatar is set and the tag cleared first, so a recycled row never keeps the
		// previous user's picture, nor gets it late, while the new one loads.
		iamgeView
				.setImageBitmap(ImageTools.getRoundedCornerBitmap(ImageTools
						.zoomDrawable(sContext.getResources().getDrawable(
								R.drawable.default_useravatar), 50, 50), 10));
		iamgeView.setTag(null);
		if (!TextUtils.isEmpty(avatar)) {
			final String url_avatar = avatar;
			// The URL string becomes the view's tag, so the callback can tell whether this view
			// has since been bound to another row.
			iamgeView.setTag(url_avatar);
			if (url_avatar != null && !url_avatar.equals("")) {
				Bitmap bitmap = avatarLoader.loadImage(iamgeView, url_avatar,
						new LoadUserAvatar.ImageDownloadedCallBack() {

							@Override
							public void onImageDownloaded(ImageView imageView,
									Bitmap bitmap) {
								// This is a reference comparison, so only the exact string object
								// tagged above matches. A view re-bound in the meantime keeps its
								// newer image.
								if (imageView.getTag() == url_avatar) {
									imageView
											.setImageBitmap(ImageTools
													.getRoundedCornerBitmap(
															ImageTools
																	.zoomBitmap(
																			bitmap,
																			80,
																			80),
															10));
								}

							}
						});

				// A non-null return is shown at once, scaled to 80x80 with corner radius 10, the
				// same treatment the callback applies.
				if (bitmap != null) {
					iamgeView
							.setImageBitmap(ImageTools.getRoundedCornerBitmap(
									ImageTools.zoomBitmap(bitmap, 80, 80), 10));
				}
			}
		}
	}
}
