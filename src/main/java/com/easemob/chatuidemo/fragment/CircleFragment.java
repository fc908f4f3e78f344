/*
 * Shows a scrolling list of 200 generated text-and-image entries under a parallax header. A
 * placeholder header view in the list makes room for the real header. On each scroll, getScrollY
 * measures how far the content has moved and the header is translated up by that amount, but no
 * further than its height minus headerHeight. The fraction of that travel then shrinks and shifts
 * the avatar through interpolate and fades in the nickname. Tapping the avatar opens a full-size
 * image screen.
 */
package com.easemob.chatuidemo.fragment;

import android.content.Intent;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chatuidemo.activity.ShowBigImage;
import com.easemob.chatuidemo.adapter.CircleAdapter;
import com.easemob.lennon.tool.view.ImageTools;
import com.easemob.lennon.view.KenBurnsView;
import com.galnotia.jnxb.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CircleFragment extends Fragment implements View.OnClickListener {

    public static final String TAG = "ContactlistFragment";
    private List<JSONObject> list = new ArrayList<JSONObject>();
    private View lin_header;
    /**
     * The avatar's final scale when the header is fully collapsed: 0.3 of its size.
     */
    private float scale = .3f;
    private RectF mRect = new RectF();
    private int headerHeight = 150;// 视差滑动后头部高度
    private ImageView iv_header;
    private View mPlaceHolderView;
    private CircleAdapter adapter;
    private ListView listview;
    private TextView nick;
	private KenBurnsView ken;




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_circle, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView looks up views through getView(), which only returns a view once onCreateView
        // has run.
        initView();

        
    }
    
    /**
     * 初始化控件
     */
    private void initView() {
        listview = (ListView) getView().findViewById(R.id.listview);
        lin_header = getView().findViewById(R.id.lin_header);
        iv_header = (ImageView) getView().findViewById(R.id.iv_header);
        nick = (TextView) getView().findViewById(R.id.nick);
        iv_header.setImageBitmap(ImageTools.getRoundedCornerBitmap(
                ImageTools.drawableToBitmap(getActivity().getResources().getDrawable(R.drawable.logo_line)), 10));
        iv_header.setOnClickListener(this);
        
        ken = (KenBurnsView) getView().findViewById(R.id.ken);
        ken.setResourceIds(R.drawable.ic_launcher);
        // The entries are generated before the list is handed to the adapter.
        getList();

        adapter = new CircleAdapter(getActivity(), list);
        mPlaceHolderView = getActivity().getLayoutInflater().inflate(R.layout.view_header_placeholder, listview, false);
        // The placeholder is added before setAdapter, as older platform versions require. It
        // occupies list position 0, which getScrollY accounts for.
        listview.addHeaderView(mPlaceHolderView);
        listview.setAdapter(adapter);

        // 滑动效果
        listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Counts scroll callbacks; the first two leave the header at translation 0.
            int number = 0;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                int scrolly = -getScrollY(listview, lin_header);
                // maxScrolly is negative whenever the header is taller than headerHeight, so
                // Math.max stops the upward travel there. With a 400 px header, maxScrolly is
                // -250; a scroll of 100 gives translation -100, and a scroll of 300 is held at
                // -250.
                final int maxScrolly = headerHeight - lin_header.getHeight();
                lin_header.setTranslationY(++number > 2 ? Math.max(scrolly, maxScrolly) : 0);
                // The ratio of travel so far: -100 / -250 gives 0.4, and values outside 0 to 1 are
                // clipped.
                float ratio = clamp(lin_header.getTranslationY() / maxScrolly, 0.0f, 1.0f);
                interpolate(iv_header, lin_header, ratio);
                nick.setAlpha(ratio);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_header:
            Intent intent = new Intent(getActivity(), ShowBigImage.class);
            intent.putExtra("imagePath","http://f1.sharesdk.cn/imgs/2014/02/26/owWpLZo_638x960.jpg");
            startActivity(intent);
            break;

        default:
            break;
        }
    }
    /**
     * Pins value into [min, max]; clamp(1.4, 0, 1) returns 1 and clamp(-0.2, 0, 1) returns 0.
     */
    public static float clamp(float value, float min, float max) {
        return Math.max(Math.min(value, max), min);
    }

    private void interpolate(View imageView, View header, float interpolation) {
        getOnScreenRect(mRect, header);

        // (left + right) / 2 is the header's horizontal centre, so the image moves by ratio times
        // the gap between that centre and half of headerHeight (75 px). With centre 300 and ratio
        // 0.4, X becomes 0.4 * (75 - 300) = -90.
        float translationX = 0.5f * (interpolation * -(mRect.left + mRect.right - headerHeight));
        float translationY = 0.5f * (interpolation * -(mRect.top + mRect.bottom - headerHeight));
        imageView.setTranslationX(translationX);
        // Subtracting the header's own translation counters its vertical movement in the image's Y
        // offset.
        imageView.setTranslationY(translationY - lin_header.getTranslationY());

        // Scale falls linearly from 1 at ratio 0 to scale at ratio 1; ratio 0.4 gives 1 - 0.4 *
        // 0.7 = 0.72.
        final float scaleX = (1.0f - interpolation * (1.0f - scale));
        final float scaleY = (1.0f - interpolation * (1.0f - scale));
        imageView.setScaleX(scaleX);
        imageView.setScaleY(scaleY);
    }

    private RectF getOnScreenRect(RectF rect, View view) {
        // getLeft and its siblings are layout positions within the parent, so any translation set
        // on the view is not included.
        rect.set(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
        return rect;
    }

    /**
     * listview 顶部可见的位置
     */
    public int getScrollY(ListView listView, View placeHolderView) {
        View c = listView.getChildAt(0);
        // With no children laid out yet, the scroll is reported as 0.
        if (c == null) {
            return 0;
        }

        int firstVisiblePosition = listview.getFirstVisiblePosition();
        int top = c.getTop();

        int headerHeight = 0;
        // Once the first visible position is 1 or more, the placeholder has scrolled off and its
        // height is added to the total.
        if (firstVisiblePosition >= 1) {
            headerHeight = placeHolderView.getHeight();
        }

        // Every row above is taken to have child 0's height. Position 3, row height 100, top -20
        // and a 300 px placeholder give 20 + 300 + 300 = 620.
        return -top + firstVisiblePosition * c.getHeight() + headerHeight;
    }

    public void refresh() {
        
    }

    /**
     * 获取测试数据
     */
    private void getList() {
        // Builds 200 entries, each with a numbered text and the same image URL; a JSONException
        // from put is printed and the entry is still added.
        for (int i = 0; i < 200; i++) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("text", i + "如果的股沟哦啊地方啊啥地方大师傅打卡上疯狂就阿斯顿活法都是副驾驶的发的上飞机哈撒对方的建设发达很舒服叫 ");
                jsonObject.put("imageurl", "http://img0.bdstatic.com/img/image/shouye/leimu/mingxing.jpg");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            list.add(jsonObject);
        }
    }

}
