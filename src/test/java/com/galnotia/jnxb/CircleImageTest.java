/*
 * Exercises the circle header both in the standalone CircleActivity and in the main screen's
 * circle tab. The shared helpers assertCollapses and assertShown check the same behaviour in both
 * hosts. Other tests open ShowBigImage with an uploaded photo and with a missing one, and check
 * the message-box activity. Whenever the code under test posts work or loads in the background,
 * the main looper is flushed with idle() or idleUntil before asserting.
 */
package com.galnotia.jnxb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chatuidemo.activity.AlertDialog;
import com.easemob.chatuidemo.activity.CircleActivity;
import com.easemob.chatuidemo.activity.MainActivity;
import com.easemob.chatuidemo.activity.ShowBigImage;
import com.easemob.chatuidemo.fragment.CircleFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.Callable;

/** Jobs 18 (circle screen and tab), 25 (big image), 26 (message box). */
@RunWith(RobolectricTestRunner.class)
public class CircleImageTest extends AppTestSupport {

	/**
	 * Runs the main-looper tasks that are due now; used after clicks, scrolls and selections that
	 * post work.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Scrolling the list slides the header up, shrinks the avatar and fades the nick in, up to fully collapsed. */
	private static void assertCollapses(View root) {
		ListView list = (ListView) root.findViewById(R.id.listview);
		View header = root.findViewById(R.id.lin_header), avatar = root.findViewById(R.id.iv_header);
		idle();
		assertEquals(201, list.getCount()); // placeholder + 200 rows
		assertEquals(0f, header.getTranslationY(), 0f);
		// Because position 0 is the placeholder behind the header, the first text row is child 1.
		assertTrue(((TextView) list.getChildAt(1).findViewById(R.id.row_circle_text)).getText().toString().startsWith("0如果"));
		// The first child of the ken container is the zooming background: after 400 ms of looper
		// time its scaleX must exceed the starting value, which shows the animation advances with
		// the clock.
		View ken = ((ViewGroup) root.findViewById(R.id.ken)).getChildAt(0);
		float zoom = ken.getScaleX();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertTrue(ken.getScaleX() > zoom);
		// Two 40-pixel scrolls leave the header partway collapsed. Its translation must lie
		// strictly between 0 and minus its height, the nick alpha strictly between 0 and 1, and
		// the avatar scale below 1.
		list.scrollListBy(40);
		list.scrollListBy(40);
		float part = header.getTranslationY();
		assertTrue("header moved " + part, part < 0 && part > -header.getHeight());
		float alpha = root.findViewById(R.id.nick).getAlpha();
		assertTrue("nick alpha " + alpha, alpha > 0 && alpha < 1);
		assertTrue(avatar.getScaleX() < 1);
		// Jumping to row 100 and scrolling 10 px more goes past full collapse: the header moves
		// further up than the partial value, and the nick is opaque within 0.001.
		list.setSelection(100);
		idle();
		list.scrollListBy(10);
		assertTrue(header.getTranslationY() < part);
		assertEquals(1f, root.findViewById(R.id.nick).getAlpha(), 0.001f);
	}

	/** v is drawn (translations and scale applied) inside the screen's content. */
	private static void assertShown(View v) {
		// Both positions are in window coordinates, so subtracting the content view's origin
		// measures v inside the screen's content only.
		View content = v.getRootView().findViewById(android.R.id.content);
		int[] at = new int[2], origin = new int[2];
		v.getLocationInWindow(at);
		content.getLocationInWindow(origin);
		int x = at[0] - origin[0], y = at[1] - origin[1];
		// The right edge uses width times scaleX, because a shrunken avatar takes less room. For
		// example, x 20, width 100 and scale 0.5 give an edge of 70, which fits a content width of
		// 480.
		assertTrue(v + " at " + x + "," + y, x >= 0 && y >= 0 && x + v.getWidth() * v.getScaleX() <= content.getWidth());
	}

	@Test
	public void circleScreenAndTabCollapseHeaderAndOpenBigImage() throws Exception {
		MainActivity main = openMain(newPhone());
		click(main, R.id.re_my_quanzi);
		CircleActivity circle = next(main, CircleActivity.class);
		assertCollapses(circle.getWindow().getDecorView());
		// The first child of the title bar is the back button.
		assertShown(((ViewGroup) circle.findViewById(R.id.title)).getChildAt(0)); // the back button
		assertShown(circle.findViewById(R.id.iv_header));
		assertShown(circle.findViewById(R.id.nick));
		click(circle, R.id.iv_header);
		next(circle, ShowBigImage.class);

		click(main, R.id.main_tab_circle);
		idle();
		View tab = null;
		// The tab's view is found by scanning the attached fragments for a CircleFragment; if
		// there is none, tab stays null and the isShown call throws.
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof CircleFragment) tab = f.getView();
		}
		assertTrue(tab.isShown());
		assertCollapses(tab);
		tab.findViewById(R.id.iv_header).performClick();
		next(main, ShowBigImage.class);
		((ViewGroup) tab.findViewById(R.id.title)).getChildAt(0).performClick();
		assertTrue(main.isFinishing());
	}

	@Test
	public void bigImageShowsUploadedPhotoElseDefaultAvatar() throws Exception {
		// The check below waits for a BitmapDrawable that is 7 pixels wide, the width the test
		// expects of the uploaded photo.
		String url = uploadPhoto(newUser(newPhone(), "111111").getString("easemobId"));

		ShowBigImage big = Robolectric.buildActivity(ShowBigImage.class,
				new Intent().putExtra("imagePath", url)).setup().get();
		final ImageView image = (ImageView) big.findViewById(R.id.big_image);
		idleUntil("photo", new Callable<Boolean>() {
			public Boolean call() {
				Drawable d = image.getDrawable();
				return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 7;
			}
		});
		image.performClick();
		assertTrue(big.isFinishing());

		ShowBigImage missing = Robolectric.buildActivity(ShowBigImage.class,
				new Intent().putExtra("imagePath", url.replace(".png", "9.png"))).setup().get();
		Thread.sleep(500);
		idle();
		Drawable d = ((ImageView) missing.findViewById(R.id.big_image)).getDrawable();
		assertEquals(R.drawable.default_useravatar, shadowOf(d).getCreatedFromResId());
	}

	@Test
	public void messageBoxShowsTextAndOkCloses() {
		// The msg extra supplies the text, and the ok button finishes the box.
		AlertDialog box = Robolectric.buildActivity(AlertDialog.class,
				new Intent().putExtra("msg", "此用户已是你好友")).setup().get();
		assertEquals("此用户已是你好友", ((TextView) box.findViewById(R.id.alert_msg)).getText().toString());
		click(box, R.id.alert_ok);
		assertTrue(box.isFinishing());
	}
}
