// Stand-in for the card SDK's app object: settings in memory, photos saved as files, uploads listed, cards are those a run or test put in `cards`, sign-in never answered.
package cn.meldetro.mix;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import cn.meldetro.uploadSdk.MkxBackPicture;
import cn.meldetro.uploadSdk.MkxBackUpload;
import cn.meldetro.uploadSdk.MkxCard;

public class MkxApp {
	public static final Map<String, MkxCard> cards = new ConcurrentHashMap<String, MkxCard>();
	public final Context context;
	public final Api api = new Api();
	public final ModuleHub modules = new ModuleHub();
	public final List<String> uploads = new ArrayList<String>();
	public SdkSettings settings = new SdkSettings();
	public MkxBackUpload uploadListener;

	public MkxApp(Application application) {
		context = application;
	}

	public void saveSettings(SdkSettings s) {
		settings = s;
	}

	public static void queueUpload(MkxApp app, String file, long time) {
		app.uploads.add(file);
	}

	public static String saveCardImage(MkxApp app, Bitmap bitmap) {
		String id = UUID.randomUUID().toString();
		try (FileOutputStream out = new FileOutputStream(app.cardFile(id))) {
			return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out) ? id : null;
		} catch (IOException e) {
			return null;
		}
	}

	public static int getNetworkType(Context c) {
		NetworkInfo n = ((ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return n == null ? -1 : n.getType();
	}

	File cardFile(String id) {
		File dir = TextUtils.isEmpty(settings.sdcardPath) ? new File(context.getFilesDir(), "cards")
				: new File(Environment.getExternalStorageDirectory(), settings.sdcardPath);
		dir.mkdirs();
		return new File(dir, id + ".jpg");
	}

	public class Api {
		public void auth(String org, String user, String pwd, AuthCallback callback) {
			settings.organization = org;
			settings.user = user;
			settings.password = pwd;
			saveSettings(settings);
		}

		public void getCards(long time, String[] uuids, UuidCardsCallback callback) {
			List<MkxCard> found = new ArrayList<MkxCard>();
			if (uuids.length == 0) found.addAll(cards.values());
			for (String id : uuids) if (cards.containsKey(id)) found.add(cards.get(id));
			callback.onCards(found.toArray(new MkxCard[0]));
		}

		public void getCardImage(String uuid, MkxBackPicture back) {
			File f = cardFile(uuid);
			back.onBack(f.exists() ? f : null);
		}
	}
}
