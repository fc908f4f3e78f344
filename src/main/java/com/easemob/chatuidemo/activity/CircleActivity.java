/*
 * Shows a list of 200 generated JSON rows under a collapsing header with a panning background and
 * an avatar. The list gets an inflated placeholder as its header view, so its rows start below the
 * real header, which sits outside the list. On each scroll event the list offset becomes a header
 * translation and a ratio from 0 to 1. That ratio drives the avatar's shift and shrink in
 * interpolate and the name's alpha. Tapping the avatar opens a large-image screen.
 */
package com.easemob.chatuidemo.activity;

import android.content.Intent;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chatuidemo.adapter.CircleAdapter;
import com.easemob.lennon.view.KenBurnsView;
import com.galnotia.jnxb.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CircleActivity extends BaseActivity implements View.OnClickListener {

	private ListView listview;
	private View lin_header;
	private ImageView iv_header;// 背景头像
	private TextView nick;
	/**
	 * Avatar scale at full collapse; interpolate blends from 1 down to this, so ratio 0.5 gives
	 * 0.65.
	 */
	private float scale = 0.3f; // 计算头像
	private RectF mRect = new RectF();
	// 添加不不铺满一屏 过滤添加
	private View mPlaceHolderView;
	private KenBurnsView ken;
	/**
	 * Height of the header part still visible when fully collapsed; it stays 0 until the first
	 * scroll event sets it.
	 */
	private int headerHeight;
	private CircleAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_circle);
		initData();
		initView();

	}

	private void initData() {

	}

	private void initView() {

		listview = (ListView) findViewById(R.id.listview);
		lin_header = findViewById(R.id.lin_header);
		iv_header = (ImageView) findViewById(R.id.iv_header);
		nick = (TextView) findViewById(R.id.nick);
		iv_header.setImageResource(R.drawable.skyblue_logo_wechat_checked);
		iv_header.setOnClickListener(this);
		ken = (KenBurnsView) findViewById(R.id.ken);
		ken.setResourceIds(R.drawable.ic_launcher);
		// The list must be filled before the adapter is built from it.
		getList();
		adapter = new CircleAdapter(this, list);
		mPlaceHolderView = getLayoutInflater().inflate(
				R.layout.view_header_placeholder, listview, false);
		listview.addHeaderView(mPlaceHolderView);
		listview.setAdapter(adapter);
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {

			}

			@Override
			public void onScroll(AbsListView listView, int arg1, int arg2,
					int arg3) {
				// Negated so that scrolling down gives zero or less, matching the header's upward
				// translation.
				int scrollY = -getScrollY(listview, lin_header);
				// 布局之后才有高度
				headerHeight = nick.getHeight() + findViewById(R.id.title).getHeight();
				// Header 300, name 40 and title 60 give headerHeight 100 and maxScrollY -200;
				// scrolling 50 px gives translation -50 and ratio 0.25, while 500 px stops at -200
				// with ratio 1.
				int maxScrollY = headerHeight - lin_header.getHeight();

				// 设置Header 位移
				lin_header.setTranslationY(Math.max(scrollY, maxScrollY));

				// 头像 位移 缩放 (未布局时 maxScrollY 为 0，比例取 0)
				float ratio = maxScrollY == 0 ? 0 : clamp(
						lin_header.getTranslationY() / maxScrollY, 0, 1);

				interpolate(iv_header, lin_header, ratio);

				// 文字逐渐出现
				nick.setAlpha(ratio);

			}
		});

	}

	private List<JSONObject> list = new ArrayList<JSONObject>();

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_header:
			Intent intent = new Intent(this, ShowBigImage.class);
			intent.putExtra("imagePath",
					"http://f1.sharesdk.cn/imgs/2014/02/26/owWpLZo_638x960.jpg");
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Limits value to the range from min up to max, so clamp(1.4f, 0, 1) gives 1.
	 */
	public static float clamp(float value, float min, float max) {
		return Math.max(Math.min(value, max), min);
	}

	private void interpolate(View imageView, View header, float interpolation) {

		// Layout bounds ignore translation, so the offsets below depend only on the header's size
		// and position in its parent.
		getOnScreenRect(mRect, header);
		// With header bounds 0 to 1080 and headerHeight 100, ratio 1 moves the avatar 490 px left;
		// the Y line works the same way and also subtracts the header's current translation.
		imageView.setTranslationX(-0.5f * (mRect.left + mRect.right - headerHeight)
				* interpolation);
		imageView.setTranslationY(-0.5f * (mRect.top + mRect.bottom - headerHeight) * interpolation - lin_header.getTranslationY());
		float scale = 1 - (1 - this.scale) * interpolation;
		imageView.setScaleX(scale);
		imageView.setScaleY(scale);
	}

	private RectF getOnScreenRect(RectF rect, View view) {
		rect.set(view.getLeft(), view.getTop(), view.getRight(),
				view.getBottom());
		return rect;
	}

	/**
	 * Treats every row as the height of the first visible child, and adds the placeholder height
	 * once it has scrolled off; with no children it gives 0. First position 3, row height 120, top
	 * -10 and placeholder 300 give 10 + 360 + 300 = 670.
	 */
	public int getScrollY(ListView listView, View placeHolderView) {
		View c = listView.getChildAt(0);
		if (c == null) {
			return 0;
		}
		int firstVisiblePosition = listview.getFirstVisiblePosition();
		int top = c.getTop();
		int headerHeight = 0;
		if (firstVisiblePosition >= 1) {
			headerHeight = placeHolderView.getHeight();
		}
		return -top + firstVisiblePosition * c.getHeight() + headerHeight;
	}

	private void getList() {
		// A JSONException only prints its trace, and the row is still added.
		for (int i = 0; i < 200; i++) {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("text", i + "如果的股沟啊地方啊啥地方大师傅啊打卡上疯狂就阿斯顿活法都是副驾驶的发的上飞机哈撒对方的建设发达很舒服叫 ");
				jsonObject.put("imageurl",
						"http://img0.bdstatic.com/img/image/shouye/leimu/mingxing.jpg");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			list.add(jsonObject);

		}

	}

	@Override
	public void back(View v) {
		finish();

	}

}
