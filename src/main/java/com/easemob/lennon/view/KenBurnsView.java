/*
 * Shows a full-size, center-cropped ImageView that cycles through drawable resource ids and
 * animates each image by hand on the view's message queue. setResourceIds cancels any pending step
 * and starts again from the first id. Each image grows from scale 1 to 1.2 while drifting toward a
 * random offset of up to 5% of the view's size. It moves in FRAME-millisecond steps until DURATION
 * has passed, and then the next id is shown, wrapping back to the first.
 */
package com.easemob.lennon.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * 图片缓慢平移、放大的背景(轮流显示多张图片)
 */
public class KenBurnsView extends FrameLayout {

	private static final int DURATION = 10000;// 每张图片的动画时长
	private static final int FRAME = 40;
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
		// Removing the pending step stops a second loop from running next to the one that is
		// already posted.
		removeCallbacks(step);
		showNext();
	}

	// 显示下一张，从原大小开始向随机方向平移并放大
	private void showNext() {
		if (resourceIds == null || resourceIds.length == 0) {
			return;
		}
		// The modulo wraps the cycle: with 3 ids, index 3 shows the first one again.
		imageView.setImageResource(resourceIds[index % resourceIds.length]);
		index++;
		frame = 0;
		// (random − 0.5) × 0.1 lies in [−0.05, 0.05), a fraction of the view's width or height
		// that is reached when t is 1.
		dx = (float) (Math.random() - 0.5) * 0.1f;
		dy = (float) (Math.random() - 0.5) * 0.1f;
		step.run();
	}

	private int frame;
	private float dx, dy;
	// 每 FRAME 毫秒走一步，DURATION 后换下一张
	private final Runnable step = new Runnable() {
		@Override
		public void run() {
			// t runs from 0 to 1. At frame 125, t = 125 × 40 / 10000 = 0.5, so the scale is 1.1.
			float t = frame * FRAME / (float) DURATION;
			imageView.setScaleX(1f + 0.2f * t);
			imageView.setScaleY(1f + 0.2f * t);
			// getWidth and getHeight are 0 before layout, so there is no drift until the view has
			// been measured.
			imageView.setTranslationX(dx * getWidth() * t);
			imageView.setTranslationY(dy * getHeight() * t);
			// The last frame drawn is frame 250, where t = 1.0. After it, 251 × 40 = 10040 exceeds
			// 10000, so the next image starts.
			if (++frame * FRAME > DURATION) {
				showNext();
			} else {
				postDelayed(this, FRAME);
			}
		}
	};
}
