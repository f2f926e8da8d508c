/*
 * Binds a list of ContactPeople to rows of an alphabetical contact list. Each row shows a letter
 * header above the first contact of each initial, an avatar chosen by head id and gender, the
 * name, and the company plus department. Header placement comes from getSectionForPosition and
 * getPositionForSection, which both scan the list that updateListView replaces. Tapping a row's
 * more view opens a popup built in showSelectPop, whose icons start a chat, SMS, call or email for
 * that contact. Each of these actions first saves a UserLog through the UserLogDao taken from the
 * app singleton in the constructor.
 */
package com.synerex.mobile.ui.fragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.synerex.mobile.AppContext;
import com.synerex.mobile.R;
import com.synerex.mobile.db.UserLogDao;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.entity.UserLog;
import com.synerex.mobile.ui.ChatActivity;
import com.synerex.mobile.util.DateUtil;
import com.synerex.mobile.util.DimenUtil;
import com.synerex.mobile.util.RoundImage;
import com.synerex.mobile.util.StringUtils;
import com.synerex.mobile.util.Util;
import com.synerex.mobile.view.CootastWindow;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 類似微信通讯录显示效果Adapter
 */
public class SortAdapter extends BaseAdapter implements SectionIndexer {
	/**
	 * May be null; getCount treats null as empty, but getItem and the section lookups index it
	 * directly, so they assume a non-null list.
	 */
	private List<ContactPeople> list = null;
	private Context mContext;
	/**
	 * Shared by all popup actions; each click overwrites it with a new log just before saving it.
	 */
	UserLog userLog = null;
	AppContext cta;
	UserLogDao userLogDao;
	
	public SortAdapter(Context mContext, List<ContactPeople> list) {
		this.mContext = mContext;
		this.list = list;

		cta = AppContext.getInstance();
		// Fetched once per adapter and used by every click handler the popups create.
		userLogDao = cta.getUserLogDao(mContext);
	}
	
	/**
	 * 当ListView数据发生变化时,调用此方法来更新ListView
	 * @param list
	 */
	public void updateListView(List<ContactPeople> list) {
		// Keeps the caller's list by reference, so later changes to that list appear on the next
		// redraw.
		this.list = list;
		notifyDataSetChanged();
	}
	
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	public ContactPeople getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		// The id is just the position, so ids shift whenever the list is reordered or replaced.
		return position;
	}

	public View getView(int position, View view, ViewGroup arg2) {
		ViewHolder viewHolder;
		// Recycled rows carry their ViewHolder in the tag, so findViewById runs only when a row is
		// first inflated.
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.contact_item,
					null);
			viewHolder.tvCatalog = (TextView) view
					.findViewById(R.id.contactitem_catalog);
			viewHolder.ivAvatar = (RoundImage) view
					.findViewById(R.id.contactitem_avatar_iv);
			viewHolder.tvNick = (TextView) view
					.findViewById(R.id.contactitem_nick);
			viewHolder.tvDepartment = (TextView) view
					.findViewById(R.id.contactitem_depar);
			viewHolder.more_tv = (TextView) view.findViewById(R.id.more_tv);
			viewHolder.more_tv.setVisibility(View.VISIBLE);
			viewHolder.contactState_tv = (TextView) view
					.findViewById(R.id.contactState_tv);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		final ContactPeople contact = getItem(position);
		
		// 根据position获取分类的首字母的Char ascii值
		int section = getSectionForPosition(position);

		// 如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
		if (position == getPositionForSection(section)) {
			// Example: for sort letters A, A, B at positions 0 to 2, position 2 has section 'B'
			// and the scan returns 2, so the header shows; position 1 has section 'A' and the scan
			// returns 0, so it stays hidden.
			viewHolder.tvCatalog.setVisibility(View.VISIBLE);
			viewHolder.tvCatalog.setText(contact.getSortLetters());
		} else {
			// Hiding must be explicit because a recycled row may still show the header of an
			// earlier contact.
			viewHolder.tvCatalog.setVisibility(View.GONE);
		}
		// 显示头像
		if(contact.getHeadId().equals("1")){
			// Reached when the head id equals "1" (a null head id throws at the check above); a
			// bundled icon is used, female only for gender "1" and male for "0", null or anything
			// else.
			if (contact.getGender() != null && contact.getGender().equals("0")) {
				viewHolder.ivAvatar.setImageResource(R.drawable.male_icon);
			} else if (contact.getGender() != null && contact.getGender().equals("1")) {
				viewHolder.ivAvatar.setImageResource(R.drawable.female_icon);
			} else {
				viewHolder.ivAvatar.setImageResource(R.drawable.male_icon);
			}
		}else{
			// Any other head id is appended to the download address and loaded by ImageLoader;
			// gender only selects which Util display options are passed.
			if (contact.getGender() != null && contact.getGender().equals("0")) {
				ImageLoader.getInstance().displayImage("http://www.contacts-host.example/rest/download/" + contact.getHeadId(),
						viewHolder.ivAvatar, Util.getMaleContactsViewPagerOption());
			} else if (contact.getGender() != null
					&& contact.getGender().equals("1")) {
				ImageLoader.getInstance().displayImage("http://www.contacts-host.example/rest/download/" + contact.getHeadId(),
						viewHolder.ivAvatar, Util.getFemaleContactsViewPagerOption());
			} else {
				ImageLoader.getInstance().displayImage("http://www.contacts-host.example/rest/download/" + contact.getHeadId(),
						viewHolder.ivAvatar, Util.getContactsViewPagerOption());
			}
		}
		
		viewHolder.tvNick.setText(contact.getUserName());

		String company_depart = contact.getUserDepartment();
		// The company is prefixed only when both parts are non-null; a null department leaves the
		// text null, and a null company leaves just the department.
		if (contact.getCompanyName() != null && company_depart !=null) {
			company_depart = contact.getCompanyName() + contact.getUserDepartment();
		}
		viewHolder.tvDepartment.setText(company_depart);
		// The listener is replaced on every bind so a recycled row always opens the popup for its
		// current contact.
		viewHolder.more_tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showSelectPop(v, contact);
			}
		});
		return view;

	}

	/**
	 * Builds a new popup for one contact on each tap. Each icon first closes the popup, then logs
	 * the action with the logged-in user id and name read from shared preferences (empty strings
	 * when absent), and then launches an intent. The popup is anchored to the tapped view only
	 * after all listeners are set.
	 */
	private void showSelectPop(View view, final ContactPeople cc) {
		View contentView = LayoutInflater.from(mContext).inflate(
				R.layout.contact_mothed, null);
		LinearLayout content_ll = (LinearLayout) contentView.findViewById(R.id.content_ll);
		RelativeLayout sms_rl = (RelativeLayout) contentView.findViewById(R.id.sms_rl);
		RelativeLayout call_rl = (RelativeLayout) contentView.findViewById(R.id.call_rl);
		ImageView im_iv = (ImageView) contentView.findViewById(R.id.im_iv);
		ImageView sms_iv = (ImageView) contentView.findViewById(R.id.sms_iv);
		ImageView call_iv = (ImageView) contentView.findViewById(R.id.call_iv);
		ImageView email_iv = (ImageView) contentView.findViewById(R.id.email_iv);
		// The 160 by 60 dp size is converted to pixels for the current screen density.
		final CootastWindow pop = new CootastWindow(mContext, contentView, 
				DimenUtil.dip2px(mContext, 160), DimenUtil.dip2px(mContext, 60));
		pop.SetClickingView(content_ll);
		pop.setBackgroundDrawable(0);
		// 没有手机号时隐藏短信和拨号
		if (StringUtils.isNullOrEmpty(cc.getMobilephone())) {
			sms_rl.setVisibility(View.GONE);
			call_rl.setVisibility(View.GONE);
		}
		
		im_iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pop.close();
				// The chat id is the contact id with a fixed prefix, passed through Util.md5 and
				// lowercased.
				String userId_md5 = "cootask_user"+cc.getUserId();
				userId_md5 = Util.md5(userId_md5);
				userId_md5 = userId_md5.toLowerCase();
				userLog = new UserLog("211031", "发起单聊", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""), cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""), DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(), "1", null, null, "4");
				// The log is saved before the activity starts, so it is recorded even if the
				// launch then fails.
				userLogDao.saveUserLog(userLog);

				Intent intent = new Intent(mContext, ChatActivity.class);
				intent.putExtra("chatType", 1);
				intent.putExtra("userId", userId_md5);
				intent.putExtra("name", cc.getUserName());
				mContext.startActivity(intent);
			}
		});
		sms_iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pop.close();
				// Checks the number again, even though the SMS row is hidden when it is null or
				// empty, and shows a toast if none is present.
				if (cc.getMobilephone() != null && !cc.getMobilephone().equals("")) {
					userLog = new UserLog("211030	", "短信", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""), cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""), DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(), "1", null, null, "4");
					userLogDao.saveUserLog(userLog);
					Uri uri = Uri.parse("smsto:" + cc.getMobilephone());
					// ACTION_SENDTO with an smsto URI opens a messaging app addressed to the
					// number, with no body filled in.
					Intent intentSMS = new Intent(Intent.ACTION_SENDTO,uri);
					mContext.startActivity(intentSMS);
				}else{
					Toast.makeText(mContext, "该用户暂时没有联系号码", Toast.LENGTH_SHORT).show();
				}
			}
		});
		call_iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pop.close();
				// ACTION_CALL places the call directly instead of opening the dialer, and Android
				// allows it only with the CALL_PHONE permission.
				Intent callIntent = new Intent(Intent.ACTION_CALL);
				if (cc.getMobilephone() != null && !cc.getMobilephone().equals("")) {
					userLog = new UserLog("211029", "拨号", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""), cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""), DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(), "1", null, null, "4");
					userLogDao.saveUserLog(userLog);
					callIntent.setData(Uri.parse("tel:"
							+ cc.getMobilephone()));
					mContext.startActivity(callIntent);
				}else {
					Toast.makeText(mContext, "该用户暂时没有联系号码", Toast.LENGTH_SHORT).show();
				}
			}
		});
		email_iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pop.close();
				if(!TextUtils.isEmpty(cc.getUserEmail())){
					// This is the only action that catches ActivityNotFoundException, turning a
					// missing mail app into a toast; by then the log has already been saved.
					try {
						userLog = new UserLog("211032", "发邮件", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""), cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""), DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(), "1", null, null, "4");
						userLogDao.saveUserLog(userLog);
						
						Intent data=new Intent(Intent.ACTION_SEND);
						data.setAction(Intent.ACTION_SEND);
						// EXTRA_EMAIL takes a String array of recipients, here only the contact's
						// address.
						data.putExtra(Intent.EXTRA_EMAIL, new String[] { cc.getUserEmail() });
						data.putExtra(Intent.EXTRA_SUBJECT, "这是标题");
						data.putExtra(Intent.EXTRA_TEXT, "这是内容");
						data.setType("text/html");
						mContext.startActivity(data);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(mContext, "您手机暂时不支持系统邮箱", Toast.LENGTH_SHORT).show();
					}
				}else {
					Toast.makeText(mContext, "该用户暂时没有联系邮箱", Toast.LENGTH_SHORT).show();
				}
			}
		});
		pop.showAtLocation(view);
	}
	
	/**
	 * Holds a row's child views; getView stores it in the row's tag.
	 */
	final static class ViewHolder {
		TextView tvCatalog;
		RoundImage ivAvatar;
		TextView tvNick;
		TextView tvDepartment;
		TextView more_tv;
		TextView contactState_tv;
	}

	public int getSectionForPosition(int position) {
		// Returns the raw first character of the sort letters as an int, not uppercased; a null or
		// empty sort string throws.
		return list.get(position).getSortLetters().charAt(0);
	}

	public int getPositionForSection(int section) {
		// A linear scan that returns the first row whose uppercased first sort character equals
		// section, or -1 if none matches. Because getView calls it for every row it binds, each
		// bind costs time proportional to the list size.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = list.get(i).getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}

	private String getAlpha(String str) {
		// Takes the first non-space character, uppercased, and keeps it only if it is A to Z; for
		// example " bob" gives "B" and "3d" gives "#". A blank or empty string throws in
		// substring.
		String sortStr = str.trim().substring(0, 1).toUpperCase();
		if (sortStr.matches("[A-Z]")) {
			return sortStr;
		} else {
			return "#";
		}
	}

	@Override
	public Object[] getSections() {
		return null;
	}
}
