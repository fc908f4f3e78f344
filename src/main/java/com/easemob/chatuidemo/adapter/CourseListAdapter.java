/*
 * Shows course JSON objects as list rows. Each row fills a cached set of views from the object at
 * its position, and tapping the row opens ShowCourseInfoActivity with the whole object passed as a
 * string. The constructor keeps the caller's list itself rather than a copy, so the count and the
 * rows follow later changes to it once the adapter is notified. Missing text fields show as "--"
 * through formatString. A row shows either the course photo, loaded through LoadUserAvatar, or the
 * first character of the skill name in its place.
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

import com.easemob.chatuidemo.activity.ShowCourseInfoActivity;
import com.easemob.lennon.tool.net.LoadUserAvatar;
import com.easemob.lennon.tool.view.ImageTools;
import com.easemob.lennon.tools.staticParameter;
import com.galnotia.jnxb.R;

import java.util.List;

import org.json.JSONObject;

public class CourseListAdapter extends BaseAdapter{

	/**
	 * Created on the first getView call and reused for every later row.
	 */
	public LayoutInflater inflater = null;
	private Context context;
	/**
	 * Rows read this list by position, and the caller shares it.
	 */
	List<JSONObject> jsonList;
	/**
	 * showUserAvatar replaces this with a new loader on every call.
	 */
	private LoadUserAvatar avatarLoader;
	
	public CourseListAdapter(Context context,List<JSONObject> jsonlist) {
		this.context = context;
		jsonList=jsonlist;
	}

	@Override
	public int getCount() {
		return jsonList.size();
	}

	@Override
	public Object getItem(int position) {
		// Always null, so row data is read from jsonList by position instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (inflater == null) {
			inflater = LayoutInflater.from(context);
		}
		Holder h;
		// A new row inflates its layout and looks up its views once, keeping them in a Holder
		// stored as the tag. A recycled row takes the Holder back from its tag.
		if (convertView == null) {
			h = new Holder();
			convertView = inflater.inflate(R.layout.item_courselist, null);
			h.course_list = (LinearLayout) convertView.findViewById(R.id.course_list);
			h.course_image = (ImageView) convertView.findViewById(R.id.course_image);
			h.course_namehour = (TextView) convertView.findViewById(R.id.course_namehour);
			h.skillName = (TextView) convertView.findViewById(R.id.skillname);
			h.skillTime = (TextView) convertView.findViewById(R.id.skilltime);
			h.skillPlace = (TextView) convertView.findViewById(R.id.skillplace);
			h.courintro= (TextView) convertView.findViewById(R.id.courintro);
			h.username = (TextView) convertView.findViewById(R.id.username);
			convertView.setTag(h);
		} else {
			h = (Holder) convertView.getTag();
		}
		// The listener is set again on every bind and replaces the one from the row's previous
		// position, so a recycled row opens the course it now shows.
		h.course_list.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ShowCourseInfoActivity.class);
				intent.putExtra("coursejson", jsonList.get(position).toString());
				context.startActivity(intent);	
			}
		});
		
		// formatString turns an empty name into "--", so the substring below always has a
		// character to take. With no name the placeholder shows "-".
		String skillNamestr = formatString(position, "skillName");
		// first character of the skill name stands in when there is no photo
		String courseImage = skillNamestr.substring(0, 1);
		// The consumption note is appended straight after the time with no separator. A missing
		// time and note give "--".
		String skillTimestr = formatString(position, "courseTime")+jsonList.get(position).optString("consumptionExplain");
		// Province and city are joined with no separator. When both are missing the result is an
		// empty string, not "--".
		String skillPlacestr = jsonList.get(position).optString("courseProvince")+jsonList.get(position).optString("courseCity");
		String courPhotostr = jsonList.get(position).optString("photo");
		String username = jsonList.get(position).optString("courseMaster");
		String courintrostr = formatString(position, "courseIntro");
		// Each branch sets the visibility of both views, so a recycled row does not keep the image
		// or letter state of an earlier item.
		if (TextUtils.isEmpty(courPhotostr)) {
			h.course_image.setVisibility(View.GONE);
			h.course_namehour.setVisibility(View.VISIBLE);
			h.course_namehour.setText(courseImage);
		}else {
			h.course_image.setVisibility(View.VISIBLE);
			h.course_namehour.setVisibility(View.GONE);
			showUserAvatar(h.course_image, courPhotostr);
		}
		h.skillName.setText(skillNamestr);
		// The master's name appears in parentheses only when present, otherwise the text is
		// cleared.
		h.username.setText(TextUtils.isEmpty(username) ? "" : "(" + username + ")" );
		h.courintro.setText(courintrostr);
		h.skillTime.setText("时间说明："+skillTimestr);
		h.skillPlace.setText("上课地点："+skillPlacestr);
		return convertView;
	}
	
	/**
	 * optString gives "" for a missing key, and that becomes "--". The position must be within
	 * jsonList.
	 */
	public String formatString(final int position, String key){
		String str = jsonList.get(position).optString(key);
		if(TextUtils.isEmpty(str)){
			str = "--";
		}
		return str;
	}
	
	
	/**
	 * First shows the default avatar scaled to 80x80 and rounded with radius 10. It then tags the
	 * view with the URL and asks the loader for the image. A bitmap returned at once replaces the
	 * placeholder; otherwise the callback sets it when the download ends.
	 */
	private void showUserAvatar(ImageView iamgeView, String avatar) {

		avatarLoader = new LoadUserAvatar(context,
				staticParameter.imagePath, LoadUserAvatar.IN);

		iamgeView.setImageBitmap(ImageTools.getRoundedCornerBitmap(
				ImageTools.zoomDrawable(context.getResources()
						.getDrawable(R.drawable.default_useravatar), 80, 80),
				10.0f));
		if (!TextUtils.isEmpty(avatar)) {
			final String url_avatar = avatar;
			// The callback compares this tag by reference, so only this exact String instance
			// matches. A later bind with another URL makes a late download skip the view.
			iamgeView.setTag(url_avatar);

			if (url_avatar == null || url_avatar.equals("")) {
				return;
			}
			Bitmap bitmap= avatarLoader.loadImage(iamgeView, url_avatar,
					new LoadUserAvatar.ImageDownloadedCallBack() {

						@Override
						public void onImageDownloaded(ImageView imageView,
								Bitmap bitmap) {
							// skip if the view has since been bound to another image
							if (imageView.getTag() == url_avatar) {

									imageView.setImageBitmap(ImageTools
											.getRoundedCornerBitmap(bitmap, 10.0f));

							}
						}
					});
			// A non-null result is shown at once, with the same 10.0f rounding as the callback.
			if (bitmap != null) {
				iamgeView.setImageBitmap(ImageTools
						.getRoundedCornerBitmap(bitmap, 10.0f));
			}
		}
	}
	/**
	 * View references cached once per inflated row.
	 */
	private class Holder{
		public LinearLayout course_list;
		public ImageView course_image;
		public TextView course_namehour,skillName,skillTime,skillPlace,courintro,username;
	}

}
