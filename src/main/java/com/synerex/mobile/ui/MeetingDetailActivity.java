/*
 * Shows one meeting, passed in as a serialized Meeting extra, and lets the user attach documents,
 * post comments, cancel the meeting or start a group chat for its participants. On creation,
 * findView starts MeetingDetailTask and GetFollowRecordTask, whose results fill the header, the
 * document grid and the comment list. Documents are kept in two lists appended in the same order:
 * showdocadapter.photos for display and docList for opening and deleting, so a grid position
 * indexes both. Local files go through UploadImgPostTask, which collects returned ids in
 * attachIdList; AddMeetingFileTask then links those ids to the meeting and triggers a fresh detail
 * load. Each app-server request built here carries a Base64 timestamp and a Base64 MD5 signature
 * made from that same timestamp.
 */
package com.synerex.mobile.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.easemob.util.NetUtils;
import com.synerex.mobile.AppContext;
import com.synerex.mobile.R;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.entity.FollowRecord;
import com.synerex.mobile.entity.Meeting;
import com.synerex.mobile.entity.MessageFile;
import com.synerex.mobile.entity.NativeImage;
import com.synerex.mobile.entity.TaskDoc;
import com.synerex.mobile.json.JsonRpcUtils;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.task.CommitMeetingChatToServer;
import com.synerex.mobile.task.LoadtaskdocTask;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.CalendarUtil;
import com.synerex.mobile.util.CommonData;
import com.synerex.mobile.util.DimenUtil;
import com.synerex.mobile.util.PhoneState;
import com.synerex.mobile.util.PictureUtil;
import com.synerex.mobile.util.StringUtils;
import com.synerex.mobile.util.Util;
import com.synerex.mobile.view.ConfirmDialog;
import com.synerex.mobile.view.EditDialog;
import com.synerex.mobile.view.WaitDialog;

import java.io.File;
import java.io.Serializable;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Camera results arrive with request code 13, the gallery with REQUEST_CODE_IMAGE, the participant
 * picker with SELECT_PEOPLE and the document picker with 70; onActivityResult switches on these
 * values.
 */
public class MeetingDetailActivity extends WrapActivity implements
		View.OnClickListener {
	/**
	 * Holds this activity so inner tasks, dialogs and listeners can use it as their Context.
	 */
	Context context;
	/**
	 * Stays null when the intent has no "Meeting" extra; findView then starts no loads, and the
	 * tasks and handlers below read it without a null check.
	 */
	Meeting meeting;
	private TextView meetingtitle, code, starttime, endtime, address, content,
			creator, meeting_people, tab_document, tab_comment, btn_commit;
	private TextView title;
	TextView rightBtn;
	private GridView show_doc_gridview;
	private LinearLayout tab_document_ll, tab_comment_ll, meeting_bottom_ll,
			btn_take_picture_ll, btn_gallery_ll, btn_document_ll,
			btn_share_ll, btn_group_chat_ll, btn_task_ll, btn_sale_ll,
			btn_copy_meeting_ll, meeting_file_ll, recordlist_ll;
	private EditText comment_et;

	public final int REQUEST_CODE_IMAGE = 19;
	public static final int SELECT_PEOPLE = 20;
	/**
	 * userIds is the comma-joined id string built by fillUserList; groupId is the app server's
	 * group id and imGroupId the chat service's group id, both taken from the detail response or
	 * set when a new chat group is registered.
	 */
	private String userIds = "", groupId, imGroupId;
	/**
	 * Target file of the last camera capture; it is also copied into Util.mCurrentPhotoPath, which
	 * onActivityResult reads when this field is null.
	 */
	private String mCurrentPhotoPath;
	private WaitDialog launchChatDialog;
	private Button btn_more;
	private View tab_document_line, tab_comment_line;
	private String userId, username;

	/**
	 * Taken from the intent, defaulting to true; fillData shows the cancel button only when this
	 * is true.
	 */
	boolean edit = true;
	/**
	 * File ids uploaded or picked but not yet linked to the meeting; AddMeetingFileTask joins them
	 * into one request and empties the list.
	 */
	private ArrayList<String> attachIdList = new ArrayList<String>();
	/**
	 * Participant list; MeetingDetailTask refills it in place, a SELECT_PEOPLE result replaces it,
	 * and the participant screen receives it as "CONTACT".
	 */
	private List<ContactPeople> userList;
	/**
	 * Parallel to showdocadapter.photos: entry i describes grid cell i, which item click and
	 * DeleteMeetingFileTask both rely on; MeetingDetailTask replaces it with the server's file
	 * list.
	 */
	private List<TaskDoc> docList;
	/**
	 * Re-entry guard for the group-chat flow; launchTaskChat sets it on entry, and its failure and
	 * finish paths set it back to false.
	 */
	private boolean isLaunchChat = false;

	private ListView recordlist;
	RecordAdapter adapter;

	/**
	 * Numbers shown in the tab labels; documentCount is overwritten by the server's fileListCount
	 * on each detail load and incremented locally as files are added.
	 */
	int documentCount = 0, contentCount = 0;

	/**
	 * Login id and name are read, and the meeting and edit flag are taken from the intent, before
	 * findView runs, because findView starts the network loads that use them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.meeting_detail);
		context = this;
		userId = cta.sharedPreferences.getString(cta.LOGIN_USER_ID, "");
		username = cta.sharedPreferences
				.getString(cta.LOGIN_USER_USERNAME, "");
		if (getIntent().getSerializableExtra("Meeting") != null) {
			meeting = (Meeting) getIntent().getSerializableExtra("Meeting");
		}

		edit = getIntent().getBooleanExtra("edit", true);

		findView();
	}

	/**
	 * Returns null for a null or empty list; otherwise it appends the cached login user's
	 * ContactPeople to the same list it was given, so the count includes the current user. If that
	 * cache entry is missing, the list comes back unchanged.
	 */
	private List<ContactPeople> getChatUserList(
			List<ContactPeople> selectedContact) {

		if (selectedContact == null || selectedContact.isEmpty()) {
			return null;
		} else {
			if (!Util.webUtil.isExistDataCache(CommonData.SAVE_LOGIN_USER_DATA)) {
				return selectedContact;
			}
			ContactPeople contact = (ContactPeople) Util.webUtil
					.readObject(CommonData.SAVE_LOGIN_USER_DATA);

			selectedContact.add(contact);

			return selectedContact;

		}
	}

	/**
	 * Creates a private group with the chat service on a new thread, because that call blocks. On
	 * success it records the new group id and hands over to LaunchMeetingChat on the UI thread; on
	 * failure it closes the wait dialog, resets isLaunchChat and shows a toast.
	 */
	private void launchChat(final String groupName, final String[] members,
			final String partIds, final String groupHeadsIds) {
		new Thread(new Runnable() {
			public void run() {
				try {
					final EMGroup eg = EMGroupManager.getInstance()
							.createPrivateGroup(groupName, "", members, true);
					// The dialog and AsyncTask.execute must be used from the main thread, so the
					// result is posted back with runOnUiThread.
					runOnUiThread(new Runnable() {
						public void run() {
							imGroupId = eg.getGroupId();
							if (launchChatDialog != null) {
								launchChatDialog.close();
							}
							new LaunchMeetingChat(MeetingDetailActivity.this,
									groupName, partIds, eg.getGroupId(),
									groupHeadsIds, meeting.getObjectId())
									.execute();
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						public void run() {
							if (launchChatDialog != null) {
								launchChatDialog.close();
							}
							isLaunchChat = false;
							Toast.makeText(MeetingDetailActivity.this,
									"注册群组失败，无法发起群聊", Toast.LENGTH_SHORT)
									.show();
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Builds the chat member list from the meeting's participants plus the current user and
	 * requires at least three people. Without a known imGroupId it creates a new group; otherwise
	 * it reuses the group, adding members when the count differs or opening ChatActivity directly
	 * when it matches.
	 */
	private void launchTaskChat() {
		if (isLaunchChat) {
			return;
		} else {
			isLaunchChat = true;
		}

		// Returning here clears the guard again, so a missing meeting leaves the flow ready to
		// retry.
		List<String> members = new ArrayList<String>();
		if (meeting == null) {
			isLaunchChat = false;
			return;
		}
		List<ContactPeople> partList = new ArrayList<ContactPeople>();
		if (meeting.getUserList() != null && !meeting.getUserList().isEmpty()) {
			for (ContactPeople cp : meeting.getUserList()) {

				// The current user is left out here because getChatUserList appends them once from
				// the login cache.
				if (!cp.getUserId().equals(
						cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""))) {
					partList.add(cp);
				}
			}
		}
		String groupName = meeting.getTitle();
		List<ContactPeople> chatUserList = getChatUserList(partList);

		// Worked example: a meeting of three users that includes me gives two others plus me,
		// which is 3 and proceeds; a meeting of two gives 1 + 1 = 2 and is rejected with a toast.
		if (chatUserList == null || chatUserList.size() < 3) {
			Toast.makeText(MeetingDetailActivity.this, "群聊人员少于3人，不能发起群聊",
					Toast.LENGTH_SHORT).show();
			isLaunchChat = false;
			if (launchChatDialog != null) {
				launchChatDialog.close();
			}
			return;

		}
		// All three values come from the same chatUserList: partIds and the member ids are
		// computed relative to the login id, and groupHeadsId is the value passed on to
		// ChatActivity.
		final String partIds = Util.getLocalMembers(chatUserList, cta
				.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
		final String groupHeadsId = Util.getChatGroupHeadsId(chatUserList);

		List<String> membersList = Util.getRegisterHuanxinUserIds(chatUserList,
				cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
		String[] newmembers = membersList.toArray(new String[0]);

		if (TextUtils.isEmpty(imGroupId)) {
			launchChat(groupName, newmembers, partIds, groupHeadsId);

		} else {
			// Looks in the local group cache first and falls back to a server fetch, which is then
			// stored locally; if the fetch throws, group stays null and the branch below creates a
			// new group instead.
			EMGroup group = EMGroupManager.getInstance().getGroup(
					imGroupId);
			if (group == null) {
				try {
					group = EMGroupManager.getInstance()
							.getGroupFromServer(imGroupId);
					EMGroupManager.getInstance().createOrUpdateLocalGroup(
							group);
				} catch (EaseMobException e) {

					e.printStackTrace();
					if (launchChatDialog != null) {
						launchChatDialog.close();
					}
				}
			}
			if (group == null) {
				launchChat(groupName, newmembers, partIds, groupHeadsId);
			} else {
				if (launchChatDialog != null) {
					launchChatDialog.close();
				}
				// Compares the group's member count with the intended list size; for example, a
				// group of 3 and a meeting that now has 4 people including me triggers
				// addMembersToChatGroup.
				if (group.getMembers().size() != chatUserList.size()) {

					addMembersToChatGroup(group, newmembers, groupHeadsId);

				} else {
					// chatType 2 with both group ids and the head ids is what ChatActivity
					// receives; this screen finishes once the chat opens.
					Intent intent = new Intent(MeetingDetailActivity.this,
							ChatActivity.class);
					intent.putExtra("chatType", 2);
					intent.putExtra("groupId", imGroupId);
					intent.putExtra("groupId_local", groupId);
					intent.putExtra("groupHeads", groupHeadsId);
					startActivity(intent);
					isLaunchChat = false;
					finish();
				}
			}
		}
	}

	/**
	 * Runs the membership call on a new thread; on success it opens ChatActivity on the UI thread
	 * and finishes, and on any exception it clears isLaunchChat and finishes without opening the
	 * chat.
	 */
	private void addMembersToChatGroup(final EMGroup group,
			final String[] newmembers, final String groupHeadsId) {
		new Thread(new Runnable() {
			public void run() {
				try {
					// 创建者调用add方法
					if (EMChatManager.getInstance().getCurrentUser()
							.equals(group.getOwner())) {
						EMGroupManager.getInstance().addUsersToGroup(
								group.getGroupId(), newmembers);

					} else {
						// 一般成员调用invite方法
						EMGroupManager.getInstance().inviteUser(
								group.getGroupId(), newmembers, null);

					}

					runOnUiThread(new Runnable() {
						public void run() {

							Intent intent = new Intent(
									MeetingDetailActivity.this,
									ChatActivity.class);
							intent.putExtra("chatType", 2);
							intent.putExtra("groupId", imGroupId);
							intent.putExtra("groupId_local", groupId);
							intent.putExtra("groupHeads", groupHeadsId);
							startActivity(intent);
							isLaunchChat = false;
							finish();
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					isLaunchChat = false;
					finish();
				}
			}
		}).start();
	}

	/**
	 * Binds every view and listener, creates both adapters, and then starts the detail and comment
	 * loads, but only when a meeting exists and a network is available.
	 */
	private void findView() {

		meetingtitle = (TextView) findViewById(R.id.title);
		code = (TextView) findViewById(R.id.code);
		starttime = (TextView) findViewById(R.id.starttime);
		endtime = (TextView) findViewById(R.id.endtime);
		address = (TextView) findViewById(R.id.address);
		content = (TextView) findViewById(R.id.content);
		creator = (TextView) findViewById(R.id.creator);
		meeting_people = (TextView) findViewById(R.id.meeting_people);

		tab_document_ll = (LinearLayout) findViewById(R.id.tab_document_ll);
		tab_document = (TextView) findViewById(R.id.tab_document);
		tab_comment_ll = (LinearLayout) findViewById(R.id.tab_comment_ll);
		tab_comment = (TextView) findViewById(R.id.tab_comment);
		btn_commit = (TextView) findViewById(R.id.btn_commit);

		meeting_bottom_ll = (LinearLayout) findViewById(R.id.meeting_bottom_ll);
		btn_more = (Button) findViewById(R.id.btn_more);

		btn_take_picture_ll = (LinearLayout) findViewById(R.id.btn_take_picture_ll);
		btn_gallery_ll = (LinearLayout) findViewById(R.id.btn_gallery_ll);
		btn_document_ll = (LinearLayout) findViewById(R.id.btn_document_ll);
		btn_share_ll = (LinearLayout) findViewById(R.id.btn_share_ll);
		btn_group_chat_ll = (LinearLayout) findViewById(R.id.btn_group_chat_ll);

		btn_task_ll = (LinearLayout) findViewById(R.id.btn_task_ll);
		btn_sale_ll = (LinearLayout) findViewById(R.id.btn_sale_ll);
		btn_copy_meeting_ll = (LinearLayout) findViewById(R.id.btn_copy_meeting_ll);

		meeting_file_ll = (LinearLayout) findViewById(R.id.meeting_file_ll);
		recordlist_ll = (LinearLayout) findViewById(R.id.recordlist_ll);
		tab_document_line = findViewById(R.id.tab_document_line);
		tab_comment_line = findViewById(R.id.tab_comment_line);

		show_doc_gridview = (GridView) findViewById(R.id.task_attach_gridview);
		// The adapter must exist before any addDocImage call, since that method writes straight
		// into it.
		showdocadapter = new ImageDocAdapter(this);
		show_doc_gridview.setAdapter(showdocadapter);
		show_doc_gridview.setOnItemClickListener(docImageClickItem);

		comment_et = (EditText) findViewById(R.id.comment_et);

		recordlist = (ListView) findViewById(R.id.recordlist_lv);
		adapter = new RecordAdapter();
		recordlist.setAdapter(adapter);
		// A long press offers deletion only for files whose uploader id equals the login user;
		// confirming runs DeleteMeetingFileTask. Returning true consumes the press, so the item
		// click does not also fire.
		show_doc_gridview
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						final LoadedImage loadedImage = showdocadapter.photos
								.get(position);
						if (loadedImage.getFileUserId() != null
								&& loadedImage.getFileUserId()
										.equals(userId)) {
							final ConfirmDialog confirmDialog = new ConfirmDialog(
									context, "提示", "确认要删除该文档吗",
									"确认", "取消");
							confirmDialog.show();
							confirmDialog
									.setClicklistener(new ConfirmDialog.ClickListenerInterface() {

										@Override
										public void doConfirm() {
											new DeleteMeetingFileTask(
													loadedImage).execute();
											confirmDialog.dismiss();
										}

										@Override
										public void doCancel() {
											confirmDialog.cancel();

										}
									});
						}
						return true;
					}
				});

		btn_take_picture_ll.setOnClickListener(this);
		btn_gallery_ll.setOnClickListener(this);
		btn_document_ll.setOnClickListener(this);
		btn_share_ll.setOnClickListener(this);
		btn_group_chat_ll.setOnClickListener(this);

		btn_task_ll.setOnClickListener(this);
		btn_sale_ll.setOnClickListener(this);

		btn_copy_meeting_ll.setOnClickListener(this);

		meeting_people.setOnClickListener(this);
		tab_document_ll.setOnClickListener(this);
		tab_comment_ll.setOnClickListener(this);
		btn_commit.setOnClickListener(this);
		btn_more.setOnClickListener(this);

		// Any focus change on the comment box, gained or lost, hides the bottom action panel.
		comment_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				meeting_bottom_ll.setVisibility(View.GONE);
			}
		});

		if (meeting != null) {
			if (NetUtils.hasNetwork(context)) {

				new MeetingDetailTask().execute();
				new GetFollowRecordTask().execute();
			} else {
				Toast.makeText(context, "请检查网络连接状况", 1500).show();
			}
		}
	}

	/**
	 * Back returns the original launch intent as RESULT_OK before finishing, the same result as
	 * the title-bar back button.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {

			Intent intent = getIntent();
			MeetingDetailActivity.this.setResult(RESULT_OK, intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * true selects the documents tab and false the comments tab; each branch swaps the two label
	 * colours, the underline views and the visible panel.
	 */
	public void switchTabBottom(boolean bool) {
		if (bool) {
			tab_document.setTextColor(getResources().getColor(
					R.color.leaves_approve_color));
			tab_comment.setTextColor(getResources()
					.getColor(R.color.pay_text));
			tab_document_line.setVisibility(View.VISIBLE);
			tab_comment_line.setVisibility(View.INVISIBLE);
			meeting_file_ll.setVisibility(View.VISIBLE);
			recordlist_ll.setVisibility(View.GONE);
		} else {
			tab_comment.setTextColor(getResources().getColor(
					R.color.leaves_approve_color));
			tab_document.setTextColor(getResources()
					.getColor(R.color.pay_text));
			tab_document_line.setVisibility(View.INVISIBLE);
			tab_comment_line.setVisibility(View.VISIBLE);
			meeting_file_ll.setVisibility(View.GONE);
			recordlist_ll.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Replaces the inherited title-bar content with this screen's title, a back button and a
	 * cancel button. The cancel button acts only when a meeting is loaded and its start time is
	 * still ahead.
	 */
	@Override
	protected void initTopMenu() {

		super.initTopMenu();
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		title = (TextView) findViewById(R.id.title_maintitle);
		title.setText("会议详情");

		Button button = addLeftButton();
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = getIntent();
				MeetingDetailActivity.this.setResult(RESULT_OK, intent);
				finish();
			}
		});

		rightBtn = addRightButton();
		rightBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (meeting != null) {
					// isCancleable is checked again at click time, so a meeting that has started
					// since the screen loaded gets a toast instead of the dialog.
					if (isCancleable()) {
						final ConfirmDialog dialog = new ConfirmDialog(context,
								"提示", "确认要取消会议", "确认", "取消");

						dialog.show();
						dialog.setClicklistener(new ConfirmDialog.ClickListenerInterface() {

							@Override
							public void doConfirm() {
								if (NetUtils.hasNetwork(context)) {
									new cancleMeetingTask().execute();
								} else {
									Toast.makeText(context, "请检查网络连接状况", Toast.LENGTH_SHORT)
											.show();
								}
								dialog.dismiss();
							}

							@Override
							public void doCancel() {
								dialog.cancel();
							}
						});
					} else {
						Toast.makeText(context, "会议正在进行中,不能取消", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}

	@Override
	public Button addLeftButton() {

		Button backBtn = new Button(this);
		setImageByOriginalSize(backBtn, R.drawable.return_btn_selector,
				leftTitle);
		leftTitle.setPadding(DimenUtil.dip(this, 10), 4, 10, 4);
		leftTitle.addView(backBtn);
		backBtn.setGravity(Gravity.LEFT);

		return backBtn;
	}

	/**
	 * Reuses the base class's tv_finish view as the right button rather than creating a new one.
	 */
	@Override
	public TextView addRightButton() {
		tv_finish.setVisibility(View.VISIBLE);
		tv_finish.setText("取消会议");
		rightTitle.addView(tv_finish);

		return tv_finish;
	}

	/**
	 * Appends each user id followed by a comma, then drops the last character; ids 7 and 9 give
	 * "7,9," and then "7,9". An empty list leaves userIds as it was. The label shows the list
	 * size.
	 */
	private void fillUserList(StringBuilder ids, List<ContactPeople> userLists) {
		for (int i = 0; i < userLists.size(); i++) {
			ContactPeople cp = userLists.get(i);
			ids.append(String.valueOf(cp.getUserId()) + ",");
		}

		if (ids.length() > 0) {
			userIds = ids.substring(0, ids.length() - 1);
		}
		meeting_people.setText(String.valueOf(userLists.size()) + "人");
	}

	/**
	 * Handles only RESULT_OK results; cancelled pickers fall through with no change.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {

			switch (requestCode) {
			// Camera result: the photo is compressed to 480×800 before upload, so the size check
			// applies to the compressed file.
			case 13: {

				// The static copy in Util is used when the field is null.
				if (mCurrentPhotoPath == null) {
					mCurrentPhotoPath = Util.mCurrentPhotoPath;
				}
				if (mCurrentPhotoPath == null) {
					break;
				}
				File f = new File(mCurrentPhotoPath);
				if (!f.exists()) {
					break;
				}
				NativeImage nativeImage = PictureUtil.compressImage(480, 800, f);
				File uploadFile = new File(nativeImage.getFilepath());

				// Integer division in MiB: 21,000,000 bytes / 1,048,576 = 20, which passes, so
				// files are refused only from 21 MiB up.
				if (uploadFile.length() / (1024 * 1024) > 20) {
					Toast.makeText(context,
							"该文件大小超过20M，请重新选择!",
							Toast.LENGTH_LONG).show();
					break;
				}
				if (uploadFile.length() / (1024 * 1024) <= 20) {

					LoadedImage imageupload = new LoadedImage(
							uploadFile.getName());
					imageupload.setFileName(uploadFile.getName());
					imageupload.setUsername(username);
					DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					Date date_now = new Date();
					String currentNowTime = df.format(date_now);
					imageupload.setCreatetime(currentNowTime);
					// Sizes are stored as whole kilobytes in text form, the unit
					// ImageDocAdapter.getView expects.
					imageupload.setSizeNum(String.valueOf(uploadFile.length()
							/ 1024));
					imageupload.setFileUserId(userId);

					// The grid entry and the TaskDoc are added in the same step so both lists keep
					// the same positions.
					addDocImage(imageupload);

					// The uncompressed capture is deleted; the upload uses the compressed copy.
					if (f.exists()) {
						f.delete();
					}

					TaskDoc doc1 = new TaskDoc();
					doc1.setFile(uploadFile);
					doc1.setDocUserId(userId);

					if (docList == null) {
						docList = new ArrayList<TaskDoc>();
					}

					switchTabBottom(true);
					docList.add(doc1);
					documentCount++;

					tab_document.setText("文档" + documentCount);

					uploadFileToTask(uploadFile);
				}
				break;
			}

			// 选择图片
			case REQUEST_CODE_IMAGE: {
				if (data != null) {

					Uri selectedImage = data.getData();
					if (selectedImage != null) {
						sendPicByUri(selectedImage);
					}
				}
			}
				break;

			// A null list resets the label to zero and stops; an empty list also goes on through
			// fillUserList, which again writes a zero count.
			case SELECT_PEOPLE:

				if (data != null) {
					userList = (ArrayList<ContactPeople>) data
							.getSerializableExtra("listContacts");
					if (userList == null) {
						userIds = "";
						meeting_people.setText("0" + "人");
						break;
					}
					if (userList.isEmpty()) {
						userIds = "";
						meeting_people.setText("0" + "人");
					}

					StringBuilder ids = new StringBuilder();

					fillUserList(ids, userList);
				}
				break;

			// Documents from SelectDocumentPersonActivity already have server file ids, so they
			// skip the upload and go straight into attachIdList for AddMeetingFileTask.
			case 70:
				Bundle bundle = data.getExtras();
				List<MessageFile> messageFiles = (List<MessageFile>) bundle
						.getSerializable("messageFiles");

				if (docList == null) {
					docList = new ArrayList<TaskDoc>();
				}
				if (attachIdList == null) {
					attachIdList = new ArrayList<String>();
				}
				if (messageFiles == null) {
					tab_document.setText("文档" + documentCount);
					break;
				}
				// The count is raised by the whole batch before the entries are added one by one.
				documentCount += messageFiles.size();
				tab_document.setText("文档" + documentCount);
				for (int i = 0; i < messageFiles.size(); i++) {
					MessageFile messageFile = messageFiles.get(i);
					LoadedImage imagePerson = new LoadedImage();
					imagePerson.setFileid(messageFile.getFileId());
					imagePerson.setFileName((messageFile.getFilename()));
					imagePerson.setFileUserId(userId);
					imagePerson.setUsername(username);
					imagePerson.setSizeNum(messageFile.getSizeNum());

					addDocImage(imagePerson);

					TaskDoc doc = new TaskDoc();
					doc.setDocId(messageFile.getFileId());
					doc.setDocName(messageFile.getFilename());
					doc.setDocUserId(userId);
					doc.setSizeNum(messageFile.getSizeNum());
					doc.setFile_Type(messageFile.getFileType());
					doc.setDocDate(messageFile.getCreateTime());
					docList.add(doc);

					attachIdList.add(messageFile.getFileId());

				}

				switchTabBottom(true);
				new AddMeetingFileTask().execute();
				break;
			default:
				break;
			}

		}
	}

	/**
	 * Dispatches clicks for the panel toggle, participant list, tabs, comment submit and the
	 * bottom-panel actions.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_more:
			if (meeting_bottom_ll.getVisibility() == View.VISIBLE) {
				meeting_bottom_ll.setVisibility(View.GONE);
			} else {
				meeting_bottom_ll.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.meeting_people:
			// Opens the participant screen read-only with the current list; its reply comes back
			// as SELECT_PEOPLE.
			Intent i = new Intent(context, CalendarShareActivity.class);
			i.putExtra("from", "2");
			i.putExtra("CONTACT", (Serializable) userList);
			i.putExtra("Meeting", meeting);
			i.putExtra("edit", false);
			startActivityForResult(i, SELECT_PEOPLE);
			break;
		case R.id.tab_document_ll:
			switchTabBottom(true);
			break;
		case R.id.tab_comment_ll:
			switchTabBottom(false);
			break;
		case R.id.btn_commit:
			if (meeting != null) {
				commitRecord();
			}
			break;
		case R.id.btn_take_picture_ll:
			takePhoto();
			break;
		case R.id.btn_gallery_ll:
			selectPicFromLocal();
			break;
		case R.id.btn_document_ll: {

			// Opens the document picker with LIMIT set to "no"; picked files return under request
			// code 70.
			Intent intent = new Intent(context,
					SelectDocumentPersonActivity.class);
			Bundle databundle = new Bundle();
			databundle.putString("LIMIT", "no");
			intent.putExtras(databundle);
			startActivityForResult(intent, 70);
			break;
		}

		// After confirmation and a network check, the wait dialog is shown first and then closed
		// on each exit path of launchTaskChat.
		case R.id.btn_group_chat_ll: {
			android.app.AlertDialog alertDlg = new android.app.AlertDialog.Builder(this)
					.setTitle("提示").setMessage("确认要发起群聊？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (NetUtils.hasNetwork(MeetingDetailActivity.this)) {
								if (launchChatDialog == null) {
									launchChatDialog = new WaitDialog(
											MeetingDetailActivity.this);
									launchChatDialog.setText("正在发起群聊...");
								}
								launchChatDialog.show();
								launchTaskChat();
							} else {
								new android.app.AlertDialog.Builder(
										MeetingDetailActivity.this)
										.setMessage("网络未连接，请检查网络是否连接！")
										.setPositiveButton("OK",
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int id) {
														dialog.cancel();
													}
												}).show();
							}
						}
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();

						}
					}).create();
			alertDlg.show();
			break;
		}
		// Opens task creation only when the login user is cached; the participants are passed
		// without the current user as cp_parts.
		case R.id.btn_task_ll: {
			Intent intent_go = new Intent(this, TaskNewActivity.class);
			if (Util.webUtil.isExistDataCache(CommonData.SAVE_LOGIN_USER_DATA)) {
				ContactPeople contact = (ContactPeople) Util.webUtil
						.readObject(CommonData.SAVE_LOGIN_USER_DATA);

				intent_go.putExtra("cp_response", contact);
				List<ContactPeople> cp_parts = new ArrayList<ContactPeople>();
				// Assumes getUserList() is non-null once a meeting exists.
				if (meeting != null && !(meeting.getUserList().isEmpty())) {
					for (ContactPeople cp : meeting.getUserList()) {
						if (!cp.getUserId().equals(
								cta.sharedPreferences.getString(
										cta.LOGIN_USER_ID, ""))) {
							cp_parts.add(cp);
						}
					}
					intent_go.putExtra("cp_parts", (Serializable) cp_parts);
				}

				intent_go.putExtra("Meeting", meeting);
				startActivity(intent_go);
			}

			break;
		}
		// Same participant filtering as task creation, but without requiring the login cache.
		case R.id.btn_sale_ll: {
			Intent intent_go = new Intent(this, AddConfigurationActivity.class);
			if (meeting != null && !(meeting.getUserList().isEmpty())) {
				List<ContactPeople> cp_parts = new ArrayList<ContactPeople>();
				for (ContactPeople cp : meeting.getUserList()) {
					if (!cp.getUserId().equals(
							cta.sharedPreferences.getString(cta.LOGIN_USER_ID,
									""))) {
						cp_parts.add(cp);
					}
				}
				intent_go.putExtra("cp_parts", (Serializable) cp_parts);
			}
			intent_go.putExtra("Meeting", meeting);
			startActivity(intent_go);
			break;
		}
		case R.id.btn_copy_meeting_ll: {
			Intent intent_go = new Intent(this, MeetingAddActivity.class);
			if (meeting != null) {
				// This screen passes the meeting under the lowercase "meeting" key, unlike the
				// "Meeting" key it reads itself.
				intent_go.putExtra("meeting", meeting);
			}

			startActivity(intent_go);

			break;
		}

		default:
			break;
		}
	}

	/**
	 * Creates the target file first so its path can be kept in both the field and Util before the
	 * camera starts; any exception only logs and no camera opens.
	 */
	private void takePhoto() {

		Intent takePictureIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);

		try {

			File f = Util.createCameraImageFile();
			mCurrentPhotoPath = f.getAbsolutePath();

			takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(f));
			Util.mCurrentPhotoPath = mCurrentPhotoPath;
			startActivityForResult(takePictureIntent, 13);
		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	// 选择本地图片
	public void selectPicFromLocal() {
		Intent intent;
		// Below API 19 a generic image GET_CONTENT chooser is used; from 19 on, a PICK on external
		// media images. Both answer with REQUEST_CODE_IMAGE.
		if (Build.VERSION.SDK_INT < 19) {
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
		} else {
			intent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		}
		startActivityForResult(intent, REQUEST_CODE_IMAGE);
	}

	/**
	 * Resolves a picked image to a file and then follows the same bookkeeping as a camera capture,
	 * but without compression: size check, grid entry, docList entry, count, tab switch and
	 * upload.
	 */
	@SuppressWarnings("deprecation")
	private void sendPicByUri(Uri selectedImage) {
		// A content URI is resolved through its DATA column to a file path; when the query returns
		// no cursor, the URI path itself is used as the file path in the else branch.
		Cursor cursor = getContentResolver().query(selectedImage, null, null,
				null, null);
		if (cursor != null) {
			cursor.moveToFirst();
			int columnIndex = cursor
					.getColumnIndex(MediaStore.Images.Media.DATA);
			String picturePath = cursor.getString(columnIndex);
			cursor.close();

			// The literal text "null" is treated the same as a missing path.
			if (picturePath == null || picturePath.equals("null")) {
				Toast toast = Toast.makeText(this, "找不到图片", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}
			File file = new File(picturePath);
			// Same whole-MiB limit as the camera path: up to 20.99 MiB passes.
			if (file.length() / (1024 * 1024) > 20) {
				Toast.makeText(context,
						"该文件大小超过20M，请重新选择!",
						Toast.LENGTH_LONG).show();
				return;
			}
			if (file.length() / (1024 * 1024) <= 20) {

				LoadedImage image = new LoadedImage(file.getName());
				image.setUsername(username);
				DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date date_now = new Date();
				String currentNowTime = df.format(date_now);
				image.setCreatetime(currentNowTime);
				image.setSizeNum(String.valueOf(file.length() / 1024));
				image.setFileUserId(userId);
				image.setUsername(username);
				addDocImage(image);

				TaskDoc doc1 = new TaskDoc();
				doc1.setFile(file);
				doc1.setDocUserId(userId);

				if (docList == null) {
					docList = new ArrayList<TaskDoc>();
				}
				documentCount++;
				tab_document.setText("文档" + documentCount);
				docList.add(doc1);

				switchTabBottom(true);
				uploadFileToTask(file);
			}

		} else {

			// Fallback for URIs the resolver cannot query; the file must exist on disk.
			File file = new File(selectedImage.getPath());
			if (!file.exists()) {
				Toast toast = Toast.makeText(this, "找不到图片", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();

				return;

			}
			if (file.length() / (1024 * 1024) > 20) {
				Toast.makeText(context,
						"该文件大小超过20M，请重新选择!",
						Toast.LENGTH_LONG).show();
				return;
			}
			if (file.length() / (1024 * 1024) <= 20) {
				LoadedImage image = new LoadedImage(file.getName());
				image.setUsername(username);
				DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date date_now = new Date();
				String currentNowTime = df.format(date_now);
				image.setCreatetime(currentNowTime);
				image.setSizeNum(String.valueOf(file.length() / 1024));
				image.setFileUserId(userId);
				image.setUsername(username);
				addDocImage(image);

				TaskDoc doc1 = new TaskDoc();
				doc1.setDocUserId(userId);
				doc1.setFile(file);

				if (docList == null) {
					docList = new ArrayList<TaskDoc>();
				}
				docList.add(doc1);

				documentCount++;
				tab_document.setText("文档" + documentCount);

				switchTabBottom(true);

				uploadFileToTask(file);
			}

		}

	}

	/**
	 * Accepts any number of entries, appending each to the grid adapter and refreshing it.
	 */
	private void addDocImage(LoadedImage... value) {
		for (LoadedImage image : value) {
			showdocadapter.addPhoto(image);

			showdocadapter.notifyDataSetChanged();
		}

	}

	/*
	 * 点击图片后的相应动作
	 */
	private AdapterView.OnItemClickListener docImageClickItem = new AdapterView.OnItemClickListener() {

		// Grid position indexes docList because both are appended in step. Server files, which
		// have a doc id, are fetched through LoadtaskdocTask; local ones are opened straight from
		// their File.
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// position + 1 <= size is the same as position < size, so clicks beyond docList are
			// ignored.
			if (position + 1 <= docList.size()) {

				TaskDoc td = docList.get(position);
				String userId = cta.sharedPreferences.getString(
						cta.LOGIN_USER_ID, "");

				if (td.getDocId() != null) {

					new LoadtaskdocTask(context, td, userId).execute();

				} else {

					Util.openFile(MeetingDetailActivity.this, td.getFile());
				}

			}
		}

	};

	private ImageDocAdapter showdocadapter;

	/**
	 * Grid adapter over LoadedImage entries. Its photos list is also read and edited directly by
	 * the long-press handler and DeleteMeetingFileTask.
	 */
	class ImageDocAdapter extends BaseAdapter {

		private ArrayList<LoadedImage> photos = new ArrayList<LoadedImage>();
		private Context mContext;

		public ImageDocAdapter(Context context) {
			mContext = context;
		}

		public void clearData() {
			photos.clear();
		}

		public void addPhoto(LoadedImage photo) {
			photos.add(photo);
		}

		public int getCount() {
			return photos.size();
		}

		public Object getItem(int position) {
			return photos.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses the row's ViewHolder when a recycled view is given, then fills name, date,
		 * uploader, size and icon.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.taskdoc_list_item, null);
				holder = new ViewHolder();
				holder.show_photo = (ImageView) convertView
						.findViewById(R.id.task_file_iv);
				holder.task_file_tv = (TextView) convertView
						.findViewById(R.id.task_file_tv);
				holder.task_file_createday = (TextView) convertView
						.findViewById(R.id.task_file_createday);
				holder.task_file_from_user = (TextView) convertView
						.findViewById(R.id.task_file_from_user);
				holder.task_file_size_tv = (TextView) convertView
						.findViewById(R.id.task_file_size_tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.show_photo.setScaleType(ImageView.ScaleType.CENTER);

			final LoadedImage loadImage = (LoadedImage) getItem(position);

			holder.task_file_tv.setText(loadImage.getFileName());
			holder.task_file_createday.setText(loadImage.getCreatetime());

			holder.task_file_from_user.setText(loadImage.getUsername());

			// Size text is kilobytes: below 1000 it shows K, otherwise it is divided by 1024 and
			// shown as M, so "999" shows 999.0K and "1536" shows 1.5M. A null size shows 0.0K.
			double size = 0;
			if (loadImage.getSizeNum() != null) {
				size = Double.valueOf(loadImage.getSizeNum());
			}
			if (size < 1000) {
				holder.task_file_size_tv.setText(updateNumber(size) + "K");
			} else {
				holder.task_file_size_tv.setText(updateNumber(size / 1024)
						+ "M");
			}

			// A loaded bitmap wins; otherwise the first matching extension list, checked in this
			// order, picks the icon, with a default icon when none match.
			if (loadImage.getBitmap() != null) {
				holder.show_photo.setImageBitmap(loadImage.getBitmap());
			} else {

				String filename = loadImage.getFileName();

				if (Util.checkEndsWithInStringArray(filename, getResources()
						.getStringArray(R.array.fileEndingImage))) {
					holder.show_photo.setBackgroundResource(R.drawable.png);
				} else if (Util.checkEndsWithInStringArray(filename,
						getResources().getStringArray(R.array.fileEndingAudio))) {
					holder.show_photo
							.setBackgroundResource(R.drawable.play_voice_bottom);
				} else if (Util.checkEndsWithInStringArray(filename,
						getResources().getStringArray(R.array.fileEndingText))) {
					holder.show_photo.setBackgroundResource(R.drawable.txt);
				} else if (Util.checkEndsWithInStringArray(filename,
						getResources().getStringArray(R.array.fileEndingPdf))) {
					holder.show_photo.setBackgroundResource(R.drawable.pdf);
				} else if (Util.checkEndsWithInStringArray(filename,
						getResources().getStringArray(R.array.fileEndingWord))) {
					holder.show_photo.setBackgroundResource(R.drawable.word);
				} else if (Util.checkEndsWithInStringArray(filename,
						getResources().getStringArray(R.array.fileEndingExcel))) {
					holder.show_photo.setBackgroundResource(R.drawable.xls);
				} else if (Util.checkEndsWithInStringArray(filename, mContext
						.getResources().getStringArray(R.array.fileEndingPpt))) {
					holder.show_photo.setBackgroundResource(R.drawable.ppt);
				} else {
					holder.show_photo
							.setBackgroundResource(R.drawable.default_icon);
				}

			}
			return convertView;
		}

		public class ViewHolder {
			public ImageView show_photo;
			public TextView task_file_tv, task_file_createday,
					task_file_from_user, task_file_size_tv;
		}

		/**
		 * Formats to one decimal place, for example 2.36 becomes "2.4".
		 */
		private String updateNumber(double d) {

			DecimalFormat df = new DecimalFormat("0.0");
			return df.format(d);
		}
	}

	/**
	 * Called after a successful detail load; writes the header fields and tab counts. The cancel
	 * button ends up visible only when edit is true, the meeting's creator id equals the login id
	 * and isCancleable() holds.
	 */
	public void fillData() {
		if (edit == true && meeting.getUserId().equals(userId)) {
			rightBtn.setVisibility(View.VISIBLE);
		} else {
			rightBtn.setVisibility(View.GONE);
		}

		tab_document.setText("文档" + documentCount);
		tab_comment.setText("反馈" + contentCount);

		meetingtitle.setText(meeting.getTitle());
		code.setText(meeting.getCode());
		creator.setText(meeting.getUsername());
		starttime.setText(meeting.getStarttime());
		endtime.setText(meeting.getEndtime());
		address.setText(meeting.getAddress());
		content.setText(meeting.getContent());
		// getUserList() is expected to be non-null here; MeetingDetailTask sets it just before
		// calling this.
		meeting_people.setText(String.valueOf(meeting.getUserList().size())
				+ "人");

		if (isCancleable() && edit == true
				&& meeting.getUserId().equals(userId)) {
			rightBtn.setVisibility(View.VISIBLE);
		} else {
			rightBtn.setVisibility(View.GONE);
		}

	}

	/**
	 * Parses the start time as yyyy-MM-dd HH:mm:ss and returns true only when it is strictly in
	 * the future; a start 60,000 ms ahead gives a positive difference and true. An empty or
	 * unparsable time, or one now or past, gives false.
	 */
	public boolean isCancleable() {
		boolean cancleable = false;
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date_now = new Date();
		Date startDate = null;
		if (!(TextUtils.isEmpty(meeting.getStarttime()))) {
			try {
				startDate = df.parse(meeting.getStarttime());
			} catch (ParseException e) {
				e.printStackTrace();
			}

			if (startDate != null
					&& (startDate.getTime() - date_now.getTime()) > 0) {
				cancleable = true;
			}
		}
		return cancleable;

	}

	/**
	 * Builds a comment from the input text, the login id, the meeting id and the cached name and
	 * head, tags it with device type "4", and sends it through UpdateRecordTask once a connection
	 * is confirmed.
	 */
	private void commitRecord() {
		String content = comment_et.getText().toString();
		if (StringUtils.isNullOrEmpty(content)) {
			Toast.makeText(this, "请输入内容", Toast.LENGTH_SHORT).show();
		} else {
			PhoneState ps = new PhoneState(cta);
			if (ps.isConnectedToInternet()) {
				FollowRecord record = new FollowRecord();
				record.setUserId(cta.sharedPreferences.getString(
						cta.LOGIN_USER_ID, ""));
				record.setCustomId(meeting.getObjectId());
				record.setContent(content);
				if (Util.webUtil
						.isExistDataCache(CommonData.SAVE_LOGIN_USER_DATA)) {
					ContactPeople contact = (ContactPeople) Util.webUtil
							.readObject(CommonData.SAVE_LOGIN_USER_DATA);
					record.setUsername(contact.getUserName());
					record.setHeadId(contact.getHeadId());
				}
				record.setDeviceType("4");

				new UpdateRecordTask(record).execute();
			} else {
				Toast.makeText(this, "请检查网络状态是否正常", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	/**
	 * Shows an input dialog limited to 50 characters; the reply is posted as a new comment whose
	 * replyId is the replied record's user id, which UpdateRecordTask sends as "userId".
	 */
	private void replyRecord(final FollowRecord record) {

		EditDialog editDlg = new EditDialog(this);
		editDlg.setProgressParams(-2);
		editDlg.setTitle("回复 " + record.getUsername());
		editDlg.setMaxInputLenth(50);
		editDlg.setLeftListener(new EditDialog.LeftListener() {

			@Override
			public void OnLeftClickListener(String content) {
				if (StringUtils.isNullOrEmpty(content)) {
					Toast.makeText(context, "请输入内容", Toast.LENGTH_SHORT).show();
				} else {
					PhoneState ps = new PhoneState(cta);
					if (ps.isConnectedToInternet()) {
						FollowRecord newRecord = new FollowRecord();
						newRecord.setContent(content);
						newRecord.setCustomId(meeting.getObjectId());
						newRecord.setUserId(cta.sharedPreferences.getString(
								cta.LOGIN_USER_ID, ""));

						if (Util.webUtil
								.isExistDataCache(CommonData.SAVE_LOGIN_USER_DATA)) {

							ContactPeople contact = (ContactPeople) Util.webUtil
									.readObject(CommonData.SAVE_LOGIN_USER_DATA);

							newRecord.setUsername(contact.getUserName());
							newRecord.setHeadId(contact.getHeadId());

						}

						newRecord.setReplyId(record.getUserId());
						newRecord.setReplyname(record.getReplyname());
						newRecord.setDeviceType("4");
						
						new UpdateRecordTask(newRecord).execute();
					} else {
						Toast.makeText(context, "请检查网络状态是否正常", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		editDlg.show();
	}

	/**
	 * Asks for confirmation and, when online, runs DeleteRecordTask; the negative button does
	 * nothing beyond closing the dialog.
	 */
	private void deleteRecord(final FollowRecord record) {

		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
				this);
		builder.setMessage("确定删除该记录？");
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {
						PhoneState ps = new PhoneState(cta);
						if (ps.isConnectedToInternet()) {
							new DeleteRecordTask(record).execute();
						} else {
							Toast.makeText(context, "请检查网络状态是否正常", Toast.LENGTH_SHORT).show();
						}
					}
				});

		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});
		builder.show();
	}

	/**
	 * Appends the signature parameters, the login id and fixed deviceType and netType values to
	 * the upload address, then starts the multipart upload. The signature is the MD5 of a fixed
	 * prefix plus the timestamp, Base64-encoded, and the timestamp itself is sent Base64-encoded
	 * as well.
	 */
	private void uploadFileToTask(File file) {

		String uploadUrl = "http://www.app.example" + "/" + "FileUtils"
				+ "/fileupload!fileupload";
		String formatTimestamp = Util.formatTimeString();
		String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp
				.getBytes());

		String sign_start = "server" + formatTimestamp;
		String signMd5 = Util.md5(sign_start);
		String signBase64 = Base64Utils.encode(signMd5.getBytes());

		uploadUrl += "?timestamp=" + formatTimestamp_base64 + "&sign="
				+ signBase64;
		uploadUrl += "&userId="
				+ cta.sharedPreferences.getString(cta.LOGIN_USER_ID, "")
				+ "&deviceType=4&netType=1";

		new UploadImgPostTask(file).execute(uploadUrl);
	}

	/**
	 * Posts one file as multipart form data and records the returned file id in attachIdList; on
	 * success it starts AddMeetingFileTask to link the id to the meeting.
	 */
	@SuppressLint("NewApi")
	class UploadImgPostTask extends AsyncTask<String, Integer, String> {

		private WaitDialog waitDlg;
		private File file;

		public UploadImgPostTask(File file) {
			this.file = file;
		}

		protected void onPreExecute() {

			if (waitDlg == null) {
				waitDlg = new WaitDialog(MeetingDetailActivity.this);
				waitDlg.setStyle(1);
				waitDlg.setText("正在提交数据");
			}
			waitDlg.show();
		}

		protected String doInBackground(String... params) {
			String status = null;
			DefaultHttpClient httpclient = new DefaultHttpClient();

			httpclient.getParams().setParameter(
					CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
			// Relaxes StrictMode for the thread running doInBackground on API levels above 9.
			if (android.os.Build.VERSION.SDK_INT > 9) {
				StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
						.permitAll().build();
				StrictMode.setThreadPolicy(policy);

			}

			HttpPost httpPost = new HttpPost(params[0]);
			try {
				MyMultipartEntity mpEntity = new MyMultipartEntity(
						HttpMultipartMode.BROWSER_COMPATIBLE, null,
						Charset.forName("UTF-8"));
				// Progress is the percent of file bytes sent: 512 KB of 2048 KB gives 25; it is
				// published together with the raw byte count.
				mpEntity.setProgressListener(new MyMultipartEntity.ProgressListener() {

					@Override
					public void transferred(long num) {
						int progress = (int) ((num * 100) / file.length());
						publishProgress(progress, (int) num);
					}

				});
				mpEntity.addPart("uploadFile", new FileBody(file));

				httpPost.setEntity(mpEntity);
				HttpResponse response = httpclient.execute(httpPost);
				String result = EntityUtils.toString(response.getEntity());
				JSONObject resultJson = new JSONObject(result);
				// The response body must be JSON with a "result" field; the file id is kept only
				// when HTTP status is 200 and result is "0".
				String uploadResult = resultJson.getString("result");

				if (response.getStatusLine().getStatusCode() == 200) {
					if (uploadResult.equals("0")) {

						if (attachIdList == null) {
							attachIdList = new ArrayList<String>();
						}

						attachIdList.add(resultJson.getString("fileId"));
					}

				}

				// Status is "1" whenever attachIdList holds at least one id; any exception above
				// leaves status null, which onPostExecute reports as failure.
				if (attachIdList.size() > 0) {
					status = "1";
				} else {
					status = "0";
				}

			} catch (Exception e) {
				System.out.println(e);
			}
			return status;
		}

		protected void onProgressUpdate(Integer... progress) {
		}

		protected void onPostExecute(String result) {
			if (waitDlg.isShowing()) {
				waitDlg.close();
			}

			if ("1".equals(result)) {
				switchTabBottom(true);
				new AddMeetingFileTask().execute();
			} else {
				Toast.makeText(context,"附件上传失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Registers a newly created chat-service group with the app server, sending the group name and
	 * partIds. On result "0" it stores the server's groupId in the activity, opens ChatActivity,
	 * finishes and runs CommitMeetingChatToServer to tie the chat to this meeting.
	 */
	class LaunchMeetingChat extends AsyncTask<Void, Void, JSONObject> {

		private WaitDialog waitDlg;
		private Activity activity;
		private String groupName;
		private String partIds;
		/**
		 * This field shadows the activity's imGroupId and holds the chat-service id passed in by
		 * launchChat.
		 */
		private String imGroupId;
		private String groupHeadsIds;
		private String objectId;
		/**
		 * Its own AppContext from the application context, used for the login id.
		 */
		private AppContext cta;

		public LaunchMeetingChat(Activity acti, String groupname,
				String partIds, String imGroupId, String groupHeadsIds,
				String objectId) {
			this.activity = acti;
			this.groupName = groupname;
			this.partIds = partIds;
			this.imGroupId = imGroupId;
			this.groupHeadsIds = groupHeadsIds;
			this.objectId = objectId;
			cta = (AppContext) acti.getApplicationContext();
		}

		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			// Unlike the other requests, this one signs a date-only yyyyMMdd timestamp instead of
			// Util.formatTimeString().
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
			String formatTimestamp = dateFormat.format(new Date());

			String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp
					.getBytes());

			String sign_start = "server" + formatTimestamp;
			String signMd5 = Util.md5(sign_start);
			String signBase64 = Base64Utils.encode(signMd5.getBytes());

			JSONObject paramJson = new JSONObject();

			try {
				paramJson.put("timestamp", formatTimestamp_base64);
				paramJson.put("sign", signBase64);
				paramJson.put("service_Type", "UserService");
				paramJson.put("service_Method", "createGroup");
				paramJson.put("id",
						cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
				paramJson.put("groupname", groupName);
				paramJson.put("partIds", partIds);

				try {
					return new JSONObject(ReqServer._postJson(
							"http://www.app.example:12544", paramJson));
				} catch (Exception e) {
					e.printStackTrace();
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;

		}

		/**
		 * Any non-"0" result, a JSON error or a null response falls through to clearing
		 * isLaunchChat and showing a failure toast.
		 */
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);

			if (result != null) {
				try {
					if (result.getString("result").equals("0")) {
						groupId = result.getString("groupId");
						Intent intent = new Intent(activity, ChatActivity.class);
						intent.putExtra("groupId_local", groupId);
						intent.putExtra("chatType", 2);
						intent.putExtra("groupId", imGroupId);
						intent.putExtra("groupHeads", groupHeadsIds);

						activity.startActivity(intent);
						activity.finish();
						CommitMeetingChatToServer commitTask = new CommitMeetingChatToServer(
								cta.sharedPreferences.getString(
										cta.LOGIN_USER_ID, ""), groupId, imGroupId,
								meeting.getObjectId());
						commitTask.execute();
						return;
					}
				} catch (JSONException e) {

				}

			}
			isLaunchChat = false;
			Toast.makeText(activity, "注册群组失败，无法发起群聊",
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Loads the meeting's details and rebuilds the screen's state from them: header fields,
	 * participants, document count, grid and docList; it then calls fillData.
	 */
	private class MeetingDetailTask extends
			AsyncTask<Void, Void, JSONObject> {
		private WaitDialog waitDlg;

		@Override
		protected void onPreExecute() {

			if (waitDlg == null) {
				waitDlg = new WaitDialog(context);
				waitDlg.setStyle(1);
			}
			waitDlg.setText("正在获取数据");
			waitDlg.show();
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(Void... params) {

			String formatTimestamp = Util.formatTimeString();
			String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp
					.getBytes());

			String sign_start = "server" + formatTimestamp;
			String signMd5 = Util.md5(sign_start);
			String signBase64 = Base64Utils.encode(signMd5.getBytes());
			JSONObject paramJson = new JSONObject();

			try {
				paramJson.put("timestamp", formatTimestamp_base64);
				paramJson.put("sign", signBase64);
				paramJson.put("service_Type", "MettingRoomSearchService");
				paramJson.put("service_Method", "detail");
				paramJson.put("id", cta.sharedPreferences.getString(
						cta.LOGIN_USER_ID, ""));
				paramJson.put("objectId", meeting.getObjectId());
				return new JSONObject(ReqServer._postJson(
						"http://www.app.example:12544", paramJson));
			} catch (JSONException e) {

				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (waitDlg.isShowing()) {
				waitDlg.close();
			}
			if (result != null) {
				try {
					if (result.getString("result").equals("0")) {
						// These ids let launchTaskChat reuse the existing chat group rather than
						// create a new one.
						imGroupId = result.getString("imGroupId");
						groupId = result.getString("groupId");
						meeting.setTitle(result.getString("title"));

						meeting.setStarttime(result.getString("startTime"));
						meeting.setEndtime(result.getString("endTime"));
						meeting.setCode(result.getString("num"));
						meeting.setUserId(result.getString("createId"));
						meeting.setUsername(result.getString("username"));
						meeting.setHeadId(result.getString("headId"));
						meeting.setAddress(result.getString("name"));

						meeting.setContent(result.getString("content"));
						meeting.setRoomId(result.getString("roomId"));
						
						JSONArray jsonUserArray = result
								.getJSONArray("userList");
						if (userList == null) {
							userList = new ArrayList<ContactPeople>();
						}
						// The list is cleared and refilled in place, and the same list object is
						// then set on the meeting.
						userList.clear();
						List<JSONObject> docUserList = JsonRpcUtils
								.resolveJsonArray(jsonUserArray);
						for (int j = 0; j < docUserList.size(); j++) {
							JSONObject objUser = docUserList.get(j);
							ContactPeople cp = new ContactPeople();
							cp.setUserId(objUser.getString("userId"));
							cp.setHeadId(objUser.getString("headId"));
							cp.setUserName(objUser.getString("username"));
							userList.add(cp);
						}
						 
						meeting.setUserList(userList);
						
						
						// The tab count comes from the server's fileListCount text, not from the
						// length of fileList.
						documentCount = Integer.valueOf(result
								.getString("fileListCount"));
						JSONArray docJsonArray = result
								.getJSONArray("fileList");

						List<JSONObject> docJsonList = JsonRpcUtils
								.resolveJsonArray(docJsonArray);

						// Clearing the grid and replacing docList before refilling keeps a refresh
						// after AddMeetingFileTask from duplicating entries that were added
						// locally.
						if (showdocadapter != null) {
							showdocadapter.clearData();
						}

						docList = new ArrayList<TaskDoc>();
						for (JSONObject doc : docJsonList) {
							String docId = doc.getString("fileId");
							String docName = doc.getString("filename");
							String fileType = doc.getString("fileType");
							String createTimedoc = doc.getString("createTime");
							String username = doc.getString("username");
							String sizeNum = doc.getString("sizeNum");
							String docUserId = doc.getString("userId");

							TaskDoc doc1 = new TaskDoc();
							doc1.setDocUserId(docUserId);
							doc1.setDocId(docId);
							doc1.setDocName(docName);
							doc1.setFile_Type(fileType);
							doc1.setSizeNum(sizeNum);
							doc1.setCreateTime(createTimedoc);

							LoadedImage image = new LoadedImage(docName);
							image.setUsername(username);
							image.setFileid(docId);
							image.setCreatetime(createTimedoc);
							image.setFileType(fileType);
							image.setSizeNum(sizeNum);
							image.setFileUserId(docUserId);
							addDocImage(image);
							docList.add(doc1);
						}
						meeting.setFile(docList);

						fillData();

					} else if (result.getString("result").equals("1")) {
						Toast.makeText(
								MeetingDetailActivity.this,
								"加载数据失败"
										+ result.getString("result").toString(),
								Toast.LENGTH_SHORT).show();

					}
				} catch (JSONException e) {
					Toast.makeText(MeetingDetailActivity.this, "加载数据失败",
							Toast.LENGTH_SHORT).show();
				}

			} else {
				Toast.makeText(MeetingDetailActivity.this, "result=null",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Loads the first page of comments (startNumber 1, pageSize 100) and returns the server's
	 * result code; a new instance is used for each load, so lists starts out null every time.
	 */
	private class GetFollowRecordTask extends
			AsyncTask<Void, Void, String> {
		private List<FollowRecord> lists;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			try {
				String formatTimestamp = Util.formatTimeString();
				String formatTimestamp_base64 = Base64Utils
						.encode(formatTimestamp.getBytes());
				String sign_start = "server" + formatTimestamp;
				String signMd5 = Util.md5(sign_start);
				String signBase64 = Base64Utils.encode(signMd5.getBytes());
				JSONObject paramJson = new JSONObject();
				paramJson.put("timestamp", formatTimestamp_base64);
				paramJson.put("sign", signBase64);
				paramJson.put("service_Type", "MettingRoomSearchService");
				paramJson.put("service_Method", "comList");
				paramJson.put(
						"id",
						cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
				paramJson.put("objectId", meeting.getObjectId());
				paramJson.put("startNumber", String.valueOf(1));
				paramJson.put("pageSize", String.valueOf(100));
				JSONObject result = new JSONObject(ReqServer._postJson(
						"http://www.app.example:12544", paramJson));
				// A non-"0" code is returned before lists is created.
				if (!"0".equals(result.getString("result"))) {
					return result.getString("result");
				}
				JSONArray mJsonArray = result.getJSONArray("comList");
				List<JSONObject> recordList = JsonRpcUtils
						.resolveJsonArray(mJsonArray);

				if (lists == null) {
					lists = new ArrayList<FollowRecord>();
				}
				for (JSONObject jsonNews : recordList) {
					FollowRecord fr = new FollowRecord();
					fr.setId(jsonNews.getString("comId"));
					fr.setUserId(jsonNews.getString("userId"));
					fr.setHeadId(jsonNews.getString("headId"));
					fr.setUsername(jsonNews.getString("username"));
					fr.setCreateTime(jsonNews.getString("createTime"));
					fr.setContent(jsonNews.getString("content"));
					fr.setDeviceType(jsonNews.getString("deviceType"));
					fr.setReplyId(jsonNews.getString("replyId"));
					fr.setReplyname(jsonNews.getString("replyname"));
					lists.add(fr);
				}
				return result.getString("result");

			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result == null) {
				Log.v("TAG", "==_______result is null");
			} else if ("0".equals(result)) {
				// On "0", lists was created before the loop, so it is non-null here even with no
				// records.
				contentCount = lists.size();
				tab_comment.setText("反馈" + contentCount);
				if (lists == null || lists.isEmpty())
					Toast.makeText(context, "没有跟进记录数据", Toast.LENGTH_SHORT)
							.show();
				else {

					// setLists hands over the task's list itself, so later adapter.remove calls
					// edit that same list.
					adapter.setLists(lists);
					adapter.notifyDataSetChanged();

				}

			} else {
				Toast.makeText(context, "加载数据失败", Toast.LENGTH_SHORT).show();
				Log.v("TAG", "==_______result is " + result);
			}
		}

	}

	/**
	 * List adapter for comment rows. add and remove change the shown list in place; callers must
	 * call notifyDataSetChanged afterwards.
	 */
	private class RecordAdapter extends BaseAdapter {

		private List<FollowRecord> records;

		public RecordAdapter() {
			records = new ArrayList<FollowRecord>();
		}

		public void setLists(List<FollowRecord> records) {
			this.records = records;
		}

		public void add(int position, FollowRecord record) {
			records.add(position, record);
		}

		public void remove(FollowRecord record) {
			records.remove(record);
		}

		@Override
		public int getCount() {

			return records.size();
		}

		@Override
		public FollowRecord getItem(int position) {
			return records.get(position);
		}

		@Override
		public long getItemId(int id) {
			return id;
		}

		/**
		 * Builds or reuses a row and fills avatar, name, time, source client and content from the
		 * record.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			if (convertView == null) {
				holder = new Holder();
				convertView = holder.view;
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			final FollowRecord record = getItem(position);

			if (!StringUtils.isNullOrEmpty(record.getHeadId())) {
				Util.updateImageView(holder.head_icon_iv, record.getHeadId(),
						R.drawable.blank);
			} else {
				holder.head_icon_iv.setImageResource(R.drawable.blank);
			}

			if (!StringUtils.isNullOrEmpty(record.getUsername())) {
				holder.name_tv.setText(record.getUsername());
			}

			// A reply shows the author followed by the replied name in parentheses, replacing the
			// plain name set above.
			if (!StringUtils.isNullOrEmpty(record.getReplyname())) {
				holder.name_tv.setText(record.getUsername() + "("+"回复"
						+ record.getReplyname() + ")");
			}

			// Drops the first five characters, so "yyyy-MM-dd HH:mm:ss" is shown as "MM-dd
			// HH:mm:ss".
			if (!StringUtils.isNullOrEmpty(record.getCreateTime())) {
				holder.time_tv.setText(record.getCreateTime().substring(5,
						record.getCreateTime().length()));
			}

			// Maps device-type codes to client labels: "4" Android, "1" iPhone, "2" iPad, "3" iPad
			// mini, "5" web.
			if (!StringUtils.isNullOrEmpty(record.getDeviceType())) {
				String type = record.getDeviceType();

				
				if ("4".equals(type)) {
					holder.comeForm_tv.setText("来自android客服端");
				} else if ("1".equals(type)) {
					holder.comeForm_tv.setText("来自iphone客服端");
				} else if ("2".equals(type)) {
					holder.comeForm_tv.setText("来自ipad客服端");
				} else if ("5".equals(type)) {
					holder.comeForm_tv.setText("来自WEB客服端");
				} else if ("3".equals(type)) {
					holder.comeForm_tv.setText("来自ipad mini客服端");
				}

			}

			if (!StringUtils.isNullOrEmpty(record.getContent())) {
				holder.content_tv.setText(record.getContent());
			}

			// The delete action is hidden for every row; reply is shown only on comments written
			// by other users.
			if ((cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""))
					.equals(record.getUserId())) {

				holder.delete_tv.setVisibility(View.GONE);
				holder.reply_tv.setVisibility(View.GONE);
						
			} else {
				
			holder.delete_tv.setVisibility(View.GONE);
				holder.reply_tv.setVisibility(View.VISIBLE);
			}

			// The listener is set on each bind so a recycled row replies to the record it now
			// shows.
			holder.reply_tv.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					replyRecord(record);
				}
			});
			return convertView;
		}

		/**
		 * The field initializers run in declaration order: the row is inflated first, and the
		 * lookups that follow find their views in it.
		 */
		class Holder {

			View view = LayoutInflater.from(context).inflate(
					R.layout.custom_record_item, null);

			ImageView head_icon_iv = (ImageView) view
					.findViewById(R.id.head_icon_iv);

			TextView name_tv = (TextView) view.findViewById(R.id.name_tv);

			TextView time_tv = (TextView) view.findViewById(R.id.time_tv);

			TextView comeForm_tv = (TextView) view
					.findViewById(R.id.comeForm_tv);

			TextView content_tv = (TextView) view.findViewById(R.id.content_tv);

			TextView reply_tv = (TextView) view.findViewById(R.id.reply_tv);

			TextView delete_tv = (TextView) view.findViewById(R.id.delete_tv);

		}
	}

	/**
	 * Deletes one comment by its comId, sending the record's user id as "id"; on "0" it removes
	 * the row locally and reloads the list from the server.
	 */
	private class DeleteRecordTask extends
			AsyncTask<Void, Void, String> {
		private WaitDialog waitDlg;
		private FollowRecord record;

		public DeleteRecordTask(FollowRecord record) {
			this.record = record;
		}

		@Override
		protected void onPreExecute() {

			if (waitDlg == null) {
				waitDlg = new WaitDialog(context);
				waitDlg.setStyle(1);
			}
			waitDlg.setText("正在删除数据");
			waitDlg.show();
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(Void... params) {

			String formatTimestamp = Util.formatTimeString();
			String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp
					.getBytes());
			String sign_start = "server" + formatTimestamp;
			String signMd5 = Util.md5(sign_start);
			String signBase64 = Base64Utils.encode(signMd5.getBytes());
			JSONObject paramJson = new JSONObject();

			try {
				paramJson.put("timestamp", formatTimestamp_base64);
				paramJson.put("sign", signBase64);
				paramJson.put("service_Type", "MettingRoomService");
				paramJson.put("service_Method", "commentDelete");
				paramJson.put("id", record.getUserId());
				paramJson.put("comId", record.getId());
				JSONObject result = new JSONObject(ReqServer._postJson(
						"http://www.app.example:12544", paramJson));
				return result.getString("result");
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {

			super.onPostExecute(result);
			if (waitDlg.isShowing()) {
				waitDlg.close();
			}

			if (result == null)
				Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
			else if ("0".equals(result)) {

				Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();

				adapter.remove(record);
				adapter.notifyDataSetChanged();
				new GetFollowRecordTask().execute();

			} else
				Toast.makeText(context, "删除失败" + result, Toast.LENGTH_SHORT)
						.show();
		}
	}

	/**
	 * Posts a new comment or reply. On "0" it stores the returned comId and the device's current
	 * time on the record, clears the input and reloads the comment list.
	 */
	private class UpdateRecordTask extends
			AsyncTask<Void, Void, String> {

		private WaitDialog waitDlg;
		private FollowRecord record;

		public UpdateRecordTask(FollowRecord record) {
			this.record = record;
		}

		@Override
		protected void onPreExecute() {

			if (waitDlg == null) {
				waitDlg = new WaitDialog(context);
				waitDlg.setStyle(1);
			}
			waitDlg.setText("正在提交数据");
			waitDlg.show();
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(Void... params) {

			String formatTimestamp = Util.formatTimeString();
			String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp
					.getBytes());
			String sign_start = "server" + formatTimestamp;
			String signMd5 = Util.md5(sign_start);
			String signBase64 = Base64Utils.encode(signMd5.getBytes());
			JSONObject paramJson = new JSONObject();

			try {
				paramJson.put("timestamp", formatTimestamp_base64);
				paramJson.put("sign", signBase64);
				paramJson.put("service_Type", "MettingRoomService");
				paramJson.put("service_Method", "comment");

				paramJson.put("id", record.getUserId());
				paramJson.put("objectId", meeting.getObjectId());
				paramJson.put("content", record.getContent());
				// "userId" is added only for replies, carrying the user id of the comment being
				// answered.
				if (!StringUtils.isNullOrEmpty(record.getReplyId())) {
					paramJson.put("userId", record.getReplyId());
				}
				paramJson.put("deviceType", record.getDeviceType());
				JSONObject result = new JSONObject(ReqServer._postJson(
						"http://www.app.example:12544", paramJson));

				if ("0".equals(result.getString("result"))) {

					record.setId(result.getString("comId"));

					record.setCreateTime(CalendarUtil.getInstance().dateFormat(
							new Date(), "yyyy-MM-dd HH:mm:ss"));

				}
				return result.getString("result");
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (waitDlg.isShowing()) {
				waitDlg.close();
			}
			if (result == null)
				Toast.makeText(context, "数据提交失败", Toast.LENGTH_SHORT).show();
			else if ("0".equals(result)) {
				comment_et.setText("");				
				Toast.makeText(context, "数据提交成功", Toast.LENGTH_SHORT).show();
				new GetFollowRecordTask().execute();
			} else
				Toast.makeText(context, "数据提交失败" + result, Toast.LENGTH_SHORT)
						.show();

		}

	}

	/**
	 * Links every pending id in attachIdList to the meeting in one request, then triggers a fresh
	 * detail load so the grid shows the server's file list.
	 */
	private class AddMeetingFileTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {

			String formatTimestamp = Util.formatTimeString();
			String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp
					.getBytes());
			String sign_start = "server" + formatTimestamp;
			String signMd5 = Util.md5(sign_start);
			String signBase64 = Base64Utils.encode(signMd5.getBytes());

			JSONObject paramJson = new JSONObject();

			try {
				paramJson.put("timestamp", formatTimestamp_base64);
				paramJson.put("sign", signBase64);
				paramJson.put("service_Type", "MettingRoomService");
				paramJson.put("service_Method", "cfileAdd");
				paramJson.put("id", userId);
				paramJson.put("objectId", meeting.getObjectId());

				// Joins ids with commas, so ["a", "b"] becomes "a,b"; with an empty list no fileId
				// parameter is sent.
				String fileId = null;
				for (String id : attachIdList) {
					if (fileId == null) {
						fileId = id;
					} else {
						fileId += ("," + id);
					}
				}
				// The pending list is emptied before the request is sent, whatever its outcome.
				attachIdList.clear();

				if (fileId != null) {
					paramJson.put("fileId", fileId);

				}

				try {
					JSONObject result = new JSONObject(ReqServer._postJson("http://www.app.example:12544",
							paramJson));
					return result.getString("result");
				} catch (Exception e) {
					e.printStackTrace();
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result == null) {
				Toast.makeText(context, "添加附件失败", Toast.LENGTH_SHORT).show();
			} else if ("0".equals(result)) {

				new MeetingDetailTask().execute();
				Toast.makeText(context, "添加附件成功", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(context, "添加附件失败" + result, Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	/**
	 * Removes one attachment from the meeting by file id; on "0" it removes the matching docList
	 * entry and grid entry.
	 */
	private class DeleteMeetingFileTask extends
			AsyncTask<Void, Void, String> {
		LoadedImage file;

		public DeleteMeetingFileTask(LoadedImage file) {
			this.file = file;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {

			String formatTimestamp = Util.formatTimeString();
			String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp
					.getBytes());
			String sign_start = "server" + formatTimestamp;
			String signMd5 = Util.md5(sign_start);
			String signBase64 = Base64Utils.encode(signMd5.getBytes());

			JSONObject paramJson = new JSONObject();

			try {
				paramJson.put("timestamp", formatTimestamp_base64);
				paramJson.put("sign", signBase64);
				paramJson.put("service_Type", "MettingRoomService");
				paramJson.put("service_Method", "cfileDelete");
				paramJson.put("id", userId);
				paramJson.put("objectId", meeting.getObjectId());
				paramJson.put("fileId", file.getFileid());

				try {
					JSONObject result = new JSONObject(ReqServer._postJson("http://www.app.example:12544",
							paramJson));
					return result.getString("result");
				} catch (Exception e) {
					e.printStackTrace();
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result == null) {
				Toast.makeText(context, "删除附件失败", Toast.LENGTH_SHORT).show();
			} else if ("0".equals(result)) {
				// The grid index is found first and used for docList, because the two lists share
				// positions; the bounds check skips docList when the index is not found or is out
				// of range.
				int index = showdocadapter.photos.indexOf(file);
				if (docList != null && index >= 0 && index < docList.size()) {
					docList.remove(index);
				}
				showdocadapter.photos.remove(file);
				showdocadapter.notifyDataSetChanged();
				Toast.makeText(context, "删除附件成功", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(context, "删除附件失败" + result, Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	/**
	 * Deletes the meeting on the server; on "0" it returns RESULT_OK and finishes, and any other
	 * outcome only shows a toast.
	 */
	private class cancleMeetingTask extends
			AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {

			String formatTimestamp = Util.formatTimeString();
			String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp
					.getBytes());

			String sign_start = "server" + formatTimestamp;
			String signMd5 = Util.md5(sign_start);
			String signBase64 = Base64Utils.encode(signMd5.getBytes());
			JSONObject paramJson = new JSONObject();

			try {
				paramJson.put("timestamp", formatTimestamp_base64);
				paramJson.put("sign", signBase64);
				paramJson.put("service_Type", "MettingRoomService");
				paramJson.put("service_Method", "delete");
				paramJson.put("id", userId);
				paramJson.put("objectId", meeting.getObjectId());

				JSONObject result = new JSONObject(ReqServer._postJson("http://www.app.example:12544",
						paramJson));
				return result.getString("result");
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {

			super.onPostExecute(result);

			if (result == null)
				Toast.makeText(context, "取消会议失败", Toast.LENGTH_SHORT).show();
			else if ("0".equals(result)) {

				Toast.makeText(context, "取消会议成功", Toast.LENGTH_SHORT).show();
				setResult(RESULT_OK);
				finish();
			} else
				Toast.makeText(context, "取消会议失败" + result, Toast.LENGTH_SHORT)
						.show();
		}
	}

}
