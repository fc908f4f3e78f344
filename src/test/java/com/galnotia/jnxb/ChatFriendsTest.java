/*
 * Drives the chat and friends screens under Robolectric against the server that the AppTestSupport
 * helpers call. Each test creates fresh users, so contacts and messages from other runs cannot
 * leak in. One test sends a message as user A, then logs in as B and reopens the conversation to
 * see it from the other side. The other adds a contact and checks that My page's count, the friend
 * list row and its chat and profile taps all follow that contact.
 */
package com.galnotia.jnxb;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMContactManager;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.easemob.chatuidemo.activity.FriendActivity;
import com.easemob.chatuidemo.activity.LoginActivity;
import com.easemob.chatuidemo.activity.MainActivity;
import com.easemob.chatuidemo.activity.UserInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

/** Jobs 22 (chat) and 23 (my friends, with My page's friends count). */
@RunWith(RobolectricTestRunner.class)
public class ChatFriendsTest extends AppTestSupport {

	/**
	 * Builds a ChatActivity through its full create/start/resume lifecycle, with the partner's id
	 * in the userId extra.
	 */
	private static ChatActivity chat(String userId) {
		return Robolectric.buildActivity(ChatActivity.class,
				new Intent().putExtra("userId", userId)).setup().get();
	}

	@Test
	public void sentMessageIsShownToBothUsers() throws Exception {
		String pa = newPhone(), pb = newPhone();
		String a = newUser(pa, "111111").getString("easemobId");
		String b = newUser(pb, "222222").getString("easemobId");
		logIn(pa, "111111");
		ChatActivity chat = chat(b);
		ListView list = (ListView) chat.findViewById(R.id.chat_list);
		// Whitespace-only input is expected to send nothing, so the list must stay at zero rows
		// after the tap.
		type(chat, R.id.chat_input, "  ");
		click(chat, R.id.chat_send);
		assertEquals(0, list.getCount());
		type(chat, R.id.chat_input, "你好");
		click(chat, R.id.chat_send);
		// The sender sees their own message with the self label and a full-width colon, and the
		// input box is emptied after a send that went through.
		assertEquals(1, list.getCount());
		assertEquals("我：你好", list.getItemAtPosition(0));
		assertEquals("", ((TextView) chat.findViewById(R.id.chat_input)).getText().toString());

		// Logging in as B and opening the chat with A's id must show the same single message, now
		// labelled with A's easemob id instead of the self label.
		logIn(pb, "222222");
		ListView other = (ListView) chat(a).findViewById(R.id.chat_list);
		assertEquals(1, other.getCount());
		assertEquals(a + "：你好", other.getItemAtPosition(0));
	}

	@Test
	public void friendsListAndCountFollowContacts() throws Exception {
		String pa = newPhone();
		newUser(pa, "111111");
		// final because the anonymous Callable at the end of the test reads it.
		final String b = newUser(newPhone(), "222222").getString("easemobId");
		LoginActivity login = logIn(pa, "111111");
		// The Intent that LoginActivity started after the login is replayed to build MainActivity,
		// so the main screen opens the way a real login would open it.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class,
				shadowOf(login).getNextStartedActivity()).setup();
		MainActivity main = c.get();
		// With no contacts the count reads "0", and the friends screen shows its empty view
		// instead of rows.
		assertEquals("0", ((TextView) main.findViewById(R.id.xueyou_number)).getText().toString());
		click(main, R.id.re_my_xueyou);
		FriendActivity friends = next(main, FriendActivity.class);
		assertEquals(0, ((ListView) friends.findViewById(R.id.friend_list)).getCount());
		assertEquals(View.VISIBLE, friends.findViewById(R.id.friend_empty).getVisibility());

		EMContactManager.getInstance().addContact(b, "加个好友"); // as UserInfoActivity does
		// Rather than rebuilding MainActivity, the same instance goes through a
		// background-and-return cycle, and the count is expected to show the new contact on
		// resume.
		c.pause().stop().restart().start().resume();
		assertEquals("1", ((TextView) main.findViewById(R.id.xueyou_number)).getText().toString());
		click(main, R.id.re_my_xueyou);
		friends = next(main, FriendActivity.class);
		ListView list = (ListView) friends.findViewById(R.id.friend_list);
		// The friend rows appear only after queued main-looper work runs, so the looper is drained
		// before counting rows or reading child 0.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, list.getCount());
		View row = list.getChildAt(0);
		assertEquals(b, ((TextView) row.findViewById(R.id.row_friend_name)).getText().toString());
		// The row's chat button opens ChatActivity titled with the friend's id, while a tap on the
		// row itself opens the profile.
		row.findViewById(R.id.row_friend_chat).performClick();
		assertEquals(b, ((TextView) next(friends, ChatActivity.class).findViewById(R.id.chat_title)).getText());
		row.performClick();
		final UserInfoActivity profile = next(friends, UserInfoActivity.class);
		// The profile's id field fills in later, so this polls until it shows b instead of
		// asserting once.
		idleUntil("profile", new Callable<Boolean>() {
			public Boolean call() {
				return b.equals(((TextView) profile.findViewById(R.id.myinfo_xuehao_tv)).getText().toString());
			}
		});
	}
}
