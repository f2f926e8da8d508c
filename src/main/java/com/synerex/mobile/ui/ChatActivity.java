/*
 * Runs a one-to-one or group chat screen over the chat SDK conversation keyed by toChatUsername.
 * onCreate reads the extras for the chatType, sets the title, and wires sending and the attachment
 * grid. For groups it also wires the group-details link and the mute state. Outgoing messages pass
 * through sendMessage, which adds sender and group attributes. Incoming ones reach onEvent while
 * the screen is between onResume and onStop. Pickers started for a result come back to
 * onActivityResult, which turns each result into an image, file, location or video message.
 * MessageAdapter reads the conversation list directly, so refreshing only needs a notify and a
 * scroll.
 */
package com.synerex.mobile.ui;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.FileMessageBody;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.LocationMessageBody;
import com.easemob.chat.MessageBody;
import com.easemob.chat.NormalFileMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VideoMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.synerex.mobile.R;
import com.synerex.mobile.adapter.BusinessChatAdapter;
import com.synerex.mobile.constant.IHandlerParams;
import com.synerex.mobile.entity.ChatBusinesstype;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.entity.ImageEntity;
import com.synerex.mobile.entity.OrganGroupMember;
import com.synerex.mobile.task.ChatLoadImageTask;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.CommonData;
import com.synerex.mobile.util.Util;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单聊/群聊页面 (chatType 1: userId, name; chatType 2: groupId, groupId_local, groupHeads, canSpeak)
 */
public class ChatActivity extends HuanxinBaseActivity implements EMEventListener {
	/**
	 * Set in onCreate and cleared in onDestroy only if it still points at this instance, so
	 * destroying an older screen does not wipe a newer screen's reference.
	 */
	public static ChatActivity activityInstance;
	/**
	 * Request codes that onActivityResult switches on to decide which kind of message to build
	 * from the returned data.
	 */
	private static final int REQUEST_CODE_CAMERA = 1, REQUEST_CODE_LOCAL = 2, REQUEST_CODE_SELECT_FILE = 3, REQUEST_CODE_MAP = 4, REQUEST_CODE_GROUP_DETAIL = 5, REQUEST_CODE_SELECT_VIDEO = 23;
	/**
	 * Parallel to BUSINESS_NAMES: index i gives the icon and label of grid entry i, whose type id
	 * is i + 1. For example, "拍照" at index 0 gets id 1 and "商机" at index 9 gets id 10. Both arrays
	 * must keep the same length and order.
	 */
	private static final int[] BUSINESS_ICONS = { R.drawable.chat_takepic_normal, R.drawable.chat_image_normal, R.drawable.chat_location_selector, R.drawable.chat_video_selector, R.drawable.chat_file_selector, R.drawable.chat_metting_normal, R.drawable.chat_vote_normal, R.drawable.chat_event_normal, R.drawable.launch_task, R.drawable.launch_sale };
	private static final String[] BUSINESS_NAMES = { "拍照", "图片", "位置", "视频", "文件", "会议", "投票", "活动", "任务", "商机" };
	/**
	 * 1 means one-to-one chat, and any other value is handled as a group chat. It defaults to 1
	 * when the extra is missing.
	 */
	private int chatType;
	/**
	 * In a group chat, toChatUsername holds the chat SDK group id. groupId_local is the id sent to
	 * the app server and attached to messages. canSpeak "1" turns muting on.
	 */
	private String toChatUsername, groupId_local, groupHeads, canSpeak;
	private EMConversation conversation;
	private ListView listView;
	private EditText mEditTextContent;
	private MessageAdapter adapter;
	private File cameraFile;
	private ContactPeople cp_login;
	/**
	 * One map for the whole screen, handed to every image-loading task that getView starts.
	 */
	private final Map<String, ImageEntity> imageMap = new LinkedHashMap<String, ImageEntity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		activityInstance = this;
		// cp_login stays null when no login is cached. Later uses check for null before reading
		// it.
		if (Util.webUtil.isExistDataCache(CommonData.SAVE_LOGIN_USER_DATA))
			cp_login = (ContactPeople) Util.webUtil.readObject(CommonData.SAVE_LOGIN_USER_DATA);
		chatType = getIntent().getIntExtra("chatType", 1);
		TextView title = (TextView) findViewById(R.id.name);
		mEditTextContent = (EditText) findViewById(R.id.et_sendmessage);
		if (chatType == 1) {
			toChatUsername = getIntent().getStringExtra("userId");
			String name = getIntent().getStringExtra("name");
			title.setText(name != null ? name : toChatUsername);
		} else {
			toChatUsername = getIntent().getStringExtra("groupId");
			groupId_local = getIntent().getStringExtra("groupId_local");
			groupHeads = getIntent().getStringExtra("groupHeads");
			canSpeak = getIntent().getStringExtra("canSpeak");
			EMGroup group = EMGroupManager.getInstance().getGroup(toChatUsername);
			if (group != null)
				title.setText(group.getGroupName());
			View toGroup = findViewById(R.id.container_to_group);
			toGroup.setVisibility(View.VISIBLE);
			toGroup.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(ChatActivity.this, GroupDetailsActivity.class);
					intent.putExtra("groupId", toChatUsername);
					intent.putExtra("groupId_local", groupId_local);
					intent.putExtra("canSpeak", canSpeak);
					startActivityForResult(intent, REQUEST_CODE_GROUP_DETAIL);
				}
			});
			// Must run after mEditTextContent is looked up, since it enables or disables that
			// field.
			setSpeakState();
		}
		conversation = EMChatManager.getInstance().getConversation(toChatUsername);
		// Opening the chat clears the conversation's unread count. onEvent does the same for
		// messages that arrive while the screen is open.
		conversation.resetUnreadMsgCount();
		listView = (ListView) findViewById(R.id.list);
		adapter = new MessageAdapter();
		listView.setAdapter(adapter);
		// Scrolls to the last message. With an empty conversation the index is -1.
		listView.setSelection(adapter.getCount() - 1);
		findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String s = mEditTextContent.getText().toString();
				// Whitespace-only input is ignored, but non-empty text is sent exactly as typed,
				// untrimmed.
				if (s.trim().length() > 0) {
					sendMessage(EMMessage.Type.TXT, new TextMessageBody(s));
					mEditTextContent.setText("");
				}
			}
		});
		List<ChatBusinesstype> types = new ArrayList<ChatBusinesstype>();
		for (int i = 0; i < BUSINESS_ICONS.length; i++) {
			ChatBusinesstype t = new ChatBusinesstype();
			t.setBusinessType_iv(BUSINESS_ICONS[i]);
			t.setBusinessType_resId(i + 1);
			t.setBusinessTypeName(BUSINESS_NAMES[i]);
			types.add(t);
		}
		final GridView grid = (GridView) findViewById(R.id.gridview);
		final List<ContactPeople> members = new ArrayList<ContactPeople>();
		// Group chats get an adapter that also holds the login user and the members list.
		// loadMembers fills that same list object later, so members show up without rebuilding the
		// adapter.
		grid.setAdapter(chatType == 1 ? new BusinessChatAdapter(this, 0, types) : new BusinessChatAdapter(this, 0, types, cp_login, members));
		if (chatType == 2 && groupId_local != null)
			loadMembers(members);
		findViewById(R.id.btn_more).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				grid.setVisibility(grid.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			}
		});
		// Setting RESULT_OK up front gives the starting screen an OK result however this screen is
		// left.
		setResult(RESULT_OK);
	}

	/** 群成员(除自己外)作为会议、投票、活动、任务、商机的参与人 */
	private void loadMembers(final List<ContactPeople> members) {
		// The date as eight digits (yyyyMMdd). It is sent Base64-encoded, and the sign is Base64
		// of the MD5 of the fixed prefix plus this same string, so both fields must use one value.
		String timestamp = new SimpleDateFormat("yyyyMMdd").format(new Date());
		JSONObject paramJson = new JSONObject();
		try {
			paramJson.put("timestamp", Base64Utils.encode(timestamp.getBytes()));
			paramJson.put("sign", Base64Utils.encode(Util.md5("server" + timestamp).getBytes()));
			paramJson.put("service_Type", "SearchService");
			paramJson.put("service_Method", "searchGroupUserList");
			paramJson.put("id", cp_login != null ? cp_login.getUserId() : "");
			paramJson.put("groupId", groupId_local);
		} catch (JSONException e) {
		}
		// Runs when OrganGroupMember delivers a result. Only what == 2 with non-null records adds
		// anything, and the login user is skipped by comparing user ids.
		new OrganGroupMember(new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 2 && ((OrganGroupMember) msg.obj).getRecords() != null)
					for (ContactPeople cp : ((OrganGroupMember) msg.obj).getRecords())
						if (cp_login == null || !cp.getUserId().equals(cp_login.getUserId()))
							members.add(cp);
			}
		}).getData(paramJson, 1, 0);
	}

	/** 禁言时只有群主可以输入 */
	private void setSpeakState() {
		EMGroup group = EMGroupManager.getInstance().getGroup(toChatUsername);
		// Muted only when canSpeak is "1" and the current user is not the group owner. Owner A
		// with current user B is muted, and owner A with current user A can type. An unknown group
		// (null) also counts as muted.
		boolean mute = "1".equals(canSpeak) && (group == null || !group.getOwner().equals(EMChatManager.getInstance().getCurrentUser()));
		mEditTextContent.setEnabled(!mute);
		findViewById(R.id.btn_send).setEnabled(!mute);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered for new-message events only while the screen is in front, and unregistered in
		// onStop. Messages that arrive meanwhile are picked up by the refresh that follows.
		EMChatManager.getInstance().registerEventListener(this, new EMNotifierEvent.Event[] { EMNotifierEvent.Event.EventNewMessage });
		refreshUIWithNewMessage();
	}

	@Override
	protected void onStop() {
		EMChatManager.getInstance().unregisterEventListener(this);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (activityInstance == this)
			activityInstance = null;
	}

	@Override
	public void onEvent(EMNotifierEvent event) {
		EMMessage message = (EMMessage) event.getData();
		// A group message is keyed by its recipient (the group id) and a one-to-one message by its
		// sender, so both can be compared with toChatUsername.
		String from = message.getChatType() == EMMessage.ChatType.GroupChat ? message.getTo() : message.getFrom();
		if (toChatUsername.equals(from)) {
			// Events may arrive off the UI thread, so the adapter and list work is posted to it.
			runOnUiThread(new Runnable() {
				public void run() {
					conversation.resetUnreadMsgCount();
					refreshUIWithNewMessage();
				}
			});
		}
	}

	public void refreshUIWithNewMessage() {
		// Guards calls made before onCreate has built the adapter, for example through
		// activityInstance.
		if (adapter == null)
			return;
		adapter.notifyDataSetChanged();
		listView.setSelection(adapter.getCount() - 1);
	}

	private void sendMessage(EMMessage.Type type, MessageBody body) {
		EMMessage message = EMMessage.createSendMessage(type);
		if (chatType == 2) {
			message.setChatType(EMMessage.ChatType.GroupChat);
			EMGroup group = EMGroupManager.getInstance().getGroup(toChatUsername);
			if (group != null)
				message.setAttribute("groupName", group.getGroupName());
			// Each group attribute is attached only when present, so a receiver has to treat every
			// one of them as optional.
			if (groupHeads != null)
				message.setAttribute("allUserHeadId", groupHeads);
			if (groupId_local != null)
				message.setAttribute("groupId", groupId_local);
			if (canSpeak != null)
				message.setAttribute("canSpeak", canSpeak);
		}
		if (cp_login != null) {
			message.setAttribute("name", cp_login.getUserName());
			message.setAttribute("headId", cp_login.getHeadId());
		}
		message.addBody(body);
		// The receiver is the user id in a one-to-one chat, or the chat SDK group id in a group
		// chat.
		message.setReceipt(toChatUsername);
		EMChatManager.getInstance().sendMessage(message, null);
		// Refreshing makes the list, which reads the conversation, show the new message and scroll
		// to it.
		refreshUIWithNewMessage();
	}

	public void selectPicFromCamera() {
		File dir = new File(IHandlerParams.PHOTO_PATH);
		dir.mkdirs();
		// The name is the current user id followed by the time in milliseconds. For example, user
		// "u1" at 1700000000000 ms gives u11700000000000.jpg.
		cameraFile = new File(dir, EMChatManager.getInstance().getCurrentUser() + System.currentTimeMillis() + ".jpg");
		// The camera writes into cameraFile. This field is the only link to onActivityResult,
		// which sends the image only if the file exists.
		startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile)), REQUEST_CODE_CAMERA);
	}

	public void selectPicFromLocal() {
		startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_CODE_LOCAL);
	}

	public void selectFileFromLocal() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("*/*");
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		startActivityForResult(intent, REQUEST_CODE_SELECT_FILE);
	}

	/** 本地文件路径: file:// 或媒体库的 content:// */
	private String getPath(Uri uri) {
		// A file uri gives its path directly. Any other uri is queried for the DATA column, and
		// null comes back when there is no cursor or no first row, which onActivityResult treats
		// as nothing to send.
		if ("file".equals(uri.getScheme()))
			return uri.getPath();
		Cursor c = getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
		if (c == null)
			return null;
		String path = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return path;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Canceled pickers send nothing, whatever the request code.
		if (resultCode != RESULT_OK)
			return;
		String path;
		switch (requestCode) {
		case REQUEST_CODE_CAMERA:
			if (cameraFile != null && cameraFile.exists())
				sendMessage(EMMessage.Type.IMAGE, new ImageMessageBody(cameraFile));
			break;
		case REQUEST_CODE_LOCAL:
			// The path is assigned inside the condition, so the message is built only when the uri
			// resolves to a file path.
			if (data != null && data.getData() != null && (path = getPath(data.getData())) != null)
				sendMessage(EMMessage.Type.IMAGE, new ImageMessageBody(new File(path)));
			break;
		case REQUEST_CODE_SELECT_FILE:
			if (data != null && data.getData() != null && (path = getPath(data.getData())) != null)
				sendMessage(EMMessage.Type.FILE, new NormalFileMessageBody(new File(path)));
			break;
		case REQUEST_CODE_MAP:
			String address = data.getStringExtra("address");
			if (address != null && address.length() > 0)
				sendMessage(EMMessage.Type.LOCATION, new LocationMessageBody(address, data.getDoubleExtra("latitude", 0), data.getDoubleExtra("longitude", 0)));
			break;
		case REQUEST_CODE_SELECT_VIDEO:
			// The video result carries its file path in "path" and its duration in "dur", which
			// defaults to 0.
			sendMessage(EMMessage.Type.VIDEO, new VideoMessageBody(new File(data.getStringExtra("path")), data.getIntExtra("dur", 0)));
			break;
		case REQUEST_CODE_GROUP_DETAIL:
			if (data != null) {
				// groupHeads is kept when the details screen returns none. canSpeak is always
				// replaced, possibly by null, which setSpeakState treats as not muted.
				if (data.getStringExtra("groupUserHeads") != null)
					groupHeads = data.getStringExtra("groupUserHeads");
				canSpeak = data.getStringExtra("canSpeak");
				setSpeakState();
			}
			break;
		}
	}

	/**
	 * Every call reads the conversation's current message list, so there is no local copy to keep
	 * in sync. Positions are indexes into getAllMessages.
	 */
	class MessageAdapter extends BaseAdapter {
		public int getCount() {
			return conversation.getAllMessages().size();
		}

		public EMMessage getItem(int position) {
			return conversation.getAllMessages().get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = View.inflate(ChatActivity.this, R.layout.row_chat_message, null);
			final EMMessage message = getItem(position);
			String name;
			try {
				// Shows the "name" attribute that sendMessage sets. When it is missing the SDK
				// throws, and the raw sender id is shown instead.
				name = message.getStringAttribute("name");
			} catch (EaseMobException e) {
				name = message.getFrom();
			}
			((TextView) convertView.findViewById(R.id.tv_userid)).setText(name);
			TextView content = (TextView) convertView.findViewById(R.id.tv_chatcontent);
			ImageView iv = (ImageView) convertView.findViewById(R.id.iv_sendPicture);
			iv.setVisibility(View.GONE);
			content.setOnClickListener(null);
			MessageBody body = message.getBody();
			if (body instanceof TextMessageBody) {
				content.setText(((TextMessageBody) body).getMessage());
			} else if (body instanceof LocationMessageBody) {
				final LocationMessageBody loc = (LocationMessageBody) body;
				content.setText(loc.getAddress());
				content.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(ChatActivity.this, BaiduMapActivity.class);
						intent.putExtra("latitude", loc.getLatitude());
						intent.putExtra("longitude", loc.getLongitude());
						intent.putExtra("address", loc.getAddress());
						startActivity(intent);
					}
				});
			} else if (body instanceof ImageMessageBody) {
				ImageMessageBody img = (ImageMessageBody) body;
				content.setText("");
				iv.setVisibility(View.VISIBLE);
				// Thumbnail, local and remote urls are all passed along, and the task works out
				// which one to use.
				new ChatLoadImageTask().execute(img.getThumbnailUrl(), img.getLocalUrl(), img.getRemoteUrl(), message.getChatType(), iv, ChatActivity.this, message, imageMap);
			} else if (body instanceof FileMessageBody) {
				content.setText(((FileMessageBody) body).getFileName());
			}
			return convertView;
		}
	}
}
