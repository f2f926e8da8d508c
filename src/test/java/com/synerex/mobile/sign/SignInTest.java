/*
 * Exercises the attendance screens: signing in and out from SignmainActivity with the reported
 * place, the refusal and failure toasts, the reason screen SignnotreasonActivity reached for a
 * late sign-in or early sign-out, the camera photo attached after a sign, and a day's summary with
 * its list of late staff. setUp signs in, sets a location and answers signInfo through info(). The
 * start and end times in that reply decide which path a sign takes. open() builds the main screen
 * and waits for its signInfo request; each test then answers SignInService calls and reads back
 * the JSON that was posted.
 */
package com.synerex.mobile.sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.synerex.mobile.AppTest;
import com.synerex.mobile.R;
import com.synerex.mobile.ui.SignmainActivity;
import com.synerex.mobile.ui.SignWorkActivity;
import com.synerex.mobile.ui.SignWorkDetailActivity;
import com.synerex.mobile.ui.SignnotreasonActivity;
import com.synerex.mobile.view.pullToRefreshListView.PullToRefreshListView;

import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import server.AppServer;

/** Sign in and out at work with the place and a photo, give a reason for a late sign-in, see a day's result. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest extends AppTest {
	/**
	 * The place is latitude 31.2, longitude 121.5 and an area name joined by "-", all of which
	 * sign requests must carry.
	 */
	@Before
	public void setUp() throws Exception {
		Sign.signIn("1");
		Sign.place(31.2, 121.5, "上海市-浦东新区");
		AppServer.answer("SignInSearchService", "signInfo", info("23:59", ""));
	}

	/** Today's sign-in info: work starts at start (and ends at 00:00 once signed in as signInId). */
	static String info(String start, String signInId) {
		// Worked example: info("00:00", "s1") gives startDate and endDate 00:00 and signInId s1,
		// as signsOutAndAddsAPhoto uses. info("23:59", "") gives both times 23:59. Every other
		// field is fixed, including signInManageId m1, which sign requests echo back.
		return "{'result':'0','curTime':'2024-05-06','signInId':'" + signInId + "','signInManageId':'m1','type':'1','startDate':'" + start
				+ "','endDate':'" + (signInId.isEmpty() ? "23:59" : "00:00") + "','signStartDate':'','signEndDate':'','lateReason':'','leaveReason':'','startFileId':'',"
				+ "'startFileThumbId':'','startFileTime':'','endFileId':'','endFileThumbId':'','endFileTime':'','isViewAuth':'0'}";
	}

	/**
	 * Waits for the signInfo request the screen sends when it is created, so the day's times are
	 * in place before any button is pressed.
	 */
	private SignmainActivity open() throws Exception {
		SignmainActivity a = Robolectric.buildActivity(SignmainActivity.class).setup().get();
		Sign.sent("SignInSearchService", "signInfo");
		return a;
	}

	@Test
	public void signsInWithThePlace() throws Exception {
		// Status "1" is an accepted sign, shown as "打卡成功！".
		AppServer.answer("SignInService", "sign", "{'result':'0','status':'1','signInId':'s1'}");
		SignmainActivity a = open();
		a.findViewById(R.id.sign_workon_action_tv).performClick();
		Sign.sent("SignInService", "sign");
		JSONObject j = AppServer.sent("SignInService", "sign");
		// The place name "上海市-浦东新区" from setUp is sent with its "-" turned into ",", and the
		// on-duty button sends type 1.
		assertEquals("上海市,浦东新区", j.getString("address"));
		assertEquals(31.2, j.getDouble("latitude"), 0);
		assertEquals("m1", j.getString("signInManageId"));
		assertEquals(1, j.getInt("type"));
		assertEquals("打卡成功！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void refusedPlaceAndFailure() throws Exception {
		// Result "0" with status "4" is a sign refused for its location, a different toast from
		// the result "1" failure tried next.
		AppServer.answer("SignInService", "sign", "{'result':'0','status':'4','signInId':'s1'}");
		SignmainActivity a = open();
		a.findViewById(R.id.sign_workon_action_tv).performClick();
		Sign.sent("SignInService", "sign");
		assertEquals("您当前打卡位置不正确！", ShadowToast.getTextOfLatestToast());
		// The server is reset between the two attempts, so the second press is answered with
		// result "1", the plain failure.
		AppServer.reset();
		AppServer.answer("SignInService", "sign", "{'result':'1'}");
		a.findViewById(R.id.sign_workon_action_tv).performClick();
		Sign.sent("SignInService", "sign");
		assertEquals("打卡失败！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void noPlaceNoSignIn() throws Exception {
		// With zero coordinates and no place name, the sign is refused on the phone and no request
		// is sent.
		Sign.place(0, 0, null);
		SignmainActivity a = open();
		a.findViewById(R.id.sign_workon_action_tv).performClick();
		assertEquals("未找到您的位置信息", ShadowToast.getTextOfLatestToast());
		assertNull(AppServer.sent("SignInService", "sign"));
	}

	@Test
	public void lateSignInAsksForAReason() throws Exception {
		// Start 00:00 puts the current time at or after the start of work. Pressing the on-duty
		// button therefore opens the reason screen, passing the same comma-joined place, instead
		// of signing.
		AppServer.answer("SignInSearchService", "signInfo", info("00:00", ""));
		SignmainActivity a = open();
		a.findViewById(R.id.sign_workon_action_tv).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(SignnotreasonActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("上海市,浦东新区", next.getStringExtra("address"));
		SignnotreasonActivity r = Robolectric.buildActivity(SignnotreasonActivity.class, next).setup().get();
		// Sending with no reason is refused with "请输入您的反馈". Once a reason is typed, the sign
		// request carries it as content.
		r.findViewById(R.id.baseright_title_tv).performClick();
		assertEquals("请输入您的反馈", ShadowToast.getTextOfLatestToast());
		((EditText) r.findViewById(R.id.reason_et)).setText("堵车");
		r.findViewById(R.id.baseright_title_tv).performClick();
		Sign.sent("SignInService", "sign");
		JSONObject j = AppServer.sent("SignInService", "sign");
		assertEquals("堵车", j.getString("content"));
		assertEquals("提交理由成功！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void lateSignInRefusedForThePlaceIsNotShownAsSent() throws Exception {
		// Here the sign that carries a reason gets status 4, so the reason screen shows the place
		// refusal and stays open instead of reporting success.
		AppServer.answer("SignInSearchService", "signInfo", info("00:00", ""));
		AppServer.answer("SignInService", "sign", "{'result':'0','status':'4','signInId':'s1'}");
		SignmainActivity a = open();
		a.findViewById(R.id.sign_workon_action_tv).performClick();
		SignnotreasonActivity r = Robolectric.buildActivity(SignnotreasonActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		((EditText) r.findViewById(R.id.reason_et)).setText("堵车");
		r.findViewById(R.id.baseright_title_tv).performClick();
		Sign.sent("SignInService", "sign");
		assertEquals("您当前打卡位置不正确！", ShadowToast.getTextOfLatestToast());
		assertFalse(r.isFinishing());
	}

	@Test
	public void earlySignOutIsSentOnceWithTheReason() throws Exception {
		// The default info ends work at 23:59, so an off-duty press before then is early and opens
		// the reason screen with type "2".
		SignmainActivity a = open();
		a.findViewById(R.id.sign_workoff_action_tv).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals("2", next.getStringExtra("type"));
		SignnotreasonActivity r = Robolectric.buildActivity(SignnotreasonActivity.class, next).setup().get();
		((EditText) r.findViewById(R.id.reason_et)).setText("看病");
		r.findViewById(R.id.baseright_title_tv).performClick();
		// Waits for the sign request that carries the reason, then counts every recorded request
		// whose body names method sign. A count of one means the early sign-out is not also sent
		// without its reason.
		Sign.until(() -> AppServer.sent("SignInService", "sign") != null && AppServer.sent("SignInService", "sign").has("content"));
		assertEquals(1, AppServer.requests().stream().filter(q -> String.valueOf(q.get("body")).contains("\"service_Method\":\"sign\"")).count());
	}

	/**
	 * Native graphics give Bitmap real pixels and real JPEG encoding, so the photo written below
	 * is an actual image file.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void signsOutAndAddsAPhoto() throws Exception {
		// signInId s1 marks the day as signed in, and end 00:00 lets the off-duty press sign at
		// once with type 2 and that id.
		AppServer.answer("SignInSearchService", "signInfo", info("00:00", "s1"));
		SignmainActivity a = open();
		a.findViewById(R.id.sign_workoff_action_tv).performClick();
		Sign.sent("SignInService", "sign");
		JSONObject j = AppServer.sent("SignInService", "sign");
		assertEquals(2, j.getInt("type"));
		assertEquals("s1", j.getString("signInId"));
		a.findViewById(R.id.sign_on_camera).performClick();
		// The camera button starts an image-capture intent for result; its "output" extra names
		// the file the photo must be written to.
		Intent cam = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals("android.media.action.IMAGE_CAPTURE", cam.getAction());
		Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(((Uri) cam.getParcelableExtra("output")).getPath())) {
			photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The photo is already in the output file, so the result carries no data.
		shadowOf(a).receiveResult(cam, Activity.RESULT_OK, null);
		// After the photo, the app calls cfileAdd. Its fileId must equal the "file" value of the
		// first recorded request that has one, tying the record to the uploaded photo.
		Sign.sent("SignInService", "cfileAdd");
		j = AppServer.sent("SignInService", "cfileAdd");
		assertEquals("s1", j.getString("signInId"));
		assertEquals("1", j.getString("type"));
		assertEquals(AppServer.requests().stream().filter(r -> r.containsKey("file")).findFirst().get().get("file"), j.getString("fileId"));
		assertEquals("打卡拍照成功！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void photoAndReasonNeedASignIn() throws Exception {
		// The default info has no signInId, so the camera and the reason icon are both refused
		// with toasts and no screen is started.
		SignmainActivity a = open();
		a.findViewById(R.id.sign_on_camera).performClick();
		assertEquals("请先打卡，在拍照", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.sign_late_reason_iv).performClick();
		assertEquals("您尚未打过卡，暂时不能输入未打卡理由！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
		AppServer.reset();
		// A signInfo reply with result "1" on a fresh screen gives the load-failure toast.
		AppServer.answer("SignInSearchService", "signInfo", "{'result':'1'}");
		open();
		assertEquals("获取签到信息失败!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void dayResultListsTheLate() throws Exception {
		// The summary counts are 0 not signed in and 2 late at the start of work, and 1 not signed
		// out and 0 early at the end. The late-in figure shows as "2".
		AppServer.answer("SignInSearchService", "signInRecordDetail", "{'result':'0','startNoNum':0,'startLateNum':2,'endNoNum':1,'endLateNum':0}");
		Intent i = new Intent().putExtra("date", "2024-05-06").putExtra("objectId", "m1").putExtra("weekday", "星期一");
		SignWorkActivity a = Robolectric.buildActivity(SignWorkActivity.class, i).setup().get();
		Sign.sent("SignInSearchService", "signInRecordDetail");
		assertEquals("2", ((TextView) a.findViewById(R.id.tv_sign_report_work_in_late_number)).getText().toString());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.iv_work_in_sign_more).getVisibility());
		a.findViewById(R.id.sign_report_work_in_late_rl).performClick();
		// Tapping the late-in row opens the detail list with titleId 1. That list asks
		// signInRecordDetailList with status "3" and titles the screen "上班迟到".
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(1, next.getIntExtra("titleId", 0));
		AppServer.answer("SignInSearchService", "signInRecordDetailList", "{'result':'0','objectList':[{'username':'李娜','headId':'',"
				+ "'departmentName':'销售部','pos':'经理','createTime':'09:20'}]}");
		SignWorkDetailActivity d = Robolectric.buildActivity(SignWorkDetailActivity.class, next).setup().get();
		Sign.sent("SignInSearchService", "signInRecordDetailList");
		assertEquals("3", AppServer.sent("SignInSearchService", "signInRecordDetailList").getString("status"));
		assertEquals("上班迟到", ((TextView) d.findViewById(R.id.title_maintitle)).getText().toString());
		ListView lv = ((PullToRefreshListView) d.findViewById(R.id.lv_sign_report_work_detail)).getRefreshableView();
		// Position getHeaderViewsCount() is the first data row after the list's header views, so
		// this builds the row for the one person returned.
		View row = lv.getAdapter().getView(lv.getHeaderViewsCount(), null, lv);
		assertEquals("李娜", ((TextView) row.findViewById(R.id.tv_sign_report_work_detail_username)).getText().toString());
	}
}
