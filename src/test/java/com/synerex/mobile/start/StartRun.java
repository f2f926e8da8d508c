package com.synerex.mobile.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import com.synerex.mobile.AppTest;
import com.synerex.mobile.util.CommonData;
import com.synerex.mobile.util.Util;

import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import server.AppServer;

/**
 * The start command's runner (profile "start", not part of the normal test run): runs the app from its manifest with the
 * server stand-in, follows the screens it goes to (acting the user on the guide and the login), saves each as a PNG, and
 * with -Dscreen=<activity class> (string extras: -Dscreen.extras=k=v;k2=v2, k=@user: the signed-in user, k=@[]: an empty list, k=@<class>(f=v,...): an object of that class made with its String setters) opens that screen too,
 * and the screen it goes to next; -Dwechat.code=<code> is WeChat's answer to the app's sign-in request.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartRun extends AppTest {
	/**
	 * Screens go to the directory given by screens.dir, "target/screens" by default.
	 */
	private final File dir = new File(System.getProperty("screens.dir", "target/screens"));
	/**
	 * Counts the screens saved; it stays 0 until the first is drawn.
	 */
	private int n;

	@Test
	public void start() throws Exception {
		dir.mkdirs();
		AppServer.start();
		Application app = RuntimeEnvironment.getApplication();
		say("application " + app.getClass().getName());
		// The launcher activity named by the manifest.
		Activity a = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		// Follows at most 8 screens, so a screen that keeps starting others cannot loop forever.
		for (int i = 0; i < 8 && a != null; i++) {
			Intent next = next(3000);
			// The user acts only when a screen started nothing within 3 s; the login's network
			// work then gets up to 10 s.
			if (next == null && act(a))
				next = next(10000);
			if (next == null)
				break;
			a = open(next);
		}
		String screen = System.getProperty("screen", "");
		if (!screen.isEmpty()) {
			Intent intent = new Intent(app, Class.forName(screen)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The checks run in this order: "=@user" and "=@[]" before class specs, plain strings
			// last. Entries without "=", such as the empty default, are skipped.
			for (String kv : System.getProperty("screen.extras", "").split(";"))
				if (kv.endsWith("=@user"))
					intent.putExtra(kv.substring(0, kv.indexOf('=')), (java.io.Serializable) Util.webUtil.readObject(CommonData.SAVE_LOGIN_USER_DATA));
				else if (kv.endsWith("=@[]"))
					intent.putExtra(kv.substring(0, kv.indexOf('=')), new java.util.ArrayList<Object>());
				else if (kv.contains("=@") && kv.indexOf('.') > 0)
					intent.putExtra(kv.substring(0, kv.indexOf('=')), entity(kv.substring(kv.indexOf('=') + 2)));
				else if (kv.contains("="))
					intent.putExtra(kv.substring(0, kv.indexOf('=')), kv.substring(kv.indexOf('=') + 1));
			// The answer is put in place before the screen opens, so that its sign-in request gets
			// it.
			if (System.getProperty("wechat.code") != null) { // WeChat's answer to the app's sign-in request: the user said yes there
				SendAuth.Resp auth = new SendAuth.Resp();
				auth.errCode = SendAuth.Resp.ErrCode.ERR_OK;
				auth.token = System.getProperty("wechat.code");
				WXAPIFactory.resp = auth;
			}
			open(intent);
			Intent next = next(5000);
			if (next != null)
				open(next);
		}
	}

	/** The user's part on the screens that wait for one: the guide's last page, the login form. */
	private boolean act(Activity a) throws Exception {
		String name = a.getClass().getSimpleName();
		if (name.equals("GuideNewActivity")) {
			ViewPager vp = (ViewPager) a.findViewById(com.synerex.mobile.R.id.viewpager);
			// Moves to the guide's last page and clicks the pager's first child view.
			vp.setCurrentItem(vp.getAdapter().getCount() - 1);
			idle(200);
			vp.getChildAt(0).performClick();
			return true;
		}
		if (name.equals("LoginActivity")) {
			// The account is read from the same file the server answers login with; the password
			// is always "123456".
			JSONObject account = new JSONObject(new String(Files.readAllBytes(Paths.get(AppServer.DATA + "UserService.login.json")), "UTF-8"));
			((TextView) a.findViewById(com.synerex.mobile.R.id.phoneno)).setText(account.getString("account"));
			((TextView) a.findViewById(com.synerex.mobile.R.id.password)).setText("123456");
			say("sign in as " + account.getString("account"));
			a.findViewById(com.synerex.mobile.R.id.login).performClick();
			return true;
		}
		return false;
	}

	private Activity open(Intent intent) throws Exception {
		@SuppressWarnings("unchecked")
		Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		Activity a = Robolectric.buildActivity(c, intent).setup().get();
		// Half a second for layout and first loads before the screen is drawn.
		idle(500);
		View decor = a.getWindow().getDecorView();
		// At least 1 × 1, because a bitmap of zero width or height cannot be created before
		// layout.
		Bitmap b = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(b));
		// Numbered so the files sort in visit order, e.g. "03-LoginActivity.png".
		File png = new File(dir, String.format("%02d-%s.png", ++n, c.getSimpleName()));
		try (FileOutputStream out = new FileOutputStream(png)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		say("screen " + c.getName() + " -> " + png);
		return a;
	}

	/** The next screen the app started, waiting up to ms for its background work. */
	private Intent next(long ms) throws Exception {
		for (long t = 0; t < ms; t += 50) {
			idle(50);
			Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			// Intents without a component are skipped, since open needs a class name.
			if (i != null && i.getComponent() != null)
				return i;
		}
		return null;
	}

	private static void idle(long ms) throws InterruptedException {
		Thread.sleep(ms);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void say(String s) throws Exception {
		System.out.println("[start] " + s);
		// The first line ("application", with nothing saved yet) uses the default options and so
		// truncates the file; later lines append.
		Files.write(Paths.get(dir.getPath(), "screens.txt"), (s + "\n").getBytes("UTF-8"), n == 0 && s.startsWith("application")
				? new java.nio.file.OpenOption[0] : new java.nio.file.OpenOption[] { java.nio.file.StandardOpenOption.CREATE, java.nio.file.StandardOpenOption.APPEND });
	}

	/** "com.x.Task(id=7,name=A)": a new Task with setId("7") and setName("A"). */
	private static java.io.Serializable entity(String spec) throws Exception {
		// Without "(" only the default constructor runs; with it, the spec must end in ")".
		int open = spec.indexOf('(');
		Class<?> type = Class.forName(open < 0 ? spec : spec.substring(0, open));
		Object o = type.getDeclaredConstructor().newInstance();
		if (open > 0)
			for (String fv : spec.substring(open + 1, spec.length() - 1).split(","))
				if (fv.contains("=")) {
					String f = fv.substring(0, fv.indexOf('='));
					type.getMethod("set" + Character.toUpperCase(f.charAt(0)) + f.substring(1), String.class).invoke(o, fv.substring(fv.indexOf('=') + 1));
				}
		return (java.io.Serializable) o;
	}
}
