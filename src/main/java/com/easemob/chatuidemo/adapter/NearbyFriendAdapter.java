/*
 * Shows nearby users from JSON objects as list rows: avatar, name, gender badge, age, a distance
 * and time-gap line, and wanted and offered skills. Tapping a row opens UserInfoActivity with the
 * whole object under "user". The list from the constructor is kept as given, so rows follow the
 * caller's changes once notified. Text from formatString shows "--" for missing values. Avatars go
 * through LoadUserAvatar, with a view tag deciding whether a finished download still belongs to
 * the row.
 */
package com.easemob.chatuidemo.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.chatuidemo.activity.UserInfoActivity;
import com.easemob.lennon.tool.net.LoadUserAvatar;
import com.easemob.lennon.tool.view.ImageTools;
import com.easemob.lennon.tools.staticParameter;
import com.galnotia.jnxb.R;

import java.util.List;

import org.json.JSONObject;

public class NearbyFriendAdapter extends BaseAdapter{

	public LayoutInflater inflater = null;
	private Context context;
	/**
	 * Shared with the caller and read by position.
	 */
	List<JSONObject> jsonList;
	private LoadUserAvatar avatarLoader;
	
	public NearbyFriendAdapter(Context context,List<JSONObject> jsonlist) {
		this.context = context;
		jsonList=jsonlist;
	}

	@Override
	public int getCount() {
		return jsonList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Created on first use and reused for every later row.
		if (inflater == null) {
			inflater = LayoutInflater.from(context);
		}
		Holder h;
		// Views are looked up once per inflated row and kept in a Holder tag; recycled rows reuse
		// it.
		if (convertView == null) {
			h = new Holder();
			convertView = inflater.inflate(R.layout.item_nearbyfriend, null);
			h.gender_back = (LinearLayout) convertView.findViewById(R.id.gender_back);
			h.nearby_image = (ImageView) convertView.findViewById(R.id.nearby_image);
			h.gender = (ImageView) convertView.findViewById(R.id.gender);
			h.name = (TextView) convertView.findViewById(R.id.name);
			h.age = (TextView) convertView.findViewById(R.id.age);
			h.info = (TextView) convertView.findViewById(R.id.info);
			h.wantCourse = (TextView) convertView.findViewById(R.id.wantCourse);
			h.provideCourse = (TextView) convertView.findViewById(R.id.provideCourse);
			convertView.setTag(h);
		} else {
			h = (Holder) convertView.getTag();
		}
		
		// s is the easemobId, or "--" when missing, and serves as the shown name when there is no
		// nickname.
		final String s = formatString(position, "easemobId");
		String snearby_image = jsonList.get(position).optString("photo");
		String sname = jsonList.get(position).optString("nickname");
		String ssex_image =jsonList.get(position).optString("gender");
		String sage = jsonList.get(position).optString("age");
		// For example, a distance of "1.2km" and an empty timeGap give "1.2km | --".
		String sinfo = formatString(position, "distance")+" | "+formatString(position, "timeGap");
		String swantCourse = formatString(position, "wantSkill");
		String sprovideCourse = formatString(position, "provideSkill");
		
		// Called even with an empty photo, so the row still gets the placeholder and a cleared
		// tag.
		showUserAvatar(h.nearby_image, snearby_image);
		h.name.setText(!TextUtils.isEmpty(sname) ? sname :s);
		// "1" is male, "2" is female
		h.gender_back.setVisibility(View.VISIBLE);
		// The badge was made visible just before this check, so a recycled row hidden for an
		// earlier item shows again. Any value other than "1" or "2", including empty, hides it.
		if (ssex_image.equals("1") ) {
			h.gender_back.setBackgroundResource(R.drawable.back_nan);
			h.gender.setBackgroundResource(R.drawable.nan);
		}else if (ssex_image.equals("2")) {
			h.gender_back.setBackgroundResource(R.drawable.back_nv);
			h.gender.setBackgroundResource(R.drawable.nv);
		}else {
			h.gender_back.setVisibility(View.GONE);
		}
		h.info.setText(sinfo);
		// Uses optString directly, so a missing age shows as empty text rather than "--".
		h.age.setText(sage);
		h.wantCourse.setText(swantCourse);
		h.provideCourse.setText(sprovideCourse);
		// The whole row is the tap target, rebound on each call so it opens the user now shown.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context, UserInfoActivity.class);
				intent.putExtra("user", jsonList.get(position).toString());
				context.startActivity(intent);	
			}
		});

		return convertView;
	}
	
	public String formatString(final int position, String key){
		String str = jsonList.get(position).optString(key);
		// optString yields "" for a missing key, which is replaced by "--".
		if(str.isEmpty()){
			str = "--";
		}
		return str;
	}
	
	
	  private void showUserAvatar(ImageView iamgeView, String avatar) {
	        // A fresh SMALL-mode loader is made for every row bind.
	        avatarLoader = new LoadUserAvatar(context, staticParameter.imagePath, LoadUserAvatar.SMALL);
	        // The placeholder is scaled to 50x50, while downloaded images below are scaled to
	        // 80x80.
	        iamgeView.setImageBitmap(ImageTools.getRoundedCornerBitmap(ImageTools.zoomDrawable(context.getResources().getDrawable(R.drawable.default_useravatar), 
	        		50,50), 10.0f));
	        iamgeView.setTag(null);// 没有头像时，之前用户的头像下载完成后也不再显示
	        if(!TextUtils.isEmpty(avatar)){
	            final String url_avatar = avatar;
	            // The callback checks this tag by reference, so only the String set in this call
	            // matches. A later bind with another URL, or with none, makes an earlier download
	            // leave the view alone.
	            iamgeView.setTag(url_avatar);
	            if (url_avatar == null || url_avatar.equals("")) {
	                return;
	            }
	            Bitmap bitmap = avatarLoader.loadImage(iamgeView, url_avatar,
	                    new LoadUserAvatar.ImageDownloadedCallBack() {

	                        @Override
	                        public void onImageDownloaded(ImageView imageView,
	                                Bitmap bitmap) {
	                            // skip if the view has since been bound to another image
	                            if (imageView.getTag() == url_avatar) {

	                                // The downloaded bitmap is scaled to 80x80 and then rounded
	                                // with radius 10.
	                                imageView.setImageBitmap(ImageTools.getRoundedCornerBitmap(
	               		        		ImageTools.zoomBitmap(
	          		        					bitmap, 80, 80), 10.0f));

	                            }
	                        }
	                    });
	            // A bitmap returned at once is shown immediately with the same scaling and
	            // rounding.
	            if (bitmap != null) {
	            	  iamgeView.setImageBitmap(ImageTools.getRoundedCornerBitmap(
	 		        		ImageTools.zoomBitmap(
	    		        					bitmap, 80, 80), 10.0f));
	            }

	        }
	    }

	/**
	 * Row view references cached once per inflated layout.
	 */
	private class Holder{
		public LinearLayout gender_back;
		public ImageView nearby_image,gender;
		public TextView name,age,info,wantCourse,provideCourse;
	}

}
