/*
 * Lets the user edit an existing task: it loads the task's details from the JSON-RPC server, fills
 * the name, description, end date, participant and voice views, lists attached documents in a
 * grid, and posts the edited fields back. Requests are built alike, with a base64 date stamp and a
 * base64 MD5 sign, posted through ReqServer inside AsyncTasks whose onPostExecute updates the UI
 * on the main thread. LoadTaskDetailTask fills taskName, partIds, periodValue, voiceFileId and the
 * paired lists docList and docImageList, which the save, delete and click paths later read. Saving
 * goes through CommitTask, or through CommitVoiceTask when a new recording exists, which may also
 * upload that recording before the updated Task is returned to the caller.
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
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.util.NetUtils;
import com.synerex.mobile.AppContext;
import com.synerex.mobile.R;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.entity.NativeImage;
import com.synerex.mobile.entity.Task;
import com.synerex.mobile.entity.TaskDoc;
import com.synerex.mobile.json.JsonRpcUtils;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.task.LoadtaskdocTask;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.PictureUtil;
import com.synerex.mobile.util.StringUtils;
import com.synerex.mobile.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改已经创建的任务
 *
 */
public class TaskDetailEditActivity extends WrapActivity implements View.OnClickListener{
	//自定义控件定义的变量
	private RelativeLayout newtask_endtime_rl;
	private TextView taskEndDate_tv;
	private EditText task_detail_name_et;
	private EditText task_des_et;
	private GridView show_doc_gridview;
	
	/**
	 * showdocadapter holds what the grid draws and docImageList mirrors it in the same order;
	 * docList holds only documents loaded from the server, so a server entry's index in
	 * docImageList matches its index in docList as long as server entries stay at the front.
	 */
	private ImageDocAdapter showdocadapter;
	private List<LoadedImage> docImageList;
	private List<TaskDoc> docList;
	
	/**
	 * Request code for the recording screen; onActivityResult also handles the codes 100 and 101
	 * for picked files.
	 */
	private static final int ENTER_LUYIN_JUMP= 4;
	/**
	 * Task passed in the extras under "task"; it is edited in place and handed back in the result
	 * intent after a successful save.
	 */
	private Task taskDynamic;
	/**
	 * Server id of the task's existing recording, taken from the detail response; a non-empty
	 * value blocks a new recording and enables playback and delete, and it is cleared after
	 * DeleteTaskVoice succeeds.
	 */
	String voiceFileId; //录音文件id
	private String taskStatus ;
	private String taskName ;
	private String taskText;
	
	/**
	 * Header user's name from the detail response, shown in front of the participant count.
	 */
	private String taskPriUserName;
	
	private String taskId;
	private View mainView;
	private ProgressDialog loadTaskpd;
	private String mCurrentPhotoPath;
	AppContext cta;
	
	 /**请求peroid周期值,默认值为0，没有周期*/
	private String periodValue = "0";
	/**请求levels级别值，默认1**/
	private String leveltask = "1";
	
	private ImageView newtask_voice_content_iv,newtask_voice_iv;
	private RelativeLayout newtask_voice_rl;
	private ImageView task_voice_delete_iv;
	private TextView newtask_voice_content_tv;
	private TextView newtask_takeparts_go_tv,newtask_endtime_go_tv, newtask_takeparts_tv;

	/**
	 * When non-null, its user id replaces the task's own header id in both commit requests and
	 * leads the receiver list in associatedMessage.
	 */
	private ContactPeople cp_response;
	/**
	 * Comma-separated participant ids, first built from the detail response and rebuilt from the
	 * Task's take-part list on a plain save; commits send it only when non-empty.
	 */
	private String partIds;
	/**用户id**/
	private String userid = null;
	/**
	 * Local path of a recording returned by the recording screen; a non-null value sends the save
	 * to CommitVoiceTask, and a successful voice delete resets it to null.
	 */
	private String VIDEO_PLAY_URL = null;
	private String taskVoiceName = null;
	private String taskVoiceTime = null;
	/**
	 * End date picked in this session, formatted yyyy-MM-dd HH:mm:59; while it is null the commits
	 * send the task's existing end date.
	 */
	private String taskendtime_setting;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mainView = getLayoutInflater().inflate(R.layout.task_detail_edit, null);
		setContentView(mainView);
		// Runs before the load task starts because the load's onPostExecute writes into these
		// views and into docImageList, which findViews creates.
		findViews();
		cta = (AppContext) getApplicationContext();
		Bundle bundle = getIntent().getExtras();
		userid = cta.sharedPreferences.getString(cta.LOGIN_USER_ID, "");
		// Without extras no task is loaded and taskDynamic stays null.
		if (bundle != null) {
			taskDynamic = (Task)bundle.getSerializable("task");
			taskId=taskDynamic.getTaskId();
			taskStatus = taskDynamic.getStatus();
			// The task's own level replaces the default "1" so that a save sends the level back
			// unchanged.
			leveltask = taskDynamic.getLevels();
			// 加载任务详情
			new LoadTaskDetailTask(taskId,taskStatus).execute();

		}

	}

	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		// Both title bars are emptied so that only the buttons added below remain.
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();

		((TextView) findViewById(R.id.title_maintitle)).setText("任务编辑");

		// The back button finishes without calling setResult, so the caller gets RESULT_CANCELED
		// unless a result was set earlier.
		Button button = addLeftButton();
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView saveButton = addRightButton();
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A pending new recording sends the save to CommitVoiceTask, which skips the
				// empty-name check and the participant rebuild done in the other branch.
				if (VIDEO_PLAY_URL != null) {
					taskName = task_detail_name_et.getText().toString();
					taskDynamic.setTaskName(taskName);
					new CommitVoiceTask().execute();
				} else {
				taskName = task_detail_name_et.getText().toString();
				if(TextUtils.isEmpty(taskName)){
					Toast.makeText(TaskDetailEditActivity.this, "请填写任务名称", Toast.LENGTH_SHORT).show();
					return;
				}
				//set value when edit is saved
				taskDynamic.setTaskName(taskName);
				
				//参与人
				if(taskDynamic.getTakePartList() != null && !taskDynamic.getTakePartList().isEmpty()){
					StringBuilder sb_part = new StringBuilder();
					for(ContactPeople cp: taskDynamic.getTakePartList()){
						sb_part.append(cp.getUserId());
						sb_part.append(",");
					}
					if(sb_part.length() > 1){
						partIds = sb_part.substring(0, sb_part.length()-1);
					}
				}
				new CommitTask().execute();
			}
			}
		});
	}
	
/**
 * Returns true on the first suffix that the name ends with, using case-sensitive String.endsWith;
 * an empty array gives false. Only the file-path result (code 101) uses this copy; the other paths
 * call Util's version.
 */
private boolean checkEndsWithInStringArray(String checkItsEnd,
		String[] fileEndings) {
	boolean flag = false;
	for(String aEnd : fileEndings){
		if(checkItsEnd.endsWith(aEnd)){
			flag = true;
			break;
		}
	}
	return flag;
	}
	
	@SuppressLint("ResourceAsColor")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are handled; a cancelled screen leaves every field as it was.
		if (RESULT_OK == resultCode) {
			switch (requestCode) {
			case ENTER_LUYIN_JUMP:
				// The recording screen returns the path, name and duration; the name field keeps
				// typed text and takes the recording's name only when it is blank or whitespace.
				Bundle bundle_luyin = data.getExtras();
				VIDEO_PLAY_URL = bundle_luyin.getString("recordurl");
				taskVoiceName = bundle_luyin.getString("recordname");
				taskVoiceTime = bundle_luyin.getString("recordtime");
				newtask_voice_rl.setVisibility(View.VISIBLE);
				taskName = task_detail_name_et.getText().toString();
				if (taskName == null || taskName.trim().equals("")) {
					task_detail_name_et.setText(taskVoiceName);
				} else {
					task_detail_name_et.setText(taskName);
				}
				newtask_voice_content_tv.setText(Util
						.transferRecordTime(Integer.parseInt(taskVoiceTime)));
				newtask_voice_iv.setImageResource(R.drawable.voice_pause);

				break;
			// The result carries a content Uri, so the file's name and size are read through
			// OpenableColumns, not from a path.
			case 100: //得到选择文件的路径
				Uri uri = data.getData();
				String name = null;
	            long size = 0;
	            ContentResolver contentResolver = getContentResolver();
	            // The projection fixes column 0 as the display name and column 1 as the size; size
	            // stays 0 when the provider returns no row.
	            Cursor metadataCursor = contentResolver.query(uri,new String[] { OpenableColumns.DISPLAY_NAME,OpenableColumns.SIZE },null, null, null);
	            if (metadataCursor != null) {
	                try {
	                    if (metadataCursor.moveToFirst()) {
	                        name = metadataCursor.getString(0);
	                        size=metadataCursor.getInt(1);
	                    }
	                } finally {
	                    metadataCursor.close();
	                }
	            }
	            // Falls back to the Uri's last segment when the provider gives no name, and
	            // File.getName then strips any directories, e.g. "a/b/report.pdf" becomes
	            // "report.pdf".
	            if (name == null) {
	                name = uri.getLastPathSegment();
	            }
	            if (name != null) {
	                name = new File(name).getName();
	            }
	            try {
					File cacheDir = getCacheDir();
					File cacheFile = new File(cacheDir, name);
					// The copy must land directly in the cache directory; a name whose canonical
					// path resolves anywhere else raises IOException, which the catch below
					// reports with a stack trace, so the pick is dropped.
					File cacheParent = cacheFile.getCanonicalFile().getParentFile();
					if (cacheParent == null || !cacheParent.equals(cacheDir.getCanonicalFile())) {
						throw new IOException("Invalid file name: " + name);
					}
					// Marks the cache copy for deletion when the VM exits.
					cacheFile.deleteOnExit();
					// Copies the content into the cache file; the nested finally blocks close the
					// output and then the input even when the copy fails.
					InputStream input = getContentResolver().openInputStream(uri);
					try {
						FileOutputStream output = new FileOutputStream(cacheFile);
						try {
							IOUtils.copy(input, output);
						} finally {
							output.close();
						}
					} finally {
						input.close();
					}
					
					// Empty copies are refused with a toast. The limit uses integer MiB:
					// 21,000,000 bytes / 1,048,576 gives 20 and passes, while 22,020,096 bytes (21
					// MiB) is the first size to fail. Both the copied length and the provider's
					// size must pass.
					if(cacheFile.length() != 0){
					if (cacheFile.length() / (1024 * 1024) <= 20&&size/(1024 * 1024)<=20) {
						//判断是图片就压缩
						if(Util.checkEndsWithInStringArray(name, getResources().getStringArray(R.array.fileEndingImage))){
							//进行图片类型压缩 
							NativeImage compressed = PictureUtil
									.compressImage(screenWidth,
											screenHeight,
											cacheFile);
							if (compressed != null) {
								// The size comes from the compressed file but the name from the
								// cache copy, so the grid shows the picked file's name.
								File fileDeal = new File(compressed.getFilepath());
								LoadedImage image = new LoadedImage(fileDeal, null);
								// The creation time is now, in the same yyyy-MM-dd HH:mm:ss form
								// the server returns; sizeNum is KB by integer division, so 1536
								// bytes gives "1".
								DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
								Date date_now = new Date();
								String currentNowTime = df.format(date_now);
								image.setCreatetime(currentNowTime);
								image.setSizeNum(String.valueOf(fileDeal.length()/1024));
								image.setFileName(cacheFile.getName());
								addDocImage(image);
							}
						}else{
							// Other file types are added as copied, with no compression.
							LoadedImage image = new LoadedImage(cacheFile, null);
							DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							Date date_now = new Date();
							String currentNowTime = df.format(date_now);
							image.setCreatetime(currentNowTime);
							image.setFileName(cacheFile.getName());
							image.setSizeNum(String.valueOf(cacheFile.length()/1024));
							addDocImage(image);			
						}
					}else {
						Toast.makeText(this, "该文件大小超过20M，请重新选择!", Toast.LENGTH_LONG).show();
					}
					}else{
						Toast.makeText(this, "该文件长度为0，请重新选择!", Toast.LENGTH_LONG).show();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			case 101: //返回选择的文件路径
				// The result carries an absolute path under "filename"; the same zero-length and
				// 20 MiB checks apply, but only to the file's length, and an oversized file
				// returns early.
				Bundle bundle = data.getExtras();
				String filename = bundle.getString("filename");
				File file = new File(filename);
				if(file.length() != 0){
				if(file.length()/(1024*1024)>20){
					Toast.makeText(this, "该文件大小超过20M，请重新选择!", Toast.LENGTH_LONG).show();
					return;
				}
				LoadedImage image = new LoadedImage(file, null);
				image.setFileName(file.getName());
					//根据文件名判定文件后缀名
					if (checkEndsWithInStringArray(file.getName(),
							getResources().getStringArray(R.array.fileEndingImage))) {
						image.setDocIcon(R.drawable.png);
					} else if (checkEndsWithInStringArray(file.getName(),
							getResources().getStringArray(R.array.fileEndingPackage))) {
						image.setDocIcon(R.drawable.rar);
					} else if (checkEndsWithInStringArray(file.getName(),
							getResources().getStringArray(R.array.fileEndingAudio))) {
						image.setDocIcon(R.drawable.rar);
					} else if (checkEndsWithInStringArray(file.getName(),
							getResources().getStringArray(R.array.fileEndingText))) {
						image.setDocIcon(R.drawable.txt);
					} else if (checkEndsWithInStringArray(file.getName(),
							getResources().getStringArray(R.array.fileEndingPdf))) {
						image.setDocIcon(R.drawable.pdf);
					} else if (checkEndsWithInStringArray(file.getName(),
							getResources().getStringArray(R.array.fileEndingWord))) {
						image.setDocIcon(R.drawable.word);
					} else if (checkEndsWithInStringArray(file.getName(),
							getResources().getStringArray(R.array.fileEndingExcel))) {
						image.setDocIcon(R.drawable.xls);
					} else if (checkEndsWithInStringArray(filename,
							getResources().getStringArray(R.array.fileEndingPpt))) {
						image.setDocIcon(R.drawable.ppt);
					} else {
						image.setDocIcon(R.drawable.default_icon);
					}

				addDocImage(image);
			}else{
				Toast.makeText(this, "该文件长度为0，请重新选择!", Toast.LENGTH_LONG).show();
			}
				break;

			default:
				break;
			}

		}
	}

	/**
	 * add images to gridview
	 * 
	 * @param images
	 */
	private void addDocImage(LoadedImage... images) {
		// Appends to the adapter and to docImageList in the same order and refreshes the grid
		// once. docList is not touched, so locally added files never get an index there.
		for (LoadedImage image : images) {
			showdocadapter.addPhoto(image);
			docImageList.add(image);
		}

		showdocadapter.notifyDataSetChanged();
	}

	/**
	 * delete images from gridview
	 * 
	 * @param images
	 */
	private void deleteDocImage(LoadedImage... images) {
		for (LoadedImage image : images) {
			// The index is read before removal because docList is trimmed at that position. Only
			// entries with a file id (server documents) touch docList and call DeleteTaskDoc;
			// local entries are removed from the grid alone. Example: server A and B then local C;
			// deleting B removes index 1 from both lists.
			int index = docImageList.indexOf(image);
			showdocadapter.deleteImageDoc(image);
			docImageList.remove(image);
			if(image.getFileid() != null){
				docList.remove(index);
				//call service to delete originize file from the server
				new DeleteTaskDoc(image.getFileid()).execute();
			}
			showdocadapter.notifyDataSetChanged();
		}

	}
    /**
     * Message 1 is sent by LoadTaskDetailTask after a successful load and runs getDatas for page 1
     * on the main thread.
     */
    private Handler handler = new Handler() {
    	
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				getDatas(1,5);
				break;

			default:
				break;

			}

		}
	};

	/**
	 * Works only while NetUtils reports a network; otherwise it shows a toast. It builds a
	 * taskComList request for this task with pageIndex as startNumber and a page size of 100, and
	 * ignores any JSON error.
	 */
	private void getDatas(final int pageIndex, final int actionType) {

		if (NetUtils.hasNetwork(this)) {

			// Signing used across this class: the device's date as yyyyMMdd is base64-encoded as
			// the timestamp, and the sign is base64 of the MD5 text of "server" followed by the
			// same date string.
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
				paramJson.put("service_Type", "TaskSearchService");
				paramJson.put("service_Method", "taskComList");
				paramJson.put("taskId", taskId);
				paramJson.put("id",
						cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
				paramJson.put("startNumber", pageIndex);
				paramJson.put("pageSize", 100);
			
			} catch (Exception e) {
			}
		} else {
			Toast.makeText(this, "请检查网络连接状况", 1500).show();
		}

	}



	/**
	 * Looks up the views and wires their listeners: this activity's onClick handles the end-time
	 * row and the voice play and record icons, and an anonymous listener handles voice delete.
	 * docImageList is created here, while docList is created only when the detail load succeeds.
	 */
	private void findViews() {
		newtask_takeparts_go_tv = (TextView) findViewById(R.id.newtask_takeparts_go_tv);
		newtask_endtime_go_tv = (TextView) findViewById(R.id.newtask_endtime_go_tv);
		newtask_endtime_rl = (RelativeLayout) findViewById(R.id.newtask_endtime_rl);
		newtask_endtime_rl.setOnClickListener(this);
		newtask_voice_rl = (RelativeLayout) findViewById(R.id.newtask_voice_rl);
		newtask_voice_content_iv = (ImageView) findViewById(R.id.newtask_voice_content_iv);
		newtask_voice_content_tv = (TextView) findViewById(R.id.newtask_voice_content_tv);
		newtask_voice_content_iv.setOnClickListener(this);
		task_voice_delete_iv = (ImageView)findViewById(R.id.newtask_voice_content_delete);
		newtask_voice_iv = (ImageView) findViewById(R.id.newtask_voice_iv);
		newtask_voice_iv.setOnClickListener(this);
		task_voice_delete_iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Delete is offered only when a task id and a server voice id exist, so a fresh
				// unsaved recording cannot be removed here; confirming starts DeleteTaskVoice.
				if(taskId!=null&&!TextUtils.isEmpty(voiceFileId)){
				AlertDialog.Builder builder = new AlertDialog.Builder(TaskDetailEditActivity.this);
				builder.setTitle("提示");
				builder.setMessage("确定删除该语音吗？");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						new DeleteTaskVoice(taskId, voiceFileId).execute();
						
					}
				});

				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

				builder.create().show();
			}
			}
		});
		
		newtask_takeparts_tv = (TextView) findViewById(R.id.newtask_takeparts_tv);
		docImageList = new ArrayList<LoadedImage>();
		
		show_doc_gridview = (OCJGridView) findViewById(R.id.task_attach_gridview);
		showdocadapter = new ImageDocAdapter(this);
		show_doc_gridview.setAdapter(showdocadapter);
		show_doc_gridview.setOnItemClickListener(docImageClickItem);

		task_detail_name_et = (EditText) findViewById(R.id.newtask_taskname);
		taskEndDate_tv = (TextView) findViewById(R.id.task_detail_endtime);
		task_des_et = (EditText) findViewById(R.id.tasknew_des);
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public void onClick(View view) {
		int itemId = view.getId();
		switch (itemId) {
		case R.id.newtask_voice_iv:

			// One recording per task: a server voice must be deleted before a new one is recorded;
			// otherwise LuYinActivity opens with ENTER_LUYIN_JUMP.
			if (!TextUtils.isEmpty(voiceFileId)) {
				Toast.makeText(TaskDetailEditActivity.this, "请删除录音文件后,再添加录音!",
						Toast.LENGTH_SHORT).show();
			} else {
				Intent intent_luyin = new Intent(TaskDetailEditActivity.this,
						LuYinActivity.class);
				startActivityForResult(intent_luyin, ENTER_LUYIN_JUMP);
			}
			break;
		case R.id.newtask_voice_content_iv:

			// Plays the existing server recording through LoadVoiceDataTask using its id, the task
			// name and the logged-in user id.
			if (!TextUtils.isEmpty(voiceFileId) && userid != null) {
				new LoadVoiceDataTask(TaskDetailEditActivity.this, voiceFileId,
						taskDynamic.getTaskName(), userid).execute();
			}
			break;
		case R.id.newtask_endtime_rl:
			new MyDateTimePickerDialog(
					TaskDetailEditActivity.this,
					new MyDateTimePickerDialog.OnDateTimeSetListener() {

						@Override
						public void onDateTimeSet(int year, int monthOfYear,
								int dayOfMonth, int hour, int minute) {
							// Pads month, day, hour and minute to two digits and fixes the seconds
							// at 59: month 3, day 7, hour 9 and minute 5 give "-03-07 09:05:59"
							// after the year.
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
							String dateStr = String.valueOf(year) + "-"
									+ monthOfYearStr + "-" + dayOfMonthStr + " "
									+ hourStr + ":" + minuteStr + ":" + "59";
							DateFormat df = new SimpleDateFormat(
									"yyyy-MM-dd HH:mm:ss");
							Date pickedDate = null;
							try {
								pickedDate = df.parse(dateStr);
							} catch (ParseException e) {
								e.printStackTrace();
							}
							Date date_now = new Date();
							// Only future times are kept. Because the seconds are 59, picking the
							// current minute still passes until that minute ends: at 10:30:20,
							// picking 10:30 gives 10:30:59, 39 seconds ahead. A rejected pick
							// clears the display but keeps any earlier taskendtime_setting.
							if ((pickedDate.getTime() - date_now.getTime()) > 0) {
								taskendtime_setting = dateStr;
								taskEndDate_tv.setText(dateStr);
								taskEndDate_tv.setTextColor(R.color.black);
								newtask_endtime_go_tv.setVisibility(View.GONE);

							} else {
								Toast.makeText(TaskDetailEditActivity.this,
										"截止时间必须大于当前时间", Toast.LENGTH_SHORT)
										.show();
								taskEndDate_tv.setText("");
							}
						}
					}).show();

			break;
		default:
			break;
		}
	}
	
	/**
	 * The position indexes docList, so only server documents, which sit at the front of the grid,
	 * are opened through LoadtaskdocTask with the logged-in user's id; taps past docList.size() do
	 * nothing.
	 */
	private AdapterView.OnItemClickListener docImageClickItem = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if(!docList.isEmpty() && docList.size() > position){
				TaskDoc td = docList.get(position);
				String userId = cta.sharedPreferences.getString(
						cta.LOGIN_USER_ID, "");
				new LoadtaskdocTask(TaskDetailEditActivity.this,td,userId).execute();
			}
		}
	};
	
	 /**
	  * Keeps its own item list in step with docImageList through addDocImage and deleteDocImage;
	  * an item's id is its position.
	  */
	 class ImageDocAdapter extends BaseAdapter {

		private Context mContext;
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates a row only when there is no view to recycle and caches its child views in
			// the tag, so recycled rows skip findViewById.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.taskdoc_list_item, null);
				holder = new ViewHolder();
				holder.show_photo = (ImageView) convertView
						.findViewById(R.id.task_file_iv);
				holder.task_file_tv = (TextView) convertView
						.findViewById(R.id.task_file_tv);
				holder.deleteView = (ImageView) convertView
						.findViewById(R.id.delete_markView);
				holder.task_file_createday = (TextView) convertView.findViewById(R.id.task_file_createday);
				holder.task_file_from_user = (TextView) convertView.findViewById(R.id.task_file_from_user);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The delete mark is shown on every row, so server and local documents can both be
			// removed from here.
			holder.deleteView.setVisibility(View.VISIBLE);
			holder.show_photo.setScaleType(ImageView.ScaleType.CENTER);
			final LoadedImage loadImage = (LoadedImage) getItem(position);
			holder.task_file_tv.setText(loadImage.getFileName());
			holder.task_file_createday.setText(loadImage.getCreatetime());
			// A null username marks a file added on this device, so the logged-in user's name from
			// preferences is shown instead.
			if(loadImage.getUsername()==null){
				holder.task_file_from_user.setText(cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""));
			}else{
				holder.task_file_from_user.setText(loadImage.getUsername());
			}
			// The listener is set again on every bind because a recycled row may now show another
			// item; the final loadImage ties the click to this position's entry.
			holder.deleteView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(TaskDetailEditActivity.this);
					builder.setTitle("提示");
					builder.setMessage("确定删除该文档吗？");
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							deleteDocImage(loadImage);
							
						}
					});

					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

					builder.create().show();
				}
			});
			//set default icons depend on file name
			String filename = loadImage.getFileName();
			if (Util.checkEndsWithInStringArray(filename,
					getResources().getStringArray(R.array.fileEndingImage))) {
				holder.show_photo.setImageResource(R.drawable.png);
			} else if (Util.checkEndsWithInStringArray(filename,
					getResources().getStringArray(R.array.fileEndingAudio))) {
				holder.show_photo.setImageResource(R.drawable.play_voice_bottom);
			} else if (Util.checkEndsWithInStringArray(filename,
					getResources().getStringArray(R.array.fileEndingText))) {
				holder.show_photo.setImageResource(R.drawable.txt);
			} else if (Util.checkEndsWithInStringArray(filename,
					getResources().getStringArray(R.array.fileEndingPdf))) {
				holder.show_photo.setImageResource(R.drawable.pdf);
			} else if (Util.checkEndsWithInStringArray(filename,
					getResources().getStringArray(R.array.fileEndingWord))) {
				holder.show_photo.setImageResource(R.drawable.word);
			} else if (Util.checkEndsWithInStringArray(filename,
					getResources().getStringArray(R.array.fileEndingExcel))) {
				holder.show_photo.setImageResource(R.drawable.xls);
			} else if (Util.checkEndsWithInStringArray(filename,
					mContext.getResources().getStringArray(R.array.fileEndingPpt))) {
				holder.show_photo.setImageResource(R.drawable.ppt);
			} else {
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
	 * Fetches taskDetail for one task id and the logged-in user; its fields shadow the activity's
	 * fields of the same names.
	 */
	class LoadTaskDetailTask extends
			AsyncTask<Void, Void, JSONObject> {
        private String taskId ;
        private String taskStatus ;
        public LoadTaskDetailTask(String taskid,String taskStatus){
        	this.taskId = taskid;
        	this.taskStatus = taskStatus;
        }
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			// The progress dialog is created once and reused on later runs; onPostExecute
			// dismisses it whatever the result.
			if(loadTaskpd == null){
				loadTaskpd = new ProgressDialog(TaskDetailEditActivity.this);
				loadTaskpd.setMessage("正在获取任务数据...");
			}
			loadTaskpd.show();
		}

		@Override
		protected JSONObject doInBackground(Void... params) {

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
				paramJson.put("service_Type", "TaskSearchService");
				paramJson.put("service_Method", "taskDetail");
				paramJson.put("taskId", taskId);
				paramJson
						.put("id",
								cta.sharedPreferences.getString(cta.LOGIN_USER_ID,
										""));
				// A failed post or an unparsable reply returns null, and so does a JSON build
				// error, which leads onPostExecute to the "请求参数出错" toast.
				try {
					String urlLink = "http://www.tasksite.example:12544";
					return new JSONObject(ReqServer._postJson(urlLink,
							paramJson));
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
			
			if(loadTaskpd!=null){
				loadTaskpd.dismiss();
			}
			
			if (result != null) {
				try {
					// "0" means success; any other value is ignored without a message. getString
					// throws JSONException for a missing key, which the catch turns into a
					// load-failed toast, leaving any views filled before it as they are.
					if (result.getString("result").equals("0")) {
						String headerImgId = result.getString("headerHeadId");
						taskDynamic.setHeaderimgId(headerImgId);
						taskPriUserName = result.getString("headerName");
						String taskEndDate = result.getString("endDate");
						// A non-blank voice id shows the voice row; an unparsable voiceTime falls
						// back to 10 before Util.transferRecordTime formats it.
						voiceFileId = result.getString("voiceFileId");
						if(!voiceFileId.trim().equals("") ){
							  newtask_voice_rl.setVisibility(View.VISIBLE);
							  String voiceTime = result.getString("voiceTime");
							  int voiceTime_int= 10;
							  try{
								  voiceTime_int= Integer.valueOf(voiceTime);
							  }catch(NumberFormatException nfe){
								  
							  }
							  newtask_voice_content_tv.setText(Util.transferRecordTime(voiceTime_int));
						}
						// An empty periodNum becomes "0" so that a save sends a defined period
						// back.
						periodValue = result.getString("periodNum");
						if (periodValue == null || periodValue.equals("")) {
							periodValue = "0";
						}
						if (taskEndDate != null && !taskEndDate.equals("")) {
							newtask_endtime_go_tv.setVisibility(View.GONE);
							// The fixed sentinel end date is shown as "无限期"; other values are
							// shown as sent. taskDynamic's end date is not changed here, so saving
							// without picking a date sends the original.
							if (taskEndDate.indexOf("2050-01-01 00:00:00") > -1) {
								taskEndDate_tv.setText("无限期");
							} else {
								taskEndDate_tv.setText(taskEndDate);
							} 
						}
                        taskText =  result.getString("describe");
                        taskName = result.getString("taskName");
                        task_detail_name_et.setText(taskName);
                        // Puts the cursor after the loaded name.
                        task_detail_name_et.setSelection(task_detail_name_et.length());
                        task_des_et.setText(taskText);
						  
                      //转换参与者
						JSONArray takePartJsonArray = result.getJSONArray(
								"partList");
						List<JSONObject> taskpartJsonList = JsonRpcUtils
								.resolveJsonArray(takePartJsonArray);
						if (taskpartJsonList != null
								&& !taskpartJsonList.isEmpty()) {
							// Joins the participant ids with commas and cuts the last one, e.g. 12
							// and 34 give "12,34".
							StringBuilder sb = new StringBuilder();
							String partId;
							for (JSONObject part : taskpartJsonList) {
								 partId = part.getString("partId");
								sb.append(partId);
								sb.append(",");
							}

							partIds = sb.substring(0, sb.length() - 1);
						}

						if (taskpartJsonList != null && !taskpartJsonList.isEmpty()) {
							// The count adds the header to the participants: two participants show
							// "Name(3)", none shows "Name(1)".
							int count = taskpartJsonList.size() + 1;
							newtask_takeparts_tv
									.setText(taskPriUserName + "(" + count + ")");
						} else {
							newtask_takeparts_tv.setText(taskPriUserName + "(" + 1
									+ ")");
						}

						newtask_takeparts_go_tv.setVisibility(View.GONE);

						JSONArray docJsonArray = result.getJSONArray(
								"fileList");
						List<JSONObject> docJsonList = JsonRpcUtils
								.resolveJsonArray(docJsonArray);
						// docList is recreated, and for each file a TaskDoc (for opening) and a
						// LoadedImage (for the grid) are added in the same order; the file id on
						// the LoadedImage is what deleteDocImage uses to treat it as a server
						// document.
						docList = new ArrayList<TaskDoc>();
						for (JSONObject doc : docJsonList) {
							String docId = doc.getString("fileId");
							String docName = doc.getString("filename");
							String fileType = doc.getString("fileType");
							String createTimedoc = doc.getString("createTime");
							String username = doc.getString("username");
							TaskDoc doc1 = new TaskDoc();
							doc1.setDocId(docId);
							doc1.setDocName(docName);
							doc1.setFile_Type(fileType);
							doc1.setCreateTime(createTimedoc);
							LoadedImage image = new LoadedImage(docName);
							image.setUsername(username);
							image.setCreatetime(createTimedoc);
							image.setFileType(fileType);
							image.setFileid(docId);
							addDocImage(image);
							docList.add(doc1);
						}
						showdocadapter.notifyDataSetChanged();
						// After a successful load, message 1 makes the handler call getDatas.
						Message msg = new Message();
						msg.what = 1;
						handler.sendMessage(msg);
					}
				} catch (JSONException e) {
					Toast.makeText(TaskDetailEditActivity.this, "加载任务数据失败",
									Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(TaskDetailEditActivity.this, "请求参数出错",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Posts TaskService "task" with the full set of edited fields, updating taskDynamic's end date
	 * and description so that the returned Task matches what was sent.
	 */
	class CommitTask extends AsyncTask<Void, Void, JSONObject> {
		public CommitTask(){
			
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(Void... params) {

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
				paramJson
						.put("id",
								cta.sharedPreferences.getString(cta.LOGIN_USER_ID,
										""));
				// describe is first the loaded text and is then overwritten by the current
				// description field below, since JSONObject.put replaces the value under a key.
				paramJson.put("describe", taskText);
				if (cp_response != null) {
					paramJson.put("headerId", cp_response.getUserId());
				} else {
					paramJson.put("headerId",
							taskDynamic.getHeaderId());
				}
				if(!TextUtils.isEmpty(partIds)){
					paramJson.put("partIds", partIds);
				}
				paramJson.put("taskId", taskId);
				paramJson.put("taskName", taskName);
				paramJson.put("levels", leveltask);
				paramJson.put("periodNum", periodValue);
				paramJson.put("startDate",
						taskDynamic.getStartDate());
				//设置截止日期
				if (taskendtime_setting != null) {
					paramJson.put("endDate", taskendtime_setting);
					taskDynamic.setEndDate(taskendtime_setting);
				} else {
					paramJson.put("endDate", taskDynamic.getEndDate());
				}
				String nowDeatil = task_des_et.getText().toString();
				if (nowDeatil != null) {
					paramJson.put("describe", nowDeatil);
					taskDynamic.setDescribe(nowDeatil);
				}
				// deviceType "4" is sent on each TaskService and MessageService request in this
				// class.
				paramJson.put("deviceType", "4");

				try {
					String urlLink = "http://www.tasksite.example:12544";
					return new JSONObject(ReqServer._postJson(urlLink,
							paramJson));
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
					// On "0" the edited Task goes back under "task" with RESULT_OK and the screen
					// closes; another value leaves the screen open without a message, and an
					// exception shows the failure toast.
					if (result.getString("result").equals("0")) {
						Toast.makeText(TaskDetailEditActivity.this, "编辑任务成功!",
								Toast.LENGTH_SHORT).show();
					    Intent intent = new Intent();
					    intent.putExtra("task", taskDynamic);
					    setResult(Activity.RESULT_OK, intent);
					    TaskDetailEditActivity.this.finish();				
					}
				} catch (Exception e) {
					Toast.makeText(TaskDetailEditActivity.this, "编辑任务失败",
							Toast.LENGTH_SHORT).show();
				}

			} else {
				Toast.makeText(TaskDetailEditActivity.this, "发生其他异常",
						Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Sends the same fields as CommitTask, and on success may upload the new recording for the
	 * task.
	 */
	class CommitVoiceTask extends AsyncTask<Void, Void, JSONObject> {
		public CommitVoiceTask() {
			
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(Void... params) {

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
				paramJson.put("id", cta.sharedPreferences.getString(
						cta.LOGIN_USER_ID, ""));
				paramJson.put("describe", taskText);
				if (cp_response != null) {
					paramJson.put("headerId", cp_response.getUserId());
				} else {
					paramJson.put("headerId", taskDynamic.getHeaderId());
				}
				if (!TextUtils.isEmpty(partIds)) {
					paramJson.put("partIds", partIds);
				}
				paramJson.put("taskId", taskId);
				paramJson.put("taskName", taskName);
				paramJson.put("levels", leveltask);
				paramJson.put("periodNum", periodValue);
				paramJson.put("startDate", taskDynamic.getStartDate());
				// 设置截止日期
				if (taskendtime_setting != null) {
					paramJson.put("endDate", taskendtime_setting);
					taskDynamic.setEndDate(taskendtime_setting);
				} else {
					paramJson.put("endDate", taskDynamic.getEndDate());
				}
				String nowDeatil = task_des_et.getText().toString();
				if (nowDeatil != null) {
					paramJson.put("describe", nowDeatil);
					taskDynamic.setDescribe(nowDeatil);
				}
				paramJson.put("deviceType", "4");

				try {
					String urlLink = "http://www.tasksite.example:12544";
					return new JSONObject(ReqServer._postJson(urlLink,
							paramJson));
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
					if (result.getString("result").equals("0")) {
						Toast.makeText(
								TaskDetailEditActivity.this,
								"编辑任务成功!",
								Toast.LENGTH_SHORT).show();
						// The task id from the reply becomes taskVoiceId in the upload query.
						String taskid = result.getString("taskId");
						//add record file to task
						if (TextUtils.isEmpty(voiceFileId)) {
							File filevoice = new File(VIDEO_PLAY_URL);
							if (filevoice.length() != 0) {
								if (filevoice.length() / (1024 * 1024) <= 20) {

									// 上传语音文件
									String uploadUrl = "http://www.tasksite.example/FileUtils/fileupload!fileupload?";
									String formatTimestamp = Util
											.formatTimeString();
									String formatTimestamp_base64 = Base64Utils
											.encode(formatTimestamp.getBytes());
									String sign_start = "server"
											+ formatTimestamp;
									String signMd5 = Util.md5(sign_start);
									String signBase64 = Base64Utils
											.encode(signMd5.getBytes());
									uploadUrl = uploadUrl
											+ "timestamp="
											+ formatTimestamp_base64
											+ "&sign="
											+ signBase64
											+ "&userId="
											+ cta.sharedPreferences.getString(
													cta.LOGIN_USER_ID, "")
											+ "&taskVoiceId="
											+ taskid
											+ "&voiceTime="
											+ taskVoiceTime
											+ "&deviceType=4"
											+ "&netType=1";
									if (!TaskDetailEditActivity.this.isFinishing()) {
										HttpMultipartUploadPost task = new HttpMultipartUploadPost(
												TaskDetailEditActivity.this,
												filevoice);
										task.execute(uploadUrl);
									}
								} else {
									Toast.makeText(TaskDetailEditActivity.this,
											"该文件大小超过20M，请重新选择!", Toast.LENGTH_LONG)
											.show();
								}
							}
						}
					    // The result is set and the screen closes right after the upload is
					    // started; this method does not wait on it.
					    Intent intent = new Intent();
					    intent.putExtra("task", taskDynamic);
					    setResult(Activity.RESULT_OK, intent);
					    TaskDetailEditActivity.this.finish();	
						
					}
				} catch (Exception e) {

				}

			} else {
				Toast.makeText(TaskDetailEditActivity.this, "发生其他异常",
						Toast.LENGTH_SHORT).show();
			}
		}

		/**
		 * Receivers are cp_response's user id, else the logged-in user, followed by partIds, e.g.
		 * "7" and "12,34" give "7,12,34"; the message text differs when a recording path is set.
		 */
		public void associatedMessage(String taskid) {
			String ids = null;
			if (cp_response != null && cp_response.getUserId() != null) {
				ids = cp_response.getUserId();
			} else {
				ids = cta.sharedPreferences.getString(cta.LOGIN_USER_ID, "");
			}
			if (partIds != null) {
				ids = ids + "," + partIds;
			}
			if (VIDEO_PLAY_URL != null) {
				new TaskReleaseDynamic(TaskDetailEditActivity.this,
						cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""),
						taskid, "修改了一个语音任务", ids, "4").execute();
			} else {
				new TaskReleaseDynamic(TaskDetailEditActivity.this,
						cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""),
						taskid, "修改了一个任务", ids, "4").execute();
			}

		}
	}

	/**
	 * Asks the server (cfileDelete) to delete one file of this task and only reports the outcome
	 * by toast, since the caller has already updated the grid.
	 */
	class DeleteTaskDoc extends AsyncTask<Void, Void, JSONObject> {
		private String fileId;

		public DeleteTaskDoc(String fileId ) {
			this.fileId=fileId;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(Void... params) {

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
				paramJson.put("service_Method", "cfileDelete");
				paramJson.put("id",
						cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
				paramJson.put("taskId", taskDynamic.getTaskId());
				paramJson.put("fileId", fileId);
				paramJson.put("deviceType", "4");
				try {
					String urlLink = "http://www.tasksite.example:12544";
					return new JSONObject(ReqServer._postJson(urlLink,
							paramJson));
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
					if (result.getString("result").equals("0")) {
						Toast.makeText(TaskDetailEditActivity.this, "删除文档成功", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					Toast.makeText(TaskDetailEditActivity.this, "删除文档失败", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(TaskDetailEditActivity.this, "请求参数出错", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * These fields shadow the activity's voiceFileId, so on success the activity's copy is cleared
	 * through TaskDetailEditActivity.this.
	 */
	class DeleteTaskVoice extends AsyncTask<Void, Void, JSONObject> {
		private String taskId;
		private String voiceFileId;

		public DeleteTaskVoice(String taskid, String voiceFileId) {
			this.taskId = taskid;
			this.voiceFileId = voiceFileId;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(Void... params) {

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
				paramJson.put("service_Method", "voiceDelete");
				paramJson.put("taskId", taskId);
				paramJson.put("voiceFileId", voiceFileId);
				paramJson.put("id",
						cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
				paramJson.put("deviceType", "4");
				try {
					String urlLink = "http://www.tasksite.example:12544";
					return new JSONObject(ReqServer._postJson(urlLink,
							paramJson));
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
					if (result.getString("result").equals("0")) {
						Toast.makeText(TaskDetailEditActivity.this, "删除语音文件成功", Toast.LENGTH_SHORT).show();
						// Clearing both the voice id and the local path allows a new recording and
						// sends the next save to CommitTask; the record icon is restored.
						TaskDetailEditActivity.this.voiceFileId = null;
						VIDEO_PLAY_URL = null;
						newtask_voice_rl.setVisibility(View.GONE);
						newtask_voice_iv.setImageResource(R.drawable.voice_go);
					}
				} catch (JSONException e) {
					Toast.makeText(TaskDetailEditActivity.this, "删除语音文件失败", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(TaskDetailEditActivity.this, "请求参数出错", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Posts a MessageService message about the task to the receivers; receiverIds and taskId are
	 * left out when empty.
	 */
	class TaskReleaseDynamic extends AsyncTask<Void, Void, JSONObject> {
		private String userId;
		private String taskId;
		private String content;
		private String receiverIds;
		private String type;
		private Activity context;
		private AppContext cta;
		public TaskReleaseDynamic(Activity context,String userId,String taskId,String content,String receiverIds,String type) {
			this.context = context;
			this.userId=userId;
			this.taskId=taskId;
			this.content=content;
			this.receiverIds=receiverIds;
			this.type=type;
			cta = (AppContext) context.getApplicationContext();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(Void... params) {

			String formatTimestamp = Util.formatTimeString();
			String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp
					.getBytes());
			String sign_start = "server" + formatTimestamp;
			// Here the MD5 text is upper-cased and the stamp comes from Util.formatTimeString,
			// unlike the task requests above.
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
		      if(!StringUtils.isEmpty(receiverIds)){
		  		paramJson.put("receiverIds", receiverIds);			    	  
		      }
		      if(!StringUtils.isEmpty(taskId)){
		  		paramJson.put("taskId", taskId);			    	  
		      }
				paramJson.put("type", type);
				paramJson.put("deviceType", "4");
				
				try {
					String urlLink = "http://www.tasksite.example:12544";
					return new JSONObject(ReqServer._postJson(urlLink,
							paramJson));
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
			try {
				if (result != null) {
					if (result.getString("result").equals("0")) {

						// Without a "jumplist" extra it sets RESULT_OK with an empty intent; with
						// one it opens TasklistActivity. Both branches show tv_finish before this
						// activity finishes.
						if(TextUtils.isEmpty(getIntent().getStringExtra("jumplist"))){
							Intent intent = new Intent();
							setResult(Activity.RESULT_OK, intent);
							tv_finish.setVisibility(View.VISIBLE);
						}else{
							tv_finish.setVisibility(View.VISIBLE);
							Intent intent = new Intent(TaskDetailEditActivity.this, TasklistActivity.class);
							startActivity(intent);
						}
						TaskDetailEditActivity.this.finish();
					}
				}
			} catch (Exception e) {

			}
		}

	}
}
