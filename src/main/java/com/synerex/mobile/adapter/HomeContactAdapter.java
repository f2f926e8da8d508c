/*
 * Fills a ListView with one fixed header row of shortcut entries, followed by one row per contact.
 * Each contact row shows an avatar, name, position and status badges, plus a "more" button that
 * opens a popup for chat, SMS, call or email. getCount adds one row for the header, so getView
 * maps row position p to contact index p-1. The section helpers compare first sort letters so that
 * a catalog letter appears only above the first contact of each letter group. Every tapped action
 * first saves a UserLog through the DAO from AppContext; placing a call also posts a call record
 * on a background thread whose reply arrives on contactHandler.
 */
package com.synerex.mobile.adapter;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.synerex.mobile.AppContext;
import com.synerex.mobile.R;
import com.synerex.mobile.db.UserLogDao;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.entity.UserLog;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.ui.ChatActivity;
import com.synerex.mobile.ui.CommoncontactActivity;
import com.synerex.mobile.ui.OrganGroupActivity;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.CommonData;
import com.synerex.mobile.util.DateUtil;
import com.synerex.mobile.util.DimenUtil;
import com.synerex.mobile.util.StringUtils;
import com.synerex.mobile.util.Util;
import com.synerex.mobile.view.CootastWindow;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class HomeContactAdapter extends BaseAdapter implements OnClickListener {

	/**
	 * With a null or empty list the adapter still reports one row, so only the header is shown.
	 */
	private List<ContactPeople> list = null;
	private Context mContext;
	AppContext cta;
	/**
	 * Set through setOnClickCC; while it is null, the phone-contact and company header entries do
	 * nothing at all, not even logging.
	 */
	private OnclickCC onclickCC;
	/**
	 * Two view types make the ListView recycle header and contact views separately, so a recycled
	 * view always carries the matching ViewHolder layout.
	 */
	private static final int HEAD_ITEM_TYPE = 0;
	private static final int CONTACT_ITEM_TYPE = 1;
	/**
	 * Shared by every click handler and overwritten on each action; it only holds the most recent
	 * log entry.
	 */
	UserLog userLog=null;
	UserLogDao userLogDao;
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the adapter.
	 * commitTelrecord sends what 1 when its request throws and what 2 with the parsed response;
	 * neither branch changes any view.
	 */
	Handler contactHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				break;
			case 2:
				JSONObject obj = (JSONObject) msg.obj;
				try {
					if (obj.getString("result").equals("0")) {
					
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * The application context must be an AppContext or the cast throws; the DAO used for all click
	 * logging is obtained here.
	 */
	public HomeContactAdapter(Context mContext, List<ContactPeople> list) {
		this.mContext = mContext;
		this.list = list;
		this.cta=((AppContext) mContext.getApplicationContext());
		userLogDao=cta.getUserLogDao(mContext);
	}

	/**
	 * Keeps the given list reference rather than a copy, then asks the ListView to rebind every
	 * row.
	 */
	public void updateListView(List<ContactPeople> list) {
		this.list = list;
		notifyDataSetChanged();
	}
	
	public void setOnClickCC(OnclickCC onclickCC) {
		this.onclickCC = onclickCC;
	}

	/**
	 * One extra row for the header: 5 contacts give 6 rows, and no contacts give 1.
	 */
	public int getCount() {
		return (list == null || list.isEmpty()) ? 1 : list.size() + 1;
	}

	/**
	 * Takes an index into the contact list, not a ListView position; getView passes position - 1.
	 */
	public ContactPeople getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public int getViewTypeCount() {
		return 2;
	}

	/**
	 * Only row 0 is the header; every later row is a contact.
	 */
	public int getItemViewType(int position) {
		return position == 0 ? HEAD_ITEM_TYPE : CONTACT_ITEM_TYPE;
	}

	private final class ViewHolder {
		TextView tvCatalog;
		ImageView ivAvatar;
		TextView tvNick;
		LinearLayout home_contact_telmember;
		LinearLayout home_contact_company;
		LinearLayout home_contact_group;
		LinearLayout common_contact_ll;
		TextView contact_positin_tv;
		TextView contactitem_status_new;
		TextView relationwithme_tv;
		TextView leave_status_tv;
		TextView out_status_tv;
		TextView more_tv;
	}

	/**
	 * Inflates without a parent, so the ListView attaches the view itself.
	 */
	private View createView(int position) {
		LayoutInflater mInflater = LayoutInflater.from(mContext);
		if (getItemViewType(position) == HEAD_ITEM_TYPE) {
			return mInflater.inflate(R.layout.home_contact_classify_1, null);
		} else {
			return mInflater.inflate(R.layout.contact_item_1, null);
		}
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Only new views are looked up and tagged; a recycled view already holds a ViewHolder of
		// the same type because getItemViewType separates the two layouts.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = createView(position);
			if (getItemViewType(position) == HEAD_ITEM_TYPE) {
				try {
					holder.home_contact_telmember = (LinearLayout) convertView
							.findViewById(R.id.home_contact_telmember);
					holder.home_contact_company = (LinearLayout) convertView
							.findViewById(R.id.home_contact_company);
					holder.home_contact_group = (LinearLayout) convertView
							.findViewById(R.id.home_contact_group);
					holder.common_contact_ll = (LinearLayout) convertView
							.findViewById(R.id.common_contact_ll);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				try {
					holder.tvCatalog = (TextView) convertView
							.findViewById(R.id.contactitem_catalog);
					holder.ivAvatar = (ImageView) convertView
							.findViewById(R.id.contactitem_avatar_iv);
					holder.tvNick = (TextView) convertView
							.findViewById(R.id.contactitem_nick);
					holder.contact_positin_tv = (TextView) convertView
							.findViewById(R.id.contact_positin_tv);
					holder.contactitem_status_new = (TextView) convertView
							.findViewById(R.id.contactitem_status_new);
					holder.relationwithme_tv = (TextView) convertView
							.findViewById(R.id.relationwithme_tv);
					holder.leave_status_tv = (TextView) convertView
							.findViewById(R.id.leave_status_tv);
					holder.out_status_tv = (TextView) convertView
							.findViewById(R.id.out_status_tv);
					holder.more_tv = (TextView) convertView
							.findViewById(R.id.more_tv);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Listeners are reattached on every bind, and the adapter itself dispatches the header
		// clicks in onClick.
		if (getItemViewType(position) == HEAD_ITEM_TYPE) {
			holder.home_contact_telmember.setOnClickListener(this);
			holder.home_contact_company.setOnClickListener(this);
			holder.home_contact_group.setOnClickListener(this);
			holder.common_contact_ll.setOnClickListener(this);
		} else {
			// Row positions are shifted by the header: row 3 shows the contact at index 2.
			final ContactPeople contact = getItem(position - 1);
			// The catalog letter is shown only when this row is the first of its letter. For sort
			// letters A, A, B: row 3 gives index 2 and section 66 ('B'), whose first index is 2,
			// and 2 + 1 = 3, so the letter shows. Row 2 gives index 1 ('A'), whose first index is
			// 0, and 0 + 1 ≠ 2, so it is hidden.
			int section = getSectionForPosition(position-1);
			if(position == getPositionForSection(section) + 1){
				holder.tvCatalog.setVisibility(View.VISIBLE);
				holder.tvCatalog.setText(contact.getSortLetters());
			}else{
				holder.tvCatalog.setVisibility(View.GONE);
			}
			// A head id of "1" uses a bundled drawable chosen by gender, with an unknown gender
			// falling back to the male icon. Any other id is downloaded by ImageLoader from a URL
			// ending in that id, using display options that differ by gender.
			if (contact.getHeadId().equals("1")) {
				if (contact.getGender() != null
						&& contact.getGender().equals("0")) {
					holder.ivAvatar
							.setImageResource(R.drawable.male_icon);
				} else if (contact.getGender() != null
						&& contact.getGender().equals("1")) {
					holder.ivAvatar
							.setImageResource(R.drawable.female_icon);
				} else {
					holder.ivAvatar
							.setImageResource(R.drawable.male_icon);
				}
			} else {
				if (contact.getGender() != null
						&& contact.getGender().equals("0")) {
					ImageLoader.getInstance().displayImage(
							"http://www.app-server.example/rest/download/"
									+ contact.getHeadId(), holder.ivAvatar,
							Util.getMaleContactsViewPagerOption());
				} else if (contact.getGender() != null
						&& contact.getGender().equals("1")) {
					ImageLoader.getInstance().displayImage(
							"http://www.app-server.example/rest/download/"
									+ contact.getHeadId(), holder.ivAvatar,
							Util.getFemaleContactsViewPagerOption());
				} else {
					ImageLoader.getInstance().displayImage(
							"http://www.app-server.example/rest/download/"
									+ contact.getHeadId(), holder.ivAvatar,
							Util.getContactsViewPagerOption());
				}
			}
			if (contact.getUserName() != null)
				holder.tvNick.setText(contact.getUserName());
			// A position made only of spaces counts as empty and hides the field.
			if (contact.getPos() != null
					&& !"".equals(contact.getPos().trim())) {
				holder.contact_positin_tv.setVisibility(View.VISIBLE);
				holder.contact_positin_tv.setText(contact.getPos());
			} else {
				holder.contact_positin_tv.setVisibility(View.GONE);
			}
			if ("1".equals(contact.getIsNew())) {
				holder.contactitem_status_new.setVisibility(View.VISIBLE);
			} else {
				holder.contactitem_status_new.setVisibility(View.GONE);
			}
			if ("1".equals(contact.getRelationType())) {
				holder.relationwithme_tv.setVisibility(View.VISIBLE);
			} else {
				holder.relationwithme_tv.setVisibility(View.GONE);
			}
			// A non-empty leave type takes precedence: the out badge is hidden whatever isOut
			// says.
			if (!TextUtils.isEmpty(contact.getLeaveType())) {
				holder.leave_status_tv.setVisibility(View.VISIBLE);
				holder.out_status_tv.setVisibility(View.GONE);
			}else{
				holder.leave_status_tv.setVisibility(View.GONE);
				if ("1".equals(contact.getIsOut())) {
					holder.out_status_tv.setVisibility(View.VISIBLE);
				} else {
					holder.out_status_tv.setVisibility(View.GONE);
				}
			}
			// A new listener is created on each bind so that it captures this row's contact;
			// reusing the old one on a recycled view would open the popup for the wrong person.
			holder.more_tv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showSelectPop(v,contact);
				}
			});
		}
		return convertView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home_contact_telmember:
			// The log entry and the callback both depend on a registered OnclickCC.
			if (onclickCC != null) {
				
				userLog = new UserLog("200018",
						"邀请手机联系人", cta.sharedPreferences
						.getString(cta.LOGIN_USER_ID, ""), cta.sharedPreferences
						.getString(cta.LOGIN_USER_USERNAME, ""), DateUtil
						.getCurrentDateTime(), DateUtil.getCurrentDateTime(), "1", null,
						null, "4");
				userLogDao.saveUserLog(userLog);
				onclickCC.contactClick();
			}
			break;
		case R.id.home_contact_company:
			if (onclickCC != null) {
				userLog = new UserLog("200019",
						"企业/团队", cta.sharedPreferences
						.getString(cta.LOGIN_USER_ID, ""), cta.sharedPreferences
						.getString(cta.LOGIN_USER_USERNAME, ""), DateUtil
						.getCurrentDateTime(), DateUtil.getCurrentDateTime(), "1", null,
						null, "4");
				userLogDao.saveUserLog(userLog);
				onclickCC.companyClick();
			}
			break;
		case R.id.home_contact_group:
			// Unlike the first two entries, this one and the frequent-contacts entry run without
			// any callback and start their activity directly.
			userLog = new UserLog("200020",
					"工作群", cta.sharedPreferences
					.getString(cta.LOGIN_USER_ID, ""), cta.sharedPreferences
					.getString(cta.LOGIN_USER_USERNAME, ""), DateUtil
					.getCurrentDateTime(), DateUtil.getCurrentDateTime(), "1", null,
					null, "4");
			userLogDao.saveUserLog(userLog);
			Intent intent = new Intent();
			intent.setClass(mContext, OrganGroupActivity.class);
			// FLAG_ACTIVITY_NEW_TASK lets startActivity work when mContext is not an Activity; the
			// frequent-contacts branch below does not add it.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
			break;
		case R.id.common_contact_ll:
			userLog = new UserLog("200021",
					"常用联系人", cta.sharedPreferences
					.getString(cta.LOGIN_USER_ID, ""), cta.sharedPreferences
					.getString(cta.LOGIN_USER_USERNAME, ""), DateUtil
					.getCurrentDateTime(), DateUtil.getCurrentDateTime(), "1", null,
					null, "4");
			userLogDao.saveUserLog(userLog);
			Intent intent1 = new Intent();
			intent1.setClass(mContext, CommoncontactActivity.class);
			mContext.startActivity(intent1);
			break;
		default:
			break;
		}
	}

	/**
	 * 根据ListView的当前位置获取分类的首字母的Char ascii值
	 */
	public int getSectionForPosition(int position) {
		// Returns the character code of the first sort letter, e.g. "B" gives 66; an empty sort
		// string would throw.
		return list.get(position).getSortLetters().charAt(0);
	}

	/**
	 * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
	 */
	public int getPositionForSection(int section) {
		// getCount() - 1 equals list.size() whenever the list is non-empty, so the loop walks
		// every contact and returns the first index whose uppercased first letter matches, or -1
		// if none does.
		for (int i = 0; i < getCount() - 1; i++) {
			String sortStr = list.get(i).getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}

		return -1;
	}
	
	/**
	 * Builds the contact's action popup anchored at the tapped "more" view; each action closes the
	 * popup before doing its work.
	 */
	private void showSelectPop(View view,final ContactPeople cc){
		View v = LayoutInflater.from(mContext).inflate(
				R.layout.contact_mothed, null);
		LinearLayout content_ll = (LinearLayout) v.findViewById(R.id.content_ll);
		RelativeLayout sms_rl = (RelativeLayout) v.findViewById(R.id.sms_rl);
		RelativeLayout call_rl = (RelativeLayout) v.findViewById(R.id.call_rl);
		RelativeLayout email_rl = (RelativeLayout) v.findViewById(R.id.email_rl);
		ImageView im_iv = (ImageView) v.findViewById(R.id.im_iv);
		ImageView sms_iv = (ImageView) v.findViewById(R.id.sms_iv);
		ImageView call_iv = (ImageView) v.findViewById(R.id.call_iv);
		ImageView email_iv = (ImageView) v.findViewById(R.id.email_iv);
		// The popup size is 240 by 60 dp, converted to pixels for the current screen density.
		final CootastWindow pop = new CootastWindow(mContext,
				v,DimenUtil.dip2px(mContext, 240),DimenUtil.dip2px(mContext, 60));
		pop.SetClickingView(content_ll);
		pop.setBackgroundDrawable(0);
		// Actions whose data is missing are hidden up front; the chat icon is always offered.
		if(StringUtils.isNullOrEmpty(cc.getMobilephone())){
			sms_rl.setVisibility(View.GONE);
			call_rl.setVisibility(View.GONE);
		}
		if(TextUtils.isEmpty(cc.getUserEmail())){
			email_rl.setVisibility(View.GONE);
		}
		im_iv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				userLog = new UserLog("200015",
						"发起单聊", cta.sharedPreferences
						.getString(cta.LOGIN_USER_ID, ""), cta.sharedPreferences
						.getString(cta.LOGIN_USER_USERNAME, ""), DateUtil
						.getCurrentDateTime(), DateUtil.getCurrentDateTime(), "1", null,
						null, "4");
				userLogDao.saveUserLog(userLog);
				pop.close();
				// The chat partner id is the lowercase MD5 hex of a fixed prefix joined to the
				// contact's user id, and ChatActivity receives it with chat type 1.
				String userid_md5=Util.md5("cootask_user"+cc.getUserId()).toLowerCase();
				Intent intent = new Intent(mContext, ChatActivity.class);
				intent.putExtra("chatType", 1);
				intent.putExtra("userId", userid_md5);
				intent.putExtra("name", cc.getUserName());
				mContext.startActivity(intent);
			}
		});
		
		sms_iv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pop.close();
				// The number is checked again even though the row was hidden; without a number
				// only a toast is shown and nothing is logged.
				if((cc.getMobilephone()!=null)&&!cc.getMobilephone().equals("")){
					userLog = new UserLog("200014",
							"短信", cta.sharedPreferences
							.getString(cta.LOGIN_USER_ID, ""), cta.sharedPreferences
							.getString(cta.LOGIN_USER_USERNAME, ""), DateUtil
							.getCurrentDateTime(), DateUtil.getCurrentDateTime(), "1", null,
							null, "4");
					userLogDao.saveUserLog(userLog);
					Uri uri = Uri.parse("smsto:"+cc.getMobilephone());    
		            Intent it = new Intent(Intent.ACTION_SENDTO, uri);    
		            mContext.startActivity(it);
				}else{
					Toast.makeText(mContext, "该用户暂时没有联系号码", Toast.LENGTH_SHORT)
					.show();
				}
			}
		});
		call_iv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pop.close();
				// ACTION_CALL dials immediately rather than opening the dialer, which needs the
				// CALL_PHONE permission at runtime.
				Intent intent = new Intent(Intent.ACTION_CALL);
				if(!TextUtils.isEmpty(cc.getMobilephone())){
					userLog = new UserLog("200013",
							"拨号", cta.sharedPreferences
							.getString(cta.LOGIN_USER_ID, ""), cta.sharedPreferences
							.getString(cta.LOGIN_USER_USERNAME, ""), DateUtil
							.getCurrentDateTime(), DateUtil.getCurrentDateTime(), "1", null,
							null, "4");
					userLogDao.saveUserLog(userLog);
					// A call record is posted only when the logged-in user's ContactPeople is
					// cached, since its user id is the caller side of the record.
					if (Util.webUtil.isExistDataCache(CommonData.SAVE_LOGIN_USER_DATA)) {
						 ContactPeople contact=(ContactPeople)Util.webUtil.readObject(CommonData.SAVE_LOGIN_USER_DATA);
						 commitTelrecord(contact.getUserId(),cc.getUserId());
					}
			        intent.setData(Uri.parse("tel:"+cc.getMobilephone())); 
			        mContext.startActivity(intent);
				}else{
					Toast.makeText(mContext, "该用户暂时没有联系号码", Toast.LENGTH_SHORT)
					.show();
				}
			}
		});
		email_iv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pop.close();
				if(!TextUtils.isEmpty(cc.getUserEmail())){
					userLog = new UserLog("200016",
							"发邮件", cta.sharedPreferences
							.getString(cta.LOGIN_USER_ID, ""), cta.sharedPreferences
							.getString(cta.LOGIN_USER_USERNAME, ""), DateUtil
							.getCurrentDateTime(), DateUtil.getCurrentDateTime(), "1", null,
							null, "4");
					userLogDao.saveUserLog(userLog);
					// 启动发送邮件的Activity
					try {
						// The subject and body are fixed strings sent as text/html; if no app
						// handles ACTION_SEND, the ActivityNotFoundException becomes a toast.
						Intent email = new Intent(android.content.Intent.ACTION_SEND);
						email.setAction(Intent.ACTION_SEND);
						email.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { cc.getUserEmail() });
						// 主题
						email.putExtra(android.content.Intent.EXTRA_SUBJECT, "这是标题");
						// 正文
						email.putExtra(android.content.Intent.EXTRA_TEXT, "这是内容");
						// 格式
						email.setType("text/html");

						mContext.startActivity(email);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(mContext, "您手机暂时不支持系统邮箱", Toast.LENGTH_SHORT)
						.show();
					}
				}else{
					Toast.makeText(mContext, "该用户暂时没有联系邮箱", Toast.LENGTH_SHORT)
					.show();
				}
			}
		});
		pop.showAtLocation(view);
	}
	/** 提交拨打电话详情 */
	private void commitTelrecord(final String fromUserId, final String toUserId) {
		// The network request runs on a new thread so the UI thread is not blocked; results return
		// through contactHandler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The timestamp is today's date as eight digits (yyyyMMdd), Base64-encoded. The
				// sign is the Base64 of the MD5 of a fixed prefix joined to that same date string,
				// so it changes once per day.
				SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd");
				String formatTimestamp = s.format(new Date());
				String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());
				String sign_start = "server" + formatTimestamp;
				String signMd5 = Util.md5(sign_start);
				String signBase64 = Base64Utils.encode(signMd5.getBytes());
				JSONObject paramJson = new JSONObject();
				try {
					paramJson.put("timestamp", formatTimestamp_base64);
					paramJson.put("sign", signBase64);
					paramJson.put("service_Type", "CallRecordService");
					paramJson.put("service_Method", "addCallRecord");
					paramJson.put("fromUserId", fromUserId);
					paramJson.put("toUserId", toUserId);
					// Posts the parameters and parses the reply as JSON. Any failure, including a
					// reply that is not valid JSON, is reported as message 1 instead of 2.
					JSONObject json = new JSONObject(ReqServer._postJson(
							"http://www.app-server.example:12544", paramJson));
					contactHandler.sendMessage(contactHandler.obtainMessage(
							2, json));
				} catch (Exception e) {
					e.printStackTrace();
					contactHandler.sendEmptyMessage(1);
				}
			}
		}).start();
	}
	
	/**
	 * Implemented by the host of this adapter to handle the phone-contact and company header
	 * entries, which this adapter does not open itself.
	 */
	public interface OnclickCC {
		public void contactClick();
		public void companyClick();
	}

}
