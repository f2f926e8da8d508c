/*
 * Shows one vote's details and lets the user cast a vote, comment on it, reply to or delete
 * comments, close or reopen it if they created it, and share it. onCreate sends a voteDetail
 * request through VotePage, whose result reaches handler. handler then fills the header with
 * setVoteInfo, rebuilds the option list with VoteAdapter and asks NoteDetailPage for comments,
 * which arrive in handler_comment. Every server call builds a JSON body with a base64 date
 * timestamp and a base64 MD5 sign, and an AsyncTask inner class posts it and updates views on the
 * UI thread. setVoteInfo writes the shared state (voteFlag, voteClose, voteType, votedNum,
 * isvoteEnd, endDate) that the click listeners and getView read afterwards.
 */
package com.synerex.mobile.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.synerex.mobile.AppContext;
import com.synerex.mobile.R;
import com.synerex.mobile.adapter.NewCommenImageGridAdapter;
import com.synerex.mobile.adapter.NoteAdapter;
import com.synerex.mobile.db.UserLogDao;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.entity.Note;
import com.synerex.mobile.entity.NoteDetailPage;
import com.synerex.mobile.entity.UserLog;
import com.synerex.mobile.entity.Vote;
import com.synerex.mobile.entity.VotePage;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.CommonData;
import com.synerex.mobile.util.DateUtil;
import com.synerex.mobile.util.PhoneState;
import com.synerex.mobile.util.StringUtils;
import com.synerex.mobile.util.Util;
import com.synerex.mobile.view.EditDialog;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 投票详情
 * 
 */
public class VoteActivity extends WrapActivity {
	/**
	 * Last VotePage delivered to handler; ShareVote reads its end date to build the share text,
	 * and it stays null until the first detail response arrives.
	 */
	private VotePage vote;// 投票内容
	/**
	 * Bound to handler in onCreate; getData sends every detail request through this object.
	 */
	private VotePage votePage;// 投票详情请求
	public Activity context;
	private List<Vote> voteList;// 投票选项数据集合
	private VoteAdapter adapter;// 投票内容数据

	/**
	 * Set true in setVoteInfo only when the vote's creator id equals userId, and never set back to
	 * false; it gates close and reopen and lets the creator delete anyone's comment.
	 */
	private boolean isVoteCreatePerson = false;// 是否是创建者
	private NoteAdapter noteAdapter;// 留言适配器
	/**
	 * Formats the local creation time of a comment that AddVoteNoteTask inserts without refetching
	 * the list.
	 */
	private DateFormat timecurrent_format = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	private String voteId; // 投票id
	/**
	 * Comma-joined ids of the checked options, built in the vote button listener just before
	 * VotingTask runs.
	 */
	private String voteIds;// 选择投票的id
	private String voteName;// 投票标题
	/**
	 * Static, so every instance of this activity shares it and it keeps its value after the
	 * activity finishes; setVoteInfo overwrites it only when the end date parses.
	 */
	private static Date endDate = null; // 投票结束时间
	/**
	 * Becomes true in setVoteInfo once the load time is at or past endDate; nothing in this class
	 * sets it back to false.
	 */
	private boolean isvoteEnd = false; // 投票是否过期
	/**
	 * Static as well. VoteCloseTask stores "1" after a successful close and "2" after a reopen,
	 * and the listeners treat "1" as closed.
	 */
	private static String voteClose; // 投票状态
	/**
	 * Starts as "0" until setVoteInfo copies the server value; "1" lets anyone who has voted open
	 * the voter list from an option row.
	 */
	private String voteResultPublic = "0";
	private String voteType = null;
	/**
	 * Compared with "0" (not yet voted, submit allowed) and "1" (already voted, results shown) by
	 * the listeners, the adapter and VoteCloseTask.
	 */
	private String voteFlag = null;
	/**
	 * Option ids currently checked. As a HashSet, adding an id twice has no effect, and the
	 * single-choice listener keeps at most one entry.
	 */
	private HashSet<String> selectedList = new HashSet<String>();
	private Date currentTime = null; // 当前时间
	/**
	 * Total vote count as a string, parsed with Integer.parseInt; VoteAdapter uses it as the
	 * denominator of every option's percentage.
	 */
	private String votedNum;// 投票人数
	private String createId;// 创建人的id

	private AppContext cta;
	private String userId;// 登陆用户的id
	UserLogDao userLogDao;
	UserLog userLog = null; // 封装分享行为数据
	/**
	 * 投票主体信息
	 */
	private TextView vote_name;// 标题
	private TextView vote_start_time;// 开始时间
	private TextView vote_end_time;// 结束时间
	private TextView vote_join_num;// 投票人数
	private TextView vote_release_create;// 创建人
	private TextView vote_get_explain;// 投票说明
	private TextView vote_selected;// 判断投票的状态：是单选还是多选
	private ListView vote_listview;// 投票内容
	private GridView image_vote_grid;// 投票图片
	private NewCommenImageGridAdapter imageAdapter;// 图片适配器
	private LinearLayout vote_state_ll;// 投票关闭或重启
	private TextView vote_state_tv;// 投票的状态
	private TextView vote_restart_tv;// 投票重启按钮
	private TextView vote_close_tv;// 投票关闭按钮
	/**
	 * Holds the progress layout of whichever row VoteAdapter.getView built last; VoteCloseTask
	 * shows that one layout after a reopen.
	 */
	private LinearLayout vote_item_pro_layout;// 增加一个线形布局
	
	/**
	 * 获取评论
	 */
	private NoteDetailPage noteDetailPage;
	private LinearLayout vote_detail_bottom_ll;// 隐藏布局
	private EditText vote_comment_et;// Edittext 留言内容
	private ListView vote_commentlist_lv;// 显示留言内容
	private ImageView vote_comment_commit_iv;// 发送留言内容按钮
	
	/**
	 * 分享功能 、提交投票
	 */
	private ProgressDialog shareVotepd;
	/**
	 * Submit button. It is swapped with vote_end_tv, which shows the closed, voted or
	 * past-deadline label instead.
	 */
	private TextView vote_go_tv;// 投票
	private TextView vote_end_tv;// 结束按钮
	private TextView vote_share_tv;// 分享按钮
	private ScrollView scrollView;
	private LinearLayout vote_hide_layout;// 隐藏布局
	
	/**
	 * Comment picked in the reply popup; reply and delete both act on it, and the send button
	 * clears it so a plain comment carries no reply target.
	 */
	private Note dealNote;
	/**
	 * Popup rebuilt on each comment tap; popClick dismisses it before acting on the chosen button.
	 */
	private ReplyCommentView replyCommentView;

	/**
	 * 获取留言数据
	 */
	private Handler handler_comment = new Handler() {
		// Only what==2 with arg1==5 and a NoteDetailPage payload is used. The adapter is created
		// once and then cleared and refilled, so the list shows only the latest page instead of
		// appending pages.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				switch (msg.arg1) {
				case 5:
					if (msg.obj instanceof NoteDetailPage) {
						NoteDetailPage ndp = (NoteDetailPage) msg.obj;
						if (noteAdapter == null) {
							noteAdapter = new NoteAdapter(VoteActivity.this,
									R.layout.note_list_item);
						}
						noteAdapter.clear();
						for (Note note : ndp.getRecords()) {
							noteAdapter.add(note);
						}
						vote_commentlist_lv.setAdapter(noteAdapter);
						vote_commentlist_lv.setOnItemClickListener(clickItem_reply);
					}
					break;
				default:
					break;
				}
			default:
				break;
			}
		}

	};
	/**
	 * 留言信息响应
	 */
	private AdapterView.OnItemClickListener clickItem_reply = new AdapterView.OnItemClickListener() {

		// Hides reply on the user's own comment, and hides delete unless the user created the vote
		// or wrote the comment. For example, a non-creator tapping someone else's comment sees
		// only reply. When both buttons remain, they get upper and lower backgrounds so they
		// render as a stacked pair.
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			dealNote = noteAdapter.getItem(position);
			replyCommentView = new ReplyCommentView(VoteActivity.this, popClick);
			// getUserId() is dereferenced directly, so every listed comment must carry a user id.
			if (dealNote.getUserId().equals(userId)) {
				replyCommentView.comment_reply_tv.setVisibility(View.GONE);
			}
			if(isVoteCreatePerson==false){
			    if (!dealNote.getUserId().equals(userId)) {
				    replyCommentView.comment_delete_tv.setVisibility(View.GONE);
				}
			}
			if (replyCommentView.comment_reply_tv.getVisibility() == View.VISIBLE&& replyCommentView.comment_delete_tv.getVisibility() == View.VISIBLE) {
				replyCommentView.comment_reply_tv.setBackgroundResource(R.drawable.window_selector_up);
				replyCommentView.comment_delete_tv
						.setBackgroundResource(R.drawable.window_selector_down);
			}
			// 显示窗口
			replyCommentView.showAtLocation(rightTitle, Gravity.BOTTOM, 0, 0);
		}
	};
	/**
	 * The popup is dismissed first, so it closes whichever button was pressed.
	 */
	private View.OnClickListener popClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (replyCommentView != null) {
				replyCommentView.dismiss();
			}
			switch (v.getId()) {
			case R.id.comment_reply_tv:
				// Reply text is capped at 100 characters by the dialog and passed through
				// Util.StringFilter, then sent with the tapped comment's author as the reply
				// target.
				final EditDialog editDialog = new EditDialog(VoteActivity.this);
				editDialog.setTitle("请输入回复信息：");
				editDialog.setHint("输入回复");
				editDialog.setMaxInputLenth(100);
				editDialog.setLeftListener(new EditDialog.LeftListener() {
					@Override
					public void OnLeftClickListener(String content) {
						String sendNote = editDialog.getEditContent();
						sendNote = Util.StringFilter(sendNote);
						new AddVoteNoteTask(voteId, sendNote, dealNote.getUserId())
								.execute();
					}
				});
				editDialog.show();
				break;
			case R.id.comment_delete_tv:
				// Deletes by dealNote's comId. onPostExecute removes dealNote from the list, so
				// dealNote must still refer to that comment when the task completes.
				new DeleteEventNote(voteId, dealNote.getComId()).execute();
				break;
			}
		}
	};
	/**
	 * 删除留言的接口
	 */
	class DeleteEventNote extends AsyncTask<Void, Void, JSONObject> {
		/**
		 * Vote and comment ids are copied at construction; userId is still read from the activity
		 * when the request body is built.
		 */
		private String voteId_var;
		private String comId_var;

		public DeleteEventNote(String voteId, String comId) {
			this.voteId_var = voteId;
			this.comId_var = comId;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			// The current local date as yyyyMMdd is base64-encoded for "timestamp", and "server"
			// plus that same date is MD5-hashed and then base64-encoded for "sign". Both are
			// recomputed for each request.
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
				paramJson.put("service_Type", "VoteService");
				paramJson.put("service_Method", "commentDelete");
				paramJson.put("voteId", voteId_var);
				paramJson.put("id", userId);
				paramJson.put("comId", comId_var);
				paramJson.put("deviceType", "4");
				try {
					// Any network or parse failure is printed and null is returned, which
					// onPostExecute reports with the parameter-error toast.
					return new JSONObject(ReqServer._postJson(
							"http://server.example:12544", paramJson));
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
					// Only result "0" removes the row locally. Other result codes leave the list
					// as it is with no message, and a missing "result" key shows the delete-failed
					// toast.
					if (result.getString("result").equals("0")) {
						noteAdapter.remove(dealNote);
						noteAdapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					Toast.makeText(VoteActivity.this, "删除评论信息失败",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(VoteActivity.this, "请求参数出错",
						Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * 发表留言的接口
	 */
	class AddVoteNoteTask extends AsyncTask<Void, Void, JSONObject> {
		/**
		 * Captured at construction; replyTouserId is empty for a plain comment and holds the
		 * replied-to author's id for a reply.
		 */
		private String voteId_var;
		private String showText_var;
		private String replyTouserId;

		public AddVoteNoteTask(String voteid, String showText,
				String replyTouserId) {
			this.voteId_var = voteid;
			this.showText_var = showText;
			this.replyTouserId = replyTouserId;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			// Same date-based timestamp and MD5 sign as every other request built in this class.
			SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd");
			String simpleTime = s.format(new Date());
			String formatTimestamp_base64 = Base64Utils.encode(simpleTime
					.getBytes());
			String sign_start = "server" + simpleTime;
			String signMd5 = Util.md5(sign_start);
			String signBase64 = Base64Utils.encode(signMd5.getBytes());
			JSONObject paramJson = new JSONObject();
			try {
				paramJson.put("timestamp", formatTimestamp_base64);
				paramJson.put("sign", signBase64);
				paramJson.put("service_Type", "VoteService");
				paramJson.put("service_Method", "voteComment");
				paramJson.put("voteId", voteId_var);
				// Sender id is read fresh from shared preferences under the same key onCreate used
				// for the userId field.
				paramJson.put("id", cta.sharedPreferences.getString(
						cta.LOGIN_USER_ID, ""));
				// The "userId" key is sent only for replies; the send button passes "", so plain
				// comments omit it.
				if (!TextUtils.isEmpty(replyTouserId)) {
					paramJson.put("userId", replyTouserId);
				}
				paramJson.put("content", showText_var);
				paramJson.put("deviceType", "4");
				try {
					return new JSONObject(ReqServer._postJson(
							"http://server.example:12544", paramJson));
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
					// On success a Note is built locally from what was sent and inserted at
					// position 0, so the new comment appears at the top without another list
					// request.
					if (result.getString("result").equals("0")) {
						Note note = new Note();
						note.setUserId(userId);

						note.setDeviceType("4");
						if (timecurrent_format == null) {
							timecurrent_format = new SimpleDateFormat(
									"yyyy-MM-dd HH:mm:ss");
						}
						String currentTime = timecurrent_format
								.format(new Date());
						note.setCreateTime(currentTime);
						// dealNote is non-null only when the reply dialog started this task,
						// because the send button clears it; so only replies get a reply id and
						// name.
						if (dealNote != null) {
							note.setReplyId(dealNote.getUserId());
							note.setReplyname(dealNote.getUsername());
						}
						note.setContent(showText_var);

						// Author name and avatar id come from the cached login user when that
						// cache exists; otherwise avatar id "1" and the stored username are used.
						if (Util.webUtil
								.isExistDataCache(CommonData.SAVE_LOGIN_USER_DATA)) {
							ContactPeople cp = (ContactPeople) Util.webUtil
									.readObject(CommonData.SAVE_LOGIN_USER_DATA);
							String imgid = cp.getHeadId();
							note.setUsername(cp.getUserName());
							note.setHeadId(imgid);
						} else {
							note.setHeadId("1");
							note.setUsername(cta.sharedPreferences.getString(
									cta.LOGIN_USER_USERNAME, ""));
						}

						// The comId from the response lets this new row be deleted later through
						// DeleteEventNote. A missing key throws JSONException, the empty catch
						// below swallows it, and the note is then not inserted.
						if (!TextUtils.isEmpty(result.getString("comId"))) {
							note.setComId(result.getString("comId"));
						}
						// If no comments have loaded yet, the adapter is created here and attached
						// along with the reply listener.
						if (noteAdapter == null) {
							noteAdapter = new NoteAdapter(VoteActivity.this,
									R.layout.note_list_item);

							noteAdapter.insert(note, 0);
							vote_commentlist_lv.setAdapter(noteAdapter);
							vote_commentlist_lv
									.setOnItemClickListener(clickItem_reply);
						} else {
							noteAdapter.insert(note, 0);
						}
						noteAdapter.notifyDataSetChanged();
						// Hides the keyboard and scrolls to the top so the freshly inserted
						// comment is in view.
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(
								vote_comment_et.getWindowToken(), 0);
						scrollView.fullScroll(ScrollView.FOCUS_UP);
					}
				} catch (JSONException e) {
				}
			} else {
				Toast.makeText(VoteActivity.this, "请求参数出错",
						Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	
	/**
	 * 投票的Handler 获取数据
	 */
	private Handler handler = new Handler() {
		// For what==2 the failure layout is hidden, and arg1 5 or 6 with a VotePage payload
		// rebuilds the header and options. Comments for page 1 are requested afterwards whether or
		// not the payload was a VotePage. For what==23 the title's right area and the comment bar
		// are hidden and the failure layout is shown.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				vote_hide_layout.setVisibility(View.GONE);
				switch (msg.arg1) {

				case 5:
				case 6:
					if (msg.obj instanceof VotePage) {
						// voteList is cleared and refilled in place, so it stays the same list
						// instance that VoteAdapter and clickItem index into.
						voteList.clear();
						vote = (VotePage) msg.obj;
						// Must run before setListData, because it sets voteFlag, voteClose,
						// voteType, votedNum and isvoteEnd, all of which VoteAdapter.getView
						// reads.
						setVoteInfo(vote);
						voteList.addAll(((VotePage) msg.obj).getRecords());
						setListData(voteList);
					}
					getCommentDatas(1, 5);
					break;
				}
				break;
			case 23:
				rightTitle.setVisibility(View.GONE);
				vote_detail_bottom_ll.setVisibility(ScrollView.GONE);
				vote_hide_layout.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}

	};
	/**
	 * ListView的点击事件
	 */
	private AdapterView.OnItemClickListener clickItem = new AdapterView.OnItemClickListener() {

		// Opening the voter list needs voteFlag "1" plus either public results (voteResultPublic
		// "1") or the current user being the creator. A creator who has not voted gets
		// "投票后可以查看结果!", and a non-creator on a non-public vote gets "该投票结果未公开!" whatever voteFlag
		// is.
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			if (voteResultPublic.equals("1")) {
				if (voteFlag != null && voteFlag.equals("1")) {
					Intent intent = new Intent(context,
							VotePersonAvtivity.class);// 查看投票人
					// position indexes voteList directly, which matches the rows because
					// VoteAdapter shows that same list in order.
					Vote vote = voteList.get(position);
					intent.putExtra("vote_person", vote);
					startActivity(intent);
				} else {
					Toast.makeText(context, "投票后可以查看结果!",
							Toast.LENGTH_SHORT).show();
				}
			} else if (!TextUtils.isEmpty(createId)
					&& createId.equals(userId)) {
				if (voteFlag != null && voteFlag.equals("1")) {
					Intent intent = new Intent(context,
							VotePersonAvtivity.class);// 查看投票人
					Vote vote = voteList.get(position);
					intent.putExtra("vote_person", vote);
					startActivity(intent);
				} else {
					Toast.makeText(context, "投票后可以查看结果!",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(context, "该投票结果未公开!",
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Order matters here. cta must be set before userId is read, and votePage must be bound to
	 * handler. findViews must run before getData, because the response handler touches the views
	 * and getCommentDatas uses noteDetailPage, which findViews creates.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cta = (AppContext) getApplicationContext();
		setContentView(R.layout.vote);
		userId = cta.sharedPreferences.getString(cta.LOGIN_USER_ID, "");

		context = this;
		userLogDao = cta.getUserLogDao(VoteActivity.this);
		// The vote id arrives as the "message_vote" extra. Without a connection no request is sent
		// and only a dialog is shown.
		voteId = (String) getIntent().getSerializableExtra("message_vote");
		voteList = new ArrayList<Vote>();
		votePage = new VotePage(handler);
		findViews();
		if (new PhoneState(context).isConnectedToInternet()) {
			getData(1, 5, voteId);
		} else {
			showDialog("请检查网络状态是否正常", context);
		}
	}

	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();

		TextView mainTitle = (TextView) findViewById(R.id.title_maintitle);
		mainTitle.setText("投票详情");

		Button backBtn = addLeftButton();
		backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

	}
	
	/**
	 * 获取留言信息
	 */
	private void getCommentDatas(int pageIndex, int action) {
		// pageIndex is sent as "startNumber" with a fixed page size of 50, and the reply arrives
		// in handler_comment. Exceptions while filling the JSON are swallowed and the request is
		// still handed to noteDetailPage.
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
			paramJson.put("service_Type", "VoteSearchService");
			paramJson.put("service_Method", "voteComList");
			paramJson.put("voteId", voteId);
			paramJson.put("id", userId);
			paramJson.put("startNumber", pageIndex);
			paramJson.put("pageSize", 50);
		} catch (Exception e) {
		}
		noteDetailPage.getData(paramJson, pageIndex, action);
	}

	/**
	 * Binds every view and installs the listeners; noteDetailPage is created here, so
	 * getCommentDatas cannot run before this method.
	 */
	private void findViews() {

		/**
		 * 投票图片部分
		 */
		image_vote_grid = (GridView) findViewById(R.id.image_vote_grid);
		imageAdapter = new NewCommenImageGridAdapter(this);
		image_vote_grid.setAdapter(imageAdapter);
		image_vote_grid.setOnItemClickListener(imageAdapter.messageImageClickItem);

		/**
		 * 留言部分
		 */
		vote_detail_bottom_ll = (LinearLayout) findViewById(R.id.vote_detail_bottom_ll);
		vote_comment_et = (EditText) findViewById(R.id.vote_comment_et);
		vote_comment_commit_iv = (ImageView) findViewById(R.id.vote_comment_commit_iv);
		// Blank or whitespace-only input shows a prompt and sends nothing. Otherwise dealNote is
		// cleared so the text posts as a plain comment, and the field is emptied at once, before
		// the server answers.
		vote_comment_commit_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String sendNote = vote_comment_et.getText().toString();
				if (!TextUtils.isEmpty(sendNote.trim())) {
					dealNote = null;
					sendNote = Util.StringFilter(sendNote);
					new AddVoteNoteTask(voteId, sendNote, "").execute();
					vote_comment_et.setText("");
				} else {
					Toast.makeText(VoteActivity.this, "请输入留言",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		vote_commentlist_lv = (ListView) findViewById(R.id.vote_commentlist_lv);
		noteDetailPage = new NoteDetailPage(handler_comment);
		
		/**
		 * 投票状态
		 */
		vote_state_tv = (TextView) findViewById(R.id.vote_state_tv);
		vote_go_tv = (TextView) findViewById(R.id.vote_go_tv);
		vote_end_tv = (TextView) findViewById(R.id.vote_end_tv);
		vote_share_tv = (TextView) findViewById(R.id.vote_share_tv);

		/**
		 * 投票分享功能
		 */
		vote_share_tv.setOnClickListener(new View.OnClickListener() {
			// Does nothing until a loaded detail has set voteName. After that, each tap logs a
			// share action through userLogDao and starts the share-link request.
			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(voteName)) {
					userLog = new UserLog(
							"610029",
							"分享给好友",
							cta.sharedPreferences.getString(cta.LOGIN_USER_ID,
									""),
							cta.sharedPreferences.getString(
									cta.LOGIN_USER_USERNAME, ""), DateUtil
									.getCurrentDateTime(), DateUtil
									.getCurrentDateTime(), "1", null, null, "4");
					userLogDao.saveUserLog(userLog);
					new ShareVote(voteId, voteName).execute();
				}
			}
		});

		/**
		 * 滚动布局
		 */
		scrollView = (ScrollView) findViewById(R.id.vote_scrollView);
		vote_name = (TextView) findViewById(R.id.vote_name);
		vote_start_time = (TextView) findViewById(R.id.vote_start_time);
		vote_end_time = (TextView) findViewById(R.id.vote_end_time);
		vote_join_num = (TextView) findViewById(R.id.vote_takepart_tv);
		vote_release_create = (TextView) findViewById(R.id.vote_release_create);
		vote_state_ll = (LinearLayout) findViewById(R.id.vote_state_ll);
		vote_restart_tv = (TextView) findViewById(R.id.vote_restart_tv);
		vote_close_tv = (TextView) findViewById(R.id.vote_close_tv);
		vote_get_explain = (TextView) findViewById(R.id.vote_get_explain);
		vote_selected = (TextView) findViewById(R.id.vote_selected);

		vote_listview = (ListView) findViewById(R.id.vote_listview);
		vote_listview.setOnItemClickListener(clickItem);
		
		/**
		 * 加载失败时显示的布局
		 */
		vote_hide_layout = (LinearLayout) findViewById(R.id.vote_hide_layout);

		/*
		 * 投票关闭或重启 判断是否可以关闭投票
		 */
		vote_state_ll.setOnClickListener(new View.OnClickListener() {

			// Acts only after setVoteInfo has set the load time, the end date and the status. For
			// an unexpired vote created by this user, status "2" sends a close ("1") and any other
			// status sends a reopen ("2"); other users get no action. For an expired vote the
			// views switch to the past-deadline state and a toast appears.
			@Override
			public void onClick(View v) {
				if (currentTime != null && endDate != null && voteClose != null) {
					if (isvoteEnd == false) {
						if (voteClose.equals("2")) {
							if (isVoteCreatePerson == true) {
								new VoteCloseTask(voteId, "1").execute();// 关闭投票
							}
						} else {
							if (isVoteCreatePerson == true) {
								new VoteCloseTask(voteId, "2").execute();// 重启投票
							}
						}

					} else {
						vote_restart_tv.setVisibility(View.GONE);
						vote_close_tv.setVisibility(View.GONE);
						voteClose = "1";
						vote_state_tv.setText("已截止");
						vote_go_tv.setVisibility(View.GONE);
						vote_end_tv.setVisibility(View.VISIBLE);
						vote_end_tv.setText("已截止");
						vote_end_tv.setEnabled(false);
						vote_state_ll.setVisibility(View.GONE);
						if (TextUtils.isDigitsOnly(votedNum)
								&& Integer.parseInt(votedNum) >= 0) {
							vote_join_num.setText("(" + votedNum + "票)");
						}
						Toast.makeText(context, "投票已过期!", Toast.LENGTH_LONG)
								.show();
					}
				}

			}
		});

		/**
		 * 判断是否可以提交投票
		 */
		vote_go_tv.setOnClickListener(new View.OnClickListener() {
			// Requires at least one checked option and loaded detail fields. An expired vote
			// disables the button, and a closed vote (status "1") shows the closed state. An open
			// vote submits only when voteFlag is "0"; otherwise a toast says the user has already
			// voted.
			@Override
			public void onClick(View v) {
				if (selectedList.size() != 0 && currentTime != null
						&& endDate != null && voteFlag != null
						&& voteClose != null) {
					if (isvoteEnd == true) {
						Toast.makeText(context, "投票已过期!", Toast.LENGTH_LONG)
								.show();
						vote_go_tv.setEnabled(false);
						vote_go_tv.setVisibility(View.GONE);
						vote_end_tv.setVisibility(View.VISIBLE);
						if (TextUtils.isDigitsOnly(votedNum)
								&& Integer.parseInt(votedNum) >= 0) {
							vote_join_num.setText("(" + votedNum + "票)");
						}
					} else {
						if (voteClose.equals("1")) {
							vote_go_tv.setVisibility(View.GONE);
							vote_end_tv.setVisibility(View.VISIBLE);
							vote_end_tv.setText("已关闭");
							if (TextUtils.isDigitsOnly(votedNum)
									&& Integer.parseInt(votedNum) >= 0) {
								vote_join_num.setText("(" + votedNum + "票)");
							}
							vote_state_tv.setText("已关闭");
						} else {
							if (voteFlag.equals("0")) {
								StringBuilder sb = new StringBuilder();// 保存id
								Iterator<String> iterator = selectedList.iterator();
								while (iterator.hasNext()) {
									sb.append(iterator.next());
									sb.append(",");
								}
								// selectedList is non-empty here, so the builder ends with exactly
								// one trailing comma for substring to drop: ids "3" and "5" give
								// "3,5," and then "3,5". HashSet iteration decides the id order.
								voteIds = sb.substring(0, sb.length() - 1);
								new VotingTask(voteId, voteType, voteIds)
										.execute();
								// Stays disabled until VotingTask answers; a failure re-enables
								// it, while success reloads the detail.
								vote_go_tv.setEnabled(false);
							} else {
								Toast.makeText(context, "您已经投票!",
										Toast.LENGTH_LONG).show();
							}
						}
					}
				}
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Builds the voteDetail body for voteId and the logged-in user and hands it to votePage with
	 * the page index and action. JSON errors are swallowed and the request is still passed on.
	 */
	public void getData(int pageIndex, int action, String voteId) {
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
			paramJson.put("service_Type", "VoteSearchService");
			paramJson.put("service_Method", "voteDetail");
			paramJson.put("id", userId);
			paramJson.put("voteId", voteId);
		} catch (Exception e) {
		}
		votePage.getData(paramJson, pageIndex, action);
	}

	/**
	 * 显示投票内容 和获取当前时间
	 */
	@SuppressLint("ResourceAsColor")
	private void setVoteInfo(VotePage vote) {
		// currentTime is taken once here, and the close and vote buttons later compare against
		// this same instant rather than the live clock.
		if (vote != null) {
			voteResultPublic = vote.getVoteresult();
			voteName = vote.getTitle();
			vote_name.setText(voteName);
			String startTime = vote.getStartDate();
			currentTime = new Date();
			if (!StringUtils.isEmpty(startTime)) {
				// substring(0, 16) keeps "yyyy-MM-dd HH:mm" out of "yyyy-MM-dd HH:mm:ss", so start
				// and end strings need at least 16 characters.
				vote_start_time.setText(startTime.substring(0, 16));
			}
			String endTime = vote.getEndDate();// 投票结束时间
			if (!StringUtils.isEmpty(endTime)) {
				// An end date containing "2050-01-01 00:00:00" is shown as that date without
				// seconds; ShareVote writes "无限期" for the same value.
				if (endTime.indexOf("2050-01-01 00:00:00") > -1) {
					vote_end_time.setText("2050-01-01 00:00");
				} else {
					vote_end_time.setText(endTime.substring(0, 16));// 投票结束时间
				}
			}
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				// On a ParseException, endDate keeps its earlier static value, which may be null
				// or may come from a vote loaded before.
				endDate = df.parse(endTime);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			votedNum = vote.getVotenum();
			// A positive count shows "(n票)" and "进行中"; zero shows that nobody has voted yet.
			if (TextUtils.isDigitsOnly(votedNum)
					&& Integer.parseInt(votedNum) > 0) {
				vote_join_num.setText("(" + votedNum + "票)");
				vote_state_tv.setText("进行中");
			} else {
				vote_join_num.setText("还没有人投票");
			}
			vote_get_explain.setText(vote.getContent());
			vote_release_create.setText(vote.getName());
			voteType = vote.getType();

			// "1" labels single choice and "2" multiple choice. VoteAdapter uses the same two
			// values to pick the checkbox behaviour, and any other value installs no checkbox
			// listener.
			if (voteType.equals("1")) {
				vote_selected.setText("(单选)");
			} else if (voteType.equals("2")) {
				vote_selected.setText("(多选)");
			}
			createId = vote.getUserId();
			if (!TextUtils.isEmpty(createId)) {
				if (createId.equals(userId)) {
					isVoteCreatePerson = true;
					vote_state_ll.setVisibility(View.VISIBLE);
				} else {
					vote_state_ll.setVisibility(View.GONE);
				}
			}

			voteFlag = vote.getFlag();
			/*
			 * 判断投票状态是保持还是关闭 是否过期
			 */
			voteClose = vote.getStatus();

			if (currentTime != null && endDate != null) {
				// A negative difference means the load time is before the deadline. For example,
				// loading at 10:00 against an 18:00 end gives minus 28,800,000 ms, so the open or
				// closed branch runs; an equal or later time marks the vote expired.
				if (currentTime.getTime() - endDate.getTime() < 0) {

					if (!StringUtils.isEmpty(voteClose)) {
						// Status "2" shows the restart view and hides the close view. Any other
						// non-empty status shows the close view with "已关闭", and voters also get
						// the count label.
						if (voteClose.equals("2")) {
							vote_restart_tv.setVisibility(View.VISIBLE);
							vote_close_tv.setVisibility(View.GONE);
							if (!TextUtils.isEmpty(voteFlag)
									&& voteFlag.equals("1")) {
								vote_state_tv.setText("已投票");
								if (TextUtils.isDigitsOnly(votedNum)
										&& Integer.parseInt(votedNum) >= 0) {
									vote_join_num.setText("(" + votedNum
											+ "票)");
								}
							}
						} else {
							vote_close_tv.setVisibility(View.VISIBLE);
							vote_restart_tv.setVisibility(View.GONE);
							vote_state_tv.setText("已关闭");
							if (!TextUtils.isEmpty(voteFlag)
									&& voteFlag.equals("1")) {
								if (TextUtils.isDigitsOnly(votedNum)
										&& Integer.parseInt(votedNum) >= 0) {
									vote_join_num.setText("(" + votedNum
											+ "票)");
								}
							}

						}
					}
				} else {
					// Expired votes hide the vote button and the close and restart bar and show
					// "已截止" whatever the status is.
					isvoteEnd = true;

					vote_close_tv.setVisibility(View.VISIBLE);
					vote_restart_tv.setVisibility(View.GONE);
					vote_state_tv.setText("已截止");
					vote_go_tv.setVisibility(View.GONE);
					vote_end_tv.setVisibility(View.VISIBLE);
					vote_end_tv.setText("已截止");
					vote_state_ll.setVisibility(View.GONE);
					if (TextUtils.isDigitsOnly(votedNum)
							&& Integer.parseInt(votedNum) >= 0) {
						vote_join_num.setText("(" + votedNum + "票)");
					}
				}
			}
			showVoteImage(vote);
		}
	}

	/**
	 * Clears the grid's photos only when this vote has images, then adds them one at a time; a
	 * vote without images leaves whatever the adapter already held.
	 */
	private void showVoteImage(VotePage vp) {
		if (vp.getImageList() != null && !vp.getImageList().isEmpty()) {
			if (imageAdapter.photos != null)
				imageAdapter.photos.clear();
			for (LoadedImage li : vp.getImageList()) {
				addImage(li);
			}
		}
	}

	private void addImage(LoadedImage value) {
		// Notifies after each photo, so the grid redraws once per added image.
		imageAdapter.addPhoto(value);
		imageAdapter.notifyDataSetChanged();
	}

	/*
	 * 封装投票内容数据集合
	 */
	private void setListData(List<Vote> list) {
		// A new adapter is built on every detail load, which resets every checkbox to unchecked;
		// selectedList itself is not cleared here.
		adapter = new VoteAdapter(context, list);
		vote_listview.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Draws each option with a checkbox, a count and a percentage bar, and keeps per-row checked
	 * state that feeds the activity's selectedList. Drawing a row also sets the activity-wide
	 * submit and status views.
	 */
	class VoteAdapter extends BaseAdapter {
		/**
		 * Checked state keyed by row position, filled with false for every option at construction.
		 */
		public HashMap<Integer, Boolean> isSelected;
		private LayoutInflater inflater = null;
		private Context context;
		private List<Vote> list;
		private Vote vote = null;

		public VoteAdapter(Context context, List<Vote> list) {
			this.context = context;
			this.list = list;
			init();
		}

		@SuppressLint("UseSparseArrays")
		private void init() {
			isSelected = new HashMap<Integer, Boolean>();
			for (int i = 0; i < list.size(); ++i) {
				isSelected.put(i, false);
			}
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
			return 0;
		}

		/**
		 * 设置投票内容的显示
		 */
		@SuppressLint("ResourceAsColor")
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A fresh row is inflated on every call and convertView is never reused, so listeners
			// and checked state are rebuilt for each draw.
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final View view = inflater.inflate(R.layout.vote_item, null);
			CheckBox vote_item_check = (CheckBox) view
					.findViewById(R.id.vote_item_check);
			TextView vote_item_number = (TextView) view
					.findViewById(R.id.vote_item_number);
			TextView vote_item_content = (TextView) view
					.findViewById(R.id.vote_item_content);
			vote_item_pro_layout = (LinearLayout) view
					.findViewById(R.id.vote_item_pro_layout);
			ProgressBar vote_item_bar = (ProgressBar) view
					.findViewById(R.id.vote_item_bar);
			TextView vote_item_singnum = (TextView) view
					.findViewById(R.id.vote_item_singnum);
			TextView vote_item_percent = (TextView) view
					.findViewById(R.id.vote_item_percent);
			vote = list.get(position);
			// For an unexpired vote, not having voted shows the submit button and hides progress,
			// and status "1" shows "已关闭". Having voted shows "已投票" and the progress layout and
			// hides the checkbox. Expired votes show "已截止" and hide the checkbox only for voters.
			if (!isvoteEnd) {// 投票未过期
				if (voteFlag.equals("0")) {
					vote_go_tv.setVisibility(View.VISIBLE);
					vote_end_tv.setVisibility(View.GONE);
					vote_item_pro_layout.setVisibility(View.GONE);
				}
				if (voteClose.equals("1")) {// 投票为关闭
					vote_go_tv.setVisibility(View.GONE);
					vote_end_tv.setVisibility(View.VISIBLE);
					vote_end_tv.setText("已关闭");
				} else if (voteFlag.equals("1")) {
					vote_go_tv.setVisibility(View.GONE);
					vote_end_tv.setVisibility(View.VISIBLE);

					vote_end_tv.setText("已投票");
					vote_item_pro_layout.setVisibility(View.VISIBLE);
					vote_item_check.setVisibility(View.GONE);
				}
				if (voteFlag.equals("1")) {
					vote_item_check.setVisibility(View.GONE);
				}
			} else {
				vote_go_tv.setVisibility(View.GONE);
				vote_end_tv.setVisibility(View.VISIBLE);
				vote_end_tv.setText("已截止");
				vote_state_tv.setText("已截止");
				if (voteFlag.equals("1")) {
					vote_item_check.setVisibility(View.GONE);
				}

			}
			// Single choice: checking a row marks every other position false and resets
			// selectedList to just this id, while unchecking removes the id. notifyDataSetChanged
			// then redraws the rows so the other checkboxes show cleared.
			if (voteType.equals("1")) {
				vote_item_check
						.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(
									CompoundButton buttonView, boolean isChecked) {
								isSelected.put(position, isChecked);
								if (!isChecked) {
									selectedList.remove(list.get(position)
											.getVoteItemId());
								}
								if (buttonView.isChecked()) {
									for (int i = 0; i < list.size(); i++) {
										if (i != position) {
											isSelected.put(i, false);
										} else {
											Vote v = list.get(i);
											if (isSelected.get(i)) {
												selectedList.clear();
												selectedList.add(v
														.getVoteItemId());
											}
										}
									}
								}
								notifyDataSetChanged();
							}
						});
				// The listener is attached before setChecked, so restoring a checked state runs
				// the listener again.
				vote_item_check.setChecked(isSelected.get(position));

			} else if (voteType.equals("2")) {
				vote_item_check
						.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(
									CompoundButton buttonView, boolean isChecked) {

								// Multiple choice: after storing this row's state, selectedList is
								// rebuilt from the whole isSelected map, adding checked ids and
								// removing unchecked ones.
								isSelected.put(position, isChecked);
								for (int i = 0; i < list.size(); i++) {
									Vote v = list.get(i);

									if (isSelected.get(i)) {
										selectedList.add(v.getVoteItemId());
									} else {
										selectedList.remove(v.getVoteItemId());
									}
								}
								notifyDataSetChanged();
							}
						});
				vote_item_check.setChecked(isSelected.get(position));
			}
			vote_item_number.setText(vote.getLevels());
			vote_item_content.setText(vote.getDescribe());
			vote_item_singnum.setText("(" + vote.getNum() + "人)");
			// Percent uses integer division of num*100 by the total: 3 of 8 votes gives 300/8 =
			// 37, shown as "37%". A total of 0 skips the bar and label, and both counts must be
			// numeric strings for valueOf.
			int num = Integer.valueOf(vote.getNum());
			int sun = Integer.valueOf(votedNum);
			if (sun > 0) {
				int percent = (num * 100) / sun;
				vote_item_bar.setProgress(percent);
				vote_item_percent.setText(String.valueOf(percent) + "%");
			}
			return view;
		}
	}

	/**
	 * 关闭或重启投票接口
	 */
	class VoteCloseTask extends AsyncTask<Void, Void, JSONObject> {

		/**
		 * Vote id and target status, "1" to close or "2" to reopen, as chosen by the state bar
		 * listener.
		 */
		private String voteId;
		private String voteStatus;// 状态

		public VoteCloseTask(String voteId, String voteStatus) {
			this.voteId = voteId;
			this.voteStatus = voteStatus;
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
				// Unlike the comment requests, this body carries no deviceType field.
				paramJson.put("timestamp", formatTimestamp_base64);
				paramJson.put("sign", signBase64);
				paramJson.put("service_Type", "VoteService");
				paramJson.put("service_Method", "status");
				paramJson.put("id", userId);
				paramJson.put("voteId", voteId);
				paramJson.put("status", voteStatus);
				try {
					return new JSONObject(ReqServer._postJson(
							"http://server.example:12544", paramJson));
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
					// On success, voteClose and the status views follow the requested status. "1"
					// shows the closed state. "2" shows the restart view and restores either the
					// voted state or the submit button, depending on voteFlag. Other result codes
					// and failures change nothing and show no message.
					if (result.getString("result").equals("0")) {
						if (voteStatus.equals("1")) {
							vote_restart_tv.setVisibility(View.GONE);
							vote_close_tv.setVisibility(View.VISIBLE);
							voteClose = "1";
							vote_go_tv.setVisibility(View.GONE);
							vote_end_tv.setVisibility(View.VISIBLE);
							vote_end_tv.setText("已关闭");
							vote_state_tv.setText("已关闭");
						} else {
							vote_close_tv.setVisibility(View.GONE);
							vote_restart_tv.setVisibility(View.VISIBLE);
							voteClose = "2";
							if (voteFlag != null && voteFlag.equals("1")) {
								vote_go_tv.setVisibility(View.GONE);
								vote_end_tv.setVisibility(View.VISIBLE);
								vote_end_tv.setText("已投票");
								vote_item_pro_layout.setVisibility(View.VISIBLE);
								vote_state_tv.setText("已投票");
								if (TextUtils.isDigitsOnly(votedNum)
										&& Integer.parseInt(votedNum) > 0) {
									vote_join_num.setText("(" + votedNum
											+ "票)");
								}
							} else if (voteFlag != null && voteFlag.equals("0")) {
								vote_go_tv.setVisibility(View.VISIBLE);
								vote_end_tv.setVisibility(View.GONE);
								if (TextUtils.isDigitsOnly(votedNum)
										&& Integer.parseInt(votedNum) > 0) {
									vote_join_num.setText("(" + votedNum
											+ "票)");
									vote_state_tv.setText("进行中");
								}
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 投票接口
	 */
	class VotingTask extends AsyncTask<Void, Void, JSONObject> {

		/**
		 * type carries voteType from setVoteInfo, and voteItemIds carries the comma-joined option
		 * ids.
		 */
		private String voteId;
		private String type;// 类型

		private String voteItemIds;

		public VotingTask(String voteId, String type, String voteItemIds) {
			this.voteId = voteId;
			this.type = type;
			this.voteItemIds = voteItemIds;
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
				paramJson.put("service_Type", "VoteService");
				paramJson.put("service_Method", "apply");
				paramJson.put("id", userId);
				paramJson.put("type", type);
				paramJson.put("voteId", voteId);
				paramJson.put("voteItemIds", voteItemIds);
				try {
					return new JSONObject(ReqServer._postJson(
							"http://server.example:12544", paramJson));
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
					// Result "0" re-requests the detail so that counts, voteFlag and rows come
					// back from the server. Result "1" and a null result show a failure toast and
					// re-enable the button, while any other code leaves it disabled.
					if (result.getString("result").equals("0")) {
						getData(1, 5, voteId);
					} else if (result.getString("result").equals("1")) {
						Toast.makeText(context, "投票失败!", Toast.LENGTH_SHORT)
								.show();
						vote_go_tv.setVisibility(View.VISIBLE);
						vote_go_tv.setEnabled(true);
						vote_end_tv.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(context, "投票失败!", Toast.LENGTH_SHORT).show();
				vote_go_tv.setEnabled(true);
			}
		}
	}

	/**
	 * 分享投票
	 */
	class ShareVote extends AsyncTask<Void, Void, JSONObject> {
		/**
		 * Vote id and title captured when the share button is tapped; the title becomes the
		 * dialog's name.
		 */
		private String voteId;
		private String name;

		public ShareVote(String voteId, String name) {
			this.name = name;
			this.voteId = voteId;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// One progress dialog is created lazily and reused across shares; onPostExecute
			// dismisses it before handling any outcome.
			if (shareVotepd == null) {
				shareVotepd = new ProgressDialog(context);
				shareVotepd.setMessage("正在获取分享链接...");
			}
			shareVotepd.show();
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
				paramJson.put("service_Type", "VoteSearchService");
				paramJson.put("service_Method", "qrcode");
				paramJson.put("id", userId);
				paramJson.put("voteId", voteId);
				try {
					return new JSONObject(ReqServer._postJson(
							"http://server.example:12544", paramJson));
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
			if (shareVotepd != null) {
				shareVotepd.dismiss();
			}
			if (result != null) {
				try {
					// A non-empty qrcode opens ShareLinkDialog. When vote is loaded, the
					// description puts the end date (its first 16 characters, or "无限期" for the
					// 2050 value) on a line before "我要投票!". An empty qrcode shows a toast, other
					// result codes show nothing, and any exception shows the QR failure toast.
					if (result.getString("result").equals("0")) {
						String qrcode = result.getString("qrcode");
						if (!qrcode.equals("")) {
							StringBuilder sb_desc = new StringBuilder();
							String desc = "我要投票!";
							if (vote != null) {
								if (vote.getEndDate().indexOf(
										"2050-01-01 00:00:00") > -1) {
									sb_desc.append("截止时间:");
									sb_desc.append("无限期");
									sb_desc.append("\n");
									sb_desc.append("我要投票!");
								} else {
									sb_desc.append("截止时间:");
									sb_desc.append(vote.getEndDate().substring(
											0, 16));
									sb_desc.append("\n");
									sb_desc.append("我要投票!");
								}
								desc = sb_desc.toString();
							}
							ShareLinkDialog dialog = new ShareLinkDialog(
									context, R.style.customDialog,
									R.layout.share_doc, name, qrcode, "3", desc);
							dialog.show();
						} else {
							Toast.makeText(context, "暂未获取到分享链接地址",
									Toast.LENGTH_SHORT).show();
						}
					}
				} catch (Exception e) {
					Toast.makeText(context, "生成二维码失败", Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				Toast.makeText(context, "请求参数出错", Toast.LENGTH_SHORT).show();
			}
		}
	}

}
