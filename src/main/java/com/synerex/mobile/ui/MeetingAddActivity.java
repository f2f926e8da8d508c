/*
 * Lets the user compose a new meeting (title, a generated code, start and end times, room,
 * participants and attachments), checks the input, then submits it in two background steps. The
 * date pickers, room picker, participant picker and attachment pickers each write shared fields
 * (textStartTime, textEndTime, roomId, userIds and the adapter's photos list), and addData reads
 * them all. On submit, UploadImgPostTask first uploads every attachment that has no server file ID
 * and collects the returned IDs in imageAttachNewList. Its onPostExecute then starts
 * MeetingAddTask, which posts the signed meeting request with those IDs. After a successful
 * response, attachments that already had file IDs are copied to the new meeting in batches of
 * nine.
 */
package com.synerex.mobile.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentResolver;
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
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.util.NetUtils;
import com.synerex.mobile.R;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.entity.Meeting;
import com.synerex.mobile.entity.MeetingRoom;
import com.synerex.mobile.entity.MessageFile;
import com.synerex.mobile.entity.NativeImage;
import com.synerex.mobile.entity.TaskDoc;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.task.CopyMeetingfile;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.CommonData;
import com.synerex.mobile.util.DimenUtil;
import com.synerex.mobile.util.PictureUtil;
import com.synerex.mobile.util.Util;
import com.synerex.mobile.view.ListPopupView;
import com.synerex.mobile.view.WaitDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发起会议界面
 */

public class MeetingAddActivity extends WrapActivity {
	/**
	 * Replaced with a new empty list each time the personal document library is opened from the
	 * attachment menu.
	 */
	List<LoadedImage> imageList;

	private View activityView;
	/**
	 * Used both to parse picker strings and to compare times; the pickers always build strings in
	 * exactly this pattern, with the seconds fixed at 59.
	 */
	DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	InputMethodManager imm;
	/**
	 * Set only from the room selection result; addData refuses to submit while it is empty, and
	 * MeetingAddTask sends it as roomId.
	 */
	private String roomId;
	private TextView title;
	private EditText meetingtitle;
	private EditText code;
	private TextView starttime;
	private TextView endtime;
	private TextView address;
	private EditText content_et;
	private TextView meeting_people;
	private LinearLayout meeting_people_ll;
	/**
	 * Comma-separated participant IDs built by fillUserList; an empty value blocks submission in
	 * addData.
	 */
	private String userIds = "";
	private WaitDialog waitDlg;
	private LinearLayout add_file;
	/**
	 * Camera output path, also copied into Util.mCurrentPhotoPath so the camera result can still
	 * find the file if this field is null when the result arrives.
	 */
	private String mCurrentPhotoPath;
	List<MessageFile> messageFiles;
	private OCJGridView show_gridview;
	private ImageDocAdapter showdocadapter;
	/**
	 * Built from an existing meeting's documents; each entry is also added to the grid adapter.
	 */
	private List<LoadedImage> serverattachList;
	/**
	 * Server file IDs returned by the upload task, created lazily there and joined into the fileId
	 * parameter by MeetingAddTask.
	 */
	private ArrayList<String> imageAttachNewList;
	public static final int SELECT_PEOPLE = 2;
	public static final int SELECTROOM = 1;
	/**
	 * Set to the current attachment count when the personal library opens and passed to it as a
	 * string; each deleted attachment lowers it by one.
	 */
	public int selectfileNumber = 0;
	Context context;
	Meeting meeting;
	private List<ContactPeople> userLists;
	/**
	 * Last accepted start string, empty until a valid pick; a rejected pick restores the label to
	 * this value.
	 */
	private String textStartTime;

	/**
	 * Last accepted end string; addData and the room picker both require it.
	 */
	private String textEndTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		context = this;
		activityView = getLayoutInflater().inflate(R.layout.add_meeting, null);
		setContentView(activityView);

		findView();
		if (getIntent().getSerializableExtra("cp_parts") != null) {
			userLists = (List<ContactPeople>) getIntent().getSerializableExtra(
					"cp_parts");
			StringBuilder ids = new StringBuilder();
			fillUserList(ids);
		}
		if (getIntent().getSerializableExtra("meeting") != null) {
			initExistData((Meeting) getIntent().getSerializableExtra("meeting"));
		}

	}
	/**自动生成随机会议编号
	 * */
	public String autoCreateCode() {
		String code = "";
		int[] needs = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9 };
		Random rd = new Random();
		int max = needs.length;
		int result = 0;
		// Runs from i = 10 down to 2, swapping a random index in [0, i) into position i-1.
		for (int i = max; i > 1; i--) {
			int temp;
			int index = rd.nextInt(i);
			temp = needs[index];
			needs[index] = needs[i - 1];
			needs[i - 1] = temp;
		}

		for (int i = 0; i < 6; i++) {
			result = result * 10 + needs[i];
		}
		code = "YH" + result;
		return code;
	}

	/**
	 * Copies the title and content but gives the copy a fresh code. Each server document becomes a
	 * LoadedImage carrying its file ID, so the upload task skips it and getExistFileIdAttach later
	 * picks it up for copying. Documents are only loaded when the meeting has a non-null user
	 * list.
	 */
	private void initExistData(Meeting meeting) {
		if (meeting != null) {
			meetingtitle.setText(meeting.getTitle());
			code.setText(autoCreateCode());
			content_et.setText(meeting.getContent());
			userLists = meeting.getUserList();
			if (userLists == null) {
				userIds = "";
				meeting_people.setText("0" + "人");
			} else {
				// An empty list still falls through to fillUserList, which leaves userIds empty
				// and shows "0人" again.
				if (userLists.isEmpty()) {
					userIds = "";
					meeting_people.setText("0" + "人");
				}
				StringBuilder ids = new StringBuilder();
				fillUserList(ids);
				if (meeting.getFile() != null && !meeting.getFile().isEmpty()) {
					serverattachList = new ArrayList<LoadedImage>();
					for (TaskDoc td : meeting.getFile()) {
						LoadedImage li = new LoadedImage();
						li.setFileid(td.getDocId());
						li.setFileName(td.getDocName());

						li.setCreatetime(td.getCreateTime());
						li.setSizeNum(li.getSizeNum());
						serverattachList.add(li);
						addImage(li);
					}
				}
			}
		}
	}

	/**
	 * Requires userLists to be non-null. Appends each user ID plus a comma, then cuts the trailing
	 * comma: IDs 5 and 8 give "5,8," and then "5,8". For an empty list userIds is left as it was,
	 * which is why callers reset it to "" first.
	 */
	private void fillUserList(StringBuilder ids) {
		for (int i = 0; i < userLists.size(); i++) {
			ContactPeople cp = userLists.get(i);
			ids.append(cp.getUserId() + ",");
		}
		if (ids.length() > 0) {
			userIds = ids.substring(0, ids.length() - 1);
		}
		meeting_people.setText(userLists.size() + "人");
	}

	/**
	 * Binds the views, attaches the attachment adapter, fills in a generated code and installs
	 * every click listener, so it has to run before anything writes to these views.
	 */
	private void findView() {
		meetingtitle = (EditText) findViewById(R.id.title);
		code = (EditText) findViewById(R.id.code);
		starttime = (TextView) findViewById(R.id.starttime);
		endtime = (TextView) findViewById(R.id.endtime);
		address = (TextView) findViewById(R.id.address);
		content_et = (EditText) findViewById(R.id.content_et);
		meeting_people = (TextView) findViewById(R.id.meeting_people);
		meeting_people_ll = (LinearLayout) findViewById(R.id.meeting_people_ll);
		add_file = (LinearLayout) findViewById(R.id.add_file_ll);
		show_gridview = (OCJGridView) findViewById(R.id.meeting_attach_gridview);
	    showdocadapter= new ImageDocAdapter(this);
		show_gridview.setAdapter(showdocadapter);
		String str = autoCreateCode();
		if (!TextUtils.isEmpty(str)) {
			code.setText(str);
		} else {
			code.setText("YH000001");
		}

		// The start picker zero-pads single-digit parts and builds "yyyy-MM-dd HH:mm:59". A pick
		// is accepted only if it lies after the current moment. Changing the start does not
		// recheck an end that was already chosen; addData repeats the range checks.
		starttime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				MyDateTimePickerDialog timedialog = new MyDateTimePickerDialog(
						context, new MyDateTimePickerDialog.OnDateTimeSetListener() {

							@Override
							public void onDateTimeSet(int year,
									int monthOfYear, int dayOfMonth, int hour,
									int minute) {
								String monthOfYearStr = String
										.valueOf(monthOfYear);
								String dayOfMonthStr = String
										.valueOf(dayOfMonth);
								String hourStr = String.valueOf(hour);
								String minuteStr = String.valueOf(minute);

								if (monthOfYearStr.length() == 1) {
									monthOfYearStr = "0" + monthOfYearStr;
								}

								if (dayOfMonthStr.length() == 1) {
									dayOfMonthStr = "0" + dayOfMonthStr;
								}
								if (hourStr.length() == 1) {
									hourStr = "0" + hour;
								}
								if (minuteStr.length() == 1) {
									minuteStr = "0" + minute;
								}
								String dateStr = year + "-"
										+ monthOfYearStr + "-" + dayOfMonthStr
										+ " " + hourStr + ":" + minuteStr + ":"
										+ "59";
								Date pickedDate = null;
								try {
									pickedDate = df.parse(dateStr);
								} catch (ParseException e) {

									e.printStackTrace();
								}
								// On rejection the label is reset to the last accepted start,
								// which is empty if none was accepted, so the label only ever
								// shows accepted values.
								Date date_now = new Date();
								if (((pickedDate.getTime()) - (date_now
										.getTime())) > 0) {
									textStartTime = dateStr;
									starttime.setText(dateStr);
								} else {
									Toast.makeText(context, "开始时间必须大于当前时间",
											Toast.LENGTH_SHORT).show();
									String messagedate = df.format(date_now);
									starttime.setText(textStartTime);

									return;
								}

							}
						});
				timedialog.show();
			}
		});
		// With a start already chosen, the end must be 30 minutes (1,800,000 ms) to 8 hours
		// (28,800,000 ms) after it. Start 09:00:59 with end 09:20:59 gives 1,200,000 ms and is
		// rejected; end 17:30:59 gives 30,600,000 ms and is also rejected. Rejected picks leave
		// the previous end in place.
		endtime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MyDateTimePickerDialog timedialog = new MyDateTimePickerDialog(
						context, new MyDateTimePickerDialog.OnDateTimeSetListener() {

							@Override
							public void onDateTimeSet(int year,
									int monthOfYear, int dayOfMonth, int hour,
									int minute) {
								String monthOfYearStr = String
										.valueOf(monthOfYear);
								String dayOfMonthStr = String
										.valueOf(dayOfMonth);
								String hourStr = String.valueOf(hour);
								String minuteStr = String.valueOf(minute);

								if (monthOfYearStr.length() == 1) {
									monthOfYearStr = "0" + monthOfYearStr;
								}

								if (dayOfMonthStr.length() == 1) {
									dayOfMonthStr = "0" + dayOfMonthStr;
								}
								if (hourStr.length() == 1) {
									hourStr = "0" + hour;
								}
								if (minuteStr.length() == 1) {
									minuteStr = "0" + minute;
								}
								String dateStr = year + "-"
										+ monthOfYearStr + "-" + dayOfMonthStr
										+ " " + hourStr + ":" + minuteStr + ":"
										+ "59";
								Date pickedDate = null;
								Date startDate = null;

								Date date_now = new Date();

								if (!TextUtils.isEmpty(textStartTime)) {
									try {
										pickedDate = df.parse(dateStr);
										startDate = df
												.parse(textStartTime);

									} catch (ParseException e) {

										e.printStackTrace();
									}
									if (((pickedDate.getTime()) - (startDate
											.getTime())) > 0) {
										// Each out-of-range case only shows a toast, so
										// textEndTime and the label keep their earlier value.
										if (((pickedDate.getTime()) - (startDate
												.getTime())) < 1800000) {
											Toast.makeText(context,
													"会议间隔时间不能少于30分钟", Toast.LENGTH_SHORT)
													.show();

										} else if (((pickedDate.getTime()) - (startDate
												.getTime())) > 28800000) {
											Toast.makeText(context,
													"会议间隔时间不能超过8小时", Toast.LENGTH_SHORT)
													.show();
										} else {
											textEndTime = dateStr;
											endtime.setText(dateStr);
										}

									} else {
										Toast.makeText(context, "结束时间必须大于开始时间",
												Toast.LENGTH_SHORT).show();

										return;
									}
								} else {
									// With no start chosen yet, the only requirement is that the
									// end lies in the future.
									try {
										pickedDate = df.parse(dateStr);

									} catch (ParseException e) {

										e.printStackTrace();
									}
									if (((pickedDate.getTime()) - (date_now
											.getTime())) > 0) {
										textEndTime = dateStr;
										endtime.setText(dateStr);
									} else {

										Toast.makeText(context, "结束时间必须大于当前时间",
												Toast.LENGTH_SHORT).show();

										return;
									}
								}

							}
						});
				timedialog.show();
			}
		});
		address.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Both times are needed because they are passed to SelectMeetingRoomActivity,
				// whose result arrives as request code SELECTROOM.
				if (TextUtils.isEmpty(textStartTime)) {
					Toast.makeText(context, "请选择会议开始时间", Toast.LENGTH_LONG)
							.show();
					return;
				}
				if (TextUtils.isEmpty(textEndTime)) {
					Toast.makeText(context, "请选择会议结束时间", Toast.LENGTH_LONG)
							.show();
					return;
				}
				Intent intent = new Intent(context,
						SelectMeetingRoomActivity.class);
				intent.putExtra("starttime", textStartTime);
				intent.putExtra("endtime", textEndTime);
				startActivityForResult(intent, SELECTROOM);

			}
		});
		meeting_people_ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passes the current list as CONTACT, creating an empty one first if needed, so
				// the selection screen receives the existing choice; the result comes back as
				// SELECT_PEOPLE.
				Intent i = new Intent(context, CalendarShareActivity.class);
				i.putExtra("from", "2");
				if (userLists == null) {
					userLists = new ArrayList<ContactPeople>();
				}
				i.putExtra("CONTACT", (Serializable) userLists);
				startActivityForResult(i, SELECT_PEOPLE);

			}
		});
		add_file.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				DoAddPhote(view);

			}
		});

	}

	/**
	 * Validates in order: title, start, end, the time range, room, then participants, stopping at
	 * the first failure with a toast. It then builds the Meeting from the on-screen values and
	 * starts the upload task only when a data connection exists; that task in turn starts
	 * MeetingAddTask.
	 */
	public void addData() {
		if (TextUtils.isEmpty(meetingtitle.getText().toString())) {
			Toast.makeText(context, "请输入会议标题", Toast.LENGTH_LONG).show();
			return;
		} else if (TextUtils.isEmpty(textStartTime)) {
			Toast.makeText(context, "请选择会议开始时间", Toast.LENGTH_LONG).show();
			return;
		} else if (TextUtils.isEmpty(textEndTime)) {
			Toast.makeText(context, "请选择会议结束时间", Toast.LENGTH_LONG).show();
			return;
		} else {
			try {
				Date dt_start = null;
				Date dt_end = null;
				dt_start = df.parse(textStartTime);
				dt_end = df.parse(textEndTime);
				// The range is checked again here because the start may have changed after the end
				// was picked. For example, start 10:00:59 with end 09:00:59 gives a negative
				// difference and is rejected.
				if ((dt_end.getTime()) - (dt_start.getTime()) < 0) {
					Toast.makeText(context, "结束时间必须大于开始时间", Toast.LENGTH_SHORT).show();
					return;
				} else if ((dt_end.getTime()) - (dt_start.getTime()) < 1800000) {
					Toast.makeText(context, "会议间隔时间不能小于30分钟", Toast.LENGTH_SHORT).show();
					return;
				} else if ((dt_end.getTime()) - (dt_start.getTime()) > 28800000) {
					Toast.makeText(context, "会议间隔时间不能超过8小时", Toast.LENGTH_SHORT).show();
					return;
				}

			} catch (ParseException e) {
				// 时间无法解析时不做校验，继续提交
			}

		}
		if (TextUtils.isEmpty(roomId)) {
			Toast.makeText(context, "请选择会议地点", Toast.LENGTH_LONG).show();
			return;
		}
		if (TextUtils.isEmpty(userIds)) {
			Toast.makeText(context, "请选择参加会议的相关人员", Toast.LENGTH_LONG)
					.show();
			return;
		}

		meeting = new Meeting();
		meeting.setCode(code.getText().toString());
		meeting.setTitle(meetingtitle.getText().toString());

		// The labels only ever show accepted picks, so their text matches textStartTime and
		// textEndTime.
		meeting.setStarttime(starttime.getText().toString());
		meeting.setEndtime(endtime.getText().toString());

		meeting.setContent(content_et.getText().toString());
		meeting.setRoomId(roomId);
		meeting.setAddress(address.getText().toString());
		
		if (NetUtils.hasDataConnection(context)) {
			new UploadImgPostTask().execute();
			} else {
				Toast.makeText(context, "请检查网络连接状况", Toast.LENGTH_LONG).show();
			}
		
	}

	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		title = (TextView) findViewById(R.id.title_maintitle);
		title.setText("发起会议");
		Button button = addLeftButton();
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideInputKeyCode();
				finish();

			}
		});
		TextView rightBtn = addRightButton();
		rightBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				addData();
			}
		});
	}

	@Override
	public TextView addRightButton() {
		rightBtn = new TextView(this);
		rightBtn.setText("完成");
		rightBtn.setTextColor(getResources().getColor(R.color.white));
		rightTitle.setPadding(10, 4, DimenUtil.dip(this, 10), 4);
		rightTitle.addView(rightBtn);
		rightBtn.setGravity(Gravity.RIGHT);

		return rightBtn;
	}

	private TextView rightBtn;

	/** 加左边按钮 */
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

	// 软键盘隐藏
	public void hideInputKeyCode() {
		// Hides the soft keyboard for the window of the currently focused view.
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(this.getCurrentFocus()
				.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Shows a bottom popup with four attachment sources, each tied to a request code handled in
	 * onActivityResult: the file browser (CODE_FILE_BROWSER), the system content picker (100), the
	 * camera (13) and the personal library (70).
	 */
	private void DoAddPhote(View view) {
		ListPopupView pop = new ListPopupView(this);
		pop.addItem("本地文件");
		pop.addItem("外设设备");
		pop.addItem("手机拍照");
		pop.addItem("个人文库");
		pop.setItemOnClickListener(new ListPopupView.OnItemOnClickListener() {

			@Override
			public void onItemClick(String item, int position) {
				switch (position) {
				case 0:
					Intent i_file = new Intent(context,FileBrowserActivity.class);
					startActivityForResult(i_file, FileBrowserActivity.CODE_FILE_BROWSER);					
					break;
				case 1:
					Intent i = new Intent(Intent.ACTION_GET_CONTENT);
					// Multiple selection is allowed, but the result handler keeps only one URI.
					i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
					i.addCategory(Intent.CATEGORY_OPENABLE);
					i.setType("*/*");
					startActivityForResult(Intent.createChooser(i, null),100);
					break;
				case 2:
					takePhoto();
					break;
				case 3:
					selectfileNumber = showdocadapter.photos.size();
					imageList = new ArrayList<LoadedImage>();
					Intent intent = new Intent(context,SelectDocumentPersonActivity.class);
					Bundle databundle = new Bundle();
					// LIMIT and the current attachment count let the personal library screen limit
					// how many more documents can be picked.
					databundle.putString("LIMIT", "yes");
					databundle.putString("selectfileNumber", String.valueOf(selectfileNumber));
					intent.putExtras(databundle);
					startActivityForResult(intent, 70);
					break;
				default:
					break;
				}

			}
		});
		pop.showAtLocation(view, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Adds each image to the adapter and refreshes the grid after each one.
	 */
	private void addImage(LoadedImage... value) {
		for (LoadedImage image : value) {
			showdocadapter.addPhoto(image);
			showdocadapter.notifyDataSetChanged();
		}
	}

	/**
	 * Returns the attachments that already have server file IDs, meaning those from an existing
	 * meeting or the personal library; these are never uploaded and are copied to the meeting
	 * after it is created.
	 */
	private List<LoadedImage> getExistFileIdAttach() {
		List<LoadedImage> existIdList = new ArrayList<LoadedImage>();
		if (showdocadapter == null || showdocadapter.isEmpty()) {
			return existIdList;
		}
		for (LoadedImage image : showdocadapter.photos) {
			if (!TextUtils.isEmpty(image.getFileid())) {
				existIdList.add(image);
			}
		}
		return existIdList;
	}

	/***
	 * 调用手机相机拍照
	 */
	private void takePhoto() {
		// Creates the output file first and passes its URI as EXTRA_OUTPUT so the camera writes
		// the full image there. If file creation fails, the exception is printed and the camera is
		// not launched.
		Intent takePictureIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		File f;
		try {
			f = Util.createCameraImageFile();
			mCurrentPhotoPath = f.getAbsolutePath();
			takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(f));
			Util.mCurrentPhotoPath = mCurrentPhotoPath;
			startActivityForResult(takePictureIntent, 13);
		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	/**
	 * 删除附件
	 */
	private void deleteDocImage(LoadedImage... value) {
		for (LoadedImage image : value) {
			selectfileNumber--;
			showdocadapter.deleteImageDoc(image);
			showdocadapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK, such as a cancelled picker, are ignored entirely.
		if (resultCode == 	RESULT_OK) {
			switch (requestCode) {
			case SELECTROOM:

				if (data != null) {
					MeetingRoom meetingroom = (MeetingRoom) data
							.getSerializableExtra("MeetingRoom");
					// The room ID is what gets submitted; the room name is only shown in the
					// address field.
					roomId = meetingroom.getRoomId();
					address.setText(meetingroom.getName());
				}
				break;
			case SELECT_PEOPLE:
				if (data != null) {
					userLists = (ArrayList<ContactPeople>) data
							.getSerializableExtra("listContacts");
					// A null list resets the participants and returns early, skipping
					// fillUserList.
					if (userLists == null) {
						userIds = "";
						meeting_people.setText("0" + "人");
						return;
					}
					if (userLists.isEmpty()) {
						userIds = "";
						meeting_people.setText("0" + "人");
					}
					StringBuilder ids = new StringBuilder();
					fillUserList(ids);
				}
				break;

			// Camera result: compresses the capture to 480x800, adds the compressed file as a new
			// upload, then deletes the file at the original capture path.
			case 13:

				String filepath;
				if (mCurrentPhotoPath == null) {
					mCurrentPhotoPath = Util.mCurrentPhotoPath;
					if (mCurrentPhotoPath == null) {
						break;
					}
				}
				filepath = mCurrentPhotoPath;
				File f = new File(filepath);
				if (f.exists()) {
					NativeImage ni = PictureUtil.compressImage(480, 800, f);
					File uploadFile = new File(ni.getFilepath());
					LoadedImage imageupload = new LoadedImage(uploadFile,
							ni.getBitmap());
					imageupload.setFileName(uploadFile.getName());
					addImage(imageupload);
					if (f.exists()) {
						f.delete();
					}
				}
				break;
			// Personal library documents keep their server file ID and are flagged as personal, so
			// they are copied to the meeting rather than uploaded.
			case 70:
				messageFiles = (List<MessageFile>) data.getExtras()
						.getSerializable("messageFiles");
				for (int i = 0; i < messageFiles.size(); i++) {
					MessageFile messageFile = messageFiles.get(i);
					LoadedImage imagePerson = new LoadedImage();
					imagePerson.setFileid(messageFile.getFileId());
					imagePerson.setFileName(messageFile.getFilename());
					imagePerson.setPersonalDoc(true);
					addImage(imagePerson);
				}
				break;
			// Content picker result: uses the data URI or else the first clip item, then reads the
			// display name and reported size from the provider. If no name is available, the last
			// path segment is used.
			case 100:// 外设
				Uri uri = data.getData();
				if (uri == null && data.getClipData() != null && data.getClipData().getItemCount() > 0) {
					uri = data.getClipData().getItemAt(0).getUri();
				}

				
				String fileName = null;
				long fileSize = 0;
				
				ContentResolver contentResolver = getContentResolver();
				Cursor metadataCursor = contentResolver.query(uri,new String[] { OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE }, null, null, null);
				
				if (metadataCursor != null) {
					try {

						if (metadataCursor.moveToFirst()) {
							fileName = metadataCursor.getString(0);
							fileSize = metadataCursor.getInt(1);
						}
					} finally {
						metadataCursor.close();
					}
				}		
				// If the display name is not found for some reason, use the Uri path
				if (fileName == null) {
					fileName = uri.getLastPathSegment();
				}

				try {
					File cacheDir = getCacheDir();
					// getName keeps only the last path element. The canonical-parent comparison
					// then throws if the file would not sit directly in the cache directory; for a
					// name of "..", the file resolves to the cache directory's parent and is
					// rejected.
					File file = new File(cacheDir, new File(fileName).getName());
					if (!cacheDir.getCanonicalFile().equals(
							file.getCanonicalFile().getParentFile())) {
						throw new IOException("Invalid file name: " + fileName);
					}

					InputStream in = getContentResolver().openInputStream(uri);
					try {
						FileOutputStream out = new FileOutputStream(file);
						try {
							IOUtils.copy(in, out);

						} finally {
							out.close();
						}
					} finally {
						in.close();
					}
					
					
					// Checked after copying. The division by 1,048,576 is integer division, so
					// 21,500,000 bytes (about 20.5 MB) gives 20 and passes, while anything from 21
					// MB up is rejected. Both the copied length and the provider's reported size
					// are tested.
					if(file.length() == 0){
						Toast.makeText(context, "该文件长度为0，请重新选择!", Toast.LENGTH_LONG).show();
						break;
					}
					if(file.length() / 1048576 > 20 || fileSize / 1048576>20){
						Toast.makeText(context, "该文件大小超过20M，请重新选择!", Toast.LENGTH_LONG).show();
						break;
					}
					// Non-image files are attached as copied. Image files are compressed to
					// 480x800 and the compressed file is attached instead.
					if (!Util.checkEndsWithInStringArray(fileName,
							getResources().getStringArray(R.array.fileEndingImage))) {

						LoadedImage image = new LoadedImage(file, null);
						image.setFileName(file.getName());
						addImage(image);
					} else {
						NativeImage ni = PictureUtil.compressImage(480, 800,
								file);

						file = new File(ni.getFilepath());

						LoadedImage image = new LoadedImage(file, null);
						image.setFileName(file.getName());
						addImage(image);

					}

				} catch (IOException e) {
					e.printStackTrace();
				}
				

				
				break;
			// File browser result: the path comes from the "filename" extra and goes through the
			// same empty-file and 20 MB checks. Images are compressed to screen size, and nothing
			// is added if compression returns null.
			case FileBrowserActivity.CODE_FILE_BROWSER:
                
				String filePathString = data.getExtras().getString("filename");
				File file = new File(filePathString);
				if(file.length() == 0){
					Toast.makeText(context, "该文件长度为0，请重新选择!", Toast.LENGTH_LONG).show();
					break;
				}
				if(file.length() / 1048576 > 20){
					Toast.makeText(context, "该文件大小超过20M，请重新选择!", Toast.LENGTH_LONG).show();
					break;
				}
				if (!Util.checkEndsWithInStringArray(filePathString,
						getResources().getStringArray(R.array.fileEndingImage))) {

					LoadedImage imagelocal = new LoadedImage(file, null);
					imagelocal.setFileName(file.getName());
					addImage(imagelocal);

				} else {
					NativeImage ni = PictureUtil.compressImage(screenWidth,
							screenHeight, file);
					if (ni != null) {
					
					File fileDeal = new File(ni.getFilepath());
					LoadedImage imagelocal = new LoadedImage(fileDeal, null);

					imagelocal.setFileName(fileDeal.getName());
					addImage(imagelocal);
					}
				}
				
				
	
				break;

			default:
				break;
			}
		}

	}

	/**
	 * Holds the single attachment list, photos, which the upload task, getExistFileIdAttach and
	 * the library count all read directly.
	 */
	class ImageDocAdapter extends BaseAdapter {

		private Context mContext;

		public ImageDocAdapter(Context context) {
			mContext = context;
		}

		private ArrayList<LoadedImage> photos = new ArrayList<LoadedImage>();

		/**
		 * ArrayList.remove removes only the first element equal to the value.
		 */
		private void deleteImageDoc(LoadedImage value) {
			photos.remove(value);
		}

		public void clearData() {
			photos.clear();
		}

		public void addPhoto(LoadedImage photo) {
			photos.add(photo);
		}

		@Override
		public int getCount() {
			return photos.size();
		}

		@Override
		public Object getItem(int position) {
			return photos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// USE THE PREVIOUS VIEW IF CONVERT VIEW IS NOT NULL
			if (convertView == null) {
				convertView = ((LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.taskdoc_list_item, null);
				holder = new ViewHolder();
				holder.show_photo = ((ImageView) convertView
						.findViewById(R.id.task_file_iv));
				holder.task_file_tv = ((TextView) convertView
						.findViewById(R.id.task_file_tv));
				holder.deleteView = ((ImageView) convertView
						.findViewById(R.id.delete_markView));
				holder.task_file_createday = ((TextView) convertView
						.findViewById(R.id.task_file_createday));
				holder.task_file_from_user = ((TextView) convertView
						.findViewById(R.id.task_file_from_user));
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();

			}

			
				holder.deleteView.setVisibility(View.VISIBLE);
			holder.show_photo.setScaleType(ImageView.ScaleType.CENTER);
			final LoadedImage loadImage = (LoadedImage) getItem(position);
			holder.task_file_tv.setText(loadImage.getFileName());
			holder.task_file_createday.setText(loadImage.getCreatetime());
			holder.task_file_from_user.setText(cta.sharedPreferences
					.getString(cta.LOGIN_USER_USERNAME, ""));

			// Deletion needs confirmation in a dialog; only the positive button removes the
			// attachment.
			holder.deleteView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					new AlertDialog.Builder(context)
					.setTitle("提示")
					.setMessage("确定删除该文档吗？")
					.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						deleteDocImage(loadImage);
					}

					})
					.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}

					}).create()
					.show();
					
				}
			});

			String filename=loadImage.getFileName();
			if (Util.checkEndsWithInStringArray(filename,getResources().getStringArray(R.array.fileEndingImage))) {
				holder.show_photo.setImageResource(R.drawable.png);
			}else if (Util.checkEndsWithInStringArray(filename,getResources().getStringArray(R.array.fileEndingAudio))) {
				holder.show_photo.setImageResource(R.drawable.play_voice_bottom);
			}
			else if (Util.checkEndsWithInStringArray(filename,getResources().getStringArray(R.array.fileEndingText))) {
				holder.show_photo.setImageResource(R.drawable.txt);
			}
			else if (Util.checkEndsWithInStringArray(filename,getResources().getStringArray(R.array.fileEndingPdf))) {
				holder.show_photo.setImageResource(R.drawable.pdf);
			}
			else if (Util.checkEndsWithInStringArray(filename,getResources().getStringArray(R.array.fileEndingWord))) {
				holder.show_photo.setImageResource(R.drawable.word);
			}
			else if (Util.checkEndsWithInStringArray(filename,getResources().getStringArray(R.array.fileEndingExcel))) {
				holder.show_photo.setImageResource(R.drawable.xls);
			}
			else if (Util.checkEndsWithInStringArray(filename,mContext.getResources().getStringArray(R.array.fileEndingPpt))) {
				holder.show_photo.setImageResource(R.drawable.ppt);
			}
			else {
				holder.show_photo.setImageResource(R.drawable.default_icon);
			}			
			return convertView;
		}

		public class ViewHolder {
			public ImageView show_photo;
			public TextView task_file_tv;
			public ImageView deleteView;
			public TextView task_file_createday;
			public TextView task_file_from_user;

		}
	}

	/**
	 * Posts the meeting to the server and returns the server's result string, or null on any
	 * exception.
	 */
	private class MeetingAddTask extends AsyncTask<Void, Void, String> {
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


			// The request is signed by Base64-encoding the timestamp and Base64-encoding the MD5
			// of "server" followed by the same timestamp; the upload task builds its signature the
			// same way.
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
				paramJson.put("service_Method", "chooseRoom");
				paramJson.put(
						"id",
						cta.sharedPreferences.getString(
								cta.LOGIN_USER_ID, ""));
				// ---------添加regionId到参数从Serializable中取-------------
				if (Util.webUtil
						.isExistDataCache(CommonData.SAVE_LOGIN_USER_DATA)) {
					ContactPeople cp = ((ContactPeople) Util.webUtil
							.readObject(CommonData.SAVE_LOGIN_USER_DATA));
					paramJson.put("regionId", cp.getRegionId());
				}
				paramJson.put("title", meeting.getTitle());
				paramJson.put("num", meeting.getCode());
				paramJson.put("startTime", meeting.getStarttime());
				paramJson.put("endTime", meeting.getEndtime());
				paramJson.put("roomId", roomId);
				paramJson.put("content", meeting.getContent());
				paramJson.put("userIds", userIds);
				StringBuilder imgIdSb = null;
				// Joins the uploaded file IDs with commas, skipping null entries; fileId is sent
				// only when the list is non-empty.
				if (imageAttachNewList != null && !imageAttachNewList.isEmpty()) {
					for (String imageId : imageAttachNewList) {
						if (imageId != null) {
							if (imgIdSb == null) {
								imgIdSb = new StringBuilder();
								imgIdSb.append(imageId);
							} else {
								imgIdSb.append("," + imageId);
							}
						}
					}
					paramJson.put("fileId", imgIdSb.toString());
				}
				String postResultStr = ReqServer
						._postJson(
								"http://www.meeting.example:12544",
								paramJson);

				JSONObject result = new JSONObject(postResultStr);
				// A result of "0" means success, and the returned objectId is kept as the target
				// for copying existing attachments.
				if ("0".equals(result.getString("result"))) {
					meeting.setObjectId(result.getString("objectId"));
				}
				return result.getString("result");
			} catch (JSONException e) {
				e.printStackTrace();

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * On success, the attachments that already had file IDs are copied to the new meeting in
		 * batches of at most nine. The screen then returns RESULT_OK and closes. Any other result
		 * keeps the screen open and shows the result in the failure toast.
		 */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			if (waitDlg.isShowing()) {
				waitDlg.close();
			}
			if (result == null) {
				Toast.makeText(context, "发起会议失败", Toast.LENGTH_SHORT).show();
			} else if ("0".equals(result)) {
				List<LoadedImage> existIdList = getExistFileIdAttach();
				// Nine or fewer IDs go in one CopyMeetingfile call, and none is made when there
				// are zero.
				if (existIdList != null && existIdList.size() <= 9) {
					StringBuilder sb_existId = new StringBuilder();
					for (LoadedImage li : existIdList) {
						sb_existId.append(li.getFileid());
						sb_existId.append(",");
					}
					if (sb_existId != null && sb_existId.length() > 0) {
						String attachIds = sb_existId.substring(0, sb_existId
								.length() - 1);
						new CopyMeetingfile(
								meeting.getObjectId(),
								attachIds,
								cta.sharedPreferences
										.getString(cta.LOGIN_USER_ID, ""))
								.execute();

					}
				} else {
					// Integer division gives the number of full batches: 20 IDs give 2 batches,
					// covering indexes 0-8 and 9-17, and the remainder step then sends 18-19.
					int divideInvokeCount = existIdList.size() / 9;
					for (int i = 0; i < divideInvokeCount; i++) {
						StringBuilder sb_existId = new StringBuilder();
						List<LoadedImage> batchAttach = existIdList.subList(
								i * 9, i * 9 + 9);
						for (LoadedImage li : batchAttach) {

							sb_existId.append(li.getFileid());
							sb_existId.append(",");
						}
						if (sb_existId != null && sb_existId.length() > 0) {
							String attachIds = sb_existId.substring(0,
									sb_existId.length() - 1);
							new CopyMeetingfile(
									meeting.getObjectId(),
									attachIds,
									cta.sharedPreferences.getString(
											cta.LOGIN_USER_ID, "")).execute();
						}
					}
					int remainAttachCount = existIdList.size()
							- divideInvokeCount * 9;
					if (remainAttachCount > 0) {
						StringBuilder sb_existId = new StringBuilder();
						List<LoadedImage> batchAttach = existIdList.subList(
								divideInvokeCount * 9, existIdList.size());
						for (LoadedImage li : batchAttach) {

							sb_existId.append(li.getFileid());
							sb_existId.append(",");
						}
						if (sb_existId != null && sb_existId.length() > 0) {
							String attachIds = sb_existId.substring(0,
									sb_existId.length() - 1);
							new CopyMeetingfile(
									meeting.getObjectId(),
									attachIds,
									cta.sharedPreferences.getString(
											cta.LOGIN_USER_ID, "")).execute();
						}
					}
				}
				Toast.makeText(context, "发起会议成功", Toast.LENGTH_SHORT).show();
				setResult(RESULT_OK);
				finish();
			} else {
				Toast.makeText(context, "发起会议失败" + result, Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	/**
	 * Uploads each attachment that lacks a file ID as its own multipart POST and collects the
	 * returned IDs in imageAttachNewList. It returns "1" if any ID is held or there are no
	 * attachments at all, "0" when nothing qualifies or no ID was collected, and null on an
	 * exception.
	 */
	@SuppressLint("NewApi")
	class UploadImgPostTask extends AsyncTask<Void, Integer, String> {
		@Override
		protected void onPreExecute() {
			// 任务启动，显示等待对话框
			if (waitDlg == null) {
				waitDlg = new WaitDialog(context);
				waitDlg.setStyle(1);
				waitDlg.setText("正在提交数据");
			}
			waitDlg.show();
		}

		// 该方法不能操作UI组件
		@Override
		protected String doInBackground(Void... params) {
			List<LoadedImage> imgList = showdocadapter.photos;
			if (imageAttachNewList == null) {
				imageAttachNewList = new ArrayList<String>();
			}
			if (!imgList.isEmpty()) {
				List<File> fileList = new ArrayList<File>();
				for (LoadedImage img : imgList) {
					if (TextUtils.isEmpty(img.getFileid())) {
						File file = img.getImageFile();
						// Files that are empty, or 21 MB or more by integer MB, are silently left
						// out of the upload.
						if (file.length() != 0 && file.length() / 1048576 <= 20)
							fileList.add(file);
					}
				}
				if (fileList.isEmpty()) {
					return "0";
				}
				String uploadUrl = "http://www.meeting.example/FileUtils/fileupload!fileupload?";
				StringBuilder sb = new StringBuilder();
				String formatTimestamp = Util.formatTimeString();
				String formatTimestamp_base64 = Base64Utils
						.encode(formatTimestamp.getBytes());
				String sign_start = "server"
						+ formatTimestamp;
				String signMd5 = Util.md5(sign_start);
				String signBase64 = Base64Utils.encode(signMd5.getBytes());

				sb.append(uploadUrl);
				sb.append("timestamp=");
				sb.append(formatTimestamp_base64);
				sb.append("&");
				sb.append("sign=");
				sb.append(signBase64);
				sb.append("&");
				sb.append("userId=");
				sb.append(cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
				sb.append("&");
				sb.append("deviceType=");
				sb.append("4");
				sb.append("&");
				sb.append("netType=");
				sb.append("1");
				uploadUrl = sb.toString();
				DefaultHttpClient httpclient = new DefaultHttpClient();
				httpclient.getParams().setParameter(
						CoreProtocolPNames.PROTOCOL_VERSION,
						HttpVersion.HTTP_1_1);
				// Relaxes the thread policy for this worker thread before the network calls.
				if (Build.VERSION.SDK_INT > 9) {
					StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
							.permitAll().build();
					StrictMode.setThreadPolicy(policy);
				}
				HttpPost httpPost = new HttpPost(uploadUrl);
				try {
					// The same HttpPost is reused for each file, with a fresh entity set before
					// every request.
					for (final File file : fileList) {
						MyMultipartEntity mpEntity = new MyMultipartEntity(
								HttpMultipartMode.BROWSER_COMPATIBLE, null,
								Charset.forName("UTF-8"));
						mpEntity.setProgressListener(new MyMultipartEntity.ProgressListener() {
							@Override
							public void transferred(long num) {
								// Converts bytes sent into a percentage: 524,288 of 1,048,576
								// bytes gives 50. onProgressUpdate does nothing with it.
								int progress = (int) (100L * num / file
										.length());
								publishProgress(progress, (int) num);
							}
						});
						mpEntity.addPart("uploadFile", new FileBody(file));// 上传的文件
						httpPost.setEntity(mpEntity); // 将mpEntity对象放入请求对象中
						HttpResponse response = httpclient.execute(httpPost); // 将httpPost对象发送至httpclient对象
						String result = EntityUtils.toString(response
								.getEntity());// 将返回结果变为字符串
						JSONObject resultJson = new JSONObject(result);
						String uploadResult = resultJson.getString("result");
						// A file counts as uploaded only when the HTTP status is 200 and the JSON
						// result is "0"; otherwise its ID is simply not added.
						if (response.getStatusLine().getStatusCode() == 200
								&& uploadResult.equals("0")) {// 上传成功
							if (imageAttachNewList == null) {
								imageAttachNewList = new ArrayList<String>();
							}
							imageAttachNewList.add(resultJson
									.getString("fileId"));
						}
					}
					return imageAttachNewList.size() > 0 ? "1" : "0";
				} catch (Exception e) {
					System.out.println(e);
					return null;
				}
			} else {
				return "1";
			}
		}

		// 这里的Integer参数对应AsyncTask中的第二个参数
		@Override
		protected void onProgressUpdate(Integer... progress) {
		}

		// 这里的result是上面doInBackground执行后的返回值
		@Override
		protected void onPostExecute(String result) {
			// 做一些UI操作
			if (waitDlg.isShowing()) {
				waitDlg.close();
			}
			// The meeting request is always sent next, whatever the upload returned, using
			// whatever IDs imageAttachNewList holds.
			new MeetingAddTask().execute();
		}
	}

	
}
