/*
 * Tests the pickers that other screens start for a result. Each is built from an intent carrying
 * whichSelect and related extras and confirmed through the right title view. Results go back in
 * the result intent as listContacts, contactpeople or department and group lists. Nested pickers
 * are chained by hand: a child's result intent is fed to its parent with receiveResult, the way
 * Android would return it. Server answers are queued before the screen that requests them.
 */
package com.synerex.mobile.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.synerex.mobile.AppTest;
import com.synerex.mobile.R;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.entity.Depart;
import com.synerex.mobile.ui.ContactPeopleSelectActivity;
import com.synerex.mobile.ui.NewSelectContactActivity;
import com.synerex.mobile.ui.SelectDepartmentActivity;
import com.synerex.mobile.ui.SelectFriendToComActivity;
import com.synerex.mobile.ui.SelectGroupActivity;
import com.synerex.mobile.ui.SelectOrganCompanyActivity;
import com.synerex.mobile.ui.SelectOrganGroupActivity;
import com.synerex.mobile.ui.SelectOrganGroupMemberActivity;
import com.synerex.mobile.ui.SelectOrganMemberActivity;
import com.synerex.mobile.ui.SelectVisibleActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.AppServer;

/** Choosing people, groups and departments for the other parts, each returning its result to the caller. */
@RunWith(RobolectricTestRunner.class)
public class PickersTest extends AppTest {
	@Before
	public void setUp() throws Exception {
		Contacts.signIn("2");
	}

	/**
	 * Extras are given as alternating keys and values, so ("whichSelect", "respons") adds one
	 * extra; an odd count throws ArrayIndexOutOfBoundsException.
	 */
	static Intent pick(Class<?> c, String... kv) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), c);
		for (int k = 0; k < kv.length; k += 2)
			i.putExtra(kv[k], kv[k + 1]);
		return i;
	}

	static void done(Activity a) {
		a.findViewById(R.id.baseright_title_tv).performClick();
	}

	@SuppressWarnings("unchecked")
	static List<ContactPeople> chosen(Activity a) {
		return (List<ContactPeople>) shadowOf(a).getResultIntent().getSerializableExtra("listContacts");
	}

	/**
	 * Takes id and name pairs, so four strings give searchUserListCount 2. Every member is in the
	 * same department, and the owner is 10001.
	 */
	static String members(String... idName) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < idName.length; i += 2)
			sb.append(i == 0 ? "" : ",").append("{'userId':'" + idName[i] + "','headId':'1','username':'" + idName[i + 1] + "','departmentName':'销售部','departmentId':'301','mobilephone':''}");
		return "{'result':'0','userId':'10001','searchUserListCount':'" + idName.length / 2 + "','searchUserList':[" + sb + "]}";
	}

	@Test
	public void choosesOneResponsible() throws Exception {
		NewSelectContactActivity a = Robolectric.buildActivity(NewSelectContactActivity.class, pick(NewSelectContactActivity.class, "whichSelect", "respons")).setup().get();
		ListView lv = (ListView) a.findViewById(R.id.new_lvContacts);
		// Three rows for the two saved colleagues: the colleagues are at positions 1 and 2.
		assertEquals(3, lv.getAdapter().getCount());
		done(a);
		assertEquals("请选择联系人", ShadowToast.getTextOfLatestToast());
		shadowOf(lv).performItemClick(1);
		// In "respons" mode only one person is kept, so the second click replaces the first, and
		// only that person comes back.
		shadowOf(lv).performItemClick(2);
		done(a);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("王强", ((ContactPeople) shadowOf(a).getResultIntent().getSerializableExtra("contactpeople")).getUserName());
	}

	@Test
	public void choosesParticipantsWithTheirRules() throws Exception {
		NewSelectContactActivity a = Robolectric.buildActivity(NewSelectContactActivity.class,
				pick(NewSelectContactActivity.class, "whichSelect", "takepart", "dojob", "chat", "needTwo", "needTwo")).setup().get();
		ListView lv = (ListView) a.findViewById(R.id.new_lvContacts);
		CheckBox first = (CheckBox) lv.getAdapter().getView(1, null, lv).findViewById(R.id.new_contacts_select_cb);
		first.performClick();
		done(a);
		assertEquals("至少两个人上", ShadowToast.getTextOfLatestToast());
		((CheckBox) lv.getAdapter().getView(2, null, lv).findViewById(R.id.new_contacts_select_cb)).performClick();
		// The chosen-people grid shows one cell per checked colleague, here 2.
		assertEquals(2, ((GridView) a.findViewById(R.id.newselect_gridview)).getAdapter().getCount());
		done(a);
		// The result keeps list order.
		assertEquals(Arrays.asList("10002", "10003"), ids(chosen(a)));
	}

	@Test
	public void cannotChooseOnlyOneself() throws Exception {
		List<ContactPeople> me = new ArrayList<ContactPeople>(Arrays.asList(Contacts.person(Contacts.ME, "张伟", "Z")));
		// CONTACT preselects only the signed-in user, and the saved list now includes that user,
		// so confirming is refused and the picker stays open.
		Intent i = pick(NewSelectContactActivity.class, "whichSelect", "takepart").putExtra("CONTACT", (java.io.Serializable) me);
		com.synerex.mobile.util.Util.webUtil.saveObject(new ArrayList<ContactPeople>(Arrays.asList(Contacts.person(Contacts.ME, "张伟", "Z"), Contacts.person("10002", "李娜", "L"))), com.synerex.mobile.util.CommonData.SAVE_COMM_CONTACTS);
		NewSelectContactActivity a = Robolectric.buildActivity(NewSelectContactActivity.class, i).setup().get();
		done(a);
		assertEquals("不能选择自己", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
	}

	@Test
	public void choosesADepartmentsMembersThroughTheCompany() throws Exception {
		NewSelectContactActivity a = Robolectric.buildActivity(NewSelectContactActivity.class, pick(NewSelectContactActivity.class, "whichSelect", "takepart", "dojob", "chat")).setup().get();
		ListView lv = (ListView) a.findViewById(R.id.new_lvContacts);
		lv.getAdapter().getView(0, null, lv);
		a.findViewById(R.id.home_contact_company).performClick();
		Intent company = shadowOf(a).getNextStartedActivityForResult().intent;
		// The company picker inherits the participant mode.
		assertEquals("takepart", company.getStringExtra("whichSelect"));

		AppServer.answer("SearchService", "comDepartFromUserList", "{'result':'0','companyListCount':'1','regionName':'示例科技','num':'3','companyList':[{'companyId':'200','name':'示例科技','num':'3','departmentListCount':'1','departmentList':[{'departmentId':'301','name':'销售部','num':'2'}]}]}");
		SelectOrganCompanyActivity c = Robolectric.buildActivity(SelectOrganCompanyActivity.class, company).setup().get();
		ListView departs = (ListView) c.findViewById(R.id.select_organ_lv);
		Contacts.until(() -> departs.getAdapter() != null);
		// A department row reads its name with its count in parentheses.
		assertEquals("销售部(2人)", departs.getAdapter().getItem(0));
		shadowOf(departs).performItemClick(0);
		Intent member = shadowOf(c).getNextStartedActivityForResult().intent;
		assertEquals("takepart", member.getStringExtra("whichSelect"));

		AppServer.answer("SearchService", "searchDepartUserList", members("10002", "李娜", "10006", "陈晨"));
		SelectOrganMemberActivity m = Robolectric.buildActivity(SelectOrganMemberActivity.class, member).setup().get();
		Contacts.sent("SearchService", "searchDepartUserList");
		ListView people = (ListView) m.findViewById(R.id.organ_client_listview);
		Contacts.until(() -> people.getAdapter() != null);
		((CheckBox) people.getAdapter().getView(0, null, people).findViewById(R.id.new_contacts_select_cb)).performClick();
		done(m);
		assertEquals(Arrays.asList("10002"), ids(chosen(m)));

		// The chain unwinds in order: member picker to company picker, which finishes at once,
		// then to the first picker, whose confirm returns the same ids.
		shadowOf(c).receiveResult(member, Activity.RESULT_OK, shadowOf(m).getResultIntent());
		assertTrue(c.isFinishing());
		shadowOf(a).receiveResult(company, Activity.RESULT_OK, shadowOf(c).getResultIntent());
		done(a);
		assertEquals(Arrays.asList("10002"), ids(chosen(a)));
	}

	@Test
	public void choosesAGroupMemberAsResponsible() throws Exception {
		NewSelectContactActivity a = Robolectric.buildActivity(NewSelectContactActivity.class, pick(NewSelectContactActivity.class, "whichSelect", "respons")).setup().get();
		a.findViewById(R.id.home_contact_group).performClick();
		Intent groups = shadowOf(a).getNextStartedActivityForResult().intent;
		AppServer.answer("SearchService", "searchGroupNewList", "{'result':'0','searchGroupList':[{'groupId':'g1','groupname':'项目组','num':'2','imGroupId':''}]}");
		SelectOrganGroupActivity g = Robolectric.buildActivity(SelectOrganGroupActivity.class, groups).setup().get();
		ListView gl = (ListView) g.findViewById(R.id.select_organ_lv);
		Contacts.until(() -> gl.getAdapter() != null);
		shadowOf(gl).performItemClick(0);
		Intent member = shadowOf(g).getNextStartedActivityForResult().intent;
		// The group picker passes the chosen group to the member picker as a ContactPeople under
		// group_member, and the member request sends that groupId.
		assertEquals("g1", ((ContactPeople) member.getSerializableExtra("group_member")).getGroupId());

		AppServer.answer("SearchService", "searchGroupUserList", members("10003", "王强", "10002", "李娜"));
		SelectOrganGroupMemberActivity m = Robolectric.buildActivity(SelectOrganGroupMemberActivity.class, member).setup().get();
		Contacts.sent("SearchService", "searchGroupUserList");
		assertEquals("g1", AppServer.sent("SearchService", "searchGroupUserList").getString("groupId"));
		ListView people = (ListView) m.findViewById(R.id.organ_group_list);
		Contacts.until(() -> people.getAdapter() != null);
		// The answer lists 10003 first, so position 1 is 10002, which comes back as contactpeople
		// after the chain.
		shadowOf(people).performItemClick(1);
		done(m);
		shadowOf(g).receiveResult(member, Activity.RESULT_OK, shadowOf(m).getResultIntent());
		shadowOf(a).receiveResult(groups, Activity.RESULT_OK, shadowOf(g).getResultIntent());
		done(a);
		assertEquals("李娜", ((ContactPeople) shadowOf(a).getResultIntent().getSerializableExtra("contactpeople")).getUserName());
	}

	@Test
	public void signPickerPreselectsThoseNotSignedIn() throws Exception {
		ContactPeople dept = new ContactPeople();
		dept.setDepartId("301");
		dept.setDepartmentName("销售部");
		// The department goes in as a ContactPeople, and nosignUserList_final preselects 10006, so
		// confirming without a tap returns only 10006.
		Intent i = new Intent().putExtra("member", dept).putExtra("whichSelect", "takepart")
				.putExtra("nosignUserList_final", new ArrayList<ContactPeople>(Arrays.asList(Contacts.person("10006", "陈晨", "C"))));
		AppServer.answer("SearchService", "searchDepartUserList", members("10002", "李娜", "10006", "陈晨"));
		SelectOrganMemberActivity m = Robolectric.buildActivity(SelectOrganMemberActivity.class, i).setup().get();
		Contacts.sent("SearchService", "searchDepartUserList");
		done(m);
		assertEquals(Arrays.asList("10006"), ids(chosen(m)));
	}

	@SuppressWarnings("unchecked")
	@Test
	public void choosesTheVisibleDepartmentsAndGroups() throws Exception {
		// The visibility picker starts public ("1") and opens the department and group pickers for
		// a result.
		SelectVisibleActivity v = Robolectric.buildActivity(SelectVisibleActivity.class, new Intent().putExtra("isPublic", "1")).setup().get();
		v.findViewById(R.id.other_department_status_tv).performClick();
		Intent dep = shadowOf(v).getNextStartedActivityForResult().intent;
		assertEquals(SelectDepartmentActivity.class.getName(), dep.getComponent().getClassName());

		AppServer.answer("SearchService", "comDepartList", "{'result':'0','departmentList':[{'name':'技术部','departmentId':'302','parentDepartId':'','childrenDepartIds':''}]}");
		SelectDepartmentActivity d = Robolectric.buildActivity(SelectDepartmentActivity.class, dep).setup().get();
		ListView dl = (ListView) d.findViewById(R.id.list);
		Contacts.until(() -> dl.getAdapter().getCount() > 0);
		// Tapping a row's department_ll view selects that department; the group picker below uses
		// the same view.
		dl.getAdapter().getView(0, null, dl).findViewById(R.id.department_ll).performClick();
		done(d);
		shadowOf(v).receiveResult(dep, Activity.RESULT_OK, shadowOf(d).getResultIntent());

		v.findViewById(R.id.other_group_tv).performClick();
		Intent grp = shadowOf(v).getNextStartedActivityForResult().intent;
		AppServer.answer("SearchService", "searchGroupList", "{'result':'0','searchGroupList':[{'groupId':'g1','groupname':'项目组','num':'2','imGroupId':'','userId':'10001','fileList':[]}]}");
		SelectGroupActivity g = Robolectric.buildActivity(SelectGroupActivity.class, grp).setup().get();
		// The group picker also shows its create-group entry.
		assertEquals(View.VISIBLE, g.findViewById(R.id.create_group_ll).getVisibility());
		ListView gl = (ListView) g.findViewById(R.id.list);
		Contacts.until(() -> gl.getAdapter().getCount() > 0);
		gl.getAdapter().getView(0, null, gl).findViewById(R.id.department_ll).performClick();
		done(g);
		shadowOf(v).receiveResult(grp, Activity.RESULT_OK, shadowOf(g).getResultIntent());

		done(v);
		Intent r = shadowOf(v).getResultIntent();
		// After a department and a group are chosen, the result reports IsPublic false together
		// with both lists.
		assertFalse(r.getBooleanExtra("IsPublic", true));
		assertEquals("302", ((List<Depart>) r.getSerializableExtra("DEPARTMENTLIST")).get(0).getDepartmentId());
		assertEquals("g1", ((List<ContactPeople>) r.getSerializableExtra("GROUPLIST")).get(0).getGroupId());
	}

	@Test
	public void listFailures() throws Exception {
		// A department failure shows fixed text, while the group failure shows its code in
		// parentheses.
		AppServer.answer("SearchService", "comDepartList", "{'result':'2','departmentList':[]}");
		Robolectric.buildActivity(SelectDepartmentActivity.class).setup();
		Contacts.sent("SearchService", "comDepartList");
		assertEquals("获取部门失败", ShadowToast.getTextOfLatestToast());
		AppServer.answer("SearchService", "searchGroupList", "{'result':'3'}");
		Robolectric.buildActivity(SelectGroupActivity.class).setup();
		Contacts.sent("SearchService", "searchGroupList");
		assertEquals("加载数据失败(3)", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void invitesFriendsToTheCompany() throws Exception {
		AppServer.answer("InviteApiSearchService", "friendUserList", "{'result':'0','searchUserList':[{'userId':'20001','headId':'1','gender':'0','username':'赵六','createTime':'2024-05-06 09:30:00','type':'5'}]}");
		SelectFriendToComActivity a = Robolectric.buildActivity(SelectFriendToComActivity.class).setup().get();
		Contacts.sent("InviteApiSearchService", "friendUserList");
		done(a);
		// Confirming with no friend checked only shows a toast.
		assertEquals("请选择好友", ShadowToast.getTextOfLatestToast());
		ListView lv = (ListView) a.findViewById(R.id.new_lvContacts);
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.select_cb).performClick();
		AppServer.answer("CompanyService", "inviteUser", "{'result':'1'}");
		done(a);
		Contacts.sent("CompanyService", "inviteUser");
		// The invitation sends the friend's id and the signed-in user's region.
		assertEquals("20001", AppServer.sent("CompanyService", "inviteUser").getString("userId"));
		assertEquals("310000", AppServer.sent("CompanyService", "inviteUser").getString("regionId"));
		assertEquals("邀请失败", ShadowToast.getTextOfLatestToast());
		// After a failure the screen stays open, so confirming again with a success answer
		// finishes it.
		AppServer.answer("CompanyService", "inviteUser", "{'result':'0'}");
		done(a);
		Contacts.until(() -> a.isFinishing());
		assertEquals("邀请成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void editsThePeopleAllowedToSeeThePlace() throws Exception {
		List<ContactPeople> allowed = new ArrayList<ContactPeople>(Arrays.asList(Contacts.person("10002", "李娜", "L")));
		// The starting list has one allowed person, giving 3 cells; each added person adds one, so
		// two people give 4.
		ContactPeopleSelectActivity a = Robolectric.buildActivity(ContactPeopleSelectActivity.class, new Intent().putExtra("listContacts", (java.io.Serializable) allowed)).setup().get();
		GridView gv = (GridView) a.findViewById(R.id.selectmember_gridview);
		assertEquals(3, gv.getAdapter().getCount());
		// Position 1, the cell after the person, opens the participant picker, whose result
		// replaces the whole list.
		gv.getAdapter().getView(1, null, gv).findViewById(R.id.task_takepart_iv).performClick();
		Intent sel = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals("takepart", sel.getStringExtra("whichSelect"));
		Intent back = new Intent().putExtra("listContacts", new ArrayList<ContactPeople>(Arrays.asList(Contacts.person("10002", "李娜", "L"), Contacts.person("10003", "王强", "W"))));
		shadowOf(a).receiveResult(sel, Activity.RESULT_OK, back);
		assertEquals(4, gv.getAdapter().getCount());
		a.findViewById(R.id.baseleft_title).performClick();
		((LinearLayout) a.findViewById(R.id.baseleft_title)).getChildAt(0).performClick();
		assertEquals(Arrays.asList("10002", "10003"), ids(chosen(a)));
	}

	/**
	 * Keeps the input order, so tests can compare id lists directly.
	 */
	static List<String> ids(List<ContactPeople> l) {
		List<String> r = new ArrayList<String>();
		for (ContactPeople cp : l)
			r.add(cp.getUserId());
		return r;
	}

	@Test
	public void loadsColleaguesWhenNoneAreKept() throws Exception {
		// With no kept contact list, the picker has to fetch colleagues through searchUserNewList.
		com.synerex.mobile.util.Util.webUtil.deleteLocalObject(com.synerex.mobile.util.CommonData.SAVE_COMM_CONTACTS);
		AppServer.answer("SearchService", "searchUserNewList", "{'result':'1'}");
		Robolectric.buildActivity(NewSelectContactActivity.class, pick(NewSelectContactActivity.class, "whichSelect", "respons")).setup();
		Contacts.sent("SearchService", "searchUserNewList");
		// A failed fetch shows a fixed toast.
		assertEquals("加载联系人数据失败", ShadowToast.getTextOfLatestToast());
		AppServer.answer("SearchService", "searchUserNewList", "{'result':'0','searchUserList':[" + OrganisationTest.user("10005", "安琪", "技术部") + "," + OrganisationTest.user("10002", "李娜", "销售部") + "]}");
		NewSelectContactActivity a = Robolectric.buildActivity(NewSelectContactActivity.class, pick(NewSelectContactActivity.class, "whichSelect", "takepart")).setup().get();
		ListView lv = (ListView) a.findViewById(R.id.new_lvContacts);
		// Two users plus the extra row give 3. Sorted by pinyin, the A user comes first at
		// position 1, and the fetched list is saved for later use.
		Contacts.until(() -> lv.getAdapter().getCount() == 3);
		assertEquals("安琪", ((ContactPeople) lv.getAdapter().getItem(1)).getUserName());
		assertTrue(com.synerex.mobile.util.Util.webUtil.isExistDataCache(com.synerex.mobile.util.CommonData.SAVE_COMM_CONTACTS));
		((android.widget.EditText) a.findViewById(R.id.query)).setText("li");
		// Typing "li" leaves one matching user plus the extra row, with the match at position 1.
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals("李娜", ((ContactPeople) lv.getAdapter().getItem(1)).getUserName());
	}
}
