/*
 * Renders the chat panel's business-type entries (an icon plus a name) and turns a tap on an icon
 * into an action. Each getView binds one ChatBusinesstype, hides types 6 to 10 when no participant
 * list was supplied, and attaches a click listener keyed on the item's icon drawable. The media
 * entries (camera, gallery, location, video, file) first save a UserLog through the DAO from
 * AppContext, then call into the hosting ChatActivity. The remaining entries start a separate
 * activity, passing the participants and, for tasks, the login contact as extras.
 */
package com.synerex.mobile.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.synerex.mobile.AppContext;
import com.synerex.mobile.R;
import com.synerex.mobile.db.UserLogDao;
import com.synerex.mobile.entity.ChatBusinesstype;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.entity.UserLog;
import com.synerex.mobile.ui.AddConfigurationActivity;
import com.synerex.mobile.ui.BaiduMapActivity;
import com.synerex.mobile.ui.ChatActivity;
import com.synerex.mobile.ui.EventReleaseActivity;
import com.synerex.mobile.ui.ImageGridActivity;
import com.synerex.mobile.ui.MeetingAddActivity;
import com.synerex.mobile.ui.TaskNewActivity;
import com.synerex.mobile.ui.VoteReleaseActivity;
import com.synerex.mobile.util.DateUtil;

import java.io.Serializable;
import java.util.List;

/**
 * 聊天中业务类型（图片，文件，位置等） adapter
 *
 */
public class BusinessChatAdapter extends ArrayAdapter<ChatBusinesstype> {
	/**
	 * Hosting context: click handlers start activities from it, and they only reach the media
	 * pickers when it is a ChatActivity.
	 */
	private Context context;
	/**
	 * Application object cast to AppContext; it supplies the DAO and the shared preferences read
	 * for the logged-in user's id and name.
	 */
	private AppContext cta;
	UserLogDao userLogDao;
	/**
	 * Reused slot for the latest log record; each media click overwrites it before saving.
	 */
	UserLog userLog = null;
	/**
	 * Contact passed to the task screen under the "cp_response" extra; it stays null with the
	 * short constructor, and then no extra is added.
	 */
	private ContactPeople cp_login;
	
	/**
	 * Conversation participants; when null, type entries 6 to 10 are hidden and no "cp_parts"
	 * extra is sent.
	 */
	private List<ContactPeople> cp_parts;
	/**
	 * Leaves cp_login and cp_parts null, so the panel shows only entries outside types 6 to 10.
	 */
	public BusinessChatAdapter(Context context,int textViewResourceId,List<ChatBusinesstype> objects){
		super(context,textViewResourceId,objects);
		this.context=context;
		cta=(AppContext)this.context.getApplicationContext();
		userLogDao = cta.getUserLogDao(this.context);
	}
	
	public BusinessChatAdapter(Context context, int textViewResourceId,
			List<ChatBusinesstype> objects, ContactPeople cp_login,
			List<ContactPeople> cp_parts) {
		super(context, textViewResourceId, objects);
		this.context = context;
		this.cp_login = cp_login;
		this.cp_parts = cp_parts;
		cta=(AppContext)this.context.getApplicationContext();
		userLogDao = cta.getUserLogDao(this.context);
	}
	 

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(getContext(), R.layout.chat_business_item, null);
		}
		
		ImageView imageView = (ImageView) convertView.findViewById(R.id.business_typeicon_iv);
		TextView tv_businessname = (TextView) convertView.findViewById(R.id.business_typename_tv);
		final ChatBusinesstype cbt = getItem(position);
		tv_businessname.setText(cbt.getBusinessTypeName());
		imageView.setImageResource(cbt.getBusinessType_iv());
		
		// Every branch sets visibility because a recycled row may have been hidden for an earlier
		// item; without the default branch, a type-7 row reused for a type-2 item would stay GONE.
		switch (cbt.getBusinessType_resId()) {
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
			
			if (cp_parts == null) {
				convertView.setVisibility(View.GONE);
			} else {
				convertView.setVisibility(View.VISIBLE);
			}
			break;

		default:
			convertView.setVisibility(View.VISIBLE);
			break;
		}
		
		// A new listener is attached on each bind so that the captured cbt always matches the
		// row's current item, not the item the row was first inflated for.
		imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Dispatches on the icon drawable id, not on the type id used for visibility, so
				// an item's icon decides what its tap does.
				switch (cbt.getBusinessType_iv()) {
				case R.drawable.chat_takepic_normal://拍照
					// Records the current user's id and name from shared preferences, or empty
					// strings when they are absent; the same timestamp call fills both date
					// fields.
					userLog = new UserLog("210010", "拍照消息添加", 
							cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""),
							cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""),
							DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(),
							"1", null, null, "4");
					userLogDao.saveUserLog(userLog);
					
					// Outside a ChatActivity the tap only records the log entry.
					if (context instanceof ChatActivity) {
						ChatActivity ca = (ChatActivity) context;
						ca.selectPicFromCamera();
					}
					
					break;
				case R.drawable.chat_image_normal://图片
					userLog = new UserLog("210011", "图片消息添加", 
							cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""),
							cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""),
							DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(),
							"1", null, null, "4");
					userLogDao.saveUserLog(userLog);
					
					if (context instanceof ChatActivity) {
						ChatActivity ca = (ChatActivity) context;
						ca.selectPicFromLocal();
					}
					
					break;
				case R.drawable.chat_location_selector://位置
					userLog = new UserLog("210012", "位置消息添加", 
							cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""),
							cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""),
							DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(),
							"1", null, null, "4");
					userLogDao.saveUserLog(userLog);
					
					if (context instanceof ChatActivity){
						ChatActivity ca = (ChatActivity) context;
                        Intent intent = new Intent(context, BaiduMapActivity.class);
                        // The chosen location returns to ChatActivity's onActivityResult under
                        // request code 4.
                        ca.startActivityForResult(intent, 4);
					}
					
					break;
				case R.drawable.chat_video_selector://视频
					userLog = new UserLog("210013", "视频消息添加", 
							cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""),
							cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""),
							DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(),
							"1", null, null, "4");
					userLogDao.saveUserLog(userLog);
					
					if (context instanceof ChatActivity) {
						ChatActivity ca = (ChatActivity) context;
						Intent intent = new Intent(context, ImageGridActivity.class);
						// The chosen video returns to ChatActivity's onActivityResult under
						// request code 23.
						ca.startActivityForResult(intent, 23);
					}
					
					break;
				case R.drawable.chat_file_selector://文件
					userLog = new UserLog("210014", "文件消息添加", 
							cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""),
							cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""),
							DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(),
							"1", null, null, "4");
					userLogDao.saveUserLog(userLog);
					
					if (context instanceof ChatActivity) {
						ChatActivity ca = (ChatActivity) context;
						ca.selectFileFromLocal();
					}
					break;
				
				case R.drawable.chat_metting_normal:
					Intent intent = new Intent(context, MeetingAddActivity.class);
					// Participants are attached only when the list is non-null and non-empty; the
					// cast needs the concrete list to be Serializable.
					if (cp_parts != null && !cp_parts.isEmpty()) {
						intent.putExtra("cp_parts", (Serializable) cp_parts);
					}
					context.startActivity(intent);
					break;
				case R.drawable.chat_vote_normal:
					Intent intentVote = new Intent(context,VoteReleaseActivity.class);
					if(cp_parts != null && !cp_parts.isEmpty()) {
						intentVote.putExtra("cp_parts", (Serializable)cp_parts);
					}
					context.startActivity(intentVote);
					break;
				case R.drawable.chat_event_normal:
					Intent intentEvent = new Intent(context,EventReleaseActivity.class);
					if(cp_parts != null && !cp_parts.isEmpty()) {
						intentEvent.putExtra("cp_parts", (Serializable)cp_parts);
					}
					context.startActivity(intentEvent);
					break;
					
				// Either of these two resource values opens the task screen, passing the login
				// contact and the participant list when each is present.
				case R.drawable.launch_task://发布任务
				case R.id.btn_task_chat:
					Intent taskintent = new Intent(context,TaskNewActivity.class);
					if(cp_login != null) {
						taskintent.putExtra("cp_response", cp_login);
					}
					if(cp_parts != null && !cp_parts.isEmpty()) {
						taskintent.putExtra("cp_parts", (Serializable)cp_parts);
					}
					context.startActivity(taskintent);
					break;
				case R.drawable.launch_sale:
					Intent businitent = new Intent(context,AddConfigurationActivity.class);
					if(cp_parts != null && !cp_parts.isEmpty()) {
						businitent.putExtra("cp_parts", (Serializable)cp_parts);
					}
					context.startActivity(businitent);
					break;
					
				// Any other icon makes the tap do nothing.
				default:
					break;
				}
			}
		});
		
		return convertView;
	}
}
