/*
 * Exercises the group screens against AppServer and the chat library's group manager. Each test
 * queues a canned JSON answer with AppServer.answer before the action that requests it. It waits
 * for that request with Contacts.sent, then checks the request fields, the views, the toasts and
 * the chat group's members. The helpers build server JSON for groups and members, fill the name
 * dialog, and open GroupDetailsActivity on server group g1.
 */
package com.synerex.mobile.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.synerex.mobile.AppContext;
import com.synerex.mobile.AppTest;
import com.synerex.mobile.R;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.ui.ChatActivity;
import com.synerex.mobile.ui.ContactDetailActivity;
import com.synerex.mobile.ui.GroupDetailsActivity;
import com.synerex.mobile.ui.OrganGroupActivity;
import com.synerex.mobile.ui.OrganGroupMemberActivity;
import com.synerex.mobile.util.Util;
import com.synerex.mobile.view.pullToRefreshListView.PullToRefreshListView;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.AppServer;

/** Groups: the list, creating one, its details and members, renaming, adding and removing, leaving. */
@RunWith(RobolectricTestRunner.class)
public class GroupsTest extends AppTest {
	/**
	 * Chat ids of the signed-in user and the two saved colleagues, derived as in Contacts.md5.
	 */
	static final String ME = Contacts.md5(Contacts.ME), LINA = Contacts.md5("10002"), WANG = Contacts.md5("10003");

	@Before
	public void setUp() throws Exception {
		Contacts.signIn("2");
		// The app's user name is set to the chat id, not to a display name.
		AppContext.getInstance().setUserName(ME);
	}

	/**
	 * Single-quoted JSON for one group entry: every entry reports 3 members and owner 10001, and
	 * heads is pasted raw into fileList, so "" gives an empty list.
	 */
	static String group(String id, String name, String imGroupId, String heads) {
		return "{'groupId':'" + id + "','groupname':'" + name + "','num':'3','imGroupId':'" + imGroupId + "','userId':'10001','fileList':[" + heads + "]}";
	}

	/**
	 * Names are looked up by id minus 10001, so only ids 10001 to 10003 work: "10002" gives index
	 * 1, and "10004" throws ArrayIndexOutOfBoundsException. admin becomes the response's owner
	 * userId, and the count is ids.length.
	 */
	static String members(String admin, String... ids) {
		StringBuilder sb = new StringBuilder();
		String[] names = { "张伟", "李娜", "王强" };
		for (String id : ids)
			sb.append(sb.length() == 0 ? "" : ",").append("{'userId':'" + id + "','headId':'1','username':'" + names[Integer.parseInt(id) - 10001]
					+ "','departmentName':'销售部','departmentId':'301','mobilephone':''}");
		return "{'result':'0','userId':'" + admin + "','searchUserListCount':'" + ids.length + "','searchUserList':[" + sb + "]}";
	}

	/**
	 * Fills the latest dialog's edit field and taps its confirm view; both naming and renaming use
	 * this dialog.
	 */
	static void type(String text) {
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.new_edit_et)).setText(text);
		d.findViewById(R.id.new_edit_right).performClick();
	}

	/**
	 * Produces real 20×20 PNG bytes, so the app can decode the head image served as file h1.
	 */
	static byte[] png() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	@Test
	public void listsCreatesAndOpensGroups() throws Exception {
		AppServer.file("h1", png());
		// The chat group is created first so its id can be listed as g1's imGroupId; g2 gets no
		// chat group.
		EMGroup chat = EMGroupManager.getInstance().createPrivateGroup("项目组", "", new String[] { LINA }, true);
		AppServer.answer("SearchService", "searchGroupNewList", "{'result':'0','searchGroupList':[" + group("g1", "项目组", chat.getGroupId(), "{'fileId':'h1','fileThumbId':''}") + ","
				+ group("g2", "读书会", "", "") + "]}");
		OrganGroupActivity a = Robolectric.buildActivity(OrganGroupActivity.class).setup().get();
		Contacts.sent("SearchService", "searchGroupNewList");
		ListView lv = ((PullToRefreshListView) a.findViewById(R.id.organ_group_list)).getRefreshableView();
		// The pull-to-refresh list counts its header views, so subtracting them leaves the two
		// groups, and group rows start at position 1.
		assertEquals(2, lv.getAdapter().getCount() - lv.getHeaderViewsCount());
		View row = lv.getAdapter().getView(1, null, lv);
		assertEquals("项目组", ((TextView) row.findViewById(R.id.organ_group_name)).getText().toString());
		// Head images load in the background, so the test waits for g1's entry before checking it.
		Contacts.until(() -> Util.groupNativeImageMap != null && Util.groupNativeImageMap.containsKey("g1"));
		assertNotNull(Util.groupNativeImageMap.get("g1"));

		// g1 has a chat group and the member answer names 10001 as owner; clicking it opens
		// ChatActivity with the chat id, server id and head file id as extras.
		AppServer.answer("SearchService", "searchGroupUserList", members("10001", "10001", "10002"));
		shadowOf(lv).performItemClick(1);
		Intent chatIntent = Contacts.next();
		assertEquals(ChatActivity.class.getName(), chatIntent.getComponent().getClassName());
		assertEquals(chat.getGroupId(), chatIntent.getStringExtra("groupId"));
		assertEquals("g1", chatIntent.getStringExtra("groupId_local"));
		assertEquals("h1", chatIntent.getStringExtra("groupHeads"));

		// g2, with no chat group and a member answer owned by 10002, opens the member list instead
		// of a chat.
		AppServer.answer("SearchService", "searchGroupUserList", members("10002", "10001", "10002"));
		shadowOf(lv).performItemClick(2);
		Intent mem = Contacts.next();
		assertEquals(OrganGroupMemberActivity.class.getName(), mem.getComponent().getClassName());
		OrganGroupMemberActivity m = Robolectric.buildActivity(OrganGroupMemberActivity.class, mem).setup().get();
		ListView ml = (ListView) m.findViewById(R.id.organ_client_listview);
		Contacts.until(() -> ml.getAdapter() != null);
		assertEquals(2, ml.getAdapter().getCount());
		// Position 1 is the second member, and clicking it opens that person's details.
		shadowOf(ml).performItemClick(1);
		assertEquals(ContactDetailActivity.class.getName(), Contacts.next().getComponent().getClassName());

		AppServer.answer("UserService", "createGroup", "{'result':'0','groupId':'g3'}");
		// The right title button opens the name dialog that type() fills.
		a.findViewById(R.id.baseright_title).performClick();
		// A name of only spaces is refused with a toast.
		type("  ");
		assertEquals("群组名称不能为空", ShadowToast.getTextOfLatestToast());
		type("新群");
		// Creating sends createGroup, creates a chat group, then sends setGroupStatus pairing the
		// server id g3 with the new chat id. Waiting for that last request makes both requests
		// readable.
		Contacts.sent("UserService", "setGroupStatus");
		assertEquals("新群", AppServer.sent("UserService", "createGroup").getString("groupname"));
		String imId = AppServer.sent("UserService", "setGroupStatus").getString("imGroupId");
		assertEquals("g3", AppServer.sent("UserService", "setGroupStatus").getString("groupId"));
		assertEquals("1", AppServer.sent("SearchService", "searchGroupNewList").getString("startNumber"));
		assertEquals("新群", EMGroupManager.getInstance().getGroup(imId).getGroupName());
		assertEquals("添加群组成功", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Opens the details of server group g1 on the given chat group, and returns only after the
	 * member request has gone out.
	 */
	private GroupDetailsActivity details(EMGroup g) throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), GroupDetailsActivity.class).putExtra("groupId", g.getGroupId()).putExtra("groupId_local", "g1");
		GroupDetailsActivity d = Robolectric.buildActivity(GroupDetailsActivity.class, i).setup().get();
		Contacts.sent("SearchService", "searchGroupUserList");
		return d;
	}

	static String title(Activity a) {
		return ((TextView) a.findViewById(R.id.title_maintitle)).getText().toString();
	}

	@Test
	public void ownerRenamesAddsAndRemovesMembers() throws Exception {
		EMGroup g = EMGroupManager.getInstance().createPrivateGroup("项目组", "", new String[] { LINA }, true);
		// The answer lists three members with 10001 as owner, so the signed-in user is the owner
		// here.
		AppServer.answer("SearchService", "searchGroupUserList", members("10001", "10001", "10002", "10003"));
		GroupDetailsActivity d = details(g);
		Contacts.until(() -> title(d).contains("3人"));
		assertEquals("项目组(3人)", title(d));
		// The third member was not invited when the chat group was created; loading the server's
		// member list added that member.
		assertTrue(g.getMembers().contains(WANG));
		// The owner sees the exit-and-delete button and not the plain exit button.
		assertEquals(View.VISIBLE, d.findViewById(R.id.btn_exitdel_grp).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.btn_exit_grp).getVisibility());

		// A group message received from LINA becomes the first row of the chat-record screen, as
		// sender chat id, a colon and the text.
		EMChatManager.getInstance().receiveMessage(ConversationsTest.text(LINA, g.getGroupId(), "开会了"));
		d.findViewById(R.id.look_chatrecord_rl).performClick();
		Intent rec = Contacts.next();
		ListView rows = (ListView) Robolectric.buildActivity(com.synerex.mobile.ui.RecordchatActivity.class, rec).setup().get().findViewById(R.id.select_organ_lv);
		assertEquals(LINA + ": 开会了", rows.getAdapter().getItem(0));

		AppServer.answer("UserService", "groupEdit", "{'result':'0'}");
		d.findViewById(R.id.activity_groupname_rl).performClick();
		type("新项目组");
		Contacts.sent("UserService", "groupEdit");
		assertEquals("g1", AppServer.sent("UserService", "groupEdit").getString("groupId"));
		assertEquals("新项目组", ((TextView) d.findViewById(R.id.activity_groupname_tv)).getText().toString());
		assertEquals("修改群聊名称成功", ShadowToast.getTextOfLatestToast());

		GridView grid = (GridView) d.findViewById(R.id.gridview);
		// With 3 members the grid has 5 cells: members at 0 to 2, add at 3 and remove at 4, so
		// position 3 opens the participant picker.
		grid.getAdapter().getView(3, null, grid).findViewById(R.id.button_avatar).performClick();
		org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(d).getNextStartedActivityForResult();
		assertEquals("takepart", pick.intent.getStringExtra("whichSelect"));
		ContactPeople zhao = Contacts.person("10004", "赵六", "Z");
		AppServer.answer("UserService", "addGroupUser", "{'result':'0'}");
		// The picker returns one new person, and confirming the dialog sends addGroupUser with
		// partIds "10004".
		shadowOf(d).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("listContacts", new ArrayList<ContactPeople>(Arrays.asList(zhao))));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Contacts.sent("UserService", "addGroupUser");
		assertEquals("10004", AppServer.sent("UserService", "addGroupUser").getString("partIds"));
		Contacts.until(() -> g.getMembers().contains(Contacts.md5("10004")));
		// 4 members plus the add and remove cells give 6.
		assertEquals(6, grid.getAdapter().getCount());

		// Position 5 is now the remove cell, which switches the grid to deleting; tapping position
		// 2 then removes the third member, 10003.
		grid.getAdapter().getView(5, null, grid).findViewById(R.id.button_avatar).performClick();
		AppServer.answer("UserService", "deleteGroupUser", "{'result':'0'}");
		grid.getAdapter().getView(2, null, grid).findViewById(R.id.button_avatar).performClick();
		Contacts.sent("UserService", "deleteGroupUser");
		assertEquals("10003", AppServer.sent("UserService", "deleteGroupUser").getString("partIds"));
		assertFalse(g.getMembers().contains(WANG));
		// The title shows the new name again with 3 people after the removal.
		Contacts.until(() -> title(d).contains("3人"));
		assertEquals("新项目组(3人)", title(d));
	}

	@Test
	public void memberLeavesTheGroupAndItsChat() throws Exception {
		// The group comes from ChatTest.lina, with only the signed-in user's chat id invited.
		EMGroup g = ChatTest.lina(() -> EMGroupManager.getInstance().createPrivateGroup("她的群", "", new String[] { ME }, true));
		// The group is stored locally so getGroup finds it; the last assert expects it gone after
		// leaving.
		EMGroupManager.getInstance().createOrUpdateLocalGroup(g);
		// An open chat screen on this group (chatType 2), used to check that leaving closes it
		// too.
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("chatType", 2).putExtra("groupId", g.getGroupId())).setup().get();
		// The owner is 10002, so the signed-in user is a plain member: exit-and-delete is hidden
		// and renaming is refused with a toast.
		AppServer.answer("SearchService", "searchGroupUserList", members("10002", "10001", "10002"));
		GroupDetailsActivity d = details(g);
		Contacts.until(() -> title(d).contains("2人"));
		assertEquals(View.GONE, d.findViewById(R.id.btn_exitdel_grp).getVisibility());
		d.findViewById(R.id.activity_groupname_rl).performClick();
		assertEquals("仅有管理员能修改群聊名称!", ShadowToast.getTextOfLatestToast());

		d.findViewById(R.id.btn_exit_grp).performClick();
		org.robolectric.shadows.ShadowActivity.IntentForResult ask = shadowOf(d).getNextStartedActivityForResult();
		assertEquals("com.synerex.mobile.ui.ExitGroupDialog", ask.intent.getComponent().getClassName());
		AppServer.answer("UserService", "quitGroup", "{'result':'0'}");
		// The exit screen confirms through RESULT_OK with no data; this sends quitGroup for g1,
		// finishes both screens, drops the user from the members and deletes the local group.
		shadowOf(d).receiveResult(ask.intent, Activity.RESULT_OK, null);
		Contacts.sent("UserService", "quitGroup");
		assertEquals("g1", AppServer.sent("UserService", "quitGroup").getString("groupId"));
		Contacts.until(() -> chat.isFinishing());
		assertTrue(d.isFinishing());
		assertFalse(g.getMembers().contains(ME));
		assertNull(EMGroupManager.getInstance().getGroup(g.getGroupId()));
	}

	@Test
	public void addingFailsOnTheServer() throws Exception {
		EMGroup g = EMGroupManager.getInstance().createPrivateGroup("项目组", "", new String[] { LINA }, true);
		// Two members give 4 grid cells: members at 0 and 1, add at 2 and remove at 3.
		AppServer.answer("SearchService", "searchGroupUserList", members("10001", "10001", "10002"));
		GroupDetailsActivity d = details(g);
		Contacts.until(() -> title(d).contains("2人"));
		GridView grid = (GridView) d.findViewById(R.id.gridview);
		grid.getAdapter().getView(2, null, grid).findViewById(R.id.button_avatar).performClick();
		org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(d).getNextStartedActivityForResult();
		AppServer.answer("UserService", "addGroupUser", "{'result':'1'}");
		// The picker returns an existing member and a new person; the existing one triggers the
		// toast, and only 10004 is sent.
		shadowOf(d).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("listContacts", new ArrayList<ContactPeople>(Arrays.asList(Contacts.person("10002", "李娜", "L"), Contacts.person("10004", "赵六", "Z")))));
		assertEquals("该参与人已经添加，请重新选择！", ShadowToast.getTextOfLatestToast());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Contacts.sent("UserService", "addGroupUser");
		assertEquals("10004", AppServer.sent("UserService", "addGroupUser").getString("partIds"));
		// A failure answer leaves nothing to wait for, so the test just drains pending work before
		// checking that the member and the 4 cells are unchanged.
		Contacts.idle();
		assertFalse(g.getMembers().contains(Contacts.md5("10004")));
		assertEquals(4, grid.getAdapter().getCount());
	}
}
