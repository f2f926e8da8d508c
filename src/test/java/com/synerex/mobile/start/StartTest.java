/*
 * Covers start-up and the account screens: the first-use guide, a remembered sign-in going on to
 * the main screens or an expired one going back to login, the account conflict that forgets the
 * user, and sign-in by account, WeChat and QQ with their errors. It also covers the main shell's
 * tabs and app grid, and the settings screen with sign-out. setUp starts the server, and used()
 * marks the app as already used so AppStart skips the guide. Screens that move on are read back
 * with next(...) and cls(...).
 */
package com.synerex.mobile.start;

import static com.synerex.mobile.start.Start.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.synerex.mobile.AppTest;
import com.synerex.mobile.R;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.ui.AboutActivity;
import com.synerex.mobile.ui.AppStart;
import com.synerex.mobile.ui.ApplicationListActivity;
import com.synerex.mobile.ui.HelpActivity;
import com.synerex.mobile.ui.GuideNewActivity;
import com.synerex.mobile.ui.LoginActivity;
import com.synerex.mobile.ui.MainActivity;
import com.synerex.mobile.ui.SettingActivity;
import com.synerex.mobile.ui.fragments.FragmentChangeActivity;
import com.synerex.mobile.util.CommonData;
import com.synerex.mobile.util.Util;
import com.synerex.mobile.wxapi.WXEntryActivity;
import com.tencent.connect.UserInfo;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import server.AppServer;

/** Start, sign-in, main shell and settings. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTest {

	@Before
	public void setUp() throws Exception {
		server();
	}

	private static void used() {
		// Setting the first-use preference to 1 in the "survey" preferences marks the app as used,
		// so AppStart no longer opens the guide.
		app().getSharedPreferences("survey", 0).edit().putInt(app().getString(R.string.Pref_IS_APP_FIRST_USE), 1).commit();
	}

	@Test
	public void firstUseShowsGuideThenLogin() throws Exception {
		// used() is not called here, so start-up opens GuideNewActivity. Tapping the last page
		// (index 2) ends the guide in LoginActivity and clears the first-use flag.
		Robolectric.buildActivity(AppStart.class).setup();
		Intent guide = next(3000);
		assertEquals("GuideNewActivity", cls(guide));
		GuideNewActivity g = Robolectric.buildActivity(GuideNewActivity.class, guide).setup().get();
		ViewPager vp = (ViewPager) g.findViewById(R.id.viewpager);
		vp.setCurrentItem(2);
		// Idling lets the pager finish moving to page 2 before its page is tapped.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		vp.getChildAt(0).performClick();
		assertEquals("LoginActivity", cls(next(1000)));
		assertFalse(AppStart.isAppFirstUse());
	}

	@Test
	public void rememberedSignInGoesToMainExpiredToLogin() throws Exception {
		used();
		// With the default remembered user, start-up goes to FragmentChangeActivity.
		signIn(null, null);
		Robolectric.buildActivity(AppStart.class).setup();
		assertEquals("FragmentChangeActivity", cls(next(3000)));
		// A far-future expiry leads to MainActivity instead, which then posts SystemAppService.add
		// with app ids 1 to 8.
		signIn("2", "2099-01-01 00:00:00");
		Robolectric.buildActivity(AppStart.class).setup();
		Intent main = next(3000);
		assertEquals("MainActivity", cls(main));
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // background work runs as soon as onCreate starts it
		Robolectric.buildActivity(MainActivity.class, main).setup();
		assertEquals("1,2,3,4,5,6,7,8", AppServer.sent("SystemAppService", "add").getString("objectId"));
		// A past expiry sends start-up to LoginActivity and leaves the cached user with validation
		// status "1".
		signIn("2", "2000-01-01 00:00:00");
		Robolectric.buildActivity(AppStart.class).setup();
		assertEquals("LoginActivity", cls(next(3000)));
		assertEquals("1", ((ContactPeople) Util.webUtil.readObject(CommonData.SAVE_LOGIN_USER_DATA)).getValidationStatus());
	}

	@Test
	public void signedInElsewhereForgetsTheAccount() throws Exception {
		signIn(null, null);
		// The "conflict" extra on MainActivity removes the cached login user and empties the
		// stored user id.
		Robolectric.buildActivity(MainActivity.class, new Intent(app(), MainActivity.class).putExtra("conflict", true)).setup();
		assertFalse(Util.webUtil.isExistDataCache(CommonData.SAVE_LOGIN_USER_DATA));
		assertEquals("", app().sharedPreferences.getString(app().LOGIN_USER_ID, ""));
	}

	@Test
	public void unreadableLoginCacheStillOpensSettings() throws Exception {
		// A single byte is not a readable saved object, so the login cache exists but cannot be
		// read. The main screen's menu must still reach SettingActivity.
		java.io.OutputStream out = app().openFileOutput(CommonData.SAVE_LOGIN_USER_DATA, 0);
		out.write(1);
		out.close();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.mainpage_down_selling_iv).performClick();
		// idle(0) runs whatever the menu click queued before the settings row is tapped.
		idle(0);
		main.findViewById(R.id.menu_set_ll).performClick();
		assertEquals("SettingActivity", cls(next(1000)));
	}

	/**
	 * Builds a fresh login screen, types the account and password, and presses login. The outcome
	 * is read from the server and from the next started activity.
	 */
	private LoginActivity login(String account, String password) {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((TextView) a.findViewById(R.id.phoneno)).setText(account);
		((TextView) a.findViewById(R.id.password)).setText(password);
		a.findViewById(R.id.login).performClick();
		return a;
	}

	@Test
	public void signInWithAccount() throws Exception {
		login("13800000001", "123456");
		// Account login posts UserService.login with type "1" and caches the user from the reply,
		// whose id here is 10001.
		assertEquals("FragmentChangeActivity", cls(next(5000)));
		JSONObject sent = AppServer.sent("UserService", "login");
		assertEquals("13800000001", sent.getString("account"));
		assertEquals("1", sent.getString("type"));
		assertEquals("10001", ((ContactPeople) Util.webUtil.readObject(CommonData.SAVE_LOGIN_USER_DATA)).getUserId());
	}

	@Test
	public void signInErrors() throws Exception {
		login("", "");
		// Empty fields are refused in an alert dialog before any request is made.
		assertEquals("用户名或密码不能为空", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(AppServer.sent("UserService", "login"));
		// Each pair is a login result code and its toast: 2 is not registered, 9 not activated,
		// and 5 a wrong name or password.
		String[][] cases = { { "2", "该用户未注册!" }, { "9", "该用户未激活!" }, { "5", "用户名或密码错误!" } };
		for (String[] c : cases) {
			AppServer.answer("UserService", "login", "{\"result\":\"" + c[0] + "\"}");
			login("13800000001", "x");
			// Polls next(50) up to 100 times until the toast matches, because the reply is handled
			// after the click returns. If it never matches, the assertEquals reports the last
			// toast.
			for (int i = 0; i < 100 && !c[1].equals(ShadowToast.getTextOfLatestToast()); i++)
				next(50);
			assertEquals(c[1], ShadowToast.getTextOfLatestToast());
		}
		// Result 22 is shown in an alert dialog rather than a toast, read after a wait of up to a
		// second.
		AppServer.answer("UserService", "login", "{\"result\":\"22\"}");
		login("13800000001", "x");
		next(1000);
		assertEquals("企业服务有效期已到期!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void weChatAndQqSignInThroughStandIns() throws Exception {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The WeChat button sends an auth request with scope snsapi_userinfo, the last one
		// recorded in WXAPIFactory.sent.
		a.findViewById(R.id.wechatlogin).performClick();
		assertEquals("snsapi_userinfo", ((SendAuth.Req) WXAPIFactory.sent.get(WXAPIFactory.sent.size() - 1)).scope);
		// WXEntryActivity is then given an ERR_OK response with code "wx-code". A request to the
		// access-token path carries that code, and the sign-in goes through thrLogin with openId
		// "wx-union" to FragmentChangeActivity.
		SendAuth.Resp auth = new SendAuth.Resp();
		auth.errCode = SendAuth.Resp.ErrCode.ERR_OK;
		auth.token = "wx-code";
		WXAPIFactory.resp = auth;
		Robolectric.buildActivity(WXEntryActivity.class).setup();
		assertEquals("FragmentChangeActivity", cls(next(5000)));
		assertTrue(AppServer.requests().stream().anyMatch(r -> "/sns/oauth2/access_token".equals(r.get("path")) && r.get("query").contains("code=wx-code")));
		assertEquals("wx-union", AppServer.sent("ThrloginService", "thrLogin").getString("openId"));
		// The server is cleared and a new login screen built for the QQ half of the test.
		AppServer.reset();
		a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		a.findViewById(R.id.qqlogin).performClick();
		// Without Tencent.loginResult set, the first QQ press sends no thrLogin.
		assertNull(AppServer.sent("ThrloginService", "thrLogin"));
		Tencent.loginResult = new JSONObject("{\"openid\":\"q1\"}");
		UserInfo.info = new JSONObject("{\"figureurl\":\"f\",\"figureurl_qq_2\":\"http://x.example/h\",\"nickname\":\"Q\",\"gender\":\"男\"}");
		// thrLogin is answered with the same file that account login is answered with, so the QQ
		// sign-in gets a full user and reaches FragmentChangeActivity with openId q1.
		AppServer.answer("ThrloginService", "thrLogin", new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(AppServer.DATA + "UserService.login.json")), "UTF-8"));
		try {
			a.findViewById(R.id.qqlogin).performClick();
			assertEquals("FragmentChangeActivity", cls(next(5000)));
			assertEquals("q1", AppServer.sent("ThrloginService", "thrLogin").getString("openId"));
		} finally {
			Tencent.loginResult = null;
			UserInfo.info = null;
		}
	}

	@Test
	public void weChatUserInfoWithoutUnionIdIsStillAnswered() throws Exception {
		// The WeChat user info here has an openid but no unionid. The thrLogin result "2" must
		// still reach the user as the not-registered toast.
		AppServer.answer("sns", "userinfo", "{\"openid\":\"wx-open\",\"nickname\":\"微信用户\",\"sex\":\"1\",\"headimgurl\":\"http://files.example/wx-head\"}");
		AppServer.answer("ThrloginService", "thrLogin", "{\"result\":\"2\"}");
		SendAuth.Resp auth = new SendAuth.Resp();
		auth.errCode = SendAuth.Resp.ErrCode.ERR_OK;
		auth.token = "wx-code";
		WXAPIFactory.resp = auth;
		Robolectric.buildActivity(WXEntryActivity.class).setup();
		assertTrue(shows("该用户未注册!"));
	}

	@Test
	public void mainShellTabsOpenTheirApps() throws Exception {
		// With the app used and a user remembered, the first title tab shows HomeContactFragment.
		// The policy tab shows the grid titled "行政云" with 9 apps, and the work button switches the
		// title to "工作云".
		used();
		signIn(null, null);
		ActivityController<FragmentChangeActivity> c = Robolectric.buildActivity(FragmentChangeActivity.class).setup();
		FragmentChangeActivity f = c.get();
		f.findViewById(R.id.title_maintitle_1).performClick();
		idle(50);
		assertEquals("HomeContactFragment", f.mContent.getClass().getSimpleName());
		f.findViewById(R.id.mainpage_down_policy_rl).performClick();
		idle(50);
		assertEquals("行政云", ((TextView) f.mContent.getView().findViewById(R.id.title_maintitle)).getText().toString());
		GridView grid = (GridView) f.mContent.getView().findViewById(R.id.main_grid);
		assertEquals(9, grid.getAdapter().getCount());
		View item = grid.getAdapter().getView(0, null, grid).findViewById(R.id.grid_item);
		// A press at (1,1) and a release 10 ms later at the same point make a tap on the first
		// grid item, which opens ShenpiActivity.
		item.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		item.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
		assertEquals("ShenpiActivity", cls(next(1000)));
		f.mContent.getView().findViewById(R.id.mainpage_down_work_iv).performClick();
		idle(50);
		assertEquals("工作云", ((TextView) f.mContent.getView().findViewById(R.id.title_maintitle)).getText().toString());
		c.pause().stop();
	}

	@Test
	public void mainScreenTurnedOnItsSideStaysOpen() throws Exception {
		signIn(null, null);
		ActivityController<FragmentChangeActivity> c = Robolectric.buildActivity(FragmentChangeActivity.class).setup();
		c.get().findViewById(R.id.title_maintitle_1).performClick();
		idle(50);
		// A copy of the current configuration is turned to landscape. After the change the shell
		// must still show HomeContactFragment.
		Configuration turned = new Configuration(c.get().getResources().getConfiguration());
		turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
		c.configurationChange(turned);
		idle(50);
		assertEquals("HomeContactFragment", c.get().mContent.getClass().getSimpleName());
	}

	@Test
	public void aRefusedAppRemovalKeepsTheAppOnTheHomeGrid() throws Exception {
		signIn(null, null);
		// The server refuses the deletion with result "1".
		AppServer.answer("SystemAppService", "delete", "{\"result\":\"1\"}");
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		m.findViewById(R.id.mainpage_down_work_iv).performClick();
		GridView g = (GridView) m.findViewById(R.id.doc_list);
		// Polls up to 100 times, idling 50 ms each time, until the grid has laid out children,
		// because the long press and delete below need the item views.
		for (int i = 0; i < 100 && g.getChildCount() == 0; i++)
			idle(50);
		// A long press on the first app shows its delete control, whose click sends the delete.
		// After the refusal the grid must still hold 4 entries.
		g.getOnItemLongClickListener().onItemLongClick(g, g.getChildAt(0), 0, 0);
		idle(50);
		g.getChildAt(0).findViewById(R.id.app_delete).performClick();
		settle("SystemAppService", "delete");
		assertEquals(4, g.getAdapter().getCount());
	}

	@Test
	public void anAppUnknownToThisVersionLeavesTheOtherAppsListed() throws Exception {
		signIn(null, null);
		// One reply with app ids 1 and 27 serves both the full app list and the user's own list.
		// Each screen shows a count of 1, so id 27 is dropped while id 1 stays.
		String apps = "{\"result\":\"0\",\"objectList\":[{\"objectId\":\"1\"},{\"objectId\":\"27\"}]}";
		AppServer.answer("SystemAppSearchService", "objectList", apps);
		AppServer.answer("SystemAppSearchService", "myList", apps);
		ApplicationListActivity a = Robolectric.buildActivity(ApplicationListActivity.class).setup().get();
		settle("SystemAppSearchService", "objectList");
		assertEquals(1, ((ListView) a.findViewById(R.id.application_list)).getAdapter().getCount());
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		m.findViewById(R.id.mainpage_down_work_iv).performClick();
		settle("SystemAppSearchService", "myList");
		assertEquals(1, ((GridView) m.findViewById(R.id.doc_list)).getAdapter().getCount());
	}

	@Test
	public void settingsOpenTheirScreensAndSignOut() throws Exception {
		signIn(null, null);
		SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// ids and to pair up by index: each settings row must start the screen named at the same
		// index.
		int[] ids = { R.id.setting_about_tv, R.id.setting_help_tv, R.id.setting_retroaction_tv, R.id.setting_guide_tv };
		String[] to = { "AboutActivity", "HelpActivity", "RetroactionActivity", "NewSettingLoginindexActivity" };
		for (int i = 0; i < ids.length; i++) {
			s.findViewById(ids[i]).performClick();
			assertEquals(to[i], cls(shadowOf(s).getNextStartedActivity()));
		}
		// found is not cleared between the two searches, so 1 after About and 2 after Help means
		// each screen shows its text once.
		ArrayList<View> found = new ArrayList<View>();
		Robolectric.buildActivity(AboutActivity.class).setup().get().getWindow().getDecorView().findViewsWithText(found, "版本 1.0", View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, found.size());
		Robolectric.buildActivity(HelpActivity.class).setup().get().getWindow().getDecorView().findViewsWithText(found, "功能引导", View.FIND_VIEWS_WITH_TEXT);
		assertEquals(2, found.size());
		// Sign-out goes to LoginActivity and removes the cached user and the stored user id, as
		// the conflict case does.
		s.findViewById(R.id.setting_logout_tv).performClick();
		assertEquals("LoginActivity", cls(shadowOf(s).getNextStartedActivity()));
		assertFalse(Util.webUtil.isExistDataCache(CommonData.SAVE_LOGIN_USER_DATA));
		assertEquals("", app().sharedPreferences.getString(app().LOGIN_USER_ID, ""));
	}
}
