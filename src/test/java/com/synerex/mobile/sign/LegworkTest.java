/*
 * Drives the field-work screens under Robolectric, with replies set per service and method on
 * AppServer: the signed-in user's record list, opening a record and sending it to a chosen
 * contact, one named person's records, and today's path on the map. Before each test, setUp signs
 * in with category "1" and sets the objectList reply, so any list screen built afterwards reads
 * two records: one dated today and one dated 2020-01-01. Each test builds an activity and waits on
 * its list or request. It then checks the intents started, the request fields sent and the toasts
 * shown.
 */
package com.synerex.mobile.sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.synerex.mobile.AppTest;
import com.synerex.mobile.R;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.entity.GoOut_Register;
import com.synerex.mobile.ui.DotgoActivity;
import com.synerex.mobile.ui.LegworkDetailActivity;
import com.synerex.mobile.ui.LegworkListActivity;
import com.synerex.mobile.ui.LegworkPathActivity;
import com.synerex.mobile.ui.LegworkPersonListActivity;
import com.synerex.mobile.ui.NewSelectContactActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.AppServer;

/** Field work: my records and one's detail sent on, one person's records, today's path on the map. */
@RunWith(RobolectricTestRunner.class)
public class LegworkTest extends AppTest {
	/**
	 * Today's date as yyyy-MM-dd in the default time zone. Record l1 carries the current day,
	 * while l2 keeps a fixed past day.
	 */
	static final String TODAY = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

	/**
	 * Builds one record as single-quoted JSON text; only id, creator id, content and day vary, and
	 * address, coordinates, creator name and empty lists stay the same. The day gets a fixed time
	 * appended, e.g. rec("l1","20002","客户拜访","2024-05-06") gives createTime "2024-05-06 10:00:00".
	 * Arguments are pasted in unescaped, so they must not contain a single quote.
	 */
	static String rec(String id, String createId, String content, String day) {
		return "{'objectId':'" + id + "','address':'上海市,浦东新区','latitude':'31.2','longitude':'121.5','content':'" + content + "','status':'1',"
				+ "'createTime':'" + day + " 10:00:00','createHeadId':'','createName':'李娜','shareTime':'','updateTime':'','createId':'" + createId
				+ "','fileList':[],'userList':[]}";
	}

	/**
	 * A successful reply with two records: l1, created by 20002 today with content 客户拜访, and l2,
	 * created by 30003 on 2020-01-01 with content 送货.
	 */
	static final String LIST = "{'result':'0','objectList':[" + rec("l1", "20002", "客户拜访", TODAY) + "," + rec("l2", "30003", "送货", "2020-01-01") + "]}";

	@Before
	public void setUp() throws Exception {
		Sign.signIn("1");
		// Set before any activity is built, so a list screen's first objectList request gets LIST.
		// Tests that need another reply override it before building.
		AppServer.answer("LegworkSearchService", "objectList", LIST);
	}

	@Test
	public void myRecordOpensAndIsSentOn() throws Exception {
		// setup() runs the activity through create, start and resume, so the list request has
		// already gone out when it returns.
		LegworkListActivity a = Robolectric.buildActivity(LegworkListActivity.class).setup().get();
		ListView lv = (ListView) a.findViewById(R.id.legwork_lv);
		// Both LIST records show, so the my-records list keeps rows of another creator and of an
		// older day.
		Sign.until(() -> lv.getAdapter().getCount() == 2);
		// The my-records list asks with type "1"; the one-person list below asks with "2".
		assertEquals("1", AppServer.sent("LegworkSearchService", "objectList").getString("type"));
		// Clicking row 0 opens its detail for a result, carrying that row's objectId and Type "1".
		shadowOf(lv).performItemClick(0);
		Intent next = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals("l1", next.getStringExtra("objectId"));
		assertEquals("1", next.getStringExtra("Type"));

		// Set before the detail screen is built, so its first detail request reads this reply. The
		// empty userList is why the recipient count starts at 0人.
		AppServer.answer("LegworkSearchService", "detail", "{'result':'0','latitude':'31.2','longitude':'121.5','address':'上海市,浦东新区',"
				+ "'createTime':'2024-05-06 10:00:00','content':'客户拜访','userList':[],'fileList':[]}");
		LegworkDetailActivity d = Robolectric.buildActivity(LegworkDetailActivity.class, next).setup().get();
		Sign.sent("LegworkSearchService", "detail");
		assertEquals("客户拜访", ((TextView) d.findViewById(R.id.legwork_remark_tv)).getText().toString());
		assertEquals("0人", ((TextView) d.findViewById(R.id.legwork_select_person_tv)).getText().toString());
		// Submitting before any recipient is chosen is refused with the toast checked next.
		d.findViewById(R.id.baseright_title).performClick();
		assertEquals("请选择要提交的人", ShadowToast.getTextOfLatestToast());
		d.findViewById(R.id.legwork_select_person_ll).performClick();
		Intent pick = shadowOf(d).getNextStartedActivityForResult().intent;
		assertEquals(NewSelectContactActivity.class.getName(), pick.getComponent().getClassName());
		ContactPeople cp = new ContactPeople();
		cp.setUserId("20002");
		ArrayList<ContactPeople> to = new ArrayList<ContactPeople>();
		to.add(cp);
		// Feeds back RESULT_OK with a one-contact listContacts list, as the contact picker would,
		// which moves the count to 1人.
		shadowOf(d).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("listContacts", to));
		assertEquals("1人", ((TextView) d.findViewById(R.id.legwork_select_person_tv)).getText().toString());
		// The second submit has one recipient, so it sends LegworkService edit with the picked
		// user id, the record id and the loaded content, then finishes the screen.
		d.findViewById(R.id.baseright_title).performClick();
		Sign.sent("LegworkService", "edit");
		JSONObject j = AppServer.sent("LegworkService", "edit");
		assertEquals("20002", j.getString("userId"));
		assertEquals("l1", j.getString("objectId"));
		assertEquals("客户拜访", j.getString("content"));
		assertEquals("提交外勤记录成功", ShadowToast.getTextOfLatestToast());
		assertTrue(d.isFinishing());
	}

	@Test
	public void searchGoesPastARecordWithoutContent() throws Exception {
		// The empty-content record comes first, so the filter meets it before the match.
		AppServer.answer("LegworkSearchService", "objectList", "{'result':'0','objectList':[" + rec("l0", "20002", "", TODAY) + "," + rec("l2", "30003", "送货", "2020-01-01") + "]}");
		LegworkListActivity a = Robolectric.buildActivity(LegworkListActivity.class).setup().get();
		ListView lv = (ListView) a.findViewById(R.id.legwork_lv);
		Sign.until(() -> lv.getAdapter().getCount() == 2);
		((TextView) a.findViewById(R.id.query)).setText("送");
		// Setting the query text filters at once, with no wait: only l2, whose content 送货 contains
		// 送, is left.
		assertEquals(1, lv.getAdapter().getCount());
	}

	@Test
	public void onePersonsRecords() throws Exception {
		// The person is passed as a GoOut_Register extra; the user name feeds the title 王强的外勤记录.
		GoOut_Register g = new GoOut_Register();
		g.setUserId("30003");
		g.setUserName("王强");
		LegworkPersonListActivity a = Robolectric.buildActivity(LegworkPersonListActivity.class, new Intent().putExtra("GoOutRegister", g)).setup().get();
		assertEquals("王强的外勤记录", ((TextView) a.findViewById(R.id.title_maintitle)).getText().toString());
		ListView lv = (ListView) a.findViewById(R.id.legwork_lv);
		Sign.until(() -> lv.getAdapter().getCount() > 0);
		// The one-person list asks with type "2" and shows one of LIST's two records: l2, the one
		// created by 30003, the person's userId.
		assertEquals("2", AppServer.sent("LegworkSearchService", "objectList").getString("type"));
		assertEquals(1, lv.getAdapter().getCount());
		shadowOf(lv).performItemClick(0);
		// Unlike the my-records list, this one starts the detail without asking for a result, and
		// passes Type "2".
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(LegworkDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("l2", next.getStringExtra("objectId"));
		assertEquals("2", next.getStringExtra("Type"));
	}

	@Test
	public void pathShowsTodayAndDots() throws Exception {
		// A reported location is needed before the dot button works; with none, failuresAreShown
		// gets a toast instead.
		Sign.place(31.2, 121.5, "上海市-浦东新区");
		LegworkPathActivity a = Robolectric.buildActivity(LegworkPathActivity.class).setup().get();
		Sign.sent("LegworkSearchService", "objectList");
		assertEquals("上海市,浦东新区", ((TextView) a.findViewById(R.id.legwork_path_address_tv)).getText().toString());
		assertEquals(1, ((MapView) a.findViewById(R.id.bmapView)).getMap().overlays.size());
		// The dot button opens DotgoActivity and passes the address and latitude as string extras.
		a.findViewById(R.id.legwork_path_dot_tv).performClick();
		Intent dot = shadowOf(a).getNextStartedActivity();
		assertEquals(DotgoActivity.class.getName(), dot.getComponent().getClassName());
		assertEquals("上海市,浦东新区", dot.getStringExtra("detailAddress"));
		assertEquals("31.2", dot.getStringExtra("latitude"));
		a.findViewById(R.id.baseright_title_tv).performClick();
		assertEquals(LegworkListActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void failuresAreShown() throws Exception {
		// Sign.place turns lat 0 into no location at all, and the null address sets no geocoder
		// answer, so the dot button can only toast.
		Sign.place(0, 0, null);
		LegworkPathActivity p = Robolectric.buildActivity(LegworkPathActivity.class).setup().get();
		p.findViewById(R.id.legwork_path_dot_tv).performClick();
		assertEquals("暂时还未获取到您的位置", ShadowToast.getTextOfLatestToast());

		AppServer.reset();
		// Any result other than "0" makes the list toast 加载数据失败 plus the result code, here 1, and
		// show the blank placeholder view.
		AppServer.answer("LegworkSearchService", "objectList", "{'result':'1'}");
		LegworkListActivity a = Robolectric.buildActivity(LegworkListActivity.class).setup().get();
		Sign.sent("LegworkSearchService", "objectList");
		assertEquals("加载数据失败1", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, a.findViewById(R.id.blank_prom_icon_rl).getVisibility());

		AppServer.answer("LegworkSearchService", "detail", "{'result':'1'}");
		// Built straight from an intent holding only objectId and Type. A failing detail reply
		// gives a fixed toast that does not include the code.
		Robolectric.buildActivity(LegworkDetailActivity.class, new Intent().putExtra("objectId", "l1").putExtra("Type", "2")).setup();
		Sign.sent("LegworkSearchService", "detail");
		assertEquals("加载外勤记录失败", ShadowToast.getTextOfLatestToast());
	}
}
