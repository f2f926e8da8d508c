/*
 * Robolectric tests for the signed-in user's work-report web page and for sending a field-work
 * dot. The report tests read the URL last loaded into the WebView after the page opens and after a
 * report kind is picked from the title popup. The dot tests build DotgoActivity with an address
 * and coordinates as extras, press the right-hand title, then check the JSON sent to
 * LegworkService, the toast and whether the screen finished.
 */
package com.synerex.mobile.hr;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.synerex.mobile.AppTest;
import com.synerex.mobile.R;
import com.synerex.mobile.ui.DotgoActivity;
import com.synerex.mobile.ui.WeekContentActivity;
import com.synerex.mobile.util.CommonData;
import com.synerex.mobile.util.Util;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.AppServer;

/** The work reports page (weekly, monthly) of the signed-in user, and a field-work dot sent from DotgoActivity. */
@RunWith(RobolectricTestRunner.class)
public class WeekTest extends AppTest {

	@Before
	public void setUp() throws Exception {
		Hr.signIn();
	}

	@Test
	public void reportsOfTheSignedInUser() throws Exception {
		WeekContentActivity a = Robolectric.buildActivity(WeekContentActivity.class).setup().get();
		WebView web = (WebView) a.findViewById(R.id.webview_week);
		// The URL template has the report type as its only placeholder; userId is 10001, and auth
		// is the upper-cased MD5 of that id followed by a fixed suffix.
		String list = "http://www.app-server.example/m/workreportclient!workReportList?reportType=%s&userId=10001&auth="
				+ Util.md5("10001AUTH_SALT").toUpperCase();
		// Opening the page loads report type 1.
		assertEquals(String.format(list, "1"), shadowOf(web).getLastLoadedUrl());
		a.findViewById(R.id.basecenter_title).performClick();
		// Clicking the centre title shows a popup window, and its list holds the report kinds.
		ListView kinds = (ListView) shadowOf(a.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.title_popup_list);
		// Position 1 in the popup maps to reportType 2 and changes the main title to the
		// monthly-report label.
		shadowOf(kinds).performItemClick(1);
		assertEquals(String.format(list, "2"), shadowOf(web).getLastLoadedUrl());
		assertEquals("月报", ((TextView) a.findViewById(R.id.title_maintitle)).getText().toString());
	}

	private DotgoActivity dot(String address) {
		// Latitude and longitude travel as strings, and dotIsSent expects the latitude back
		// unchanged as a string in the post.
		Intent i = new Intent().putExtra("detailAddress", address).putExtra("latitude", "31.2").putExtra("longitude", "121.5");
		return Robolectric.buildActivity(DotgoActivity.class, i).setup().get();
	}

	@Test
	public void dotIsSent() throws Exception {
		DotgoActivity a = dot("上海市,浦东新区");
		((EditText) a.findViewById(R.id.dot_go_et)).setText("拜访客户");
		// The right-hand title text is the send button.
		a.findViewById(R.id.baseright_title_tv).performClick();
		Hr.settle("LegworkService", "edit");
		JSONObject sent = AppServer.sent("LegworkService", "edit");
		// The address is posted exactly as given in the extra, comma included.
		assertEquals("上海市,浦东新区", sent.getString("address"));
		assertEquals("31.2", sent.getString("latitude"));
		assertEquals("拜访客户", sent.getString("content"));
		assertEquals("打点成功", ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
	}

	@Test
	public void dotRefusals() throws Exception {
		// With an empty address and no content, the location-missing toast comes first. With
		// content added but the address still empty, a second, different refusal appears, and
		// neither click posts anything.
		DotgoActivity a = dot("");
		a.findViewById(R.id.baseright_title_tv).performClick();
		assertEquals("未获取到您当前位置", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.dot_go_et)).setText("拜访客户");
		a.findViewById(R.id.baseright_title_tv).performClick();
		assertEquals("未打卡", ShadowToast.getTextOfLatestToast());
		assertNull(AppServer.sent("LegworkService", "edit"));
		// A result of 1 gives the failure toast, and the screen stays open.
		AppServer.answer("LegworkService", "edit", "{\"result\":\"1\"}");
		a = dot("上海市,浦东新区");
		((EditText) a.findViewById(R.id.dot_go_et)).setText("拜访客户");
		a.findViewById(R.id.baseright_title_tv).performClick();
		Hr.settle("LegworkService", "edit");
		assertEquals("打点失败", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
	}

	@Test
	public void noCachedLoginIsNotUserOne() throws Exception {
		// Deleting the cached login data leaves the page without a stored user, and the loaded URL
		// must then not carry userId=1.
		Util.webUtil.deleteLocalObject(CommonData.SAVE_LOGIN_USER_DATA);
		WeekContentActivity a = Robolectric.buildActivity(WeekContentActivity.class).setup().get();
		String url = shadowOf((WebView) a.findViewById(R.id.webview_week)).getLastLoadedUrl();
		assertFalse(url, url.contains("userId=1&"));
	}
}
