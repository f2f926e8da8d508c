/*
 * Shows one task's detail screen and lets the signed-in user act on it: comment, attach photos and
 * files, set a reminder, report progress, favourite, share and open subtasks. onCreate reads the
 * Task from the intent and starts LoadTaskDetailTask. Its result fills the header views, the
 * document grid and tpList, then posts to handler so that initComponent can order the progress
 * rows and ShareTask can fetch the share code. Every server request carries a base64 date stamp
 * and a base64 MD5 sign, is posted through ReqServer off the main thread, and touches views only
 * back on the main thread. The progress, document and comment panels share one content area, and
 * most actions end by showing one panel and hiding the other two, while fields such as
 * taskDynamic, taskStatus, docList, tpList and taskdoccount are rewritten in place as responses
 * arrive.
 */
package com.synerex.mobile.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.util.NetUtils;
import com.synerex.mobile.AppContext;
import com.synerex.mobile.R;
import com.synerex.mobile.adapter.NoteAdapter;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.entity.MessageFile;
import com.synerex.mobile.entity.NativeImage;
import com.synerex.mobile.entity.Note;
import com.synerex.mobile.entity.NoteDetailPage;
import com.synerex.mobile.entity.TakepartImage;
import com.synerex.mobile.entity.Task;
import com.synerex.mobile.entity.TaskDoc;
import com.synerex.mobile.entity.Taskprocess;
import com.synerex.mobile.json.JsonRpcUtils;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.task.LoadtaskdocTask;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.CommonData;
import com.synerex.mobile.util.DimenUtil;
import com.synerex.mobile.util.PhoneState;
import com.synerex.mobile.util.PictureUtil;
import com.synerex.mobile.util.RoundImage;
import com.synerex.mobile.util.Util;
import com.synerex.mobile.view.EditDialog;
import com.synerex.mobile.view.PasteEditText;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen controller for a single task. The title bar containers leftTitle and rightTitle, the
 * finish view tv_finish and initTopMenu come from WrapActivity. Click handling for most widgets is
 * routed through this class's own onClick, because findViews registers the activity itself as
 * their listener.
 */
public class TaskDetailActivity extends WrapActivity implements
		OnClickListener {
	private ImageView iv_emoticons_normal;
	private ImageView iv_emoticons_checked;
	private ImageView btn_shouchang_iv;
	private ImageView btn_copy_iv;
	private ImageView btn_erweima_iv;
	private RelativeLayout edittext_layout;
	/**
	 * Progress dialog shared by two tasks: ShouchangTask creates and shows it, and both
	 * ShouchangTask and ShareTask dismiss it when they finish. Because the field is shared, a
	 * ShareTask ending first can close the dialog while a favourite request is still running.
	 */
	private ProgressDialog shareTaskpd;
	/**
	 * Created lazily on the first progress submission and then reused. handler_process dismisses
	 * it on both success and failure.
	 */
	private ProgressDialog commitTaskpd;
	public PasteEditText mEditTextContent;
	private View buttonSend;
	/**
	 * Created in findViews around handler_comment. getDatas hands it the prepared request, and the
	 * loaded comment page comes back as a Message to that handler.
	 */
	private NoteDetailPage noteDetailPage;
	private TextView task_doccount_tv;
	private TextView task_commentcount_tv;
	private TextView task_detail_endtime_tv;
	private RelativeLayout task_detail_subtask_rl;
	private RelativeLayout task_detail_new_subtask_rl;
	private TextView task_detail_subtaskcount_tv;
	private ListView noteListView;
	private ListView task_detail_processlist;
	private ProcessTaskAdapter processTaskAdapter;
	/**
	 * The task being shown. It starts as the Serializable "task" extra, is enriched field by field
	 * by LoadTaskDetailTask, and is replaced by the LOOL_TASK result and by ShareTask once a share
	 * code is known.
	 */
	private Task taskDynamic;
	private RelativeLayout task_show_layout;
	private LinearLayout task_hide_layout;
	private TextView taskName_tv;
	private TextView taskdetail_remainday_tv;
	private TextView taskdetail_voice_tv;
	private TextView task_detail_tixing_tv;
	private RelativeLayout task_tixing_rl;
	private ImageView task_detail_response_iv;
	private RelativeLayout task_detail_comment_content_rl;
	private RelativeLayout task_detail_doc_content_rl;
	private RelativeLayout task_detail_process_content_rl;
	private TextView task_detail_createday;
	private TextView task_detail_from_tv;
	private String taskId;
	/**
	 * Status string that drives the finish toggle and the commit button. FinishTaskDetailTask
	 * treats "1" as running and anything else as finished-or-other, flipping "1" to "2" and
	 * everything else to "1".
	 */
	private String taskStatus;
	private TextView task_detail_urgency_tv;
	private TextView task_processcount_tv;// 任务参与人某任务进度

	private ImageView btn_sharetask_iv;
	private ClipboardManager clipboard;
	private InputMethodManager manager;
	private ImageView btn_addsub_iv;

	private LinearLayout task_detail_bottom_note_ll;
	private LinearLayout task_detail_bottom_doc_ll;
	private LinearLayout task_detail_bottom_process_ll;
	private ImageView btn_task_document_iv;
	private GridView show_doc_gridview;
	private ImageDocAdapter showdocadapter;
	private String taskName;// 任务名称
	private String taskText;// 任务描述内容

	private EditText task_details_et;// 任务描述
	private Context context;

	private Button btnMore;
	private View more;
	private LinearLayout expressionContainer;
	private LinearLayout btnContainer;
	private String mCurrentPhotoPath;

	/**
	 * Set from the detail response. The voice label's click handler starts playback only when this
	 * is non-null.
	 */
	String voiceFileId;// 任务语音文件ID

	/**
	 * Becomes true once handler_comment has shown a comment page. After that, opening the comment
	 * tab just shows the panel again without another request.
	 */
	private boolean isLoadComment = false;

	/**
	 * Single value shared by every progress row. SeekBarListenner writes it when a thumb is
	 * released, the commit button sends it, and handler_process copies it into the committed row.
	 */
	private int process_variable = 0;// 当前拖动选择的进度值

	/**
	 * Request code for LooktaskActivity, opened by the title bar's right button; its result may
	 * replace taskDynamic or close this screen.
	 */
	private final int LOOL_TASK = 20;

	public final int REQUEST_CODE_IMAGE = 19;// 选择本地图片请求码
	/**
	 * True when the user is the task's creator or header. It lets them delete other people's
	 * comments and triggers the automatic finish once their own progress reaches 100.
	 */
	private boolean isCreateOrResponse = false;
	private NoteAdapter noteAdapter;
	/**
	 * The comment most recently tapped in the list. Reply and delete act on it, and
	 * AddTaskNoteTask copies its author into new notes. It starts as an empty Note, so it is never
	 * null.
	 */
	private Note dealNote = new Note();// 要处理的评论
	private ReplyCommentView replyCommentView;

	AppContext cta;
	/**
	 * Kept parallel to showdocadapter: item N in the grid must be docList entry N, because
	 * docImageClickItem indexes docList with the grid position. Every path that adds a grid entry
	 * also adds a TaskDoc, and LoadTaskDetailTask clears and rebuilds both together.
	 */
	private List<TaskDoc> docList;
	/**
	 * Per-participant progress rows. The same list object is handed to processTaskAdapter, so set
	 * or remove calls on it show up after notifyDataSetChanged without another setList.
	 */
	private List<Taskprocess> tpList;// 任务所有参与人进度显示
	/**
	 * Number shown in task_doccount_tv. It is reset to the server's fileList length on each load,
	 * incremented by one for each local upload, and increased by the selection size for files
	 * picked in the document chooser.
	 */
	private int taskdoccount = 0;

	/**
	 * Forwarded to LooktaskActivity together with groupId, but only when this value is non-empty.
	 */
	private String imGroupId;// 用于环信聊天
	private String groupId;

	/**
	 * Reminder time built by the picker in "yyyy-MM-dd HH:mm:59" form and read by
	 * CommitTixingTask.
	 */
	private String tixingtime_setting;// 填写的提醒时间值
	/**
	 * Sent as periodNum with each reminder request.
	 */
	private String periodValue = "0";// 提醒周期

	/**
	 * Result code handled by clearing the document grid and reloading both the task and its
	 * comments.
	 */
	private final int REQUESTCODE_TASKEDIT_JUMP = 1;
	private final static int CREATE_SUBTASK_JUMP = 3;// 创建子任务页面跳转请求码

	/**
	 * Login user id read from shared preferences in onCreate, "" if none is stored. Every request
	 * sends it as "id", and it is compared with creator, header and row user ids to decide
	 * permissions.
	 */
	private String userid = null;
	private String loginusername = "";
	/**
	 * Set just before the reload that follows creating a subtask, so that LoadTaskDetailTask keeps
	 * the existing participant list; handler resets it after the reload.
	 */
	private boolean entersubtaskResurn = false;
	private DateFormat timecurrent_format = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	/**
	 * File ids picked from the document chooser. This class only ever appends to it, so
	 * AddTaskFileTask sends every id gathered since the activity was created.
	 */
	private ArrayList<String> attachIdList = new ArrayList<String>();// 补充附件ID
	private String taskEndDate;
	/**
	 * Favourite state from the detail response: "0" means not favourited and "1" means favourited,
	 * as ShouchangTask reads it. The favourite button refuses to act while this is null or empty.
	 */
	private String collectstatus;// 该任务是否被收藏的状态值
	/**
	 * Kept so that onPause can stop playback and cancel the voice loader.
	 */
	private LoadVoiceDataTask ldt;
	/**
	 * Blocks a second progress submission while one is in flight. It is set before the thread
	 * starts and cleared by both handler_process outcomes.
	 */
	private boolean processCommit = false;
	/**
	 * Single dispatcher for the view ids that findViews registered with this activity. Each case
	 * either launches a screen, starts a background task or switches the visible panel.
	 */
	@Override
	public void onClick(View v) {
		int item_Id = v.getId();
		switch (item_Id) {
		case R.id.btn_send: // 发送
			openEditDialog();
			break;
		case R.id.btn_take_picture:
			takePhoto();
			break;
		case R.id.btn_picture:
			selectPicFromLocal();
			break;
		// Playback needs the voice file id from the detail response. The task name and the stored
		// login id go to LoadVoiceDataTask, and the returned task is kept in ldt so that onPause
		// can stop it.
		case R.id.taskdetail_voice_tv:

			if (voiceFileId != null) {
				String userid = cta.sharedPreferences.getString(
						cta.LOGIN_USER_ID, "");
				ldt = (LoadVoiceDataTask) new LoadVoiceDataTask(this,
						voiceFileId, taskDynamic.getTaskName(), userid)
						.execute();
			}
			break;
		case R.id.task_tixing_rl:// 任务提醒设置

		{
			// Opens the date-time picker. The chosen moment becomes a "yyyy-MM-dd HH:mm:59" string
			// that is shown, stored and sent to the server.
			new MyDateTimePickerDialog(TaskDetailActivity.this,
					new MyDateTimePickerDialog.OnDateTimeSetListener() {

						@Override
						public void onDateTimeSet(int year, int monthOfYear,
								int dayOfMonth, int hour, int minute) {
							String monthOfYearStr = String.valueOf(monthOfYear);
							String dayOfMonthStr = String.valueOf(dayOfMonth);
							String hourStr = String.valueOf(hour);
							String minuteStr = String.valueOf(minute);

							// Pads each field after the year to two digits. For example, month 3,
							// day 7, hour 9 and minute 5 become "03", "07", "09" and "05", giving
							// "…-03-07 09:05:59".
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
							// The seconds are always written as 59, so the reminder falls at the
							// very end of the chosen minute.
							String dateStr = new StringBuilder()
									.append(year).append("-")
									.append(monthOfYearStr).append("-")
									.append(dayOfMonthStr).append(" ")
									.append(hourStr).append(":")
									.append(minuteStr).append(":59")
									.toString();
							if (dateStr != null) {
								task_detail_tixing_tv.setText(dateStr);
								tixingtime_setting = dateStr;
								/* 开启提醒 */
								if (new PhoneState(TaskDetailActivity.this)
										.isConnectedToInternet()) {
									// CommitTixingTask reads tixingtime_setting and periodValue
									// from fields, so both have to be assigned before execute is
									// called, as they are here.
									new CommitTixingTask().execute();
								} else {

									new AlertDialog.Builder(
											TaskDetailActivity.this)
											.setMessage(
													                      "网络未连接，请检查网络是否连接！")
											.setPositiveButton(
													                                                   "OK",
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int which) {
															dialog.cancel();
														}

													}).show();
									// Only leaves the picker callback after the offline dialog is
									// shown; nothing is sent in that case.
									return;
								}
							}

						}
					}).show();
		}
			break;
		case R.id.task_detail_subtask_rl:// 子任务操作
		{
			// The count comes from the label text written by LoadTaskDetailTask. A "0" there means
			// there are no subtasks to list, so TaskSubActivity opens only when the count is
			// greater than zero.
			String subtaskcount = task_detail_subtaskcount_tv.getText()
					.toString();
			if (subtaskcount == null || subtaskcount.equals("0")) {
				Toast.makeText(TaskDetailActivity.this, "当前该任务下没有子任务",
						Toast.LENGTH_SHORT).show();
				return;
			}
			Intent intent = new Intent();
			intent.putExtra("taskId", taskId);
			intent.putExtra("edit", false);
			intent.setClass(TaskDetailActivity.this, TaskSubActivity.class);
			TaskDetailActivity.this.startActivity(intent);
		}
			break;
		// Progress, documents and comments share one area, so each bottom tab makes its panel
		// visible and hides the other two.
		case R.id.task_detail_bottom_process_ll:
			task_detail_process_content_rl.setVisibility(View.VISIBLE);
			task_detail_doc_content_rl.setVisibility(View.GONE);
			task_detail_comment_content_rl.setVisibility(View.GONE);
			break;
		case R.id.task_detail_bottom_doc_ll:
			task_detail_doc_content_rl.setVisibility(View.VISIBLE);
			task_detail_comment_content_rl.setVisibility(View.GONE);
			task_detail_process_content_rl.setVisibility(View.GONE);
			// Opens the document panel anyway and only adds a toast when the grid has no entries.
			if (showdocadapter.isEmpty()) {
				Toast.makeText(TaskDetailActivity.this, "当前没有文档数据",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.task_detail_bottom_note_ll:
			// 评论
			if (!isLoadComment) {
				getDatas(1, 5);
			}
			task_detail_comment_content_rl.setVisibility(View.VISIBLE);
			task_detail_doc_content_rl.setVisibility(View.GONE);
			task_detail_process_content_rl.setVisibility(View.GONE);
			break;
		case R.id.btn_shouchang_iv:
			if (collectstatus == null || collectstatus.equals("")) {
				Toast.makeText(TaskDetailActivity.this, "暂未获取到任务详情数据，不能收藏",
						Toast.LENGTH_SHORT).show();
				return;
			}
			// Sends the current state, and ShouchangTask decides from it whether to favourite
			// ("0") or unfavourite.
			new ShouchangTask(taskDynamic, collectstatus).execute();
			break;
		case R.id.btn_addsub_iv:// 为某个任务添加子任务
		{
			// Both subtask entry points launch TaskSubNewActivity with CREATE_SUBTASK_JUMP, so a
			// successful return triggers the reload in onActivityResult.
			Intent intent_subnew1 = new Intent();
			intent_subnew1.setClass(TaskDetailActivity.this,
					TaskSubNewActivity.class);
			intent_subnew1.putExtra("taskId", taskId);
			TaskDetailActivity.this.startActivityForResult(intent_subnew1,
					CREATE_SUBTASK_JUMP);
			break;
		}
		case R.id.task_detail_new_subtask_rl:// 新建子任务
		{
			Intent intent_subnew = new Intent();
			intent_subnew.setClass(TaskDetailActivity.this,
					TaskSubNewActivity.class);
			intent_subnew.putExtra("taskId", taskId);
			TaskDetailActivity.this.startActivityForResult(intent_subnew,
					CREATE_SUBTASK_JUMP);
		}
			break;
		case R.id.btn_task_document_iv:// 为指定任务上传文档
			// The chooser's result comes back under request 70, where the picked files are
			// attached by id rather than uploaded again.
			Intent task_document = new Intent(TaskDetailActivity.this,
					SelectDocumentPersonActivity.class);
			Bundle databundle = new Bundle();
			databundle.putString("LIMIT", "no");
			task_document.putExtras(databundle);
			startActivityForResult(task_document, 70);
			break;
		case R.id.btn_sharetask_iv:// 显示分享的终端
			// The share popup gets the whole taskDynamic, which includes the share code once
			// ShareTask has stored it.
			new TaskDetailbottomPopwindow(TaskDetailActivity.this, taskDynamic)
					.showAtLocation(more, Gravity.TOP, 0, 0);
			break;
		case R.id.btn_erweima_iv:// 二维码
			Intent intenterweima = new Intent();
			intenterweima.putExtra("taskId", taskDynamic.getTaskId());
			intenterweima.setClass(TaskDetailActivity.this,
					ErweimaActivity.class);
			startActivity(intenterweima);
			break;
		case R.id.btn_copy_iv:// 复制出新任务
			// Passes the full Task as a Serializable extra so that the copy screen can prefill a
			// new task.
			Intent intent_copy = new Intent(TaskDetailActivity.this,
					CopyTaskNewActivity.class);
			intent_copy.putExtra("task", taskDynamic);
			startActivity(intent_copy);
			break;
		}
	}

	/**
	 * Sends the input bar's text as a top-level comment. The empty third argument means
	 * AddTaskNoteTask adds no "userId" reply target. Empty input stops with a toast before any
	 * request is made.
	 */
	private void openEditDialog() {
		String sendNote = mEditTextContent.getText().toString();
		if (TextUtils.isEmpty(sendNote)) {
			Toast.makeText(TaskDetailActivity.this, "请输入文字", Toast.LENGTH_SHORT)
					.show();
		} else {
			mEditTextContent.setMaxInputLenth(150);

			sendNote = Util.StringFilter(sendNote);
			new AddTaskNoteTask(taskId, sendNote, "").execute();
		}
	}

	/**
	 * Opens a dialog for replying to dealNote. The author id it passes becomes the "userId" field
	 * of the request, which marks the comment as a reply.
	 */
	private void replyCommentDialog() {
		final EditDialog dlg = new EditDialog(TaskDetailActivity.this);
		dlg.setMaxInputLenth(150);
		dlg.setTitle("任务评论");
		dlg.setLeftListener(new EditDialog.LeftListener() {

			@Override
			public void OnLeftClickListener(String content) {
				String sendNote = dlg.getEditContent().toString();
				sendNote = Util.StringFilter(sendNote);
				new AddTaskNoteTask(taskId, sendNote, dealNote.getUserId())
						.execute();
			}
		});
		dlg.show();
	}

	/**
	 * Stops any playing task voice and cancels its loader when the screen loses focus.
	 * cancel(false) lets a running background step finish instead of interrupting it.
	 */
	protected void onPause() {

		if (ldt != null && !ldt.isCancelled()) {
			ldt.closeVoicePly();
			ldt.cancel(false);
		}
			 super.onPause();
	
	}

	protected void onResume() {

		super.onResume();
	}

	/**
	 * Hides the soft keyboard unless the window is already in the hidden input state. It needs a
	 * focused view, because the window token is taken from it.
	 */
	private void hideKeyboard() {
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null)
				manager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
		}

	}

	/**
	 * Uploads one file as a task attachment. Empty files are skipped without a message. The size
	 * test uses whole megabytes by integer division: a 21,000,000-byte file gives 20 and passes,
	 * while 22,020,096 bytes gives 21 and is rejected with a toast.
	 */
	private void uploadFileToTask(File file) {
		if (file.length() != 0) {
			if (file.length() / 1048576 <= 20) {
				String uploadUrl = "http://www.taskserver.example/FileUtils/fileupload!fileupload?";

				System.out.println(file.getName());
				// The stamp comes from Util.formatTimeString. It is sent base64-encoded, and the
				// sign is the base64 of Util.md5 applied to "server" followed by the same stamp,
				// so the server can rebuild the sign from the stamp.
				String formatTimestamp = Util.formatTimeString();
				String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());
				String sign_start = "server" + formatTimestamp;
				String signMd5 = Util.md5(sign_start);
				String signBase64 = Base64Utils.encode(signMd5.getBytes());
				// The query carries the stamp, the sign, the stored login id, the task id and the
				// fixed device and network type codes.
				uploadUrl += "timestamp=" + formatTimestamp_base64 + "&"
						+ "sign=" + signBase64 + "&" + "userId="
						+ cta.sharedPreferences.getString(cta.LOGIN_USER_ID, "")
						+ "&" + "taskId=" + taskId + "&deviceType=4&netType=1";

				new HttpMultipartUploadPost(this, file).execute(uploadUrl);
			} else {
				Toast.makeText(TaskDetailActivity.this,
						"该文件大小超过20M，请重新选择!", Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Requests one page of the task's comments through noteDetailPage, which reports back to
	 * handler_comment. The page size is fixed at 50 and startNumber is pageIndex. Without a
	 * network connection it returns after a toast and nothing is requested.
	 */
	private void getDatas(int pageIndex, int action) {
		if (!NetUtils.hasNetwork(TaskDetailActivity.this)) {
			Toast.makeText(TaskDetailActivity.this, "请检查网络连接状况", 1500).show();
			return;
		}
		// Same signing scheme as every other request here: the stamp is today's date as yyyyMMdd,
		// sent base64-encoded, and the sign is base64 of Util.md5("server" + stamp).
		SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd");
		String formatTimestamp = s.format(new Date());
		String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());
		String sign_start = "server" + formatTimestamp;
		String signMd5 = Util.md5(sign_start);
		String signBase64 = Base64Utils.encode(signMd5.getBytes());
		JSONObject paramJson = new JSONObject();
		// A JSONException from put is swallowed, so the request still goes out with whatever keys
		// were added before it.
		try {

			paramJson.put("timestamp", formatTimestamp_base64);
			paramJson.put("sign", signBase64);

			paramJson.put("service_Type", "TaskSearchService");
			paramJson.put("service_Method", "taskComList");
			paramJson.put("taskId", taskId);
			paramJson.put("id", userid);
			paramJson.put("startNumber", pageIndex);
			paramJson.put("pageSize", 50);
		} catch (Exception e) {

		}

		noteDetailPage.getData(paramJson, pageIndex, action);
	}

	/**
	 * Three-state toggle for the extra panel. When hidden, it closes the keyboard and shows the
	 * button grid. When open on the emoticon grid, it switches to the buttons. When open on the
	 * buttons, it hides the panel.
	 */
	public void more(View view) {
		if (more.getVisibility() == View.GONE) {
			System.out.println("more gone");
			hideKeyboard();
			more.setVisibility(View.VISIBLE);
			btnContainer.setVisibility(View.VISIBLE);
			expressionContainer.setVisibility(View.GONE);

		} else {
			if (expressionContainer.getVisibility() == View.VISIBLE) {
				expressionContainer.setVisibility(View.GONE);
				btnContainer.setVisibility(View.VISIBLE);

			} else {
				more.setVisibility(View.GONE);
			}

		}

	}

	/**
	 * Tapping the text field closes the extra panel so that it does not sit under the keyboard.
	 */
	public void editClick(View v) {

		if (more.getVisibility() == View.VISIBLE) {
			more.setVisibility(View.GONE);
		}

	}

	/**
	 * The first back press only closes an open extra panel. Otherwise the screen returns RESULT_OK
	 * so that the caller can refresh.
	 */
	@Override
	public void onBackPressed() {
		if (more.getVisibility() == View.VISIBLE) {
			more.setVisibility(View.GONE);
		} else {
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	/**
	 * Binds every view, registers this activity as click listener, and creates noteDetailPage plus
	 * the progress and document adapters. onCreate calls it before any task or handler can touch
	 * these fields. It also forces the keyboard hidden when the screen opens.
	 */
	private void findViews() {
		task_detail_urgency_tv = (TextView) findViewById(R.id.task_detail_urgency_tv);// 查看是否设置提醒任务
		btn_shouchang_iv = (ImageView) findViewById(R.id.btn_shouchang_iv);// 收藏任务
		btn_addsub_iv = (ImageView) findViewById(R.id.btn_addsub_iv);// 为某任务添加子任务
		btn_task_document_iv = (ImageView) findViewById(R.id.btn_task_document_iv);// 为任务添加文档
		btn_copy_iv = (ImageView) findViewById(R.id.btn_copy_iv);// 复制出新任务
		btn_sharetask_iv = (ImageView) findViewById(R.id.btn_sharetask_iv);// 显示分享的终端
		btn_erweima_iv = (ImageView) findViewById(R.id.btn_erweima_iv);// 二维码
		btn_sharetask_iv.setOnClickListener(this);
		btn_erweima_iv.setOnClickListener(this);
		btn_copy_iv.setOnClickListener(this);
		btn_shouchang_iv.setOnClickListener(this);
		btn_task_document_iv.setOnClickListener(this);
		btn_addsub_iv.setOnClickListener(this);

		iv_emoticons_normal = (ImageView) findViewById(R.id.iv_emoticons_normal);
		iv_emoticons_checked = (ImageView) findViewById(R.id.iv_emoticons_checked);
		edittext_layout = (RelativeLayout) findViewById(R.id.edittext_layout);
		iv_emoticons_normal.setOnClickListener(this);
		iv_emoticons_checked.setOnClickListener(this);

		clipboard = (ClipboardManager) this
				.getSystemService(Context.CLIPBOARD_SERVICE);
		manager = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		btnMore = (Button) findViewById(R.id.btn_more);
		buttonSend = findViewById(R.id.btn_send);
		buttonSend.setOnClickListener(this);
		more = findViewById(R.id.more);
		edittext_layout.setBackgroundResource(R.drawable.input_bar_bg_normal);

		expressionContainer = (LinearLayout) findViewById(R.id.ll_face_container);
		btnContainer = (LinearLayout) findViewById(R.id.ll_btn_container);
		mEditTextContent = (PasteEditText) findViewById(R.id.et_sendmessage);
		task_doccount_tv = (TextView) findViewById(R.id.task_doccount_tv);
		task_commentcount_tv = (TextView) findViewById(R.id.task_commentcount_tv);
		task_detail_endtime_tv = (TextView) findViewById(R.id.task_detail_endtime_tv);// 任务截至日期
		task_processcount_tv = (TextView) findViewById(R.id.task_processcount_tv);// 所有任务进度
		task_tixing_rl = (RelativeLayout) findViewById(R.id.task_tixing_rl);
		task_detail_tixing_tv = (TextView) findViewById(R.id.task_tixing_tv);
		task_tixing_rl.setOnClickListener(this);

		task_detail_new_subtask_rl = (RelativeLayout) findViewById(R.id.task_detail_new_subtask_rl);
		task_detail_new_subtask_rl.setOnClickListener(this);

		task_detail_subtaskcount_tv = (TextView) findViewById(R.id.task_detail_subtaskcount_tv);
		task_detail_from_tv = (TextView) findViewById(R.id.task_detail_from_tv);// 任务来源
		taskdetail_voice_tv = (TextView) findViewById(R.id.taskdetail_voice_tv);// 试听语音长度
		taskdetail_voice_tv.setOnClickListener(this);
		task_show_layout = (RelativeLayout) findViewById(R.id.task_show_layout);
		task_hide_layout = (LinearLayout) findViewById(R.id.task_hide_layout);

		task_detail_response_iv = (ImageView) findViewById(R.id.task_detail_response_iv);// 当前是任务响应者还是创建者的图标
		task_detail_subtask_rl = (RelativeLayout) findViewById(R.id.task_detail_subtask_rl);
		task_detail_subtask_rl.setOnClickListener(this);
		task_detail_createday = (TextView) findViewById(R.id.task_detail_createday); // 任务创建日期
		noteListView = (ListView) findViewById(R.id.task_detail_commentlist);
		task_detail_processlist = (ListView) findViewById(R.id.task_detail_processlist);
		noteDetailPage = new NoteDetailPage(handler_comment);
		processTaskAdapter = new ProcessTaskAdapter(this);
		task_detail_processlist.setAdapter(processTaskAdapter);
		show_doc_gridview = (GridView) findViewById(R.id.task_docs_gridview);
		showdocadapter = new ImageDocAdapter(TaskDetailActivity.this);
		show_doc_gridview.setAdapter(showdocadapter);
		show_doc_gridview.setOnItemClickListener(docImageClickItem);

		task_detail_bottom_note_ll = (LinearLayout) findViewById(R.id.task_detail_bottom_note_ll);
		task_detail_bottom_doc_ll = (LinearLayout) findViewById(R.id.task_detail_bottom_doc_ll);
		task_detail_bottom_process_ll = (LinearLayout) findViewById(R.id.task_detail_bottom_process_ll);
		task_detail_bottom_process_ll.setOnClickListener(this);
		task_detail_bottom_note_ll.setOnClickListener(this);
		task_detail_bottom_doc_ll.setOnClickListener(this);

		task_detail_doc_content_rl = (RelativeLayout) findViewById(R.id.task_detail_doc_content_rl);
		task_detail_comment_content_rl = (RelativeLayout) findViewById(R.id.task_detail_comment_content_rl);
		task_detail_process_content_rl = (RelativeLayout) findViewById(R.id.task_detail_process_content_rl);
		taskdetail_remainday_tv = (TextView) findViewById(R.id.taskdetail_remainday_tv);
		taskName_tv = (TextView) findViewById(R.id.task_detail_taskname);
		task_details_et = (EditText) findViewById(R.id.task_details_et);
		// Swaps the more button for the send button as soon as the input has text, and back again
		// when it is emptied.
		mEditTextContent.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				if (!TextUtils.isEmpty(s)) {
					btnMore.setVisibility(View.GONE);
					buttonSend.setVisibility(View.VISIBLE);
				} else {
					btnMore.setVisibility(View.VISIBLE);
					buttonSend.setVisibility(View.GONE);
				}

			}

			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	public void selectPicFromLocal() {
		Intent intent;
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
	 * Opens the tapped document. The position check keeps the index inside docList. Server
	 * documents carry a docId and are fetched through LoadtaskdocTask. Files added on this device
	 * have no docId, so their local File is opened directly.
	 */
	private OnItemClickListener docImageClickItem = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (position + 1 <= docList.size()) {
				TaskDoc td = docList.get(position);
				String userId = cta.sharedPreferences
						.getString(cta.LOGIN_USER_ID, "");
				if (td.getDocId() != null) {
					new LoadtaskdocTask(TaskDetailActivity.this, td, userId).execute();
				} else {
					Util.openFile(TaskDetailActivity.this, td.getFile());
				}
			}
		}
	};

	/**
	 * Adapter for participant avatars. Each TakepartImage shows its member name and an avatar
	 * loaded by ImageLoader from the download path plus the head id.
	 */
	class ImageAdapter extends BaseAdapter {
		private ArrayList<TakepartImage> photos = new ArrayList<TakepartImage>();
		private Context mContext;

		public ImageAdapter(Context context) {
			mContext = context;
		}

		public void clearData() {
			photos.clear();
		}

		public void addPhoto(TakepartImage photo) {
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
		 * Caches the row's child views in the convertView tag so that recycled rows skip
		 * findViewById.
		 */
		public class ViewHolder {
			public RoundImage show_photo;
			public TextView task_takepart_tv;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.task_takepart_member, null);
				holder = new ViewHolder();
				holder.show_photo = (RoundImage) convertView
						.findViewById(R.id.task_takepart_iv);
				holder.task_takepart_tv = (TextView) convertView
						.findViewById(R.id.task_takepart_name_tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			TakepartImage loadImage = (TakepartImage) getItem(position);
			holder.task_takepart_tv.setText(loadImage.getMembername());
			ImageLoader.getInstance().displayImage(
					"http://www.taskserver.example/rest/download/" + loadImage.getHeadid(),
					holder.show_photo, Util.getContactsViewPagerOption());
			return convertView;
		}
	}

	/**
	 * Adapter for the document grid. The entries must stay index-aligned with docList, because
	 * clicks are resolved through that list.
	 */
	class ImageDocAdapter extends BaseAdapter {
		private Context mContext;
		private ArrayList<LoadedImage> photos = new ArrayList<LoadedImage>();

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

		public class ViewHolder {
			public ImageView show_photo;
			public TextView task_file_tv;
			public TextView task_file_createday;
			public TextView task_file_from_user;
			public TextView task_file_size_tv;
		}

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
			holder.show_photo.setScaleType(ImageView.ScaleType.CENTER); // keep original size
			LoadedImage loadImage = (LoadedImage) getItem(position);
			holder.task_file_tv.setText(loadImage.getFileName());
			holder.task_file_createday.setText(loadImage.getCreatetime());
			holder.task_file_from_user.setText(loadImage.getUsername());
			// sizeNum is a kilobyte count, since every local path stores length/1024. Values under
			// 1000 show as K, so 512 becomes "512.0K". Larger values are divided by 1024, so 1000
			// shows "1.0M" and 2048 shows "2.0M". A non-numeric sizeNum makes Double.valueOf
			// throw.
			double size = 0;
			if (loadImage.getSizeNum() != null) {
				size = Double.valueOf(loadImage.getSizeNum());
			}
			if (size < 1000) {
				holder.task_file_size_tv.setText(updateNumber(size) + "K");

			} else {
				holder.task_file_size_tv
						.setText(updateNumber(size / (1024)) + "M");
			}
			// A decoded bitmap wins. Otherwise the icon is picked by file extension, and the
			// arrays are tried in order, so the first one that matches decides the icon.
			if (loadImage.getBitmap() != null) {
				holder.show_photo.setImageBitmap(loadImage.getBitmap());
			} else {
				String filename = loadImage.getFileName();
				if (Util.checkEndsWithInStringArray(filename, getResources()
						.getStringArray(R.array.fileEndingImage))) {
					holder.show_photo
							.setBackgroundResource(R.drawable.png);
				} else if (Util.checkEndsWithInStringArray(filename,
						getResources().getStringArray(R.array.fileEndingAudio))) {
					holder.show_photo
							.setBackgroundResource(R.drawable.play_voice_bottom);
				} else if (Util.checkEndsWithInStringArray(filename,
						getResources().getStringArray(R.array.fileEndingText))) {
					holder.show_photo
							.setBackgroundResource(R.drawable.txt);
				} else if (Util.checkEndsWithInStringArray(filename,
						getResources().getStringArray(R.array.fileEndingPdf))) {
					holder.show_photo
							.setBackgroundResource(R.drawable.pdf);
				} else if (Util.checkEndsWithInStringArray(filename,
						getResources().getStringArray(R.array.fileEndingWord))) {
					holder.show_photo
							.setBackgroundResource(R.drawable.word);
				} else if (Util.checkEndsWithInStringArray(filename,
						getResources().getStringArray(R.array.fileEndingExcel))) {
					holder.show_photo
							.setBackgroundResource(R.drawable.xls);
				} else if (Util.checkEndsWithInStringArray(filename,
						mContext.getResources().getStringArray(
								R.array.fileEndingPpt))) {
					holder.show_photo
							.setBackgroundResource(R.drawable.ppt);
				} else {
					holder.show_photo
							.setBackgroundResource(R.drawable.default_icon);
				}
			}
			return convertView;
		}

	}

	/**
	 * Formats with one decimal place, for example 0.9765625 becomes "1.0" and 3.41796875 becomes
	 * "3.4".
	 */
	private String updateNumber(double d) {
		DecimalFormat df = new DecimalFormat("0.0");
		return df.format(d);
	}

	/**
	 * Appends each image to the document grid and refreshes it after each one.
	 */
	private void addDocImage(LoadedImage... value) {
		for (LoadedImage image : value) {
			showdocadapter.addPhoto(image);
			showdocadapter.notifyDataSetChanged();
		}
	}

	/**
	 * Creates the target file first so that the camera writes into it. The path is kept both in
	 * the field and in the static Util.mCurrentPhotoPath, which request 13 falls back to if the
	 * field is null when the result arrives. If the file cannot be created, the error is only
	 * logged and the camera is not started.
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

	/**
	 * Prepares tpList for display so that the signed-in user's row is present and first. For
	 * example, [A, B, me] becomes [me, A, B]. If the user has no row and cached login data exists,
	 * a placeholder at progress "0" stamped with the current time is added and then moved to the
	 * front. The progress counter shows the list size, including any placeholder.
	 */
	private void initComponent() {
		task_doccount_tv.setText(String.valueOf(taskdoccount));
		if (tpList == null) {
			tpList = new ArrayList<Taskprocess>();
		}
		Taskprocess tp_self = null;
		if (!tpList.isEmpty()) {
			boolean isExistCurrentUser = false;
			for (Taskprocess tp : tpList) {
				// Compares by user id, and a null userid never matches, so without a login id no
				// row is added or moved.
				if (userid != null && tp.getUserId().equals(userid)) {
					isExistCurrentUser = true;
					break;
				}
			}

			if (!isExistCurrentUser) {
				if (Util.webUtil
						.isExistDataCache(CommonData.SAVE_LOGIN_USER_DATA)) {
					Taskprocess tp = new Taskprocess();
					ContactPeople contact = (ContactPeople) Util.webUtil
							.readObject(CommonData.SAVE_LOGIN_USER_DATA);
					tp.setHeadId(contact.getHeadId());
					tp.setUserId(contact.getUserId());
					tp.setProgress("0");
					tp.setCreateTime(Util.formatFullTimeString());
					tp.setUsername(contact.getUserName());
					tpList.add(tp);
				}
			}
		} else {
			if (tpList.isEmpty()) {
				Taskprocess tp = new Taskprocess();
				if (Util.webUtil
						.isExistDataCache(CommonData.SAVE_LOGIN_USER_DATA)) {
					ContactPeople contact = (ContactPeople) Util.webUtil
							.readObject(CommonData.SAVE_LOGIN_USER_DATA);
					tp.setHeadId(contact.getHeadId());
					tp.setUserId(contact.getUserId());
					tp.setProgress("0");
					tp.setCreateTime(Util.formatFullTimeString());
					tp.setUsername(contact.getUserName());
					tpList.add(tp);
				}
			}
		}
		// Removing the entry and breaking at once ends the for-each before the iterator can see
		// the changed list.
		for (Taskprocess tp : tpList) {
			if (userid != null && tp.getUserId().equals(userid)) {
				tp_self = tp;
				tpList.remove(tp);
				break;
			}
		}
		if (tp_self != null) {
			tpList.add(0, tp_self);
		}
		processTaskAdapter.setList(tpList);
		task_processcount_tv.setText(String.valueOf(tpList.size()));
	}

	/**
	 * Attaches a gallery image. The URI is resolved to a file path through MediaStore's DATA
	 * column, and if the provider returns no cursor, the URI's own path is used as the file path.
	 * A missing path or file gives a toast. Otherwise the file is added to both the grid and
	 * docList, counted and uploaded without compression.
	 */
	private void sendPicByUri(Uri selectedImage) {
		Cursor cursor = getContentResolver().query(selectedImage,
				null, null, null, null);
		if (cursor != null) {
			cursor.moveToFirst();
			int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			String picturePath = cursor.getString(columnIndex);
			cursor.close();
			if (picturePath == null || picturePath.equals("null")) {
				Toast toast = Toast
						.makeText(this, "找不到图片", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}
			File file = new File(picturePath);
			// Whole-megabyte limit by integer division, the same rule as uploadFileToTask.
			if ((file.length() / 1048576) <= 20
					&& (file.length() / 1048576) <= 20) {

				LoadedImage image = new LoadedImage(file.getName());
				image.setUsername(loginusername);
				DateFormat df = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				Date date_now = new Date();
				String currentNowTime = df.format(date_now);
				image.setCreatetime(currentNowTime);
				// Stored in kilobytes. For example, a 3,500,000-byte image gives 3417, which the
				// grid shows as "3.3M".
				image.setSizeNum(String.valueOf(file.length() / 1024L));
				addDocImage(image);

				task_detail_doc_content_rl.setVisibility(View.VISIBLE);
				task_detail_comment_content_rl.setVisibility(View.GONE);
				taskdoccount++;
				task_doccount_tv.setText(String.valueOf(taskdoccount));
				TaskDoc doc = new TaskDoc();
				doc.setFile(file);
				if (docList == null) {
					docList = new ArrayList<TaskDoc>();
				}
				docList.add(doc);
				uploadFileToTask(file);
			} else {
				Toast.makeText(TaskDetailActivity.this,
						"该文件大小超过20M，请重新选择!", Toast.LENGTH_LONG)
						.show();
			}
		} else {
			File file = new File(selectedImage.getPath());
			if (!file.exists()) {
				Toast toast = Toast
						.makeText(this, "找不到图片", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			} else {
				if ((file.length() / 1048576) <= 20
						&& (file.length() / 1048576) <= 20) {

					LoadedImage image = new LoadedImage(file.getName());
					image.setUsername(loginusername);
					DateFormat df = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					Date date_now = new Date();
					String currentNowTime = df.format(date_now);
					image.setCreatetime(currentNowTime);
					image.setSizeNum(String.valueOf(file.length() / 1024L));
					addDocImage(image);

					task_detail_comment_content_rl.setVisibility(View.GONE);
					task_detail_doc_content_rl.setVisibility(View.VISIBLE);
					task_detail_process_content_rl.setVisibility(View.GONE);
					taskdoccount++;
					task_doccount_tv.setText(String.valueOf(taskdoccount));
					TaskDoc doc = new TaskDoc();
					doc.setFile(file);
					if (docList == null) {
						docList = new ArrayList<TaskDoc>();
					}
					docList.add(doc);
					uploadFileToTask(file);
				} else {
					Toast.makeText(TaskDetailActivity.this,
							"该文件大小超过20M，请重新选择!", Toast.LENGTH_LONG)
							.show();
				}
			}
		}
	}

	/**
	 * Only RESULT_OK results are handled. Cancelled pickers and screens fall through and change
	 * nothing.
	 */
	@SuppressLint("ResourceAsColor")
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case REQUEST_CODE_IMAGE:// 发送本地图片 请求码
					if (data != null) {
						Uri selectedImage = data.getData();
						if (selectedImage != null) {
							sendPicByUri(selectedImage);
						}
					}
					break;
				case CREATE_SUBTASK_JUMP:
					// Reloads after a subtask was created. The flag keeps the participant list as
					// it is during this reload.
					entersubtaskResurn = true;
					new LoadTaskDetailTask(taskId, taskStatus).execute();
					break;
				case LOOL_TASK:
					// Expects the edit screen to return the possibly changed Task. An "isDelete"
					// marker finishes this screen with RESULT_OK. New chat group ids replace the
					// stored ones only when non-empty.
					if (data.getSerializableExtra("task") != null) {
						taskDynamic = (Task) data.getSerializableExtra("task");
						if (data.getStringExtra("isDelete") != null
								&& data.getStringExtra("isDelete").equals(
								"isDelete")) {
							Intent intent = new Intent();
							setResult(RESULT_OK, intent);
							finish();
						}
						if (!TextUtils.isEmpty(data.getStringExtra("imGroupId"))) {
							imGroupId = data.getStringExtra("imGroupId");
							groupId = data.getStringExtra("groupId");
						}
						getTaskdetail(taskDynamic);
					}
					break;
				case 13: // 发送照片
				{
					// The field may be null if this activity instance did not start the camera, so
					// the static copy saved in takePhoto is used instead. With neither available,
					// the method returns.
					if (mCurrentPhotoPath == null) {
						mCurrentPhotoPath = Util.mCurrentPhotoPath;
						if (mCurrentPhotoPath == null) {
							return;
						}
					}
					File f = new File(mCurrentPhotoPath);
					if (!f.exists()) {
						break;
					}
					// Uploads the copy made by PictureUtil.compressImage rather than the raw
					// photo. The original is deleted once the copy is recorded in the grid and
					// docList.
					NativeImage ni = PictureUtil.compressImage(480, 800, f);
					File fileNativeImage = new File(ni.getFilepath());
					File fileDeal = fileNativeImage;
					LoadedImage image = new LoadedImage(fileDeal.getName());
					image.setFileName(fileDeal.getName());
					image.setUsername(loginusername);
					DateFormat df = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					Date date_now = new Date();
					String currentNowTime = df.format(date_now);
					image.setCreatetime(currentNowTime);
					image.setSizeNum(String.valueOf(fileDeal.length() / 1024));
					addDocImage(image);
					if (f.exists()) {
						f.delete();
					}
					taskdoccount++;
					task_doccount_tv.setText(String.valueOf(taskdoccount));
					TaskDoc doc = new TaskDoc();
					doc.setFile(fileDeal);
					if (docList == null) {
						docList = new ArrayList<TaskDoc>();
					}
					docList.add(doc);
					task_detail_comment_content_rl.setVisibility(View.GONE);
					task_detail_doc_content_rl.setVisibility(View.VISIBLE);
					task_detail_process_content_rl.setVisibility(View.GONE);
					uploadFileToTask(fileDeal);

				}
					break;
				case REQUESTCODE_TASKEDIT_JUMP:// 从编辑任务跳转而来的自动更新
					// Clears the grid before reloading. LoadTaskDetailTask then clears it again
					// and rebuilds docList, so the grid and docList end up matching.
					showdocadapter.clearData();
					new LoadTaskDetailTask(taskId, taskStatus).execute();
					// 评论
					getDatas(1, 5);
					break;
				// Copies a picked document into the cache directory, then treats it like a local
				// attachment. Images are compressed first; other files are uploaded as copied. The
				// 20 MB test checks both the copied length and the size reported by the provider.
				case 100: {
					// 选择的文件先复制到缓存目录，再上传
					Uri uri = data.getData();

					Cursor cursor = null;
					String name = null;
					long size = 0;

					ContentResolver contentResolver = getContentResolver();
					cursor = contentResolver.query(uri, new String[] {
							OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE },
							null, null, null);
					if (cursor != null) {
						try {
							// moveToFirst() returns false if the
							// cursor has 0 rows.
							if (cursor.moveToFirst()) {

								// Display Name is provider-specific and
								// might not necessarily be the file name.
								name = cursor.getString(0);

								// Provider-reported size in bytes. It stays 0 when the cursor is
								// null or has no row, which passes the limit test.
								size = cursor.getInt(1);
							}
						} finally {
							cursor.close();
						}
					}
					// Falls back to the URI's last path segment when the provider gives no display
					// name.
					if (name == null) {
						name = uri.getLastPathSegment();
					}
					try {
						File cacheDir = getCacheDir();
						// Keeps only the last name part, so "docs/a.pdf" or "../a.pdf" both become
						// "a.pdf". The canonical-path check below then rejects any name that would
						// still land outside the cache directory, and that IOException is caught
						// and logged.
						File file = new File(cacheDir, new File(name).getName());
						if (!file.getCanonicalPath().startsWith(
								cacheDir.getCanonicalPath() + File.separator)) {
							throw new IOException("Invalid file name: " + name);
						}
						InputStream in = getContentResolver()
								.openInputStream(uri);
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

						// An empty copy stops here with a toast, before any grid entry or upload
						// is made.
						if (file.length() == 0) {
							Toast.makeText(TaskDetailActivity.this,
									"该文件长度为0，请重新选择!", Toast.LENGTH_LONG)
									.show();
							break;
						}
						if ((file.length() / 1048576) <= 20
								&& (size / 1048576) <= 20) {
							if (Util.checkEndsWithInStringArray(name,
									getResources().getStringArray(
											R.array.fileEndingImage))) {
								// 图片处理
								NativeImage ni = PictureUtil.compressImage(
										480, 800, file);
								File fileNativeImage = new File(ni.getFilepath());
								File fileDeal = fileNativeImage;
								LoadedImage image = new LoadedImage(fileDeal
										.getName());
								image.setUsername(loginusername);
								DateFormat df = new SimpleDateFormat(
										"yyyy-MM-dd HH:mm:ss");
								Date date_now = new Date();
								String currentNowTime = df.format(date_now);
								image.setCreatetime(currentNowTime);
								image.setSizeNum(String.valueOf(fileDeal
										.length() / 1024L));
								addDocImage(image);

								task_detail_comment_content_rl
										.setVisibility(View.GONE);
								task_detail_doc_content_rl
										.setVisibility(View.VISIBLE);
								task_detail_process_content_rl
										.setVisibility(View.GONE);
								taskdoccount++;
								task_doccount_tv.setText(String
										.valueOf(taskdoccount));
								TaskDoc doc = new TaskDoc();
								doc.setFile(fileDeal);
								if (docList == null) {
									docList = new ArrayList<TaskDoc>();
								}
								docList.add(doc);
								uploadFileToTask(fileDeal);
							} else {
								// 不是图片文件，直接上传

								LoadedImage image = new LoadedImage(
										file.getName());
								image.setUsername(loginusername);
								DateFormat df = new SimpleDateFormat(
										"yyyy-MM-dd HH:mm:ss");
								Date date_now = new Date();
								String currentNowTime = df.format(date_now);
								image.setCreatetime(currentNowTime);
								image.setSizeNum(String.valueOf(file.length() / 1024L));
								addDocImage(image);

								task_detail_comment_content_rl
										.setVisibility(View.GONE);
								task_detail_doc_content_rl
										.setVisibility(View.VISIBLE);
								task_detail_process_content_rl
										.setVisibility(View.GONE);
								taskdoccount++;
								task_doccount_tv.setText(String
										.valueOf(taskdoccount));
								TaskDoc doc = new TaskDoc();
								doc.setFile(file);
								if (docList == null) {
									docList = new ArrayList<TaskDoc>();
								}
								docList.add(doc);
								uploadFileToTask(file);
							}
						} else {
							Toast.makeText(TaskDetailActivity.this,
									"该文件大小超过20M，请重新选择!", Toast.LENGTH_LONG)
									.show();
						}

					} catch (IOException e) {
						e.printStackTrace();
					}

				}
					break;
				case 70: {

					// These files already exist on the server, so each one is only listed and its
					// id collected; AddTaskFileTask then links the ids to the task. The counter
					// grows by the whole selection before the loop, for example from 3 to 5 for
					// two files.
					List<MessageFile> messageFiles1 = (List<MessageFile>) data
							.getExtras().getSerializable("messageFiles");
					if (docList == null) {
						docList = new ArrayList<TaskDoc>();
					}
					if (attachIdList == null) {
						attachIdList = new ArrayList<String>();
					}
					int count = messageFiles1.size();
					taskdoccount += count;
					task_doccount_tv.setText(String.valueOf(taskdoccount));
					for (int i = 0; i < messageFiles1.size(); i++) {
						MessageFile messageFile = messageFiles1.get(i);
						LoadedImage imagePerson = new LoadedImage();
						imagePerson.setFileid(messageFile.getFileId());
						imagePerson.setFileName(messageFile.getFilename());
						imagePerson.setFileUserId(userid);
						imagePerson.setUsername(loginusername);
						imagePerson.setSizeNum(messageFile.getSizeNum());
						addDocImage(imagePerson);
						TaskDoc doc = new TaskDoc();
						doc.setDocId(messageFile.getFileId());
						doc.setDocName(messageFile.getFilename());
						doc.setDocUserId(userid);
						doc.setSizeNum(messageFile.getSizeNum());
						doc.setFile_Type(messageFile.getFileType());
						doc.setDocDate(messageFile.getCreateTime());
						docList.add(doc);
						attachIdList.add(messageFile.getFileId()); // 为搜集媒体文件附件ID做准备
					}
					new AddTaskFileTask().execute();
				}
					break;
			}

		}

	}

	/**
	 * Order matters: setContentView, then findViews, then the application context, because later
	 * steps read the bound views and cta.sharedPreferences. Without extras nothing is loaded, and
	 * without a network connection the detail request is not made.
	 */
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.task_detail);
		context = this;
		findViews();
		cta = (AppContext) getApplicationContext();
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			taskDynamic = (Task) bundle.getSerializable("task");
			taskId = taskDynamic.getTaskId();
			taskStatus = taskDynamic.getStatus();

			userid = cta.sharedPreferences.getString(cta.LOGIN_USER_ID, "");
			// The finish control is shown only when the stored login id matches the creator or the
			// header, and hidden when either id is missing.
			if (taskDynamic.getCreateId() != null
					&& taskDynamic.getHeaderId() != null) {
				if (taskDynamic.getCreateId().equals(userid)
						|| taskDynamic.getHeaderId().equals(userid)) {
					tv_finish.setVisibility(View.VISIBLE);
				}
			} else {
				// 没有创建者或负责人时隐藏完成按钮
				tv_finish.setVisibility(View.GONE);
			}
			// The stored user name is shown as the uploader on grid entries added from this
			// device.
			loginusername = cta.sharedPreferences.getString(
					cta.LOGIN_USER_USERNAME, "");
			if (NetUtils.hasNetwork(TaskDetailActivity.this)) {
				getTaskdetail(taskDynamic);
			}
		}

	}

	/**
	 * Passes the field taskStatus, not task.getStatus(). LoadTaskDetailTask takes the server's
	 * status only when this value is null.
	 */
	public void getTaskdetail(Task task) {
		new LoadTaskDetailTask(task.getTaskId(), taskStatus).execute();
	}

	/**
	 * Opens the reply and delete popup for the tapped comment. Own comments lose the reply option.
	 * Other users' comments lose delete unless the user is the creator or header.
	 */
	private OnItemClickListener clickItem_reply = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {
			dealNote = noteAdapter.getItem(position);
			replyCommentView = new ReplyCommentView(TaskDetailActivity.this,
					popClick);
			replyCommentView.showAtLocation(rightTitle, Gravity.BOTTOM, 0, 0);
			if (dealNote.getUserId().equals(userid)) {
				replyCommentView.comment_reply_tv.setVisibility(View.GONE);
			}
			if (!isCreateOrResponse && !dealNote.getUserId().equals(userid)) {
				replyCommentView.comment_delete_tv.setVisibility(View.GONE);
			}

		}
	};

	/**
	 * Closes the popup first, then replies to or deletes dealNote.
	 */
	private OnClickListener popClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (replyCommentView != null) {
				replyCommentView.dismiss();
			}

			switch (v.getId()) {
				case R.id.comment_reply_tv:// 回复评论
					replyCommentDialog();
					break;
				case R.id.comment_delete_tv:// 删除评论
				{
					new DeleteTaskNote(taskId, dealNote.getComId()).execute();
				}
					break;
			}

		}
	};

	/**
	 * Deletes one comment on the server. On result "0" it removes dealNote from the adapter and
	 * sets the counter to the adapter's new size. Any other result, or a null response, changes
	 * nothing on screen.
	 */
	class DeleteTaskNote extends AsyncTask<Void, Void, JSONObject> {
		private String taskId = "";
		private String comId = "";

		public DeleteTaskNote(String taskId, String comId) {
			this.taskId = taskId;
			this.comId = comId;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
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
				paramJson.put("service_Type", "TaskService");
				paramJson.put("service_Method", "commentDelete");
				// The task id sent here is the activity's field.
				paramJson.put("taskId", TaskDetailActivity.this.taskId);
				paramJson.put("id", userid);
				paramJson.put("comId", comId);
				paramJson.put("deviceType", "4");
				try {
					return new JSONObject(ReqServer._postJson(
							"http://www.taskserver.example:12544", paramJson));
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

						noteAdapter.remove(dealNote);
						noteAdapter.notifyDataSetChanged();
						task_commentcount_tv.setText(String
								.valueOf(noteAdapter.getCount()));
					}
				} catch (JSONException e) {
					Toast.makeText(TaskDetailActivity.this, "删除评论信息失败", Toast.LENGTH_SHORT)
							.show();
				}
			}
		}
	}

	/**
	 * Receives comment pages from noteDetailPage. Only what 2 with arg1 5 and a NoteDetailPage
	 * payload is handled. That page replaces the list contents, attaches the click listener and
	 * opens the comment panel.
	 */
	@SuppressWarnings("unchecked")
	private Handler handler_comment = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 2:
					switch (msg.arg1) {
						case 5:
							if (msg.obj instanceof NoteDetailPage) {

								isLoadComment = true;
								NoteDetailPage ndp = (NoteDetailPage) msg.obj;

								if (noteAdapter == null) {
									noteAdapter = new NoteAdapter(
											TaskDetailActivity.this,
											R.layout.note_list_item);
								}
								// Clearing before adding makes each page replace the list instead
								// of appending to it.
								noteAdapter.clear();
								for (Note note : ndp.getRecords()) {
									noteAdapter.add(note);
								}
								noteListView.setAdapter(noteAdapter);
								noteListView
										.setOnItemClickListener(clickItem_reply);
								task_detail_comment_content_rl
										.setVisibility(View.VISIBLE);
								task_detail_doc_content_rl
										.setVisibility(View.GONE);
								task_detail_process_content_rl
										.setVisibility(View.GONE);
							}
							break;
					}

					break;
			}
		}
	};

	/**
	 * Runs after LoadTaskDetailTask posts what 1, once tpList is filled. It orders the progress
	 * rows, opens the progress panel, clears the subtask-return flag, and then fetches the share
	 * code.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				// 任务详情加载完成
				case 1:
					initComponent();
					task_detail_process_content_rl.setVisibility(View.VISIBLE);
					task_detail_comment_content_rl.setVisibility(View.GONE);
					task_detail_doc_content_rl.setVisibility(View.GONE);
					entersubtaskResurn = false;
					new ShareTask(taskDynamic).execute();
					break;
			}
		}
	};

	/**
	 * Holds one progress row's views. It is stored in the row's tag so that recycled rows reuse
	 * them.
	 */
	public static class ViewHolder {
		public RoundImage user_image = null;
		public TextView username_tv;
		public TextView createDate_tv;
		public SeekBar bar;
		public TextView process_tv;
		public ImageView process_commit_iv;

	}

	/**
	 * Lists each participant's progress as a seek bar. Only the signed-in user's own row can be
	 * dragged and committed.
	 */
	@SuppressLint("ResourceAsColor")
	public class ProcessTaskAdapter extends BaseAdapter {

		private Context context = null;
		private LayoutInflater inflater = null;
		private List<Taskprocess> list = null;
		private int resource;

		/**
		 * Keeps the caller's list object rather than a copy, which is why edits to tpList show
		 * after notifyDataSetChanged.
		 */
		public void setList(List<Taskprocess> list) {
			this.list = list;
			notifyDataSetChanged();
		}

		public ProcessTaskAdapter(Context context) {
			this.context = context;
			list = new ArrayList<Taskprocess>();
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder viewHolder;
			if (view == null) {
				viewHolder = new ViewHolder();
				view = LayoutInflater.from(this.context).inflate(
						R.layout.taskprocess_list_item, null);
				viewHolder.bar = (SeekBar) view
						.findViewById(R.id.seekBar_process);
				viewHolder.createDate_tv = (TextView) view
						.findViewById(R.id.createDate_tv);
				viewHolder.user_image = (RoundImage) view
						.findViewById(R.id.user_image);
				viewHolder.username_tv = (TextView) view
						.findViewById(R.id.username_tv);
				viewHolder.process_tv = (TextView) view
						.findViewById(R.id.process_tv);
				viewHolder.process_commit_iv = (ImageView) view
						.findViewById(R.id.process_commit_iv);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}

			// The bar's range is 0 to 100, matching the percentage text. The progress string has
			// to be an integer, or Integer.valueOf throws.
			viewHolder.bar.setMax(100);
			final Taskprocess tp = list.get(position);
			viewHolder.bar.setProgress(Integer.valueOf(tp.getProgress()));
			viewHolder.username_tv.setText(tp.getUsername());
			// Keeps the first 16 characters, for example "yyyy-MM-dd HH:mm" from a full
			// "yyyy-MM-dd HH:mm:ss" time, so shorter strings would throw.
			viewHolder.createDate_tv
					.setText(tp.getCreateTime().substring(0, 16));
			viewHolder.process_tv.setText(tp.getProgress() + "%");

			// Other users' rows are read-only: they get no commit button, a disabled bar and a
			// transparent thumb. The thumb is reset on every bind because recycled views may carry
			// an editable row's settings.
			if (!cta.sharedPreferences.getString(cta.LOGIN_USER_ID, "").equals(
					tp.getUserId())) {
				viewHolder.process_commit_iv.setVisibility(View.GONE);
				viewHolder.bar.setEnabled(false);

				// 复用的视图不可拖动时，用透明图片替换拖动块
				Drawable thumb = cta.getResources().getDrawable(
						R.drawable.transparent);
				viewHolder.bar.setThumb(thumb);
			} else {
				Drawable thumb = cta.getResources().getDrawable(
						R.drawable.thumb);
				viewHolder.bar.setThumb(thumb);
				viewHolder.bar.setEnabled(true);
				// On the user's own row, the commit button stays hidden only when that row is at
				// "100" and the task status is "2"; in every other case it shows.
				if (tp.getProgress().equals("100") && !TextUtils.isEmpty(taskStatus)
						&& taskStatus.equals("2")) {
					// 任务状态为完成状态，而且该条进度值时100%，则不再显示提交按钮
					viewHolder.process_commit_iv.setVisibility(View.GONE);
				} else {
					viewHolder.process_commit_iv.setVisibility(View.VISIBLE);
				}
				// Each bind attaches a fresh listener tied to this row's percentage label, so
				// dragging updates the right row.
				viewHolder.bar
						.setOnSeekBarChangeListener(new SeekBarListenner(
								viewHolder.process_tv));
				viewHolder.process_commit_iv
						.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// 提交任务进度值
								if (process_variable > 0 && !processCommit) {
									processCommit = true;

									if (commitTaskpd == null) {
										commitTaskpd = new ProgressDialog(context);
										commitTaskpd.setMessage("正在提交进度中...");
									}

									commitTaskpd.show();

									// Network work runs on a plain thread that never touches
									// views. The outcome goes to handler_process: what 2 carries
									// this row's Taskprocess, and what 1 covers a non-"0" result
									// or any exception.
									new Thread(new Runnable() {
										@Override
										public void run() {
											SimpleDateFormat s = new SimpleDateFormat(
													"yyyyMMdd");
											String formatTimestamp = s
													.format(new Date());
											String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());
											String sign_start = "server"
													+ formatTimestamp;
											String signMd5 = Util
													.md5(sign_start);
											String signBase64 = Base64Utils.encode(signMd5.getBytes());
											JSONObject paramJson = new JSONObject();
											try {
												paramJson.put("timestamp",
														formatTimestamp_base64);
												paramJson.put("sign",
														signBase64);

												paramJson.put(
														"service_Type",
														"TaskService");
												paramJson
														.put("service_Method",
																"taskProgress");
												paramJson
														.put("taskId",
																taskDynamic
																		.getTaskId());
												paramJson.put("progress",
														String.valueOf(process_variable));
												paramJson.put("id", userid);

												String jsonStr = ReqServer
														._postJson(
																"http://www.taskserver.example:12544",
																paramJson);
												JSONObject jsonObj = new JSONObject(
														jsonStr);
												String result = jsonObj
														.getString("result");
												if (result.equals("0")) {
													handler_process
															.sendMessage(handler_process
																	.obtainMessage(
																			2,
																			tp));
												} else {
													handler_process
															.sendEmptyMessage(1);
												}
											} catch (Exception e) {
												e.printStackTrace();
												handler_process
														.sendEmptyMessage(1);
											}
										}
									}).start();
								} else {
									Toast.makeText(TaskDetailActivity.this,
											"请更新任务进度", Toast.LENGTH_SHORT).show();
								}
							}
						});
			}
			ImageLoader.getInstance().displayImage(
					"http://www.taskserver.example/rest/download/" + tp.getHeadId(),
					viewHolder.user_image, Util.getContactsViewPagerOption());

			return view;
		}
	}

	/**
	 * Listens to one progress bar. Only releasing the thumb counts: that updates the row's label
	 * and the shared process_variable.
	 */
	class SeekBarListenner implements SeekBar.OnSeekBarChangeListener {
		private TextView process_tv;

		public SeekBarListenner(TextView process_tv) {
			this.process_tv = process_tv;
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			process_tv.setVisibility(View.VISIBLE);
			process_tv.setText(seekBar.getProgress() + "%");
			process_variable = seekBar.getProgress();
		}
	}

	/**
	 * Finishes a progress commit on the main thread. Both outcomes close the dialog and clear
	 * processCommit so that the user can commit again.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler_process = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1: // 任务提交进度失败
					if (commitTaskpd != null) {
						commitTaskpd.dismiss();
					}
					processCommit = false;
					break;
				case 2: // 进度提交成功
				{
					if (commitTaskpd != null) {
						commitTaskpd.dismiss();
					}
					processCommit = false;
					// The payload is the row object itself. Its progress is set to the committed
					// value, and the tpList entry with the same user id is replaced by it.
					Taskprocess tp_var = (Taskprocess) msg.obj;
					tp_var.setProgress(String.valueOf(process_variable));
					for (int i = 0; i < tpList.size(); i++) {
						Taskprocess tp = tpList.get(i);
						if (tp.getUserId().equals(tp_var.getUserId())) {
							tpList.set(i, tp_var);
							break;
						}
					}
					processTaskAdapter.notifyDataSetChanged();
					Toast.makeText(TaskDetailActivity.this, "提交任务进度成功", Toast.LENGTH_SHORT)
							.show();
					// When the creator or header reaches 100 on a task with status "1",
					// FinishTaskDetailTask is started, which sends status "2".
					if (isCreateOrResponse
							&& tp_var.getProgress().equals("100")
							&& taskDynamic.getStatus().equals("1")) {
						// 创建者或负责人的进度达到100%时自动提交完成任务
						if (taskId != null) {
							new FinishTaskDetailTask(taskId, taskDynamic
									.getStatus(), "完成").execute();
						}
					}
				}
					break;
			}
		}
	};

	/**
	 * Asks the server for the task's share code. A non-empty "qrcode" is stored on the task, which
	 * becomes taskDynamic. An empty code, a failed parse or a null response each give a different
	 * toast.
	 */
	class ShareTask extends AsyncTask<Void, Void, JSONObject> {
		private Task task;

		public ShareTask(Task task) {
			this.task = task;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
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
				paramJson.put("service_Type", "TaskSearchService");
				paramJson.put("service_Method", "qrcode");
				paramJson.put("id", userid);
				paramJson.put("taskId", task.getTaskId());
				try {
					return new JSONObject(ReqServer._postJson(
							"http://www.taskserver.example:12544", paramJson));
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
			if (shareTaskpd != null) {
				shareTaskpd.dismiss();
			}
			if (result != null) {
				try {
					if (result.getString("result").equals("0")) {
						String qrcode = result.getString("qrcode");
						if (!qrcode.equals("")) {
							task.setQrcode(qrcode);
							taskDynamic = task;
						} else {
							Toast.makeText(TaskDetailActivity.this,
									"暂未获取到分享链接地址", Toast.LENGTH_SHORT).show();
						}
					}
				} catch (Exception e) {
					Toast.makeText(TaskDetailActivity.this, "生成二维码失败", Toast.LENGTH_SHORT).show();
				}

			} else {
				Toast.makeText(TaskDetailActivity.this, "请求参数出错", Toast.LENGTH_SHORT).show();
			}

		}
	}

	/**
	 * Favourites or unfavourites the task depending on the collectstatus passed in, then writes
	 * the new state back to the activity's field.
	 */
	class ShouchangTask extends AsyncTask<Void, Void, JSONObject> {
		private Task task;
		private String collectstatus = "";

		public ShouchangTask(Task task, String collectstatus) {
			this.task = task;
			this.collectstatus = collectstatus;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (shareTaskpd == null) {
				shareTaskpd = new ProgressDialog(TaskDetailActivity.this);
				if (collectstatus.equals("0")) {
					shareTaskpd.setMessage("正在进行任务收藏操作...");
				} else if (collectstatus.equals("1")) {
					shareTaskpd.setMessage("正在取消任务收藏...");
				}
			}
			shareTaskpd.show();
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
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
				paramJson.put("service_Type", "TaskService");
				// "0" sends the favourite method; any other value sends the cancel method.
				if (collectstatus.equals("0")) {
					// 收藏
					paramJson.put("service_Method", "collect");
				} else {
					// 取消收藏
					paramJson.put("service_Method", "collectCancel");
				}
				paramJson.put("id", userid);
				paramJson.put("taskId", task.getTaskId());
				paramJson.put("deviceType", "4");
				try {
					return new JSONObject(ReqServer._postJson(
							"http://www.taskserver.example:12544", paramJson));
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
			if (shareTaskpd != null) {
				shareTaskpd.dismiss();
			}
			if (result != null) {
				try {
					// On success the state flips ("0" becomes "1" and "1" becomes "0"). On a
					// non-"0" result it is set back to the value that was sent. A parse error only
					// shows a toast and leaves the field alone.
					if (result.getString("result").equals("0")) {
						if (collectstatus.equals("0")) {
							Toast.makeText(TaskDetailActivity.this, "收藏任务成功",
									Toast.LENGTH_SHORT).show();
							TaskDetailActivity.this.collectstatus = "1";
						} else {
							Toast.makeText(TaskDetailActivity.this, "取消收藏任务成功",
									Toast.LENGTH_SHORT).show();
							TaskDetailActivity.this.collectstatus = "0";
						}
					} else {
						if (collectstatus.equals("0")) {
							Toast.makeText(TaskDetailActivity.this, "收藏任务失败",
									Toast.LENGTH_SHORT).show();
							TaskDetailActivity.this.collectstatus = "0";
						} else {
							Toast.makeText(TaskDetailActivity.this, "取消收藏任务失败",
									Toast.LENGTH_SHORT).show();
							TaskDetailActivity.this.collectstatus = "1";
						}
					}
				} catch (Exception e) {
					if (collectstatus.equals("0")) {
						Toast.makeText(TaskDetailActivity.this, "收藏任务失败",
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(TaskDetailActivity.this, "取消收藏任务失败",
								Toast.LENGTH_SHORT).show();
					}

				}
			}

		}
	}

	/**
	 * Puts an add icon into the title bar's right container and returns that container, which
	 * becomes the click target in initTopMenu.
	 */
	private LinearLayout addUpdateRightButton() {
		TextView rightBtn = new TextView(this);
		setImageByOriginalSize(rightBtn, R.drawable.btn_add, rightTitle);
		rightTitle.setPadding(10, 4, DimenUtil.dip(this, 10), 4);
		rightTitle.addView(rightBtn);
		rightBtn.setGravity(Gravity.RIGHT);
		return this.rightTitle;
	}

	/**
	 * Rebuilds the title bar. The left button returns RESULT_OK and closes the screen. The right
	 * button opens LooktaskActivity with the task and any chat group ids, under LOOL_TASK.
	 */
	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		this.leftTitle.removeAllViews();
		this.rightTitle.removeAllViews();
		TextView titletxtBtn = (TextView) findViewById(R.id.title_maintitle);
		titletxtBtn.setText("任务详情");
		Button button = addLeftButton();
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Skips a second finish when the screen is already closing.
				if (TaskDetailActivity.this == null
						|| TaskDetailActivity.this.isFinishing()) {
					return;
				}

				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				finish();
			}
		});



		LinearLayout rightbtn = addUpdateRightButton();
		rightbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(TaskDetailActivity.this,
						LooktaskActivity.class);
				intent.putExtra("task", taskDynamic);
				if (!TextUtils.isEmpty(imGroupId)) {
					intent.putExtra("imGroupId", imGroupId);
					intent.putExtra("groupId", groupId);
				}
				TaskDetailActivity.this.startActivityForResult(intent,
						LOOL_TASK);
			}
		});
	}

	/**
	 * Loads the full task detail. On result "0" it fills the header views and taskDynamic,
	 * rebuilds the document grid and docList, builds tpList and posts what 1 to handler. Result
	 * "8" hides the detail layout. A missing key throws JSONException, which is caught with a
	 * toast, so the fields read before that key stay updated.
	 */
	class LoadTaskDetailTask extends AsyncTask<Void, Void, JSONObject> {
		private String taskId = "";
		private String taskStatus = "";

		public LoadTaskDetailTask(String taskId, String taskStatus) {
			this.taskId = taskId;
			this.taskStatus = taskStatus;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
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
				paramJson.put("service_Type", "TaskSearchService");
				paramJson.put("service_Method", "taskDetail");
				paramJson.put("taskId", taskId);
				paramJson.put("id", userid);
				try {
					return new JSONObject(ReqServer._postJson(
							"http://www.taskserver.example:12544", paramJson));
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
						// The server's status is adopted only when none was passed in, and it is
						// then written to both the activity and the task.
						if (taskStatus == null) {
							taskStatus = result.getString("status");
							TaskDetailActivity.this.taskStatus = taskStatus;
							taskDynamic.setStatus(taskStatus);
						}
						imGroupId = result.getString("imGroupId");
						groupId = result.getString("groupId");
						String headerName = result.getString("headerName");
						String headerPos = result.getString("headerPos");

						String createrHeadId = result.getString("createHeadId");
						taskDynamic.setCreaterHeadId(createrHeadId);

						taskDynamic.setHeaderName(headerName);
						taskDynamic.setHeaderPos(headerPos);
						String periodNum = result.getString("periodNum");
						taskDynamic.setPeriodNum(periodNum);
						String comNum = result.getString("comNum");// 任务评论条数
						task_commentcount_tv.setText(comNum);
						String levels = result.getString("levels");
						taskDynamic.setLevels(levels);

						String createId = result.getString("createId");// 创建者userID
						taskDynamic.setCreateId(createId);
						String headerId = result.getString("headerId");// 负责人userID
						taskDynamic.setHeaderId(headerId);
						// Same ownership test as onCreate, repeated with the freshly loaded
						// creator and header ids.
						if (taskDynamic.getCreateId().equals(userid)
								|| taskDynamic.getHeaderId().equals(userid)) {
							tv_finish.setVisibility(View.VISIBLE);
						}

						// 当前登录用户是该任务的负责人或者创建者
						if (taskDynamic.getCreateId().equals(userid)
								|| taskDynamic.getHeaderId().equals(userid)) {
							isCreateOrResponse = true;
							if (taskStatus.equals("1")) {
								taskdetail_remainday_tv.setText(Util
										.getTaskRemainDay(taskDynamic));
							} else if (taskStatus.equals("2")) {
								taskdetail_remainday_tv.setText(Util
										.getTaskRemainDay(taskDynamic));
							}
						}

						// Role icon: the header gets the response icon, the creator alone gets the
						// create icon, and everyone else gets the participant icon.
						if (taskDynamic.getHeaderId().equals(userid)) {// 当前登录者是该任务的负责人
							task_detail_response_iv
									.setImageResource(R.drawable.response_task);

						} else if (taskDynamic.getCreateId().equals(userid)
								&& taskDynamic.getHeaderId().equals(userid)) {
							task_detail_response_iv
									.setImageResource(R.drawable.response_task);

						} else if (taskDynamic.getCreateId().equals(userid)) {// 当前登录者是该任务的创建者
							task_detail_response_iv
									.setImageResource(R.drawable.faqi_task);

						} else {
							// 任务的其他参与者
							task_detail_response_iv
									.setImageResource(R.drawable.takepart_task);

						}
						String headerImgId = result.getString("headerHeadId");
						taskDynamic.setHeaderimgId(headerImgId);

						// Loading this value is what enables the favourite button.
						collectstatus = result.getString("collectstatus");
						String createTime = result.getString("createTime");// 创建该任务的时间
						taskDynamic.setCreateTime(createTime);
						if (!TextUtils.isEmpty(createTime)
								&& createTime.length() >= 16) {
							task_detail_createday.setText(createTime.substring(
									0, 16));
						}

						taskEndDate = result.getString("endDate");// 任务截至日期
						taskDynamic.setEndDate(taskEndDate);
						String voiceTime = result.getString("voiceTime");
						if (voiceTime != null && !voiceTime.equals("")) {

							// If voiceTime is not an integer, 10 is used as the length shown.
							int voiceTimeValue = 10;
							try {
								voiceTimeValue = Integer.valueOf(voiceTime);
							} catch (NumberFormatException e) {

							}
							taskdetail_voice_tv.setText(Util
									.transferRecordTime(voiceTimeValue));
							taskDynamic.setVoiceTime(Util
									.transferRecordTime((voiceTimeValue)));
						}
						voiceFileId = result.getString("voiceFileId");
						if (!TextUtils.isEmpty(voiceFileId)) {
							taskdetail_voice_tv.setVisibility(View.VISIBLE);
							taskDynamic.setVoiceFileId(voiceFileId);
						}
						String deviceType = result.getString("deviceType");
						String remindTime = result.getString("remindTime");
						if (!TextUtils.isEmpty(remindTime)) {
							// Trims the reminder to minutes, for example "yyyy-MM-dd HH:mm:ss"
							// becomes "yyyy-MM-dd HH:mm", and marks the task as having a reminder.
							remindTime = remindTime.substring(0, 16);
							task_detail_tixing_tv.setText(remindTime);
							task_detail_urgency_tv.setVisibility(View.VISIBLE);
						}
						taskdetail_remainday_tv
								.setText(Util.getTaskRemainDay(taskDynamic));
						taskdetail_remainday_tv.setBackgroundColor(Util
								.getTaskStateImg(TaskDetailActivity.this,
										taskDynamic));

						if (!TextUtils.isEmpty(taskEndDate)
								&& taskEndDate.length() >= 16) {
							task_detail_endtime_tv.setText(taskEndDate
									.subSequence(0, 16));
						}
						String subtaskcount = result.getString("subtasks");
						// No subtasks shows the "new subtask" row. Otherwise the count is shown on
						// the subtask row, which onClick later reads.
						if (subtaskcount == null
								|| result.getString("subtasks").equals("0")) {
							task_detail_subtask_rl.setVisibility(View.GONE);
							task_detail_new_subtask_rl.setVisibility(View.VISIBLE);
						} else {
							task_detail_subtaskcount_tv.setText(result
									.getString("subtasks"));
							task_detail_subtask_rl.setVisibility(View.VISIBLE);
							task_detail_new_subtask_rl.setVisibility(View.GONE);
						}
						// Maps the creating device code to a label: 4 android, 5 web, 1 phone, 2
						// ipad, 3 ipadmini. Any other code leaves the label unchanged.
						if (deviceType.equals("4")) {
							task_detail_from_tv.setText("android");
						} else if (deviceType.equals("5")) {
							task_detail_from_tv.setText("web");
						} else if (deviceType.equals("1")) {
							task_detail_from_tv.setText("phone");
						} else if (deviceType.equals("2")) {
							task_detail_from_tv.setText("ipad");
						} else if (deviceType.equals("3")) {
							task_detail_from_tv.setText("ipadmini");
						}
						String startDate = result.getString("startDate");// 任务开始的时间
						taskDynamic.setStartDate(startDate);
						taskText = result.getString("describe");
						taskDynamic.setDescribe(taskText);

						taskName = result.getString("taskName");
						taskName_tv.setText(taskName);

						// An empty description hides the description field.
						if (taskText.equals("")) {
							task_details_et.setVisibility(View.GONE);
						} else {
							task_details_et.setText(taskText);
						}

						JSONArray takePartJsonArray = result
								.getJSONArray("partList");// 获取 所有任务参与人列表
						List<JSONObject> taskpartJsonList = JsonRpcUtils
								.resolveJsonArray(takePartJsonArray);
						// Rebuilds the participant list except during the reload that follows
						// subtask creation.
						if (!entersubtaskResurn) {
							List<ContactPeople> takepartList = new ArrayList<ContactPeople>();
							for (JSONObject part : taskpartJsonList) {
								String partName = part.getString("partName");
								String partId = part.getString("partId");
								String partHeadId = part.getString("partHeadId");
								ContactPeople cp = new ContactPeople();
								cp.setUserId(partId);
								cp.setHeadId(partHeadId);
								cp.setUserName(partName);
								takepartList.add(cp);
							}
							taskDynamic.setTakePartList(takepartList);
						}

						// The grid is cleared and docList is replaced in the same pass, so each
						// grid entry N lines up with docList entry N.
						JSONArray docJsonArray = result
								.getJSONArray("fileList");
						taskdoccount = docJsonArray.length();
						task_doccount_tv.setText(String.valueOf(taskdoccount));

						List<JSONObject> docJsonList = JsonRpcUtils
								.resolveJsonArray(docJsonArray);
						showdocadapter.clearData();
						showdocadapter.notifyDataSetChanged();
						docList = new ArrayList<TaskDoc>();
						for (JSONObject doc : docJsonList) {
							String docId = doc.getString("fileId");
							String docName = doc.getString("filename");
							String fileType = doc.getString("fileType");
							String createTimedoc = doc.getString("createTime");

							String username = doc.getString("username");
							String sizeNum = doc.getString("sizeNum");
							String docUserId = doc.getString("userId");
							TaskDoc td = new TaskDoc();
							td.setDocUserId(docUserId);
							td.setDocId(docId);
							td.setDocName(docName);
							td.setFile_Type(fileType);
							td.setSizeNum(sizeNum);
							td.setCreateTime(createTimedoc);
							LoadedImage image = new LoadedImage(docName);
							image.setUsername(username);
							image.setCreatetime(createTimedoc);
							image.setFileType(fileType);
							image.setSizeNum(sizeNum);
							image.setFileUserId(docUserId);
							addDocImage(image);
							docList.add(td);
						}
						taskDynamic.setServerFileList(docList);

						JSONArray processJsonArray = result
								.getJSONArray("progressList");// 任务过程所有信息
						task_doccount_tv.setText(String.valueOf(taskdoccount));

						List<JSONObject> processJsonList = JsonRpcUtils
								.resolveJsonArray(processJsonArray);
						// tpList is always a new list here; handler then hands it to
						// initComponent, which orders it and passes it to the adapter.
						tpList = new ArrayList<Taskprocess>();

						for (JSONObject doc : processJsonList) {
							Taskprocess tp = new Taskprocess();
							String userId = doc.getString("userId");// 进度用户ID
							String headId = doc.getString("headId");// 头像图标ID
							String username = doc.getString("username");
							String progress = doc.getString("progress");// 任务进度值
							String createTime_commit = doc
									.getString("createTime");
							tp.setCreateTime(createTime_commit);
							tp.setHeadId(headId);
							tp.setUsername(username);
							tp.setProgress(progress);
							tp.setUserId(userId);
							tpList.add(tp);
						}
						// Posting what 1 lets initComponent and ShareTask run after this method
						// returns, with tpList already complete.
						Message msg = new Message();
						msg.what = 1;
						handler.sendMessage(msg);
					} else if (result.getString("result").equals("8")) {
						task_show_layout.setVisibility(View.GONE);
						task_hide_layout.setVisibility(View.VISIBLE);
						rightTitle.setVisibility(View.GONE);
					}
				}
			} catch (JSONException e) {
				Toast.makeText(TaskDetailActivity.this, "加载任务数据失败", Toast.LENGTH_SHORT).show();
			}

		}
	}

	/**
	 * Links files picked in the document chooser to this task by id. A null result shows a failure
	 * toast, "0" opens the document panel, and any other code is shown in the failure toast.
	 */
	private class AddTaskFileTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			String formatTimestamp = Util.formatTimeString();
			String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());
			String sign_start = "server" + formatTimestamp;
			String signMd5 = Util.md5(sign_start);
			String signBase64 = Base64Utils.encode(signMd5.getBytes());
			JSONObject paramJson = new JSONObject();
			try {
				paramJson.put("timestamp", formatTimestamp_base64);
				paramJson.put("sign", signBase64);
				paramJson.put("service_Type", "CFileService");
				paramJson.put("service_Method", "moveMyFileUp");
				paramJson.put("id", userid);
				paramJson.put("taskId", taskId);
				String fileId = null;
				// Joins the ids with commas, for example a, b and c become "a,b,c". With no ids
				// the "fileId" key is left out.
				for (String id : attachIdList) {
					if (fileId == null) {
						fileId = id;
					} else {
						fileId += "," + id;
					}
				}
				if (fileId != null) {
					paramJson.put("fileId", fileId);
				}

				String jsonStr = ReqServer._postJson(
						"http://www.taskserver.example:12544", paramJson);
				JSONObject jsonObj = new JSONObject(jsonStr);
				return jsonObj.getString("result");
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
				Toast.makeText(context, "添加附件失败", Toast.LENGTH_SHORT).show();
			} else if ("0".equals(result)) {
				task_detail_comment_content_rl.setVisibility(View.GONE);
				task_detail_doc_content_rl.setVisibility(View.VISIBLE);
				task_detail_process_content_rl.setVisibility(View.GONE);
				Toast.makeText(context, "添加附件成功", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(context, "添加附件失败" + result, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Posts a comment or, when commentToUserId is set, a reply. On result "0" it clears the input
	 * and puts a locally built Note at the top of the list, so the list updates without a reload.
	 */
	class AddTaskNoteTask extends AsyncTask<Void, Void, JSONObject> {
		private String taskId = "";
		private String showText = "";
		private String commentToUserId = "";

		public AddTaskNoteTask(String taskId, String showText,
							   String commentToUserId) {
			this.taskId = taskId;
			this.showText = showText;
			this.commentToUserId = commentToUserId;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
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
				paramJson.put("service_Type", "TaskService");
				paramJson.put("service_Method", "taskComment");
				paramJson.put("taskId", taskId);
				paramJson.put("id", userid);
				// The reply target is sent only for replies; plain comments omit "userId".
				if (!TextUtils.isEmpty(commentToUserId)) { // 回复评论
					paramJson.put("userId", commentToUserId);

				}
				paramJson.put("content", showText);
				paramJson.put("deviceType", "4");
				try {
					return new JSONObject(ReqServer._postJson(
							"http://www.taskserver.example:12544", paramJson));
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
				if (result != null && result.getString("result").equals("0")) {
					// 手动输入评论成功后刷新ListView

					mEditTextContent.setText("");
					Toast.makeText(TaskDetailActivity.this, "提交评论信息成功", Toast.LENGTH_SHORT)
							.show();
					Note note = new Note();
					note.setUserId(userid);
					if (timecurrent_format == null) {
						timecurrent_format = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss");
					}
					String currentTime = timecurrent_format
							.format(new java.util.Date());
					note.setCreateTime(currentTime);
					// Reply fields come from dealNote, the last comment tapped, or the empty Note
					// it starts as.
					if (dealNote != null) {
						note.setReplyId(dealNote.getUserId());
						note.setReplyname(dealNote.getUsername());
					}

					note.setContent(showText);
					// The author name and avatar come from the cached login contact when present,
					// otherwise only the stored user name is used.
					if (Util.webUtil
							.isExistDataCache(CommonData.SAVE_LOGIN_USER_DATA)) {
						ContactPeople cp = (ContactPeople) Util.webUtil
								.readObject(CommonData.SAVE_LOGIN_USER_DATA);
						String imgid = cp.getHeadId();

						note.setUsername(cp.getUserName());
						note.setHeadId(imgid);
					} else {
						note.setUsername(cta.sharedPreferences.getString(
								cta.LOGIN_USER_USERNAME, ""));
					}
					// Keeps the server's comment id so that the new note can later be deleted
					// through DeleteTaskNote.
					if (!TextUtils.isEmpty(result.getString("comId"))) {
						note.setComId(result.getString("comId"));
					}
					note.setDeviceType("4");
					// If comments were never loaded, the adapter is created here and the comment
					// panel is opened. Otherwise the note is only inserted.
					if (noteAdapter == null) {
						noteAdapter = new NoteAdapter(
								TaskDetailActivity.this,
								R.layout.note_list_item);

						noteAdapter.insert(note, 0);
						noteListView.setAdapter(noteAdapter);
						noteListView
								.setOnItemClickListener(clickItem_reply);

						task_detail_comment_content_rl
								.setVisibility(View.VISIBLE);
						task_detail_doc_content_rl.setVisibility(View.GONE);
						task_detail_process_content_rl
								.setVisibility(View.GONE);
					} else {
						noteAdapter.insert(note, 0);
					}

					noteAdapter.notifyDataSetChanged();
					task_commentcount_tv.setText(String.valueOf(noteAdapter
							.getCount()));

				}
			} catch (JSONException e) {
				Toast.makeText(TaskDetailActivity.this, "提交评论信息失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Sends the reminder time and period for this task. On "0" a success toast is shown and the
	 * reminder marker becomes visible. Other result codes are silent, and a null response gives a
	 * server-error toast.
	 */
	class CommitTixingTask extends AsyncTask<Void, Void, JSONObject> {

		public CommitTixingTask() {

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd");
			String formatTimestamp = s.format(new Date());
			String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());
			String sign_start = "server" + formatTimestamp;
			String signMd5 = Util.md5(sign_start);
			String signBase64 = Base64Utils.encode(signMd5.getBytes());
			JSONObject paramJson = new JSONObject();
			JSONObject jsonResult = null;
			try {
				paramJson.put("timestamp", formatTimestamp_base64);
				paramJson.put("sign", signBase64);
				paramJson.put("service_Type", "TaskService");
				paramJson.put("service_Method", "taskRemindTimeSet");
				paramJson.put("id", userid);
				paramJson.put("taskId", taskId);
				paramJson.put("periodNum", periodValue);
				paramJson.put("remindTime", tixingtime_setting);
				jsonResult = new JSONObject(ReqServer._postJson(
						"http://www.taskserver.example:12544", paramJson));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return jsonResult;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					if (result.getString("result").equals("0")) {
						Toast.makeText(TaskDetailActivity.this, "设置提醒时间成功!", Toast.LENGTH_SHORT)
								.show();
						task_detail_urgency_tv.setVisibility(View.VISIBLE);
					}
				} catch (Exception e1) {

				}

			} else {
				Toast.makeText(TaskDetailActivity.this, "服务器发生其他异常", Toast.LENGTH_SHORT)
						.show();
				return;
			}
		}
	}

	/**
	 * Toggles the task between running and finished. The new status is decided from the status
	 * passed in when the task was created, not from the activity's current field.
	 */
	class FinishTaskDetailTask extends AsyncTask<Void, Void, JSONObject> {
		private String taskId = "";
		private String taskStatus = "";
		private String showText = "";

		public FinishTaskDetailTask(String taskId, String taskStatus,
									String showText) {
			this.taskId = taskId;
			this.taskStatus = taskStatus;
			this.showText = showText;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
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
				paramJson.put("service_Type", "TaskService");
				paramJson.put("service_Method", "taskstatus");
				paramJson.put("taskId", taskId);
				// For example, "1" sends "2" to finish the task, while "2" or any other value
				// sends "1" to reopen it.
				if (taskStatus.equals("1")) {
					paramJson.put("status", "2");
				} else {
					paramJson.put("status", "1");
				}
				paramJson.put("id", userid);
				paramJson.put("deviceType", "4");
				try {
					return new JSONObject(ReqServer._postJson(
							"http://www.taskserver.example:12544", paramJson));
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
					// On success the local status and the remaining-days label are updated to
					// match what was sent, and showText is placed in the toast.
					if (result.getString("result").equals("0")) {
						if (taskStatus.equals("1")) {
							TaskDetailActivity.this.taskStatus = "2";// 任务已完成
							taskDynamic.setStatus(TaskDetailActivity.this.taskStatus);
						} else {
							TaskDetailActivity.this.taskStatus = "1";// 任务重启--》进行中
							taskDynamic.setStatus(TaskDetailActivity.this.taskStatus);
						}
						taskdetail_remainday_tv.setText(Util
								.getTaskRemainDay(taskDynamic));
						Toast.makeText(TaskDetailActivity.this,
								"提交" + showText + "任务信息成功", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					Toast.makeText(TaskDetailActivity.this,
							"提交" + showText + "任务信息失败", Toast.LENGTH_SHORT).show();

				}

			} else {
				Toast.makeText(TaskDetailActivity.this, "请求参数出错", Toast.LENGTH_SHORT).show();
			}
		}
	}

}
