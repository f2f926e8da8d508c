package com.synerex.mobile.sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.synerex.mobile.R;
import com.synerex.mobile.ui.SignmainActivity;
import com.synerex.mobile.ui.SignnotreasonActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.AppServer;

/** Job 1: sign in at work with the place, and give a reason for a late sign-in. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
	@Before
	public void setUp() throws Exception {
		Sign.signIn("1");
		Sign.place(31.2, 121.5, "上海市-浦东新区");
		AppServer.answer("SignInSearchService", "signInfo", info("23:59"));
	}

	static String info(String start) {
		return "{'result':'0','curTime':'2024-05-06','signInId':'','signInManageId':'m1','type':'1','startDate':'" + start
				+ "','endDate':'23:59','signStartDate':'','signEndDate':'','lateReason':'','leaveReason':'','startFileId':'',"
				+ "'startFileThumbId':'','startFileTime':'','endFileId':'','endFileThumbId':'','endFileTime':'','isViewAuth':'0'}";
	}

	private SignmainActivity open() throws Exception {
		SignmainActivity a = Robolectric.buildActivity(SignmainActivity.class).setup().get();
		Sign.sent("SignInSearchService", "signInfo");
		return a;
	}

	@Test
	public void signsInWithThePlace() throws Exception {
		AppServer.answer("SignInService", "sign", "{'result':'0','status':'1','signInId':'s1'}");
		SignmainActivity a = open();
		a.findViewById(R.id.sign_workon_action_tv).performClick();
		Sign.sent("SignInService", "sign");
		JSONObject j = AppServer.sent("SignInService", "sign");
		assertEquals("上海市,浦东新区", j.getString("address"));
		assertEquals(31.2, j.getDouble("latitude"), 0);
		assertEquals("m1", j.getString("signInManageId"));
		assertEquals(1, j.getInt("type"));
		assertEquals("打卡成功！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void refusedPlaceAndFailure() throws Exception {
		AppServer.answer("SignInService", "sign", "{'result':'0','status':'4','signInId':'s1'}");
		SignmainActivity a = open();
		a.findViewById(R.id.sign_workon_action_tv).performClick();
		Sign.sent("SignInService", "sign");
		assertEquals("您当前打卡位置不正确！", ShadowToast.getTextOfLatestToast());
		AppServer.reset();
		AppServer.answer("SignInService", "sign", "{'result':'1'}");
		a.findViewById(R.id.sign_workoff_action_tv).performClick();
		Sign.sent("SignInService", "sign");
		assertEquals("打卡失败！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void noPlaceNoSignIn() throws Exception {
		Sign.place(0, 0, null);
		SignmainActivity a = open();
		a.findViewById(R.id.sign_workon_action_tv).performClick();
		assertEquals("未找到您的位置信息", ShadowToast.getTextOfLatestToast());
		assertNull(AppServer.sent("SignInService", "sign"));
	}

	@Test
	public void lateSignInAsksForAReason() throws Exception {
		AppServer.answer("SignInSearchService", "signInfo", info("00:00"));
		SignmainActivity a = open();
		a.findViewById(R.id.sign_workon_action_tv).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(SignnotreasonActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("上海市,浦东新区", next.getStringExtra("address"));
		SignnotreasonActivity r = Robolectric.buildActivity(SignnotreasonActivity.class, next).setup().get();
		r.findViewById(R.id.baseright_title_tv).performClick();
		assertEquals("请输入您的反馈", ShadowToast.getTextOfLatestToast());
		((EditText) r.findViewById(R.id.reason_et)).setText("堵车");
		r.findViewById(R.id.baseright_title_tv).performClick();
		Sign.sent("SignInService", "sign");
		JSONObject j = AppServer.sent("SignInService", "sign");
		assertEquals("堵车", j.getString("content"));
		assertEquals("提交理由成功！", ShadowToast.getTextOfLatestToast());
	}
}
