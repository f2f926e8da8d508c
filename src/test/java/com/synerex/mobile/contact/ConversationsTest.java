/*
 * Robolectric tests cover the chat tab of the main screen and of the sliding-menu shell. They
 * exercise the conversation list built from the chat SDK's stored conversations, the unread badge,
 * search, and help notices. They also cover starting group chats from picked people or from a
 * task. setUp signs in, deletes every stored conversation so counts start at zero, and creates one
 * private group with the second user, so group messages belong to a real group. Messages are fed
 * in with receiveMessage, then screens are built and the tests read rows, started intents and the
 * requests the server recorded. Most flows are checked in both MainActivity and
 * FragmentChangeActivity.
 */
package com.synerex.mobile.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.synerex.mobile.AppTest;
import com.synerex.mobile.R;
import com.synerex.mobile.adapter.ChatAllHistoryAdapter;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.entity.Task;
import com.synerex.mobile.ui.ChatActivity;
import com.synerex.mobile.ui.MainActivity;
import com.synerex.mobile.ui.NewSelectContactActivity;
import com.synerex.mobile.ui.fragments.FragmentChangeActivity;
import com.synerex.mobile.util.CommonData;
import com.synerex.mobile.util.Util;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.AppServer;

/** The conversation list of the main screen's chat tab, new messages, and starting a group chat from it. */
@RunWith(RobolectricTestRunner.class)
public class ConversationsTest extends AppTest {
	/**
	 * The chat user name of app user 10002, as produced by Contacts.md5; messages and group
	 * members use these names.
	 */
	static final String LINA = Contacts.md5("10002");
	/**
	 * Recreated in each setUp, so every test gets a group with a fresh id.
	 */
	private EMGroup group;

	@Before
	public void setUp() throws Exception {
		Contacts.signIn("2");
		// Iterating a copy of the keys means deleting conversations cannot change the set being
		// walked.
		for (String c : new ArrayList<String>(EMChatManager.getInstance().getAllConversations().keySet()))
			EMChatManager.getInstance().deleteConversation(c, false);
		// A private group named as the list's first row is later expected, with the second user as
		// its member.
		group = EMGroupManager.getInstance().createPrivateGroup("项目组", "", new String[] { LINA }, true);
	}

	/**
	 * Builds an incoming text message from the given sender. A non-null to makes it a group
	 * message carrying the attributes read for group rows: local group id g1, head ids, and
	 * canSpeak "0". A null to leaves it a single chat.
	 */
	static EMMessage text(String from, String to, String s) {
		EMMessage m = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
		m.setFrom(from);
		if (to != null) {
			m.setChatType(EMMessage.ChatType.GroupChat);
			m.setTo(to);
			m.setAttribute("groupId", "g1");
			m.setAttribute("allUserHeadId", "1,1");
			m.setAttribute("canSpeak", "0");
		}
		m.addBody(new TextMessageBody(s));
		return m;
	}

	/**
	 * Builds MainActivity, waits for the user-list request it makes on start, then idles so the
	 * tab content is in place.
	 */
	private MainActivity main() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Contacts.sent("SearchService", "searchUserNewList");
		Contacts.idle();
		return main;
	}

	static ListView list(MainActivity main) {
		return (ListView) main.findViewById(R.id.list);
	}

	/** The unread count on the chat tab of the bottom bar. */
	static View unread(MainActivity main) {
		// The lookup goes through the bottom bar basebottom, so a view with the same id elsewhere
		// is not picked.
		return main.findViewById(R.id.basebottom).findViewById(R.id.mainpage_down_chatselect_msg_iv);
	}

	static String name(ListView lv, int i) {
		// Reads the name field from a freshly inflated row at position i.
		return ((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.name)).getText().toString();
	}

	@Test
	public void listsOpensAndFindsConversations() throws Exception {
		EMChatManager.getInstance().receiveMessage(text(LINA, null, "在吗"));
		// The short sleep makes the group message strictly later; the newer conversation is listed
		// first, putting the group at row 0.
		Thread.sleep(5);
		EMChatManager.getInstance().receiveMessage(text(LINA, group.getGroupId(), "开会了"));
		MainActivity main = main();
		ListView lv = list(main);
		assertEquals(ChatAllHistoryAdapter.class, lv.getAdapter().getClass());
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals("项目组", name(lv, 0));
		assertEquals("李娜", name(lv, 1));
		// One unread message in each conversation gives a badge of 2.
		assertEquals("2", ((TextView) unread(main)).getText().toString());

		shadowOf(lv).performItemClick(1);
		Intent single = Contacts.next();
		assertEquals(ChatActivity.class.getName(), single.getComponent().getClassName());
		// A single chat passes the chat user name as userId and the display name as name.
		assertEquals(LINA, single.getStringExtra("userId"));
		assertEquals("李娜", single.getStringExtra("name"));
		shadowOf(lv).performItemClick(0);
		Intent grp = Contacts.next();
		// chatType 2 marks a group. groupId is the SDK group, while groupId_local and canSpeak
		// come from the message's attributes.
		assertEquals(2, grp.getIntExtra("chatType", 0));
		assertEquals(group.getGroupId(), grp.getStringExtra("groupId"));
		assertEquals("g1", grp.getStringExtra("groupId_local"));
		assertEquals("0", grp.getStringExtra("canSpeak"));

		((EditText) main.findViewById(R.id.query)).setText("项目");
		// Idling lets the filter run; the typed text matches only the group's name, leaving one
		// row.
		Contacts.idle();
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals("项目组", name(lv, 0));
	}

	@Test
	public void aNewMessageShowsAtOnce() throws Exception {
		MainActivity main = main();
		assertEquals(0, list(main).getAdapter().getCount());
		EMChatManager.getInstance().receiveMessage(text(LINA, null, "新消息"));
		Contacts.idle();
		// The new message appears after only a looper idle, with no rebuild of the screen.
		assertEquals(1, list(main).getAdapter().getCount());
		assertEquals(View.VISIBLE, unread(main).getVisibility());
	}

	private Intent askForPeople(MainActivity main) {
		return menu(main, 0);
	}

	/** Taps this item of the chat tab's "+" menu; the screen started for a result. */
	private Intent menu(MainActivity main, int item) {
		main.findViewById(R.id.mainpage_down_chat_iv).performClick();
		main.findViewById(R.id.baseright_title).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView items = (ListView) pop.getContentView().findViewById(R.id.title_popup_list);
		shadowOf(items).performItemClick(item);
		// Returns the intent started for a result, which the caller answers through receiveResult.
		return shadowOf(main).getNextStartedActivityForResult().intent;
	}

	private void chooseTask(MainActivity main, String detail) throws Exception {
		Intent pick = menu(main, 1);
		// Menu item 1 opens a task picker marked with whichTask "task".
		assertEquals("task", pick.getStringExtra("whichTask"));
		// The detail reply is set before the picked task returns, because the result handler
		// requests taskDetail.
		AppServer.answer("TaskSearchService", "taskDetail", detail);
		Task t = new Task();
		t.setTaskId("t1");
		t.setTaskName("季度总结");
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("task", t));
		Contacts.sent("TaskSearchService", "taskDetail");
	}

	/**
	 * Builds a task detail reply with the given result code, the second user as header, 10001 as
	 * creator, and one part per id. For example, parts "10003" gives partList [{partName p10003,
	 * partId 10003, partHeadId 1}].
	 */
	static String taskDetail(String result, String... parts) {
		StringBuilder sb = new StringBuilder();
		for (String p : parts)
			sb.append(sb.length() == 0 ? "" : ",").append("{'partName':'p" + p + "','partId':'" + p + "','partHeadId':'1'}");
		// org.json accepts single-quoted strings, so the reply needs no escaped double quotes.
		return "{'result':'" + result + "','status':'1','imGroupId':'','groupId':'','headerId':'10002','headerHeadId':'1','headerName':'李娜','createId':'10001','createHeadId':'1','partList':[" + sb + "]}";
	}

	@Test
	public void startsATaskGroupChat() throws Exception {
		MainActivity main = main();
		AppServer.answer("UserService", "createGroup", "{'result':'0','groupId':'g7'}");
		chooseTask(main, taskDetail("0", "10003"));
		assertEquals("t1", AppServer.sent("TaskSearchService", "taskDetail").getString("taskId"));
		Contacts.sent("UserService", "createGroup");
		assertEquals("季度总结", AppServer.sent("UserService", "createGroup").getString("groupname"));
		// Parts come before the header: part 10003 and header 10002 give "10003,10002". The
		// creator 10001 is the signed-in user and is left out.
		assertEquals("10003,10002", AppServer.sent("UserService", "createGroup").getString("partIds"));
		Intent chat = Contacts.next();
		assertEquals("g7", chat.getStringExtra("groupId_local"));
		// Three chat members: the signed-in user, the header and the part.
		assertEquals(3, EMGroupManager.getInstance().getGroup(chat.getStringExtra("groupId")).getMembers().size());
		Contacts.sent("TaskService", "setGroupStatus");
		// The task's group status is posted last with its id.
		assertEquals("t1", AppServer.sent("TaskService", "setGroupStatus").getString("taskId"));
	}

	@Test
	public void taskChatRefusals() throws Exception {
		MainActivity main = main();
		// result "8" gets the task-deleted toast, with no group created.
		chooseTask(main, taskDetail("8"));
		assertEquals("该任务以删除!", ShadowToast.getTextOfLatestToast());
		// Header and creator are both 10001 and there are no parts, so fewer than three people
		// remain.
		chooseTask(main, "{'result':'0','status':'1','imGroupId':'','groupId':'','headerId':'10001','headerHeadId':'1','headerName':'张伟','createId':'10001','createHeadId':'1','partList':[]}");
		assertEquals("群聊人员少于3人，不能发起群聊", ShadowToast.getTextOfLatestToast());
		// With enough people, a failed createGroup shows the group-chat failure toast.
		AppServer.answer("UserService", "createGroup", "{'result':'1'}");
		chooseTask(main, taskDetail("0", "10003"));
		Contacts.sent("UserService", "createGroup");
		assertEquals("发起群聊失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void newcomerHelpMessages() throws Exception {
		MainActivity main = main();
		ListView help = (ListView) main.findViewById(R.id.list_helper);
		// Help notices arrive after the screen is built, so the adapter is awaited before it is
		// read.
		Contacts.until(() -> help.getAdapter() != null);
		assertEquals("欢迎使用", ((TextView) help.getAdapter().getView(0, null, help).findViewById(R.id.name)).getText().toString());
		shadowOf(help).performItemClick(0);
		Intent i = Contacts.next();
		assertEquals("com.synerex.mobile.ui.CootaskHelperActivity", i.getComponent().getClassName());
		assertEquals("1", i.getStringExtra("objectId"));
		// A long click followed by confirming the dialog deletes notice 1 on the server and
		// empties the list at once.
		help.getOnItemLongClickListener().onItemLongClick(help, null, 0, 0);
		org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		Contacts.sent("SystemNoticeService", "delete");
		assertEquals("1", AppServer.sent("SystemNoticeService", "delete").getString("objectId"));
		assertEquals(0, help.getAdapter().getCount());
	}

	@Test
	public void startsAGroupChatWithChosenPeople() throws Exception {
		MainActivity main = main();
		Intent pick = askForPeople(main);
		assertEquals(NewSelectContactActivity.class.getName(), pick.getComponent().getClassName());
		assertEquals("needTwo", pick.getStringExtra("needTwo"));
		AppServer.answer("UserService", "createGroup", "{'result':'0','groupId':'g9'}");
		ArrayList<ContactPeople> two = new ArrayList<ContactPeople>(Arrays.asList(Contacts.person("10002", "李娜", "L"), Contacts.person("10003", "王强", "W")));
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("listContacts", two));
		Contacts.sent("UserService", "createGroup");
		assertEquals("10002,10003", AppServer.sent("UserService", "createGroup").getString("partIds"));
		// The group name joins the signed-in user's name with the picked names, in pick order.
		assertEquals("张伟,李娜,王强", AppServer.sent("UserService", "createGroup").getString("groupname"));
		Intent chat = Contacts.next();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("g9", chat.getStringExtra("groupId_local"));
		EMGroup g = EMGroupManager.getInstance().getGroup(chat.getStringExtra("groupId"));
		// Members are ordered with the signed-in user first, then the picks in order.
		assertEquals(Arrays.asList(Contacts.md5("10001"), LINA, Contacts.md5("10003")), g.getMembers());
		Contacts.sent("UserService", "setGroupStatus");
		// The SDK group id goes back to the server as imGroupId.
		assertEquals(g.getGroupId(), AppServer.sent("UserService", "setGroupStatus").getString("imGroupId"));
	}

	@Test
	public void startsAGroupChatWithoutTheCachedLoginUser() throws Exception {
		MainActivity main = main();
		Intent pick = askForPeople(main);
		// With the saved login user removed, the group name is built from the picked names alone.
		Util.webUtil.deleteLocalObject(CommonData.SAVE_LOGIN_USER_DATA);
		ArrayList<ContactPeople> two = new ArrayList<ContactPeople>(Arrays.asList(Contacts.person("10002", "李娜", "L"), Contacts.person("10003", "王强", "W")));
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("listContacts", two));
		Contacts.sent("UserService", "createGroup");
		assertEquals("李娜,王强", AppServer.sent("UserService", "createGroup").getString("groupname"));
	}

	@Test
	public void slidingMenuShellStartsAGroupChatWithoutTheCachedLoginUser() throws Exception {
		FragmentChangeActivity f = Robolectric.buildActivity(FragmentChangeActivity.class).setup().get();
		Contacts.idle();
		f.findViewById(R.id.baseright_title).performClick();
		ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.title_popup_list);
		shadowOf(items).performItemClick(0);
		// Same people-picker flow as askForPeople, driven through the shell's title menu.
		Intent pick = shadowOf(f).getNextStartedActivityForResult().intent;
		Util.webUtil.deleteLocalObject(CommonData.SAVE_LOGIN_USER_DATA);
		ArrayList<ContactPeople> two = new ArrayList<ContactPeople>(Arrays.asList(Contacts.person("10002", "李娜", "L"), Contacts.person("10003", "王强", "W")));
		shadowOf(f).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("listContacts", two));
		Contacts.sent("UserService", "createGroup");
		assertEquals("10002,10003", AppServer.sent("UserService", "createGroup").getString("partIds"));
	}

	@Test
	public void aGroupChatNeedsThreePeople() throws Exception {
		MainActivity main = main();
		Intent pick = askForPeople(main);
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("listContacts", new ArrayList<ContactPeople>(Arrays.asList(Contacts.person("10002", "李娜", "L")))));
		// One pick plus the signed-in user makes two, under the three required.
		assertEquals("参与人少于3人,不能发起群聊", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void slidingMenuShellKeepsADeletedHelpMessageAway() throws Exception {
		// Two notices, so that deleting the first leaves the second visible.
		AppServer.answer("SystemNoticeService", "objectList", "{'result':'0','objectList':[{'objectId':'1','title':'欢迎使用','content':'c','status':'0','createTime':'t','type':'1'},{'objectId':'2','title':'新功能','content':'c','status':'0','createTime':'t','type':'1'}]}");
		FragmentChangeActivity f = Robolectric.buildActivity(FragmentChangeActivity.class).setup().get();
		ListView help = (ListView) f.findViewById(R.id.list_helper);
		Contacts.until(() -> help.getAdapter() != null && help.getAdapter().getCount() == 2);
		help.getOnItemLongClickListener().onItemLongClick(help, null, 0, 0);
		org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		Contacts.sent("SystemNoticeService", "delete");
		// Switching to the other title tab and back must not restore the deleted notice.
		f.findViewById(R.id.title_maintitle_1).performClick();
		Contacts.idle();
		f.findViewById(R.id.title_maintitle).performClick();
		Contacts.idle();
		ListView shown = (ListView) f.findViewById(R.id.list_helper);
		assertEquals(1, shown.getAdapter().getCount());
		assertEquals("新功能", name(shown, 0));
	}

	@Test
	public void slidingMenuShellClearsTheUnreadCountOfADeletedConversation() throws Exception {
		EMChatManager.getInstance().receiveMessage(text(LINA, null, "在吗"));
		FragmentChangeActivity f = Robolectric.buildActivity(FragmentChangeActivity.class).setup().get();
		Contacts.sent("SystemNoticeService", "objectList");
		View unread = f.findViewById(R.id.mainpage_down_chatselect_msg_iv);
		assertEquals(View.VISIBLE, unread.getVisibility());
		// The RoboMenuItem subclass supplies menu info for position 0, which a real long press
		// would provide, so deleting hits the only conversation.
		f.mContent.onContextItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.delete_message) {
			public android.view.ContextMenu.ContextMenuInfo getMenuInfo() {
				return new android.widget.AdapterView.AdapterContextMenuInfo(null, 0, 0);
			}
		});
		assertEquals(View.GONE, unread.getVisibility());
	}

	@Test
	public void keepsADeletedHelpMessageAway() throws Exception {
		AppServer.answer("SystemNoticeService", "objectList", "{'result':'0','objectList':[{'objectId':'1','title':'欢迎使用','content':'c','status':'0','createTime':'t','type':'1'},{'objectId':'2','title':'新功能','content':'c','status':'0','createTime':'t','type':'1'}]}");
		MainActivity main = main();
		ListView help = (ListView) main.findViewById(R.id.list_helper);
		Contacts.until(() -> help.getAdapter() != null && help.getAdapter().getCount() == 2);
		help.getOnItemLongClickListener().onItemLongClick(help, null, 0, 0);
		org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		Contacts.sent("SystemNoticeService", "delete");
		Contacts.idle();
		main.findViewById(R.id.mainpage_down_selling_iv).performClick();
		Contacts.idle();
		main.findViewById(R.id.mainpage_down_chat_iv).performClick();
		Contacts.idle();
		ListView shown = (ListView) main.findViewById(R.id.list_helper);
		assertEquals(1, shown.getAdapter().getCount());
		assertEquals("新功能", name(shown, 0));
	}

	@Test
	public void clearsTheUnreadCountOfADeletedConversation() throws Exception {
		EMChatManager.getInstance().receiveMessage(text(LINA, null, "在吗"));
		MainActivity main = main();
		assertEquals(View.VISIBLE, unread(main).getVisibility());
		// The chat fragment is found by the tag FragmentPagerAdapter gives page 0 of the view
		// pager.
		main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.id_viewpager + ":0").onContextItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.delete_message) {
			public android.view.ContextMenu.ContextMenuInfo getMenuInfo() {
				return new android.widget.AdapterView.AdapterContextMenuInfo(null, 0, 0);
			}
		});
		assertEquals(View.GONE, unread(main).getVisibility());
	}

	@Test
	public void slidingMenuShellSwitchesToContacts() throws Exception {
		FragmentChangeActivity f = Robolectric.buildActivity(FragmentChangeActivity.class).setup().get();
		Contacts.idle();
		// The shell opens on the conversation list before switching tabs.
		assertEquals(ChatAllHistoryAdapter.class, ((ListView) f.findViewById(R.id.list)).getAdapter().getClass());
		f.findViewById(R.id.title_maintitle_1).performClick();
		Contacts.idle();
		ListView contacts = (ListView) f.findViewById(R.id.home_contact_lv);
		assertEquals(4, contacts.getAdapter().getCount());
		// Row 1 of the contacts list holds the second user's nickname.
		assertEquals("李娜", ((TextView) contacts.getAdapter().getView(1, null, contacts).findViewById(R.id.contactitem_nick)).getText().toString());
	}
}
