/*
 * Robolectric tests of the first-time setup screens for a signed-in user: logging in to the guide,
 * creating a company, inviting colleagues, searching for and joining a company, and picking a
 * company and department. Each test scripts AppServer replies, then drives screens by setting text
 * and clicking views. It follows navigation through the intents the activities start, read with
 * next and named with cls. Checks cover both the screens that follow and the fields of the
 * requests the app sent. Replies are handled off the main thread, so waits poll through idle, next
 * and shows, each giving up after about 5 s.
 */
package com.synerex.mobile.start;

import static com.synerex.mobile.start.Start.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.synerex.mobile.AppTest;
import com.synerex.mobile.R;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.ui.CreateCompanyActivity;
import com.synerex.mobile.ui.GoindexendActivity;
import com.synerex.mobile.ui.IndexCreateCompanyActivity;
import com.synerex.mobile.ui.IndexReceiveJoinActivity;
import com.synerex.mobile.ui.JoinCompanyActivity;
import com.synerex.mobile.ui.LoginActivity;
import com.synerex.mobile.ui.NewLoginindexActivity;
import com.synerex.mobile.ui.SearchCompanyActivity;
import com.synerex.mobile.ui.SearchDepartActivity;
import com.synerex.mobile.ui.SelectCompanyDepartmentActivity;
import com.synerex.mobile.util.CommonData;
import com.synerex.mobile.util.Util;
import com.synerex.mobile.view.pullToRefreshListView.PullToRefreshListView;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import server.AppServer;

/** First sign-in setup: create a company, invite, search and join, pick a department. */
@RunWith(RobolectricTestRunner.class)
public class SetupTest extends AppTest {

	@Before
	public void setUp() throws Exception {
		server();
		// Every test starts signed in with region 310000; the create tests check that the app
		// replaces it with the region from the create reply.
		signIn(null, null);
	}

	/**
	 * Builds the activity through create, start and resume with the given intent; used to follow
	 * an intent another screen started.
	 */
	private static <T extends Activity> T open(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/**
	 * Extras come as key, value pairs: extras[0] is a key, extras[1] its value, and so on, so the
	 * array must have even length.
	 */
	private static <T extends Activity> T open(Class<T> c, String... extras) {
		Intent i = new Intent(app(), c);
		for (int k = 0; k < extras.length; k += 2)
			i.putExtra(extras[k], extras[k + 1]);
		return open(c, i);
	}

	/**
	 * Reads the user object the app saved after sign-in, so tests can check fields the app changed
	 * in it.
	 */
	private static ContactPeople user() {
		return (ContactPeople) Util.webUtil.readObject(CommonData.SAVE_LOGIN_USER_DATA);
	}

	/**
	 * Types the name, taps the title bar button, waits for the confirmation naming the company and
	 * accepts it; the caller must script the company search and create replies first.
	 */
	private static void createCompany(Activity a, String name) throws Exception {
		set(a, R.id.company_name_et, name);
		a.findViewById(R.id.baseright_title_tv).performClick();
		assertTrue(shows("确定创建“" + name + "”该公司"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** Waits until the list shows n rows and clicks the first item (position first). */
	private static void pick(AdapterView<?> list, int n, int first) throws Exception {
		// Waits until the adapter exists and has at least n rows, then requires exactly n, so
		// extra rows fail the test.
		for (int i = 0; i < 100 && (list.getAdapter() == null || list.getAdapter().getCount() < n); i++)
			idle(50);
		assertEquals(n, list.getAdapter().getCount());
		list.performItemClick(null, first, 0);
	}

	@Test
	public void createCompanyInviteAndFinishTheGuide() throws Exception {
		// The stored login reply with every 310000 removed, so the account comes back without that
		// region and login is expected to lead to the setup guide.
		AppServer.answer("UserService", "login", new String(Files.readAllBytes(Paths.get(AppServer.DATA + "UserService.login.json")), "UTF-8").replace("310000", ""));
		LoginActivity l = open(LoginActivity.class);
		set(l, R.id.phoneno, "13800000001");
		set(l, R.id.password, "123456");
		l.findViewById(R.id.login).performClick();
		Intent next = next(5000);
		assertEquals("NewLoginindexActivity", cls(next));
		NewLoginindexActivity g = open(NewLoginindexActivity.class, next);
		((ViewPager) g.findViewById(R.id.viewpager)).setCurrentItem(1);
		idle(100);
		g.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		g.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(0, ((ViewPager) g.findViewById(R.id.viewpager)).getCurrentItem());
		((ViewPager) g.findViewById(R.id.viewpager)).setCurrentItem(1);
		idle(100);
		// The create button sits on page 1, so the pager is moved there again first.
		g.findViewById(R.id.create_company_bt).performClick();
		next = next(1000);
		assertEquals("IndexCreateCompanyActivity", cls(next));

		IndexCreateCompanyActivity c = open(IndexCreateCompanyActivity.class, next);
		// An empty search result lets creation go ahead; setupErrors shows that a matching name
		// blocks it.
		AppServer.answer("CompanySearchService", "companyList", "{\"result\":\"0\",\"companyList\":[]}");
		// The region in the create reply must be stored on the saved user, checked below as
		// 320000.
		AppServer.answer("CompanyService", "createCompany", "{\"result\":\"0\",\"regionId\":\"320000\"}");
		createCompany(c, "新公司");
		next = next(5000);
		assertEquals("IndexReceiveJoinActivity", cls(next));
		assertEquals("新公司", AppServer.sent("CompanyService", "createCompany").getString("name"));
		assertEquals("320000", user().getRegionId());

		IndexReceiveJoinActivity r = open(IndexReceiveJoinActivity.class, next);
		r.findViewById(R.id.receive_code_tv).performClick();
		next = next(500);
		assertEquals("ShowCodeActivity", cls(next));
		// The invite code URL must end with the user id and the new region.
		assertTrue(next.getStringExtra("Url").endsWith("userId=10001&regionId=320000"));
		r.findViewById(R.id.receive_friend_tv).performClick();
		assertEquals("SelectFriendToComActivity", cls(next(500)));
		// The title button skips to the guide's end screen, whose start button must open the main
		// activity.
		r.findViewById(R.id.baseright_title_tv).performClick();
		next = next(500);
		assertEquals("GoindexendActivity", cls(next));
		open(GoindexendActivity.class, next).findViewById(R.id.login_indexstart_bt).performClick();
		assertEquals("FragmentChangeActivity", cls(next(500)));
	}

	@Test
	public void createCompanyFromTheOrganisation() throws Exception {
		AppServer.answer("CompanySearchService", "companyList", "{\"result\":\"0\",\"companyList\":[]}");
		// Region 330000 differs from the guide test, so the result extra must come from this
		// reply.
		AppServer.answer("CompanyService", "createCompany", "{\"result\":\"0\",\"regionId\":\"330000\"}");
		CreateCompanyActivity c = open(CreateCompanyActivity.class);
		// Opens the create form inside this screen before it is filled.
		c.findViewById(R.id.createteam_rl).performClick();
		createCompany(c, "新公司");
		// The screen must finish itself after a successful create; this polls for that.
		for (int i = 0; i < 100 && !c.isFinishing(); i++)
			idle(50);
		assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
		assertEquals("330000", shadowOf(c).getResultIntent().getStringExtra("regionId"));
		// From this screen the request must send isCreComp as 0, and the saved user's category
		// must become 2.
		assertEquals("0", AppServer.sent("CompanyService", "createCompany").getString("isCreComp"));
		assertEquals("2", user().getCategory());
	}

	@Test
	public void searchAndJoinACompany() throws Exception {
		// One match; pick then waits for the list view to report 2 rows and clicks position 1.
		AppServer.answer("CompanySearchService", "companyList", "{\"result\":\"0\",\"companyList\":[{\"name\":\"示例科技有限公司\",\"regionId\":\"310000\"}]}");
		JoinCompanyActivity j = open(JoinCompanyActivity.class);
		TextView query = (TextView) j.findViewById(R.id.query);
		query.setText("示例");
		// The IME send action must start the search; the next test covers the search action and
		// the title button.
		query.onEditorAction(EditorInfo.IME_ACTION_SEND);
		pick(((PullToRefreshListView) j.findViewById(R.id.companys_lv)).getRefreshableView(), 2, 1);
		assertEquals("示例", AppServer.sent("CompanySearchService", "companyList").getString("name"));
		// Clicking a company opens a popup for a join message, whose text is sent as content.
		View pop = shadowOf(app()).getLatestPopupWindow().getContentView();
		((TextView) pop.findViewById(R.id.information_tv)).setText("我是张伟");
		pop.findViewById(R.id.submit_tv).performClick();
		for (int i = 0; i < 100 && !j.isFinishing(); i++)
			idle(50);
		assertEquals(Activity.RESULT_OK, shadowOf(j).getResultCode());
		// The join request must carry the clicked company's region from the search reply.
		assertEquals("310000", AppServer.sent("CompanyService", "joinCompany").getString("regionId"));
		assertEquals("我是张伟", AppServer.sent("CompanyService", "joinCompany").getString("content"));
	}

	@Test
	public void searchKeyAndConfirmButtonSearchTheTypedName() throws Exception {
		// No search reply is scripted; only the name field of each sent request is checked.
		JoinCompanyActivity j = open(JoinCompanyActivity.class);
		TextView query = (TextView) j.findViewById(R.id.query);
		query.setText("示例");
		query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("示例", searched("示例"));
		query.setText("科技");
		// The title button must search with the text now in the field, not the earlier query.
		j.findViewById(R.id.baseright_title_tv).performClick();
		assertEquals("科技", searched("科技"));
	}

	/**
	 * Polls up to about 5 s until the last company search sent carries the given name, then
	 * returns it; if no search was ever sent, j stays null and the test fails there.
	 */
	private static String searched(String name) throws Exception {
		JSONObject j = null;
		// The loop goes on while the recorded name differs, so an earlier search still on record
		// is not taken for the new one.
		for (int i = 0; i < 100 && (j == null || !name.equals(j.optString("name"))); i++) {
			idle(50);
			j = AppServer.sent("CompanySearchService", "companyList");
		}
		return j.getString("name");
	}

	@Test
	public void searchCompanyAndDepartmentAndPickADepartment() throws Exception {
		// One company with id 200, which the picker must return as its result.
		AppServer.answer("SearchService", "companyList", "{\"result\":\"0\",\"companyListCount\":\"1\",\"companyList\":[{\"companyId\":\"200\",\"name\":\"示例科技有限公司\"}]}");
		// The id extra passes user id 10001 to the search screen.
		SearchCompanyActivity sc = open(SearchCompanyActivity.class, "id", "10001");
		set(sc, R.id.search_company_edit, "示例");
		// An Enter key press on the edit field must start the search.
		sc.findViewById(R.id.search_company_edit).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		pick((AdapterView<?>) sc.findViewById(R.id.search_company_list), 1, 0);
		assertEquals("200", shadowOf(sc).getResultIntent().getStringExtra("companyId"));
		assertEquals("示例", AppServer.sent("SearchService", "companyList").getString("name"));

		// One top-level department (parent 0, no children) in company 200.
		AppServer.answer("SearchService", "comDepartList", "{\"result\":\"0\",\"departmentListCount\":\"1\",\"departmentList\":[{\"departmentId\":\"301\",\"parentDepartId\":\"0\",\"childrenDepartIds\":\"\",\"name\":\"销售部\"}]}");
		// The company id from the first step limits the department search.
		SearchDepartActivity sd = open(SearchDepartActivity.class, "id", "10001", "companyId", "200");
		set(sd, R.id.search_company_edit, "销售");
		sd.findViewById(R.id.search_company_edit).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		pick((AdapterView<?>) sd.findViewById(R.id.search_company_list), 1, 0);
		assertEquals("销售部", shadowOf(sd).getResultIntent().getStringExtra("depart"));
		assertEquals("301", shadowOf(sd).getResultIntent().getStringExtra("departId"));
		assertEquals("200", AppServer.sent("SearchService", "comDepartList").getString("companyId"));

		// The user's company and department tree: regionName must fill the organisation label, and
		// the one department must become the company group's only child.
		AppServer.answer("SearchService", "comDepartFromUserList", "{\"result\":\"0\",\"regionName\":\"上海\",\"num\":\"12\",\"companyListCount\":\"1\",\"companyList\":[{\"companyId\":\"200\",\"name\":\"示例科技有限公司\",\"num\":\"12\",\"departmentListCount\":\"1\",\"departmentList\":[{\"departmentId\":\"301\",\"name\":\"销售部\",\"num\":\"5\"}]}]}");
		SelectCompanyDepartmentActivity s = open(SelectCompanyDepartmentActivity.class);
		TextView organ = (TextView) s.findViewById(R.id.organName_tv);
		// The label being filled shows the reply has been handled.
		for (int i = 0; i < 100 && organ.getText().length() == 0; i++)
			idle(50);
		assertEquals("上海", organ.getText().toString());
		ExpandableListView list = (ExpandableListView) s.findViewById(R.id.organ_list);
		assertEquals(1, list.getExpandableListAdapter().getChildrenCount(0));
		// The title button confirms the selection and must set RESULT_OK.
		s.findViewById(R.id.baseright_title_tv).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
	}

	@Test
	public void setupErrors() throws Exception {
		// An empty name must be refused before any request is sent.
		IndexCreateCompanyActivity c = open(IndexCreateCompanyActivity.class);
		c.findViewById(R.id.baseright_title_tv).performClick();
		assertTrue(shows("请输入公司名称"));
		// A search match with the same name means the company exists: the app must show the
		// message, open the invite screen and never send createCompany.
		AppServer.answer("CompanySearchService", "companyList", "{\"result\":\"0\",\"companyList\":[{\"name\":\"新公司\",\"regionId\":\"1\"}]}");
		set(c, R.id.company_name_et, "新公司");
		c.findViewById(R.id.baseright_title_tv).performClick();
		assertTrue(shows("该公司已经存在,请加入改公司"));
		assertEquals("IndexReceiveJoinActivity", cls(next(500)));
		assertNull(AppServer.sent("CompanyService", "createCompany"));

		// With no match, creation reaches createCompany; each error code must show its own message
		// and keep the screen open.
		AppServer.answer("CompanySearchService", "companyList", "{\"result\":\"0\",\"companyList\":[]}");
		// Pairs of result code and the message expected for it.
		String[][] answers = { { "1", "该公司已存在" }, { "14", "已经加入其他公司，待审核状态" } };
		for (String[] a : answers) {
			AppServer.answer("CompanyService", "createCompany", "{\"result\":\"" + a[0] + "\"}");
			CreateCompanyActivity cc = open(CreateCompanyActivity.class);
			createCompany(cc, "新公司");
			assertTrue(a[1], shows(a[1]));
			assertFalse(cc.isFinishing());
		}

		AppServer.answer("CompanySearchService", "companyList", "{\"result\":\"0\",\"companyList\":[{\"name\":\"示例科技有限公司\",\"regionId\":\"310000\"}]}");
		// Result 5 on join must be reported as a failure, and the screen must stay open.
		AppServer.answer("CompanyService", "joinCompany", "{\"result\":\"5\"}");
		JoinCompanyActivity j = open(JoinCompanyActivity.class);
		// The title button with an empty query must ask for a company name.
		j.findViewById(R.id.baseright_title_tv).performClick();
		assertTrue(shows("请输入公司名称"));
		// The list is still expected to fill with the 2 rows from the scripted search reply.
		pick(((PullToRefreshListView) j.findViewById(R.id.companys_lv)).getRefreshableView(), 2, 1);
		shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.submit_tv).performClick();
		assertTrue(shows("加入公司失败"));
		assertFalse(j.isFinishing());

		SearchCompanyActivity sc = open(SearchCompanyActivity.class, "id", "10001");
		// Enter on an empty field must ask for a keyword instead of searching.
		sc.findViewById(R.id.search_company_edit).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertTrue(shows("输入查詢关键字"));
	}
}
