/*
 * Shows one contact's profile, first from the ContactPeople passed in the launching Intent and
 * then from a server record fetched in the background, and offers call, SMS, chat and map actions.
 * onCreate binds the views in findView before initUiDatas fills them, because both need the
 * contact in cp_var. LoadPersonalDataTask and onActivityResult each overwrite cp_var and refill
 * the same views through initComponentValue. When the shown contact is the logged-in user, its
 * own-profile layout and the edit button open SelfsettingDetailActivity, whose result replaces the
 * cached login-user data.
 */
package com.synerex.mobile.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.synerex.mobile.AppContext;
import com.synerex.mobile.R;
import com.synerex.mobile.db.UserLogDao;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.entity.UserLog;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.CommonData;
import com.synerex.mobile.util.DateUtil;
import com.synerex.mobile.util.PhoneState;
import com.synerex.mobile.util.RoundImage;
import com.synerex.mobile.util.Util;
import com.synerex.mobile.view.WaitDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The top bar is built through the initTopMenu and addRightButton overrides from WrapActivity, and
 * tv_finish, leftTitle and rightTitle come from that parent.
 */
public class ContactDetailActivity extends WrapActivity {
	private RoundImage user_img;
	private RoundImage contact_own_user_image;
	private TextView username_tv;
	private TextView dept_tv;
	private TextView company_tv;
	private TextView mobile_tv;
	private TextView mail_tv;
	private TextView position_tv;
	private TextView birthDay_tv;
	private TextView tele_tv;
	private TextView address_tv;
	private TextView rightbtn;
	private LinearLayout contact_detail_topright_address_rl;
	LinearLayout contact_other_ll;
	LinearLayout contact_own_ll;
	ImageView contact_sms;
	ImageView contact_tel;
	ImageView contact_im;
	TextView contact_username_tv;
	TextView contact_position_tv;
	TextView contact_company_tv;
	private TextView selfsetting_detail_sex_et;
	private WaitDialog waitDlg;
	/**
	 * The contact on display; it is replaced by the server reply or the edit screen's result, and
	 * later reads such as phone and the chat id always use the latest one.
	 */
	private ContactPeople cp_var;
	/**
	 * Mobile number copied from the contact in initComponentValue; the SMS and call buttons read
	 * it at click time, so they use the most recently loaded value.
	 */
	private String phone;
	private Context context;
	UserLog userLog = null;
	UserLogDao userLogDao;
	AppContext cta;
	/**
	 * Logged-in user's id, read once in onCreate; it is compared with the contact's id to detect
	 * the own-profile case and is sent as userId in the server request.
	 */
	private String userloginid;
	/**
	 * Request code that ties onActivityResult to the edit screen launched from the right-hand
	 * button.
	 */
	private final int REQUESTCODE_SETTING_DETAIL_JUMP = 2;
	/**
	 * Set only just before the cache refresh in onActivityResult and cleared right after it, so
	 * the refresh in onPostExecute runs only if it is still set.
	 */
	private boolean isContactUpdate = false;// 是否修改标志（修改完个人信息之后用于更新本地数据缓存）
	/**
	 * Taken from the Intent extras with a default of true; on the own profile it decides whether
	 * tv_finish is shown once new data arrives.
	 */
	boolean edit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.new_contact_detail);
		this.context = this;
		cta=(AppContext)getApplicationContext();
		userLogDao = cta.getUserLogDao(this);
		userloginid = cta.sharedPreferences.getString(cta.LOGIN_USER_ID, "");
		cp_var = (ContactPeople) this.getIntent().getSerializableExtra(
				"contact");
		// getExtras() is dereferenced directly, so the launching Intent must carry an extras
		// bundle even when "edit" is absent.
		edit = this.getIntent().getExtras().getBoolean("edit", true);
		// With no "contact" extra nothing is bound or loaded and the screen stays on the bare
		// layout.
		if (cp_var != null) {
			findView();
			initUiDatas(cp_var);
			// The server refresh is skipped offline and only a toast is shown; the data from the
			// Intent stays on screen.
			if (new PhoneState(this).isConnectedToInternet()) {
				// A contact without a user id cannot be requested by id, so it shows only the data
				// from the Intent.
				if (!TextUtils.isEmpty(cp_var.getUserId())) {
					new LoadPersonalDataTask(cp_var.getUserId()).execute();
				}
			} else {
				Toast.makeText(this, "当前网络不佳或不可用", Toast.LENGTH_SHORT).show();
			}

		}

	}

	/**
	 * 初始化数据
	 * 
	 * @param cp
	 *            联系人对象
	 */
	private void initUiDatas(ContactPeople cp) {
		Util.updateUserHead(user_img, cp);
		Util.updateUserHead(contact_own_user_image, cp);
		// Gender "0" and any unknown code show the male label and "1" shows the female label; a
		// null gender leaves the field untouched.
		if (cp.getGender() != null) {
			if (cp.getGender().equals("0"))
				selfsetting_detail_sex_et.setText("男");
			else if (cp.getGender().equals("1"))
				selfsetting_detail_sex_et.setText("女");
			else
				selfsetting_detail_sex_et.setText("男");
		}

		initComponentValue(cp);
	}

	@Override
	public TextView addRightButton() {
		// The button is added to rightTitle here, and initTopMenu clears rightTitle before calling
		// this so only one copy exists.
		tv_finish.setText("修改");
		rightTitle.addView(tv_finish);
		return tv_finish;
	}

	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		// Both title areas are emptied first so the back button and right button added below are
		// the only ones.
		this.leftTitle.removeAllViews();
		this.rightTitle.removeAllViews();

		TextView title = (TextView) this.findViewById(R.id.title_maintitle);
		title.setText("个人信息");
		// 添加返回按钮
		final Button backBtn = addLeftButton();
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ContactDetailActivity.this.finish();
			}
		});

		rightbtn = addRightButton();
		rightbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap records a UserLog entry with the login id, user name and current time
				// before the edit screen is opened.
				userLog = new UserLog("110025", "修改个人信息", cta.sharedPreferences
						.getString(cta.LOGIN_USER_ID, ""), cta.sharedPreferences
						.getString(cta.LOGIN_USER_USERNAME, ""),
						DateUtil.getCurrentDateTime(), DateUtil
								.getCurrentDateTime(), "1", null, null, "4");
				userLogDao.saveUserLog(userLog);
				Intent intent = new Intent();
				Bundle bundleContact = new Bundle();
				bundleContact.putSerializable("contact", cp_var);
				intent.putExtras(bundleContact);
				intent.setClass(ContactDetailActivity.this,
						SelfsettingDetailActivity.class);
				// Started for a result so that onActivityResult can take the edited contact back
				// under REQUESTCODE_SETTING_DETAIL_JUMP.
				ContactDetailActivity.this.startActivityForResult(intent,
						REQUESTCODE_SETTING_DETAIL_JUMP);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful return from the edit screen is handled; cancelling leaves the screen
		// and the cache as they were.
		if (requestCode == REQUESTCODE_SETTING_DETAIL_JUMP
				&& resultCode == RESULT_OK) {
			isContactUpdate = true;
			// The edited contact comes back under the "CONTACTPEOPLE" key, not under "contact" as
			// in the launching Intent.
			cp_var = (ContactPeople) data
					.getSerializableExtra("CONTACTPEOPLE");
			if (cp_var != null) {
				Util.updateUserHead(contact_own_user_image, cp_var);
				// Unlike initUiDatas, any gender other than "0", null included, shows the female
				// label here.
				if (cp_var.getGender() != null
						&& cp_var.getGender().equals("0"))
					selfsetting_detail_sex_et.setText("男");
				else
					selfsetting_detail_sex_et.setText("女");

				initComponentValue(cp_var);

				// The stored login-user object is deleted if present and saved again from cp_var,
				// so the cache holds the edited profile.
				if (isContactUpdate) {
					if (Util.webUtil
							.isExistDataCache(CommonData.SAVE_LOGIN_USER_DATA)) {
						Util.webUtil
								.deleteLocalObject(CommonData.SAVE_LOGIN_USER_DATA);
					}
					Util.webUtil.saveObject(cp_var,
							CommonData.SAVE_LOGIN_USER_DATA);
					isContactUpdate = false;
				}
				// getUserId() is called without a null check, so the returned contact must carry a
				// user id.
				if (cp_var.getUserId().equals(userloginid)) {
					// 如果是自己
					if (edit) {
						tv_finish.setVisibility(View.VISIBLE);
					} else {
						tv_finish.setVisibility(View.GONE);
					}
				}
			}
		}
	}

	/**
	 * 初始化本页面所有的UI控件
	 */
	private void findView() {
		selfsetting_detail_sex_et = (TextView) this
				.findViewById(R.id.selfsetting_detail_sex_et);
		user_img = (RoundImage) this
				.findViewById(R.id.contact_detail_user_image);
		contact_own_user_image = (RoundImage) this
				.findViewById(R.id.contact_own_user_image);
		username_tv = (TextView) this.findViewById(R.id.contact_detail_name_tv);
		dept_tv = (TextView) this.findViewById(R.id.contact_detail_dep_tv);
		mobile_tv = (TextView) this.findViewById(R.id.contact_detail_mobile_tv);
		tele_tv = (TextView) this.findViewById(R.id.contact_detail_tele_tv);
		mail_tv = (TextView) this.findViewById(R.id.contact_detail_mail_tv);
		company_tv = (TextView) this
				.findViewById(R.id.contact_detail_company_tv);
		birthDay_tv = (TextView) this
				.findViewById(R.id.contact_detail_birthday_tv);
		position_tv = (TextView) this.findViewById(R.id.selfsetting_detail_pos_et);
		address_tv = (TextView) this
				.findViewById(R.id.contact_detail_address_tv);
		contact_own_ll = (LinearLayout) this.findViewById(R.id.contact_own_ll);
		contact_other_ll = (LinearLayout) this
				.findViewById(R.id.contact_other_ll);
		contact_im = (ImageView) this.findViewById(R.id.contact_im);
		contact_sms = (ImageView) this.findViewById(R.id.contact_sms);
		contact_tel = (ImageView) this.findViewById(R.id.contact_tel);
		contact_username_tv = (TextView) this
				.findViewById(R.id.contact_username_tv);
		contact_position_tv = (TextView) this
				.findViewById(R.id.contact_position_tv);
		contact_company_tv = (TextView) this
				.findViewById(R.id.contact_company_tv);
		// Picks the layout: contact_own_ll for the logged-in user's own profile, contact_other_ll
		// with the chat, SMS and call buttons for anyone else.
		if (cp_var.getUserId().equals(cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""))) {
			contact_own_ll.setVisibility(View.VISIBLE);
			contact_other_ll.setVisibility(View.GONE);
		} else {
			contact_own_ll.setVisibility(View.GONE);
			contact_other_ll.setVisibility(View.VISIBLE);
		}
		// Marquee scrolling with a repeat limit of -1 loops without end, and focus in touch mode
		// lets a long address scroll.
		address_tv.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		address_tv.setMarqueeRepeatLimit(-1);
		address_tv.setFocusableInTouchMode(true);
		contact_detail_topright_address_rl = (LinearLayout) this
				.findViewById(R.id.contact_detail_topright_address_rl);
		contact_detail_topright_address_rl
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						userLog = new UserLog("110023", "地址",
								cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""),
								cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""),
								DateUtil.getCurrentDateTime(),
								DateUtil.getCurrentDateTime(), "1", null, null,
								"4");
						userLogDao.saveUserLog(userLog);
						String address = address_tv.getText().toString();
						// A blank or whitespace-only address shows a toast instead of opening
						// GeoaddressActivity.
						if (!address.trim().equals("")) {
							Intent intent_address = new Intent();
							intent_address.setClass(ContactDetailActivity.this,
									GeoaddressActivity.class);
							Bundle bundle = new Bundle();
							// indexOf must be greater than zero, so "北京市朝阳区" gives city "北京" and
							// street "市朝阳区", the street keeping "市"; with no "市", or "市" as the
							// first character, both extras get the whole address.
							if (address.indexOf("市") > 0) {
								bundle.putString("city",
										address.substring(0,
												address.indexOf("市")));
								bundle.putString("street",
										address.substring(address.indexOf("市")));
							} else {
								bundle.putString("city", address);
								bundle.putString("street", address);
							}
							intent_address.putExtras(bundle);
							startActivity(intent_address);
						} else {
							Toast.makeText(ContactDetailActivity.this,
									"该联系人没有地址信息！", Toast.LENGTH_SHORT).show();
						}
					}
				});
		contact_im.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				userLog = new UserLog("200015", "发起单聊",
						cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""),
						cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""),
						DateUtil.getCurrentDateTime(),
						DateUtil.getCurrentDateTime(), "1", null, null, "4");
				userLogDao.saveUserLog(userLog);
				// The chat id is the lower-cased MD5 of the fixed prefix plus the contact's user
				// id, and chatType 1 is sent with it to ChatActivity.
				String userid_md5 = Util.md5("cootask_user"
						+ cp_var.getUserId()).toLowerCase();
				Intent intent = new Intent(ContactDetailActivity.this, ChatActivity.class);
				intent.putExtra("chatType", 1);
				intent.putExtra("userId", userid_md5);
				intent.putExtra("name", cp_var.getUserName());
				startActivity(intent);
			}
		});
		contact_sms.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both a null and an empty phone show the same toast, and no log entry is saved in
				// that case.
				if (phone == null || phone.equals("")) {
					Toast.makeText(context, "该用户暂时没有联系号码",
							Toast.LENGTH_SHORT).show();
				} else {
					userLog = new UserLog("210049", "短信",
							cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""),
							cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""),
							DateUtil.getCurrentDateTime(),
							DateUtil.getCurrentDateTime(), "1", null, null,
							"4");
					userLogDao.saveUserLog(userLog);
					Uri uri = Uri.parse("smsto:" + phone);
					Intent it = new Intent(Intent.ACTION_SENDTO, uri);
					startActivity(it);
				}

			}
		});
		contact_tel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// ACTION_CALL dials directly instead of opening the dialer, which needs the
				// call-phone permission at run time.
				Intent intent = new Intent(Intent.ACTION_CALL);
				if (phone == null || phone.equals("")) {
					Toast.makeText(context, "该用户暂时没有联系号码",
							Toast.LENGTH_SHORT).show();
				} else {
					userLog = new UserLog("210048", "拨号",
							cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""),
							cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""),
							DateUtil.getCurrentDateTime(),
							DateUtil.getCurrentDateTime(), "1", null, null,
							"4");
					userLogDao.saveUserLog(userLog);
					// The tel: URI is built only after the phone was checked to be non-empty.
					intent.setData(Uri.parse("tel:" + phone));
					startActivity(intent);
				}

			}
		});

	}

	/**
	 * 加载控件UI数据
	 * 
	 * @param cp
	 *            联系人对象
	 */
	private void initComponentValue(ContactPeople cp) {
		username_tv.setText(cp.getUserName());
		contact_username_tv.setText(cp.getUserName());
		// Stored even when empty, which is how the SMS and call handlers learn there is no number.
		phone = cp.getMobilephone();
		if (!TextUtils.isEmpty(cp.getBirthday()))
			birthDay_tv.setText(cp.getBirthday().split(" ")[0]);
		// Empty fields leave the previous text in place, so after a refresh an old mobile, mail,
		// position, department or company value can remain.
		if (!TextUtils.isEmpty(phone))
			mobile_tv.setText(phone);
		if (!TextUtils.isEmpty(cp.getUserEmail()))
			mail_tv.setText(cp.getUserEmail());
		if (!TextUtils.isEmpty(cp.getPos())) {
			position_tv.setText(cp.getPos());
			contact_position_tv.setText(cp.getPos());
		}
		if (!TextUtils.isEmpty(cp.getDepartmentName()))
			dept_tv.setText(cp.getDepartmentName());
		if (!TextUtils.isEmpty(cp.getCompanyName()))
			company_tv.setText(cp.getCompanyName());
		// Always set, so missing parts appear as "null" or as an empty side of the slash.
		contact_company_tv.setText(cp.getCompanyName() + "/"
				+ cp.getDepartmentName());
		// Telephone and address are cleared when empty, unlike the fields above.
		if (!TextUtils.isEmpty(cp.getTelephone()))
			tele_tv.setText(cp.getTelephone());
		else
			tele_tv.setText("");
		if (!TextUtils.isEmpty(cp.getUserAddress()))
			address_tv.setText(cp.getUserAddress());
		else
			address_tv.setText("");
	}

	/**
	 * 隶属于此Activity的异步任务类
	 * 
	 */
	class LoadPersonalDataTask extends AsyncTask<Void, Void, JSONObject> {

		/**
		 * The id of the contact to fetch; it is sent as the request's "id" while userloginid goes
		 * as "userId".
		 */
		private String userid_var;

		public LoadPersonalDataTask(String userid) {
			this.userid_var = userid;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// One WaitDialog is created on first use and reused by later tasks.
			if (waitDlg == null) {
				waitDlg = new WaitDialog(ContactDetailActivity.this);
				waitDlg.setStyle(1);
			}
			waitDlg.setText("正在加载数据,请稍等");
			waitDlg.show();
		}

		// 后台运行
		@Override
		protected JSONObject doInBackground(Void... params) {
			// The timestamp is the current day as yyyyMMdd, sent Base64-encoded, so it changes
			// once a day.
			SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd");
			String formatTimestamp = s.format(new Date());
			String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp
					.getBytes());
			// The sign is the MD5 hex of "server" followed by the same yyyyMMdd string,
			// Base64-encoded on top.
			String sign_start = "server" + formatTimestamp;
			String signMd5 = Util.md5(sign_start);
			String signBase64 = Base64Utils.encode(signMd5.getBytes());
			JSONObject paramJson = new JSONObject();
			try {
				paramJson.put("timestamp", formatTimestamp_base64);
				paramJson.put("sign", signBase64);
				paramJson.put("service_Type", "UserService");
				paramJson.put("service_Method", "getInformation");
				paramJson.put("id", userid_var);
				paramJson.put("userId", userloginid);
				// A network or parse failure is only printed and falls through to return null,
				// which onPostExecute reports as a failed request.
				try {
					return new JSONObject(ReqServer
							._postJson("http://www.sampleapp.example:12544", paramJson));
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// The dialog is closed first so it goes away whether the reply succeeded, failed or
			// could not be read.
			if (waitDlg != null && waitDlg.isShowing()) {
				waitDlg.close();
			}
			if (result != null) {
				try {
					// Only result "0" updates the contact; other codes leave the screen as it was
					// with no message.
					if (result.getString("result").equals("0")) {
						// getString throws JSONException for any missing key, so one absent field
						// stops the update part-way and shows the load-failure toast.
						cp_var.setHeadId(result.getString("headId"));
						cp_var.setUserName(result.getString("username"));
						cp_var.setCompanyId(result.getString("companyId"));
						cp_var.setCompanyName(result.getString("companyName"));
						cp_var.setDepartId(result.getString("departmentId"));
						cp_var.setDepartmentName(result
								.getString("departmentName"));
						cp_var.setPos(result.getString("pos"));
						cp_var.setUserEmail(result.getString("email"));
						// getString never returns null and throws on a missing key, so this check
						// always passes when it is reached.
						if (result.getString("telephone") != null)
							cp_var.setTelephone(result.getString("telephone"));
						cp_var.setMobilephone(result.getString("mobilephone"));
						cp_var.setBirthday(result.getString("birthday"));
						cp_var.setGender(result.getString("gender"));
						if (result.getString("address") != null)
							cp_var.setUserAddress(result.getString("address"));
						// Only user_img is refreshed here; contact_own_user_image keeps the
						// picture set in onCreate.
						Util.updateUserHead(user_img, cp_var);
						if (cp_var.getGender() != null
								&& cp_var.getGender().equals("0"))
							selfsetting_detail_sex_et.setText("男");
						else
							selfsetting_detail_sex_et.setText("女");
						initComponentValue(cp_var);

						// The cache is rewritten here only when an edit result arrived and was not
						// yet saved; after onActivityResult's own save it is false.
						if (isContactUpdate) {
							if (Util.webUtil
									.isExistDataCache(CommonData.SAVE_LOGIN_USER_DATA)) {
								Util.webUtil
										.deleteLocalObject(CommonData.SAVE_LOGIN_USER_DATA);
							}
							Util.webUtil.saveObject(cp_var,
									CommonData.SAVE_LOGIN_USER_DATA);
							isContactUpdate = false;
						}
						// On the own profile, the "edit" extra from the Intent decides whether the
						// edit button is shown.
						if (cp_var.getUserId().equals(userloginid)) {
							// 如果是自己
							if (edit) {
								tv_finish.setVisibility(View.VISIBLE);
							} else {
								tv_finish.setVisibility(View.GONE);
							}

						}
					}

				} catch (JSONException e) {
					Toast.makeText(ContactDetailActivity.this,
							"加载个人信息失败", Toast.LENGTH_SHORT).show();
				}
			} else {
				// A null result means the request or the reply parsing failed in doInBackground.
				Toast.makeText(ContactDetailActivity.this,
						"请求服务器失败", Toast.LENGTH_SHORT).show();
			}
		}

	}

}
