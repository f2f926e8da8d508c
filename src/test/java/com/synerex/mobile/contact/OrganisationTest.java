/*
 * Robolectric tests drive the contact and organisation screens against answers queued with
 * AppServer.answer, then check what each screen shows, which requests it sent and which screen it
 * starts next. The @Before step signs in through Contacts.signIn before every test. A test queues
 * each answer before it builds the screen that asks for it, and reads the sent request back with
 * AppServer.sent. Several tests chain screens: the Intent that a tap starts, taken from
 * Contacts.next, is passed to Robolectric.buildActivity for the following screen. Toasts, popup
 * windows and alert dialogs are read through Robolectric shadows.
 */
package com.synerex.mobile.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.synerex.mobile.AppTest;
import com.synerex.mobile.R;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.ui.ChatActivity;
import com.synerex.mobile.entity.CustomerContacter;
import com.synerex.mobile.ui.CommoncontactActivity;
import com.synerex.mobile.ui.ContactPeopleDetailActivity;
import com.synerex.mobile.ui.CustomerContactListActivity;
import com.synerex.mobile.ui.GeoaddressActivity;
import com.synerex.mobile.ui.ContactDetailActivity;
import com.synerex.mobile.ui.MainActivity;
import com.synerex.mobile.ui.OrganCompanyActivity;
import com.synerex.mobile.ui.OrganMemberActivity;
import com.synerex.mobile.ui.SideBar;
import com.synerex.mobile.util.CommonData;
import com.synerex.mobile.util.Util;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.AppServer;

/** The contacts tab with its pinyin index, the company's departments and members, a contact's details, common contacts. */
@RunWith(RobolectricTestRunner.class)
public class OrganisationTest extends AppTest {
	@Before
	public void setUp() throws Exception {
		// Runs before every test, so each one starts signed in with the same argument;
		// memberLeavingTheCompanyFails signs in again with a different one.
		Contacts.signIn("2");
	}

	/**
	 * Builds one colleague as single-quoted JSON for a searchUserList entry, always in department
	 * 301. The phone number reuses the id without its first character: for "10004", substring(1)
	 * is "0004" and the mobilephone becomes "13800000004". The id therefore needs at least one
	 * character.
	 */
	static String user(String id, String name, String dept) {
		return "{'userId':'" + id + "','headId':'1','gender':'0','username':'" + name + "','email':'','mobilephone':'1380000" + id.substring(1)
				+ "','pos':'','relationType':'0','leaveType':'','isOut':'0','isNew':'0','regionId':'310000','departmentName':'" + dept + "','departmentId':'301'}";
	}

	@Test
	public void contactsTabListsColleaguesByPinyin() throws Exception {
		// Deletes the cached contacts first, so the wait below can only end once this run's
		// searchUserNewList answer has been saved again.
		Util.webUtil.deleteLocalObject(CommonData.SAVE_COMM_CONTACTS);
		AppServer.answer("SearchService", "searchUserNewList", "{'result':'0','searchUserList':[" + user("10004", "张伟", "销售部") + ","
				+ user("10002", "李娜", "销售部") + "," + user("10003", "Wang Qiang", "技术部") + "," + user("10005", "安琪", "技术部") + "]}");
		// The answer above is queued before the activity is built, so the contact load started
		// during setup receives it.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Contacts.until(() -> Util.webUtil.isExistDataCache(CommonData.SAVE_COMM_CONTACTS));
		// Tapping this view is what brings up the contact list read below.
		main.findViewById(R.id.mainpage_down_policy_iv).performClick();
		Contacts.idle();
		ListView lv = (ListView) main.findViewById(R.id.home_contact_lv);
		// Five rows: the header row at index 0, plus the four colleagues at indexes 1 to 4.
		assertEquals(5, lv.getAdapter().getCount());
		// Rows are expected in pinyin order, not in the order the server sent them: 安 (An) gives
		// A, 李 (Li) gives L, "Wang Qiang" gives W and 张 (Zhang) gives Z. Each row shows its
		// initial letter in the catalog view.
		String[] names = { "安琪", "李娜", "Wang Qiang", "张伟" }, letters = { "A", "L", "W", "Z" };
		for (int i = 0; i < 4; i++) {
			// The offset of 1 skips the header row at index 0.
			View row = lv.getAdapter().getView(i + 1, null, lv);
			assertEquals(names[i], ((TextView) row.findViewById(R.id.contactitem_nick)).getText().toString());
			assertEquals(letters[i], ((TextView) row.findViewById(R.id.contactitem_catalog)).getText().toString());
		}
		// Each of the four entries on the header row starts a different screen; Contacts.next
		// returns the Intent that the tap just started.
		View head = lv.getAdapter().getView(0, null, lv);
		head.findViewById(R.id.home_contact_company).performClick();
		assertEquals(OrganCompanyActivity.class.getName(), Contacts.next().getComponent().getClassName());
		head.findViewById(R.id.common_contact_ll).performClick();
		assertEquals(CommoncontactActivity.class.getName(), Contacts.next().getComponent().getClassName());
		head.findViewById(R.id.home_contact_group).performClick();
		assertEquals(com.synerex.mobile.ui.OrganGroupActivity.class.getName(), Contacts.next().getComponent().getClassName());
		head.findViewById(R.id.home_contact_telmember).performClick();
		assertEquals(com.synerex.mobile.ui.LocalContactActivity.class.getName(), Contacts.next().getComponent().getClassName());
	}

	@Test
	public void companyDepartmentsMembersAndDetails() throws Exception {
		// One company with one department, 301; the title below joins regionName and num.
		AppServer.answer("SearchService", "comDepartFromUserList", "{'result':'0','companyListCount':'1','regionName':'示例科技','num':'3','companyList':[{'companyId':'200','name':'示例科技有限公司','num':'3','departmentListCount':'1','departmentList':[{'departmentId':'301','name':'销售部','num':'3'}]}]}");
		OrganCompanyActivity oc = Robolectric.buildActivity(OrganCompanyActivity.class).setup().get();
		Contacts.sent("SearchService", "comDepartFromUserList");
		// The title is regionName followed by num and 人 in brackets: "示例科技" and "3" give
		// "示例科技(3人)".
		assertEquals("示例科技(3人)", ((TextView) oc.findViewById(R.id.title_maintitle)).getText().toString());
		ExpandableListView el = (ExpandableListView) oc.findViewById(R.id.organ_list);
		// The group is expanded before its child view is read, so the department row exists to be
		// tapped.
		el.expandGroup(0);
		View dept = el.getExpandableListAdapter().getChildView(0, 0, true, null, el);
		assertEquals("销售部", ((TextView) dept.findViewById(R.id.organ_child_name)).getText().toString());
		dept.findViewById(R.id.organ_child_layout).performClick();
		Intent member = Contacts.next();
		assertEquals(OrganMemberActivity.class.getName(), member.getComponent().getClassName());

		// Queued only after the department tap and before the member screen is built, so it
		// answers that screen's searchDepartUserList request.
		AppServer.answer("SearchService", "searchDepartUserList", "{'result':'0','searchUserListCount':'3','searchUserList':[" + user("10004", "张伟", "销售部") + ","
				+ user("10002", "李娜", "销售部") + "," + user("10006", "陈晨", "销售部") + "]}");
		OrganMemberActivity om = Robolectric.buildActivity(OrganMemberActivity.class, member).setup().get();
		Contacts.sent("SearchService", "searchDepartUserList");
		// The departmentId in the request is 301, taken from the department row that was tapped.
		assertEquals("301", AppServer.sent("SearchService", "searchDepartUserList").getString("departmentId"));
		ListView lv = (ListView) om.findViewById(R.id.organ_client_listview);
		// The member list adapter is set only after the answer arrives, so the test waits for it
		// before reading rows.
		Contacts.until(() -> lv.getAdapter() != null);
		// Members are expected sorted by pinyin: 陈晨 (Chen) at 0, 李娜 (Li) at 1 and 张伟 (Zhang) at 2.
		assertEquals("陈晨", ((ContactPeople) lv.getAdapter().getItem(0)).getUserName());
		assertEquals("张伟", ((ContactPeople) lv.getAdapter().getItem(2)).getUserName());
		SideBar bar = (SideBar) om.findViewById(R.id.organ_client_scroller);
		// The bar gets a size, 20 by 270 pixels, so that a touch position can map to a place on
		// it.
		bar.layout(0, 0, 20, 270);
		// A touch at y 255 lands near the bottom of the 270-pixel bar; the test expects it to
		// select position 2, the row of 张伟 under Z.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 255, 0));
		assertEquals(2, lv.getSelectedItemPosition());
		// Position 1 is 李娜, so the detail screen should ask for user 10002.
		shadowOf(lv).performItemClick(1);
		Intent detail = Contacts.next();
		assertEquals(ContactDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The default passed here is true, so this assertion passes only if the extra is present
		// and false.
		assertFalse(detail.getBooleanExtra("edit", true));

		// The mobilephone in this answer matches what user() built for id 10002.
		AppServer.answer("UserService", "getInformation", "{'result':'0','headId':'1','username':'李娜','companyId':'200','companyName':'示例科技有限公司','departmentId':'301','departmentName':'销售部','pos':'销售','email':'lina@company.example','telephone':'','mobilephone':'13800000002','birthday':'1990-05-01 00:00:00','gender':'1','address':'上海市浦东新区'}");
		ContactDetailActivity cd = Robolectric.buildActivity(ContactDetailActivity.class, detail).setup().get();
		Contacts.sent("UserService", "getInformation");
		assertEquals("10002", AppServer.sent("UserService", "getInformation").getString("id"));
		// Company and department names are expected joined with a slash.
		assertEquals("示例科技有限公司/销售部", ((TextView) cd.findViewById(R.id.contact_company_tv)).getText().toString());
		// The birthday arrives as "1990-05-01 00:00:00"; the screen is expected to drop the time
		// part.
		assertEquals("1990-05-01", ((TextView) cd.findViewById(R.id.contact_detail_birthday_tv)).getText().toString());
		assertEquals(View.VISIBLE, cd.findViewById(R.id.contact_other_ll).getVisibility());
		cd.findViewById(R.id.contact_im).performClick();
		Intent chat = Contacts.next();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		// The chat is given the MD5 of the user id from Contacts.md5, not the raw id "10002".
		assertEquals(Contacts.md5("10002"), chat.getStringExtra("userId"));
		assertEquals("李娜", chat.getStringExtra("name"));
	}

	@Test
	public void commonContactsOpenAChat() throws Exception {
		// The only user has an empty mobilephone, which the popup below is expected to reflect by
		// hiding its call row.
		AppServer.answer("CallRecordService", "getUserList", "{'result':'0','userList':[{'userId':'10002','mobilephone':'','username':'李娜','headId':'1','gender':'1','pos':'销售'}]}");
		CommoncontactActivity a = Robolectric.buildActivity(CommoncontactActivity.class).setup().get();
		Contacts.sent("CallRecordService", "getUserList");
		ListView lv = (ListView) a.findViewById(R.id.contact_listview);
		assertEquals(1, lv.getAdapter().getCount());
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("李娜", ((TextView) row.findViewById(R.id.contactitem_nick)).getText().toString());
		row.findViewById(R.id.more_tv).performClick();
		// The more_tv tap opens a popup window, which is read back through the application shadow.
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals(View.GONE, pop.findViewById(R.id.call_rl).getVisibility());
		pop.findViewById(R.id.im_iv).performClick();
		Intent chat = Contacts.next();
		assertEquals(Contacts.md5("10002"), chat.getStringExtra("userId"));
	}

	@Test
	public void contactDetailsFailure() throws Exception {
		// The result is "0", but the answer carries no user fields; the screen is still expected
		// to show its load-failure toast.
		AppServer.answer("UserService", "getInformation", "{'result':'0'}");
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ContactDetailActivity.class).putExtra("contact", Contacts.person("10002", "李娜", "L"));
		ContactDetailActivity cd = Robolectric.buildActivity(ContactDetailActivity.class, i).setup().get();
		Contacts.sent("UserService", "getInformation");
		assertEquals("加载个人信息失败", ShadowToast.getTextOfLatestToast());
		// With no address loaded, tapping the address area gives a toast instead of starting the
		// map.
		cd.findViewById(R.id.contact_detail_topright_address_rl).performClick();
		assertEquals("该联系人没有地址信息！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void addressOpensOnTheMap() throws Exception {
		// The mobilephone and telephone fields are both empty, while the address is filled in.
		AppServer.answer("UserService", "getInformation", "{'result':'0','headId':'1','username':'李娜','companyId':'200','companyName':'示例科技','departmentId':'301','departmentName':'销售部','pos':'','email':'','telephone':'','mobilephone':'','birthday':'','gender':'1','address':'上海市浦东新区世纪大道1号'}");
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ContactDetailActivity.class).putExtra("contact", Contacts.person("10002", "李娜", "L"));
		ContactDetailActivity cd = Robolectric.buildActivity(ContactDetailActivity.class, i).setup().get();
		Contacts.sent("UserService", "getInformation");
		cd.findViewById(R.id.contact_tel).performClick();
		assertEquals("该用户暂时没有联系号码", ShadowToast.getTextOfLatestToast());
		cd.findViewById(R.id.contact_detail_topright_address_rl).performClick();
		Intent map = Contacts.next();
		// The expected extras show how the address is split: its first two characters, "上海",
		// become the city, and the rest, starting with "市", becomes the street.
		assertEquals("上海", map.getStringExtra("city"));
		assertEquals("市浦东新区世纪大道1号", map.getStringExtra("street"));
		// The geocoder is given coordinates for this exact address before the map screen is built;
		// the map is then expected to centre on latitude 31.23 and draw one overlay.
		com.baidu.mapapi.search.geocode.GeoCoder.setAddress(31.23, 121.5, "上海市浦东新区世纪大道1号");
		GeoaddressActivity g = Robolectric.buildActivity(GeoaddressActivity.class, map).setup().get();
		Contacts.idle();
		com.baidu.mapapi.map.BaiduMap bm = ((com.baidu.mapapi.map.MapView) g.findViewById(R.id.bmapView)).getMap();
		assertEquals(31.23, bm.target.latitude, 0);
		assertEquals(1, bm.overlays.size());
		// An address that was never given to the geocoder is expected to end in the no-results
		// toast.
		GeoaddressActivity none = Robolectric.buildActivity(GeoaddressActivity.class, new Intent().putExtra("city", "杭州").putExtra("street", "无此路")).setup().get();
		Contacts.idle();
		assertEquals("抱歉，未能找到结果", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void customerContactDetailsSaved() throws Exception {
		// The extra carries user c1 of customer k1; userDetail is asked for c1, and the later save
		// sends k1.
		CustomerContacter c = new CustomerContacter();
		c.setUserId("c1");
		c.setCustomerId("k1");
		AppServer.answer("CustomerSearchService", "userDetail", "{'result':'0','headId':'1','username':'刘经理','mobilephone':'13900000009','pos':'采购','telephone':'','content':'老客户'}");
		ContactPeopleDetailActivity a = Robolectric.buildActivity(ContactPeopleDetailActivity.class, new Intent().putExtra("CUSTOMERCONTACTER", c)).setup().get();
		Contacts.sent("CustomerSearchService", "userDetail");
		assertEquals("c1", AppServer.sent("CustomerSearchService", "userDetail").getString("userId"));
		assertEquals("采购", ((TextView) a.findViewById(R.id.pos_et)).getText().toString());
		assertEquals("刘经理", ((TextView) a.findViewById(R.id.name_et)).getText().toString());
		((TextView) a.findViewById(R.id.name_et)).setText("");
		a.findViewById(R.id.baseright_title_tv).performClick();
		assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
		((TextView) a.findViewById(R.id.name_et)).setText("刘经理");
		((TextView) a.findViewById(R.id.mobile_et)).setText("");
		a.findViewById(R.id.baseright_title_tv).performClick();
		assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
		((TextView) a.findViewById(R.id.mobile_et)).setText("13900000010");
		// A non-zero result makes the failure toast end with the result code: "5" gives
		// "添加联系人失败5".
		AppServer.answer("CustomerService", "addUser", "{'result':'5'}");
		a.findViewById(R.id.baseright_title_tv).performClick();
		Contacts.sent("CustomerService", "addUser");
		assertEquals("添加联系人失败5", ShadowToast.getTextOfLatestToast());
		// A result of "0" makes the save succeed and finish the activity, which the test waits
		// for.
		AppServer.answer("CustomerService", "addUser", "{'result':'0','userId':'c1'}");
		a.findViewById(R.id.baseright_title_tv).performClick();
		Contacts.until(() -> a.isFinishing());
		// AppServer.sent returns the latest addUser request: customerId k1 from the extra, and the
		// mobile number typed just before.
		JSONObject j = AppServer.sent("CustomerService", "addUser");
		assertEquals("k1", j.getString("customerId"));
		assertEquals("13900000010", j.getString("mobilephone"));
		assertEquals("保存联系人成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void customerContactFromTheListOpensItsDetails() throws Exception {
		AppServer.answer("SearchService", "searchGuestList", "{'result':'0','searchUserList':[{'userId':'c1','username':'刘经理','companyName':'华远','headId':'1',"
				+ "'departmentName':'','pos':'采购','gender':'0','mobilephone':'13900000009','email':'','name':'华远'}]}");
		CustomerContactListActivity l = Robolectric.buildActivity(CustomerContactListActivity.class).setup().get();
		Contacts.sent("SearchService", "searchGuestList");
		ListView lv = (ListView) l.findViewById(R.id.visitList_lv);
		// Tapping the first row starts the detail screen, and the Intent it started is used to
		// build that screen.
		shadowOf(lv).performItemClick(0);
		Robolectric.buildActivity(ContactPeopleDetailActivity.class, shadowOf(l).getNextStartedActivity()).setup();
		Contacts.sent("CustomerSearchService", "userDetail");
		assertEquals("c1", AppServer.sent("CustomerSearchService", "userDetail").getString("userId"));
	}

	/** Taps this item of the title bar's "+" menu. */
	static void menu(Activity a, int item) {
		// Opens the title bar popup; the item index is its position in the popup list.
		a.findViewById(R.id.baseright_title).performClick();
		ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.title_popup_list);
		shadowOf(items).performItemClick(item);
	}

	@Test
	public void adminHandsTheCompanyOverToAColleague() throws Exception {
		OrganCompanyActivity oc = Robolectric.buildActivity(OrganCompanyActivity.class).setup().get();
		Contacts.sent("SearchService", "comDepartFromUserList");
		// Item 2 starts a member picker for a result, with whichSelect set to "respons".
		menu(oc, 2);
		org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(oc).getNextStartedActivityForResult();
		assertEquals("respons", pick.intent.getStringExtra("whichSelect"));
		ContactPeople other = Contacts.person("20001", "赵六", "Z");
		// Region 320000 differs from the 310000 used elsewhere in this file, and the screen is
		// expected to reject this pick.
		other.setRegionId("320000");
		shadowOf(oc).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("contactpeople", other));
		assertEquals("请选择本公司成员进行移交", ShadowToast.getTextOfLatestToast());
		ContactPeople lina = Contacts.person("10002", "李娜", "L");
		lina.setRegionId("310000");
		// A member in region 310000 is accepted, and a confirmation dialog opens; its positive
		// button sends handOverCompany.
		shadowOf(oc).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("contactpeople", lina));
		// Queued after the pick but before the confirm tap, so only the confirmed hand-over uses
		// it.
		AppServer.answer("CompanyService", "handOverCompany", "{'result':'0'}");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Contacts.sent("CompanyService", "handOverCompany");
		assertEquals("10002", AppServer.sent("CompanyService", "handOverCompany").getString("userId"));
		assertEquals("移交公司管理员成功", ShadowToast.getTextOfLatestToast());
		// After a successful hand-over, the saved login user's category is expected to be "3".
		assertEquals("3", ((ContactPeople) Util.webUtil.readObject(CommonData.SAVE_LOGIN_USER_DATA)).getCategory());
	}

	@Test
	public void memberLeavingTheCompanyFails() throws Exception {
		// Signs in again, replacing the sign-in from setUp, before the company screen is built.
		Contacts.signIn("3");
		OrganCompanyActivity oc = Robolectric.buildActivity(OrganCompanyActivity.class).setup().get();
		Contacts.sent("SearchService", "comDepartFromUserList");
		// Item 1 asks to leave the company; the request sends regionId 310000, and result "4"
		// gives the failure toast.
		menu(oc, 1);
		AppServer.answer("CompanyService", "exitCompany", "{'result':'4'}");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Contacts.sent("CompanyService", "exitCompany");
		assertEquals("310000", AppServer.sent("CompanyService", "exitCompany").getString("regionId"));
		assertEquals("退出公司失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void applicantUrgesTheApproval() throws Exception {
		// Clears the stored user's region and sets category "3" before the screen starts. The
		// screen then asks for myApply and shows the pending-application row.
		ContactPeople me = (ContactPeople) Util.webUtil.readObject(CommonData.SAVE_LOGIN_USER_DATA);
		me.setRegionId("");
		me.setCategory("3");
		Util.webUtil.saveObject(me, CommonData.SAVE_LOGIN_USER_DATA);
		AppServer.answer("SearchService", "comDepartFromUserList", "{'result':'0','companyListCount':'0','companyList':[],'regionName':'','num':'0'}");
		// Status "0" is expected to show as "待审批" in handle_tv.
		AppServer.answer("CompanySearchService", "myApply", "{'result':'0','objectId':'a1','regionId':'310000','companyName':'示例科技','createTime':'2024-05-06','status':'0'}");
		OrganCompanyActivity oc = Robolectric.buildActivity(OrganCompanyActivity.class).setup().get();
		Contacts.sent("CompanySearchService", "myApply");
		assertEquals(View.VISIBLE, oc.findViewById(R.id.unhandle_ll).getVisibility());
		assertEquals("待审批", ((TextView) oc.findViewById(R.id.handle_tv)).getText().toString());
		oc.findViewById(R.id.unhandle_ll).performClick();
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((TextView) pop.findViewById(R.id.information_tv)).setText("请通过");
		AppServer.answer("CompanyService", "alert", "{'result':'0'}");
		pop.findViewById(R.id.submit_tv).performClick();
		Contacts.sent("CompanyService", "alert");
		assertEquals("a1", AppServer.sent("CompanyService", "alert").getString("objectId"));
		assertEquals("请通过", AppServer.sent("CompanyService", "alert").getString("content"));
		assertEquals("催批成功", ShadowToast.getTextOfLatestToast());
	}
}
