/*
 * Builds and submits a sub-task form: a name, a description, an assignee with copied participants,
 * a deadline, an optional voice recording and attachments from four sources. Pickers and
 * onActivityResult fill the activity's fields and the attachment grid; CommitTask or
 * CommitVoiceTask later reads those fields into one JSON request. The right "完成" button runs
 * CommitVoiceTask when a recording path is set; otherwise it filters the name and runs CommitTask.
 * Uploading attachment files, uploading the recording and linking personal-library documents all
 * start after the server answers "0", because each of them needs the returned task id.
 * showdocadapter.photos holds every shown attachment, and imageList keeps the personal-library
 * entries among them apart.
 */
package com.synerex.mobile.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.synerex.mobile.AppContext;
import com.synerex.mobile.R;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.entity.MessageFile;
import com.synerex.mobile.entity.NativeImage;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.CommonData;
import com.synerex.mobile.util.PictureUtil;
import com.synerex.mobile.util.Util;
import com.synerex.mobile.view.ListPopupView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 创建任务
 * 手机图片本地文件 外设图片 手机拍照
 */
@SuppressLint("ResourceAsColor")
public class TaskSubNewActivity extends WrapActivity implements OnClickListener {
	/**
	 * Request code for the participant picker. The other pickers use the literal codes 13
	 * (camera), 70 (personal library), 100 (system content picker) and 101 (file browser).
	 */
	private static final int SELECT_TASK_TAKEPART = 2;

	/**
	 * Request code for the recording screen. Its result bundle carries "recordurl", "recordname"
	 * and "recordtime".
	 */
	private static final int ENTER_LUYIN_JUMP = 4;
	private EditText newtask_taskname_et;
	private EditText tasknew_des_et;
	private RelativeLayout newtask_takepart_rl;
	private RelativeLayout new_task_add_attach_rl;
	private RelativeLayout newtask_endtime_rl;
	private RelativeLayout newtask_voice_rl;
	private TextView takepart_tv;
	private TextView newtask_endtime_tv;
	private TextView newtask_takeparts_go_tv;
	private TextView newtask_endtime_go_tv;
	private ProgressDialog commitTaskpd;
	/**
	 * Starts as the cached login user and is replaced by the picked assignee. Its user id is sent
	 * as headerId, and when it is null the login user id from shared preferences is sent instead.
	 */
	private ContactPeople cp_response;
	/**
	 * Trimmed description, read when the finish button is pressed and sent as "describe" by both
	 * commit tasks.
	 */
	private String taskText;
	/**
	 * Comma-joined user ids of the copied participants, for example ids 7 and 9 give "7,9". Stays
	 * null until a non-empty list is picked, and is left out of the request while null.
	 */
	private String partIds;
	private String newTaskName;
	/**
	 * Start-time text in "yyyy-MM-dd HH:mm:ss". It is set when a deadline is picked, otherwise at
	 * submit time, and is sent as startDate.
	 */
	private String currentNowTime = null;
	/**
	 * Spinner position of the period as text, sent as periodNum; "0" until
	 * PeriodItemSelectedListener changes it.
	 */
	private String periodValue = "0";
	/**
	 * Local path of the recorded audio. A non-null value sends submission down the voice path and
	 * blocks a second recording until the delete icon clears it.
	 */
	private String VIDEO_PLAY_URL = null;
	private String taskVoiceName = null;
	private String taskVoiceTime = null;

	private View mainView;
	private ImageView newtask_voice_iv;
	private TextView newtask_voice_content_tv;
	private ImageView newtask_voice_content_iv;
	private ImageView newtask_voice_content_delete;
	private ImageDocAdapter showdocadapter;
	/**
	 * Holds the personal-library entries added by the request-70 result, so getPersonalDocList can
	 * find them for linking after the task is created.
	 */
	List<LoadedImage> imageList;
	List<MessageFile> messageFiles;
	// 存储给谁的list
	private List<ContactPeople> taskPartStaffList;
	/**
	 * Priority sent as "levels". MyOnItemSelectedListener stores the position plus one, so the
	 * default "1" matches the first item.
	 */
	private String priortask = "1";
	/**
	 * Parent task id from the "taskId" intent extra, sent as pataskId. When it is null the key is
	 * left out, because org.json's put with a null value removes the name.
	 */
	private String taskId_parent = null;
	/**
	 * Camera output path. takePhoto also copies it to Util.mCurrentPhotoPath, so the request-13
	 * result can recover it if this field is null when the result arrives.
	 */
	private String mCurrentPhotoPath;
	private OCJGridView show_gridview;
	long startTimeMillis;
	/**
	 * Set to the picked deadline in milliseconds and compared with startTimeMillis before any
	 * submit.
	 */
	long endTimeMillis;
	/**
	 * Picked deadline with the seconds fixed at 59. It is null when the picked time is not in the
	 * future, and in that case both tasks send the fixed default end date.
	 */
	private String taskEndDate;
	AppContext cta;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The inflated root is kept in mainView as well as set as the content.
		mainView = getLayoutInflater().inflate(R.layout.new_task, null);
		setContentView(mainView);
		// The login user is read only when a cache entry exists. Without one, cp_response stays
		// null until a participant is picked.
		if (Util.webUtil.isExistDataCache(CommonData.SAVE_LOGIN_USER_DATA)) {
			cp_response = (ContactPeople) Util.webUtil
					.readObject(CommonData.SAVE_LOGIN_USER_DATA);
		}
		if (null != getIntent().getStringExtra("taskId")) {
			taskId_parent = getIntent().getStringExtra("taskId");
		}
		// Created before any picker result can arrive. The request-70 branch also recreates it if
		// it is null.
		imageList = new ArrayList<LoadedImage>();
		findViews();
		// The application context supplies the shared preferences that the commit tasks and the
		// grid adapter read for the login user id and name.
		cta = (AppContext) getApplicationContext();
	}

	// 弹出图片导入方式
	private void DoAddPhote(View view) {
		// Popup positions map to sources: 0 opens the file browser (101), 1 the system content
		// picker (100), 2 the camera (13) and 3 the personal library (70).
		ListPopupView pop = new ListPopupView(TaskSubNewActivity.this);
		pop.addItem("本地文件");
		pop.addItem("外设设备");
		pop.addItem("手机拍照");
		pop.addItem("个人文库");

		pop.setItemOnClickListener(new ListPopupView.OnItemOnClickListener() {
			@Override
			public void onItemClick(String item, int position) {
				switch (position) {
				case 0:
					Intent intentphone = new Intent(TaskSubNewActivity.this,
							FileBrowserActivity.class);
					startActivityForResult(intentphone, 101);
					break;
				case 1:
					// Multiple selection is allowed, but the request-100 branch reads just one
					// URI: getData, or else the first ClipData item.
					Intent i = new Intent(Intent.ACTION_GET_CONTENT);
					i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
					i.addCategory(Intent.CATEGORY_OPENABLE);
					i.setType("*/*");
					startActivityForResult(Intent.createChooser(i, null), 100);

					break;
				case 2:
					takePhoto();
					break;
				case 3:
					// Passes the number of attachments already in the grid, with LIMIT set to
					// "yes", to the library picker.
					selectfileNumber = showdocadapter.photos.size();
					Intent intent = new Intent(TaskSubNewActivity.this,
							SelectDocumentPersonActivity.class);
					Bundle databundle = new Bundle();
					databundle.putString("LIMIT","yes");
					databundle.putString("selectfileNumber", String.valueOf(selectfileNumber));
					intent.putExtras(databundle);
					startActivityForResult(intent, 70);
					break;
				}
			}

		});
		// The popup is anchored to the clicked attach row at the bottom of the screen.
		pop.showAtLocation(view, Gravity.BOTTOM, 0, 0);
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	/**
	 * Binds the views and registers this activity as the click listener for the voice icon, the
	 * voice play and delete icons, and the deadline, participant and attach rows. The voice row
	 * itself gets no listener and is only shown or hidden.
	 */
	private void findViews() {
		newtask_takeparts_go_tv = (TextView) findViewById(R.id.newtask_takeparts_go_tv);
		newtask_endtime_go_tv = (TextView) findViewById(R.id.newtask_endtime_go_tv);
		newtask_voice_content_delete = (ImageView) findViewById(R.id.newtask_voice_content_delete);
		newtask_voice_content_delete.setOnClickListener(this);
		newtask_voice_iv = (ImageView) findViewById(R.id.newtask_voice_iv);
		newtask_voice_content_tv = (TextView) findViewById(R.id.newtask_voice_content_tv);
		newtask_voice_content_iv = (ImageView) findViewById(R.id.newtask_voice_content_iv);
		newtask_voice_iv.setOnClickListener(this);
		newtask_voice_content_iv.setOnClickListener(this);
		show_gridview = (OCJGridView) findViewById(R.id.task_attach_gridview);
		// The grid adapter must exist before DoAddPhote, addImage or getImageList run, because all
		// of them go through showdocadapter.
		showdocadapter = new ImageDocAdapter(TaskSubNewActivity.this);
		show_gridview
				.setAdapter(showdocadapter);
		newtask_taskname_et = (EditText) findViewById(R.id.newtask_taskname);
		tasknew_des_et = (EditText) findViewById(R.id.tasknew_des);
		takepart_tv = (TextView) findViewById(R.id.newtask_takeparts_tv);
		newtask_endtime_tv = (TextView) findViewById(R.id.newtask_endtime_tv);
		newtask_endtime_rl = (RelativeLayout) findViewById(R.id.newtask_endtime_rl);
		newtask_endtime_rl.setOnClickListener(this);
		newtask_takepart_rl = (RelativeLayout) findViewById(R.id.newtask_takepart_rl);
		newtask_takepart_rl.setOnClickListener(this);
		new_task_add_attach_rl = (RelativeLayout) findViewById(R.id.new_task_add_attach_rl);
		new_task_add_attach_rl.setOnClickListener(this);
		newtask_voice_rl = (RelativeLayout) findViewById(R.id.newtask_voice_rl);
		tasknew_des_et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Pasting 1005 characters leaves the first 1000 and shows a toast. setText calls
				// onTextChanged again with length 1000, which fails the check, so the truncation
				// does not loop.
				if (s.length() > 1000) {
					tasknew_des_et.setText(s.subSequence(0, 1000).toString());
					Toast.makeText(TaskSubNewActivity.this, "最多可输入1000字",
							Toast.LENGTH_SHORT).show();
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		newtask_taskname_et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Same truncation for the task name, at 15 characters: a 17-character paste keeps
				// the first 15.
				if (s.length() > 15) {
					newtask_taskname_et.setText(s.subSequence(0, 15)
							.toString());
					Toast.makeText(TaskSubNewActivity.this, "最大可输入15字",
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

	}

	/**
	 * Appends each image to the grid's list and refreshes the grid after every item, so a call
	 * with no arguments changes nothing.
	 */
	private void addImage(LoadedImage... value) {
		for (LoadedImage image : value) {
			showdocadapter.addPhoto(image);
			showdocadapter.notifyDataSetChanged();
		}
	}

	/**
	 * Collects the files to upload after the task is created: every grid entry that is not marked
	 * as a personal-library document. Library entries have no local file and are linked by id
	 * instead.
	 */
	private List<File> getImageList() {
		List<File> fileList = new ArrayList<File>();
		List<LoadedImage> imageList = showdocadapter.photos;
		for (LoadedImage img : imageList) {
	          if(!img.isPersonalDoc()){
				fileList.add(img.getImageFile());
	          }
		}
		return fileList;
	}
	/**
	 * Set to the grid size before the library picker opens, and lowered by one for each deleted
	 * attachment.
	 */
	public int selectfileNumber=0;
	/*
	 * 删除指定的附件
	 */
	private void deleteDocImage(LoadedImage... value) {
		// Removes the entry from both the grid and imageList, so a deleted library document is not
		// linked later. Removing an entry that imageList does not hold leaves that list unchanged.
		for (LoadedImage image : value) {
		selectfileNumber-=1;
			showdocadapter.deleteImageDoc(image);
			imageList.remove(image);
			showdocadapter.notifyDataSetChanged();
		}
	}


	@Override
	public TextView addRightButton() {
		tv_finish.setVisibility(View.VISIBLE);
		tv_finish.setText("完成");
		rightTitle.addView(tv_finish);
		return tv_finish;
	}

	/**
	 * Both title areas are cleared first, so calling this again does not duplicate the back and
	 * finish buttons.
	 */
	protected void initTopMenu() {
		super.initTopMenu();
		this.leftTitle.removeAllViews();
		this.rightTitle.removeAllViews();
		TextView title = (TextView) findViewById(R.id.title_maintitle);
		title.setText("新建子任务");
		Button button = addLeftButton();
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		TextView newTask_button = addRightButton();
		newTask_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The deadline check runs first. After it, a recording forces the voice path
				// whatever the name field holds, and only the plain path requires a name that
				// survives Util.StringFilter.
				if (startTimeMillis > endTimeMillis) {
					Toast.makeText(TaskSubNewActivity.this,
							"结束日期不能早于开始日期！", Toast.LENGTH_LONG).show();
				} else {
					// The description is captured here, before either background task runs, so
					// edits made during submission are not sent.
					taskText = tasknew_des_et.getText().toString().trim();

					if (VIDEO_PLAY_URL != null) {
						new CommitVoiceTask().execute();
					} else {
						// 任务名称加入特殊字符过滤
						newTaskName = Util.StringFilter(newtask_taskname_et
								.getText().toString());
						if (TextUtils.isEmpty(newTaskName)) {
							Toast.makeText(TaskSubNewActivity.this,
									"请输入合法的任务名称或录入语音", Toast.LENGTH_SHORT).show();
						} else {
							new CommitTask().execute();
						}
					}
				}
			}
		});
	}


	/*
	 * 获取个人文库的所有文档
	 */
	private List<LoadedImage> getPersonalDocList() {
		// Returns a new list of the library entries in imageList, empty when imageList is null, so
		// callers can iterate over it without a null check.
		List<LoadedImage> personDoclist = new ArrayList<LoadedImage>();
		if (imageList != null) {
			for (LoadedImage img : imageList) {
				if (img.isPersonalDoc()) {
					personDoclist.add(img);
				}
			}
			return personDoclist;
		} else {
			return personDoclist;
		}
	}
	/**
	 * Creates the target file first and passes it as a file Uri in EXTRA_OUTPUT, so the camera
	 * writes the full image there and the result intent is not read. If the file cannot be
	 * created, the error is printed and no camera opens.
	 */
	private void takePhoto() {
		Intent takePictureIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		try {
			File f =Util.createCameraImageFile();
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
	 * Results that are not RESULT_OK, such as cancelled picks, are ignored for every request code.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// 选择参与人
			case SELECT_TASK_TAKEPART:
				if (RESULT_OK == resultCode) {
					newtask_takeparts_go_tv.setVisibility(View.GONE);
					// 获取接单人
					cp_response = (ContactPeople) data
							.getSerializableExtra("contactpeople");
					// 获取抄送人
					if (null != data.getSerializableExtra("listContacts")) {
						// Joins the copied participants' ids and names with commas. The trailing
						// comma is cut from the ids, so "7,9," becomes "7,9", and an empty list
						// leaves partIds as it was.
						ArrayList<ContactPeople> contacts = (ArrayList<ContactPeople>) data
								.getSerializableExtra("listContacts");
						taskPartStaffList = contacts;

						StringBuilder sb = new StringBuilder();
						StringBuilder sb_partIds = new StringBuilder();
						for (int i = 0; i < contacts.size(); i++) {

							ContactPeople cp = contacts.get(i);
							sb_partIds.append(cp.getUserId());
							sb_partIds.append(",");
							sb.append(cp.getUserName());
							sb.append(",");
						}
						if (!taskPartStaffList.isEmpty()) {
							sb.substring(0, sb.length() - 1);
							partIds = sb_partIds.substring(0,
									sb_partIds.length() - 1);
						}
					}

					// Reads the assignee from the "contactpeople" extra, so that extra must be
					// present. The label shows the name with a head count of copied participants
					// plus one: two copied participants give "name(3)".
					if (!cp_response.getUserName().equals("")) {
						String alltv_str = cp_response.getUserName();

						if (taskPartStaffList != null
								&& !taskPartStaffList.isEmpty()) {
							int totalPersons = taskPartStaffList.size() + 1;
							takepart_tv.setText(alltv_str + "(" + totalPersons
									+ ")");
						} else {
							takepart_tv.setText(alltv_str + "(" + 1 + ")");
						}
						takepart_tv.setTextColor(R.color.black);
					}
				}
				break;
			// 录音
			case ENTER_LUYIN_JUMP:
				// A recording result supplies the audio path, a display name and a duration. The
				// duration is parsed with Integer.parseInt, which throws if the text is not a
				// whole number.
				Bundle bundle_luyin = data.getExtras();
				VIDEO_PLAY_URL = bundle_luyin.getString("recordurl");
				taskVoiceName = bundle_luyin.getString("recordname");
				taskVoiceTime = bundle_luyin.getString("recordtime");
				newtask_voice_rl.setVisibility(View.VISIBLE);
				// A name typed by the user is kept. When the field is blank, the recording name
				// becomes the task name.
				newTaskName = newtask_taskname_et.getText().toString();
				if (newTaskName != null && !newTaskName.trim().equals("")) {
					newtask_taskname_et.setText(newTaskName);
				} else {
					newtask_taskname_et.setText(taskVoiceName);
				}
				newtask_voice_content_tv.setText(Util
						.transferRecordTime(Integer.parseInt(taskVoiceTime)));
				// The pause icon marks that a recording exists. The delete icon restores voice_go.
				newtask_voice_iv.setImageResource(R.drawable.voice_pause);

				break;
			// 手机拍照
			case 13:
				// Falls back to the static copy of the path. With no path at all, nothing is
				// added.
				if (mCurrentPhotoPath==null) {
					mCurrentPhotoPath = Util.mCurrentPhotoPath;
					if (mCurrentPhotoPath==null) {
						break;
					}
					
				}
				File f = new File(mCurrentPhotoPath);
				if (f.exists()) {
					// Compresses the photo with the limits 480 and 800. The grid entry uses the
					// compressed file and its bitmap, then the original camera file is deleted.
					NativeImage ni = PictureUtil
							.compressImage(480, 800, f);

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
			// 个人文库
			case 70:
				// Each returned MessageFile becomes a file-less entry holding its file id and name
				// and marked as personal, added both to the grid and to imageList for linking
				// after creation.
				messageFiles = (List<MessageFile>) data.getExtras()
						.getSerializable("messageFiles");
				if (imageList == null) {
					imageList = new ArrayList<LoadedImage>();
				}
				for (int i = 0; i < messageFiles.size(); i++) {
					MessageFile messageFile = messageFiles.get(i);
					LoadedImage imagePerson = new LoadedImage();
					imagePerson.setFileid(messageFile.getFileId());
					imagePerson.setFileName(messageFile.getFilename());
					imagePerson.setPersonalDoc(true);

					addImage(imagePerson);

					imageList.add(imagePerson);
				}
				break;
			// 外设设备
			case 100:
				// When several items are chosen, getData may be null, so the first ClipData item
				// is used and the rest are ignored.
				Uri uri = data.getData();
				if (uri == null && data.getClipData() != null && data.getClipData().getItemCount() > 0) {
					uri = data.getClipData().getItemAt(0).getUri();
				}
				String name = null;
				long size = 0;

				ContentResolver contentResolver = getContentResolver();
				// Asks the provider for the display name and size. The size stays 0 when the
				// provider gives no row.
				Cursor metadataCursor = contentResolver.query(uri,
						new String[] { OpenableColumns.DISPLAY_NAME,
								OpenableColumns.SIZE }, null, null, null);
				if (metadataCursor != null) {
					try {
						if (metadataCursor.moveToFirst()) {
							name = metadataCursor.getString(0);
							size = metadataCursor.getInt(1);
						}
					} finally {
						metadataCursor.close();
					}
				}

				// Without a provider name, the last URI path segment is used as the file name.
				if (name == null) {
					name = uri.getLastPathSegment();
				}
				InputStream in;
				try {
					// getName strips directory parts, and the canonical-parent check rejects any
					// name that resolves outside the cache directory. For "..", the file's
					// canonical parent is the cache directory's grandparent, so an IOException is
					// thrown, caught below, and nothing is attached.
					File file = new File(getCacheDir(), new File(name).getName());
					if (!getCacheDir().getCanonicalFile().equals(
							file.getCanonicalFile().getParentFile())) {
						throw new IOException("Invalid file name: " + name);
					}
					// The cache copy is marked for deletion when the VM exits.
					file.deleteOnExit();

					in = getContentResolver().openInputStream(uri);
					// Streams the content into the cache file. Both streams are closed in finally
					// blocks even when the copy throws.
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
					// Empty copies are rejected. The 20 MB test uses integer division on both the
					// copied length and the reported size, so 21,000,000 bytes gives 20 and
					// passes, while 22,020,096 bytes gives 21 and is rejected.
					if (file.length() == 0) {
						Toast.makeText(TaskSubNewActivity.this,
								"该文件长度为0，请重新选择!", Toast.LENGTH_LONG).show();
					} else if (file.length() / (1024 * 1024) > 20
							|| (size / 1048576 > 20)) {
						Toast.makeText(TaskSubNewActivity.this,
								"该文件大小超过20M，请重新选择!", Toast.LENGTH_LONG).show();
					} else {
						// Names ending in an extension from fileEndingImage are compressed with
						// the limits 480 and 800. No bitmap is kept, so the grid shows a type
						// icon; other files are attached as the cache copy.
						if (Util
								.checkEndsWithInStringArray(
										name,
										this.getResources().getStringArray(
												R.array.fileEndingImage))) {
							NativeImage ni = PictureUtil
									.compressImage(480, 800, file);

							File fileDeal = new File(ni.getFilepath());
							LoadedImage image = new LoadedImage(fileDeal, null);
							image.setFileName(fileDeal.getName());
							addImage(image);
						} else {
							LoadedImage image = new LoadedImage(file, null);
							image.setFileName(file.getName());
							addImage(image);
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			// 手机本地文件
			case 101:
				// The file browser returns a path under "filename". Its file gets the same empty
				// and 20 MB checks, and images are compressed with the inherited screen size. A
				// null result from compressImage drops the file without a message.
				String filename = data.getExtras().getString("filename");
				File filelocal = new File(filename);
				if (filelocal.length() == 0) {
					Toast.makeText(TaskSubNewActivity.this, "该文件长度为0，请重新选择!",
							Toast.LENGTH_LONG).show();
				} else if (filelocal.length() / (1024 * 1024) > 20) {
					Toast.makeText(TaskSubNewActivity.this,
							"该文件大小超过20M，请重新选择!", Toast.LENGTH_LONG).show();
				} else if (Util
						.checkEndsWithInStringArray(
								filename,
								this.getResources().getStringArray(
										R.array.fileEndingImage))) {
					NativeImage ni = PictureUtil.compressImage(screenWidth,
							screenHeight, filelocal);
					if (ni != null) {
						File fileDeal = new File(ni.getFilepath());

						LoadedImage imagelocal = new LoadedImage(fileDeal, null);
						imagelocal.setFileName(fileDeal.getName());
						addImage(imagelocal);
					}
				} else {
					LoadedImage imagelocal = new LoadedImage(filelocal, null);
					imagelocal.setFileName(filelocal.getName());
					addImage(imagelocal);
				}
				break;
			}
		}
	}

	@SuppressLint("ResourceAsColor")
	public void onClick(View v) {
		switch (v.getId()) {
		// A recording must be deleted before a new one can be started.
		case R.id.newtask_voice_iv:
			if (VIDEO_PLAY_URL != null) {
				Toast.makeText(TaskSubNewActivity.this, "请删除录音文件后,再添加录音!",
						Toast.LENGTH_SHORT).show();
			} else {
				Intent intent_luyin = new Intent(TaskSubNewActivity.this,
						LuYinActivity.class);
				startActivityForResult(intent_luyin, ENTER_LUYIN_JUMP);
			}
			break;
		case R.id.newtask_voice_content_iv:
			if (VIDEO_PLAY_URL != null) {
				playAudio(VIDEO_PLAY_URL);
			}
			break;
		case R.id.newtask_voice_content_delete:
			// Clearing the path sends the next submit down the plain path. The audio file on disk
			// is not touched.
			VIDEO_PLAY_URL = null;
			newtask_voice_rl.setVisibility(View.GONE);
			newtask_voice_iv.setImageResource(R.drawable.voice_go);
			break;
		case R.id.newtask_endtime_rl:
			// Pads month, day, hour and minute to two digits and fixes the seconds at 59. Year Y,
			// month 3, day 5, hour 9 and minute 7 give "Y-03-05 09:07:59", which is then parsed
			// back with the same pattern.
			new MyDateTimePickerDialog(TaskSubNewActivity.this,
					new MyDateTimePickerDialog.OnDateTimeSetListener() {
						@Override
						public void onDateTimeSet(int year, int monthOfYear,
								int day, int hour, int minute) {

							String monthOfYearStr = String.valueOf(monthOfYear);
							String dayStr = String.valueOf(day);
							String hourStr = String.valueOf(hour);
							String minuteStr = String.valueOf(minute);
							if (monthOfYearStr.length() == 1) {
								monthOfYearStr = "0" + monthOfYearStr;
							}
							if (dayStr.length() == 1) {
								dayStr = "0" + dayStr;
							}
							if (hourStr.length() == 1) {
								hourStr = "0" + hour;
							}
							if (minuteStr.length() == 1) {
								minuteStr = "0" + minute;
							}
							String dateStr = new StringBuilder()
									.append(year).append("-")
									.append(monthOfYearStr).append("-")
									.append(dayStr).append(" ").append(hourStr)
									.append(":").append(minuteStr)
									.append(":59").toString();
							Date pickedDate = null;
							DateFormat df = new SimpleDateFormat(
									"yyyy-MM-dd HH:mm:ss");
							try {
								pickedDate = df.parse(dateStr);
							} catch (ParseException e) {
								e.printStackTrace();
							}
							if (dateStr != null) {
								newtask_endtime_tv.setText(dateStr);
								newtask_endtime_tv.setTextColor(R.color.black);
							}
							// The text and the millisecond value are stored before the future
							// check. A rejected pick clears taskEndDate and the label but keeps
							// endTimeMillis.
							taskEndDate = dateStr;
							endTimeMillis = pickedDate.getTime();

							// 当前时间
							Date date_now = new Date();
							// The start time is set to the moment of picking, so startDate records
							// the pick time rather than the submit time.
							currentNowTime = df.format(date_now);
							// 截止时间须晚于当前时间
							if (pickedDate.getTime()
									- date_now.getTime() > 0) {
								newtask_endtime_tv.setText(dateStr);
								newtask_endtime_go_tv
										.setVisibility(View.GONE);

							} else {
								Toast.makeText(TaskSubNewActivity.this,
										"截止时间必须大于当前时间", Toast.LENGTH_SHORT).show();
								newtask_endtime_tv.setText("");
								taskEndDate = null;

							}
						}
					}).show();
			break;
		case R.id.newtask_takepart_rl:
			// The current assignee and copied list are passed to the picker only when both are
			// set.
			Intent intent_takepart = new Intent(TaskSubNewActivity.this,
					SelectMemberActivity.class);
			if (cp_response != null && taskPartStaffList != null) {
				intent_takepart.putExtra("cp_response", cp_response);

				intent_takepart.putExtra("taskPartStaffList",
						(Serializable) taskPartStaffList);
			}
			startActivityForResult(intent_takepart, SELECT_TASK_TAKEPART);
			break;
		case R.id.new_task_add_attach_rl:
			DoAddPhote(v);
			break;
		default:
			break;
		}
	}

	private void playAudio(String audioPath) {//语音播放
		// Creates a new player on each tap and prepares it synchronously before starting. Any
		// failure while setting the source or preparing shows an error toast.
		MediaPlayer mMediaPlayer = new MediaPlayer();
		try {
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.reset();
			}
			mMediaPlayer.setDataSource(audioPath);
			mMediaPlayer.prepare();
			mMediaPlayer.start();
		} catch (Exception e) {
			Toast.makeText(TaskSubNewActivity.this, "语音文件读取发生错误！", Toast.LENGTH_LONG).show();
		}
	}
	protected void onStart() {
		super.onStart();
	};

	protected void onStop() {
		super.onStop();
	};

	/**
	 * Submits a task without a recording. onPreExecute reuses one progress dialog and hides the
	 * finish button while the request runs; onPostExecute shows the button again on failure.
	 */
	class CommitTask extends AsyncTask<Void, Void, JSONObject> {// 新建子任务
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (commitTaskpd == null) {
				commitTaskpd = new ProgressDialog(TaskSubNewActivity.this);
				commitTaskpd.setMessage("正在提交数据中...");
			}
			commitTaskpd.show();
			tv_finish.setVisibility(View.GONE);
		}

		protected JSONObject doInBackground(Void... params) {
			// Timestamp and signature both come from the current date as yyyyMMdd. The timestamp
			// is its Base64 text, and the sign is the Base64 of Util.md5 of "server" plus that
			// date, so requests on the same day carry the same pair.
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
				paramJson.put("service_Type", "TaskService");
				paramJson.put("service_Method", "task");
				// The login user id comes from shared preferences, with an empty string when none
				// is stored.
				paramJson.put("id",
						cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
				// The description is run through Util.StringFilter and is left out when it is
				// empty.
				if (!TextUtils.isEmpty(taskText)) {
					taskText = Util.StringFilter(taskText);
					paramJson.put("describe", taskText);
				}

				// 接单人
				if (cp_response == null) {
					// With no picked assignee, the login user is sent as the header.
					paramJson.put("headerId", cta.sharedPreferences.getString(cta.LOGIN_USER_ID,""));
				} else {
					paramJson.put("headerId", cp_response.getUserId());
				}

				// 群发抄送人
				if (partIds != null) {
					paramJson.put("partIds", partIds);
				}

				// 提交任务标题
				paramJson.put("taskName", newTaskName);

				// 提交优先级
				paramJson.put("levels", priortask);

				// 提交周期
				paramJson.put("periodNum", periodValue);
				// 提交结束时间
				if ((taskEndDate != null) && (!taskEndDate.equals(""))) {
					// When no valid deadline was picked, the fixed "2050-01-01 00:00:00" is sent
					// as the end date.
					paramJson.put("endDate", taskEndDate);
				} else {// 提交结束默认时间
					paramJson.put("endDate", "2050-01-01 00:00:00");
				}

				// If no deadline was picked, the start time is filled in here at submit time.
				if (currentNowTime == null) {
					// 新建任务开始时间
					DateFormat df = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					Date date_now = new Date();
					currentNowTime = df.format(date_now);
				}

				paramJson.put("startDate", currentNowTime);
				paramJson.put("deviceType", "4");
				paramJson.put("pataskId", taskId_parent);

				try {
					// The response text is parsed as JSON. Any network or parse failure is printed
					// and null is returned, which onPostExecute treats as a failure.
					return new JSONObject(ReqServer
							._postJson("http://www.tasksite.example:12544", paramJson));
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
			// The dialog is dismissed first, so it closes even when reading the result throws.
			if (commitTaskpd != null) {
				commitTaskpd.dismiss();
			}
			try {
				if (result != null) {
					// A "result" of "0" means success. A missing key throws, and the catch below
					// shows the failure toast and restores the finish button.
					String flag = result.getString("result");
					// 提交成功
					if (flag.equals("0")) {
						Toast.makeText(TaskSubNewActivity.this, "新建任务成功!", Toast.LENGTH_SHORT)
								.show();
						String taskid = result.getString("taskId");

						// Starts one multipart upload per local attachment with a fresh timestamp
						// and sign from Util.formatTimeString and the new task id. The uploads are
						// not awaited, and the activity finishes right after starting them.
						List<File> listfile = getImageList();
						if (!listfile.isEmpty()) {
							for (File file : listfile) {
								String uploadUrl = "http://www.tasksite.example/FileUtils/fileupload!fileupload?";

								System.out.println(file.getName());

								String formatTimestamp = Util.formatTimeString();
								String formatTimestamp_base64 = Base64Utils
										.encode(formatTimestamp.getBytes());
								String sign_start = "server"
										+ formatTimestamp;
								String signMd5 = Util.md5(sign_start);
								String signBase64 = Base64Utils.encode(signMd5
										.getBytes());

								uploadUrl += "timestamp="
										+ formatTimestamp_base64 + "&sign="
										+ signBase64
										+ "&userId="
										+ cta.sharedPreferences.getString(cta.LOGIN_USER_ID,"")
										+ "&taskId=" + taskid
										+ "&deviceType=4&netType=1";
								new HttpMultipartUploadPost(
										TaskSubNewActivity.this, file)
										.execute(uploadUrl);// 上传
							}
						}
						// 上传文档
						List<LoadedImage> persondoclist = getPersonalDocList();
						// Links each personal-library document to the new task by file id, one
						// LinkDocToTask per document.
						if ((persondoclist != null) && (!persondoclist.isEmpty())) {
							for (LoadedImage docper : persondoclist) {
								new LinkDocToTask(taskid,
										docper.getFileid(),cta.sharedPreferences.getString(cta.LOGIN_USER_ID,""))
										.execute();
							}
						}
						// RESULT_OK tells the calling screen that a sub-task was created.
						Intent intent = new Intent();
						setResult(RESULT_OK, intent);
						tv_finish.setVisibility(View.VISIBLE);
						finish();
					} else {
						Toast.makeText(TaskSubNewActivity.this, "新建任务失败", Toast.LENGTH_SHORT).show();
						tv_finish.setVisibility(View.VISIBLE);
					}
				} else {
					Toast.makeText(TaskSubNewActivity.this, "新建任务失败", Toast.LENGTH_SHORT).show();
					tv_finish.setVisibility(View.VISIBLE);
				}

			} catch (Exception e) {
				Toast.makeText(TaskSubNewActivity.this, "新建任务失败", Toast.LENGTH_SHORT).show();
				tv_finish.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Submits a task that has a recording. The request matches CommitTask's, except that the name
	 * is read raw from the field and the description is sent unfiltered.
	 */
	class CommitVoiceTask extends AsyncTask<Void, Void, JSONObject> {// 新建提交录音
		/**
		 * Called before doInBackground.
		 * 
		 * @see android.os.AsyncTask#onPreExecute()
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (commitTaskpd == null) {
				commitTaskpd = new ProgressDialog(TaskSubNewActivity.this);
				commitTaskpd.setMessage("正在提交数据中...");
			}
			tv_finish.setVisibility(View.GONE);
			commitTaskpd.show();
		}

		/**
		 * @see android.os.AsyncTask#doInBackground(java.lang.Object[])
		 */
		protected JSONObject doInBackground(Void... params) {
			// Same date-based timestamp and sign as CommitTask.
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
				paramJson.put("service_Type", "TaskService");
				paramJson.put("service_Method", "task");
				paramJson.put("id",
						cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));

				// 提交接单人
				if (cp_response != null && cp_response.getUserId() != null) {
					// The assignee id is used only when both the assignee and its id are present;
					// otherwise the login user id is sent.
					paramJson.put("headerId", cp_response.getUserId());
				} else {
					paramJson.put("headerId", cta.sharedPreferences.getString(cta.LOGIN_USER_ID,""));
				}

				// 提交抄送人(群发)
				if (partIds != null) {
					paramJson.put("partIds", partIds);
				}

				// 提交任务描述
				if ((taskText != null) && (!taskText.equals(""))) {
					paramJson.put("describe", taskText);
				}

				// 提交结束时间
				if ((taskEndDate != null) && (!taskEndDate.equals(""))) {
					paramJson.put("endDate", taskEndDate);
				} else {// 提交结束默认时间
					paramJson.put("endDate", "2050-01-01 00:00:00");
				}
				// As in CommitTask, a missing start time is set to the moment of submission.
				if (currentNowTime == null) {
					// 新建任务开始时间
					DateFormat df = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					Date date_now = new Date();
					currentNowTime = df.format(date_now);
				}
				paramJson.put("startDate", currentNowTime);
				// 提交语音标题
				newTaskName = newtask_taskname_et.getText().toString();
				paramJson.put("taskName", newTaskName);
				paramJson.put("levels", priortask);
				paramJson.put("periodNum", periodValue);
				paramJson.put("deviceType", "4");
				paramJson.put("pataskId", taskId_parent);

				try {
					return new JSONObject(ReqServer
							._postJson("http://www.tasksite.example:12544", paramJson));
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (commitTaskpd != null) {
				commitTaskpd.dismiss();
			}
			if (result != null) {

				try {
					String flag = result.getString("result");

					if (flag.equals("0")) {
						Toast.makeText(TaskSubNewActivity.this, "新建语音任务成功!", Toast.LENGTH_SHORT)
								.show();
						String taskid = result.getString("taskId");

						List<File> listfile = getImageList();
						if (!listfile.isEmpty()) {
							for (File file : listfile) {
								// Before uploading, each attachment is checked again. Empty files
								// are skipped silently, and files over 20 MB are skipped with a
								// toast.
								if (file.length() == 0) {
								} else if (file.length() / (1024 * 1024) > 20) {
									Toast.makeText(TaskSubNewActivity.this,
											"该文件大小超过20M，请重新选择!", Toast.LENGTH_LONG).show();
								} else {
									String uploadUrl = "http://www.tasksite.example/FileUtils/fileupload!fileupload?";

									System.out.println(file.getName());

									String formatTimestamp = Util
											.formatTimeString();
									String formatTimestamp_base64 = Base64Utils
											.encode(formatTimestamp.getBytes());
									String sign_start = "server"
											+ formatTimestamp;
									String signMd5 = Util.md5(sign_start);
									String signBase64 = Base64Utils
											.encode(signMd5.getBytes());

									uploadUrl += "timestamp="
											+ formatTimestamp_base64 + "&sign="
											+ signBase64
											+ "&userId="
											+ cta.sharedPreferences.getString(cta.LOGIN_USER_ID,"")
											+ "&taskId=" + taskid
											+ "&deviceType=4&netType=1";
									new HttpMultipartUploadPost(
											TaskSubNewActivity.this, file)
											.execute(uploadUrl);// 上传

								}
							}
						}

						// The recording is uploaded with taskVoiceId and voiceTime in place of
						// taskId. Empty or oversized recordings are skipped, and so is the upload
						// when the activity is already finishing.
						File filevoice = new File(VIDEO_PLAY_URL);
						if ((filevoice.length() == 0)) {
						} else if (filevoice.length() / (1024 * 1024) > 20) {
							Toast.makeText(TaskSubNewActivity.this,
									"该文件大小超过20M，请重新选择!", Toast.LENGTH_LONG).show();
						} else {
							String uploadUrl = "http://www.tasksite.example/FileUtils/fileupload!fileupload?";
							String formatTimestamp = Util.formatTimeString();
							String formatTimestamp_base64 = Base64Utils
									.encode(formatTimestamp.getBytes());

							String sign_start = "server" + formatTimestamp;
							String signMd5 = Util.md5(sign_start);
							String signBase64 = Base64Utils.encode(signMd5
									.getBytes());
							uploadUrl += "timestamp="
									+ formatTimestamp_base64
									+ "&sign="
									+ signBase64
									+ "&userId="
									+ cta.sharedPreferences.getString(cta.LOGIN_USER_ID,"")
									+ "&taskVoiceId=" + taskid + "&voiceTime="
									+ taskVoiceTime + "&deviceType=4&netType=1";
							if (!TaskSubNewActivity.this.isFinishing()) {

								new HttpMultipartUploadPost(
										TaskSubNewActivity.this, filevoice)
										.execute(uploadUrl);// 上传
							}
						}
						// 上传文档
						List<LoadedImage> persondoclist = getPersonalDocList();
						// getPersonalDocList never returns null, so this loop needs no empty
						// check.
						for (LoadedImage docper : persondoclist) {
							new LinkDocToTask(taskid,
									docper.getFileid(),cta.sharedPreferences.getString(cta.LOGIN_USER_ID,""))
									.execute();
						}

						Intent intent = new Intent();
						setResult(RESULT_OK, intent);
						tv_finish.setVisibility(View.VISIBLE);

						finish();
					}
				} catch (Exception e) {

				}
			} else {
				// A null result means the request or its parsing failed in doInBackground.
				Toast.makeText(TaskSubNewActivity.this, "发生其他异常", Toast.LENGTH_SHORT).show();
			}

		}
	}

	/**
	 * Grid adapter that shows an entry's bitmap when it has one, otherwise an icon chosen from its
	 * file's extension. It needs a non-null image file when there is no bitmap.
	 */
	class ImageAdapter extends BaseAdapter {
		private ArrayList<LoadedImage> photos = new ArrayList<LoadedImage>();
		private Context mContext;

		public ImageAdapter(Context context) {
			mContext = context;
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

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are inflated once and reused through a tag holder, so the image and the text
			// must be reset for each position.
			if (convertView == null) {
				LayoutInflater mInflater = LayoutInflater.from(mContext);
				convertView = mInflater.inflate(R.layout.task_attch_file, null);

				holder = new ViewHolder();
				holder.show_photo = (ImageView) convertView
						.findViewById(R.id.task_file_iv);
				holder.task_file_tv = (TextView) convertView
						.findViewById(R.id.task_file_tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.show_photo.setScaleType(ScaleType.CENTER);
			LoadedImage loadImage = (LoadedImage) getItem(position);
			holder.task_file_tv.setText(loadImage.getFileName());
			if (loadImage.getBitmap() != null) {// 说明是本地图片或拍摄图片

				holder.show_photo.setImageBitmap(loadImage.getBitmap());
			} else {// 全部文件

				String fileName = loadImage.getImageFile().getName();
				if (Util
						.checkEndsWithInStringArray(
								fileName,
								getResources().getStringArray(
										R.array.fileEndingImage))) {
					// Extension groups are tested in order and the first match wins. Archive and
					// audio files share the rar icon, and any unmatched name gets the default
					// icon.
					holder.show_photo.setImageResource(R.drawable.png);

				} else if (Util
						.checkEndsWithInStringArray(
								fileName,
								getResources().getStringArray(
										R.array.fileEndingPackage))) {
					holder.show_photo.setImageResource(R.drawable.rar);

				} else if (Util
						.checkEndsWithInStringArray(
								fileName,
								getResources().getStringArray(
										R.array.fileEndingAudio))) {
					holder.show_photo.setImageResource(R.drawable.rar);

				} else if (Util
						.checkEndsWithInStringArray(
								fileName,
								getResources().getStringArray(
										R.array.fileEndingText))) {
					holder.show_photo.setImageResource(R.drawable.txt);

				} else if (Util
						.checkEndsWithInStringArray(
								fileName,
								getResources().getStringArray(
										R.array.fileEndingPdf))) {
					holder.show_photo.setImageResource(R.drawable.pdf);

				} else if (Util
						.checkEndsWithInStringArray(
								fileName,
								getResources().getStringArray(
										R.array.fileEndingWord))) {
					holder.show_photo.setImageResource(R.drawable.word);

				} else if (Util
						.checkEndsWithInStringArray(
								fileName,
								getResources().getStringArray(
										R.array.fileEndingExcel))) {
					holder.show_photo.setImageResource(R.drawable.xls);

				} else if (Util.checkEndsWithInStringArray(fileName, mContext
						.getResources().getStringArray(R.array.fileEndingPpt))) {
					holder.show_photo.setImageResource(R.drawable.ppt);

				} else {
					holder.show_photo.setImageResource(R.drawable.default_icon);
				}
			}

			return convertView;
		}

		/**
		 * Caches the row's views so that recycled rows skip findViewById.
		 */
		public class ViewHolder {
			public ImageView show_photo;
			public TextView task_file_tv;
		}

	}

	/**
	 * Adapter behind the attachment grid. Its photos list is what getImageList reads for uploads
	 * and what deleteDocImage changes, so grid contents and uploads stay in step.
	 */
	class ImageDocAdapter extends BaseAdapter {
		private ArrayList<LoadedImage> photos = new ArrayList<LoadedImage>();
		private Context mContext;

		public ImageDocAdapter(Context context) {
			mContext = context;
		}

		private void deleteImageDoc(LoadedImage image) {
			photos.remove(image);
		}
		public void clearData(){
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

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				LayoutInflater mInflater = LayoutInflater.from(mContext);
				convertView = mInflater.inflate(R.layout.taskdoc_list_item,
						null);

				holder = new ViewHolder();
				holder.show_photo = (ImageView) convertView
						.findViewById(R.id.task_file_iv);
				holder.task_file_tv = (TextView) convertView
						.findViewById(R.id.task_file_tv);
				holder.deleteView = (ImageView) convertView
						.findViewById(R.id.delete_markView);
				holder.task_file_createday = (TextView) convertView
						.findViewById(R.id.task_file_createday);
				holder.task_file_from_user = (TextView) convertView
						.findViewById(R.id.task_file_from_user);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Every row shows a delete mark. Deleting asks for confirmation first.
			holder.deleteView.setVisibility(View.VISIBLE);
			holder.show_photo.setScaleType(ScaleType.CENTER);

			// Final so that the delete dialog's listener can capture the row's entry.
			final LoadedImage loadImage = (LoadedImage) getItem(position);

			holder.task_file_tv.setText(loadImage.getFileName());
			// The row shows the entry's creation time and, as the source, the login user name from
			// shared preferences for every row.
			holder.task_file_createday.setText(loadImage.getCreatetime());
			holder.task_file_from_user.setText(cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME,""));

			holder.deleteView.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							new android.app.AlertDialog.Builder(TaskSubNewActivity.this)
									.setTitle("提示")
									.setMessage("确定删除该文档吗？")
									.setPositiveButton(
											"确定",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													// deleteDocImage removes the entry from both lists
													// and refreshes the grid.
													deleteDocImage(loadImage);
												}
											})
									.setNegativeButton(
											"取消",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.dismiss();
												}
											}).create().show();
						}
					});

			// The icon is chosen from the display name rather than the file, so library entries
			// without a local file still get a type icon. Image files show the png icon here, not
			// their bitmap.
			String filename = loadImage.getFileName();
			if (Util.checkEndsWithInStringArray(filename,getResources()
											.getStringArray(R.array.fileEndingImage))) {
				holder.show_photo.setImageResource(R.drawable.png);
			} else if (Util.checkEndsWithInStringArray(filename,getResources().getStringArray(
								R.array.fileEndingAudio))) {
				holder.show_photo
						.setImageResource(R.drawable.play_voice_bottom);

			} else if (Util.checkEndsWithInStringArray(filename,getResources().getStringArray(
								R.array.fileEndingText))) {
				holder.show_photo.setImageResource(R.drawable.txt);
			} else if (Util.checkEndsWithInStringArray(filename,getResources()
									.getStringArray(R.array.fileEndingPdf))) {
				holder.show_photo.setImageResource(R.drawable.pdf);
			} else if (Util.checkEndsWithInStringArray(filename, getResources()
									.getStringArray(R.array.fileEndingWord))) {
				holder.show_photo.setImageResource(R.drawable.word);
			} else if (Util.checkEndsWithInStringArray(filename,getResources()
									.getStringArray(R.array.fileEndingExcel))) {
				holder.show_photo.setImageResource(R.drawable.xls);
			} else if (Util.checkEndsWithInStringArray(filename, mContext
									.getResources().getStringArray(R.array.fileEndingPpt))) {
				holder.show_photo.setImageResource(R.drawable.ppt);

			} else {
				holder.show_photo.setImageResource(R.drawable.default_icon);
			}
			return convertView;
		}

		public class ViewHolder {
			public ImageView show_photo;
			public ImageView deleteView;
			public TextView task_file_tv;
			public TextView task_file_from_user;
			public TextView task_file_createday;
		}

	}

	// 优先级下拉列表监听函数
	public class MyOnItemSelectedListener implements OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {

			// Priority is the spinner position plus one, so position 0 gives "1".
			priortask = String.valueOf(pos + 1);
		}

		@Override
		public void onNothingSelected(AdapterView parent) {
			// 此处可能不会发生
		}
	}

	// 周期下拉列表监听函数
	public class PeriodItemSelectedListener implements OnItemSelectedListener {
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {
			((TextView) view).setTextSize(13);
			// Period is the raw position, so position 0 gives "0". The selected view is cast to
			// TextView and shrunk to size 13.
			periodValue = String.valueOf(pos);
		}

		public void onNothingSelected(AdapterView parent) {
		}
	}

}
