/*
 * Lets the user compose a new task (name, description, deadline, participants, an optional voice
 * recording and attachments) and submits it to the server. Picker screens are opened with
 * startActivityForResult, and onActivityResult copies their results into activity fields and into
 * the attachment adapter. The title's finish button starts CommitVoiceTask when a recording is
 * attached and CommitTask otherwise; on a "0" result each uploads the local attachment files,
 * links personal-library documents by id, and calls associatedMessage. That posts a message
 * through TaskReleaseDynamic, which then normally opens GoindexendActivity and finishes this
 * screen. The background tasks read the activity fields (partIds, taskEndDate, VIDEO_PLAY_URL,
 * imageList) directly, so those fields are the shared state between the UI and the requests.
 */
package com.synerex.mobile.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.synerex.mobile.util.StringUtils;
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

/**
 * tv_finish, leftTitle, rightTitle, screenWidth and screenHeight are used here but not declared
 * here, so they are inherited from WrapActivity or its ancestors.
 */
public class IndexTaskNewActivity extends WrapActivity implements
		View.OnClickListener {
	private View mainView;
	private ImageView newtask_voice_iv, newtask_voice_content_iv,
			newtask_voice_content_delete;
	private TextView newtask_voice_content_tv;
	private RelativeLayout newtask_endtime_rl, newtask_takepart_rl,
			newtask_voice_rl, new_task_add_attach_rl;
	private TextView newtask_takeparts_go_tv, newtask_endtime_go_tv,
			newtask_endtime_tv, takepart_tv;

	private EditText newtask_taskname_et, tasknew_des_et;
	/**
	 * Starts as the cached logged-in user and is replaced by the "contactpeople" extra from member
	 * selection. Its user id becomes headerId in the request and a message receiver, and its name
	 * heads the participant label.
	 */
	private ContactPeople cp_response;
	/**
	 * Contacts returned by SelectMemberActivity, handed back to it as "taskPartStaffList" when the
	 * user picks again.
	 */
	private List<ContactPeople> taskPartStaffList;
	/**
	 * Comma-joined user ids of the participants, for example "7,9". It stays null until a
	 * non-empty contact list comes back, and is then sent as partIds and appended to the message
	 * receivers.
	 */
	private String partIds;
	private String newTaskName;
	/**
	 * Deadline text in the form yyyy-MM-dd HH:mm:59 from the picker. It is reset to null when a
	 * past time is chosen, and both submit tasks then send a fixed far-off endDate instead.
	 */
	private String taskEndDate;
	/**
	 * Time of the last deadline pick, formatted like taskEndDate. When no deadline was ever
	 * picked, the submit task fills it with the submit time; it is sent as startDate.
	 */
	private String currentNowTime = null;
	/**
	 * No code in this class changes this value or priortask; they are sent unchanged as periodNum
	 * and levels.
	 */
	private String periodValue = "0";
	private String taskText;
	/**
	 * Request code for the recording screen. The other codes are literals: 13 camera, 70 personal
	 * library, 100 system content picker, 101 file browser.
	 */
	private final static int ENTER_LUYIN_JUMP = 4;
	/**
	 * Path of the recorded audio. A non-null value means a recording is attached: it selects
	 * CommitVoiceTask over CommitTask, blocks a second recording, and changes the message text.
	 */
	private String VIDEO_PLAY_URL = null;
	private String taskVoiceName = null;
	private String taskVoiceTime = null;
	private final static int SELECT_TASK_TAKEPART = 2;
	private String priortask = "1";

	AppContext cta;

	private OCJGridView show_gridview;
	private ImageDocAdapter showdocadapter;
	/**
	 * Set to the attachment count just before opening the personal library and passed to it as a
	 * string extra. Each deleted attachment decrements it.
	 */
	public int selectfileNumber = 0;
	List<MessageFile> messageFiles;
	/**
	 * In this class, items are added to imageList only in case 70 (personal-library entries),
	 * while the adapter's photos hold every attachment shown. getPersonalDocList reads imageList
	 * to find the documents that are linked by id.
	 */
	List<LoadedImage> imageList;
	/**
	 * Created lazily by whichever submit task runs first and reused by both.
	 */
	private ProgressDialog commitTaskpd;
	private boolean isHuanxinUser;
	/**
	 * Before submitting, the finish button compares these two values; endTimeMillis is set from
	 * the picked deadline in the date dialog.
	 */
	long startTimeMillis;
	long endTimeMillis;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read only to be forwarded to GoindexendActivity when this screen hands over.
		isHuanxinUser = getIntent().getBooleanExtra("isHuanxinUser", false);
		mainView = getLayoutInflater().inflate(R.layout.index_new_task, null);
		setContentView(mainView);

		// 表注登录成功后的用户信息
		if (Util.webUtil.isExistDataCache(CommonData.SAVE_LOGIN_USER_DATA)) {
			// Without a cached login user, cp_response stays null and the submit tasks fall back
			// to the LOGIN_USER_ID preference for headerId.
			cp_response = (ContactPeople) Util.webUtil
					.readObject(CommonData.SAVE_LOGIN_USER_DATA);
		}
		// Must follow setContentView, because findViewById searches the layout inflated just
		// above.
		findViews();
		// findViews has already created the adapter; this list tracks only personal-library picks,
		// and case 70 recreates it if it is ever null.
		imageList = new ArrayList<LoadedImage>();
		cta = (AppContext) getApplicationContext();

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Hides the soft keyboard of whichever text field has focus, so it does not stay on screen
		// after the activity is paused.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (newtask_taskname_et.hasFocus()) {
			imm.hideSoftInputFromWindow(newtask_taskname_et.getWindowToken(), 0);
		} else if (tasknew_des_et.hasFocus()) {
			imm.hideSoftInputFromWindow(tasknew_des_et.getWindowToken(), 0);
		}
		super.onPause();
	}

	/**
	 * Binds the layout views and registers this activity as the click listener for the voice,
	 * deadline, participant and attachment rows. It also sets up the attachment grid adapter and
	 * installs length caps on the two text fields.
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
		showdocadapter = new ImageDocAdapter(IndexTaskNewActivity.this);
		show_gridview.setAdapter(showdocadapter);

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

		// Caps the description at 1000 characters. When pasted text is longer, the field is reset
		// to the first 1000 and a toast is shown; resetting calls this watcher again, but with
		// length 1000 the branch is skipped, so it does not loop.
		tasknew_des_et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() > 1000) {
					tasknew_des_et.setText(s.subSequence(0, 1000).toString());
					Toast.makeText(IndexTaskNewActivity.this, "最多可输入1000字",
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

		// Same cap for the task name at 15 characters; for example, pasting 20 characters keeps
		// the first 15 and shows a toast.
		newtask_taskname_et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() > 15) {
					newtask_taskname_et.setText(s.subSequence(0, 15).toString());
					Toast.makeText(IndexTaskNewActivity.this, "最大可输入15字",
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
	 * Adds entries only to the grid adapter, refreshing after each one; callers that also need
	 * imageList updated add to it themselves, as case 70 does.
	 */
	private void addImage(LoadedImage... value) {
		for (LoadedImage image : value) {
			showdocadapter.addPhoto(image);
			showdocadapter.notifyDataSetChanged();
		}
	}

	/**
	 * Collects the files to upload: every adapter entry except personal-library documents, which
	 * carry a file id instead of a local file. The local imageList hides the field of the same
	 * name and refers to the adapter's list.
	 */
	private List<File> getImageList() {
		List<File> fileList = new ArrayList<File>();
		List<LoadedImage> imageList = showdocadapter.photos;
		for (LoadedImage img : imageList) {
			if (!img.isPersonalDoc()) {
				fileList.add(img.getImageFile());
			}
		}
		return fileList;
	}

	/**
	 * Removes each entry from both the adapter and imageList, so a deleted personal document is
	 * neither shown nor linked, and decrements selectfileNumber once per entry.
	 */
	private void deleteDocImage(LoadedImage... value) {
		for (LoadedImage image : value) {
			showdocadapter.deleteImageDoc(image);
			imageList.remove(image);
			selectfileNumber--;
			showdocadapter.notifyDataSetChanged();
		}
	}

	/**
	 * The same tv_finish view is hidden while a submit task runs and shown again when a submit
	 * fails.
	 */
	public TextView addRightButton() {
		tv_finish.setVisibility(View.VISIBLE);
		tv_finish.setText("完成");
		rightTitle.addView(tv_finish);
		return tv_finish;
	}

	/**
	 * A back key press finishes the screen directly, discarding any unsent input; other keys go to
	 * the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		((TextView) findViewById(R.id.title_maintitle)).setText("新建任务");
		Button button = addLeftButton();
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View paramView) {
				finish();
			}
		});
		TextView newTask_button = addRightButton();
		newTask_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View paramView) {
				// startTimeMillis is not assigned anywhere in this class, so this compares against
				// its initial value of 0.
				if (startTimeMillis > endTimeMillis) {
					Toast.makeText(IndexTaskNewActivity.this, "结束日期不能早于开始日期！",
							Toast.LENGTH_LONG).show();
				} else {
					taskText = tasknew_des_et.getText().toString().trim();
					// The voice branch skips the name check; CommitVoiceTask reads the name
					// straight from the field, which case ENTER_LUYIN_JUMP fills with the
					// recording name when it was empty.
					if (VIDEO_PLAY_URL != null) {
						new CommitVoiceTask().execute();
					} else {
						newTaskName = newtask_taskname_et.getText().toString();
						// The name is checked after Util.StringFilter has run, so input that the
						// filter reduces to nothing is rejected the same way as an empty field.
						newTaskName = Util.StringFilter(newTaskName);
						if (TextUtils.isEmpty(newTaskName)) {
							Toast.makeText(IndexTaskNewActivity.this,
									"请填写合法的任务名称或录入语音", Toast.LENGTH_SHORT).show();
						} else {
							new CommitTask().execute();
						}
					}
				}
			}
		});

	}

	/**
	 * The capture target path is stored both in the field and in Util.mCurrentPhotoPath, so case
	 * 13 can still find the photo when the field is null by the time the result arrives. If the
	 * file cannot be created, the camera is not started and the error is only printed.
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

	private String mCurrentPhotoPath;

	@SuppressLint("ResourceAsColor")
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any cancelled or failed picker returns here with all state untouched, so the RESULT_OK
		// checks inside the cases below are always true.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case SELECT_TASK_TAKEPART:// 选择 新建任务的 参与人
			if (RESULT_OK == resultCode) {
				newtask_takeparts_go_tv.setVisibility(View.GONE);
				cp_response = (ContactPeople) data
						.getSerializableExtra("contactpeople");

				// Rebuilds partIds from the returned contacts and trims the trailing comma: ids
				// "3" and "8" give "3,8," and then "3,8". When an empty list comes back, partIds
				// keeps its earlier value.
				if (data.getSerializableExtra("listContacts") != null) {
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
						partIds = sb_partIds.substring(0,
								sb_partIds.length() - 1);
					}
				}
				// The count includes the header person: two selected participants show as
				// "Name(3)", and none shows as "Name(1)".
				if (!cp_response.getUserName().equals("")) {
					String alltv_str = cp_response.getUserName();
					if ((taskPartStaffList != null)
							&& (!taskPartStaffList.isEmpty())) {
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
		case ENTER_LUYIN_JUMP:
			// The recording screen returns its file path, a name and a length in the extras; the
			// length must be an integer string, because Integer.parseInt below throws otherwise.
			Bundle bundle_luyin = data.getExtras();
			VIDEO_PLAY_URL = bundle_luyin.getString("recordurl");
			taskVoiceName = bundle_luyin.getString("recordname");
			taskVoiceTime = bundle_luyin.getString("recordtime");
			newtask_voice_rl.setVisibility(View.VISIBLE);
			newTaskName = newtask_taskname_et.getText().toString();
			// An existing task name is kept; only an empty one is replaced by the recording name,
			// so a voice task always has some name to send.
			if (newTaskName != null && !newTaskName.trim().equals("")) {
				newtask_taskname_et.setText(newTaskName);
			} else {
				newtask_taskname_et.setText(taskVoiceName);
			}

			newtask_voice_content_tv.setText(Util
					.transferRecordTime(Integer.parseInt(taskVoiceTime)));
			newtask_voice_iv.setImageResource(R.drawable.voice_pause);
			break;
		// The photo is compressed to 480x800 into the file that PictureUtil reports, that file is
		// shown with its bitmap, and then the full-size capture is deleted. If the capture file
		// does not exist, nothing is added.
		case 13:
			if (mCurrentPhotoPath == null) {
				mCurrentPhotoPath = Util.mCurrentPhotoPath;
				if (mCurrentPhotoPath == null)
					break;
			}
			File f = new File(mCurrentPhotoPath);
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
		// Personal-library documents carry only an id and a name and are flagged as personal. Each
		// is added to both the adapter and imageList, so after submit it is linked by id rather
		// than uploaded.
		case 70:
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
		case 100:
			Uri uri = data.getData();
			// Multiple selection is allowed by the picker, but when getData is null only the first
			// clip item is used.
			if (uri == null && data.getClipData() != null && data.getClipData().getItemCount() > 0) {
				uri = data.getClipData().getItemAt(0).getUri();
			}
			String name = null;
			long size = 0;
			ContentResolver contentResolver = getContentResolver();
			// Asks the provider for its display name and size; when the cursor is null or empty,
			// the name falls back to the last URI path segment and the size stays 0.
			Cursor metadataCursor = contentResolver.query(uri, new String[] {
					OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE },
					null, null, null);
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
			if (name == null) {
				name = uri.getLastPathSegment();
			}
			// getName strips any directory part of the name. The canonical-parent check below then
			// rejects names that still resolve outside the cache directory: for "..", the file
			// resolves to the cache directory's own parent, whose parent is not the cache
			// directory, so an IOException is thrown, caught below, and nothing is added.
			name = new File(name).getName();
			try {
				File cacheDir = getCacheDir();
				File file = new File(cacheDir, name);
				File parentDir = file.getCanonicalFile().getParentFile();
				if (parentDir == null
						|| !parentDir.equals(cacheDir.getCanonicalFile())) {
					throw new IOException("Invalid file name: " + name);
				}
				// Copies the content into the cache file so the later upload and compression work
				// on a real file. Both streams are closed in finally blocks even when the copy
				// fails.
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
				// A break inside this try leaves the whole switch, so an empty file is reported
				// and not added.
				if (file.length() == 0) {
					Toast.makeText(IndexTaskNewActivity.this,
							"该文件长度为0，请重新选择!", Toast.LENGTH_LONG).show();
					break;
				}
				// Integer MB division: a 20.9 MB file gives 20 and passes, while a 21 MB file
				// gives 21 and is rejected. A provider size of 0 (unknown) passes the second test,
				// so the copied length decides.
				if (file.length() / 1024 / 1024 <= 20
						&& size / 1024 / 1024 <= 20) {
					// Images, identified by the extensions in R.array.fileEndingImage, are
					// replaced by a 480x800 compressed copy; other files are attached as copied.
					if (Util.checkEndsWithInStringArray(name,
							getResources().getStringArray(
									R.array.fileEndingImage))) {
						NativeImage ni = PictureUtil.compressImage(480, 800,
								file);
						File fileDeal = new File(ni.getFilepath());
						LoadedImage image = new LoadedImage(fileDeal, null);
						image.setFileName(fileDeal.getName());
						addImage(image);
					} else {
						LoadedImage image = new LoadedImage(file, null);
						image.setFileName(file.getName());
						addImage(image);
					}

				} else {
					Toast.makeText(IndexTaskNewActivity.this,
							"该文件大小超过20M，请重新选择!", Toast.LENGTH_LONG)
							.show();
					break;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		case 101:
			// The file browser returns an absolute path under "filename". The same empty-file and
			// 20 MB checks apply, but images are compressed to the screen size, and a null result
			// from the compression adds nothing.
			String filename = data.getExtras().getString("filename");
			File filelocal = new File(filename);
			if (filelocal.length() == 0) {
				Toast.makeText(IndexTaskNewActivity.this,
						"该文件长度为0，请重新选择!", Toast.LENGTH_LONG).show();
				break;
			}
			if (filelocal.length() / 1024 / 1024 > 20) {
				Toast.makeText(IndexTaskNewActivity.this,
						"该文件大小超过20M，请重新选择!", Toast.LENGTH_LONG).show();
				break;
			}
			if (Util.checkEndsWithInStringArray(filename, getResources()
					.getStringArray(R.array.fileEndingImage))) {
				NativeImage ni = PictureUtil.compressImage(screenWidth, screenHeight,
						filelocal);
				if (ni != null) {
					File fileDeal = new File(ni.getFilepath());
					LoadedImage imagelocal = new LoadedImage(fileDeal,
							null);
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

	@SuppressLint("ResourceAsColor")
	@Override
	public void onClick(View view) {
		// Each case dispatches on the id of one view bound in findViews.
		switch (view.getId()) {
		case R.id.newtask_voice_iv:// 去录音
			// Only one recording is kept; the user has to delete the current one before recording
			// again.
			if (VIDEO_PLAY_URL != null) {
				Toast.makeText(IndexTaskNewActivity.this,
						"请删除录音文件后,再添加录音!", Toast.LENGTH_SHORT).show();
			} else {
				Intent intent_luyin = new Intent(this, LuYinActivity.class);
				startActivityForResult(intent_luyin, ENTER_LUYIN_JUMP);
			}
			break;
		case R.id.newtask_voice_content_iv:
			if (VIDEO_PLAY_URL != null) {
				playAudio(VIDEO_PLAY_URL);
			}
			break;
		case R.id.newtask_voice_content_delete:
			// Clearing the path is what detaches the recording, so later submits go through
			// CommitTask and the message text becomes the non-voice one.
			VIDEO_PLAY_URL = null;
			newtask_voice_rl.setVisibility(RelativeLayout.GONE);
			newtask_voice_iv.setImageResource(R.drawable.voice_go);
			break;
		case R.id.newtask_endtime_rl:
			new MyDateTimePickerDialog(IndexTaskNewActivity.this,
					new MyDateTimePickerDialog.OnDateTimeSetListener() {
						public void onDateTimeSet(int year, int monthOfYear,
								int dayOfMonth, int hour, int minute) {
							// Zero-pads each part to two digits, so month 3 becomes "03" and
							// minute 5 becomes "05". The seconds are fixed at 59, which places the
							// deadline at the end of the chosen minute.
							String monthOfYearStr = String.valueOf(monthOfYear);
							String dayOfMonthStr = String.valueOf(dayOfMonth);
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
							String dateStr = year + "-" + monthOfYearStr
									+ "-" + dayOfMonthStr + " " + hourStr + ":"
									+ minuteStr + ":59";

							DateFormat df = new SimpleDateFormat(
									"yyyy-MM-dd HH:mm:ss");
							Date pickedDate = null;
							try {
								pickedDate = df.parse(dateStr);
							} catch (ParseException e) {
								e.printStackTrace();
							}
							if (dateStr != null) {
								newtask_endtime_tv.setText(dateStr);
								newtask_endtime_tv.setTextColor(R.color.black);
							}
							// taskEndDate and endTimeMillis are set before the future check, and
							// only taskEndDate is cleared when the time is rejected; endTimeMillis
							// keeps the picked value.
							taskEndDate = dateStr;
							endTimeMillis = pickedDate.getTime();
							Date date_now = new Date();

							// Records the pick time, which is later sent as startDate.
							currentNowTime = df.format(date_now);
							long timeStart = pickedDate.getTime()
									- date_now.getTime();
							if (timeStart > 0) {
								newtask_endtime_tv.setText(dateStr);
								newtask_endtime_go_tv
										.setVisibility(View.GONE);
							} else {
								Toast.makeText(IndexTaskNewActivity.this,
										"截止时间必须大于当前时间", Toast.LENGTH_SHORT)
										.show();
								newtask_endtime_tv.setText("");
								taskEndDate = null;
							}

						}
					}).show();
			break;
		case R.id.newtask_takepart_rl:

			Intent intent_takepart = new Intent(this,
					SelectMemberActivity.class);
			// The current selection is passed back only when both the header and the list are
			// known.
			if ((cp_response != null) && (taskPartStaffList != null)) {
				intent_takepart.putExtra("cp_response", cp_response);
				intent_takepart.putExtra("taskPartStaffList",
						(Serializable) taskPartStaffList);
			}
			startActivityForResult(intent_takepart, SELECT_TASK_TAKEPART);
			break;

		case R.id.new_task_add_attach_rl:
			DoAddPhote(view);
			break;
		}
	}

	/**
	 * Offers four sources: position 0 opens the file browser (101), 1 the system content picker
	 * (100), 2 the camera (13) and 3 the personal library (70). Each result comes back in
	 * onActivityResult.
	 */
	private void DoAddPhote(View view) {
		ListPopupView pop = new ListPopupView(IndexTaskNewActivity.this);
		pop.addItem("本地文件");
		pop.addItem("外设设备");
		pop.addItem("手机拍照");
		pop.addItem("个人文库");
		pop.setItemOnClickListener(new ListPopupView.OnItemOnClickListener() {
			@Override
			public void onItemClick(String item, int position) {
				switch (position) {
				case 0:
					startActivityForResult(new Intent(
							IndexTaskNewActivity.this,
							FileBrowserActivity.class),
							101);
					break;
				case 1:
					// Asks for any openable content of any MIME type through a chooser; the result
					// is handled by case 100.
					Intent i = new Intent(Intent.ACTION_GET_CONTENT);
					i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
					i.addCategory(Intent.CATEGORY_OPENABLE);
					i.setType("*/*");
					startActivityForResult(
							Intent.createChooser(i, null),
							100);
					break;
				case 2:
					takePhoto();
					break;
				case 3:
					// Passes the current attachment count with LIMIT set to "yes", for the library
					// screen to take into account.
					selectfileNumber = showdocadapter.photos.size();
					Intent intent = new Intent(IndexTaskNewActivity.this,
							SelectDocumentPersonActivity.class);
					Bundle databundle = new Bundle();
					databundle.putString("LIMIT", "yes");
					databundle.putString("selectfileNumber",
							String.valueOf(selectfileNumber));
					intent.putExtras(databundle);
					startActivityForResult(intent, 70);
					break;
				}
			}
		});
		pop.showAtLocation(view, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Each tap creates a new MediaPlayer and plays the file from its path; any failure in setting
	 * the source, preparing or starting shows a read-error toast.
	 */
	private void playAudio(String audioPath) {
		MediaPlayer mMediaPlayer = new MediaPlayer();
		try {
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.reset();
			}
			mMediaPlayer.setDataSource(audioPath);
			mMediaPlayer.prepare();
			mMediaPlayer.start();
		} catch (Exception e) {
			Toast.makeText(IndexTaskNewActivity.this, "语音文件读取发生错误！",
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Builds the receiver list as the header id followed by partIds: header "5" with partIds "7,9"
	 * gives "5,7,9". The sender is the logged-in user, the message type is "4", and the text
	 * depends on whether a recording is attached.
	 */
	public void associatedMessage(String taskid) {
		String ids = null;
		if (cp_response != null && cp_response.getUserId() != null) {
			ids = cp_response.getUserId();
		} else {
			ids = cta.sharedPreferences.getString(cta.LOGIN_USER_ID, "");
		}
		if (partIds != null)
			ids = ids + "," + partIds;
		if (VIDEO_PLAY_URL != null) {
			new TaskReleaseDynamic(IndexTaskNewActivity.this, cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""), taskid, "发起了一个语音任务",
					ids, "4").execute();
		} else {
			new TaskReleaseDynamic(IndexTaskNewActivity.this, cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""), taskid, "发起了一个任务",
					ids, "4").execute();
		}
	}

	/**
	 * Submits a task without a recording. The request fields come from activity fields, and on
	 * success the follow-up requests are started in onPostExecute.
	 */
	class CommitTask extends AsyncTask<Void, Void, JSONObject> {

		public CommitTask() {
			super();
		}

		/**
		 * Shows the shared progress dialog and hides the finish button while the request runs, so
		 * it cannot be tapped again until a failure restores it.
		 */
		@SuppressWarnings("deprecation")
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (commitTaskpd == null) {
				commitTaskpd = new ProgressDialog(IndexTaskNewActivity.this);
				commitTaskpd.setMessage("正在提交数据中...");
			}
			commitTaskpd.show();
			tv_finish.setVisibility(View.GONE);
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			// 计算签名
			SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd");
			String formatTimestamp = s.format(new Date());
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
				paramJson.put("id", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
				// The description is sent only when it is non-empty, after Util.StringFilter has
				// been applied to it.
				if (!TextUtils.isEmpty(taskText)) {
					taskText = Util.StringFilter(taskText);
					paramJson.put("describe", taskText);
				}

				// Without a selected or cached user, the logged-in id is used as the task header.
				if (cp_response == null) {
					paramJson.put("headerId", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
				} else {
					paramJson.put("headerId", cp_response.getUserId());
				}

				if (partIds != null) {
					paramJson.put("partIds", partIds);
				}
				paramJson.put("taskName", newTaskName);
				paramJson.put("levels", priortask);
				paramJson.put("periodNum", periodValue);
				// With no valid deadline, a fixed far-off date is sent, so the server always
				// receives an endDate.
				if (taskEndDate == null || taskEndDate.equals("")) {

					paramJson.put("endDate", "2050-01-01 00:00:00");
				} else {

					paramJson.put("endDate", taskEndDate);
				}
				if (currentNowTime == null) {
					DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					Date date_now = new Date();
					currentNowTime = df.format(date_now);
				}
				paramJson.put("startDate", currentNowTime);
				paramJson.put("deviceType", "4");

				try {
					// A network or parse failure returns null, as does a JSONException from
					// building the parameters, and onPostExecute treats null as failure.
					return new JSONObject(ReqServer._postJson(
							"http://www.task-server.example:12544", paramJson));
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject result) {

			super.onPostExecute(result);
			if (commitTaskpd != null)
				commitTaskpd.dismiss();
			try {
				if (result != null) {
					String resultStr = result.getString("result");

					if (resultStr.equals("0")) {
						Toast.makeText(IndexTaskNewActivity.this, "新建任务成功!",
								Toast.LENGTH_SHORT).show();
						// 将图片文件上传至服务器，并且建立与该task的关系
						String taskid = result.getString("taskId");

						List<File> listfile = getImageList();
						if (!listfile.isEmpty()) {
							for (File file : listfile) {
								String uploadUrl = "http://www.task-server.example/FileUtils/fileupload!fileupload?";
                                System.out.println(file.getName());
								// The upload signature uses the stamp format of
								// Util.formatTimeString instead of the yyyyMMdd day stamp used for
								// the task request.
								String formatTimestamp = Util
										.formatTimeString();
								String formatTimestamp_base64 = Base64Utils
										.encode(formatTimestamp.getBytes());
								String sign_start = "server"
										+ formatTimestamp;
								String signMd5 = Util.md5(sign_start);
								String signBase64 = Base64Utils.encode(signMd5
										.getBytes());
								uploadUrl = uploadUrl + "timestamp="
										+ formatTimestamp_base64 + "&sign="
										+ signBase64 + "&userId="
										+ cta.sharedPreferences.getString(cta.LOGIN_USER_ID, "") + "&taskId="
										+ taskid + "&deviceType=4&netType=1";

								new HttpMultipartUploadPost(
										IndexTaskNewActivity.this, file)
										.execute(uploadUrl);
							}
						}
						List<LoadedImage> persondoclist = getPersonalDocList();
						if (persondoclist != null && !persondoclist.isEmpty()) {
							for (LoadedImage docper : persondoclist) {
								new LinkDocToTask(taskid, docper.getFileid(),cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""))
										.execute();
							}
						}
						associatedMessage(taskid);
						return;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			tv_finish.setVisibility(View.VISIBLE);
			Toast.makeText(IndexTaskNewActivity.this, "新建任务失败!",
					Toast.LENGTH_SHORT).show();

		}
	}

	/**
	 * Submits a task that has a recording. Unlike CommitTask, it applies no name check or
	 * filtering, reads the name from the field at request time, and after success also uploads the
	 * audio file.
	 */
	class CommitVoiceTask extends AsyncTask<Void, Void, JSONObject> {

		public CommitVoiceTask() {
			super();
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (commitTaskpd == null) {
				commitTaskpd = new ProgressDialog(IndexTaskNewActivity.this);
				commitTaskpd.setMessage("正在提交数据中...");

			}
			tv_finish.setVisibility(View.GONE);
			commitTaskpd.show();
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			// 计算签名
			SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd");
			String formatTimestamp = s.format(new Date());
			String formatTimestamp_base64 = Base64Utils
					.encode(formatTimestamp.getBytes());
			String sign_start = "server" + formatTimestamp;
			String signMd5 = Util.md5(sign_start);
			String signBase64 = Base64Utils.encode(signMd5.getBytes());
			JSONObject paramJson = new JSONObject();
			try {
				paramJson.put("timestamp", formatTimestamp_base64);
				paramJson.put("sign", signBase64);
				paramJson.put("service_Type", "TaskService");
				paramJson.put("service_Method", "task");
				paramJson.put("id", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
				// Falls back to the logged-in id when either the selected user or its id is
				// missing.
				if (cp_response != null && cp_response.getUserId() != null) {
					paramJson.put("headerId", cp_response.getUserId());
				} else {
					paramJson.put("headerId", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
				}
				if (partIds != null) {
					paramJson.put("partIds", partIds);
				}
				// Unlike CommitTask, the description is sent without Util.StringFilter.
				if (taskText != null && !taskText.equals("")) {
					paramJson.put("describe", taskText);
				}
				if (taskEndDate == null || taskEndDate.equals("")) {

					paramJson.put("endDate", "2050-01-01 00:00:00");
				} else {

					paramJson.put("endDate", taskEndDate);
				}
				if (currentNowTime == null) {
					DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					Date date_now = new Date();
					currentNowTime = df.format(date_now);
				}
				paramJson.put("startDate", currentNowTime);
				newTaskName = newtask_taskname_et.getText().toString();
				paramJson.put("taskName", newTaskName);
				paramJson.put("levels", priortask);
				paramJson.put("periodNum", periodValue);
				paramJson.put("deviceType", "4");
				return new JSONObject(ReqServer._postJson(
						"http://www.task-server.example:12544", paramJson));
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (commitTaskpd != null)
				commitTaskpd.dismiss();
			try {
				if (result!=null) {
					String resultStr = result.getString("result");
					if (resultStr.equals("0")) {
						Toast.makeText(IndexTaskNewActivity.this, "新建语音任务成功!",
								Toast.LENGTH_SHORT).show();
						// 将图片文件上传至服务器，并且建立与该task的关系
						String taskid = result.getString("taskId");
						List<File> listfile = getImageList();
						if (!listfile.isEmpty()) {
							for (File file : listfile) {
								if (file.length() != 0) {
									if (file.length() / 1024 / 1024 <= 20) {
										String uploadUrl = "http://www.task-server.example/FileUtils/fileupload!fileupload?";
                                        System.out.println(file.getName());
										SimpleDateFormat s = new SimpleDateFormat(
												"yyyyMMdd");
										String formatTimestamp = s
												.format(new Date());
										String formatTimestamp_base64 = Base64Utils
												.encode(formatTimestamp
														.getBytes());
										String sign_start2 = "server"
												+ formatTimestamp;
										String signMd52 = Util
												.md5(sign_start2);
										String signBase642 = Base64Utils
												.encode(signMd52.getBytes());
										uploadUrl = uploadUrl + "timestamp="
												+ formatTimestamp_base64
												+ "&sign=" + signBase642
												+ "&userId="
												+ cta.sharedPreferences.getString(cta.LOGIN_USER_ID, "")
												+ "&taskId=" + taskid
												+ "&deviceType=4&netType=1";
										new HttpMultipartUploadPost(
												IndexTaskNewActivity.this, file)
												.execute(uploadUrl);
									} else {
										Toast.makeText(
												IndexTaskNewActivity.this,
												"该文件大小超过20M，请重新选择!",
												Toast.LENGTH_LONG).show();
									}
								}

							}
						}
						// The recording is uploaded separately with taskVoiceId and voiceTime in
						// the URL, using the stored length string.
						File filevoice = new File(VIDEO_PLAY_URL);
						if (filevoice.length() != 0) {
							if (filevoice.length() / 1024 / 1024 <= 20) {
								String uploadUrl = "http://www.task-server.example/FileUtils/fileupload!fileupload?";
								String formatTimestamp = Util
										.formatTimeString();
								String formatTimestamp_base64 = Base64Utils
										.encode(formatTimestamp.getBytes());
								String sign_start = "server"
										+ formatTimestamp;
								String signMd5 = Util.md5(sign_start);
								String signBase64 = Base64Utils.encode(signMd5
										.getBytes());
								uploadUrl = uploadUrl + "timestamp="
										+ formatTimestamp_base64 + "&sign="
										+ signBase64 + "&userId="
										+ cta.sharedPreferences.getString(cta.LOGIN_USER_ID, "")
										+ "&taskVoiceId=" + taskid
										+ "&voiceTime=" + taskVoiceTime
										+ "&deviceType=4&netType=1";
								// Skips starting the audio upload when the activity is already
								// finishing.
								if (!IndexTaskNewActivity.this.isFinishing()) {
									new HttpMultipartUploadPost(
											IndexTaskNewActivity.this,
											filevoice).execute(uploadUrl);
								}
							} else {
								Toast.makeText(IndexTaskNewActivity.this,
										"该文件大小超过20M，请重新选择!", Toast.LENGTH_LONG)
										.show();
							}
						}
						List<LoadedImage> persondoclist = getPersonalDocList();
						if (persondoclist != null && !persondoclist.isEmpty()) {
							for (LoadedImage docper : persondoclist) {
								new LinkDocToTask(taskid, docper.getFileid(),cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""))
										.execute();
							}
						}
						associatedMessage(taskid);
					}
				}else {
					// Only a null result restores the finish button and shows the failure toast
					// here.
					tv_finish.setVisibility(View.VISIBLE);
					Toast.makeText(IndexTaskNewActivity.this, "新建语音任务失败!",
							Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {

				// After any exception while handling the result, the screen still moves on to
				// GoindexendActivity and closes.
				Intent intetn_com = new Intent(IndexTaskNewActivity.this,
						GoindexendActivity.class);
				tv_finish.setVisibility(View.VISIBLE);
				intetn_com.putExtra("isHuanxinUser", isHuanxinUser);
				startActivity(intetn_com);
				IndexTaskNewActivity.this.finish();
			}

		}
	}

	/**
	 * Returns the entries in imageList that are flagged as personal documents, or an empty list
	 * when imageList is null, so callers can iterate without a null check.
	 */
	private List<LoadedImage> getPersonalDocList() {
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

	/*---附件 Associate Doc ------*/
	class ImageDocAdapter extends BaseAdapter {
		private Context mContext;

		/**
		 * Everything shown in the grid, both local files and personal documents. The activity
		 * reads this list directly in getImageList and when counting attachments for the library
		 * picker.
		 */
		private ArrayList<LoadedImage> photos = new ArrayList<LoadedImage>();

		public ImageDocAdapter(Context context) {
			mContext = context;
		}

		private void deleteImageDoc(LoadedImage image) {
			photos.remove(image);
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
			// Positions serve as ids.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = ((LayoutInflater) mContext
						.getSystemService("layout_inflater")).inflate(
						R.layout.taskdoc_list_item, null);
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
			// Set on every bind, because a recycled row carries over whatever state its previous
			// item left.
			holder.deleteView.setVisibility(View.VISIBLE);
			holder.show_photo.setScaleType(ImageView.ScaleType.CENTER);
			final LoadedImage loadImage = (LoadedImage) getItem(position);
			holder.task_file_tv.setText(loadImage.getFileName());
			holder.task_file_createday.setText(loadImage.getCreatetime());
			holder.task_file_from_user
					.setText(cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""));
			holder.deleteView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new AlertDialog.Builder(IndexTaskNewActivity.this)
							.setTitle("提示")
							.setMessage("确定删除该文档吗？")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											deleteDocImage(loadImage);
										}
									})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									}).create().show();
				}
			});
			// Chooses the icon by file extension, testing image, audio, text, PDF, Word, Excel and
			// PowerPoint in that order; the first match wins and anything else gets the default
			// icon.
			String filename = loadImage.getFileName();
			if (Util.checkEndsWithInStringArray(filename, getResources()
					.getStringArray(R.array.fileEndingImage))) {
				holder.show_photo.setImageResource(R.drawable.png);
			} else if (Util.checkEndsWithInStringArray(filename, getResources()
					.getStringArray(R.array.fileEndingAudio))) {
				holder.show_photo.setImageResource(R.drawable.play_voice_bottom);
			} else if (Util.checkEndsWithInStringArray(filename, getResources()
					.getStringArray(R.array.fileEndingText))) {
				holder.show_photo.setImageResource(R.drawable.txt);
			} else if (Util.checkEndsWithInStringArray(filename, getResources()
					.getStringArray(R.array.fileEndingPdf))) {
				holder.show_photo.setImageResource(R.drawable.pdf);
			} else if (Util.checkEndsWithInStringArray(filename, getResources()
					.getStringArray(R.array.fileEndingWord))) {
				holder.show_photo.setImageResource(R.drawable.word);
			} else if (Util
					.checkEndsWithInStringArray(
							filename,
							IndexTaskNewActivity.this
									.getResources()
									.getStringArray(
											R.array.fileEndingExcel))) {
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
			public ImageView deleteView;
			public TextView task_file_createday;
			public TextView task_file_from_user;
			public ImageView show_photo;
			public TextView task_file_tv;
		}
	}

	/**
	 * Posts the task-release message and then hands the screen over to GoindexendActivity. It
	 * keeps its own AppContext, taken from the activity passed in.
	 */
	class TaskReleaseDynamic extends AsyncTask<Void, Void, JSONObject> {
		private Activity context;
		private AppContext cta;
		private String userId;
		private String taskId;
		private String content;
		private String receiverIds;
		private String type;

		public TaskReleaseDynamic(Activity context, String userId,
				String taskId, String content, String receiverIds, String type) {
			super();
			this.context = context;
			this.userId = userId;
			this.taskId = taskId;
			this.content = content;
			this.receiverIds = receiverIds;
			this.type = type;
			this.cta = (AppContext) context.getApplicationContext();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			JSONObject object = null;
			String formatTimestamp = Util.formatTimeString();
			String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp
					.getBytes());
			String sign_start = "server" + formatTimestamp;
			// This signature upper-cases the MD5 hex before Base64, unlike the task requests, and
			// uses the stamp format of Util.formatTimeString.
			String signMd5 = Util.md5(sign_start).toUpperCase();
			String signBase64 = Base64Utils.encode(signMd5.getBytes());
			JSONObject paramJson = new JSONObject();
			try {
				paramJson.put("timestamp", formatTimestamp_base64);
				paramJson.put("sign", signBase64);
				paramJson.put("service_Type", "MessageService");
				paramJson.put("service_Method", "message");
				paramJson.put("id", userId);
				paramJson.put("content", content);
				// receiverIds and taskId are added only when StringUtils.isEmpty says they are not
				// empty.
				if (!StringUtils.isEmpty(receiverIds)) {
					paramJson.put("receiverIds", receiverIds);
				}
				if (!StringUtils.isEmpty(taskId)) {
					paramJson.put("taskId", taskId);
				}
				paramJson.put("type", type);
				paramJson.put("deviceType", "4");
				// Any failure leaves the result null; onPostExecute treats that case the same as
				// success.
				object = new JSONObject(ReqServer._postJson(
						"http://www.task-server.example:12544", paramJson));
			} catch (Exception e) {
				// a null result is handled on the UI thread in onPostExecute
				object = null;
			}
			return object;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			try {
				if (result != null) {
					String resultStr = result.getString("result");
					if (resultStr.equals("0")) {
						Intent intetn_com = new Intent(IndexTaskNewActivity.this,
								GoindexendActivity.class);
						tv_finish.setVisibility(View.VISIBLE);
						intetn_com.putExtra("isHuanxinUser", isHuanxinUser);
						startActivity(intetn_com);
						IndexTaskNewActivity.this.finish();
					}
				}else {
					Intent intetn_com = new Intent(IndexTaskNewActivity.this,
							GoindexendActivity.class);
					tv_finish.setVisibility(View.VISIBLE);
					intetn_com.putExtra("isHuanxinUser", isHuanxinUser);
					startActivity(intetn_com);
					IndexTaskNewActivity.this.finish();
				}
			} catch (Exception e) {
				Intent intetn_com = new Intent(IndexTaskNewActivity.this,
						GoindexendActivity.class);
				tv_finish.setVisibility(View.VISIBLE);
				intetn_com.putExtra("isHuanxinUser", isHuanxinUser);
				startActivity(intetn_com);
				IndexTaskNewActivity.this.finish();
			}

		}
	}
}
