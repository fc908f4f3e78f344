/*
 * Shows records that pair a course with a user, built from a JSONArray that the constructor copies
 * into its own list. Each row has three tap targets. The user area opens UserInfoActivity with
 * "toChatUsername". The message view opens ChatActivity with "userId". The course area opens
 * ShowCourseInfoActivity with a JSON object that holds only the course id. The user id comes from
 * "courseUserName", and both user actions need it to be six characters long. Dates of eight
 * characters are rewritten as year, month and day.
 */
package com.easemob.chatuidemo.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chatuidemo.activity.ChatActivity;
import com.easemob.chatuidemo.activity.ShowCourseInfoActivity;
import com.easemob.chatuidemo.activity.UserInfoActivity;
import com.galnotia.jnxb.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReCourseListAdapter extends BaseAdapter{

	public LayoutInflater inflater = null;
	private Context context;
	/**
	 * Filled once by getJsonList; elements added to the array later do not appear.
	 */
	private List<JSONObject> jsonList;
	
	public ReCourseListAdapter(Context context,JSONArray jsonList) {
		this.context = context;
		getJsonList(jsonList);
	}

	/**
	 * Copies each element in order. If reading one throws JSONException, the copy stops there and
	 * the list keeps the elements read so far.
	 */
	private void getJsonList(JSONArray jsonArray){
		jsonList = new ArrayList<JSONObject>();
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				jsonList.add((JSONObject) jsonArray.get(i));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if (inflater == null) {
			inflater = LayoutInflater.from(context);
		}
		Holder h;
		// Views are looked up once per inflated row and kept in a Holder tag; recycled rows reuse
		// it.
		if (convertView == null) {
			h = new Holder();
			convertView = inflater.inflate(R.layout.item_reuserist, null);
			h.user = (LinearLayout) convertView.findViewById(R.id.user);
			h.course = (LinearLayout) convertView.findViewById(R.id.course);
			h.user_name = (TextView) convertView.findViewById(R.id.user_name);
			h.course_time = (TextView) convertView.findViewById(R.id.course_time);
			h.user_id = (TextView) convertView.findViewById(R.id.user_id);
			h.course_name = (TextView) convertView.findViewById(R.id.course_name);
			h.message = (TextView) convertView.findViewById(R.id.message);	
			convertView.setTag(h);
		} else {
			h = (Holder) convertView.getTag();
		}
		final String courseName = formatString(position, "courseName");
		final String courseId = formatString(position, "courseId");
		// A missing value becomes "--", whose length of 2 fails the six-character checks in both
		// user actions.
		final String userId = formatString(position, "courseUserName");
		String nickname = jsonList.get(position).optString("nickname");
		String coursTime = formatString(position, "coursTime");
		// The three listeners are set again on each bind, so a recycled row acts on the record it
		// now shows.
		h.user.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// valid user ids are six characters long
				if (userId.length()!=6) {
					Toast.makeText(context, "用户ID错误，无法查看用户信息" , Toast.LENGTH_SHORT).show();
				}else {
					Intent intent = new Intent(context, UserInfoActivity.class);
					intent.putExtra("toChatUsername", userId);
					context.startActivity(intent);	
				}
				
			}
		});
		h.message.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (userId.length()!=6) {
					Toast.makeText(context, "用户ID错误，无法对话" , Toast.LENGTH_SHORT).show();
				}else {
					Intent intent = new Intent(context, ChatActivity.class);
					intent.putExtra("userId", userId);
					context.startActivity(intent);	
				}
				
			}
		});
		h.course.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The course id is shown as a short toast before the course screen opens.
				Toast.makeText(context, courseId , Toast.LENGTH_SHORT).show();
				try {
					// Only the id is sent, unlike CourseListAdapter, which passes the whole course
					// object.
					JSONObject json = new JSONObject();
					json.put("id", courseId);
					Intent intent = new Intent(context, ShowCourseInfoActivity.class);
					intent.putExtra("coursejson", json.toString());
					context.startActivity(intent);	
				} catch (JSONException e) {
					Toast.makeText(context, "课程ID错误，无法查看课程信息" , Toast.LENGTH_SHORT).show();
				}
			}
		});
		// user_id is filled only when a nickname exists; without one the id is shown as the name.
		if (TextUtils.isEmpty(nickname)) {
			h.user_name.setText(userId);
			h.user_id.setText("");
		}else {
			h.user_name.setText(nickname);
			h.user_id.setText("("+userId+")");
		}
		h.course_name.setText(courseName);
		// coursTime is "--" when missing, and formatTime passes that through unchanged.
		h.course_time.setText(formatTime(coursTime));

		return convertView;
	}
	
	/**
	 * optString gives "" for a missing key, and that becomes "--". The position must be within
	 * jsonList.
	 */
	private String formatString(final int position,String key){
		String str = jsonList.get(position).optString(key);
		if(TextUtils.isEmpty(str)){
			str = "--";
		}
		return str;
	}
	
	// turns yyyyMMdd into a Chinese date, other values pass through
	private String formatTime(String formtime){
		// Only the length is checked, not the digits. For example, "12345678" becomes
		// "1234年56月78日", while "--" or any other length is returned unchanged.
		String s_time;
		
		if (formtime.length()==8) {
			s_time =formtime.substring(0, 4)+"年"+formtime.substring(4, 6)+"月"+formtime.substring(6, 8)+"日";
		}else {
			s_time=formtime;
		}
		return s_time;
	}
	
	/**
	 * Row view references cached once per inflated layout.
	 */
	private class Holder{
		public LinearLayout user,course;
		public TextView user_name,course_time,user_id,course_name,message;
	}

}
