package com.easemob.lennon.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * 图片缓慢平移、放大的背景(轮流显示多张图片)
 */
public class KenBurnsView extends FrameLayout {

	private static final int DURATION = 10000;// 每张图片的动画时长
	private ImageView imageView;
	private int[] resourceIds;
	private int index = 0;

	public KenBurnsView(Context context) {
		this(context, null);
	}

	public KenBurnsView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public KenBurnsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setResourceIds(int... resourceIds) {
		this.resourceIds = resourceIds;
		index = 0;
		imageView.animate().cancel();
		showNext();
	}

	// 显示下一张，从原大小开始向随机方向平移并放大
	private void showNext() {
		if (resourceIds == null || resourceIds.length == 0) {
			return;
		}
		imageView.setImageResource(resourceIds[index % resourceIds.length]);
		index++;
		imageView.setScaleX(1f);
		imageView.setScaleY(1f);
		imageView.setTranslationX(0);
		imageView.setTranslationY(0);
		float dx = (float) ((Math.random() - 0.5) * 0.1 * getWidth());
		float dy = (float) ((Math.random() - 0.5) * 0.1 * getHeight());
		imageView.animate().scaleX(1.2f).scaleY(1.2f).translationX(dx).translationY(dy).setDuration(DURATION)
				.setListener(new AnimatorListenerAdapter() {
					private boolean canceled;

					@Override
					public void onAnimationCancel(Animator animation) {
						canceled = true;
					}

					@Override
					public void onAnimationEnd(Animator animation) {
						if (!canceled) {
							showNext();
						}
					}
				});
	}
}
