/*
 * Builds a new task, optionally prefilled from a Task passed in the intent, and submits it to a
 * JSON service. The user edits the name, description and deadline, picks a responsible person with
 * participants, records a voice note and gathers attachments from a file browser, a content
 * picker, the camera or a personal document library. All attachments sit in the ImageDocAdapter
 * grid. The finish button starts CommitTask for a text task, or CommitVoiceTask when a recording
 * or a prefilled voice file exists; both read the same shared fields (cp_response, partIds,
 * taskEndDate, currentNowTime). A "0" result supplies the task id for follow-up work: local files
 * are uploaded, server-side documents are linked through CopyTaskfile, and TaskReleaseDynamic
 * posts a notice that opens the task list and finishes the screen.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.synerex.mobile.db.UserLogDao;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.entity.MessageFile;
import com.synerex.mobile.entity.NativeImage;
import com.synerex.mobile.entity.Task;
import com.synerex.mobile.entity.TaskDoc;
import com.synerex.mobile.entity.UserLog;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.task.CopyTaskfile;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.CommonData;
import com.synerex.mobile.util.DateUtil;
import com.synerex.mobile.util.PictureUtil;
import com.synerex.mobile.util.StringUtils;
import com.synerex.mobile.util.Util;
import com.synerex.mobile.view.ListPopupView;
import com.synerex.mobile.view.ListPopupView.OnItemOnClickListener;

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

public class CopyTaskNewActivity extends WrapActivity implements OnClickListener {
	/**
	 * Request code for the participant picker, matched in onActivityResult; the other sources use
	 * the literal codes 101, 100, 13 and 70.
	 */
	private static final int SELECT_TASK_TAKEPART = 2;// 选择参与者
	/**
	 * Request code for the recording screen; its result fills the voice fields below.
	 */
	private static final int ENTER_LUYIN_JUMP = 4;
	private ImageDocAdapter showdocadapter;
	private TextView newtask_takeparts_go_tv, newtask_endtime_go_tv;
	private EditText newtask_taskname_et, tasknew_des_et;
	private View mainView;// 新建任务view
	private RelativeLayout newtask_endtime_rl, newtask_voice_rl,
			newtask_takepart_rl, new_task_add_attach_rl;
	private TextView takepart_tv;// 责任人显示控件
	private TextView newtask_endtime_tv; // 任务结束时间
	/**
	 * Responsible person. It starts as the cached login user when that cache exists and is
	 * replaced by the picker result; while null, both commit tasks send the login user id as
	 * headerId instead.
	 */
	private ContactPeople cp_response;
	/**
	 * Participants returned by the picker. The label count adds one for the responsible person, so
	 * two participants show "(3)".
	 */
	private List<ContactPeople> taskPartStaffList;
	/**
	 * Start time as "yyyy-MM-dd HH:mm:ss". It is set when a deadline is picked, or at commit time
	 * if still null, and is sent as startDate.
	 */
	private String currentNowTime = null;
	/**
	 * Sent unchanged as periodNum by both commit tasks.
	 */
	private String periodValue = "0";
	private TextView newtask_voice_content_tv;
	private ProgressDialog commitTaskpd;
	/**
	 * Local path of a new recording. Non-null selects CommitVoiceTask, blocks a second recording
	 * and is uploaded after the commit; deleting the voice row resets it.
	 */
	private String VIDEO_PLAY_URL = null;
	AppContext cta;

	private String taskText;
	private ImageView newtask_voice_content_delete; // 删除录音
	private ImageView newtask_voice_iv;// 语音图片
	private ImageView newtask_voice_content_iv;// 语音播放

	/**
	 * Name and duration from the recording screen; the duration must parse as an int for display
	 * and is sent as voiceTime in the upload query.
	 */
	private String taskVoiceName = null;
	private String taskVoiceTime = null;
	/**
	 * Sent as levels in both commit requests.
	 */
	private String priortask = "1";

	/**
	 * Task name sent as taskName; the text path stores it after Util.StringFilter, the voice path
	 * reads the field raw.
	 */
	private String newTaskName;
	
	/**
	 * Attachment count passed to the personal library. It starts at the prefilled server file
	 * count, is reset to the grid size before the library opens and drops by one for each deleted
	 * local or server entry.
	 */
	public int selectfileNumber = 0;

	/**
	 * Prefilled task from the "task" extra, or null. A non-empty voice file id on it counts as an
	 * existing voice note; deleting the voice row sets this whole field to null.
	 */
	private Task taskDynamic;
	/**
	 * Comma-joined participant ids without a trailing comma, e.g. ids 7 and 9 give "7,9"; null
	 * when no participant was picked.
	 */
	private String partIds;
	/**
	 * Personal library picks only, created when the library option is opened; read by
	 * getPersonalDocList and pruned by deleteDocImage.
	 */
	List<LoadedImage> imageList;
	List<MessageFile> messageFiles;
	private OCJGridView show_gridview;
	/**
	 * endTimeMillis comes from the picked deadline and is compared with startTimeMillis before
	 * committing.
	 */
	long startTimeMillis, endTimeMillis;
	/**
	 * Deadline string; null or empty makes both commits send a fixed default endDate.
	 */
	private String taskEndDate;

	/**
	 * Reused holder for action logs written through userLogDao on the voice and participant taps.
	 */
	UserLog userLog = null;
	UserLogDao userLogDao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cta = (AppContext) getApplicationContext();
		// Null when the extra is absent, in which case initCompent leaves every field empty.
		taskDynamic = (Task) this.getIntent().getSerializableExtra("task");

		// The layout is inflated and set before findViews, because findViews looks up views
		// through findViewById on the content view.
		mainView = getLayoutInflater().inflate(R.layout.new_task, null);

		userLogDao = cta.getUserLogDao(this);

		setContentView(mainView);

		// The responsible person defaults to the cached login user only when that cache exists, so
		// cp_response can stay null.
		if(Util.webUtil.isExistDataCache(CommonData.SAVE_LOGIN_USER_DATA)){
			cp_response = (ContactPeople) Util.webUtil
					.readObject(CommonData.SAVE_LOGIN_USER_DATA);
		}
		
		// findViews must run first since initCompent writes into the views it finds.
		findViews();
		initCompent(taskDynamic);
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		// Hides the soft keyboard from whichever of the two edit fields has focus when the screen
		// pauses.
		InputMethodManager imm = (InputMethodManager) getSystemService("input_method");
		if(newtask_taskname_et.hasFocus()){
			imm.hideSoftInputFromWindow(newtask_taskname_et.getWindowToken(), 0);
		}else if(tasknew_des_et.hasFocus()){
			imm.hideSoftInputFromWindow(tasknew_des_et.getWindowToken(), 0);
		}
		super.onPause();
		
	}
	/** 初始化组件 */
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
		
		// The grid and its adapter are the single list of attachments that later upload and link
		// steps read.
		show_gridview = (OCJGridView) findViewById(R.id.task_attach_gridview);
		showdocadapter = new ImageDocAdapter(this);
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
		
		// Caps the description at 1000 characters. An over-long change is replaced by its first
		// 1000 characters; that setText fires the watcher again, but the text is then within the
		// limit, so it stops.
		tasknew_des_et.addTextChangedListener(new TextWatcher()
		{
		    @Override
		    public void onTextChanged(CharSequence s, int start, int before, int count)
		    {
		        if (s.length() > 1000)
		        {
		            tasknew_des_et.setText(s.subSequence(0, 1000).toString());
		            Toast.makeText(CopyTaskNewActivity.this, "最多可输入1000字", Toast.LENGTH_SHORT).show();
		        }
		    }

		    @Override
		    public void beforeTextChanged(CharSequence s, int start, int count, int after)
		    {
		    }

		    @Override
		    public void afterTextChanged(Editable s)
		    {
		    }
		});
		
		// Caps the task name at 15 characters the same way, e.g. pasting 20 characters keeps the
		// first 15 and shows a notice.
		newtask_taskname_et.addTextChangedListener(new TextWatcher()
		{
		    @Override
		    public void onTextChanged(CharSequence s, int start, int before, int count)
		    {
		        if (s.length() > 15)
		        {
		        	newtask_taskname_et.setText(s.subSequence(0, 15).toString());
		            Toast.makeText(CopyTaskNewActivity.this, "最大可输入15字", Toast.LENGTH_SHORT).show();
		        }
		    }

		    @Override
		    public void beforeTextChanged(CharSequence s, int start, int count, int after)
		    {
		    }

		    @Override
		    public void afterTextChanged(Editable s)
		    {
		    }
		});

	}
	 @SuppressLint("ResourceAsColor")
	private void initCompent(Task task) {
		if(task != null){
			
			newtask_taskname_et.setText(task.getTaskName());
			tasknew_des_et.setText(task.getDescribe());
			newtask_endtime_tv.setText(task.getEndDate());
			taskEndDate = task.getEndDate();
			if(!TextUtils.isEmpty(task.getVoiceFileId())){
				newtask_voice_rl.setVisibility(View.VISIBLE);
				newtask_voice_content_tv.setText(task.getVoiceTime());
				newtask_voice_iv.setImageResource(R.drawable.voice_pause);
			}

			// Prefilled participants are not restored, so the label shows the responsible person
			// with a count of one.
			if (cp_response != null && !TextUtils.isEmpty(cp_response.getUserName())) {
				takepart_tv.setText(cp_response.getUserName() + "(" + 1
						+ ")");
				takepart_tv.setTextColor(R.color.black);
			}
			if(task.getServerFileList() != null && !task.getServerFileList().isEmpty()){
				// The attachment count starts at the number of server documents.
				selectfileNumber = task.getServerFileList().size();
				serverattachList = new ArrayList<LoadedImage>();
				
				// Each server document carries its docId as file id. That non-empty id keeps it
				// out of getImageList uploads, puts it in serverattachList for linking after
				// commit and routes its deletion through the server branch of deleteDocImage.
				for (TaskDoc td : task.getServerFileList()) {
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
	 /**
	  * Server-side attachments of the prefilled task; linked to the new task after commit and
	  * shrunk when the user deletes one.
	  */
	 private List<LoadedImage> serverattachList;

	/**
	 * Resolves a display name into the app cache directory. getName drops any directory part and
	 * the canonical form resolves links, so "docs/a.pdf" becomes a.pdf directly in the cache,
	 * while ".." resolves to the cache's parent and is rejected with IOException.
	 */
	private File cacheFileFor(String name) throws IOException {
		File base = getCacheDir().getCanonicalFile();
		File file = new File(base, new File(name).getName()).getCanonicalFile();
		if (!base.equals(file.getParentFile())) {
			throw new IOException("Invalid file name: " + name);
		}
		return file;
	}

	/**
	 * Appends each entry to the adapter and refreshes the grid after every one.
	 */
	private void addImage(LoadedImage... value) {
		
		for (LoadedImage image : value) {
			showdocadapter.addPhoto(image);
			showdocadapter.notifyDataSetChanged();
		}
	}
	/**
	 * Collects files that still need uploading: entries with no file id that are not personal
	 * docs, meaning local, picked or camera files, in grid order.
	 */
	private List<File> getImageList(){
		List<File> fileList = new ArrayList<File>();
		List<LoadedImage> imageList = showdocadapter.photos;
		for (LoadedImage img : imageList) {
			if(TextUtils.isEmpty(img.getFileid()) && !img.isPersonalDoc()){
				fileList.add(img.getImageFile());
			}
		}
		return fileList;
	}
	/**
	 * Returns a new list of personal docs from imageList, empty when imageList was never created,
	 * so callers can append server ids to it.
	 */
	private List<LoadedImage> getPersonalDocList(){
		List<LoadedImage> personDoclist = new ArrayList<LoadedImage>();
		if(imageList != null){
			for (LoadedImage img : imageList) {
				if(img.isPersonalDoc()){
					personDoclist.add(img);
				}
			}
			return personDoclist;
		}else{
			return personDoclist;
		}
	}

	@Override
	public TextView addRightButton() {
		tv_finish.setVisibility(View.VISIBLE);
		tv_finish.setText("完成");
		rightTitle.addView(tv_finish);
		return tv_finish;
	}

	@Override
	protected void initTopMenu() {
		// Replaces the base title bar buttons; the left button leaves without saving anything.
		super.initTopMenu();
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		((TextView) findViewById(R.id.title_maintitle)).setText("新建任务");
		Button button = addLeftButton();
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView newTask_button = addRightButton();
		newTask_button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Blocks submission when the start time is later than the chosen deadline.
				if (startTimeMillis > endTimeMillis) {
					Toast.makeText(CopyTaskNewActivity.this, "结束日期不能早于开始日期！",
							Toast.LENGTH_LONG).show();
					return;
				}
				taskText = tasknew_des_et.getText().toString().trim();

				// 如果没有选择语音
				if (VIDEO_PLAY_URL == null && (taskDynamic == null || TextUtils.isEmpty(taskDynamic.getVoiceFileId()))) {
				    newTaskName = Util.StringFilter(newtask_taskname_et.getText().toString());
				    if (TextUtils.isEmpty(newTaskName)) {
				    	Toast.makeText(CopyTaskNewActivity.this, "请填写合法的任务名称或录入语音", Toast.LENGTH_SHORT).show();
						return;
				    }
					new CommitTask().execute();
				} else {
					new CommitVoiceTask().execute();
				}
			}

		});

	}

	/**
	 * 拍照
	 */
	private String mCurrentPhotoPath;// 照片的路径

	/**
	 * The camera writes to the file from Util.createCameraImageFile. The path is kept both here
	 * and in the static Util.mCurrentPhotoPath so the result handler can fall back to the static
	 * copy when this field is null.
	 */
	private void takePhoto() {
		Intent takePictureIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		try {
			// 将拍摄的照片按照路径存放到SD卡上
			File f = Util.createCameraImageFile();
			mCurrentPhotoPath = f.getAbsolutePath();
			takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(f));
			Util.mCurrentPhotoPath = mCurrentPhotoPath;
			this.startActivityForResult(takePictureIntent,
					13);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 返回结果
	 */
	@Override
	@SuppressLint("ResourceAsColor")
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		// Cancelled or failed results are ignored for every request code.
		if (resultCode != RESULT_OK)
			return;
		NativeImage ni = null;
		File uploadFile = null;
		LoadedImage imageupload = null;
		switch (requestCode) {
		// The responsible person comes from "contactpeople" and participants from "listContacts".
		// partIds is built by appending each id with a comma and dropping the last character, e.g.
		// "7,9," becomes "7,9".
		case SELECT_TASK_TAKEPART:
			if (-1 == resultCode) {
				newtask_takeparts_go_tv.setVisibility(View.GONE);
				cp_response = (ContactPeople) data
						.getSerializableExtra("contactpeople");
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
					if(!taskPartStaffList.isEmpty()){
						partIds = sb_partIds.substring(0,sb_partIds.length() - 1);
					}
				}
				// Label count: participants plus one when any exist, otherwise one, e.g. two
				// participants show "(3)".
				if (!cp_response.getUserName().equals("")) {
					String alltv_str = cp_response.getUserName();
					if (taskPartStaffList != null && !taskPartStaffList.isEmpty()) {
						int totalPersons = taskPartStaffList.size() + 1;
						takepart_tv.setText(alltv_str + "(" + totalPersons + ")");
					} else {
						takepart_tv.setText(alltv_str + "(" + 1 + ")");
					}
					takepart_tv.setTextColor(R.color.black);
				}
			}
			break;
		// File browser result: the path arrives as "filename". Empty files are rejected, and so
		// are files whose whole-megabyte size exceeds 20. Integer division means 20.9 MB counts as
		// 20 and is accepted, while 21 MB is refused.
		case 101:
			String filename = data.getExtras().getString("filename");
			File filelocal = new File(filename);
			if(filelocal.length() == 0){
				Toast.makeText(this, "该文件长度为0，请重新选择!", Toast.LENGTH_LONG).show();
				break;
			}
			if((filelocal.length() / 1024 / 1024) > 20){
				Toast.makeText(this, "该文件大小超过20M，请重新选择!", Toast.LENGTH_LONG).show();
				break;
			}
			// Non-image files are added as they are; images are compressed to the screen size and
			// the compressed copy is added instead.
			if(!Util.checkEndsWithInStringArray(filename, getResources().getStringArray(R.array.fileEndingImage))){
				LoadedImage imagelocal = new LoadedImage(filelocal, null);
				imagelocal.setFileName(filelocal.getName());
				addImage(imagelocal);
				break;
			}
			ni = null;
			
			ni = PictureUtil.compressImage(this.screenWidth, this.screenHeight,
					filelocal);
			if (ni != null) {
				File fileDeal = new File(ni.getFilepath());
				imageupload = new LoadedImage(fileDeal, null);
				imageupload.setFileName(fileDeal.getName());
				addImage(imageupload);
			}
			break;
		// Camera result: the photo is compressed to 480 by 800 and the compressed file and bitmap
		// are added; the full-size original is then deleted.
		case 13:
			if (mCurrentPhotoPath == null) {
				mCurrentPhotoPath = Util.mCurrentPhotoPath;
				if (mCurrentPhotoPath == null)
					break;
			}
			File f = new File(mCurrentPhotoPath);
			if (f.exists()) {
				ni = PictureUtil.compressImage(480,
						800, f);
				uploadFile = new File(ni.getFilepath());

				// 添加压缩后的图片
				imageupload = new LoadedImage(uploadFile, ni.getBitmap());
				imageupload.setFileName(uploadFile.getName());
				addImage(imageupload);

				if (f.exists()) {
					f.delete();
				}
			}

			break;
		// Recording result: path, name and duration. The name field takes the recording name only
		// when it is empty or blank. The duration string goes through Integer.parseInt, so a
		// non-numeric value throws.
		case ENTER_LUYIN_JUMP:// 录音跳转
			// 录音参数
			Bundle bundle_luyin = data.getExtras();
			VIDEO_PLAY_URL = bundle_luyin.getString("recordurl");
			taskVoiceName = bundle_luyin.getString("recordname");
			taskVoiceTime = bundle_luyin.getString("recordtime");
			newtask_voice_rl.setVisibility(View.VISIBLE);
			newTaskName = newtask_taskname_et.getText().toString();
			if (newTaskName == null || (newTaskName.trim()).equals("")) {
				newtask_taskname_et.setText(taskVoiceName);
			} else
				newtask_taskname_et.setText(newTaskName);
			newtask_voice_content_tv.setText(Util
					.transferRecordTime(Integer.parseInt(taskVoiceTime)));
			newtask_voice_iv.setImageResource(R.drawable.voice_pause);
			break;

		// Content picker result. With multiple selection allowed, only the first ClipData item is
		// used when getData is null.
		case 100:
			Uri uri = data.getData();
			if (uri == null && data.getClipData() != null && data.getClipData().getItemCount() > 0) {
				uri = data.getClipData().getItemAt(0).getUri();
			}
			if (uri == null) {
				break;
			}
			String realName = null;
			long size = 0;
			ContentResolver contentResolver = getContentResolver();
			// Reads the display name and size; when no row comes back, the name falls back to the
			// last path segment and size stays 0.
			Cursor metadataCursor = contentResolver.query(uri, new String[] {
			OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE }, null, null,
					null);
			if (metadataCursor != null) {
				try {
					if (metadataCursor.moveToFirst()) {
						realName = metadataCursor.getString(0);
						size = metadataCursor.getInt(1);
					}
				} finally {
					metadataCursor.close();
				}
			}
			if (realName == null) {
			    realName = uri.getLastPathSegment();
			} 
			// pull contents stream
			try {
				File file = cacheFileFor(realName);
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
				if(file.length() == 0){
					Toast.makeText(this, "该文件长度为0，请重新选择!", Toast.LENGTH_LONG).show();
					break;
				}
				// Rejects the file if either the copied length or the reported size exceeds 20
				// whole megabytes; images are then compressed to 480 by 800 as with the camera.
				if((file.length() / 1024 / 1024) > 20 || (size / 1024 / 1024) > 20){
					Toast.makeText(this, "该文件大小超过20M，请重新选择!", Toast.LENGTH_LONG).show();
					break;
				}
				if(!Util.checkEndsWithInStringArray(realName, getResources().getStringArray(R.array.fileEndingImage))){
					LoadedImage imagelocal = new LoadedImage(file, null);
					imagelocal.setFileName(file.getName());
					addImage(imagelocal);
					break;
				}
				ni = null;
				ni = PictureUtil.compressImage(480, 800, file);
				File fileDeal = new File(ni.getFilepath());
				imageupload = new LoadedImage(fileDeal, null);
				imageupload.setFileName(fileDeal.getName());
				addImage(imageupload);
			} catch (IOException e) {
				e.printStackTrace();
			}

			break;
		// Personal library result: each MessageFile becomes a personal-doc entry carrying its file
		// id. It is never uploaded but is linked through CopyTaskfile after commit.
		case 70:
			
			messageFiles = (List<MessageFile>)data.getExtras().getSerializable("messageFiles");
			for(int i=0;i<messageFiles.size();i++){
				  MessageFile messageFile=messageFiles.get(i);
				  LoadedImage imagePerson = new LoadedImage();
				  imagePerson.setFileid(messageFile.getFileId());
				  imagePerson.setFileName(messageFile.getFilename());
				  imagePerson.setPersonalDoc(true);
				  addImage(imagePerson);
				  imageList.add(imagePerson);
			}
			break;
		}
	}
	
	/**
	 * Grid adapter that owns the attachment list; removal uses the list's equals-based remove.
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
 /**
  * Caches the row views in the convertView tag so recycled rows skip the lookups.
  */
 public class ViewHolder
    {
	    
		public ImageView show_photo;
		public ImageView deleteView;
		public TextView task_file_tv;
		public TextView task_file_createday;
		public TextView task_file_from_user;
    }
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
			    convertView = ((LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.taskdoc_list_item, null);
			    holder = new ViewHolder();
			    holder.show_photo = (ImageView)convertView.findViewById(R.id.task_file_iv);
			    holder.task_file_tv=(TextView)convertView.findViewById(R.id.task_file_tv);
			    holder.deleteView = (ImageView)convertView.findViewById(R.id.delete_markView);
			    holder.task_file_createday=(TextView)convertView.findViewById(R.id.task_file_createday);
			    holder.task_file_from_user=(TextView)convertView.findViewById(R.id.task_file_from_user);
			    convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			
			holder.deleteView.setVisibility(View.VISIBLE);
			holder.show_photo.setScaleType(ImageView.ScaleType.CENTER);
			
			final LoadedImage loadImage = (LoadedImage) getItem(position);
			holder.task_file_tv.setText(loadImage.getFileName());
			holder.task_file_createday.setText(loadImage.getCreatetime());
			holder.task_file_from_user.setText(cta.sharedPreferences.getString(
					cta.LOGIN_USER_USERNAME, ""));
			// Deletion asks for confirmation first; only the positive button calls deleteDocImage.
			holder.deleteView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					new AlertDialog.Builder(CopyTaskNewActivity.this)  
				    .setTitle("提示")  
				    .setMessage("确定删除该文档吗？")  
				    .setPositiveButton("确定", new DialogInterface.OnClickListener() {   
				        @Override  
				        public void onClick(DialogInterface dialog, int which) {  
				        	deleteDocImage(loadImage);
				        }  
				    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {  
				        @Override  
				        public void onClick(DialogInterface dialog, int which) {
				            dialog.dismiss();
				        }  
				    }).create().show();
				}
			});
			
			// The icon comes from the first extension list that matches, checked in order: image,
			// audio, text, pdf, word, excel, ppt, then a default icon.
			String filename = loadImage.getFileName();
			if(Util.checkEndsWithInStringArray(filename, getResources().getStringArray(R.array.fileEndingImage))){
				holder.show_photo.setImageResource(R.drawable.png);
			}else if(Util.checkEndsWithInStringArray(filename, getResources().getStringArray(R.array.fileEndingAudio)))
		    {
		    	holder.show_photo.setImageResource(R.drawable.play_voice_bottom);
		    }	    
		    else if(Util.checkEndsWithInStringArray(filename, getResources().getStringArray(R.array.fileEndingText)))
		    {
		    	holder.show_photo.setImageResource(R.drawable.txt);
		    }
		    else if(Util.checkEndsWithInStringArray(filename, getResources().getStringArray(R.array.fileEndingPdf)))
		    {
		    	holder.show_photo.setImageResource(R.drawable.pdf);
		    }
		    else if(Util.checkEndsWithInStringArray(filename, getResources().getStringArray(R.array.fileEndingWord)))
		    {
		        holder.show_photo.setImageResource(R.drawable.word);
		    }
		    else if(Util.checkEndsWithInStringArray(filename, getResources().getStringArray(R.array.fileEndingExcel)))
		    {
		    	holder.show_photo.setImageResource(R.drawable.xls);
		    }
		    else if(Util.checkEndsWithInStringArray(filename, mContext.getResources().getStringArray(R.array.fileEndingPpt)))
		    {
			    holder.show_photo.setImageResource(R.drawable.ppt);
		    }else{
		    	holder.show_photo.setImageResource(R.drawable.default_icon);
		    }
	

			return convertView;
		}
	}
	/**
	 * Entries without a file id are local: the count drops and they leave the grid. Server entries
	 * drop the count only if found in serverattachList. Personal docs are also removed from
	 * imageList so they are not linked after commit.
	 */
	private void deleteDocImage(LoadedImage... value) {
		for (LoadedImage image : value) {
			if(TextUtils.isEmpty(image.getFileid())){
				selectfileNumber = selectfileNumber - 1;
				showdocadapter.deleteImageDoc(image);
				showdocadapter.notifyDataSetChanged();
			}else{
				if(serverattachList != null && !serverattachList.isEmpty()){
					if(serverattachList.contains(image)){
						serverattachList.remove(image);
						selectfileNumber = selectfileNumber - 1;
					}
				}
				if (image.isPersonalDoc()) {
					imageList.remove(image);
				}
				showdocadapter.deleteImageDoc(image);
				showdocadapter.notifyDataSetChanged();
			}
		}
	}
	/**
	 * Throws any Throwable without a checked declaration; the cast to T is unchecked after
	 * erasure, so the original exception propagates as is.
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable paramThrowable) throws T
	{
	    throw (T)paramThrowable;
	}
	
	/**
	 * 点击事件
	 */
	@Override
	@SuppressLint("ResourceAsColor")
	public void onClick(View v) {
		switch (v.getId()) {

		// Logs the action, then opens the recording screen unless a recording already exists.
		case R.id.newtask_voice_iv: // 进入录音界面
			// 日志
				userLog = new UserLog("710005", "添加任务语音", cta.sharedPreferences.getString(cta.LOGIN_USER_ID,""), 
						cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME,""), DateUtil.getCurrentDateTime(), 
						DateUtil.getCurrentDateTime(), "1", null, null, "4");
				userLogDao.saveUserLog(userLog);
			
			if (VIDEO_PLAY_URL != null) {
				Toast.makeText(this, "请删除录音文件后,再添加录音!", Toast.LENGTH_SHORT).show();
			} else {
				Intent intent_luyin = new Intent(this, LuYinActivity.class);
				this.startActivityForResult(intent_luyin, ENTER_LUYIN_JUMP);
			}
			break;

		// Plays the new local recording, or loads the prefilled task's voice file through
		// LoadVoiceDataTask when a voice id and a responsible user id are both present.
		case R.id.newtask_voice_content_iv: // 播放语音
			if (VIDEO_PLAY_URL != null) {
				playAudio(VIDEO_PLAY_URL);
			} else if (taskDynamic != null && !TextUtils.isEmpty(taskDynamic.getVoiceFileId()) && cp_response != null && !TextUtils.isEmpty(cp_response.getUserId())) {
				new LoadVoiceDataTask(CopyTaskNewActivity.this, taskDynamic.getVoiceFileId(), taskDynamic.getTaskName(), cp_response.getUserId()).execute();
			}
			break;
		// Clearing taskDynamic here also drops the prefilled voice id, so the next commit takes
		// the text path and that voice file is not linked.
		case R.id.newtask_voice_content_delete: // 删除语音文件
			VIDEO_PLAY_URL = null;
			taskDynamic = null;
			newtask_voice_rl.setVisibility(View.GONE);
			newtask_voice_iv.setImageResource(R.drawable.voice_go);
			break;
		case R.id.newtask_endtime_rl: // 设置截止日期
			// Builds the deadline from the picker values, padding each part to two digits and
			// fixing seconds at 59, e.g. hour 9 and minute 5 become "09:05:59".
			MyDateTimePickerDialog alert = new MyDateTimePickerDialog(this,
					new MyDateTimePickerDialog.OnDateTimeSetListener() {
						// 重写dialog上的ok监听器
						public void onDateTimeSet(int year, int monthOfYear,
								int dayOfMonth, int hour, int minute) {
							// 此处得到日期，小时，和分钟
							String monthOfYearStr = String
									.valueOf((monthOfYear));
							String dayOfMonthStr = String.valueOf(dayOfMonth);
							String hourStr = String.valueOf(hour);
							String minuteStr = String.valueOf(minute);

							// 在这里确保得到了正确的年月日数据格式
							if (monthOfYearStr.length() == 1)
								monthOfYearStr = "0" + monthOfYearStr;
							if (dayOfMonthStr.length() == 1)
								dayOfMonthStr = "0" + dayOfMonthStr;
							if (hourStr.length() == 1)
								hourStr = "0" + hour;
							if (minuteStr.length() == 1)
								minuteStr = "0" + minute;
							String dateStr = year + "-" + monthOfYearStr
									+ "-" + dayOfMonthStr + " " + hourStr + ":"
									+ minuteStr + ":" + "59";
							DateFormat df = new SimpleDateFormat(
									"yyyy-MM-dd HH:mm:ss");
							Date pickedDate = null;
							try {
								pickedDate = df.parse(dateStr);
							} catch (ParseException e1) {
								e1.printStackTrace();
							}
							if (dateStr != null) {
								newtask_endtime_tv.setText(dateStr);
								newtask_endtime_tv.setTextColor(R.color.black);
							}
							taskEndDate = dateStr;
							// The pick also records now as currentNowTime, which later becomes the
							// task's startDate.
							endTimeMillis = pickedDate.getTime();
							Date date_now = new Date();// 获得系统时间.
							currentNowTime = df.format(date_now);// 将时间格式转换成符合Timestamp要求的格式.
							long currenttime_long = date_now.getTime();
							long endtime_long = pickedDate.getTime();
							long getDurationNum_long = endtime_long
									- currenttime_long;
							// The deadline must lie after now; otherwise the label and taskEndDate
							// are cleared, and the commit then sends the default endDate.
							if (getDurationNum_long > 0) {
								newtask_endtime_tv.setText(dateStr);
								newtask_endtime_go_tv.setVisibility(View.GONE);
							} else {
								Toast.makeText(CopyTaskNewActivity.this,
										"截止时间必须大于当前时间",
										Toast.LENGTH_SHORT).show();
								newtask_endtime_tv.setText("");
								taskEndDate = null;
							}
						}
					});
			alert.show();

			break;
		case R.id.newtask_takepart_rl: // 选择责任人
			
			// Logs the action, then opens the member picker; the current selection is passed only
			// when both the responsible person and the participants are known.
			userLog = new UserLog("710008", "点击责任人", cta.sharedPreferences.getString(cta.LOGIN_USER_ID,""), 
					cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME,""), DateUtil.getCurrentDateTime(), 
					DateUtil.getCurrentDateTime(), "1", null, null, "4");
			userLogDao.saveUserLog(userLog);
			// select user

			Intent intent_takepart = new Intent(this,
					SelectMemberActivity.class);
			
			if(cp_response != null && taskPartStaffList != null){
				intent_takepart.putExtra("cp_response", cp_response);
				intent_takepart.putExtra("taskPartStaffList", (Serializable)taskPartStaffList);
			}
			this.startActivityForResult(intent_takepart, SELECT_TASK_TAKEPART);
			break;
		case R.id.new_task_add_attach_rl:
			
			DoAddPhote(v);
			break;
		default:
			break;
		}
	}

	/**
	 * Offers four sources mapped by position to request codes: file browser 101, system content
	 * picker 100, camera 13, and personal library 70 with LIMIT "yes" and the current attachment
	 * count.
	 */
	private void DoAddPhote(View view) {
		ListPopupView pop = new ListPopupView(CopyTaskNewActivity.this);
		pop.addItem("本地文件");
		pop.addItem("外设设备");
		pop.addItem("手机拍照");
		pop.addItem("个人文库");
		
		pop.setItemOnClickListener(new OnItemOnClickListener() {
			@Override
			public void onItemClick(String item, int position) {
				switch (position) {
				case 0:
					startActivityForResult(new Intent(CopyTaskNewActivity.this,
							com.synerex.mobile.ui.FileBrowserActivity.class),
							101);

					break;
				case 1:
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
					selectfileNumber = showdocadapter.photos.size();
					if (imageList == null) {
						imageList = new ArrayList<LoadedImage>();
					}

					Intent intent = new Intent(CopyTaskNewActivity.this,
							SelectDocumentPersonActivity.class);
					Bundle databundle = new Bundle();
					databundle.putString("LIMIT", "yes");
					databundle.putString("selectfileNumber",
							String.valueOf(selectfileNumber));

					intent.putExtras(databundle);

					startActivityForResult(intent,
							70);
					break;
				default:
					break;
				}
			}
		});
		pop.showAtLocation(view, Gravity.BOTTOM, 0, 0);
	}
	/**
	 * Creates a new player for each call and prepares it synchronously; any error while setting
	 * the source, preparing or starting shows a toast.
	 */
	private void playAudio(String audioPath) {

		MediaPlayer mMediaPlayer;
		mMediaPlayer = new MediaPlayer();
		try {
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.reset();
			}
			mMediaPlayer.setDataSource(audioPath);
			mMediaPlayer.prepare();
			mMediaPlayer.start();
		} catch (Exception e) {

			Toast.makeText(this, "语音文件读取发生错误！", Toast.LENGTH_LONG).show();

		}
	}
	// ****************************生命周期*********************************

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	/**
	 * Submits a text task: builds the request in the background, then uploads and links
	 * attachments on the main thread.
	 */
	class CommitTask extends AsyncTask<Void, Void, JSONObject> {

		public CommitTask() {
		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			// One progress dialog is created and reused by both commit tasks; hiding the finish
			// button keeps it from being tapped again until a failure restores it.
			if(commitTaskpd == null){
				commitTaskpd = new ProgressDialog(CopyTaskNewActivity.this);
				commitTaskpd.setMessage("正在提交数据中...");
			}
			commitTaskpd.show();
			tv_finish.setVisibility(View.GONE);
		}

		@Override
		protected JSONObject doInBackground(Void... params) {

			// The signature uses today's date as yyyyMMdd: timestamp is its Base64 form, and sign
			// is the Base64 of Util.md5 applied to "server" plus that date.
			SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd");
			String formatTimestamp = s.format(new Date()); // 格式化时间戳

			String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp
					.getBytes()); // 时间戳base64加密

			String sign_start = "server" + formatTimestamp; // sign组合
			String signMd5 = Util.md5(sign_start); // md5加密
			String signBase64 = Base64Utils.encode(signMd5.getBytes());

			JSONObject paramJson = new JSONObject();

			try {
		
				// 基本参数
				paramJson.put("timestamp", formatTimestamp_base64);
				paramJson.put("sign", signBase64);
				paramJson.put("service_Type", "TaskService");
				paramJson.put("service_Method", "task");
				paramJson.put("id", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
				
				// 特殊参数
				if (!TextUtils.isEmpty(taskText)) {
					taskText = Util.StringFilter(taskText);
					paramJson.put("describe", taskText);
				}
					
				if (cp_response == null) {
					paramJson.put("headerId",
							cta.sharedPreferences.getString(
									cta.LOGIN_USER_ID, ""));
				} else {
					paramJson.put("headerId",
							cp_response.getUserId());
				}
				if (partIds != null) {
					paramJson.put("partIds", partIds);
				}
					
				paramJson.put("taskName", newTaskName);

				paramJson.put("levels", priortask);

				paramJson.put("periodNum", periodValue);

				// Without a deadline a fixed far-future endDate is sent.
				if (taskEndDate == null || taskEndDate.equals("")) {

					paramJson.put("endDate", "2050-01-01 00:00:00");
				} else {
					paramJson.put("endDate", taskEndDate);
				}

				// startDate is the time the deadline was picked, or now if none was picked.
				if (currentNowTime == null) {
					DateFormat df = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					Date date_now = new Date();// 获得系统时间.
					currentNowTime = df.format(date_now);// 将时间格式转换成符合Timestamp要求的格式.
				}
				paramJson.put("startDate", currentNowTime);
				
				paramJson.put("deviceType", "4");
				

				// Any network or parse failure returns null, which onPostExecute treats as
				// failure.
				try {
					return new JSONObject(ReqServer._postJson("http://www.server.example:12544", paramJson));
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
			if(commitTaskpd != null){
				commitTaskpd.dismiss();
			}
			
			try {
				// Success requires the result key "0"; a null result or a missing key lands in the
				// failure toast and brings the finish button back.
				if (result != null && result.getString("result").equals("0")) {
					Toast.makeText(CopyTaskNewActivity.this, "新建任务成功!",
							Toast.LENGTH_SHORT).show();

					String taskid = result.getString("taskId");
					// 上传文档
					List<File> listfile = getImageList();
					if (!listfile.isEmpty()) {
						for (File file : listfile) {
							String uploadUrl = "http://www.server.example/FileUtils/fileupload!fileupload?";
							System.out.println(file.getName());

							String formatTimestamp = Util.formatTimeString();
							String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());
							String signBase64 = Base64Utils.encode(Util.md5("server" + formatTimestamp).getBytes());
							uploadUrl = uploadUrl + "timestamp="+ formatTimestamp_base64 + "&" + "sign=" + signBase64 + "&" + "userId="
											+ cta.sharedPreferences.getString(cta.LOGIN_USER_ID, "") + "&taskId=" + taskid + "&deviceType=4&netType=1";
							
							new HttpMultipartUploadPost(CopyTaskNewActivity.this, file).execute(uploadUrl);

						}
					}

					// 上传个人文库，附件调用上传附件
					List<LoadedImage> persondoclist = getPersonalDocList();
					
					if (serverattachList != null && !serverattachList.isEmpty()) {
						for (LoadedImage li : serverattachList) {
							persondoclist.add(li);
						}
					}
					if(persondoclist != null && !persondoclist.isEmpty()){
						// 每次最多传9个附件，超过则分批调用
						if (persondoclist != null && persondoclist.size() <= 9) {
							StringBuilder sb_existId = new StringBuilder();
							for (LoadedImage image : persondoclist) {
								sb_existId.append(image.getFileid());
								sb_existId.append(",");
							}
							if(sb_existId != null && sb_existId.length() > 0){
								String attachIds = sb_existId.substring(0, sb_existId.length() - 1);
								CopyTaskfile  copyfile = new CopyTaskfile(taskid, attachIds, cta.sharedPreferences.getString(cta.LOGIN_USER_ID,""));
								copyfile.execute();
							}
									
						} else {
							// Batching example: 20 ids give two full calls (0 to 8 and 9 to 17),
							// then a remainder call for 18 and 19; exactly 9 ids take the
							// single-call branch.
							int divideInvokeCount = persondoclist.size() / 9;
							for (int i = 0; i < divideInvokeCount; i++) {
								StringBuilder sb_existId = new StringBuilder();
								for(LoadedImage image : persondoclist.subList(i * 9, i * 9 + 9)){
									sb_existId.append(image.getFileid());
									sb_existId.append(",");
								}
								
								if(sb_existId != null && sb_existId.length() > 0){
									String attachIds = sb_existId.substring(0, sb_existId.length() - 1);
									CopyTaskfile  copyfile = new CopyTaskfile(taskid, attachIds, cta.sharedPreferences.getString(cta.LOGIN_USER_ID,""));
									copyfile.execute();
								}
										
							}
							if ((persondoclist.size() - divideInvokeCount * 9) > 0) {
								StringBuilder sb_existId = new StringBuilder();
								for(LoadedImage image : persondoclist.subList((divideInvokeCount * 9), persondoclist.size())){
									sb_existId.append(image.getFileid());
									sb_existId.append(",");
								}
								if(sb_existId != null && sb_existId.length() > 0){
									String attachIds = sb_existId.substring(0, sb_existId.length() - 1);
									CopyTaskfile  copyfile = new CopyTaskfile(taskid, attachIds, cta.sharedPreferences.getString(cta.LOGIN_USER_ID,""));
									copyfile.execute();
								}
							}
						}
					}
					// The notice is sent right after the uploads and links are started; these run
					// as separate async tasks, so it does not wait for them.
					associatedMessage(taskid);
				} else {
					Toast.makeText(CopyTaskNewActivity.this, "新建任务失败",
							Toast.LENGTH_SHORT).show();
					tv_finish.setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {
				Toast.makeText(CopyTaskNewActivity.this, "新建任务失败",
						Toast.LENGTH_SHORT).show();
				tv_finish.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Submits a voice task. The request matches CommitTask except that the name is read raw from
	 * the field and the description is not filtered.
	 */
	class CommitVoiceTask extends AsyncTask<Void, Void, JSONObject> {

		public CommitVoiceTask() {
		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			if(commitTaskpd == null){
				commitTaskpd = new ProgressDialog(CopyTaskNewActivity.this);
				commitTaskpd.setMessage("正在提交数据中...");
			}
			tv_finish.setVisibility(View.GONE);
			commitTaskpd.show();
		}

		@Override
		protected JSONObject doInBackground(Void... params) {

			SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd");
			String formatTimestamp = s.format(new Date()); // 格式化时间戳
			String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes()); // 时间戳base64加密
			String sign_start = "server" + formatTimestamp; // sign组合
			String signMd5 = Util.md5(sign_start); // md5加密
			String signBase64 = Base64Utils.encode(signMd5.getBytes());

			JSONObject paramJson = new JSONObject();

			try {
				
				// 基本参数
				paramJson.put("timestamp", formatTimestamp_base64);
				paramJson.put("sign", signBase64);
				paramJson.put("service_Type", "TaskService");
				paramJson.put("service_Method", "task");
				paramJson.put("id", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
				
				// headerId falls back to the login user id also when the responsible person has no
				// user id.
				if (cp_response != null && cp_response.getUserId() != null) {
					paramJson.put("headerId", cp_response.getUserId());
				} else {
					paramJson.put("headerId", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
				}
				
				if (partIds != null){
					paramJson.put("partIds", partIds);
				}
					
					
				if (taskText != null && !taskText.equals("")){
					paramJson.put("describe", taskText);
				}

				if (taskEndDate == null || taskEndDate.equals("")) {
					paramJson.put("endDate", "2050-01-01 00:00:00");
				} else {
					paramJson.put("endDate", taskEndDate);
				}

				if (currentNowTime == null) {
					DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					Date date_now = new Date();// 获得系统时间.
					currentNowTime = df.format(date_now);// 将时间格式转换成符合Timestamp要求的格式.
				}
				
				paramJson.put("startDate", currentNowTime);

				newTaskName = newtask_taskname_et.getText().toString();
				paramJson.put("taskName", newTaskName);
				paramJson.put("levels", priortask);
				paramJson.put("periodNum", periodValue);
				paramJson.put("deviceType", "4");

				try {
					return new JSONObject(ReqServer._postJson("http://www.server.example:12544", paramJson));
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

			if(commitTaskpd != null){
				commitTaskpd.dismiss();
			}

			// A null result shows a generic error toast; any exception during the follow-up work
			// is ignored.
			if (result != null) {
				try {
					if (result.getString("result").equals("0")) {
						Toast.makeText(CopyTaskNewActivity.this, "新建语音任务成功!",
								Toast.LENGTH_SHORT).show();
						String taskid = result.getString("taskId");
						
						// 上传图片
						List<File> listfile = getImageList();
						// Local files are checked again here: empty files are skipped and files
						// over 20 whole megabytes only show a notice.
						if (!listfile.isEmpty()) {
							for (File file : listfile) {
								if(file.length() != 0){
									if ((file.length() / 1024 / 1024) > 20) {
										Toast.makeText(CopyTaskNewActivity.this, "该文件大小超过20M，请重新选择!", Toast.LENGTH_LONG).show();
									} else {
									
										String uploadUrl = "http://www.server.example/FileUtils/fileupload!fileupload?";
										System.out.println(file.getName());
										
										SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd");
										String formatTimestamp = s.format(new Date()); // 格式化时间戳
										String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());
										String signBase64 = Base64Utils.encode(Util.md5("server" + formatTimestamp).getBytes());
										uploadUrl = uploadUrl + "timestamp="
												+ formatTimestamp_base64 + "&"
												+ "sign=" + signBase64 + "&"
												+ "userId="
												+ cta.sharedPreferences.getString(cta.LOGIN_USER_ID, "") + "&"
												+ "taskId=" + taskid + "&deviceType=4&netType=1";
				
										new HttpMultipartUploadPost(CopyTaskNewActivity.this, file).execute(uploadUrl);
									}
								}
							}
						}
						
						// 上传语音文件
						List<LoadedImage> persondoclist = getPersonalDocList();
						// A new recording is uploaded with taskVoiceId and voiceTime, unless the
						// screen is finishing. Otherwise a prefilled voice file id is linked like
						// a document.
						if(!TextUtils.isEmpty(VIDEO_PLAY_URL)) {
							File filevoice = new File(VIDEO_PLAY_URL);
							if(filevoice.length() != 0) {
								if ((filevoice.length() / 1024 / 1024) > 20) {
									Toast.makeText(CopyTaskNewActivity.this, "该文件大小超过20M，请重新选择!", Toast.LENGTH_LONG).show();
								} else {
									String uploadUrl = "http://www.server.example/FileUtils/fileupload!fileupload?";

									String formatTimestamp = Util.formatTimeString();
									String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes()); // 时间戳base64加密
									String sign_start = "server" + formatTimestamp; // sign组合
									String signMd5 = Util.md5(sign_start); // md5加密
									String signBase64 = Base64Utils.encode(signMd5.getBytes());
									
									uploadUrl = uploadUrl + "timestamp="
											+ formatTimestamp_base64 + "&"
											+ "sign=" + signBase64 + "&"
											+ "userId="
											+ cta.sharedPreferences.getString(cta.LOGIN_USER_ID, "") + "&"
											+ "taskVoiceId=" + taskid + "&voiceTime="
											+ taskVoiceTime + "&deviceType=4&netType=1";
						
									if (!CopyTaskNewActivity.this.isFinishing()) {
										new HttpMultipartUploadPost(CopyTaskNewActivity.this, filevoice).execute(uploadUrl);
									}
								}
							}
						} else if(taskDynamic != null && !TextUtils.isEmpty(taskDynamic.getVoiceFileId())) {
							LoadedImage li_voice = new LoadedImage();
							li_voice.setFileid(taskDynamic.getVoiceFileId());
							persondoclist.add(li_voice);
						}
						if (serverattachList != null && !serverattachList.isEmpty()) {
							for (LoadedImage li : serverattachList) {
								persondoclist.add(li);
							}
						}
						// Unlike CommitTask, each document here is linked by its own CopyTaskfile
						// call, without batching.
						for (LoadedImage docper : persondoclist) {
							CopyTaskfile  copyfile = new CopyTaskfile(taskid, docper.getFileid(), cta.sharedPreferences.getString(cta.LOGIN_USER_ID,""));
							copyfile.execute();
						}

						associatedMessage(taskid);
					}
				} catch (Exception e) {
				}
			} else {
				Toast.makeText(CopyTaskNewActivity.this, "发生其他异常", Toast.LENGTH_SHORT).show();
			}
			
			
		}
	}

	/**
	 * 新建任务后发送进行关联
	 * taskid
	 */
	public void associatedMessage(String taskid) {
		String ids;
		if(cp_response != null && cp_response.getUserId() != null){
			ids = cp_response.getUserId();
		} else {
			ids = cta.sharedPreferences.getString(cta.LOGIN_USER_ID,"");
		}
		if (partIds != null){
			ids += "," + partIds;
		}
			
		if(VIDEO_PLAY_URL == null && (taskDynamic == null || TextUtils.isEmpty(taskDynamic.getVoiceFileId()))) {
			// 发起一个关联消息
			new TaskReleaseDynamic(CopyTaskNewActivity.this,
					cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""),
					taskid, "发起了一个任务", ids, "4").execute();
		} else {
			// 发起一个关联消息
			new TaskReleaseDynamic(CopyTaskNewActivity.this,
					cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""),
					taskid, "发起了一个语音任务", ids, "4").execute();
		}
	}

	/**
	 * Posts the notice message for a new task; it carries its own application context.
	 */
	class TaskReleaseDynamic extends AsyncTask<Void, Void, JSONObject> {

		private Activity context;
		private String userId;
		private String taskId;
		private String content;
		private String receiverIds;
		private String type;
		private AppContext cta;

		public TaskReleaseDynamic(Activity context, String userId, String taskId, String content,
				String receiverIds, String type) {
			this.context = context;
			this.userId = userId;
			this.taskId = taskId;
			this.content = content;
			this.receiverIds = receiverIds;
			this.type = type;
			cta = (AppContext) context.getApplicationContext();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			String formatTimestamp = Util.formatTimeString();
			String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());
			String sign_start = "server" + formatTimestamp; // sign组合
			// The signature here upper-cases the md5 result before Base64, unlike the commit
			// requests.
			String signMd5 = Util.md5(sign_start).toUpperCase(); // md5加密
			String signBase64 = Base64Utils.encode(signMd5.getBytes());

			JSONObject paramJson = new JSONObject();

			try {
				// 基本参数
				paramJson.put("timestamp", formatTimestamp_base64);
				paramJson.put("sign", signBase64);
				paramJson.put("service_Type",
						"MessageService");
				paramJson.put("service_Method", "message");
				paramJson.put("id", userId);
				paramJson.put("content", content);

				// receiverIds and taskId are added only when non-empty.
				if (!StringUtils.isEmpty(receiverIds))
					paramJson.put("receiverIds", receiverIds);
				if (!StringUtils.isEmpty(taskId))
					paramJson.put("taskId", taskId);
				paramJson.put("type", type);
				paramJson.put("deviceType", "4");

				try {
					return new JSONObject(ReqServer._postJson("http://www.server.example:12544", paramJson));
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
			if (result != null) {
				try {
					// Only a "0" result opens the task list. The screen finishes whenever the
					// reply has a result key; a null reply leaves it open.
					if (result.getString("result").equals("0")) {
						tv_finish.setVisibility(View.VISIBLE);
						Intent intent = new Intent(CopyTaskNewActivity.this, TasklistActivity.class);
						startActivity(intent);
					}
					finish();
				} catch (Exception e) {
				}

			}

		}
	}

}
