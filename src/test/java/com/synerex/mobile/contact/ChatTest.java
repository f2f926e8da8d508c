/*
 * Exercises the chat screen through the chat library's in-process managers. Messages are sent from
 * the screen's buttons or delivered with receiveMessage, the conversation is read back from
 * EMChatManager, and rows are built straight from the list's adapter. Screens started for a
 * result, such as the picker, the map and group details, are answered by hand with receiveResult.
 * lina switches the chat login to the other user for one call and always switches back.
 */
package com.synerex.mobile.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.LocationMessageBody;
import com.easemob.chat.TextMessageBody;
import com.synerex.mobile.AppTest;
import com.synerex.mobile.R;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.ui.BaiduMapActivity;
import com.synerex.mobile.ui.ChatActivity;
import com.synerex.mobile.ui.GroupDetailsActivity;
import com.synerex.mobile.ui.ImageDetailsActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.AppServer;

/** One chat with a person or a group, sending and receiving text, images and places through the chat stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest extends AppTest {
	/**
	 * Chat id of the other user, made by Contacts.md5 from user id 10002; it serves both as the
	 * peer id in the intent and as the conversation key.
	 */
	static final String LINA = Contacts.md5("10002");

	@Before
	public void setUp() throws Exception {
		Contacts.signIn("2");
		// Drops any stored conversation with that user, so message counts and row positions start
		// from zero in each test.
		EMChatManager.getInstance().deleteConversation(LINA, false);
	}

	static ChatActivity chatWithLina() {
		// chatType 1 opens a one-to-one chat with the peer id and display name taken from the
		// extras.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("chatType", 1).putExtra("userId", LINA).putExtra("name", "李娜");
		return Robolectric.buildActivity(ChatActivity.class, i).setup().get();
	}

	static View row(Activity a, int i) {
		ListView lv = (ListView) a.findViewById(R.id.list);
		// Builds a fresh row view from the adapter rather than reading laid-out children.
		return lv.getAdapter().getView(i, null, lv);
	}

	static String text(View row) {
		return ((TextView) row.findViewById(R.id.tv_chatcontent)).getText().toString();
	}

	/** Clicks the "more" item with this name. */
	static void more(ChatActivity a, String name) {
		// Scans every item and clicks the icon of each one whose label matches, without stopping
		// at the first match.
		GridView g = (GridView) a.findViewById(R.id.gridview);
		for (int i = 0; i < g.getAdapter().getCount(); i++) {
			View v = g.getAdapter().getView(i, null, g);
			if (name.equals(((TextView) v.findViewById(R.id.business_typename_tv)).getText().toString()))
				v.findViewById(R.id.business_typeicon_iv).performClick();
		}
	}

	static EMMessage fromLina(EMMessage.Type type, com.easemob.chat.MessageBody body) {
		EMMessage m = EMMessage.createReceiveMessage(type);
		m.setFrom(LINA);
		m.addBody(body);
		// The name attribute is what the received row shows as the sender.
		m.setAttribute("name", "李娜");
		return m;
	}

	static File png(String name) throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			// A 40 by 30 PNG; the width of 40 is checked again on the loaded bitmap.
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}

	@Test
	public void sendsAndReceivesText() throws Exception {
		ChatActivity a = chatWithLina();
		assertEquals("李娜", ((TextView) a.findViewById(R.id.name)).getText().toString());
		EditText et = (EditText) a.findViewById(R.id.et_sendmessage);
		// Blank text is not sent: the conversation stays empty after the click.
		et.setText("  ");
		a.findViewById(R.id.btn_send).performClick();
		EMConversation c = EMChatManager.getInstance().getConversation(LINA);
		assertEquals(0, c.getAllMessages().size());
		et.setText("你好");
		a.findViewById(R.id.btn_send).performClick();
		// A sent message clears the input and carries the sender's own name as its name attribute.
		assertEquals("", et.getText().toString());
		assertEquals("你好", ((TextMessageBody) c.getLastMessage().getBody()).getMessage());
		assertEquals("张伟", c.getLastMessage().getStringAttribute("name"));
		// The received reply becomes row 1 and shows its name attribute; with the chat open, it
		// leaves no unread count.
		EMChatManager.getInstance().receiveMessage(fromLina(EMMessage.Type.TXT, new TextMessageBody("收到")));
		Contacts.idle();
		assertEquals(2, ((ListView) a.findViewById(R.id.list)).getAdapter().getCount());
		assertEquals("收到", text(row(a, 1)));
		assertEquals("李娜", ((TextView) row(a, 1).findViewById(R.id.tv_userid)).getText().toString());
		assertEquals(0, c.getUnreadMsgCount());
	}

	@Test
	public void sendsAndOpensAnImage() throws Exception {
		ChatActivity a = chatWithLina();
		// Opens the extra-items grid, whose image item starts a pick intent for a result.
		a.findViewById(R.id.btn_more).performClick();
		more(a, "图片");
		org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		File f = png("photo.png");
		// Answering the pick with a file URI sends an image message whose local URL is that file's
		// absolute path.
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
		EMMessage m = EMChatManager.getInstance().getConversation(LINA).getLastMessage();
		assertEquals(EMMessage.Type.IMAGE, m.getType());
		assertEquals(f.getAbsolutePath(), ((ImageMessageBody) m.getBody()).getLocalUrl());
		View r = row(a, 0);
		View iv = r.findViewById(R.id.iv_sendPicture);
		assertEquals(View.VISIBLE, iv.getVisibility());
		// The row's click listener appears later than the row itself, so the test waits for it
		// before clicking.
		Contacts.until(() -> iv.hasOnClickListeners());
		iv.performClick();
		Intent detail = Contacts.next();
		assertEquals(ImageDetailsActivity.class.getName(), detail.getComponent().getClassName());
		// With one image in the chat, the details screen gets a list of one.
		assertEquals(1, ((java.util.List<?>) detail.getSerializableExtra("imageEntityList")).size());

		EMChatManager.getInstance().receiveMessage(fromLina(EMMessage.Type.IMAGE, new ImageMessageBody(png("hers.png"))));
		Contacts.idle();
		android.widget.ImageView got = (android.widget.ImageView) row(a, 1).findViewById(R.id.iv_sendPicture);
		Contacts.until(() -> got.getDrawable() != null);
		assertEquals(View.VISIBLE, got.getVisibility());
		// The received image is loaded into the row as a bitmap with the PNG's width.
		assertEquals(40, ((android.graphics.drawable.BitmapDrawable) got.getDrawable()).getBitmap().getWidth());
		got.performClick();
		// The received image is the second image in the chat, so the details open at position 1.
		assertEquals(1, Contacts.next().getIntExtra("image_position", -1));
	}

	@Test
	public void sendsThePlaceAndShowsAReceivedOne() throws Exception {
		ChatActivity a = chatWithLina();
		more(a, "位置");
		org.robolectric.shadows.ShadowActivity.IntentForResult map = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(BaiduMapActivity.class.getName(), map.intent.getComponent().getClassName());
		assertEquals(4, map.requestCode);
		// The fix must exist before the map screen is built; the send button is enabled once its
		// address shows.
		LocationClient.setLocation(new BDLocation(31.2, 121.5, 10, "上海市浦东新区", BDLocation.TypeGpsLocation));
		BaiduMapActivity b = Robolectric.buildActivity(BaiduMapActivity.class, map.intent).setup().get();
		Contacts.until(() -> b.findViewById(R.id.btn_location_send).isEnabled());
		assertEquals("上海市浦东新区", ((TextView) b.findViewById(R.id.tv_address)).getText().toString());
		b.findViewById(R.id.btn_location_send).performClick();
		// The map screen's own result code and intent are passed back, so the chat sends a
		// location message at latitude 31.2 whose row shows the address.
		shadowOf(a).receiveResult(map.intent, shadowOf(b).getResultCode(), shadowOf(b).getResultIntent());
		LocationMessageBody sent = (LocationMessageBody) EMChatManager.getInstance().getConversation(LINA).getLastMessage().getBody();
		assertEquals(31.2, sent.getLatitude(), 0);
		assertEquals("上海市浦东新区", text(row(a, 0)));

		EMChatManager.getInstance().receiveMessage(fromLina(EMMessage.Type.LOCATION, new LocationMessageBody("北京市东城区", 39.9, 116.4)));
		Contacts.idle();
		// Clicking a received place opens the map with its coordinates; a map built from that
		// intent hides its send button and shows the received address.
		row(a, 1).findViewById(R.id.tv_chatcontent).performClick();
		Intent show = Contacts.next();
		assertEquals(39.9, show.getDoubleExtra("latitude", 0), 0);
		BaiduMapActivity s = Robolectric.buildActivity(BaiduMapActivity.class, show).setup().get();
		assertEquals(View.GONE, s.findViewById(R.id.btn_location_send).getVisibility());
		assertEquals("北京市东城区", ((TextView) s.findViewById(R.id.tv_address)).getText().toString());
	}

	@Test
	public void noPlaceNoSending() throws Exception {
		// With no fix, the map screen leaves sending disabled.
		LocationClient.setLocation(null);
		BaiduMapActivity b = Robolectric.buildActivity(BaiduMapActivity.class).setup().get();
		Contacts.idle();
		assertFalse(b.findViewById(R.id.btn_location_send).isEnabled());
	}

	@Test
	public void groupChatCarriesTheGroupAndMayBeMuted() throws Exception {
		// A group that the signed-in user creates, with the other user as a member.
		EMGroup g = EMGroupManager.getInstance().createPrivateGroup("项目组", "", new String[] { LINA }, true);
		// groupId_local and groupHeads come back on each sent message as the groupId and
		// allUserHeadId attributes.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("chatType", 2).putExtra("groupId", g.getGroupId())
				.putExtra("groupId_local", "g1").putExtra("groupHeads", "1,1");
		AppServer.answer("SearchService", "searchGroupUserList", GroupsTest.members("10001", "10001", "10002"));
		ChatActivity a = Robolectric.buildActivity(ChatActivity.class, i).setup().get();
		assertEquals("项目组", ((TextView) a.findViewById(R.id.name)).getText().toString());
		// Waits for the member search, so the meeting item has members to offer.
		Contacts.settle("SearchService", "searchGroupUserList");
		more(a, "会议");
		java.util.List<?> parts = (java.util.List<?>) Contacts.next().getSerializableExtra("cp_parts");
		// The participants handed to the meeting screen leave out the signed-in user, so only the
		// other member remains.
		assertEquals(1, parts.size());
		assertEquals("李娜", ((ContactPeople) parts.get(0)).getUserName());
		((EditText) a.findViewById(R.id.et_sendmessage)).setText("开会");
		a.findViewById(R.id.btn_send).performClick();
		EMMessage m = EMChatManager.getInstance().getConversation(g.getGroupId()).getLastMessage();
		assertEquals(EMMessage.ChatType.GroupChat, m.getChatType());
		assertEquals("g1", m.getStringAttribute("groupId"));
		assertEquals("1,1", m.getStringAttribute("allUserHeadId"));

		EMMessage in = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
		in.setChatType(EMMessage.ChatType.GroupChat);
		in.setFrom(LINA);
		in.setTo(g.getGroupId());
		in.addBody(new TextMessageBody("好的"));
		EMChatManager.getInstance().receiveMessage(in);
		Contacts.idle();
		// A message received for the group shows as row 1, after the sent one.
		assertEquals("好的", text(row(a, 1)));

		a.findViewById(R.id.container_to_group).performClick();
		org.robolectric.shadows.ShadowActivity.IntentForResult d = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(GroupDetailsActivity.class.getName(), d.intent.getComponent().getClassName());
		assertEquals("g1", d.intent.getStringExtra("groupId_local"));
		// Group details answer with canSpeak 1, and the input stays enabled in this group, which
		// the signed-in user created.
		shadowOf(a).receiveResult(d.intent, Activity.RESULT_OK, new Intent().putExtra("canSpeak", "1"));
		assertTrue(a.findViewById(R.id.et_sendmessage).isEnabled());

		// A group created while signed in as the other user, then stored locally for the signed-in
		// user's chat.
		EMGroup hers = lina(() -> EMGroupManager.getInstance().createPrivateGroup("她的群", "", new String[] { Contacts.md5(Contacts.ME) }, true));
		EMGroupManager.getInstance().createOrUpdateLocalGroup(hers);
		Intent j = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("chatType", 2).putExtra("groupId", hers.getGroupId()).putExtra("canSpeak", "1");
		ChatActivity muted = Robolectric.buildActivity(ChatActivity.class, j).setup().get();
		// Opened with the same canSpeak 1, this group disables both the input and the send button.
		assertFalse(muted.findViewById(R.id.et_sendmessage).isEnabled());
		assertFalse(muted.findViewById(R.id.btn_send).isEnabled());
	}

	/**
	 * A block that lina runs; it may throw any exception.
	 */
	interface Call<T> {
		T call() throws Exception;
	}

	/** Runs as 李娜 in the chat stand-in, then signs back in as me. */
	static <T> T lina(Call<T> c) throws Exception {
		// The login callbacks do nothing here.
		com.easemob.EMCallBack none = new com.easemob.EMCallBack() {
			public void onSuccess() {}
			public void onError(int code, String message) {}
			public void onProgress(int progress, String status) {}
		};
		EMChatManager.getInstance().login(LINA, Contacts.PASSWORD, none);
		// The finally block signs back in as the signed-in user even if the block throws, so later
		// steps and tests keep that login.
		try {
			return c.call();
		} finally {
			EMChatManager.getInstance().login(Contacts.md5(Contacts.ME), Contacts.PASSWORD, none);
		}
	}
}
