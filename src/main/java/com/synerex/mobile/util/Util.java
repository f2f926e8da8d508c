/*
 * Static helpers used across the app, plus global mutable state in public static fields. The
 * helpers cover hashing and time strings, input checks, opening files by extension, task deadline
 * labels and colours, loading server images through Universal Image Loader with placeholders for
 * each kind, and building chat member lists. The task helpers share endTime, whose results 0 and
 * -1 mark a missing date and no deadline.
 */
package com.synerex.mobile.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.synerex.mobile.R;
import com.synerex.mobile.constant.IHandlerParams;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.entity.Task;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;

import cn.meldetro.uploadSdk.MkxServer;

/** 全局工具与共享状态 */
public class Util {
	private static final String DOWNLOAD_URL = "http://www.server.example/rest/download/";
	/**
	 * Must be set before updateUserHead(ImageView) can show anything; while it is null, that
	 * method does nothing.
	 */
	public static WebUtil webUtil;
	public static SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
	public static SimpleDateFormat sdf_full = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	public static Map<String, ContactPeople> singleChatMap;
	public static Map<String, Bitmap> groupNativeImageMap;
	public static ContactPeople cp_default;
	public static MkxServer mkserver;
	public static Date logStartDate;
	public static boolean clickPushSign;
	public static boolean monitorMsgThreadRunning;
	public static int docuploadFileCount;
	public static String mCurrentPhotoPath;
	public static String SIGN_TYPE_ATTACH = "1";

	/** 大写十六进制MD5 */
	public static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			// Each byte is masked to 0–255 and written as two upper-case hex digits, giving a
			// 32-character string.
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8")))
				sb.append(String.format("%02X", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** 请求时间戳 yyyyMMddHHmmss */
	public static String formatTimeString() {
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
	}

	public static String formatFullTimeString() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	public static String now() {
		// Same 14-digit form as formatTimeString.
		return formatTimeString();
	}

	public static String getRandomString(int length) {
		// 36 symbols: lower-case letters and digits.
		String chars = "abcdefghijklmnopqrstuvwxyz0123456789";
		Random r = new Random();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < length; i++)
			sb.append(chars.charAt(r.nextInt(chars.length())));
		return sb.toString();
	}

	/** 秒数转为 mm:ss */
	public static String transferRecordTime(int seconds) {
		// 125 gives "02:05". Minutes are not carried into hours, so 3725 gives "62:05".
		return String.format("%02d:%02d", seconds / 60, seconds % 60);
	}

	/** 去掉特殊字符 */
	public static String StringFilter(String str) {
		// The listed symbols, including full-width quotes and brackets, are removed before
		// trimming; null gives "".
		return str == null ? "" : str.replaceAll("[`~@#$%^&*+=|{}\\[\\]'\"<>/\\\\￥【】‘’“”]", "").trim();
	}

	public static String deleteCRLF(String str) {
		return str == null ? "" : str.replaceAll("[\r\n]", "");
	}

	public static boolean checkEndsWithInStringArray(String name, String[] endings) {
		// Matching is case-sensitive, and a null name never matches.
		if (name != null)
			for (String end : endings)
				if (name.endsWith(end))
					return true;
		return false;
	}

	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}

	public static boolean isMobileNO(String mobile) {
		// Eleven digits: 1, then a digit from 3 to 9, then nine more.
		return mobile != null && mobile.matches("^1[3-9]\\d{9}$");
	}

	public static boolean isEmail(String email) {
		return email != null && email.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	}

	public static boolean isHaveSDcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static String getDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	private static SharedPreferences loginPrefs(Context context) {
		return context.getSharedPreferences("app_login", Context.MODE_PRIVATE);
	}

	public static boolean isAppFirstLogin(Context context) {
		// True until setAppAlreadyLogin has stored the flag in the app_login preferences.
		return !loginPrefs(context).getBoolean("already_login", false);
	}

	public static void setAppAlreadyLogin(Context context) {
		// commit writes synchronously, so the flag is stored by the time this returns.
		loginPrefs(context).edit().putBoolean("already_login", true).commit();
	}

	/** 相机照片保存文件 */
	public static File createCameraImageFile() throws IOException {
		File dir = new File(IHandlerParams.PHOTO_PATH);
		// Throws IOException only when the folder is missing and cannot be created.
		if (!dir.exists() && !dir.mkdirs())
			throw new IOException("cannot create " + dir);
		return new File(dir, "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg");
	}

	/** 按扩展名用对应程序打开文件 */
	public static void openFile(Context context, File file) {
		if (file == null || !file.isFile()) {
			Toast.makeText(context, "对不起，这不是文件!", Toast.LENGTH_SHORT).show();
			return;
		}
		String name = file.getName();
		android.content.res.Resources res = context.getResources();
		android.content.Intent intent;
		// Endings are checked in this order and the first matching group wins, so an ending listed
		// in two arrays opens as the earlier kind.
		if (checkEndsWithInStringArray(name, res.getStringArray(R.array.fileEndingImage)))
			intent = OpenFiles.getImageFileIntent(file);
		else if (checkEndsWithInStringArray(name, res.getStringArray(R.array.fileEndingWebText)))
			intent = OpenFiles.getHtmlFileIntent(file);
		else if (checkEndsWithInStringArray(name, res.getStringArray(R.array.fileEndingPackage)))
			intent = OpenFiles.getApkFileIntent(file);
		else if (checkEndsWithInStringArray(name, res.getStringArray(R.array.fileEndingAudio)))
			intent = OpenFiles.getAudioFileIntent(file);
		else if (checkEndsWithInStringArray(name, res.getStringArray(R.array.fileEndingVideo)))
			intent = OpenFiles.getVideoFileIntent(file);
		else if (checkEndsWithInStringArray(name, res.getStringArray(R.array.fileEndingText)))
			intent = OpenFiles.getTextFileIntent(file);
		else if (checkEndsWithInStringArray(name, res.getStringArray(R.array.fileEndingPdf)))
			intent = OpenFiles.getPdfFileIntent(file);
		else if (checkEndsWithInStringArray(name, res.getStringArray(R.array.fileEndingWord)))
			intent = OpenFiles.getWordFileIntent(file);
		else if (checkEndsWithInStringArray(name, res.getStringArray(R.array.fileEndingExcel)))
			intent = OpenFiles.getExcelFileIntent(file);
		else if (checkEndsWithInStringArray(name, res.getStringArray(R.array.fileEndingPPT)))
			intent = OpenFiles.getPPTFileIntent(file);
		else {
			Toast.makeText(context, "无法打开，请安装相应的软件!", Toast.LENGTH_SHORT).show();
			return;
		}
		context.startActivity(intent);
	}

	/** 签到设置的工作日 "1,2,5" 转为 "每周一,二,五" */
	public static String getWeekdayname(String week) {
		if (week == null || week.length() == 0)
			return "";
		String names = "一二三四五六日";
		StringBuilder sb = new StringBuilder("每周");
		// Entries that are not numbers or fall outside 1–7 are skipped; the final substring drops
		// the last appended comma.
		for (String d : week.split(",")) {
			int i = StringUtils.toInt(d);
			if (i >= 1 && i <= 7)
				sb.append(names.charAt(i - 1)).append(',');
		}
		return sb.substring(0, sb.length() - 1);
	}

	/** 任务状态颜色：完成、无期限、进行中、超期 */
	public static int getTaskStateImg(Context context, Task task) {
		// The missing end date is checked first, so such a task gets the in-progress colour even
		// when its status is "2".
		if (task.getEndDate() == null || task.getEndDate().equals(""))
			return context.getResources().getColor(R.color.taskprocess);
		if ("2".equals(task.getStatus()))
			return context.getResources().getColor(R.color.taskfinish);
		long end = endTime(task);
		// The -1 sentinel gets taskdelay. An unparseable date (0) or a future end gets
		// taskprocess, and a past end gets orange.
		if (end == -1)
			return context.getResources().getColor(R.color.taskdelay);
		if (end == 0 || end > System.currentTimeMillis())
			return context.getResources().getColor(R.color.taskprocess);
		return context.getResources().getColor(R.color.orange);
	}

	/** 任务剩余时间说明 */
	public static String getTaskRemainDay(Task task) {
		if (task.getStatus() != null && task.getStatus().equals("2"))
			return "已完成";
		long end = endTime(task);
		if (end == 0)
			return "进行中";
		if (end == -1)
			return "无期限";
		// Integer division truncates toward zero. 36 hours left gives "剩余1天"; 10 hours overdue
		// gives days 0 and "超期1天"; 50 hours overdue gives days -2 and "超期2天".
		long days = (end - System.currentTimeMillis()) / (24L * 3600 * 1000);
		if (end >= System.currentTimeMillis())
			return days == 0 ? "今天到期" : "剩余" + days + "天";
		return "超期" + (days == 0 ? 1 : -days) + "天";
	}

	/** 0：无结束时间或无法解析；-1：无期限（2050-01-01）；否则结束时间毫秒 */
	private static long endTime(Task task) {
		String end = task.getEndDate();
		if (end == null || end.equals(""))
			return 0;
		// This exact string is the value stored for a task with no deadline.
		if (end.equals("2050-01-01 00:00:00"))
			return -1;
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(end).getTime();
		} catch (Exception e) {
			// Unparseable text is treated the same as a missing date.
			return 0;
		}
	}

	private static DisplayImageOptions options(int defaultRes) {
		// One placeholder image serves for loading, for an empty Uri and for failure.
		return getSmallPicBuilder().showImageOnLoading(defaultRes).showImageForEmptyUri(defaultRes)
				.showImageOnFail(defaultRes).build();
	}

	public static DisplayImageOptions.Builder getSmallPicBuilder() {
		// Memory and disk caching are on; RGB_565 uses 2 bytes per pixel instead of 4.
		return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565);
	}

	public static DisplayImageOptions getViewPagerOption() {
		return options(R.drawable.default_image);
	}

	public static DisplayImageOptions getContactsViewPagerOption() {
		return options(R.drawable.default_icon);
	}

	public static DisplayImageOptions getLeaveContactsViewPagerOption() {
		return options(R.drawable.default_icon);
	}

	public static DisplayImageOptions getMaleContactsViewPagerOption() {
		return options(R.drawable.male_icon);
	}

	public static DisplayImageOptions getFemaleContactsViewPagerOption() {
		return options(R.drawable.female_icon);
	}

	/** 显示服务器上的图片，无图时显示 defaultRes */
	public static void updateImageView(ImageView iv, String fileId, int defaultRes) {
		// An empty id, or the text "null", shows the local default without any network request;
		// otherwise the id is appended to DOWNLOAD_URL.
		if (fileId == null || fileId.length() == 0 || "null".equals(fileId))
			iv.setImageResource(defaultRes);
		else
			ImageLoader.getInstance().displayImage(DOWNLOAD_URL + fileId, iv, options(defaultRes));
	}

	/** 显示登录用户的头像 */
	public static void updateUserHead(ImageView iv) {
		if (webUtil != null && webUtil.isExistDataCache(CommonData.SAVE_LOGIN_USER_DATA))
			updateUserHead(iv, (ContactPeople) webUtil.readObject(CommonData.SAVE_LOGIN_USER_DATA));
	}

	/** 显示人员头像，按性别取默认图（0男 1女） */
	public static void updateUserHead(ImageView iv, ContactPeople cp) {
		if (cp == null)
			return;
		// Gender "1" picks the female default image; any other value picks the male one.
		updateImageView(iv, cp.getHeadId(), "1".equals(cp.getGender()) ? R.drawable.female_icon : R.drawable.male_icon);
	}

	/** 群聊人员：在列表中补上创建人；列表为空时返回null */
	public static List<ContactPeople> getChatUserIds(String createId, String createrHeadId, List<ContactPeople> list) {
		if (list == null || list.isEmpty())
			return null;
		// The passed list itself is changed and returned. When no entry has createId, a creator
		// carrying only the id and the head id is appended.
		for (ContactPeople cp : list)
			if (createId != null && createId.equals(cp.getUserId()))
				return list;
		ContactPeople creater = new ContactPeople();
		creater.setUserId(createId);
		creater.setHeadId(createrHeadId);
		list.add(creater);
		return list;
	}

	/** 除自己外的群聊人员id，逗号分隔 */
	public static String getLocalMembers(List<ContactPeople> list, String userId) {
		StringBuilder sb = new StringBuilder();
		List<String> seen = new ArrayList<String>();
		for (ContactPeople cp : list)
			if (cp.getUserId() != null && !cp.getUserId().equals(userId) && !seen.contains(cp.getUserId())) {
				seen.add(cp.getUserId());
				sb.append(sb.length() > 0 ? "," : "").append(cp.getUserId());
			}
		return sb.toString();
	}

	/** 除自己外的群聊人员的聊天账号 */
	public static List<String> getRegisterHuanxinUserIds(List<ContactPeople> list, String userId) {
		List<String> ids = new ArrayList<String>();
		// An empty member string splits into one empty element, which the length check drops. Each
		// remaining id is prefixed with "cootask_user", hashed and lower-cased.
		for (String id : getLocalMembers(list, userId).split(","))
			if (id.length() > 0)
				ids.add(md5("cootask_user" + id).toLowerCase());
		return ids;
	}

	/** 群头像用的前9个人员头像id，逗号分隔 */
	public static String getChatGroupHeadsId(List<ContactPeople> list) {
		StringBuilder sb = new StringBuilder();
		int n = 0;
		for (ContactPeople cp : list)
			if (n++ < 9)
				sb.append(sb.length() > 0 ? "," : "").append(cp.getHeadId());
		return sb.toString();
	}
}
