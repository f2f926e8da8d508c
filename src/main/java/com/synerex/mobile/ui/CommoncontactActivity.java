/*
 * Shows the signed-in user's frequent contacts in a list and offers chat, SMS, call and email
 * actions for each one. onCreate fetches the AppContext and the log DAO, inflates the layout and
 * binds the ListView, then starts getCommoncontact. That method posts a signed request on a worker
 * thread and hands the parsed reply to contactHandler on the main thread. The handler turns the
 * "userList" array into ContactPeople and binds them through CommoncontactAdapter. Each row's more
 * button opens showSelectPop, and each action there saves a UserLog through userLogDao before it
 * starts its intent.
 */
package com.synerex.mobile.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.synerex.mobile.AppContext;
import com.synerex.mobile.R;
import com.synerex.mobile.db.UserLogDao;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.entity.UserLog;
import com.synerex.mobile.json.JsonRpcUtils;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.DateUtil;
import com.synerex.mobile.util.DimenUtil;
import com.synerex.mobile.util.StringUtils;
import com.synerex.mobile.util.Util;
import com.synerex.mobile.view.CootastWindow;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommoncontactActivity extends WrapActivity {

	private ListView contact_listview;
	/**
	 * Replaced with a new instance whenever the handler parses a reply, rather than refilled.
	 */
	private CommoncontactAdapter adapter;
	UserLogDao userLogDao;
	/**
	 * Overwritten by each click handler just before it is saved, so it only holds the most recent
	 * log entry.
	 */
	UserLog userLog = null;

	/**
	 * Null until the first successful reply, then replaced by a new list on each reply.
	 */
	private List<ContactPeople> SourceDateList;



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cta = (AppContext) getApplicationContext();
		// Obtained before any click can happen, because every button handler saves a log through
		// it.
		userLogDao = cta.getUserLogDao(CommoncontactActivity.this);
		setContentView(R.layout.common_contact);
		// Must run before getCommoncontact so contact_listview is assigned before the handler can
		// set an adapter on it.
		findView();
		getCommoncontact();

	}

	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		TextView txt = (TextView) findViewById(R.id.title_maintitle);
		txt.setText("常用联系人");
		Button button = addLeftButton();
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// User id and name come from shared preferences and default to "" when absent.
				// Both date fields are filled from separate calls to the current time.
				userLog = new UserLog("210064", "返回通讯录界面", cta.sharedPreferences
						.getString(cta.LOGIN_USER_ID, ""), cta.sharedPreferences
						.getString(cta.LOGIN_USER_USERNAME, ""), DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(), "1",
						null, null, "4");
				userLogDao.saveUserLog(userLog);
				finish();
			}

		});

	}

	private void findView() {
		contact_listview = (ListView) findViewById(R.id.contact_listview);

	}

	private void getCommoncontact() {

		// The request runs off the main thread, and its result goes back through contactHandler
		// because views may only be changed on the main thread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Uses the device's default time zone, giving an eight-digit year-month-day string
				// that is both sent and signed.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
				String timestamp = sdf.format(new Date());
				String timestamp_base64 = Base64Utils.encode(timestamp
						.getBytes());

				// 密令:验证信息加密方式:server +时间戳 MD5加密-> base64加密
				String sign_start = "server" + timestamp;
				// The sign is the MD5 of "server" plus the same date string, and its text is then
				// Base64-encoded.
				String sign = Util.md5(sign_start);
				String sign_base64 = Base64Utils.encode(sign.getBytes());
				JSONObject parambodys = new JSONObject();
				try {
					parambodys.put("timestamp", timestamp_base64);
					parambodys.put("sign", sign_base64);
					parambodys.put("service_Type", "CallRecordService");
					parambodys.put("service_Method", "getUserList");
					parambodys.put("fromUserId", cta.sharedPreferences.getString(
							cta.LOGIN_USER_ID, ""));
					// Any failure here, including a reply that is not a JSON object, ends in the
					// catch and sends what 1 instead of 2.
					String result = ReqServer
							._postJson(
									"http://www.server.example:12544",
									parambodys);
					JSONObject jsonRoot = new JSONObject(result);
					// what 2 carries the parsed root object in obj, and the handler casts obj back
					// to JSONObject.
					contactHandler.sendMessage(contactHandler.obtainMessage(2,
							jsonRoot));
				} catch (Exception e) {
					e.printStackTrace();
					contactHandler.sendEmptyMessage(1);
				}
			}
		}).start();
	}

	/**
	 * Holds rows in departlist, which the handler replaces wholesale with the freshly parsed list.
	 */
	private class CommoncontactAdapter extends BaseAdapter {
		// 数据集合
		private List<ContactPeople> departlist = new ArrayList<ContactPeople>();


		@Override
		public int getCount() {
			return departlist.size();
		}

		@Override
		public ContactPeople getItem(int position) {

			return departlist.get(position);
		}

		@Override
		public long getItemId(int position) {

			// The row position doubles as the id, because the entries carry no numeric key.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new Holder inflates a row and is stored as the view's tag, so recycled views reuse
			// their Holder without another findViewById.
			Holder holder = null;
			if (convertView == null) {
				holder = new Holder();
				convertView = holder.view;
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			final ContactPeople cp = getItem(position);
			// The avatar URL is the download path followed by the contact's headId, using the
			// display options from Util.
			ImageLoader.getInstance().displayImage(
					"http://www.server.example/rest/download/" + cp.getHeadId(),
					holder.ivAvatar, Util.getContactsViewPagerOption());
			holder.tvNick.setText(cp.getUserName());
			((Holder) convertView.getTag()).more_tv
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							showSelectPop(v, cp);
						}
					});
			return convertView;
		}

		private class Holder {
			/**
			 * Field initializers run in declaration order, so view is inflated before the lookups
			 * below use it.
			 */
			public View view = LayoutInflater.from(CommoncontactActivity.this)
					.inflate(R.layout.contact_item_1, null);

			// 用户头像
			ImageView ivAvatar = (ImageView) view
					.findViewById(R.id.contactitem_avatar_iv);

			// 用户姓名
			TextView tvNick = (TextView) view.findViewById(R.id.contactitem_nick);;
			// 用户岗位
			TextView contact_positin_tv = (TextView) view
					.findViewById(R.id.contact_positin_tv);;
			// 弹出框按钮
			TextView more_tv = (TextView) view.findViewById(R.id.more_tv);
		}

	}
	/**
	 * Created as a field while the activity is built on the main thread, so it handles messages on
	 * the main looper.
	 */
	Handler contactHandler = new Handler(){
//		handler，子线程的消息通过该Handler发送主线程中处理
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 2: // getUserList请求成功
				JSONObject userObj = (JSONObject) msg.obj;
				try {
					// getJSONArray throws JSONException when "userList" is missing, and each
					// getString below throws on a missing key, stopping the loop at that entry.
					JSONArray jArray = userObj.getJSONArray("userList");
					List<JSONObject> contactsList = JsonRpcUtils
							.resolveJsonArray(jArray);

					// A new list is built for each reply, so an earlier list is not appended to.
					SourceDateList = new ArrayList<ContactPeople>();
					for (JSONObject jsonPr : contactsList) {
						ContactPeople pro = new ContactPeople();
						pro.setUserId(jsonPr.getString("userId"));
						pro.setMobilephone(jsonPr.getString("mobilephone"));
						pro.setUserName(jsonPr.getString("username"));
						pro.setHeadId(jsonPr.getString("headId"));
						pro.setGender(jsonPr.getString("gender"));
						pro.setPos(jsonPr.getString("pos"));
						SourceDateList.add(pro);
						adapter = new CommoncontactAdapter();
						adapter.departlist = SourceDateList;
						contact_listview.setAdapter(adapter);
						adapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		};
	};
	private void showSelectPop(View view, final ContactPeople cc) {
		// The popup is sized 160 by 60 dp and anchored at the tapped view, and each action closes
		// it before acting.
		View popView = LayoutInflater.from(CommoncontactActivity.this).inflate(
				R.layout.contact_mothed, null);
		LinearLayout content_ll = (LinearLayout) popView
				.findViewById(R.id.content_ll);
		RelativeLayout sms_rl = (RelativeLayout) popView
				.findViewById(R.id.sms_rl);
		RelativeLayout call_rl = (RelativeLayout) popView
				.findViewById(R.id.call_rl);

		ImageView im_iv = (ImageView) popView.findViewById(R.id.im_iv);
		ImageView sms_iv = (ImageView) popView.findViewById(R.id.sms_iv);
		ImageView call_iv = (ImageView) popView.findViewById(R.id.call_iv);
		ImageView email_iv = (ImageView) popView.findViewById(R.id.email_iv);

		final CootastWindow pop = new CootastWindow(CommoncontactActivity.this,
				popView, DimenUtil.dip2px(CommoncontactActivity.this, 160),
				DimenUtil.dip2px(CommoncontactActivity.this, 60));
		pop.SetClickingView(content_ll);
		pop.setBackgroundDrawable(0);
		// 手机号码为空的话 隐藏短信 电话 利用邮箱
		if (StringUtils.isNullOrEmpty(cc.getMobilephone())) {
			sms_rl.setVisibility(View.GONE);
			call_rl.setVisibility(View.GONE);
		}
		// 单聊
		im_iv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				pop.close();
				userLog = new UserLog("210067", "发起单聊", cta.sharedPreferences
						.getString(cta.LOGIN_USER_ID, ""), cta.sharedPreferences
						.getString(cta.LOGIN_USER_USERNAME, ""), DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(), "1",
						null, null, "4");
				userLogDao.saveUserLog(userLog);
				// The chat id is the lower-cased MD5 of "cootask_user" plus the user id, and
				// ChatActivity receives it along with chatType 1.
				String toChatUsername = Util.md5("cootask_user"
						+ cc.getUserId()).toLowerCase();
				Intent intent_chat = new Intent(CommoncontactActivity.this,
						ChatActivity.class);
				intent_chat.putExtra("chatType", 1);
				intent_chat.putExtra("userId", toChatUsername);
				intent_chat.putExtra("name", cc.getUserName());
				startActivity(intent_chat);

			}
		});
		// 发送短信
		sms_iv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				pop.close();
				// Checks the number again before building a smsto URI that opens a messaging app
				// to that number.
				if (cc.getMobilephone() == null || cc.getMobilephone().equals("")) {
					Toast.makeText(CommoncontactActivity.this, "该用户暂时没有联系号码",
							Toast.LENGTH_SHORT).show();
				} else {
					userLog = new UserLog("210066", "短信", cta.sharedPreferences
							.getString(cta.LOGIN_USER_ID, ""),
							cta.sharedPreferences.getString(
									cta.LOGIN_USER_USERNAME, ""), DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(), "1",
							null, null, "4");
					userLogDao.saveUserLog(userLog);
					Uri uri = Uri.parse("smsto:" + cc.getMobilephone());
					Intent it = new Intent(Intent.ACTION_SENDTO, uri);
					startActivity(it);
				}
			}
		});
		// 拨打电话
		call_iv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				pop.close();
				userLog = new UserLog("210065", "拨号", cta.sharedPreferences
						.getString(cta.LOGIN_USER_ID, ""), cta.sharedPreferences
						.getString(cta.LOGIN_USER_USERNAME, ""), DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(), "1",
						null, null, "4");
				userLogDao.saveUserLog(userLog);
				// ACTION_CALL dials at once rather than opening the dialer, which on Android
				// requires the CALL_PHONE permission.
				Intent intent = new Intent(Intent.ACTION_CALL);
				if (cc.getMobilephone() == null || cc.getMobilephone().equals("") ) {
					Toast.makeText(CommoncontactActivity.this, "该用户暂时没有联系号码",
							Toast.LENGTH_SHORT).show();
				} else {
					intent.setData(Uri.parse("tel:" + cc.getMobilephone()));
					startActivity(intent);

				}

			}
		});
		// 发送邮件
		email_iv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				pop.close();
				// The email flow runs only when the contact has a non-empty email, and the log is
				// saved before the send intent starts.
				if (!TextUtils.isEmpty(cc.getUserEmail())) {
					userLog = new UserLog("210068", "发邮件", cta.sharedPreferences
							.getString(cta.LOGIN_USER_ID, ""),
							cta.sharedPreferences.getString(
									cta.LOGIN_USER_USERNAME, ""), DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(), "1",
							null, null, "4");
					userLogDao.saveUserLog(userLog);
					try {
						Intent intent = new Intent(Intent.ACTION_SEND);
						intent.setAction(Intent.ACTION_SEND);
						intent.putExtra(Intent.EXTRA_EMAIL, new String[] { cc.getUserEmail() });
						intent.putExtra(Intent.EXTRA_SUBJECT, "这是标题");
						intent.putExtra(Intent.EXTRA_TEXT, "这是内容");
						intent.setType("text/html");
						startActivity(intent);
					} catch (ActivityNotFoundException ex) {
						Toast.makeText(CommoncontactActivity.this, "您手机暂时不支持系统邮箱",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(CommoncontactActivity.this, "该用户暂时没有联系邮箱",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		pop.showAtLocation(view);
	}

}
