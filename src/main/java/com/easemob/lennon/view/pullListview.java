/*
 * Shows a footer row at the end of the list and, once the user scrolls to the bottom and the list
 * comes to rest, asks a registered listener to load more. onScroll records the visible range,
 * onScrollStateChanged checks it, and stop() must be called when loading finishes to hide the
 * footer and allow another trigger.
 */
package com.easemob.lennon.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.galnotia.jnxb.R;

public class pullListview extends ListView implements AbsListView.OnScrollListener {
	View view;

	public pullListview(Context context) {
		super(context);
		initView(context);
	}

	public pullListview(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public pullListview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		view = LayoutInflater.from(context).inflate(R.layout.row_pulllist, null);
		// The footer stays in the list, but its inner layout is hidden until a load starts.
		view.findViewById(R.id.layout).setVisibility(View.GONE);
		addFooterView(view);
		setOnScrollListener(this);
	}

	private loadListener loadListener;
	private int lastVisibleItem, totalItemCount;
	private boolean isLoad=false;//防止重复加载

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// With ten rows plus the footer the total is 11, so first item 8 with 3 visible gives 11
		// and the check passes.
		if (lastVisibleItem == totalItemCount && scrollState == OnScrollListener.SCROLL_STATE_IDLE && !isLoad) {
			isLoad=true;
			view.findViewById(R.id.layout).setVisibility(View.VISIBLE);
		loadListener.load();
		}

	}
	
	public void stop(){
		isLoad=false;
		view.findViewById(R.id.layout).setVisibility(View.GONE);
	}
	

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		System.out.println(firstVisibleItem + "_" + visibleItemCount + "_" + totalItemCount);
		// This is one past the last visible position, so it equals the total only when the footer
		// is on screen.
		this.lastVisibleItem = firstVisibleItem + visibleItemCount;
		this.totalItemCount = totalItemCount;
	}

	public interface loadListener {
		public void load();
	}

	/**
	 * Set this before the user can reach the end, since onScrollStateChanged calls the listener
	 * directly.
	 */
	public void setInterfase(loadListener load) {
		this.loadListener = load;
	}

}
