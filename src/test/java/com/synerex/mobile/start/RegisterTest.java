/*
 * Runs the mobile and email registration screens and the forgotten-password screens against the
 * server: the input checks made on the phone, captcha requests, the requests sent, and the
 * LoginActivity each success leads to. Every screen is opened through open(), which records it so
 * stopCountdowns can cancel the captcha countdown after each test. The mobile flows first call
 * captcha(), which queues the code "4321" and presses the send button; the test then types that
 * code before submit() presses the title-bar button.
 */
package com.synerex.mobile.start;

import static com.synerex.mobile.start.Start.*;
import static org.junit.Assert.*;

import android.app.Activity;

import com.synerex.mobile.AppTest;
import com.synerex.mobile.R;
import com.synerex.mobile.ui.EmailUserRegister;
import com.synerex.mobile.ui.EmailforgetPassActivity;
import com.synerex.mobile.ui.MobileUserRegister;
import com.synerex.mobile.ui.MobileforgetPassActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import server.AppServer;

/** Register by mobile (captcha) and by email, forgotten password by mobile and by email. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest extends AppTest {

	@Before
	public void setUp() throws Exception {
		server();
	}

	private static final List<Activity> opened = new ArrayList<Activity>();

	/** The mobile screens' captcha buttons count down for two minutes: stop the countdowns, so that none outlives its test. */
	@After
	public void stopCountdowns() {
		for (Activity a : opened) {
			// Email screens are left out before the reflective read of reObtainCodeTimer; every
			// other screen in this list is read for that field, and a null timer is skipped.
			Timer countdown = a instanceof EmailUserRegister || a instanceof EmailforgetPassActivity ? null : ReflectionHelpers.<Timer>getField(a, "reObtainCodeTimer");
			if (countdown != null) countdown.cancel();
		}
		opened.clear();
	}

	private static <T extends Activity> T open(Class<T> c) {
		T a = Robolectric.buildActivity(c).setup().get();
		opened.add(a);
		return a;
	}

	private static void submit(Activity a) {
		a.findViewById(R.id.baseright_title_tv).performClick();
	}

	/** Asks for a captcha on a mobile screen (button id), the server answering "4321". */
	private static void captcha(Activity a, int phone, int button) throws Exception {
		// The code 4321 queued here is the one callers type into the captcha field.
		AppServer.answer("CaptchaService", "getCaptcha", "{\"result\":\"0\",\"captcha\":\"4321\"}");
		set(a, phone, "13900000002");
		a.findViewById(button).performClick();
		assertTrue(shows("验证码已发送，请注意查收，2分钟后未收到请重试！"));
	}

	/** A captcha that could not be sent frees its button again, for the retry the toast asks for. */
	private static void failedCaptchaFreesButton(Activity a, int phone, int button) throws Exception {
		// Result "1" makes the send fail. After 1.5 seconds of idling the button must be enabled
		// again, so a failed send does not lock it for the countdown.
		AppServer.answer("CaptchaService", "getCaptcha", "{\"result\":\"1\"}");
		set(a, phone, "13900000002");
		a.findViewById(button).performClick();
		assertTrue(shows("验证码发送失败，请重新提交信息发送！"));
		idle(1500);
		assertTrue(a.findViewById(button).isEnabled());
	}

	@Test
	public void registerCaptchaCanBeAskedAgainAfterFailedSend() throws Exception {
		failedCaptchaFreesButton(open(MobileUserRegister.class), R.id.regi_mobile_value, R.id.regi_mobile_veryfy_bt);
	}

	@Test
	public void forgetCaptchaCanBeAskedAgainAfterFailedSend() throws Exception {
		failedCaptchaFreesButton(open(MobileforgetPassActivity.class), R.id.forget_mobile_value, R.id.forget_mobile_veryfy_bt);
	}

	@Test
	public void registerByMobileWithCaptchaAndByEmail() throws Exception {
		MobileUserRegister m = open(MobileUserRegister.class);
		captcha(m, R.id.regi_mobile_value, R.id.regi_mobile_veryfy_bt);
		// The registration screen asks for its captcha with type "1"; the forgotten-password
		// screen in the next test uses "2".
		assertEquals("1", AppServer.sent("CaptchaService", "getCaptcha").getString("type"));
		set(m, R.id.regi_mobile_verify_et, "4321");
		set(m, R.id.firstpassword, "pw1");
		submit(m);
		// A successful mobile registration posts signIn with the number, the typed captcha and the
		// password, then moves on to LoginActivity.
		assertEquals("LoginActivity", cls(next(5000)));
		JSONObject s = AppServer.sent("UserService", "signIn");
		assertEquals("13900000002", s.getString("mobilephone"));
		assertEquals("4321", s.getString("captcha"));
		assertEquals("pw1", s.getString("password"));
		assertTrue(shows("手机注册成功,请登录"));

		EmailUserRegister e = open(EmailUserRegister.class);
		set(e, R.id.regi_email_value, "li@example.com");
		set(e, R.id.regiemail_password, "pw2");
		submit(e);
		assertEquals("LoginActivity", cls(next(5000)));
		s = AppServer.sent("UserService", "signIn");
		assertEquals("li@example.com", s.getString("email"));
		// Email registration uses the same signIn method and sets itself apart with type "2".
		assertEquals("2", s.getString("type"));
		assertTrue(shows("邮箱注册成功,请先去邮箱激活!"));
	}

	@Test
	public void forgottenPasswordByMobileAndByEmail() throws Exception {
		MobileforgetPassActivity m = open(MobileforgetPassActivity.class);
		captcha(m, R.id.forget_mobile_value, R.id.forget_mobile_veryfy_bt);
		assertEquals("2", AppServer.sent("CaptchaService", "getCaptcha").getString("type"));
		set(m, R.id.forget_mobile_verify_et, "4321");
		submit(m);
		assertEquals("LoginActivity", cls(next(5000)));
		// The mobile forgotten-password request names the phone number; the email screen's request
		// below names the address.
		assertEquals("13900000002", AppServer.sent("UserService", "forgetPwd").getString("mobilephone"));
		assertTrue(shows("您的密码已经发到您手机，请查收!"));

		EmailforgetPassActivity e = open(EmailforgetPassActivity.class);
		set(e, R.id.forget_email_value, "li@example.com");
		submit(e);
		assertEquals("LoginActivity", cls(next(5000)));
		assertEquals("li@example.com", AppServer.sent("UserService", "forgetPwd").getString("email"));
		assertTrue(shows("您的密码已经发到您邮箱，请查收!"));
	}

	@Test
	public void inputChecksAndServerRefusals() throws Exception {
		MobileUserRegister m = open(MobileUserRegister.class);
		// Checks run in field order: first an empty number, then a number too short to be valid.
		// The captcha button refuses the same short number.
		submit(m);
		assertTrue(shows("手机号码不得为空"));
		set(m, R.id.regi_mobile_value, "12345");
		submit(m);
		assertTrue(shows("手机号码不正确"));
		m.findViewById(R.id.regi_mobile_veryfy_bt).performClick();
		assertTrue(shows("请输入正确的手机号码"));
		set(m, R.id.regi_mobile_value, "13900000002");
		set(m, R.id.regi_mobile_verify_et, "1111");
		// No captcha has been obtained on this screen yet, so "1111" is refused on the phone and
		// no signIn is sent.
		submit(m);
		assertTrue(shows("验证码输入不正确，请重新输入"));
		assertNull(AppServer.sent("UserService", "signIn"));
		AppServer.answer("CaptchaService", "getCaptcha", "{\"result\":\"1\"}");
		m.findViewById(R.id.regi_mobile_veryfy_bt).performClick();
		assertTrue(shows("验证码发送失败，请重新提交信息发送！"));

		// A fresh screen gets a real captcha, so the refusals below come from the server rather
		// than from the phone's checks.
		captcha(m = open(MobileUserRegister.class), R.id.regi_mobile_value, R.id.regi_mobile_veryfy_bt);
		set(m, R.id.regi_mobile_verify_et, "4321");
		// Each pair is a signIn result code and the toast it must show: 4 is a wrong captcha, 3 a
		// failure, and 6 a number already registered.
		String[][] answers = { { "4", "验证码错误，请重新获取验证码！" }, { "3", "注册失败！" }, { "6", "该手机已经注册，请登录！" } };
		for (String[] a : answers) {
			AppServer.answer("UserService", "signIn", "{\"result\":\"" + a[0] + "\"}");
			submit(m);
			assertTrue(a[1], shows(a[1]));
		}
		// By the end of the loop the screen has started LoginActivity, which the
		// already-registered toast points the user to.
		assertEquals("LoginActivity", cls(next(1000)));

		EmailUserRegister e = open(EmailUserRegister.class);
		submit(e);
		assertTrue(shows("邮箱不得为空"));
		set(e, R.id.regi_email_value, "li@");
		submit(e);
		assertTrue(shows("请输入合法的邮箱地址"));
		set(e, R.id.regi_email_value, "li@example.com");
		// Result "1" on email registration gives the generic failure toast.
		AppServer.answer("UserService", "signIn", "{\"result\":\"1\"}");
		submit(e);
		assertTrue(shows("注册失败！"));

		MobileforgetPassActivity mf = open(MobileforgetPassActivity.class);
		captcha(mf, R.id.forget_mobile_value, R.id.forget_mobile_veryfy_bt);
		set(mf, R.id.forget_mobile_verify_et, "4321");
		// forgetPwd result "4" is a captcha mismatch; result "1" is a failure that asks the user
		// to check the network.
		AppServer.answer("UserService", "forgetPwd", "{\"result\":\"4\"}");
		submit(mf);
		assertTrue(shows("验证码输入有误，请重新输入！"));
		AppServer.answer("UserService", "forgetPwd", "{\"result\":\"1\"}");
		submit(mf);
		assertTrue(shows("获取失败,请检查网络!"));

		EmailforgetPassActivity ef = open(EmailforgetPassActivity.class);
		submit(ef);
		assertTrue(shows("注册邮箱不得为空"));
		set(ef, R.id.forget_email_value, "li");
		submit(ef);
		assertTrue(shows("邮箱格式不正确"));
		// The mobile forgotten-password request made earlier in this test is still the latest
		// forgetPwd recorded, and it has no email field. Null here shows that the refused email
		// screen sent nothing.
		assertNull(AppServer.sent("UserService", "forgetPwd").optString("email", null));
	}
}
