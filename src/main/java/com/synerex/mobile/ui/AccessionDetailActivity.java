/*
 * Displays one probation report or resignation application, identified by the "accessionId" intent
 * extra, and lets its assigned approver accept or reject it. LoadAccessiondetailTask posts a
 * signed JSON request, then fills the text views, the approval panel, the title and two parallel
 * lists: docList of TaskDoc entries and the ImageDocAdapter's LoadedImage entries, kept in the
 * same order so one grid position indexes both. The approve and reject handlers record a UserLog
 * and run CommitAccessionDetailTask with status "2" or "3"; on success it hands the updated
 * accessionSummary back through setResult and finishes. Both tasks read the logged-in user id from
 * cta.sharedPreferences.
 */
package com.synerex.mobile.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.synerex.mobile.R;
import com.synerex.mobile.db.UserLogDao;
import com.synerex.mobile.entity.AccessionSummary;
import com.synerex.mobile.entity.TaskDoc;
import com.synerex.mobile.entity.UserLog;
import com.synerex.mobile.json.JsonRpcUtils;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.task.LoadtaskdocTask;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.DateUtil;
import com.synerex.mobile.util.DimenUtil;
import com.synerex.mobile.util.Util;
import com.synerex.mobile.view.WaitDialog;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccessionDetailActivity extends WrapActivity {

	/**
	 * Built from the loaded detail and returned to the caller after a successful approve or
	 * reject; it stays null if loading never succeeded, and then the result intent carries no
	 * summary.
	 */
	private AccessionSummary accessionSummary;
	/**
	 * Set only when the intent extra is non-empty; both action handlers do nothing while it is
	 * empty.
	 */
	private String accessionId;
	private LinearLayout chief_accession_state_ll, chief_accession_pass_ll,
			chief_accession_notpass_ll, jiaojie_accession_ll;
	private ImageView state_iv;
	private EditText content_et, accession_comment_et;
	private TextView jiaojie_Name_tv, approvalName_tv, chaosong_Name_tv,
			textView_title;

	/**
	 * Created lazily on the first load and reused; closed in the load task's onPostExecute.
	 */
	private WaitDialog waitDlg;
	/**
	 * Null until a load succeeds; rebuilt on each load and index-aligned with the adapter's
	 * photos.
	 */
	private List<TaskDoc> docList;

	private OCJGridView show_gridview;
	private ImageDocAdapter showdocadapter;

	UserLog userLog = null;
	UserLogDao userLogDao;

	/**
	 * The load task is started before initComponents, which works because onPostExecute runs on
	 * the main thread only after onCreate has returned, by which time every view field is
	 * assigned.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.accession_detail);
		userLogDao = cta.getUserLogDao(this);
		if (!TextUtils.isEmpty(getIntent().getStringExtra("accessionId"))) {
			accessionId = getIntent().getStringExtra("accessionId");
			initDate(accessionId);
		}
		initComponents();
	}

	/**
	 * Only starts the load; the screen is filled later in the task's onPostExecute.
	 */
	public void initDate(String accessionId) {
		// 加载个人信息
		new LoadAccessiondetailTask(accessionId).execute();
	}

	// 初始化控件
	private void initComponents() {
		// 审批人
		chief_accession_state_ll = (LinearLayout) findViewById(R.id.chief_accession_state_ll);// 审批状态显示，审批人才看到此控件，通过还是不通过
		state_iv = (ImageView) findViewById(R.id.state_iv);// 审批通过或者不通过
		accession_comment_et = (EditText) findViewById(R.id.accession_comment_et);
		chief_accession_pass_ll = (LinearLayout) findViewById(R.id.chief_accession_pass_ll);
		chief_accession_notpass_ll = (LinearLayout) findViewById(R.id.chief_accession_notpass_ll);
		// Approve requires a non-empty comment, since the comment text is sent together with the
		// status.
		chief_accession_pass_ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (!TextUtils.isEmpty(accessionId)) {
					if (TextUtils
							.isEmpty(accession_comment_et.getText().toString())) {
						Toast.makeText(AccessionDetailActivity.this, "请填写审批意见",
								Toast.LENGTH_SHORT).show();
						return;
					} else {
						userLog = new UserLog(
								"510032",
								"点同意试用期报告",
								cta.sharedPreferences.getString(
										cta.LOGIN_USER_ID, ""),
								cta.sharedPreferences.getString(
										cta.LOGIN_USER_USERNAME, ""),
								DateUtil.getCurrentDateTime(),
								DateUtil.getCurrentDateTime(), "1", null, null,
								"4");
						// The log entry is saved before the request starts, so it is recorded even
						// if the commit later fails.
						userLogDao.saveUserLog(userLog);
						new CommitAccessionDetailTask("2", accessionId)
								.execute();
					}
				}
			}
		});

		// Reject mirrors approve except for the log values and status "3".
		chief_accession_notpass_ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (!TextUtils.isEmpty(accessionId)) {
					if (TextUtils
							.isEmpty(accession_comment_et.getText().toString())) {
						Toast.makeText(AccessionDetailActivity.this, "请填写审批意见",
								Toast.LENGTH_SHORT).show();
						return;
					} else {
						userLog = new UserLog(
								"510033",
								"点驳回拒绝试用期报告",
								cta.sharedPreferences.getString(
										cta.LOGIN_USER_ID, ""),
								cta.sharedPreferences.getString(
										cta.LOGIN_USER_USERNAME, ""),
								DateUtil.getCurrentDateTime(),
								DateUtil.getCurrentDateTime(), "1", null, null,
								"4");
						userLogDao.saveUserLog(userLog);
						new CommitAccessionDetailTask("3", accessionId)
								.execute();
					}
				}
			}
		});
		// 交接人姓名
		jiaojie_Name_tv = (TextView) findViewById(R.id.jiaojie_Name_tv);
		// 被审批人提交的书面内容
		content_et = (EditText) findViewById(R.id.content_et);

		// The grid is read-only here: tapping an item opens its document, and getView hides every
		// delete mark.
		show_gridview = (OCJGridView) findViewById(R.id.accession_attach_gridview);
		showdocadapter = new ImageDocAdapter(this);
		show_gridview.setAdapter(showdocadapter);
		show_gridview.setOnItemClickListener(docImageClickItem);
		// 离职申请 交接事项
		jiaojie_accession_ll = (LinearLayout) findViewById(R.id.jiaojie_accession_ll);
		// 审批人
		approvalName_tv = (TextView) findViewById(R.id.approvalName_tv);

		// 抄送
		chaosong_Name_tv = (TextView) findViewById(R.id.chaosong_Name_tv);
	}

	/**
	 * Clears the inherited title bar and sets a default title that the load task may later change
	 * to the resignation title.
	 */
	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();

		textView_title = (TextView) findViewById(R.id.title_maintitle);

		textView_title.setText("试用期报告");

		Button backBtn = addLeftButton();
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	/**
	 * Shows tv_finish with the text "发布" and appends it to the right title container.
	 */
	@Override
	public TextView addRightButton() {
		tv_finish.setVisibility(View.VISIBLE);
		tv_finish.setText("发布");
		rightTitle.addView(tv_finish);
		return tv_finish;
	}

	/**
	 * Builds a back button sized from the return_btn_selector drawable; only the left padding is
	 * converted from 10 dip, the other three padding values are raw pixels.
	 */
	@Override
	public Button addLeftButton() {
		Button leftbutton = new Button(this);
		setImageByOriginalSize(leftbutton, R.drawable.return_btn_selector,
				leftTitle);
		leftTitle.setPadding(DimenUtil.dip(this, 10.0F), 4, 10, 4);
		leftTitle.addView(leftbutton);
		leftbutton.setGravity(Gravity.LEFT);
		return leftbutton;
	}

	/**
	 * Notifies the adapter after each photo, so a batch of n images triggers n refreshes.
	 */
	private void addDocImage(LoadedImage... value) {
		for (LoadedImage photo : value) {
			showdocadapter.addPhoto(photo);
			showdocadapter.notifyDataSetChanged();
		}
	}

	// 打开文件监听器
	private AdapterView.OnItemClickListener docImageClickItem = new AdapterView.OnItemClickListener() {

		public void onItemClick(final AdapterView<?> parent, final View view,
				int position, long id) {
			// Equivalent to position < docList.size(); because docList and the adapter are filled
			// in the same loop, position 0 is the first fileList entry in both.
			if (position + 1 <= docList.size()) {

				final TaskDoc td = docList.get(position);

				String userId = cta.sharedPreferences.getString(
						cta.LOGIN_USER_ID, "");

				// Which branch runs depends only on docId; entries built by the load task take it
				// from each file's "fileId".
				if (td.getDocId() != null) {
					// 加载远程文件
					new LoadtaskdocTask(AccessionDetailActivity.this, td,
							userId).execute();
				} else {
					// 文件已存在
					Util.openFile(AccessionDetailActivity.this, td.getFile());
				}

			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Fetches one record's detail; the constructor argument is the record id, sent as "objectId",
	 * while "id" carries the logged-in user.
	 */
	class LoadAccessiondetailTask extends AsyncTask<Void, Void, JSONObject> {
		private String objectid_var;

		public LoadAccessiondetailTask(String userid) {
			objectid_var = userid;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog survives across loads; only its text is reset before it is shown.
			if (waitDlg == null) {
				waitDlg = new WaitDialog(AccessionDetailActivity.this);
				waitDlg.setStyle(1);
			}

			waitDlg.setText("正在加载数据");
			waitDlg.show();
		}

		@Override
		protected JSONObject doInBackground(Void... params) {

			JSONObject signjson = null;

			// Request signing: "timestamp" is Base64 of today's date as eight yyyyMMdd digits, and
			// "sign" is Base64 of the string Util.md5 returns for "server" followed by those same
			// digits, so both values change once per day in the device's time zone.
			SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd");
			String formatTimestamp = s.format(new java.util.Date());
			String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp
					.getBytes());
			String sign_start = "server" + formatTimestamp;
			String signMd5 = Util.md5(sign_start);
			String signBase64 = Base64Utils.encode(signMd5.getBytes());

			String userID = cta.sharedPreferences.getString(
					cta.LOGIN_USER_ID, "");

			// With no logged-in user no request is sent and null is returned, which onPostExecute
			// reports as a load failure.
			if (TextUtils.isEmpty(userID))
				return signjson;
			JSONObject paramJson = new JSONObject();
			try {
				paramJson.put("timestamp", formatTimestamp_base64);
				paramJson.put("sign", signBase64);
				paramJson.put("service_Type", "EmploymentSearchService");
				paramJson.put("service_Method", "probationDetail");

				paramJson.put("id", userID);
				paramJson.put("objectId", objectid_var);
				// Any network or parse failure is only printed, leaving signjson null.
				try {
					signjson = new JSONObject(
							ReqServer
									._postJson(
											"http://server.example:12544",
											paramJson));
				} catch (Exception e) {
					e.printStackTrace();
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

			return signjson;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (waitDlg != null && waitDlg.isShowing()) {
				waitDlg.close();
			}

			if (result != null) {
				try {
					// Only "result" equal to "0" fills the screen; any other value leaves it
					// unchanged and shows no message.
					if (result.getString("result").equals("0")) {
						String tempString = "尊敬的领导:\n";
						content_et.setText(tempString
								+ result.getString("content"));
						approvalName_tv.setText(result.getString("auditName"));
						chaosong_Name_tv.setText(result.getString("hrName"));
						accession_comment_et.setText(result
								.getString("comment"));
						// Reused if already present, so a repeated load overwrites the same
						// object.
						if (accessionSummary == null)
							accessionSummary = new AccessionSummary();

						// A missing createTime is tolerated: the local time in yyyy-MM-dd HH:mm:ss
						// form is used instead.
						try {
							final String createTime = result
									.getString("createTime");
							accessionSummary
									.setSummaryCommitDate(createTime);
						} catch (JSONException e) {
							java.util.Date date_now = new java.util.Date();
							java.text.DateFormat df = new java.text.SimpleDateFormat(
									"yyyy-MM-dd HH:mm:ss");
							accessionSummary.setSummaryCommitDate(df.format(date_now));
						}
						accessionSummary.setSummaryContent(result.getString("content"));
						accessionSummary.setSummaryId(objectid_var);
						accessionSummary.setSummaryName(result.getString("title"));
						accessionSummary.setSummaryState(result.getString("status"));//  status状态2 通过 3 不通过
						accessionSummary.setType(result.getString("type"));// 类型 2离职申请
						// Decided statuses "2" and "3" show the matching stamp, hide the action
						// panel and lock the comment; any other status is treated as pending.
						if (result.getString("status").equals("2")) {// 通过
							state_iv.setVisibility(View.VISIBLE);
							state_iv.setImageResource(R.drawable.accession_agree);
							chief_accession_state_ll.setVisibility(View.GONE);
							accession_comment_et.setEnabled(false);
						} else if (result.getString("status").equals("3")) {// 不通过
							state_iv.setVisibility(View.VISIBLE);
							state_iv.setImageResource(R.drawable.accession_reject);
							chief_accession_state_ll.setVisibility(View.GONE);
							accession_comment_et.setEnabled(false);
						} else {
							// 判断手机登陆者是否是审批 ，如果不是则不能审批
							if (result.getString("auditId").equals(
									cta.sharedPreferences
											.getString(
													cta.LOGIN_USER_ID,
													""))) {
								// 显示取消或者确认
								chief_accession_state_ll
										.setVisibility(View.VISIBLE);
								accession_comment_et
										.setEnabled(true);
							}
							// In the pending case the stamp is hidden; the panel and comment field
							// are changed only for the approver, so for anyone else they keep
							// whatever state the layout gives them.
							state_iv.setVisibility(View.GONE);
						}
						// The handover name is overwritten only with a non-empty value; a missing
						// key still throws.
						if(!TextUtils.isEmpty(result.getString("receiverName"))){
							jiaojie_Name_tv.setText(result.getString("receiverName"));
						}
						
						// Type "2" also reveals the handover section; for other types the
						// section's visibility is left unchanged.
						if(result.getString("type").equals("2")){// 离职申请
							jiaojie_accession_ll.setVisibility(View.VISIBLE);
							textView_title.setText("离职申请");
						}
						else{
							textView_title.setText("试用期报告");
						}
						// 文件
						JSONArray docJsonArray = result
								.getJSONArray("fileList");
						// Each file object must carry all seven keys read below, or the loop stops
						// at that entry and the failure toast is shown.
						List<JSONObject> docJsonList = JsonRpcUtils
								.resolveJsonArray(docJsonArray);
						docList = new ArrayList<TaskDoc>();
						for (JSONObject doc : docJsonList) {
							final String docId = doc.getString("fileId");
							final String docName = doc.getString("filename");
							final String fileType = doc.getString("fileType");
							final String createTimedoc = doc
									.getString("createTime");
							final String username = doc.getString("username");
							final String sizeNum = doc.getString("sizeNum");
							final String docUserId = doc.getString("userId");

							TaskDoc doc1 = new TaskDoc();
							doc1.setDocUserId(docUserId);
							doc1.setDocId(docId);
							doc1.setDocName(docName);
							doc1.setFile_Type(fileType);
							doc1.setSizeNum(sizeNum);
							doc1.setCreateTime(createTimedoc);

							// The adapter entry is keyed by file name, which also picks its icon
							// in getView.
							LoadedImage image = new LoadedImage(
									docName);
							image.setUsername(username);
							image.setCreatetime(createTimedoc);
							image.setFileType(fileType);
							image.setSizeNum(sizeNum);
							image.setFileUserId(docUserId);
							addDocImage(image);
							docList.add(doc1);
						}
					}
				} catch (JSONException e) {
					// Reached when any required key is missing, including inside the file loop;
					// fields and files set before that point stay on screen.
					Toast.makeText(	AccessionDetailActivity.this,	
					"加载个人信息失败", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(	AccessionDetailActivity.this,
						"加载个人信息失败", Toast.LENGTH_SHORT).show();
			}

		}

	}

	// 提交审批结果
	class CommitAccessionDetailTask extends AsyncTask<Void, Void, JSONObject> {

		private String objectId;
		private String status;

		/**
		 * status is "2" to approve or "3" to reject, as passed by the two click handlers; objectId
		 * is the record id.
		 */
		public CommitAccessionDetailTask(String status_var, String objectId_var) {
			status = status_var;
			objectId = objectId_var;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(Void... params) {

			JSONObject signjson = null;

			SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd");
			String formatTimestamp = s.format(new java.util.Date());
			String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp
					.getBytes());
			String sign_start = "server" + formatTimestamp;
			String signMd5 = Util.md5(sign_start);
			String signBase64 = Base64Utils.encode(signMd5.getBytes());

			// Uses the same daily timestamp and sign as the load task.
			String userID = cta.sharedPreferences.getString(
					cta.LOGIN_USER_ID, "");

			if (TextUtils.isEmpty(userID))
				return signjson;
			JSONObject paramJson = new JSONObject();
			try {
				paramJson.put("timestamp", formatTimestamp_base64);
				paramJson.put("sign", signBase64);
				paramJson.put("service_Type", "EmploymentService");
				paramJson.put("service_Method", "status");
				paramJson.put("objectId", objectId);
				paramJson.put("id", userID);
				// The comment is read from the field when the request is built, so it is the text
				// present at that moment.
				paramJson.put("comment", accession_comment_et.getText().toString());
				paramJson.put("status", status);// status状态2 通过 3 不通过
				try {
					signjson = new JSONObject(
							ReqServer
									._postJson(
											"http://server.example:12544",
											paramJson));
				} catch (Exception e) {
					e.printStackTrace();
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

			return signjson;
		}

		/**
		 * On a null result or a non-"0" result nothing is shown and the screen stays open; a
		 * JSONException is ignored.
		 */
		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			try {
				if (result != null && result.getString("result").equals("0")) {
					if(status.equals("2")){
						Toast.makeText(AccessionDetailActivity.this, "申请通过", Toast.LENGTH_SHORT)
						.show();	
					}
					else if(status.equals("3")){
						Toast.makeText(AccessionDetailActivity.this, "申请驳回", Toast.LENGTH_SHORT)
						.show();
					}
					Intent intent = new Intent();
					// The summary's state is set to the submitted status so the returned summary
					// reflects the decision.
					if(accessionSummary!=null){
						accessionSummary.setSummaryState(status);
						intent.putExtra("accessionSummary", accessionSummary);
						// 没有提交日期时取本地当前时间
						if(accessionSummary.getSummaryCommitDate()==null){
							final java.util.Date date_now = new java.util.Date();
							final java.text.DateFormat df = new java.text.SimpleDateFormat(
									"yyyy-MM-dd HH:mm:ss");
							accessionSummary.setSummaryCommitDate(df.format(date_now));
						}
					}
					// RESULT_OK is set even when no summary exists, in which case the intent has
					// no extras.
					setResult(RESULT_OK, intent);
					finish();
				}
			} catch (JSONException e) {
			}
		}
	}

	// 展示资料列表
	class ImageDocAdapter extends BaseAdapter {
		/**
		 * Display entries in grid order; they are removed only through clearData.
		 */
		private ArrayList<LoadedImage> photos = new ArrayList<LoadedImage>();

		private Context mContext;

		public ImageDocAdapter(Context c) {
			this.mContext = c;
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
		 * Reuses convertView through a ViewHolder tag, then rebinds every field, since a recycled
		 * view still holds another entry's values.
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
			// The delete mark is hidden on every bind, so a recycled view never shows it.
			holder.deleteView.setVisibility(View.GONE);
			holder.show_photo.setScaleType(ImageView.ScaleType.CENTER);

			LoadedImage loadImage = (LoadedImage) getItem(position);
			holder.task_file_tv.setText(loadImage.getFileName());
			holder.task_file_createday.setText(loadImage.getCreatetime());
			holder.task_file_from_user.setText(loadImage.getUsername());
			final String filename = loadImage.getFileName();

			// The icon is chosen by filename ending, tested in a fixed order: fileEndingImage,
			// Audio, Text, Pdf, Word, Excel, then Ppt; the first matching array wins, and an
			// unmatched name gets the default icon.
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
			} else if (Util.checkEndsWithInStringArray(filename, getResources()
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
		
		/**
		 * Cached child views of one grid cell, stored as that cell's tag.
		 */
		public class ViewHolder {
			public ImageView deleteView;

			public ImageView show_photo;

			public TextView task_file_tv;

			public TextView task_file_createday;

			public TextView task_file_from_user;
		}
	}
}
