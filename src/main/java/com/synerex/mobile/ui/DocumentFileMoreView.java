/*
 * Shows a full-screen popup of actions for one document file and runs the action the user picks.
 * The constructor reads the logged-in user id, inflates the menu and calls init. init shows or
 * hides entries based on the host activity's class and on whether the file's user id matches the
 * logged-in one. The single click listener dismisses the popup and usually writes a user log entry
 * through the DAO. It then opens another activity, shows a dialog or starts one of the three inner
 * AsyncTasks. Each task posts a signed JSON request on a background thread, then on the UI thread
 * reports the outcome and refreshes the host screen by casting the activity to its concrete class.
 */
package com.synerex.mobile.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.synerex.mobile.AppContext;
import com.synerex.mobile.R;
import com.synerex.mobile.db.UserLogDao;
import com.synerex.mobile.entity.MessageFile;
import com.synerex.mobile.entity.UserLog;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.task.SharePersonaldocTask;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.DateUtil;
import com.synerex.mobile.util.Util;
import com.synerex.mobile.view.ConfirmDialog;
import com.synerex.mobile.view.ConfirmDialog.ClickListenerInterface;
import com.synerex.mobile.view.NewEditDialog;
import com.synerex.mobile.view.NewEditDialog.RightListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Needs an Activity host rather than a plain Context, because results come back through
 * startActivityForResult and several branches read public fields of specific activity classes.
 */
public class DocumentFileMoreView extends PopupWindow {
	/**
	 * Root of the inflated layout; init looks up every entry from it, and its touch listener
	 * handles taps outside the menu.
	 */
	private View parent;
	private LinearLayout doc_file_more_layout;
	/**
	 * Public so the host can adjust these entries after construction; init attaches fileClick to
	 * each one.
	 */
	public TextView doc_file_more_rename, doc_file_more_mark,doc_file_more_collect;
	private TextView doc_file_delete;
	public TextView doc_file_more_history, doc_file_more_qrcode;
	public TextView doc_file_more_shared,doc_file_more_moved,doc_file_more_shareTo;
	public TextView doc_file_more_cancel;
	/**
	 * Host activity; its concrete class decides which entries show and which screen is refreshed
	 * after a rename or delete.
	 */
	private Activity context;
	/**
	 * Request code for startActivityForResult when picking contacts to share with; the values 25
	 * and 27 also make the history entry visible.
	 */
	private int type;
	/**
	 * File the menu acts on; its owner id, file id, name and type feed every action.
	 */
	private MessageFile mf;
	/**
	 * List owned by the caller and shared by reference; a successful delete removes the file from
	 * it and hands it back to the host's adapter.
	 */
	private List<MessageFile> filelist;
    private AppContext cta;
    /**
     * Logged-in user id, read once at construction. It is compared with the file's owner to choose
     * between share and save-to-personal, and is sent as the id in rename requests.
     */
    private String userId;
    /**
     * Request code used only when launching the folder picker for a move.
     */
    private int fileMovetype;
    /**
     * Set in the move case from the host's current folder, or to an empty string for hosts without
     * one, and passed as an extra to the picker.
     */
    String fileFolderId;
	UserLogDao userLogDao;
	/**
	 * Scratch field: each action overwrites it with a fresh log entry just before saving it, so it
	 * carries no state from one action to the next.
	 */
	UserLog userLog = null;
	
	/**
	 * Stores the arguments before init runs, because init reads mf, type and context.
	 */
	public DocumentFileMoreView(Activity context,MessageFile mf,int type,int fileMovetype,final List<MessageFile> filelist) {
		super(context);
		this.context = context;
		this.filelist = filelist;
		cta = (AppContext) this.context.getApplicationContext();
		userId = cta.sharedPreferences.getString(cta.LOGIN_USER_ID, "");
		userLogDao=cta.getUserLogDao(context);
		this.mf = mf;
		this.type = type;
		this.fileMovetype = fileMovetype;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, so the popup's own width and height settings govern its size.
		parent = inflater.inflate(R.layout.document_file_more_view, null);
		this.setContentView(parent);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.MATCH_PARENT);
		this.setFocusable(true);
		// Drawn behind the whole full-screen popup, so it covers the screen around the menu.
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		this.setBackgroundDrawable(dw);
		this.setOutsideTouchable(true);
		// init must run last, after parent is inflated and mf, type and context are stored, since
		// it looks up views and branches on all three.
		init();
	}

	/**
	 * Looks up each entry, attaches fileClick and sets visibility plus the label of the shared
	 * entry. These branches mirror the ones in fileClick's shared case, so the label shown always
	 * matches the action taken; a change to one needs the same change in the other.
	 */
	public void init() {
		doc_file_more_rename = (TextView) parent.findViewById(R.id.doc_file_more_rename);
		doc_file_more_rename.setOnClickListener(fileClick);
		doc_file_delete = (TextView) parent.findViewById(R.id.doc_file_delete);
		doc_file_more_mark = (TextView) parent.findViewById(R.id.doc_file_more_mark);
		doc_file_more_mark.setOnClickListener(fileClick);
		doc_file_more_collect = (TextView) parent.findViewById(R.id.doc_file_more_collect);
		doc_file_more_collect.setOnClickListener(fileClick);
		doc_file_delete.setOnClickListener(fileClick);
		doc_file_more_history = (TextView) parent.findViewById(R.id.doc_file_more_history);
		doc_file_more_history.setOnClickListener(fileClick);
		doc_file_more_qrcode = (TextView) parent.findViewById(R.id.doc_file_more_qrcode);
		doc_file_more_qrcode.setOnClickListener(fileClick);
		doc_file_more_shared = (TextView) parent.findViewById(R.id.doc_file_more_shared);
		doc_file_more_moved = (TextView) parent.findViewById(R.id.doc_file_more_moved);
		doc_file_more_moved.setOnClickListener(fileClick);
		doc_file_more_shareTo = (TextView) parent.findViewById(R.id.doc_file_more_shareTo);
		doc_file_more_shareTo.setOnClickListener(fileClick);
		// Share-to starts visible only for DocumentPersonActivity; later branches can hide it
		// again for files the user does not own.
		if(context instanceof DocumentPersonActivity){
			doc_file_more_shareTo.setVisibility(View.VISIBLE);
		}else{
			doc_file_more_shareTo.setVisibility(View.GONE);
		}
		if(context instanceof DocumentFolderActivity){
			// With from equal to "1", owner actions show whatever the file's user id is; any other
			// value falls back to the ownership check.
			if("1".equals(((DocumentFolderActivity)context).from)){
				doc_file_more_shared.setText(context.getResources().getString(R.string.re_shared));
				doc_file_delete.setVisibility(View.VISIBLE);
				doc_file_more_moved.setVisibility(View.VISIBLE);
			}else{
				// A null owner id counts as not owned, so rename, move, delete and share-to are
				// hidden and the entry gets the save-to-personal label.
				if(mf.getUserId()!=null&& mf.getUserId().equals(userId)){
					doc_file_more_shared.setText(context.getResources().getString(R.string.re_shared));
					doc_file_delete.setVisibility(View.VISIBLE);
					doc_file_more_moved.setVisibility(View.VISIBLE);
				}else{
					doc_file_more_shareTo.setVisibility(View.GONE);
					doc_file_more_moved.setVisibility(View.GONE);
					doc_file_more_rename.setVisibility(View.GONE);
					doc_file_delete.setVisibility(View.GONE);
					doc_file_more_shared.setText(context.getResources().getString(R.string.re_persondocument));
				}
			}
		}else if(context instanceof DocumentMeetingChildActivity||context instanceof DocumentTaskFileActivity){
			// Meeting and task file screens never offer editing actions, whoever owns the file;
			// here the shared entry always saves to the personal library.
			doc_file_more_shareTo.setVisibility(View.GONE);
			doc_file_more_moved.setVisibility(View.GONE);
			doc_file_more_rename.setVisibility(View.GONE);
			doc_file_delete.setVisibility(View.GONE);
			doc_file_more_shared.setText(context.getResources().getString(R.string.re_persondocument));
		}else{
			// On other hosts an owned file gets share, move and delete, except in
			// DocumentTaskChildActivity, where it is treated like someone else's file apart from
			// share-to.
			if(mf.getUserId()!=null&&mf.getUserId().equals(userId)){
				if(context instanceof DocumentTaskChildActivity){
					doc_file_more_moved.setVisibility(View.GONE);
					doc_file_more_rename.setVisibility(View.GONE);
					doc_file_delete.setVisibility(View.GONE);
					doc_file_more_shared.setText(context.getResources().getString(R.string.re_persondocument));
				}else{
					doc_file_more_shared.setText(context.getResources().getString(R.string.re_shared));
					doc_file_delete.setVisibility(View.VISIBLE);
					doc_file_more_moved.setVisibility(View.VISIBLE);
				}
			}else{
				doc_file_more_shareTo.setVisibility(View.GONE);
				doc_file_more_moved.setVisibility(View.GONE);
				doc_file_more_rename.setVisibility(View.GONE);
				doc_file_delete.setVisibility(View.GONE);
				doc_file_more_shared.setText(context.getResources().getString(R.string.re_persondocument));
			}
		}
		doc_file_more_shared.setOnClickListener(fileClick);
		doc_file_more_cancel = (TextView) parent
				.findViewById(R.id.doc_file_more_cancel);
		doc_file_more_cancel.setOnClickListener(fileClick);
		doc_file_more_layout = (LinearLayout) parent
				.findViewById(R.id.doc_file_more_layout);
		// Only these two values change visibility; 25 also forces the shared entry visible, and
		// any other value keeps the layout's defaults.
		if (type == 25) {
			this.doc_file_more_history.setVisibility(View.VISIBLE);
			this.doc_file_more_shared.setVisibility(View.VISIBLE);
		} else if (type == 27) {
			this.doc_file_more_history.setVisibility(View.VISIBLE);
		} 
		// The popup fills the screen, so taps on the dimmed area land on parent. This closes the
		// popup when a finger lifts outside the menu layout's rectangle. Example: with left 40 and
		// width 400, an up at x 20 or x 450 dismisses, while x 200 dismisses only if y is out of
		// range.
		parent.setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				int x = (int) event.getX();
				int y = (int) event.getY();
				int top = doc_file_more_layout.getTop();
				int left = doc_file_more_layout.getLeft();
				int width = doc_file_more_layout.getWidth();
				int height = doc_file_more_layout.getHeight();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (x < left || x > left + width) {
						dismiss();
					}
					if (y < top || y > top + height) {
						dismiss();
					}
				}
				// Returns true for every event, so the rest of the touch sequence, including
				// ACTION_UP, keeps coming to this listener.
				return true;
			}
		});
	}
	/**
	 * Picks the action by view id; ids not listed fall to the default case and do nothing beyond
	 * closing the menu.
	 */
	private OnClickListener fileClick = new OnClickListener() {
		public void onClick(View v) {
			// Closes the menu first, so the dialogs and activities opened below appear without it
			// on top.
			if (DocumentFileMoreView.this.isShowing()) {
				DocumentFileMoreView.this.dismiss();
			}
			switch (v.getId()) {
			case R.id.doc_file_more_qrcode://二维码
				final Intent intenterweima = new Intent();
				intenterweima.putExtra("fileId",mf.getFileId());
				intenterweima.setClass(context,ErweimaDocActivity.class);
				context.startActivity(intenterweima);
				break;
			case R.id.doc_file_more_rename://重命名
				
		    // Input is capped at 15 characters; the current name is set only as a hint, so the
		    // field starts empty.
		    final NewEditDialog editDialog = new NewEditDialog(context);
			editDialog.setMaxInputLenth(15);
			editDialog.setTitle("请输入新的文件名称");
			editDialog.setToastText("文件名称不能为空");
			editDialog.setHint(mf.getFilename());
			editDialog.setRightListener(new RightListener() {
				@Override
				public void OnRightClickListener(String content) {
					// Reads the edit field rather than the callback argument. Trimming and
					// removing every space turns " my doc " into "mydoc"; input of only spaces
					// ends up empty and nothing is sent.
					String filename = editDialog.getEditContent().trim().replace(" ", "");
					String type = mf.getFileType();
					if (!TextUtils.isEmpty(filename)) {
						// The file type is appended with no separator, so the user types only the
						// base name; for example "mydoc" with a type of ".pdf" becomes
						// "mydoc.pdf".
						filename = filename + type;
						// The attempt is logged with status "1" before the request; FileRename
						// adds a second entry with status "0" if it fails.
						userLog = new UserLog("711057",
								"重命名",
								cta.sharedPreferences.getString(cta.LOGIN_USER_ID,""),
								cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME,""),
								DateUtil.getCurrentDateTime(),
								DateUtil.getCurrentDateTime(), "1", null,
								null, "4");
						userLogDao.saveUserLog(userLog);
						new FileRename(mf.getFileId(),filename).execute();
					}
				}
			});
			editDialog.show();
		    break;	
			// Logs the view, then passes the whole MessageFile as an extra, which requires it to
			// be Parcelable or Serializable.
			case R.id.doc_file_more_history:
				userLog = new UserLog("711055",
						"属性查看详情",
						cta.sharedPreferences.getString(cta.LOGIN_USER_ID,""),
						cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME,""),
						DateUtil.getCurrentDateTime(),
						DateUtil.getCurrentDateTime(), "1", null,
						null, "4");
				userLogDao.saveUserLog(userLog);
				Intent intent = new Intent(context,DocumentHistoryActivity.class);
				intent.putExtra("message_file", mf);
				context.startActivity(intent);
				break;
			// Repeats init's host and ownership branches, so whichever label init set, the
			// matching action runs: the contact picker for sharing, or MoveFileToDoc to copy the
			// file into the personal library.
			case R.id.doc_file_more_shared://共享\再次存至个人文库
				if(context instanceof DocumentFolderActivity){
					if("1".equals(((DocumentFolderActivity)context).from)){
						userLog = new UserLog("711062",
								"共享给他人",
								cta.sharedPreferences.getString(cta.LOGIN_USER_ID,""),
								cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME,""),
								DateUtil.getCurrentDateTime(),
								DateUtil.getCurrentDateTime(), "1", null,
								null, "4");
						userLogDao.saveUserLog(userLog);
						Intent intent1 = new Intent(context,NewSelectContactActivity.class);
						Bundle databundle1=new Bundle();
						databundle1.putString("whichSelect","takepart");
						databundle1.putString("dojob", "chat");
						intent1.putExtras(databundle1);
						// The picker's result returns to the host activity with request code type,
						// and the host carries out the share.
						context.startActivityForResult(intent1,type);
					}else{
					if(mf.getUserId()!=null&&mf.getUserId().equals(userId)){
						userLog = new UserLog("711062",
								"共享给他人",
								cta.sharedPreferences.getString(cta.LOGIN_USER_ID,""),
								cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME,""),
								DateUtil.getCurrentDateTime(),
								DateUtil.getCurrentDateTime(), "1", null,
								null, "4");
						userLogDao.saveUserLog(userLog);
						Intent intent1 = new Intent(context,NewSelectContactActivity.class);
						Bundle databundle1=new Bundle();
						databundle1.putString("whichSelect","takepart");
						databundle1.putString("dojob", "chat");
						intent1.putExtras(databundle1);
						context.startActivityForResult(intent1,type);
					}else{
						userLog = new UserLog("711056",
								"转存至个人文库",
								cta.sharedPreferences.getString(cta.LOGIN_USER_ID,""),
								cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME,""),
								DateUtil.getCurrentDateTime(),
								DateUtil.getCurrentDateTime(), "1", null,
								null, "4");
						userLogDao.saveUserLog(userLog);
						new MoveFileToDoc(mf.getFileId(),userId).execute();
					}
					}
				}else if(context instanceof DocumentMeetingChildActivity||context instanceof DocumentTaskFileActivity){
					// Save-to-personal with no ownership check, matching init's label for these
					// hosts.
					userLog = new UserLog("711056",
							"转存至个人文库",
							cta.sharedPreferences.getString(cta.LOGIN_USER_ID,""),
							cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME,""),
							DateUtil.getCurrentDateTime(),
							DateUtil.getCurrentDateTime(), "1", null,
							null, "4");
					userLogDao.saveUserLog(userLog);
					new MoveFileToDoc(mf.getFileId(),userId).execute();
				}else{
					// A null owner id takes the else branch and saves to the personal library.
					if(mf.getUserId()!=null&&mf.getUserId().equals(userId)){
						if(context instanceof DocumentTaskChildActivity){
							userLog = new UserLog("711056",
									"转存至个人文库",
									cta.sharedPreferences.getString(cta.LOGIN_USER_ID,""),
									cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME,""),
									DateUtil.getCurrentDateTime(),
									DateUtil.getCurrentDateTime(), "1", null,
									null, "4");
							userLogDao.saveUserLog(userLog);
							new MoveFileToDoc(mf.getFileId(),userId).execute();
						}else{
							userLog = new UserLog("711062",
									"共享给他人",
									cta.sharedPreferences.getString(cta.LOGIN_USER_ID,""),
									cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME,""),
									DateUtil.getCurrentDateTime(),
									DateUtil.getCurrentDateTime(), "1", null,
									null, "4");
							userLogDao.saveUserLog(userLog);
							Intent intent1 = new Intent(context,NewSelectContactActivity.class);
							Bundle databundle1=new Bundle();
							databundle1.putString("whichSelect","takepart");
							databundle1.putString("dojob", "chat");
							intent1.putExtras(databundle1);
							context.startActivityForResult(intent1,type);
						}		
					}else{
						userLog = new UserLog("711056",
								"转存至个人文库",
								cta.sharedPreferences.getString(cta.LOGIN_USER_ID,""),
								cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME,""),
								DateUtil.getCurrentDateTime(),
								DateUtil.getCurrentDateTime(), "1", null,
								null, "4");
						userLogDao.saveUserLog(userLog);
						new MoveFileToDoc(mf.getFileId(),userId).execute();
					}	
				}
				break;	
			// Logged before any screen opens, even when no picker ends up launched.
			case R.id.doc_file_more_moved://移动
				userLog = new UserLog("711063",
						"点转移",
						cta.sharedPreferences.getString(cta.LOGIN_USER_ID,""),
						cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME,""),
						DateUtil.getCurrentDateTime(),
						DateUtil.getCurrentDateTime(), "1", null,
						null, "4");
				userLogDao.saveUserLog(userLog);
				// Starts with no component; only branches that call setClass give it one.
				Intent intent_moved = new Intent();
				// Each host supplies its current folder id and the matching picker: personal
				// folders for DocumentPersonActivity or from "1", department folders for
				// DocumentTrainActivity or from "2".
				if(context instanceof DocumentPersonActivity){
					DocumentPersonActivity dpa = (DocumentPersonActivity)context;
					fileFolderId = dpa.fileFolderId;
					intent_moved.setClass(context, DocumentFolderSelectActivity.class);
				}else if(context instanceof DocumentTrainActivity){
					DocumentTrainActivity dta = (DocumentTrainActivity)context;
					fileFolderId = dta.departFolderId;
					intent_moved.setClass(context, DocumentDepartFolderSelectActivity.class);
				}else if(context instanceof DocumentFolderActivity){
					DocumentFolderActivity dfa = (DocumentFolderActivity)context;
					fileFolderId = dfa.fileFolderId;
					if(dfa.from!=null&&dfa.from.equals("1")){
						intent_moved.setClass(context, DocumentFolderSelectActivity.class);
					}else if(dfa.from!=null&&dfa.from.equals("2")){
						intent_moved.setClass(context, DocumentDepartFolderSelectActivity.class);
					}
				}else{
					// Other hosts get an empty folder id and no picker class.
					fileFolderId = "";
				}
				Bundle databundle=new Bundle();
				databundle.putString("fileFolderId",fileFolderId);
				databundle.putString("fileId",mf.getFileId());
				intent_moved.putExtras(databundle);
				// With no component nothing is launched, so the move does nothing for other hosts
				// or for a DocumentFolderActivity whose from is neither "1" nor "2".
				if(intent_moved.getComponent()!=null){
					context.startActivityForResult(intent_moved, fileMovetype);
				}
				break;
			case R.id.doc_file_more_shareTo://共享到
				// Share-to hands the file id and name to SharePersonaldocTask and writes no log
				// entry.
				new SharePersonaldocTask(context,mf.getFileId(),mf.getFilename()).execute();
				break;
			case R.id.doc_file_delete://删除
				// Delete runs only after confirmation; cancel closes the dialog without any
				// request.
				final ConfirmDialog confirmDialog = new ConfirmDialog(context, "提示", "确定要删除该文档吗", "确认", "取消");
				confirmDialog.show();
				confirmDialog.setClicklistener(new ConfirmDialog.ClickListenerInterface() {
					public void doConfirm() {
						userLog = new UserLog("711064",
								"删除文件",
								cta.sharedPreferences.getString(cta.LOGIN_USER_ID,""),
								cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME,""),
								DateUtil.getCurrentDateTime(),
								DateUtil.getCurrentDateTime(), "1", null,
								null, "4");
						userLogDao.saveUserLog(userLog);
						// The MessageFile itself is passed so the task can remove that object from
						// filelist on success.
						new DeleteDocumentDoc(mf.getFileId(),mf).execute();
						confirmDialog.dismiss();
					}
					public void doCancel() {
						confirmDialog.cancel();
					}
				});
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Renames a file on the server; created on the UI thread, it posts in doInBackground and
	 * reports in onPostExecute.
	 */
	class FileRename extends AsyncTask<Void, Void, JSONObject> {
	   private String fileId;
	   private String filename;
		public FileRename(final String fileId,String filename) {
			this.fileId = fileId;
			this.filename = filename;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		/**
		 * Builds the signed request. The timestamp field is the base64 of today's yyyyMMdd date,
		 * and sign is the base64 of the md5 string of "server" followed by that same date, so both
		 * depend only on the current day.
		 */
		@Override
		protected JSONObject doInBackground(Void... params) {
			SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd");
			String formatTimestamp = s.format(new Date());//获取当前系统日期
			String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());//将日期进行base64加密
			String sign_start = "server" + formatTimestamp;//拼接加密字段
			String signMd5 = Util.md5(sign_start);//字段进行md5加密
			String signBase64 = Base64Utils.encode(signMd5.getBytes());//加密后的字段进行base64加密
			JSONObject paramJson = new JSONObject();
			try {
				paramJson.put("timestamp", formatTimestamp_base64);//加密时间
				paramJson.put("sign", signBase64);//加密字段
				paramJson.put("service_Type", "CFileService");//服务器命名空间
				paramJson.put("service_Method", "cfileRename");//服务器访问方法名
				// Sends the logged-in id read in the constructor, not the file owner's id.
				paramJson.put("id",  userId);//传人参数
				paramJson.put("fileId",  fileId);
				paramJson.put("name",  filename);
				paramJson.put("deviceType", "4");
				try {
					// Any exception from the post or from parsing its reply is caught here and
					// ends in the null return below.
					return new JSONObject(ReqServer._postJson("http://www.docserver.example:12544", paramJson));
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}
		/**
		 * Runs on the UI thread. A result of "0" shows success and reloads the host list with
		 * getDatas(1,6); other values show nothing. A reply without a result key throws
		 * JSONException, which logs a failure with status "0"; a null reply logs and toasts a
		 * request error.
		 */
		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					if (result.getString("result").equals("0")) {
						Toast.makeText(context, "文档重命名成功", Toast.LENGTH_SHORT).show();
						// Hosts other than these four get the toast but no reload.
						if(context instanceof DocumentPersonActivity){
							((DocumentPersonActivity)context).getDatas(1,6);
						}else if(context instanceof DocumentShareActivity){
							((DocumentShareActivity)context).getDatas(1,6);
						}else if(context instanceof DocumentTrainActivity){
							((DocumentTrainActivity)context).getDatas(1,6);
						}else if(context instanceof DocumentFolderActivity){
							((DocumentFolderActivity)context).getDatas(1,6);
						}
					}
				} catch (JSONException e) {
					userLog = new UserLog("711057",
							"重命名",
							cta.sharedPreferences.getString(cta.LOGIN_USER_ID,""),
							cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME,""),
							DateUtil.getCurrentDateTime(),
							DateUtil.getCurrentDateTime(), "0", "文件重命名失败",
							"JSONException:"+e.getMessage(), "4");
					userLogDao.saveUserLog(userLog);
					Toast.makeText(context, "文件重命名失败", Toast.LENGTH_SHORT).show();
				}
			}else{
				userLog = new UserLog("711057",
						"重命名",
						cta.sharedPreferences.getString(cta.LOGIN_USER_ID,""),
						cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME,""),
						DateUtil.getCurrentDateTime(),
						DateUtil.getCurrentDateTime(), "0", "文件重命名失败",
						"请求参数出错", "4");
				userLogDao.saveUserLog(userLog);
				Toast.makeText(context, "请求参数出错", Toast.LENGTH_SHORT).show();
			}
		}
	}
	/**
	 * Deletes a file on the server and, on success, removes it from the shared list and refreshes
	 * the host's adapter.
	 */
	class DeleteDocumentDoc extends AsyncTask<Void, Void, JSONObject> {
		   private String fileId;
		   private MessageFile deleteFile;
		public DeleteDocumentDoc(final String fileId,MessageFile file) {
			this.fileId = fileId;
			this.deleteFile = file;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		/**
		 * Same signing as FileRename; the method is cfileDelete and the id is read again from
		 * preferences.
		 */
		@Override
		protected JSONObject doInBackground(Void... params) {
			SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd");
			String formatTimestamp = s.format(new Date());//获取当前系统日期
			String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());//将日期进行base64加密
			String sign_start = "server" + formatTimestamp;//拼接加密字段
			String signMd5 = Util.md5(sign_start);//字段进行md5加密
			String signBase64 = Base64Utils.encode(signMd5.getBytes());//加密后的字段进行base64加密
			JSONObject paramJson = new JSONObject();
			try {
				paramJson.put("timestamp", formatTimestamp_base64);//加密时间
				paramJson.put("sign", signBase64);//加密字段
				paramJson.put("service_Type", "CFileService");//服务器命名空间
				paramJson.put("service_Method", "cfileDelete");//服务器访问方法名
				paramJson.put("id", cta.sharedPreferences.getString(cta.LOGIN_USER_ID,""));//传人参数
				paramJson.put("fileId",  fileId);
				paramJson.put("deviceType", "4");
				try {
					return new JSONObject(ReqServer._postJson("http://www.docserver.example:12544", paramJson));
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
					// Only "0" changes the list; any other value leaves it as is and shows
					// nothing.
					if (result.getString("result").equals("0")) {
						Toast.makeText(context, "删除文档成功", Toast.LENGTH_SHORT).show();
						// The list is changed before the adapter is given it and notified, so the
						// redraw already lacks the deleted file.
						filelist.remove(deleteFile);
						if(context instanceof DocumentPersonActivity){
							DocumentPersonActivity dpa = (DocumentPersonActivity)context;
							// The adapter gets the same list reference back; hosts other than
							// these four get only the toast and the list removal.
							dpa.adapter.filelist = filelist;
							dpa.adapter.notifyDataSetChanged();
						}else if(context instanceof DocumentTrainActivity){
							DocumentTrainActivity dta = (DocumentTrainActivity)context;
							dta.adapter.filelist = filelist;
							dta.adapter.notifyDataSetChanged();
						}else if(context instanceof DocumentShareActivity){
							DocumentShareActivity dsa = (DocumentShareActivity)context;
							dsa.adapter.filelist = filelist;
							dsa.adapter.notifyDataSetChanged();
						}else if(context instanceof DocumentFolderActivity){
							DocumentFolderActivity dfa = (DocumentFolderActivity)context;
							dfa.adapter.filelist = filelist;
							dfa.adapter.notifyDataSetChanged();
						}
					}
				} catch (JSONException e) {
					// The log detail here is just "JSONException", without the exception message
					// that FileRename records.
					userLog = new UserLog("711064",
							"删除文件",
							cta.sharedPreferences.getString(cta.LOGIN_USER_ID,""),
							cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME,""),
							DateUtil.getCurrentDateTime(),
							DateUtil.getCurrentDateTime(), "0", "删除文件失败",
							"JSONException", "4");
					userLogDao.saveUserLog(userLog);
					Toast.makeText(context, "删除文档失败", Toast.LENGTH_SHORT).show();
				}
			}else{
				userLog = new UserLog("711064",
						"删除文件",
						cta.sharedPreferences.getString(cta.LOGIN_USER_ID,""),
						cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME,""),
						DateUtil.getCurrentDateTime(),
						DateUtil.getCurrentDateTime(), "0", "删除文件失败",
						"请求参数出错","4");
				userLogDao.saveUserLog(userLog);
				Toast.makeText(context, "请求参数出错", Toast.LENGTH_SHORT).show();
			}
		}
	}
	// 转存至个人文库
	class MoveFileToDoc extends AsyncTask<Void, Void, JSONObject>{

		private String fileId;
		/**
		 * Own copy of the id passed in; inside this task it hides the outer userId field.
		 */
		private String userId;
		private String newFileId;
		/**
		 * Every caller in fileClick passes the logged-in id.
		 */
		public MoveFileToDoc(String fileId,String userId) {
			this.fileId = fileId;
			this.userId = userId;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		/**
		 * Same day-based signing as the other tasks, with service method moveFileTomy and the id
		 * from the constructor.
		 */
		@Override
		protected JSONObject doInBackground(Void... params) {
			SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd");
			String formatTimestamp = s.format(new Date());//获取当前系统日期
			String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());//将日期进行base64加密
			String sign_start = "server" + formatTimestamp;//拼接加密字段
			String signMd5 = Util.md5(sign_start);//字段进行md5加密
			String signBase64 = Base64Utils.encode(signMd5.getBytes());//加密后的字段进行base64加密
			JSONObject paramJson = new JSONObject();
			try {
				paramJson.put("timestamp", formatTimestamp_base64);//加密时间
				paramJson.put("sign", signBase64);//加密字段
				paramJson.put("service_Type", "CFileService");//服务器命名空间
				paramJson.put("service_Method", "moveFileTomy");//服务器访问方法名
				paramJson.put("id", userId);//传人参数
				paramJson.put("fileId", fileId);
				paramJson.put("deviceType", "4");
				try {
					return new JSONObject(ReqServer._postJson("http://www.docserver.example:12544", paramJson));
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}
		/**
		 * "0" shows a one-button confirm dialog and "10" toasts that the document is already in
		 * the personal library. Other values and a null reply show nothing; only a reply without a
		 * result key is logged as a failure.
		 */
		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					if (result.getString("result").equals("0")) {
						final ConfirmDialog dialog = new ConfirmDialog(context, "提示", "转存成功", "确定", null);
			    		dialog.show();
			    		dialog.setClicklistener(new ClickListenerInterface() {
			    			public void doConfirm() {dialog.dismiss();}
			    			public void doCancel() {dialog.cancel();}
			    		});
					}else if(result.getString("result").equals("10")){
						Toast.makeText(context,"该文档已存在于个人文库 ",Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					userLog = new UserLog("711056",
							"转存至个人文库",
							cta.sharedPreferences.getString(cta.LOGIN_USER_ID,""),
							cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME,""),
							DateUtil.getCurrentDateTime(),
							DateUtil.getCurrentDateTime(), "0", "转存至个人文库失败",
							"JSONException"+e.getMessage(), "4");
					userLogDao.saveUserLog(userLog);
				}
			}
		}
	}
}
