/*
 * Shows one circle topic passed in through the intent: its author, text, attachments, praise count
 * and its comment list. onCreate reads the topic. Online, it runs LoadDynamicDetailTask, which
 * posts a signed JSON request for the replies and then calls initView and setListData on the main
 * thread. Offline, it calls the same two methods at once with an empty list. Posting a comment or
 * a praise runs on a worker thread, and the result returns through circleAddHandle or
 * praiseHandle, which update mcAdapter and the counters. A popup class offers reply and, for the
 * comment's author, delete.
 */
package com.synerex.mobile.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.util.NetUtils;
import com.synerex.mobile.AppContext;
import com.synerex.mobile.R;
import com.synerex.mobile.adapter.DynamicFileAdapter;
import com.synerex.mobile.adapter.DynamicImageAdapter;
import com.synerex.mobile.entity.Circletopic;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.entity.MessageComment;
import com.synerex.mobile.entity.MessageDynamic;
import com.synerex.mobile.entity.MessageFile;
import com.synerex.mobile.entity.Note;
import com.synerex.mobile.json.JsonRpcUtils;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.CommonData;
import com.synerex.mobile.util.MeasureAtMostListView;
import com.synerex.mobile.util.PhoneState;
import com.synerex.mobile.util.RoundImage;
import com.synerex.mobile.util.Util;
import com.synerex.mobile.view.EditDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CircletopicdetailActivity extends WrapActivity{

	/**
	 * Assigned to this in onCreate; public so other code holding the activity can reach it as an
	 * Activity.
	 */
	public Activity mContext;
	private DynamicImageAdapter adapter;
	private DynamicFileAdapter adapterfile;
	private MeasureAtMostListView msg_comment_listview;
	private static final int COMMENT_INFO = 1;
	/**
	 * Replaced by each setListData call. circleAddHandle, the popup's delete path and
	 * clickItem_comment read it, so it stays null until setListData has run.
	 */
	private TopicCommentAdapter mcAdapter;
	private String favFlag;
	/**
	 * Topic deserialized from the "circletopic" intent extra; praiseHandle changes its praise
	 * count and flag in place after a successful praise.
	 */
	private Circletopic md;

	public String getFavFlag() {
		return favFlag;
	}

	public void setFavFlag(String favFlag) {
		this.favFlag = favFlag;
	}
	private LinearLayout msg_user_comment_layout;
	private LinearLayout msg_user_support_layout;

	private TextView msg_user_comment_number;
	private TextView msg_user_support_number;
	private LinearLayout msg_user_file_layout;
	public OCJGridView msg_user_release_photo;
	public OCJGridView msg_user_release_file_grid;
	public GridView msg_user_folder;
	public RelativeLayout msg_user_release_voice;
	public ImageView msg_user_release_voice_iv;
	public TextView msg_user_release_voice_tv;
	
	/**
	 * Logged-in user ID from shared preferences, or an empty string when none is stored; handed to
	 * the comment adapter.
	 */
	private String userId;
	private TextView msg_user_name;
	private RoundImage msg_user_photo;
	private TextView msg_user_release_text;
	private TextView msg_user_time;
	private TextView msg_user_port;
	private LinearLayout msg_user_release_file_layout;
	private TextView release_photo_grid_line;
	private TextView release_show_grid_line;
	private TextView release_hide_grid_line;
	private FrameLayout msg_user_more_btn;
	private AppContext cta;
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Updates what getIntent returns, but md is read only in onCreate, so a new intent does
		// not change the topic already on screen.
		setIntent(intent);
	}
	
	@SuppressLint("NewApi")
	@TargetApi(android.os.Build.VERSION_CODES.GINGERBREAD)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only logs disk reads, disk writes and network access on this thread (penaltyLog), so
		// such calls are reported without being stopped.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.detectDiskReads().detectDiskWrites().detectNetwork()
				.penaltyLog().build();
		StrictMode.setThreadPolicy(policy);
		cta=(AppContext) getApplicationContext();
		userId = cta.sharedPreferences.getString(cta.LOGIN_USER_ID, "");
		md = (Circletopic) getIntent().getSerializableExtra("circletopic");
		setContentView(R.layout.circle_topic_detail);
		mContext = this;
		// View fields stay unbound until initView runs: online that happens when the task finishes
		// in onPostExecute, offline it happens right here with an empty comment list.
		if(NetUtils.hasNetwork(this)){
			new LoadDynamicDetailTask(md.getDynamicId()).execute();
			
		} else {
			initView();
			setListData(new ArrayList<Note>());
		}
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	/**
	 * Binds every view, wires the comment and praise taps, fills the header from md and sorts
	 * attachments into the image grid or the file grid. Each path through onCreate or
	 * onPostExecute calls it once, before setListData, which needs msg_comment_listview bound
	 * here.
	 */
	private void initView() {
		msg_user_release_file_layout =  (LinearLayout)findViewById(R.id.msg_user_release_file_layout);
		release_photo_grid_line = (TextView)findViewById(R.id.release_photo_grid_line);
		release_show_grid_line = (TextView)findViewById(R.id.release_show_grid_line);
		release_hide_grid_line = (TextView)findViewById(R.id.release_hide_grid_line);
		msg_user_name = (TextView) findViewById(R.id.msg_user_name);
		msg_user_photo = (RoundImage) findViewById(R.id.msg_user_photo);
		msg_user_release_text = (TextView) findViewById(R.id.msg_user_release_text);
		msg_user_release_voice = (RelativeLayout) findViewById(R.id.msg_user_release_voice);
		msg_user_release_voice_iv = (ImageView) findViewById(R.id.msg_user_release_voice_iv);
		msg_user_release_voice_tv = (TextView) findViewById(R.id.msg_user_release_voice_tv);
		msg_user_time = (TextView) findViewById(R.id.msg_user_time);
		msg_user_port = (TextView) findViewById(R.id.msg_user_port);
		msg_user_file_layout = (LinearLayout) findViewById(R.id.msg_user_file_layout);
		msg_user_comment_layout = (LinearLayout) findViewById(R.id.msg_user_comment_layout);
		msg_user_support_layout = (LinearLayout) findViewById(R.id.msg_user_support_layout);
		msg_user_comment_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openEditDialog(md.getDynamicId());
				
			}
		});
		msg_user_support_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				gotoPraise(md.getDynamicId());
			}
		});
		msg_user_comment_number = (TextView) findViewById(R.id.msg_user_comment_number);
		msg_user_support_number = (TextView) findViewById(R.id.msg_user_support_number);
		msg_user_release_photo = (OCJGridView) findViewById(R.id.msg_user_release_photo);
		msg_user_release_file_grid = (OCJGridView) findViewById(R.id.msg_user_release_file_grid);
		msg_user_more_btn = (FrameLayout) findViewById(R.id.msg_user_more_btn);
		// The more button is hidden on this screen.
		msg_user_more_btn.setVisibility(View.INVISIBLE);
		msg_comment_listview = (MeasureAtMostListView) findViewById(R.id.msg_comment_listview);
		msg_user_folder = (OCJGridView) findViewById(R.id.msg_user_folder);
		// The count is written only when the praise flag is exactly "1"; otherwise the layout's
		// own default text stays.
		if(md != null && !TextUtils.isEmpty(md.getPraiseFlag()) &&md.getPraiseFlag().equals("1"))
		{
			msg_user_support_number
			.setText(md.getPraiseCount());
		}
		if (md != null)
			msg_user_name.setText(md.getDynamicUserName());
		msg_user_name.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
			}
		});
		
		//加载头像
		if (md.getHeadId() != null && !md.getHeadId().equals("")) {
			ImageLoader.getInstance().displayImage("http://www.server.example/rest/download/"
					+ md.getHeadId(),
						msg_user_photo, Util.getViewPagerOption());

		} else {
			msg_user_photo.setImageResource(R.drawable.blank);
		}
		
		msg_user_photo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		msg_user_release_text.setText(md.getDynamicContent());

		String createTime = md.getDynamicTime();
		
		msg_user_time.setText(createTime);
		List<MessageFile> newsfile=md.getFileList();
		if (newsfile != null && !newsfile.isEmpty()){
			msg_user_file_layout.setVisibility(View.VISIBLE);
			// A fully transparent selector, so tapped grid cells show no highlight.
			msg_user_release_photo.setSelector(new ColorDrawable(0));
			// Both adapters are created fresh here, so addImage and addFile below add to these
			// instances.
			adapter = new DynamicImageAdapter(this);
			adapterfile = new DynamicFileAdapter(this);
			msg_user_release_photo.setAdapter(adapter);
			msg_user_release_file_grid.setAdapter(adapterfile);
			msg_user_release_photo.setOnItemClickListener(adapter.messageImageClickItem);
			msg_user_release_file_grid.setOnItemClickListener(adapterfile.messageFileClickItem);
			for(int i=0;i<newsfile.size();i++){
				MessageFile mf=newsfile.get(i);
				LoadedImage li=new LoadedImage();
				li.setFileid(mf.getFileId());
				li.setFileType(mf.getFileType());
				li.setFileName(mf.getFilename());
				// Each attachment whose file name ends with one of the entries in the
				// fileEndingImage string array goes to the image grid; every other name goes to
				// the file grid.
				if(!Util.checkEndsWithInStringArray(mf.getFilename(), getResources().getStringArray(R.array.fileEndingImage))){
					addFile(li);
				}else{
					addImage(li);
				}
			}
			
			// Three outcomes. With images and files, the file section shows with its show/hide
			// toggle. With files only, the photo divider is also hidden. With images only, the
			// file section is gone and only the photo grid shows.
			if(!adapter.isEmpty()&&!adapterfile.isEmpty()){
				msg_user_release_file_layout.setVisibility(View.VISIBLE);
				release_show_grid_line.setOnClickListener(new View.OnClickListener() {
			        @Override
			        public void onClick(View v)
			        {
			        	// Show reveals the file grid and swaps the visible toggle label to hide;
			        	// the hide listener below reverses all three visibilities.
			        	msg_user_release_file_grid.setVisibility(View.VISIBLE);
			        	release_hide_grid_line.setVisibility(View.VISIBLE);
			        	release_show_grid_line.setVisibility(View.GONE);
			        }
			    });
				release_hide_grid_line.setOnClickListener(new View.OnClickListener() {
			        @Override
			        public void onClick(View v)
			        {
			        	msg_user_release_file_grid.setVisibility(View.GONE);
			        	release_hide_grid_line.setVisibility(View.GONE);
			        	release_show_grid_line.setVisibility(View.VISIBLE);
			        }
			    });
			}else if(!adapterfile.isEmpty()){
				msg_user_release_file_layout.setVisibility(View.VISIBLE);
				release_photo_grid_line.setVisibility(View.GONE);
				release_show_grid_line.setOnClickListener(new View.OnClickListener() {
			        @Override
			        public void onClick(View v)
			        {
			        	msg_user_release_file_grid.setVisibility(View.VISIBLE);
			        	release_hide_grid_line.setVisibility(View.VISIBLE);
			        	release_show_grid_line.setVisibility(View.GONE);
			        }
			    });
				release_hide_grid_line.setOnClickListener(new View.OnClickListener() {
			        @Override
			        public void onClick(View v)
			        {
			        	msg_user_release_file_grid.setVisibility(View.GONE);
			        	release_hide_grid_line.setVisibility(View.GONE);
			        	release_show_grid_line.setVisibility(View.VISIBLE);
			        }
			    });
			}else{
				msg_user_release_file_layout.setVisibility(View.GONE);
			}
			
		}else{
			msg_user_file_layout.setVisibility(View.GONE);
		}
	}

	/**
	 * Relies on adapter having been created in initView; it notifies after each added image.
	 */
	private void addImage(LoadedImage... value) {
		for (LoadedImage image : value) {
			adapter.addPhoto(image);
			adapter.notifyDataSetChanged();
		}
	}
	private void addFile(LoadedImage... value) {
		// Creates the file adapter if it is still missing, so this method also works before
		// initView has built one.
		if(adapterfile == null){
			adapterfile = new DynamicFileAdapter(this);
		}
		for (LoadedImage image : value) {
			adapterfile.addPhoto(image);
			adapterfile.notifyDataSetChanged();
		}
	}
	
	/**
	 * The confirm callback ignores its own argument and reads the text through
	 * dlg.getEditContent(); input is limited to 120 characters.
	 */
	private void openEditDialog(final String dynamicId) {
        final EditDialog dlg = new EditDialog(this);
        dlg.setTitle("输入评论");
        dlg.setProgressParams(-2);
        dlg.setMaxInputLenth(120);
        dlg.setLeftListener(new EditDialog.LeftListener() {

            @Override
            public void OnLeftClickListener(String content1) {
            	gotoComment(dynamicId,dlg.getEditContent());
            }
        });
        dlg.show();
    }

	/**
	 * Runs the request on a new thread. With no network nothing is sent and no message is posted.
	 * A "0" result posts what=2 with the comment text; any other result or any exception posts
	 * what=1.
	 */
	public void gotoComment(final String dynamicId,final String content) {
		
		new Thread(new Runnable() {
			@Override
			public void run() {
						if (NetUtils.hasNetwork(CircletopicdetailActivity.this)){
							// Signing steps used by these requests: the timestamp is
							// Base64-encoded, and the sign is the Base64 of the upper-cased MD5 of
							// "server" plus the same timestamp.
							String formatTimestamp = Util.formatTimeString();
							String formatTimestamp_base64 = Base64Utils
									.encode(formatTimestamp.getBytes());
							String sign_start = "server" + formatTimestamp;
							String signMd5 = Util.md5(sign_start).toUpperCase();
							String signBase64 = Base64Utils.encode(signMd5.getBytes());
							JSONObject paramJson = new JSONObject();
							try {
								paramJson.put("timestamp", formatTimestamp_base64);
								paramJson.put("sign", signBase64);
								paramJson.put("service_Type", "CircleService");
								paramJson.put("service_Method", "replay");
								paramJson.put("id", cta.sharedPreferences.getString(
										cta.LOGIN_USER_ID, ""));
								paramJson.put("content", content);
								paramJson.put("dynamicId", dynamicId);
								JSONObject response = new JSONObject(
										ReqServer
												._postJson(
														"http://www.server.example:12544",
														paramJson));
								// A reply without a "result" key makes getString throw, which the
								// catch below turns into a what=1 message.
								if (response.getString("result").equals("0")) {
									circleAddHandle.sendMessage(circleAddHandle
											.obtainMessage(2, content));
								} else {
									circleAddHandle.sendMessage(circleAddHandle
											.obtainMessage(1, null));
								}
							} catch (Exception e) {
								circleAddHandle.sendMessage(circleAddHandle
										.obtainMessage(1, null));
								e.printStackTrace();
							}
						}
					}
				}).start();
	}
	/**
	 * Same signed request pattern as gotoComment, with method "praise". On success the whole
	 * response rides along as msg.obj, though praiseHandle reads only msg.what.
	 */
	public void gotoPraise(final String dynamicId) {
		
		new Thread(new Runnable() {
			@Override
			public void run() {
						if (NetUtils.hasNetwork(CircletopicdetailActivity.this)){
							String formatTimestamp = Util.formatTimeString();
							String formatTimestamp_base64 = Base64Utils
									.encode(formatTimestamp.getBytes());
							String sign_start = "server" + formatTimestamp;
							String signMd5 = Util.md5(sign_start).toUpperCase();
							String signBase64 = Base64Utils.encode(signMd5.getBytes());
							JSONObject paramJson = new JSONObject();
							try {
								paramJson.put("timestamp", formatTimestamp_base64);
								paramJson.put("sign", signBase64);
								paramJson.put("service_Type", "CircleService");
								paramJson.put("service_Method", "praise");
								paramJson.put("id", cta.sharedPreferences.getString(
										cta.LOGIN_USER_ID, ""));
								paramJson.put("dynamicId", dynamicId);
								JSONObject response = new JSONObject(
										ReqServer
												._postJson(
														"http://www.server.example:12544",
														paramJson));
								if (response.getString("result").equals("0")) {
									praiseHandle.sendMessage(praiseHandle
											.obtainMessage(2, response));
								} else {
									praiseHandle.sendMessage(praiseHandle
											.obtainMessage(1, null));
								}
							} catch (Exception e) {
								praiseHandle.sendMessage(praiseHandle
										.obtainMessage(1, null));
								e.printStackTrace();
							}
						}
					}
				}).start();
	}
	
	public void gotoCommentUserPage(MessageDynamic md, ContactPeople user) {
	}
	/**
	 * Shows the inherited tv_finish view with a favourite label and places it in the right title
	 * area.
	 */
	@Override
	public TextView addRightButton() {
		tv_finish.setVisibility(View.VISIBLE);
		tv_finish.setText("收藏");
		rightTitle.addView(tv_finish);
		return tv_finish;
	}
	/**
	 * 
	 * 导航加载方法
	 */
	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		((TextView)findViewById(R.id.title_maintitle)).setText("帖子详情");
		Button left_button = addLeftButton();
		left_button.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Created on the main thread with the activity, so handleMessage runs there even though
	 * gotoComment sends from a worker thread. Only what=2 has an action.
	 */
	Handler circleAddHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				Toast.makeText(CircletopicdetailActivity.this, "评论成功！",
						Toast.LENGTH_LONG).show();
				
				String content = (String) msg.obj;
				// The new comment is built locally instead of refetched. Name and head ID come
				// from the cached login user when that cache exists; otherwise they stay unset,
				// and getView then shows the blank avatar.
				Note note = new Note();
				note.setContent(content);
				note.setCreateTime(Util.formatFullTimeString());
			if (Util.webUtil.isExistDataCache(CommonData.SAVE_LOGIN_USER_DATA)) {
				ContactPeople cp = (ContactPeople)Util.webUtil.readObject(CommonData.SAVE_LOGIN_USER_DATA);
				note.setHeadId(cp.getHeadId());
				note.setUsername(cp.getUserName());
				}
				// Prepends to the list the adapter shares, so the newest comment shows first. For
				// example, 3 comments become 4, and the counter shows "4".
				mcAdapter.list.add(0, note);
				mcAdapter.notifyDataSetChanged();
				msg_user_comment_number
				.setText(String.valueOf(mcAdapter.getCount()));
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Also bound to the main thread, so the toasts and counter updates sent from gotoPraise's
	 * worker thread are applied there.
	 */
	Handler praiseHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Toast.makeText(CircletopicdetailActivity.this, "点赞失败！",
						Toast.LENGTH_LONG).show();

				break;
			case 2:
				Toast.makeText(CircletopicdetailActivity.this, "点赞成功！",
						Toast.LENGTH_LONG).show();
				// Adds one to the stored count, for example "7" shows and stores "8". An empty
				// count becomes "1" and also sets the praise flag to "1".
				if(!TextUtils.isEmpty(md.getPraiseCount())){
					int oldCount = Integer.parseInt(md.getPraiseCount());
					msg_user_support_number.setText(String.valueOf(oldCount+1));
					md.setPraiseCount(String.valueOf(oldCount+1));
				}else{
					msg_user_support_number.setText("1");
					md.setPraiseCount("1");
					md.setPraiseFlag("1");
				}
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Maps a device code string to a display name: "1" through "5" give the five names below, and
	 * any other code returns null.
	 */
	public String deviceType(String device) {
		String devicename = null;

		if (device.equals("1")) // iphone
		{
			devicename = "iphone";
		}
		if (device.equals("2")) // ipad
		{
			devicename = "ipad";
		}
		if (device.equals("3")) // ipadmini
		{
			devicename = "ipad mini";
		}
		if (device.equals("4")) // android
		{
			devicename = "android";
		}
		if (device.equals("5")) // web
		{
			devicename = "WEB";
		}
		return devicename;
	}
	
	
	/**
	 * Builds a new adapter around the given list, so any earlier adapter and its items are
	 * dropped. The tap listener is attached on every call.
	 */
	private void setListData(List<Note> notes) {
		mcAdapter = new TopicCommentAdapter(this, notes, userId);
		msg_comment_listview.setAdapter(mcAdapter);
		msg_comment_listview.setOnItemClickListener(clickItem_comment);
		mcAdapter.notifyDataSetChanged();
	}

	
	/**
	 * 
	 * 加载帖子评论列表的任务类
	 * 
	 */
	class LoadDynamicDetailTask extends AsyncTask<Void, Void, JSONObject> {
		/**
		 * ID of the topic whose replies are fetched; it is sent as dynamicId.
		 */
		private String msgId;
		public LoadDynamicDetailTask(String msgid) {
			msgId = msgid;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			// Unlike the other requests, this timestamp is the current local date as eight digits,
			// year, month and day, and the MD5 here is not upper-cased before Base64.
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
				paramJson.put("service_Type", "CircleService");
				paramJson.put("service_Method", "replayListByDynamicId");
				paramJson.put("dynamicId", msgId);
				paramJson.put("id", cta.sharedPreferences.getString(
						cta.LOGIN_USER_ID, ""));
				// Network or parse failures return null through the inner catch; a JSONException
				// while building the payload is caught outside, and it also ends in null.
				try {
					return new JSONObject(ReqServer._postJson(
							"http://www.server.example:12544", paramJson));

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
				// Every outcome still builds the screen. A null result, a non-"0" result and a
				// JSON error all call initView and setListData with an empty list.
				if (result != null) {
					if (result.getString("result").equals("0")) {
						// Expects a dynamic object holding a replayList array. Each entry needs
						// all five keys read below; one missing key throws, and the catch then
						// shows an empty list.
						JSONArray replyListArray =result.getJSONObject("dynamic").getJSONArray("replayList");
						
						List<JSONObject> atuserJsonList = JsonRpcUtils
								.resolveJsonArray(replyListArray);

						List<Note> notelist = new ArrayList<Note>();
						for (JSONObject jsonuser : atuserJsonList) {
							Note note = new Note();
							note.setComId(jsonuser.getString("replayId"));
							note.setCreateTime(jsonuser.getString("replayTime"));
							note.setContent(jsonuser.getString("replayContent"));
							note.setUsername(jsonuser.getString("replayUserName"));
							note.setHeadId(jsonuser.getString("headId"));
							notelist.add(note);
						}
						initView();
						setListData(notelist);
						// The count text is written only when there is at least one reply; with
						// none, the layout's default text stays.
						if (mcAdapter != null && !mcAdapter.isEmpty()) {
							msg_user_comment_number.setText(String
									.valueOf(mcAdapter.getCount()));
						}
						
					} else {
						initView();
						setListData(new ArrayList<Note>());
					}
				} else {
					initView();
					setListData(new ArrayList<Note>());
				}
			} catch (JSONException e) {
				e.printStackTrace();
				initView();
				setListData(new ArrayList<Note>());
			}
		}
	}	
	/**
	 * List adapter for the comments. It works directly on the list handed to it, so changes made
	 * by circleAddHandle and remove show up after notifyDataSetChanged.
	 */
	public class TopicCommentAdapter extends BaseAdapter {
		private Activity context = null;
		private LayoutInflater inflater = null;
		/**
		 * Same list object the caller passed in; circleAddHandle and clickItem_comment reach it
		 * directly through mcAdapter.list.
		 */
		private List<Note> list = null;
		private MessageCommentMoreView commentMoreView;
		/**
		 * 消息用户ID
		 */
		private String userId;
		public TopicCommentAdapter(Activity c, List<Note> list, String userId) {
			this.context = c;
			this.list = list;
			this.userId = userId;
			inflater = LayoutInflater.from(c);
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
			// Every row reports ID 0.
			return 0;
		}

		/**
		 * Posts the removal to the UI thread, so it can be called from the delete worker thread in
		 * delJson. The position is read when the runnable runs, not when it is posted.
		 */
		public void remove(final int position) {
			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					list.remove(position);
					notifyDataSetChanged();
				}
			});
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// A recycled row reuses its ViewHolder from the tag; only a new row inflates the
			// layout and looks up its child views.
			if (convertView == null) {
				inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.message_comment_list_item,
					null);
			holder = new ViewHolder();
			holder.comment_list_name = (TextView) convertView
					.findViewById(R.id.comment_list_name);
			holder.comment_list_photo = (RoundImage) convertView
					.findViewById(R.id.comment_list_photo);
			holder.comment_list_release_text = (TextView) convertView
					.findViewById(R.id.comment_list_release_text);
			holder.comment_list_time = (TextView) convertView
					.findViewById(R.id.comment_list_time);
			holder.comment_list_port = (TextView) convertView
					.findViewById(R.id.comment_list_port);
			holder.comment_list_more_btn = (FrameLayout) convertView
					.findViewById(R.id.comment_list_more_btn);
			convertView.setTag(holder);
				
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final Note note = list.get(position);
			holder.comment_list_name.setText(note.getUsername());
			// An empty or null head ID shows the blank drawable, which covers locally added notes
			// with no cached user.
			if (!TextUtils.isEmpty(note.getHeadId())) {
				ImageLoader.getInstance().displayImage(
						"http://www.server.example/rest/download/"
								+ note.getHeadId(), holder.comment_list_photo,
								Util.getViewPagerOption());
			} else {
				holder.comment_list_photo.setImageResource(R.drawable.blank);
			}
			holder.comment_list_release_text.setText(note.getContent());

			String createTime = note.getCreateTime();
				
			holder.comment_list_time.setText(createTime);
			
			return convertView;
		}
		public class ViewHolder {
			public FrameLayout comment_list_more_btn;

			public TextView comment_list_name;
			public RoundImage comment_list_photo;
			public TextView comment_list_release_text;
			public TextView comment_list_time;
			public TextView comment_list_port;
		}
	}
	/**
	 * Full-screen popup with a dimmed background and a reply entry. The delete entry shows only
	 * when the viewer wrote the comment, and it confirms before sending the delete request.
	 */
	class MessageCommentMoreView extends PopupWindow {

		public TextView msg_list_more_reply;
		private TextView msg_list_more_del;
		private Context context;
		private LinearLayout msg_list_more_layout;
		private MessageComment mc;
		private ContactPeople commentUser;
		private int position;
		/**
		 * 消息用户ID
		 */
		private String userId;
		private View parent;

		/**
		 * 
		 * @param context
		 *            上下文实例
		 * @param userId
		 *            消息用户ID
		 * @param mc
		 *            消息评论实例
		 * @param position
		 *            位置
		 */
		public MessageCommentMoreView(Context context, String userId,
				MessageComment mc, int position) {
			super(context);
			this.context = context;
			this.userId = userId;
			this.mc = mc;
			this.position = position;
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			parent = inflater.inflate(R.layout.message_list_more_layout, null);
			this.setContentView(parent);
			this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
			this.setFocusable(true);
			// ARGB colour: alpha 0x90, that is 144 of 255, over black, giving the dimmed backdrop
			// behind the menu.
			ColorDrawable dw = new ColorDrawable(0x90000000);
			this.setBackgroundDrawable(dw);
			this.setOutsideTouchable(true);
			init();
			enter_Ain();
		}
		/**
		 * Same setup as the first constructor, and it also keeps the given ContactPeople as
		 * commentUser.
		 */
		public MessageCommentMoreView(Context context, String userId,
				MessageComment mc, int position,ContactPeople cp) {
			super(context);
			this.commentUser = cp;
			this.context = context;
			this.userId = userId;
			this.mc = mc;
			this.position = position;
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			parent = inflater.inflate(R.layout.message_list_more_layout, null);
			this.setContentView(parent);
			this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
			this.setFocusable(true);
			ColorDrawable dw = new ColorDrawable(0x90000000);
			this.setBackgroundDrawable(dw);
			this.setOutsideTouchable(true);
			init();
			enter_Ain();
		}

		/**
		 * init must run first, because msg_list_more_layout is bound there.
		 */
		private void enter_Ain() {
			Animation animation = AnimationUtils.loadAnimation(context,
					R.anim.pop_enter);
			msg_list_more_layout.clearAnimation();
			msg_list_more_layout.startAnimation(animation);
		}

		private void exit_Ain() {
			Animation animation = AnimationUtils.loadAnimation(context,
					R.anim.grid_exit);
			// setFillAfter keeps the layout in the animation's final state once the exit animation
			// ends.
			animation.setFillAfter(true);
			msg_list_more_layout.clearAnimation();
			msg_list_more_layout.startAnimation(animation);
		}

		public void init() {

			msg_list_more_reply = (TextView) parent
					.findViewById(R.id.msg_list_more_reply);
			msg_list_more_del = (TextView) parent
					.findViewById(R.id.msg_list_more_del);
			msg_list_more_layout = (LinearLayout) parent
					.findViewById(R.id.msg_list_more_layout);
			msg_list_more_reply.setVisibility(View.VISIBLE);
			msg_list_more_reply
					.setBackgroundResource(R.drawable.window_selector_bg);
			// 判断是否展示删除按钮
			if (userId.equals(mc.getUserId())) {
				msg_list_more_del.setVisibility(View.VISIBLE);
			} else
				msg_list_more_del.setVisibility(View.GONE);

			msg_list_more_reply.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					MessageCommentMoreView.this.dismiss();
				}
			});
			msg_list_more_del.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showExitDialog(context);
					MessageCommentMoreView.this.dismiss();
				}
			});
			parent.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// 这里如果返回true的话，touch事件将被拦截
					// 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
					int x = (int) event.getX();
					int y = (int) event.getY();
					int top = msg_list_more_layout.getTop();
					int left = msg_list_more_layout.getLeft();
					int width = msg_list_more_layout.getWidth();
					int height = msg_list_more_layout.getHeight();

					if (event.getAction() == MotionEvent.ACTION_UP) {
						// 判断触摸的坐标是否在 布局内
						if (x < left || x > (width + left)) {
							MessageCommentMoreView.this.dismiss();
							exit_Ain();
						}
						if (y < top || y > (height + top)) {
							MessageCommentMoreView.this.dismiss();
							exit_Ain();
						}
					}
					return true;
				}
			});
		}

		/**
		 * Confirm deletes: it closes the popup, then calls deleteComment. Cancel closes both the
		 * dialog and the popup.
		 */
		public void showExitDialog(Context context) {

			new android.app.AlertDialog.Builder(context)
					.setMessage("确定删除这条消息吗？")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									MessageCommentMoreView.this.dismiss();
									deleteComment();
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									MessageCommentMoreView.this.dismiss();
								}
							}).create().show();
		}

		/**
		 * Created while the popup is built, so it runs on that thread's looper and shows the toast
		 * for what=1 (failure) or what=2 (success) sent from delJson.
		 */
		Handler deleteHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					Toast.makeText(context, "删除失败!",
							Toast.LENGTH_SHORT).show();
					break;
				case 2:
					Toast.makeText(context, "删除成功!",
							Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			};
		};

		/**
		 * Sends nothing when PhoneState reports no connection. The payload uses the same timestamp
		 * and sign scheme as gotoComment, targets MessageService, and sends device code "4", which
		 * deviceType maps to "android".
		 */
		private void deleteComment() {
			if (new PhoneState(context).isConnectedToInternet()) {
				String formatTimestamp = Util.formatTimeString();
				String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());
				String sign_start = "server" + formatTimestamp;
				String signMd5 = Util.md5(sign_start).toUpperCase();
				String signBase64 = Base64Utils.encode(signMd5.getBytes());
				JSONObject paramJson = new JSONObject();
				try {
					paramJson.put("timestamp", formatTimestamp_base64);
					paramJson.put("sign", signBase64);
					paramJson.put("service_Type", "MessageService");
					paramJson.put("service_Method", "deleteCommet");
					paramJson.put("id", userId);
					paramJson.put("msgId", mc.getMsgId());
					paramJson.put("deviceType", "4");
					delJson(paramJson);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * On a "0" result it posts the success message and then removes the row at the stored
		 * position through mcAdapter.remove. Any other result posts what=1, and exceptions are
		 * only printed, with no message.
		 */
		private void delJson(final JSONObject paraJson) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						JSONObject response = new JSONObject(
								ReqServer._postJson(
										"http://www.server.example:12544", paraJson));
						if (response.getString("result").equals("0")) {
							deleteHandler.sendMessage(deleteHandler
									.obtainMessage(2, response));
							mcAdapter.remove(position);
						} else {
							deleteHandler.sendEmptyMessage(1);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

	/**
	 * Looks up the tapped note in mcAdapter's list; no further action follows.
	 */
	private AdapterView.OnItemClickListener clickItem_comment = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			Note note = mcAdapter.list.get(position);
		}
	};
}
