/*
 * Publishes a course through ReleaseCourseActivity and checks both the server record and the
 * supply list. fillAll fills every field through the screen's dialogs and popup menus, first
 * waiting for the category tables to download. pickPhoto answers the gallery and crop requests
 * with a real PNG file. The tests cover three cases: a published photo, a cancelled gallery pick
 * that publishes with an empty photo, and a camera request left without its file at submit.
 */
package com.galnotia.jnxb;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.*;

import androidx.test.platform.app.InstrumentationRegistry;

import com.easemob.chatuidemo.activity.MainActivity;
import com.easemob.chatuidemo.activity.ReleaseCourseActivity;
import com.easemob.chatuidemo.fragment.NearbyCourseSupplyFragment;
import com.easemob.lennon.menupopwindow.CourseDBhelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

/** Job 9: publishing a course from the courses tab. */
@RunWith(RobolectricTestRunner.class)
public class ReleaseCourseTest extends AppTestSupport {

	/**
	 * Clicks a view inside the most recent dialog, so it must run right after the click that
	 * opened that dialog.
	 */
	private static void dialogClick(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
	}

	/**
	 * Opens a row's text dialog, types the text and confirms with bt_dialog2.
	 */
	private static void edit(Activity a, int row, String text) {
		click(a, row);
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_dialog)).setText(text);
		dialogClick(R.id.bt_dialog2);
	}

	/** Clicks row {@code pos} of list {@code listId} in the open popup menu. */
	private static void menuPick(int listId, int pos) {
		// Reads the popup most recently shown in the application, so the menu must already be
		// open; pos counts rows from 0.
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView l = (ListView) p.getContentView().findViewById(listId);
		l.getAdapter().getView(pos, null, l).performClick();
	}

	private static ReleaseCourseActivity openRelease(MainActivity main) {
		click(main, R.id.title_fabukecheng);
		return next(main, ReleaseCourseActivity.class);
	}

	private static void fillAll(final ReleaseCourseActivity rel) throws Exception {
		click(rel, R.id.courseskilltype);
		dialogClick(R.id.tv_content1);
		click(rel, R.id.classification); // tables empty: download starts
		idleUntil("categories", new Callable<Boolean>() {
			public Boolean call() {
				return new CourseDBhelper(rel).getOneCourse().size() > 0;
			}
		});
		// A second click opens the menu now that CourseDBhelper returns rows.
		click(rel, R.id.classification);
		menuPick(R.id.listView, 1); // 语言
		menuPick(R.id.listView2, 1); // 英语
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true); // a finger, not keys
		// In touch mode, clicking the name row opens its dialog with the keyboard on the field.
		// bt_dialog1 leaves that dialog, and edit then opens it again to type the name.
		click(rel, R.id.name);
		final InputMethodManager imm = (InputMethodManager) rel.getSystemService(Activity.INPUT_METHOD_SERVICE);
		idleUntil("keyboard on the field", new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(imm).isSoftInputVisible();
			}
		});
		dialogClick(R.id.bt_dialog1);
		edit(rel, R.id.name, "口语入门");
		click(rel, R.id.period);
		dialogClick(R.id.tv_content2);
		click(rel, R.id.area);
		menuPick(R.id.listView, 1); // 上海市
		menuPick(R.id.listView3, 1); // 徐汇区
		edit(rel, R.id.pos, "图书馆");
		edit(rel, R.id.time, "周末");
		edit(rel, R.id.hour, "8");
		edit(rel, R.id.Introduction, "日常会话");
		edit(rel, R.id.tacch, "留学五年");
		edit(rel, R.id.paycash, "一课一币");
	}

	private static JSONObject serverCourse() throws Exception {
		// Reads the first course of skill type 0 and asserts that it is the one fillAll named, so
		// every publishing test relies on its own course coming first.
		JSONObject c = post("/sm/smSkill/getCourseList", "skillType", "0").getJSONArray("list").getJSONObject(0);
		assertEquals("口语入门", c.getString("skillName"));
		return c;
	}

	/** A photo from the gallery, cropped. */
	private static void pickPhoto(ReleaseCourseActivity rel) throws Exception {
		click(rel, R.id.btn_image);
		dialogClick(R.id.tv_content2); // 相册
		IntentForResult pick = shadowOf(rel).getNextStartedActivityForResult();
		shadowOf(rel).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		IntentForResult crop = shadowOf(rel).getNextStartedActivityForResult();
		// The crop intent names its output file in EXTRA_OUTPUT. Writing a 50 by 50 PNG there does
		// what the crop app would before the OK result.
		File out = new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		ImageIO.write(new BufferedImage(50, 50, BufferedImage.TYPE_INT_RGB), "png", out); // the crop app's file
		shadowOf(rel).receiveResult(crop.intent, Activity.RESULT_OK, null);
	}

	@Test
	public void publishWithGalleryPhotoThenShownInSupplyList() throws Exception {
		// Another user's course without a photo is created first, so the supply list has a
		// photo-less row after the new course.
		newCourse(newUser(newPhone(), "pw").getString("easemobId"), "0", "无图课");
		MainActivity main = openMain(newPhone());
		ReleaseCourseActivity rel = openRelease(main);
		// Submitting an empty form is refused, with a request to choose the course kind first.
		click(rel, R.id.search);
		assertEquals("请选择课程种类", ShadowToast.getTextOfLatestToast());
		fillAll(rel);
		pickPhoto(rel);
		click(rel, R.id.search);
		idleUntilToast("课程发布成功");
		assertTrue(rel.isFinishing());
		JSONObject c = serverCourse();
		// groupId, province and city come from the menu picks. The photo must be an uploaded http
		// URL.
		assertEquals("11", c.getString("groupId"));
		assertEquals("上海市", c.getString("courseProvince"));
		assertEquals("徐汇区", c.getString("courseCity"));
		assertTrue(c.getString("photo").startsWith("http://"));

		// The supply fragment is found among main's fragments by its type. If none matches, supply
		// stays null and the next line throws.
		Fragment supply = null; // pull to refresh the supply list
		for (Fragment f : main.getSupportFragmentManager().getFragments())
			if (f instanceof NearbyCourseSupplyFragment) supply = f;
		pullToRefresh(supply.getView().findViewById(R.id.swipe_layout));
		final ListView list = (ListView) supply.getView().findViewById(R.id.course_list);
		idleUntil("course in supply list", new Callable<Boolean>() {
			public Boolean call() {
				return list.getCount() > list.getFooterViewsCount() && "口语入门".equals(((TextView) list.getAdapter()
						.getView(0, null, list).findViewById(R.id.skillname)).getText().toString());
			}
		});
		View plain = list.getAdapter().getView(1, null, list); // 无图课 shows its first letter
		assertEquals(View.GONE, plain.findViewById(R.id.course_image).getVisibility());
		View reused = list.getAdapter().getView(0, plain, list); // the row reused, as the list does
		assertEquals(View.VISIBLE, reused.findViewById(R.id.course_image).getVisibility());
		// After rebinding into the photo-less row, the image shows again and course_namehour is
		// hidden, so the adapter must set both on every bind.
		assertEquals(View.GONE, reused.findViewById(R.id.course_namehour).getVisibility());
	}

	@Test
	public void galleryLeftPublishesWithoutPhoto() throws Exception {
		ReleaseCourseActivity rel = openRelease(openMain(newPhone()));
		fillAll(rel);
		click(rel, R.id.btn_image);
		dialogClick(R.id.tv_content2);
		IntentForResult pick = shadowOf(rel).getNextStartedActivityForResult();
		// Cancelling the gallery leaves no photo, and the course still publishes with an empty
		// photo field.
		shadowOf(rel).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
		click(rel, R.id.search);
		idleUntilToast("课程发布成功");
		assertEquals("", serverCourse().getString("photo"));
	}

	@Test
	public void photoGoneAtSubmitIsReported() throws Exception {
		ReleaseCourseActivity rel = openRelease(openMain(newPhone()));
		fillAll(rel);
		pickPhoto(rel);
		click(rel, R.id.btn_image);
		dialogClick(R.id.tv_content1); // the camera, then left: its file never made
		shadowOf(rel).receiveResult(shadowOf(rel).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		// Submitting then reports failure, closes the latest dialog and keeps the screen open for
		// another attempt.
		click(rel, R.id.search);
		idleUntilToast("课程发布失败，请重新发布");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(rel.isFinishing());
	}
}
