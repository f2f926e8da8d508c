/*
 * Drives the sign-in settings screens, with a category "2" sign-in and a reported place at
 * 31.2,121.5. A new setting is built by opening each picker from NewSignsetActivity, finishing it
 * and handing its result back through next and back. The test then submits SignInService
 * signManage and checks the fields sent. Other tests cover refusals, an admin editing a setting's
 * excluded members, the department picker returning all its input, the viewer list after an empty
 * pick, the auto sign-in switch kept in preferences, and a calendar day changed locally and
 * returned without a request.
 */
package com.synerex.mobile.sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.synerex.mobile.AppContext;
import com.synerex.mobile.AppTest;
import com.synerex.mobile.R;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.entity.Depart;
import com.synerex.mobile.entity.SignManage;
import com.synerex.mobile.entity.Signdefine;
import com.synerex.mobile.ui.NewSignsetActivity;
import com.synerex.mobile.ui.SelectOrganMemberActivity;
import com.synerex.mobile.ui.SignAutoSettingActivity;
import com.synerex.mobile.ui.SignCalendarSetActivity;
import com.synerex.mobile.ui.SignSettingMapDevActivity;
import com.synerex.mobile.ui.SignaddressActivity;
import com.synerex.mobile.ui.SigndayActivity;
import com.synerex.mobile.ui.SigndeptsetActivity;
import com.synerex.mobile.ui.SignmainActivity;
import com.synerex.mobile.ui.SignnodepartActivity;
import com.synerex.mobile.ui.SignresultActivity;
import com.synerex.mobile.ui.SignselectdepActivity;
import com.synerex.mobile.ui.SignsettingadminActivity;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.AppServer;

/** Sign-in settings: a new setting with departments, place, offset and days; admins edit one and its members; auto sign-in; work calendar. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTest {
	/**
	 * Two top-level departments with no children, d1 销售部 and d2 研发部. The new-setting screen loads
	 * them when it starts.
	 */
	static final String DEPTS = "{'result':'0','departmentList':[{'name':'销售部','departmentId':'d1','parentDepartId':'','childrenDepartIds':''},"
			+ "{'name':'研发部','departmentId':'d2','parentDepartId':'','childrenDepartIds':''}]}";

	@Before
	public void setUp() throws Exception {
		Sign.signIn("2");
		// Every test starts with a known location, so screens that read it during setup have one.
		// A test may report another place before opening a picker.
		Sign.place(31.2, 121.5, "上海市-浦东新区");
	}

	/** Starts the screen the activity started last, as the app would. */
	static <T extends Activity> T next(Activity a, Class<T> c) {
		// Takes the intent last started for a result and checks that it targets c, then builds c
		// from it. Without such an intent, getNextStartedActivityForResult gives null and this
		// throws.
		Intent i = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(c.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/** Hands the result the finished screen set back to the screen that started it. */
	static void back(Activity from, Activity to) {
		// Only a finished screen has a result to hand back. The request intent is rebuilt from the
		// finished screen's class so it matches the one started for a result, and the receiver
		// gets whatever code and intent were set.
		assertTrue(from.isFinishing());
		shadowOf(to).receiveResult(new Intent(to, from.getClass()), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	static void click(ListView lv, int pos, int id) {
		// Builds a fresh row view from the adapter and clicks a child inside it, for rows whose
		// listener sits on an inner view and not on the list item.
		lv.getAdapter().getView(pos, null, lv).findViewById(id).performClick();
	}

	@Test
	public void newSettingGoesToTheServer() throws Exception {
		AppServer.answer("SearchService", "comDepartList", DEPTS);
		NewSignsetActivity a = Robolectric.buildActivity(NewSignsetActivity.class).setup().get();
		Sign.sent("SearchService", "comDepartList");
		// Before any pick, the department label reads 全部人员.
		assertEquals("全部人员", ((TextView) a.findViewById(R.id.sign_dept_name_tv)).getText().toString());

		a.findViewById(R.id.sign_dept_ll).performClick();
		SignselectdepActivity dep = next(a, SignselectdepActivity.class);
		ListView deps = (ListView) dep.findViewById(R.id.list);
		// Idling the main looper lets the list lay out its two rows, so getChildAt works.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, deps.getChildCount());
		// Row index 1's department_ll is clicked; the label checked below and the departmentId
		// sent at the end come out as 销售部 and d1.
		deps.getChildAt(1).findViewById(R.id.department_ll).performClick();
		dep.findViewById(R.id.baseright_title_tv).performClick();
		back(dep, a);
		assertEquals("销售部", ((TextView) a.findViewById(R.id.sign_dept_name_tv)).getText().toString());

		// Reporting a new place before the address picker opens makes 31.3 and 静安区 what gets
		// submitted. The hyphenated address comes back with a comma.
		Sign.place(31.3, 121.6, "上海市-静安区");
		a.findViewById(R.id.sign_dept_address_ll).performClick();
		SignaddressActivity addr = next(a, SignaddressActivity.class);
		// The picker fills its address text in the background, so the test waits until it is
		// non-empty before confirming.
		Sign.until(() -> ((TextView) addr.findViewById(R.id.sign_address_tv)).length() > 0);
		addr.findViewById(R.id.baseright_title_tv).performClick();
		back(addr, a);
		assertEquals("上海市,静安区", ((TextView) a.findViewById(R.id.sign_dept_address_tv)).getText().toString());

		a.findViewById(R.id.sign_dept_presion_ll).performClick();
		SignSettingMapDevActivity dev = next(a, SignSettingMapDevActivity.class);
		// This option sets the allowed offset to 1000: it shows as 1000米 and is sent as offset
		// "1000".
		dev.findViewById(R.id.sign_setting_yi_qian_rl).performClick();
		back(dev, a);
		assertEquals("1000米", ((TextView) a.findViewById(R.id.sign_dept_presion_tv)).getText().toString());

		a.findViewById(R.id.sign_dept_work_day_ll).performClick();
		SigndayActivity day = next(a, SigndayActivity.class);
		// Monday to Friday start selected, so clicking Saturday adds it, giving 1,2,3,4,5,6.
		// newSettingRefusals shows that clicking a selected day removes it.
		day.findViewById(R.id.sign_day_saturday_ll).performClick();
		day.findViewById(R.id.baseright_title_tv).performClick();
		back(day, a);
		assertEquals("每周一,二,三,四,五,六", ((TextView) a.findViewById(R.id.sign_dept_work_day_tv)).getText().toString());

		((EditText) a.findViewById(R.id.sign_dept_work_time_et)).setText(".");
		((EditText) a.findViewById(R.id.sign_dept_work_time_et)).setText("8");
		// Submit sends signManage with the picked department, type "1", place, offset and days,
		// plus a start time of 09:00 that was never entered. The screen then finishes with
		// RESULT_OK.
		a.findViewById(R.id.baseright_title_tv).performClick();
		Sign.sent("SignInService", "signManage");
		JSONObject j = AppServer.sent("SignInService", "signManage");
		assertEquals("d1", j.getString("departmentId"));
		assertEquals("1", j.getString("type"));
		assertEquals("上海市,静安区", j.getString("address"));
		// Latitude is compared as a number with zero tolerance.
		assertEquals(31.3, j.getDouble("latitude"), 0);
		assertEquals("1000", j.getString("offset"));
		assertEquals("1,2,3,4,5,6", j.getString("week"));
		assertEquals("09:00", j.getString("startDate"));
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
	}

	@Test
	public void allDepartmentsAreReturnedThoughNotAllShow() throws Exception {
		ArrayList<Depart> all = new ArrayList<Depart>();
		// Thirty departments go in; the check is on the returned list's size, not on how many rows
		// show.
		for (int i = 0; i < 30; i++) {
			Depart d = new Depart();
			d.setName("部门" + i);
			d.setDepartmentId("d" + i);
			all.add(d);
		}
		// setType "2" comes back unchanged in the result, next to the list.
		SignselectdepActivity dep = Robolectric.buildActivity(SignselectdepActivity.class, new Intent().putExtra("departlist", all).putExtra("setType", "2")).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		dep.findViewById(R.id.baseright_title_tv).performClick();
		Intent back = shadowOf(dep).getResultIntent();
		assertEquals("2", back.getStringExtra("setType"));
		// All 30 return under DEPARTMENTLIST, a different key from the departlist key they were
		// passed in with.
		assertEquals(30, ((java.util.List<?>) back.getSerializableExtra("DEPARTMENTLIST")).size());
	}

	@Test
	public void newSettingRefusals() throws Exception {
		// A failing department load toasts and leaves no department chosen, so submit is refused
		// with 请选择部门.
		AppServer.answer("SearchService", "comDepartList", "{'result':'1'}");
		NewSignsetActivity a = Robolectric.buildActivity(NewSignsetActivity.class).setup().get();
		Sign.sent("SearchService", "comDepartList");
		assertEquals("获取部门失败", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.baseright_title_tv).performClick();
		assertEquals("请选择部门", ShadowToast.getTextOfLatestToast());

		// The second screen loads departments fine, but signManage answers with result "1".
		AppServer.reset();
		AppServer.answer("SearchService", "comDepartList", DEPTS);
		AppServer.answer("SignInService", "signManage", "{'result':'1'}");
		a = Robolectric.buildActivity(NewSignsetActivity.class).setup().get();
		Sign.sent("SearchService", "comDepartList");
		a.findViewById(R.id.baseright_title_tv).performClick();
		// With departments loaded, an empty work time is the next thing refused.
		assertEquals("请输入工作时间", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.sign_dept_work_time_et)).setText("30");
		// Setting 30 hours toasts at once from the text change, with no submit.
		assertEquals("请输入合法时间", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.sign_dept_work_time_et)).setText("8");
		a.findViewById(R.id.baseright_title_tv).performClick();
		Sign.sent("SignInService", "signManage");
		// A failing signManage reply toasts that the department already has attendance set, and
		// the screen stays open.
		assertEquals("该部门已经设置考勤", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());

		a.findViewById(R.id.sign_dept_work_day_ll).performClick();
		SigndayActivity day = next(a, SigndayActivity.class);
		// Clicking each weekday removes the preselected Monday to Friday and leaves none, so
		// confirm is refused and the day picker stays open.
		for (int id : new int[] { R.id.sign_day_monday_ll, R.id.sign_day_tuesday_ll, R.id.sign_day_wednesday_ll, R.id.sign_day_thursday_ll, R.id.sign_day_friday_ll })
			day.findViewById(id).performClick();
		day.findViewById(R.id.baseright_title_tv).performClick();
		assertEquals("请选择上班日期", ShadowToast.getTextOfLatestToast());
		assertFalse(day.isFinishing());
	}

	@Test
	public void adminEditsASettingAndItsMembers() throws Exception {
		// One setting, m1, for 销售部 with an empty noUserList, so the excluded-members count starts
		// at 0人.
		AppServer.answer("SignInSearchService", "signManageList", "{'result':'0','objectList':[{'objectId':'m1','status':'1','latitude':'31.2',"
				+ "'longitude':'121.5','address':'上海','offset':'300','startDate':'09:00','endDate':'18:00','length':'8','week':'1,2,3,4,5',"
				+ "'departmentList':[{'departmentId':'d1','departmentName':'销售部'}],'viewUserList':[],'noUserList':[],'signDefinedList':[]}]}");
		SignmainActivity main = Robolectric.buildActivity(SignmainActivity.class).setup().get();
		main.findViewById(R.id.baseright_title_tv).performClick();
		SignsettingadminActivity admin = next(main, SignsettingadminActivity.class);
		ListView lv = (ListView) admin.findViewById(R.id.sign_setting_dept_list);
		// Waits only for an adapter to be set, then clicks row 0, setting m1.
		Sign.until(() -> lv.getAdapter() != null);
		shadowOf(lv).performItemClick(0);
		SigndeptsetActivity set = next(admin, SigndeptsetActivity.class);
		assertEquals("销售部", ((TextView) set.findViewById(R.id.sign_dept_name_tv)).getText().toString());
		assertEquals("0人", ((TextView) set.findViewById(R.id.sign_dept_nosign_tv)).getText().toString());

		set.findViewById(R.id.sign_dept_nosign_ll).performClick();
		SignnodepartActivity nodep = next(set, SignnodepartActivity.class);
		// Set before the member picker is built, since it asks for the department's users on
		// start; the reply holds u1 and u2.
		AppServer.answer("SearchService", "searchDepartUserList", "{'result':'0','searchUserListCount':'2','searchUserList':["
				+ "{'userId':'u1','headId':'','username':'李娜','departmentName':'销售部','departmentId':'d1','mobilephone':''},"
				+ "{'userId':'u2','headId':'','username':'王强','departmentName':'销售部','departmentId':'d1','mobilephone':''}]}");
		// Row 0 of the no-sign department list is 销售部. Its inner department_ll opens the member
		// picker, which sends departmentId d1.
		click((ListView) nodep.findViewById(R.id.sign_no_dept_list), 0, R.id.department_ll);
		SelectOrganMemberActivity members = next(nodep, SelectOrganMemberActivity.class);
		Sign.sent("SearchService", "searchDepartUserList");
		assertEquals("d1", AppServer.sent("SearchService", "searchDepartUserList").getString("departmentId"));
		// Confirming without touching any row still yields both users: the count reads 2人, and
		// noUserIds is u1,u2 below.
		members.findViewById(R.id.baseright_title_tv).performClick();
		back(members, nodep);
		((android.widget.LinearLayout) nodep.findViewById(R.id.baseleft_title)).getChildAt(0).performClick();
		// The picks reach the setting screen only after the first child of the left title bar is
		// clicked to leave the no-sign screen.
		back(nodep, set);
		assertEquals("2人", ((TextView) set.findViewById(R.id.sign_dept_nosign_tv)).getText().toString());

		// Saving asks for confirmation in an AlertDialog. Its positive button sends signManage
		// with signInManageId m1, the picked ids joined by commas, and the unchanged offset 300.
		set.findViewById(R.id.baseright_title_tv).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Sign.sent("SignInService", "signManage");
		JSONObject j = AppServer.sent("SignInService", "signManage");
		assertEquals("m1", j.getString("signInManageId"));
		assertEquals("u1,u2", j.getString("noUserIds"));
		assertEquals("300", j.getString("offset"));
		assertTrue(set.isFinishing());

		// A failing list reply on a fresh admin screen toasts 获取考勤列表失败 plus the code 1.
		AppServer.answer("SignInSearchService", "signManageList", "{'result':'1'}");
		Robolectric.buildActivity(SignsettingadminActivity.class).setup();
		Sign.sent("SignInSearchService", "signManageList");
		assertEquals("获取考勤列表失败1", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void emptyPickKeepsTheViewersShown() throws Exception {
		ArrayList<ContactPeople> viewers = new ArrayList<ContactPeople>();
		// The single viewer is the signed-in user from Sign.me, passed along with from "Sign".
		viewers.add(Sign.me());
		SignresultActivity a = Robolectric.buildActivity(SignresultActivity.class, new Intent().putExtra("taskPartStaffList", viewers).putExtra("from", "Sign")).setup().get();
		a.findViewById(R.id.sign_result_add_people_ll).performClick(); // what the menu's 添加成员 does
		// An empty contact list comes back from the picker, and the viewer list stays visible with
		// the add-people row hidden.
		Sign.answerNext(a, new Intent().putExtra("listContacts", new ArrayList<ContactPeople>()));
		assertEquals(View.VISIBLE, a.findViewById(R.id.sign_result_listview).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.sign_result_add_people_ll).getVisibility());
	}

	@Test
	public void autoSignInIsSwitched() throws Exception {
		// Signs in again with category "1", returning the AppContext whose preferences hold the
		// switch. It is stored as false before the main screen reads it.
		AppContext cta = Sign.signIn("1");
		cta.mshaPreferences.edit().putBoolean(cta.SIGNSETTING, false).commit();
		SignmainActivity main = Robolectric.buildActivity(SignmainActivity.class).setup().get();
		main.findViewById(R.id.sign_auto_ll).performClick();
		SignAutoSettingActivity auto = next(main, SignAutoSettingActivity.class);
		// One click flips the stored value from false to true at once.
		auto.findViewById(R.id.sign_dept_auto_iv).performClick();
		assertTrue(cta.mshaPreferences.getBoolean(cta.SIGNSETTING, false));
		((android.widget.LinearLayout) auto.findViewById(R.id.baseleft_title)).getChildAt(0).performClick();
		back(auto, main);
		assertEquals(main.getString(R.string.sign_auto_close), ((TextView) main.findViewById(R.id.sign_auto)).getText().toString());
		// A fresh switch screen, built without the main one, reads true, and one click stores
		// false.
		auto = Robolectric.buildActivity(SignAutoSettingActivity.class).setup().get();
		auto.findViewById(R.id.sign_dept_auto_iv).performClick();
		assertFalse(cta.mshaPreferences.getBoolean(cta.SIGNSETTING, true));
	}

	@Test
	public void workCalendarDayIsChanged() throws Exception {
		SignManage sm = new SignManage();
		Signdefine d = new Signdefine();
		d.setCurTime("2030-10-01");
		// A single defined day of type "2" with 8 hours; its row shows 休息.
		d.setType("2");
		d.setStartDate("09:00");
		d.setEndDate("18:00");
		d.setLength("8");
		ArrayList<Signdefine> ds = new ArrayList<Signdefine>();
		ds.add(d);
		sm.setSignDefineList(ds);
		SignCalendarSetActivity a = Robolectric.buildActivity(SignCalendarSetActivity.class, new Intent().putExtra("signmanage", sm)).setup().get();
		ListView lv = (ListView) a.findViewById(R.id.lv_list);
		assertEquals("休息", ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.status)).getText().toString());
		// Clicking the row shows the bottom editor.
		shadowOf(lv).performItemClick(0);
		assertEquals(View.VISIBLE, a.findViewById(R.id.bottom_sign_ll).getVisibility());
		a.findViewById(R.id.sign_calendar_setting_work).performClick();
		// Choosing work and confirming with an empty length is refused.
		a.findViewById(R.id.tv_ok).performClick();
		assertEquals("请输入上班时长", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.work_time_et)).setText("6");
		// With 6 entered, confirm updates row 0 to 6小时.
		a.findViewById(R.id.tv_ok).performClick();
		assertEquals("6小时", ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.worklength)).getText().toString());
		// Saving returns the edited SignManage in the result, with type "1" and length "6". No
		// signManage request is recorded, so the change goes only to the caller.
		a.findViewById(R.id.baseright_title_tv).performClick();
		Signdefine back = ((SignManage) shadowOf(a).getResultIntent().getSerializableExtra("signmanage")).getSignDefineList().get(0);
		assertEquals("1", back.getType());
		assertEquals("6", back.getLength());
		assertNull(AppServer.sent("SignInService", "signManage"));
	}
}
