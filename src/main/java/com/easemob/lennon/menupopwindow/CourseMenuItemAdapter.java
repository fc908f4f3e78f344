/*
 * Turns a list of Course objects into a single-choice menu for an AdapterView. Each row is a
 * padded TextView that shows the course name and uses either the selected or the normal background
 * resource. A click records that row as selected, redraws every row through notifyDataSetChanged
 * and only then calls the optional listener, so the highlight has already moved when the listener
 * runs. setSelectedPositionNoNotify replaces the data and the selection without redrawing, so its
 * caller must start a refresh itself.
 */
package com.easemob.lennon.menupopwindow;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 课程菜单列表适配器
 */
public class CourseMenuItemAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<Course> list;
	private int selectedBackground;// 选中项背景
	private int normalBackground;// 普通项背景
	private float textSize = 15;
	/**
	 * -1 matches no position, so no row is highlighted until a click or
	 * setSelectedPositionNoNotify sets one.
	 */
	private int selectedPosition = -1;
	private OnItemClickListener onItemClickListener;

	public interface OnItemClickListener {
		void onItemClick(View view, int position);
	}

	public CourseMenuItemAdapter(Context context, ArrayList<Course> list, int selectedBackground, int normalBackground) {
		this.context = context;
		this.list = list;
		this.selectedBackground = selectedBackground;
		this.normalBackground = normalBackground;
	}

	public void setTextSize(float textSize) {
		this.textSize = textSize;
	}

	/**
	 * 设置选中项和数据，不刷新列表
	 */
	public void setSelectedPositionNoNotify(int position, ArrayList<Course> list) {
		this.selectedPosition = position;
		this.list = list;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.onItemClickListener = listener;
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		TextView tv = (TextView) convertView;
		if (tv == null) {
			tv = new TextView(context);
			// 12dp converted to pixels, so at density 2.0 this is 24 px. Only new views get this
			// setup, while recycled ones keep the padding and gravity they already have.
			int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
			tv.setPadding(pad, pad, pad, pad);
			tv.setGravity(Gravity.CENTER_VERTICAL);
		}
		tv.setTextSize(textSize);
		tv.setText(list.get(position).getName());
		// Set on every call because convertView may be a recycled row that was highlighted while
		// it showed another position.
		tv.setBackgroundResource(position == selectedPosition ? selectedBackground : normalBackground);
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// position is the final parameter captured when this row was bound, so a recycled
				// row reports its current position.
				selectedPosition = position;
				notifyDataSetChanged();
				if (onItemClickListener != null) {
					onItemClickListener.onItemClick(v, position);
				}
			}
		});
		return tv;
	}
}
