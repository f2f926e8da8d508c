/*
 * Shows one post in full with its comment thread, and lets the user like it, forward it, comment
 * on it and reply to its comments. onCreate takes a MessageDynamic from the "message_detail" extra
 * and starts LoadDynamicDetailTask, which fetches the post's detail from the server and copies the
 * parsed fields back into md. It then calls initView to bind every view and queryCommentList to
 * load the comments. Comment pages arrive on handler and are shown through MessageCommentAdapter,
 * and MessageCommentMoreView is the popup that offers reply or delete for one comment. Replies and
 * deletes run on plain threads and report back through their own Handlers, so the shared adapter
 * list is only changed on the main thread.
 */
package com.synerex.mobile.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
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

import com.synerex.mobile.AppContext;
import com.synerex.mobile.R;
import com.synerex.mobile.adapter.DynamicFileAdapter;
import com.synerex.mobile.adapter.NewCommenImageGridAdapter;
import com.synerex.mobile.constant.IHandlerParams;
import com.synerex.mobile.db.UserLogDao;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.entity.DocumentFolder;
import com.synerex.mobile.entity.MessageComment;
import com.synerex.mobile.entity.MessageCommentData;
import com.synerex.mobile.entity.MessageDynamic;
import com.synerex.mobile.entity.MessageFile;
import com.synerex.mobile.entity.Task;
import com.synerex.mobile.entity.UserLog;
import com.synerex.mobile.json.JsonRpcUtils;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.util.AtParser;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.CommonData;
import com.synerex.mobile.util.DateUtil;
import com.synerex.mobile.util.MeasureAtMostListView;
import com.synerex.mobile.util.PhoneState;
import com.synerex.mobile.util.RoundImage;
import com.synerex.mobile.util.Util;
import com.synerex.mobile.view.EditDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most fields are view references that stay null until initView runs, which happens only after the
 * detail request succeeds, so no click handler or list update can touch them before that.
 */
public class MessageCommentActivity extends WrapActivity {
	
	/**
	 * Folder under the audio path where voice clips are looked up by name; file is reused as a
	 * scratch reference each time a clip path is built.
	 */
	private File cache = null;
	private File file = null;
	/**
	 * Set to this activity in onCreate, so inner classes and anonymous listeners can pass it as a
	 * Context.
	 */
	public Activity mContext;
	
	private LinearLayout msg_user_release_file_layout;
   private GridView msg_transmit_release_file_grid;
   private TextView release_photo_grid_line;
   private TextView release_show_grid_line;
   private TextView release_hide_grid_line;
   private TextView msg_transmit_release_photo_grid_line;
   
   private LinearLayout msg_user_bottom_layout;
   private LinearLayout msg_comment_bottom;
	private RoundImage msg_user_photo;
	private TextView msg_user_name;
	private TextView msg_user_release_text;
	
	/**
	 * Holds at most one player at a time; playAudio replaces it with a fresh instance on every
	 * play, and onDestroy stops the last one.
	 */
	MediaPlayer mMediaPlayer;
	public ImageView msg_user_release_voice_iv;
	public TextView msg_user_release_voice_tv;
	private TextView msg_user_time;
	private TextView msg_user_port;

	private LinearLayout msg_user_file_layout;
	private TextView msg_user_comment_number;
	private TextView msg_user_forward_number;
	private TextView msg_user_support_number;
	private OCJGridView msg_user_release_photo;
	public OCJGridView msg_user_release_file_grid;
	
	public RelativeLayout msg_user_release_voice;
	public RelativeLayout msg_user_release_task;
	public RelativeLayout msg_user_release_vote;
	public RelativeLayout msg_user_release_event;
	
	private FrameLayout msg_user_more_btn;
	private MeasureAtMostListView msg_comment_listview;
	
	private LinearLayout msg_transmit_release_layout;
	private TextView msg_transmit_release_text;
	private LinearLayout msg_transmit_file_layout;
	private OCJGridView msg_transmit_release_photo;
	
	public RelativeLayout msg_transmit_release_voice;
	public RelativeLayout msg_transmit_release_task;
	public RelativeLayout msg_transmit_release_vote;
	public RelativeLayout msg_transmit_release_event;
	
	public ImageView msg_transmit_release_voice_iv;
	public TextView msg_transmit_release_voice_tv;
	public TextView msg_user_release_task_tv;
	public TextView msg_transmit_release_task_tv;
	public TextView msg_user_release_vote_tv;
	public TextView msg_transmit_release_vote_tv;
	public TextView msg_user_release_event_tv;
	public TextView msg_transmit_release_event_tv;
	
	/**
	 * The post being shown, first taken from the launching intent and then overwritten field by
	 * field by LoadDynamicDetailTask; initView, the click handlers and the reply dialog all read
	 * it.
	 */
	private MessageDynamic md;
	/**
	 * Built with handler in onCreate, so the comment pages it fetches come back as messages to
	 * that Handler.
	 */
	private MessageCommentData messageCommentPage;
	/**
	 * Same list object the comment adapter is built over, so clearing and refilling it changes
	 * what the adapter shows.
	 */
	private ArrayList<MessageComment> mcList;
	private MessageCommentAdapter mcAdapter;
	TextView textView;
	
	private AppContext cta;
	private String userId;
	/**
	 * Request code for the comment page; onActivityResult reloads the comment list only for this
	 * code.
	 */
	private static final int COMMENT_INFO = 1;
	/**
	 * Logged-in user read from the data cache; stays null when no cached copy exists, and the
	 * reply handler then falls back to the stored preferences.
	 */
	private ContactPeople cp_login;
	

	// 用户活动足迹
	UserLogDao userLogDao;
	private LinearLayout msg_user_folder_layout;
	public GridView msg_user_folder;
	/**
	 * Order matters: the notice grid shows these icons by position, and its click handler switches
	 * on the icon at that position to decide which folder to open.
	 */
	public Integer[] noticeIcon={R.drawable.notice_1,R.drawable.notice_2,
			R.drawable.notice_3,R.drawable.notice_4,R.drawable.notice_5,R.drawable.notice_6};
	/**
	 * Five name/id slots, filled by showNotice when a folder name matches; a slot with no match
	 * keeps its initial value and is passed on as is.
	 */
	String folderName1="";
	String folderName2="";
	String folderName3="";
	String folderName4="";
	String folderName5="";
	String folderId1="";
	String folderId2="";
	String folderId3="";
	String folderId4="";
	String folderId5="";
	
	//转发
	private LinearLayout transmit_ll;
	//评论
	private LinearLayout comment_ll;
	/**
	 * Overwritten by each click handler just before it is saved, so it only ever holds the most
	 * recent log entry.
	 */
	UserLog userLog=null;
	
	//点赞
	private ImageView btn_favour;
	/**
	 * "0" when the current user has not liked the post, "1" after a like; initView seeds it from
	 * the post's favourflag and the like button flips it.
	 */
	private String favFlag;
	public String getFavFlag() {
		return favFlag;
	}
	public void setFavFlag(String favFlag) {
		this.favFlag = favFlag;
	}	
	
	private TextView favour_tv;
	private LinearLayout favour_ll;
	/**
	 * Local like count shown beside the like button, seeded from the post's favour value and
	 * changed by one per tap.
	 */
	private int count;
	
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
	}
	
	@SuppressLint("NewApi")
	@TargetApi(9)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Logs, without failing, any disk read, disk write or network access made on the main
		// thread.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork().penaltyLog().build());
		cta=(AppContext)this.getApplicationContext();
		userLogDao=cta.getUserLogDao(this);
		
		// The cached login user is loaded only if the cache entry exists; otherwise cp_login stays
		// null.
		if(Util.webUtil.isExistDataCache(CommonData.SAVE_LOGIN_USER_DATA)){  
			cp_login = (ContactPeople) Util.webUtil.readObject(CommonData.SAVE_LOGIN_USER_DATA);
		}
		cta.sharedPreferences=getSharedPreferences("USER_INFORMATION", MODE_PRIVATE);
		// Logged-in user id, or an empty string when it is not stored; used as the "id" parameter
		// of every request below.
		userId=cta.sharedPreferences.getString(cta.LOGIN_USER_ID,"");

	    // Voice clips are looked up in this folder; it is created once here so later File lookups
	    // have a parent directory.
	    cache = new File(IHandlerParams.WAV_AUDIO_PATH,"/message");
		if (!cache.exists()) {
			cache.mkdirs();
		}
		// The post passed by the caller; at least its msgId must be set, because that is all the
		// detail request needs.
		md = (MessageDynamic) this.getIntent().getSerializableExtra("message_detail");
		
		setContentView(R.layout.message_comment_layout);	
		mContext=this;
		// handler is an instance field initialised when the activity is constructed, so it already
		// exists when it is handed over here.
		messageCommentPage = new MessageCommentData(handler);
		mcList = new ArrayList<MessageComment>();
		// The layout is set before this call, because the task's onPostExecute runs initView,
		// which looks up views in it.
		initLoadDetail(md);
	}
		
	public void initLoadDetail(MessageDynamic md) {
		// Only the message id is sent; everything else in md is refreshed from the response.
		new LoadDynamicDetailTask(md.getMsgId()).execute();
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
	 * Binds every part of the screen from md, so it must run after LoadDynamicDetailTask has
	 * filled md in; it also registers all click listeners, and calling it again would register
	 * them again.
	 */
	private void initView() {
		//  标题栏
		textView=(TextView)this.findViewById(R.id.title_maintitle);
		textView.setText("动态详情");
		
		//上传的图片及文件
		msg_user_release_file_layout= (LinearLayout)this.findViewById(R.id.msg_user_release_file_layout);
		msg_transmit_release_file_grid=(GridView)this.findViewById(R.id.msg_transmit_release_file_grid);
		release_photo_grid_line=(TextView)this.findViewById(R.id.release_photo_grid_line);
		//文件展开线
		release_show_grid_line=(TextView)this.findViewById(R.id.release_show_grid_line);
		//文件隐藏线
		release_hide_grid_line=(TextView)this.findViewById(R.id.release_hide_grid_line);
		//转发的图片和文件分割线
		msg_transmit_release_photo_grid_line=(TextView)this.findViewById(R.id.msg_transmit_release_photo_grid_line);
		
		//评论
		comment_ll = (LinearLayout) this.findViewById(R.id.comment_ll);
		// Each click handler in this file first saves a UserLog with its own action code and then
		// does its work.
		comment_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				userLog=new UserLog("610016","点击评论",cta.sharedPreferences.getString(cta.LOGIN_USER_ID,""),
			    		cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME,""),DateUtil.getCurrentDateTime(),
			    		DateUtil.getCurrentDateTime(),"1",null,null,"4");
				userLogDao.saveUserLog(userLog);
		    	// Opens the comment release page with COMMENT_INFO, so a successful return reloads
		    	// the comment list in onActivityResult.
		    	gotoCommentPage(md);
			}
		});
		//转发
		transmit_ll = (LinearLayout) this.findViewById(R.id.transmit_ll);
		transmit_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				userLog=new UserLog("610019","点击转发动态",cta.sharedPreferences.getString(cta.LOGIN_USER_ID,""),
			    		cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME,""),DateUtil.getCurrentDateTime(),
			    		DateUtil.getCurrentDateTime(),"1",null,null,"4");
				userLogDao.saveUserLog(userLog);
		    	// Opens the forward page with request code 41, which onActivityResult does not act
		    	// on.
		    	gotoTransmitPage(md);
			}
		});
		//点赞
		btn_favour = (ImageView) this.findViewById(R.id.btn_favour);
		favour_tv = (TextView) this.findViewById(R.id.favour_tv);
		favour_ll = (LinearLayout) this.findViewById(R.id.favour_ll);
		favour_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {   
				// The like button toggles locally right away and then sends the matching request;
				// for example with favour "3" and flag "0", a tap shows 4 and sets flag "1", and a
				// second tap shows 3 and sets flag "0".
				if (getFavFlag().equals("0")) {
					btn_favour.setBackgroundResource(R.drawable.rele_favor_foucs);
					favour_tv.setText("已赞");
					count++;
					msg_user_support_number.setText(count+"");
					setFavFlag("1");
					userLog=new UserLog("610020","动态点赞",cta.sharedPreferences.getString(cta.LOGIN_USER_ID,""),
				    		cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME,""),DateUtil.getCurrentDateTime(),
				    		DateUtil.getCurrentDateTime(),"1",null,null,"4");
					userLogDao.saveUserLog(userLog);
					//点赞                  activity,userId,msgId
					MessageFavour mf = new MessageFavour(mContext,userId,md.getMsgId());
					mf.execute();			
				}else{
					btn_favour.setBackgroundResource(R.drawable.rele_favor);
					favour_tv.setText("赞");
					// When the count drops to zero or below, the number is cleared instead of
					// showing "0", which matches how initView leaves a zero count blank.
					count--;
					if(count>0){
						msg_user_support_number.setText(count+"");
					}else{
						msg_user_support_number.setText("");
					}
					setFavFlag("0");
					userLog=new UserLog("610021","动态取消点赞",cta.sharedPreferences.getString(cta.LOGIN_USER_ID,""),
				    		cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME,""),DateUtil.getCurrentDateTime(),
				    		DateUtil.getCurrentDateTime(),"1",null,null,"4");
					userLogDao.saveUserLog(userLog);
					//取消点赞
					MessageCancelFavour mcf = new MessageCancelFavour(mContext,userId,md.getMsgId());
					// Sends the unlike request for the same user and message as the like above.
					mcf.execute();				
				}
			}
		});
		
		msg_user_name = (TextView) this.findViewById(R.id.msg_user_name);
		msg_user_photo = (RoundImage) this.findViewById(R.id.msg_user_photo);
		msg_user_release_text = (TextView) this.findViewById(R.id.msg_user_release_text);
		msg_user_release_voice=(RelativeLayout)this.findViewById(R.id.msg_user_release_voice);
		msg_user_release_voice_iv = (ImageView) this.findViewById(R.id.msg_user_release_voice_iv);
		msg_user_release_voice_tv = (TextView) this.findViewById(R.id.msg_user_release_voice_tv);
		
		msg_user_time = (TextView) this.findViewById(R.id.msg_user_time);
		msg_user_port = (TextView) this.findViewById(R.id.msg_user_port);
		
		msg_user_file_layout=(LinearLayout)this.findViewById(R.id.msg_user_file_layout);
		msg_user_comment_number = (TextView) this.findViewById(R.id.msg_user_comment_number);
		msg_user_forward_number = (TextView) this.findViewById(R.id.msg_user_forward_number);
		msg_user_support_number = (TextView) this.findViewById(R.id.msg_user_support_number);
		msg_user_release_photo = (OCJGridView)this.findViewById(R.id.msg_user_release_photo);
		msg_user_release_file_grid=(OCJGridView)this.findViewById(R.id.msg_user_release_file_grid);
		msg_user_more_btn = (FrameLayout) this.findViewById(R.id.msg_user_more_btn);
		// Kept in the layout but hidden, since the per-post menu is not offered on this screen.
		msg_user_more_btn.setVisibility(View.INVISIBLE);
		
		//评论列表
		msg_comment_listview = (MeasureAtMostListView) this.findViewById(R.id.msg_comment_listview);
		//转发布局
		msg_transmit_release_layout= (LinearLayout)this.findViewById(R.id.msg_transmit_release_layout);
		msg_transmit_release_text= (TextView)this.findViewById(R.id.msg_transmit_release_text);
		msg_transmit_file_layout=(LinearLayout)this.findViewById(R.id.msg_transmit_file_layout);
		msg_transmit_release_photo = (OCJGridView)this.findViewById(R.id.msg_transmit_release_photo);
		//任务，投票,活动
		msg_user_release_task=(RelativeLayout)this.findViewById(R.id.msg_user_release_task);
		msg_user_release_task_tv=(TextView)this.findViewById(R.id.msg_user_release_task_tv);
		msg_user_release_vote=(RelativeLayout)this.findViewById(R.id.msg_user_release_vote);
		msg_user_release_vote_tv=(TextView)this.findViewById(R.id.msg_user_release_vote_tv);
		msg_user_release_event=(RelativeLayout)this.findViewById(R.id.msg_user_release_event);
		msg_user_release_event_tv=(TextView)this.findViewById(R.id.msg_user_release_event_tv);

		//转发语音
		msg_transmit_release_voice=(RelativeLayout)this.findViewById(R.id.msg_transmit_release_voice);
		msg_transmit_release_voice_iv = (ImageView) this.findViewById(R.id.msg_transmit_release_voice_iv);
		msg_transmit_release_voice_tv = (TextView) this.findViewById(R.id.msg_transmit_release_voice_tv);

		msg_transmit_release_vote=(RelativeLayout)this.findViewById(R.id.msg_transmit_release_vote);
		msg_transmit_release_vote_tv=(TextView)this.findViewById(R.id.msg_transmit_release_vote_tv);
		msg_transmit_release_event=(RelativeLayout)this.findViewById(R.id.msg_transmit_release_event);
		msg_transmit_release_event_tv=(TextView)this.findViewById(R.id.msg_transmit_release_event_tv);
		
		msg_transmit_release_task=(RelativeLayout)this.findViewById(R.id.msg_transmit_release_task);
		msg_transmit_release_task_tv=(TextView)this.findViewById(R.id.msg_transmit_release_task_tv);
		
		//动态详情公告
		msg_user_folder_layout = (LinearLayout) this.findViewById(R.id.msg_user_folder_layout);
		msg_user_folder = (OCJGridView) this.findViewById(R.id.msg_user_folder);
		//动态详情底部和评论底部
		msg_user_bottom_layout = (LinearLayout) this.findViewById(R.id.msg_user_bottom_layout);
		msg_comment_bottom = (LinearLayout) this.findViewById(R.id.msg_comment_bottom);
		
		//判断动态详情底部和评论底部那个显示
		if(md.getFdList().size()>0){
			msg_user_folder_layout.setVisibility(View.VISIBLE);
			msg_user_bottom_layout.setVisibility(View.GONE);
			msg_comment_bottom.setVisibility(View.GONE);
		}else{
			msg_user_folder_layout.setVisibility(View.GONE);
			msg_user_bottom_layout.setVisibility(View.GONE);
			msg_comment_bottom.setVisibility(View.VISIBLE);
		}
		List<DocumentFolder> df = md.getFdList();
		
		// Fills the five folder slots from the list and sets up the notice grid; with an empty
		// list the slots keep their initial values.
		showNotice(msg_user_folder,df);
		//姓名
		msg_user_name.setText(md.getUsername());
		msg_user_name.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});	
		
		//头像
		if (md.getHeadId()==null || md.getHeadId().equals("")) {
			msg_user_photo.setImageResource(R.drawable.blank);
		} else {		
			ImageLoader.getInstance().displayImage("http://www.worktool.example/rest/download/" + md.getHeadId(), msg_user_photo, Util.getViewPagerOption());
		}
		msg_user_photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		
		//判断地址是否为空，为空只显示文字内容，不为空显示文字后加上地址
		if (md.getAddress()==null || md.getAddress().equals("")) {
			//消息内容
			msg_user_release_text.setText(AtParser.getInstance().parse(msg_user_release_text,Util.deleteCRLF(md.getContent()),mContext,md.getAtUserList(),null));
		} else {	
			String address = "  我在: " + md.getAddress();
			// The address is appended after the content with a fixed prefix, so the parser sees
			// content and address as one string.
			msg_user_release_text.setText(AtParser.getInstance().parse(msg_user_release_text,Util.deleteCRLF(md.getContent())+address,mContext,md.getAtUserList(),null));
		}
		//录音
		if(md.getVoiceFileId()==null || md.getVoiceFileId().equals("")){
			msg_user_release_voice.setVisibility(View.GONE);
		} else{
			file =new File(cache, namedVoice(md.getVoiceFileId()));
			if(file.exists()){
				msg_user_release_voice.setVisibility(View.VISIBLE);
				msg_user_release_voice_tv.setText(md.getVoiceTime());
			}
			msg_user_release_voice_iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//播放录音
					if(mMediaPlayer!=null && mMediaPlayer.isPlaying()){
						msg_user_release_voice_iv.setImageDrawable(getResources().getDrawable(R.drawable.play_voice_bottom));
						stopAudio();	
					} else{
						msg_user_release_voice_iv.setImageDrawable(getResources().getDrawable(R.drawable.pause_voice_bottom));
						file =new File(cache, namedVoice(md.getVoiceFileId()));
						if(file.exists()){
							msg_user_release_voice.setVisibility(View.VISIBLE);
							msg_user_release_voice_tv.setText(md.getVoiceTime());
						}
						// playAudio assigns mMediaPlayer before the listener below is attached, so
						// the listener goes on the player that was just started.
						playAudio(file.getAbsolutePath());
						mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							//播放结束后恢复播放图标
							@Override
							public void onCompletion(MediaPlayer mp) {	
								// Resets the icon when playback ends on its own, so the next tap
								// plays again.
								msg_user_release_voice_iv.setImageDrawable(getResources().getDrawable(R.drawable.play_voice_bottom));
							}
						});
					} 
				
				}

			});
		}

		//任务
		final List<Task> tasklist = md.getTaskList();
		// The task row shows the name of the first task in the list and opens TaskDetailActivity
		// with that Task; an empty list hides the row.
		if(tasklist.size()>0){
			msg_user_release_task.setVisibility(View.VISIBLE);
			for(int i=0;i<tasklist.size();i++){
				final Task task=tasklist.get(0);
				msg_user_release_task_tv.setText(task.getTaskName());
				msg_user_release_task.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						userLog=new UserLog("600020","点任务标题进入任务详情",cta.sharedPreferences.getString(cta.LOGIN_USER_ID,""),
					    		cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME,""),DateUtil.getCurrentDateTime(),
					    		DateUtil.getCurrentDateTime(),"1",null,null,"4");
						userLogDao.saveUserLog(userLog);
						Intent intent=new Intent(mContext,TaskDetailActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("task", task);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});
			}
		}else{
			msg_user_release_task.setVisibility(View.GONE);
		}
	
		//投票
		if(md.getVoteId()==null || md.getVoteId().equals("")){
			msg_user_release_vote.setVisibility(View.GONE);
		} else {
			msg_user_release_vote.setVisibility(View.VISIBLE);
			msg_user_release_vote_tv.setText(md.getVotetitle());
		}
		// The listener is attached even when the row is hidden; a hidden row gets no clicks, so it
		// only fires for posts with a vote.
		msg_user_release_vote.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				userLog=new UserLog("600016","点投票标题进入投票详情",cta.sharedPreferences.getString(cta.LOGIN_USER_ID,""),
			    		cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME,""),DateUtil.getCurrentDateTime(),
			    		DateUtil.getCurrentDateTime(),"1",null,null,"4");
				userLogDao.saveUserLog(userLog);
				Intent intent=new Intent(mContext,VoteActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("message_vote",md.getVoteId());
				startActivity(intent);
			}
		});

		//活动
		if(md.getActivityId()==null || md.getActivityId().equals("")){
			msg_user_release_event.setVisibility(View.GONE);
		} else {
			msg_user_release_event.setVisibility(View.VISIBLE);
			msg_user_release_event_tv.setText(md.getActivitytitle());
		}
		msg_user_release_event.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				userLog=new UserLog("600018","点活动标题进入活动详情",cta.sharedPreferences.getString(cta.LOGIN_USER_ID,""),
			    		cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME,""),DateUtil.getCurrentDateTime(),
			    		DateUtil.getCurrentDateTime(),"1",null,null,"4");
				userLogDao.saveUserLog(userLog);
				Intent intent=new Intent(mContext,EventActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("message_event",md.getActivityId());
				startActivity(intent);
			}
		});
		
		//下面时间端口
		String createTime = md.getCreateTime();
		// userTime cuts the timestamp down to month, day, hour and minute.
		msg_user_time.setText(userTime(createTime));
		// deviceType turns the numeric device code into a display name.
		msg_user_port.setText(deviceType(md.getDeviceType()));
		
		//图片
		final List<MessageFile> newsfile = md.getFileList();
		if(newsfile.size()!=0){	
			msg_user_file_layout.setVisibility(View.VISIBLE);
			msg_user_release_photo.setSelector(new ColorDrawable(Color.TRANSPARENT));
			imageAdapter=new NewCommenImageGridAdapter(this);
			adapterfile = new DynamicFileAdapter(this);
			// The adapters are stored in the imageAdapter and adapterfile fields, because addImage
			// and addFile write to whatever those fields currently hold.
			msg_user_release_photo.setAdapter(imageAdapter);
			msg_user_release_file_grid.setAdapter(adapterfile);
			
			msg_user_release_photo.setOnItemClickListener(imageAdapter.messageImageClickItem);
			msg_user_release_file_grid.setOnItemClickListener(adapterfile.messageFileClickItem);
		
			for(int i=0;i<newsfile.size();i++){
				MessageFile mf = newsfile.get(i);
				LoadedImage li = new LoadedImage();
				li.setFileid(mf.getFileId());
				li.setFileType(mf.getFileType());
				li.setFileName(mf.getFilename());
				if(!TextUtils.isEmpty(mf.getFileThumbId())){
					//缩略图地址
					li.setThumbFileId(mf.getFileThumbId());
				}			
				// A name ending in any suffix from the fileEndingImage array counts as an image;
				// any other name counts as a plain file.
				if(!Util.checkEndsWithInStringArray(mf.getFilename(), this.getResources().getStringArray(R.array.fileEndingImage))){			
					addFile(li);
				}else{
					addImage(li);
				}
			}
			//仅显示图，文件展开线隐藏，仅显示文件，图分割线隐藏，图和文件都显示，文件展开和收起，隐藏文件布局
			if(imageAdapter.isEmpty()==false && adapterfile.isEmpty()==false){
				msg_user_release_file_layout.setVisibility(View.VISIBLE);
				// The show and hide lines swap visibility with the file grid, so only one of the
				// two lines is visible at a time.
				release_show_grid_line.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						msg_user_release_file_grid.setVisibility(View.VISIBLE);
						release_hide_grid_line.setVisibility(View.VISIBLE);
						release_show_grid_line.setVisibility(View.GONE);
					}
				});
				release_hide_grid_line.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						msg_user_release_file_grid.setVisibility(View.GONE);
						release_hide_grid_line.setVisibility(View.GONE);
						release_show_grid_line.setVisibility(View.VISIBLE);						
					}
				});
			}else if(adapterfile.isEmpty()==false){
				msg_user_release_file_layout.setVisibility(View.VISIBLE);
				release_photo_grid_line.setVisibility(View.GONE);
				release_show_grid_line.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						msg_user_release_file_grid.setVisibility(View.VISIBLE);
						release_hide_grid_line.setVisibility(View.VISIBLE);
						release_show_grid_line.setVisibility(View.GONE);
					}
				});
				release_hide_grid_line.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						msg_user_release_file_grid.setVisibility(View.GONE);
						release_hide_grid_line.setVisibility(View.GONE);
						release_show_grid_line.setVisibility(View.VISIBLE);						
					}
				});			
			}else{
				msg_user_release_file_layout.setVisibility(View.GONE);
			}
		} else {
			msg_user_file_layout.setVisibility(View.GONE);
		}
		// Zero counts are left blank; any other value is shown exactly as the server sent it.
		String comment =md.getComment();
		if (!comment.equals("0")){
			msg_user_comment_number.setText(comment);
		}
		String transmit =md.getTransmit();
		if (!transmit.equals("0")){
			msg_user_forward_number.setText(transmit);
		}
		String favour =md.getFavour();
		// favour must be a decimal integer string, because it is parsed here to seed the local
		// like count and parseInt throws on anything else.
		int favCount = Integer.parseInt(favour);
		if (!favour.equals("0")){
			msg_user_support_number.setText(favour);
		}
		
		//判断当前用户是否已经点赞，如果是已经点赞将添加点赞图片
		if(md.getFavourflag().equals("0")){			
			btn_favour.setBackgroundResource(R.drawable.rele_favor);
		}else if(md.getFavourflag().equals("1")){
			btn_favour.setBackgroundResource(R.drawable.rele_favor_foucs);
			favour_tv.setText("已赞");
		}
		// Flag and count are copied into fields so the like toggle can change them without
		// touching md.
		setFavFlag(md.getFavourflag());
		count = favCount;
		
		//查询转发动态信息
		final List<MessageDynamic> trans =md.getTransMessageList();
		if(trans.size()>0){
			msg_transmit_release_layout.setVisibility(View.VISIBLE);
			for(int i=0;i<trans.size();i++){
				//接收转发内容
				final MessageDynamic tr =trans.get(i);
				msg_transmit_release_layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent=new Intent(mContext,MessageCommentActivity.class);
						intent.putExtra("message_detail",tr);
						startActivity(intent);
					}
				});
				String name=tr.getUsername();
				// The forwarded text is shown as "@name:content" and parsed with the forwarded
				// post's @-users and its author id.
				msg_transmit_release_text.setText(AtParser.getInstance().parse(msg_transmit_release_text,"@"+name+":"+tr.getContent(),mContext,tr.getAtUserList(),tr.getUserId()));
				
				//录音
				if(tr.getVoiceFileId()==null || tr.getVoiceFileId().equals("")){
					msg_transmit_release_voice.setVisibility(View.GONE);
				} else{
					file =new File(cache, namedVoice(tr.getVoiceFileId()));
					if(file.exists()){
						// When the forwarded clip is in the cache, the transmit layout is made
						// visible and its duration is filled in.
						msg_transmit_release_layout.setVisibility(View.VISIBLE);
						msg_transmit_release_voice_tv.setText(tr.getVoiceTime());
					}
					// The path is copied into a final local, because the file field is reused and
					// would not be valid for the lambda-like listener later.
					final String trVoicePath = file.getAbsolutePath();
					msg_transmit_release_voice_iv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Plays the forwarded clip; unlike the main voice button it does not
							// toggle or change the icon.
							playAudio(trVoicePath);
						}
					});
				}

				//投票
				if(tr.getVoteId()==null || tr.getVoteId().equals("")){
					msg_transmit_release_vote.setVisibility(View.GONE);
				} else {
					msg_transmit_release_vote.setVisibility(View.VISIBLE);
					msg_transmit_release_vote_tv.setText(tr.getVotetitle());
				}
				//任务
				final List<Task> talist = tr.getTaskList();
				// As with the main post, the forwarded task row shows and opens the first task.
				if(talist.size()>0){
					msg_transmit_release_task.setVisibility(View.VISIBLE);
					for(int j=0;j<talist.size();j++){
						final Task task=talist.get(0);
						msg_transmit_release_task_tv.setText(task.getTaskName());
						msg_transmit_release_task.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent=new Intent(mContext,TaskDetailActivity.class);
								Bundle bundle = new Bundle();
								bundle.putSerializable("task", task);
								intent.putExtras(bundle);
								startActivity(intent);
							}
						});
					}
				}else{
					msg_transmit_release_task.setVisibility(View.GONE);
				}
				//投票点击
				msg_transmit_release_vote.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent=new Intent(mContext,VoteActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("message_vote",tr.getVoteId());
						startActivity(intent);
					}
				});				
				//活动
				if(tr.getActivityId()==null || tr.getActivityId().equals("")){
					msg_transmit_release_event.setVisibility(View.GONE);
				} else {
					msg_transmit_release_event.setVisibility(View.VISIBLE);
					msg_transmit_release_event_tv.setText(tr.getActivitytitle());
				}
				msg_transmit_release_event.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent=new Intent(mContext,EventActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("message_event",tr.getActivityId());
						startActivity(intent);
					}
				});
				//图片
				final List<MessageFile> trfile = tr.getFileList();
				if(trfile.size()!=0){
					msg_transmit_file_layout.setVisibility(View.VISIBLE);
					msg_transmit_release_photo.setSelector(new ColorDrawable(Color.TRANSPARENT));
					imageAdapter=new NewCommenImageGridAdapter(this);
					msg_transmit_release_photo.setAdapter(imageAdapter);
					msg_transmit_release_photo.setOnItemClickListener(imageAdapter.messageImageClickItem);				
					adapterfile = new DynamicFileAdapter(this);
					msg_transmit_release_file_grid.setAdapter(adapterfile);
					msg_transmit_release_file_grid.setOnItemClickListener(adapterfile.messageFileClickItem);
					for(int j=0;j<trfile.size();j++){
						MessageFile trmf = trfile.get(j);
						LoadedImage li = new LoadedImage();
						li.setFileid(trmf.getFileId());
						li.setFileType(trmf.getFileType());
						li.setFileName(trmf.getFilename());
						if(!TextUtils.isEmpty(trmf.getFileThumbId())){
							li.setThumbFileId(trmf.getFileThumbId());
						}					
						if(!Util.checkEndsWithInStringArray(trmf.getFilename(), this.getResources().getStringArray(R.array.fileEndingImage))){			
							addFile(li);
						}else{
							addImage(li);
						}
					}
					// The divider between forwarded photos and files is shown only when both grids
					// have entries.
					if(adapterfile.isEmpty()==false && imageAdapter.isEmpty()==false){
						msg_transmit_release_photo_grid_line.setVisibility(View.VISIBLE);       
					}
				}else{
					msg_transmit_file_layout.setVisibility(View.GONE);
				}
			}
		}else{
			msg_transmit_release_layout.setVisibility(View.GONE);
		}

	}
	
	   //播放录音
		private void playAudio(String audioPath) {	
			mMediaPlayer = new MediaPlayer();
			try {
				mMediaPlayer.setDataSource(audioPath);
				mMediaPlayer.prepare();
				mMediaPlayer.start();
			} catch (Exception e) {
				Toast.makeText(mContext,"语音文件读取发生错误！",Toast.LENGTH_LONG).show();
			}
		}
		
		/**
		 * Stops the current player if there is one; the player is kept, so a later play still
		 * creates a new one.
		 */
		private void stopAudio(){
			if(mMediaPlayer!=null){
				mMediaPlayer.stop();
			}
		}	
		//语音文件名
		public String namedVoice(String id) {
			return ("voice_" + id + ".mp3").trim();
		}
		
		private NewCommenImageGridAdapter imageAdapter;
		
	    private DynamicFileAdapter adapterfile;

		/**
		 * Adds each image to the photo adapter currently held in imageAdapter and refreshes it
		 * after each one.
		 */
		private void addImage(LoadedImage... value) {
			for (LoadedImage image : value) {
				imageAdapter.addPhoto(image);
				imageAdapter.notifyDataSetChanged();
			}
		}
		
		/**
		 * Creates a file adapter on demand if none is set yet, then adds each entry and refreshes
		 * it after each one.
		 */
		private void addFile(LoadedImage... value) {
			if (adapterfile == null) {
				adapterfile = new DynamicFileAdapter(this);
			}
			for (LoadedImage image : value) {
				adapterfile.addPhoto(image);
				adapterfile.notifyDataSetChanged();
			}
		}
		
		/**
		 * Sends the post to the comment release page and waits for a result under COMMENT_INFO.
		 */
		public void gotoCommentPage(MessageDynamic md) {
			Intent intent = new Intent(this, MessageCommentReleaseActivity.class);
			intent.putExtra("message_detail",md);
			startActivityForResult(intent, COMMENT_INFO);
		}

		/**
		 * 对评论@某人回复
		 * 
		 * @param md 动态消息
		 * @param user 回复对象
		 */
		private void replyCommentDialog(final MessageDynamic md, final ContactPeople user) {
			final EditDialog dlg = new EditDialog(this);
			// Caps the reply length at 150 characters.
			dlg.setMaxInputLenth(150);
			dlg.setTitle("评论回复");

			dlg.setLeftListener(new EditDialog.LeftListener() {

				@Override
				public void OnLeftClickListener(String content) {
					// The text is read on the UI thread before the thread starts, so the
					// background work never touches the dialog's views.
					final String sendNote_init = dlg.getEditContent().toString();						
						new Thread(new Runnable() {
							@Override
							public void run() {
							// The content goes through Util.StringFilter before it is sent and
							// before it is stored in the local comment.
							String sendNote = Util.StringFilter(sendNote_init);
							String formatTimestamp = Util.formatTimeString();// 时间戳
							// The request is signed with a Base64 timestamp and a Base64 uppercase
							// MD5 of the fixed key string plus the same timestamp.
							String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());
							String sign_start = "YOUR_SIGN_KEY" + formatTimestamp;
							String signMd5 = Util.md5(sign_start).toUpperCase();// 签名
							String signBase64 = Base64Utils.encode(signMd5.getBytes());
							JSONObject paramJson = new JSONObject();
							try {
								paramJson.put("timestamp", formatTimestamp_base64);
								paramJson.put("sign", signBase64);			
								paramJson.put("service_Type", "MessageService");
								paramJson.put("service_Method", "reply");
								paramJson.put("id", userId);
								paramJson.put("msgId", md.getMsgId());
								// The local comment is built on this thread and then completed by
								// addCommentHandler once the server returns the new comment id.
								mc = new MessageComment();
								mc.setDeviceType("4");
								mc.setContent(sendNote);
								mc.setReplyId(user.getUserId());
								mc.setReplyname(user.getUserName());
								paramJson.put("content", sendNote);
								paramJson.put("userId", user.getUserId());
								paramJson.put("deviceType", "4");

								// Blocking POST to the message service; it runs on this worker
								// thread, not the UI thread.
								JSONObject response = new JSONObject(ReqServer._postJson("http://www.worktool.example:12544", paramJson));
								// Result "0" sends the response with what 2; any other result
								// sends 1 and any exception sends 0, and the handler shows the
								// same failure toast for both.
								if (response.getString("result").equals("0")) {
									addCommentHandler.sendMessage(addCommentHandler.obtainMessage(2, response));
								} else {
									addCommentHandler.sendEmptyMessage(1);
								}
							} catch (Exception e) {
								addCommentHandler.sendEmptyMessage(0);
							}
							}
						}).start();
				}
			});
			dlg.show();
		}
		private MessageComment mc;
		/**
		 * Created when the activity is constructed, so its messages are handled on the main
		 * thread, where adapter changes are allowed.
		 */
		Handler addCommentHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
				case 1:
					Toast.makeText(MessageCommentActivity.this, "回复失败!", Toast.LENGTH_SHORT).show();
					break;
				case 2:
					JSONObject response_add = (JSONObject) msg.obj;
					try {
						// mc is the comment built by the last reply thread; it gets the server's
						// comId as its id plus the author details before it is shown.
						if (mc != null) {
							mc.setMsgId(response_add.getString("comId"));
							// Author details come from the cached login user when present,
							// otherwise from the stored user id and name with head id "1".
							if (cp_login != null) {
								mc.setUserId(cp_login.getUserId());// 获取登录者ID
								mc.setUsername(cp_login.getUserName());// 获取登录者名称
								mc.setHeadId(cp_login.getHeadId());// 获取登录者头像ID
								DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
								mc.setCreateTime(df.format(new Date()));
							} else {
								mc.setHeadId("1");// 默认头像ID
								DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
								mc.setCreateTime(df.format(new Date()));
								mc.setUserId(userId);// 获取登录者ID
								mc.setUsername(cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME,""));// 获取登录者名称
							}

							// New replies go to the top of the list; the adapter list is the same
							// object as mcList, so the next reload replaces it.
							mcAdapter.list.add(0, mc);
							mcAdapter.notifyDataSetChanged();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		};
		
		/**
		 * Entry point used by the comment popup's reply action; it opens the reply dialog for the
		 * given author.
		 */
		public void gotoCommentUserPage(MessageDynamic md, ContactPeople user) {
			replyCommentDialog(md,user);
		}
		
		/**
		 * 转发动态
		 * 
		 * @param md 动态消息
		 */
		public void gotoTransmitPage(MessageDynamic md){
			Intent intent = new Intent(this, MessageTransmitActivity.class);
			intent.putExtra("message_detail",md);
			startActivityForResult(intent, 41);
		}	
		
		@Override
		protected void initTopMenu() {
			super.initTopMenu();
			leftTitle.removeAllViews();
			rightTitle.removeAllViews();
			
			Button left_button = addLeftButton();
			left_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Returns RESULT_OK with the launching intent, the same way the hardware back
					// key does in onKeyDown.
					Intent intent = getIntent();
					 MessageCommentActivity.this.setResult(RESULT_OK, intent);
						MessageCommentActivity.this.finish();
				}
			});
		}
		
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			if (resultCode == RESULT_OK) {
				if (requestCode == COMMENT_INFO) {
					//重新加载评论列表
					queryCommentList(1,5);
				} 
			}
		}

		// 用户动态发表时间
		public String userTime(String create) {
			return create.substring(5, 16);
		}

		// 用户动态发表端口
		public String deviceType(String device) {
			String devicename = null;
			if (device.equals("1")) {
				devicename = "iphone";
			}
			if (device.equals("2")) {
				devicename = "ipad";
			}
			if (device.equals("3")) {
				devicename = "ipad mini";
			}
			if (device.equals("4")) {
				devicename = "android";
			}
			if (device.equals("5")) {
				devicename = "WEB";
			}
			return devicename;
		}
		/**
		 * Only runs when the phone reports a connection; the request always asks for the first 100
		 * comments, while pageIndex and action are passed through to getData.
		 */
		public void queryCommentList(int pageIndex,int action){
			PhoneState ps = new PhoneState(mContext);
			if (ps.isConnectedToInternet()) {
				String formatTimestamp = Util.formatTimeString();// 时间戳
				String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());
				String sign_start = "YOUR_SIGN_KEY" + formatTimestamp;
				// Unlike the reply and delete requests, this MD5 is Base64-encoded without being
				// uppercased first.
				String signMd5 = Util.md5(sign_start);// 签名
				String signBase64 = Base64Utils.encode(signMd5.getBytes());
				JSONObject paramJson = new JSONObject();
				try {
					paramJson.put("timestamp", formatTimestamp_base64);
					paramJson.put("sign", signBase64);
					paramJson.put("service_Type", "SearchService");
					paramJson.put("service_Method", "messageReplyList");
					paramJson.put("id", userId);
					paramJson.put("msgId",md.getMsgId());
					paramJson.put("startNumber", "1");
					paramJson.put("pageSize", "100");
					messageCommentPage.getData(paramJson, pageIndex, action);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				// With no connection the user is told to check the network, and the current list
				// is left as it is.
				showDialog("请检查网络状态是否正常", this);
			}
		}
	/**
	 * Handles comment pages: a message with what 2 and arg1 5 or 6 whose obj is a
	 * MessageCommentData replaces the list; anything else is ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				switch (msg.arg1) {
				case 5:
				case 6:
					if(msg.obj instanceof MessageCommentData){
						// The list is emptied and refilled in place, so the adapter that holds it
						// can be rebuilt over the same object.
						if(mcList!=null){
							mcList.clear();
						}
						mcList.addAll(((MessageCommentData) msg.obj).getMessageComments());
						setListData(mcList);
					}
					break;
				}
				break;

			}
		}
	};
		/**
		 * A new adapter is built over the list on every refresh and replaces the old one on the
		 * list view.
		 */
		private void setListData(List<MessageComment> messageComments) {
			 mcAdapter = new MessageCommentAdapter(this,messageComments, userId);
			 msg_comment_listview.setAdapter(mcAdapter);
			 msg_comment_listview.setOnItemClickListener(clickItem_comment);
			 mcAdapter.notifyDataSetChanged();
		}
		
		/**
		 * Tapping a comment opens the reply and delete popup for that comment's author.
		 */
		private AdapterView.OnItemClickListener clickItem_comment = new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {				
				MessageComment mc = mcAdapter.list.get(position);
				ContactPeople cp =new ContactPeople();
				cp.setUserId(mc.getUserId());
				cp.setUserName(mc.getUsername());
				MessageCommentMoreView commentMoreView = new MessageCommentMoreView(MessageCommentActivity.this, userId, mc, position,cp);
				commentMoreView.showAtLocation(view, Gravity.BOTTOM, 0, 0);
				
				// A user cannot reply to their own comment, so the reply entry is hidden for them.
				if (userId.equals(mc.getUserId())) {
					commentMoreView.msg_list_more_reply.setVisibility(View.GONE);
				}
			}
		};

	/**
	 * Renders comment rows from a list it shares with the activity; other code inserts into and
	 * removes from that list directly.
	 */
	public class MessageCommentAdapter extends BaseAdapter {

		private Activity context = null;
		private LayoutInflater inflater = null;
		private List<MessageComment> list = null;
		private String userId;

		public MessageCommentAdapter(Activity context,
				List<MessageComment> list, String userId) {
			this.context = context;
			this.list = list;
			this.userId = userId;
			this.inflater = LayoutInflater.from(context);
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
			// Every row reports id 0, so callers have to use the position to identify a comment.
			return 0;
		}

		//删除当前item
		public void remove(final int position) {
			context.runOnUiThread(new Runnable() {
				public void run() {
					MessageCommentAdapter.this.list.remove(position);
					MessageCommentAdapter.this.notifyDataSetChanged();
				}
			});
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are inflated once and then reused, with their child views cached in a
			// ViewHolder on the row's tag.
			if(convertView == null) {
				inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.message_comment_list_item, null);

				holder = new ViewHolder();
				holder.comment_list_name = (TextView) convertView.findViewById(R.id.comment_list_name);
				holder.comment_list_photo = (RoundImage) convertView.findViewById(R.id.comment_list_photo);
				holder.comment_list_release_text = (TextView) convertView.findViewById(R.id.comment_list_release_text);
				holder.comment_list_time = (TextView) convertView.findViewById(R.id.comment_list_time);
				holder.comment_list_port = (TextView) convertView.findViewById(R.id.comment_list_port);
				
				holder.comment_list_more_btn = (FrameLayout) convertView.findViewById(R.id.comment_list_more_btn);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final MessageComment mc = list.get(position);
			//设置评论人名字
			holder.comment_list_name.setText(mc.getUsername());
			holder.comment_list_name.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}
			});
			//显示评论人头像
			if (mc.getHeadId()==null || mc.getHeadId().equals("")) {
				holder.comment_list_photo.setImageResource(R.drawable.blank);
			} else {		
				ImageLoader.getInstance().displayImage("http://www.worktool.example/rest/download/" + mc.getHeadId(), holder.comment_list_photo, Util.getViewPagerOption());
			}	
			//判断评论是回复评论还是直接评论，回复评论显示评论人和回复内容，否则直接显示评论内容
			if(TextUtils.isEmpty(mc.getReplyId()) || mc.getUserId().equals(mc.getReplyId())){
				holder.comment_list_release_text.setText(mc.getContent());
			}else{
				holder.comment_list_release_text.setText(mc.getUsername()+" 回复"+mc.getReplyname()+":"+mc.getContent());
			}			
			//设置发布时间
			String createTime = list.get(position).getCreateTime();		
			// userTime and deviceType belong to the enclosing activity, so rows format time and
			// device the same way as the post.
			holder.comment_list_time.setText(userTime(createTime));
			holder.comment_list_port.setText(deviceType(mc.getDeviceType()));
			
			final ViewHolder holder1 = holder;
			// The row's more button opens the same popup as tapping the row, anchored to the
			// button.
			holder.comment_list_more_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//弹出评论的回复和删除
					ContactPeople cp =new ContactPeople();
					cp.setUserId(mc.getUserId());
					cp.setUserName(mc.getUsername());
					commentMoreView = new MessageCommentMoreView(context, userId, mc, position,cp);
					commentMoreView.showAtLocation(holder1.comment_list_more_btn, Gravity.BOTTOM, 0, 0);
					
					if (userId.equals(mc.getUserId())) {
						commentMoreView.msg_list_more_reply.setVisibility(View.GONE);
					}
				}
			});

			return convertView;
		}

		private MessageCommentMoreView commentMoreView;

		public class ViewHolder {
			public TextView  comment_list_name;
			public RoundImage  comment_list_photo;
			public TextView comment_list_release_text;
			public TextView comment_list_time;
			public TextView comment_list_port;
			
			public FrameLayout comment_list_more_btn;
		}
	}

	/**
	 * Full-screen dimmed popup with reply and delete actions for one comment; the position it
	 * holds is the row passed to the adapter's remove after a delete.
	 */
	class MessageCommentMoreView extends PopupWindow {

		private View parent;
		private Context context;
		private String userId;
		private MessageComment mc;
		private int position;
		private LinearLayout msg_list_more_layout;
		public TextView msg_list_more_reply;
		private TextView msg_list_more_del;	
		private ContactPeople commentUser;
		/**
		 * Created with the popup on the UI thread, so the toasts sent from the delete thread are
		 * shown there.
		 */
		Handler deleteHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					Toast.makeText(context, "删除失败!", Toast.LENGTH_SHORT).show();
					break;
				case 2:
					Toast.makeText(context, "删除成功!", Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};

		@SuppressWarnings("deprecation")
		public MessageCommentMoreView(final Context context, String userId, MessageComment mc, int position) {
			super(context);

			this.context = context;
			this.userId = userId;
			this.mc = mc;
			this.position = position;
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			parent = inflater.inflate(R.layout.message_list_more_layout, null);
			setContentView(parent);
			// The popup fills the screen and its background is a translucent dark colour, which
			// dims the page behind the menu.
			setWidth(ViewGroup.LayoutParams.FILL_PARENT);  
			setHeight(ViewGroup.LayoutParams.FILL_PARENT);  
			setFocusable(true);
			ColorDrawable dw = new ColorDrawable(0x90000000);
			setBackgroundDrawable(dw);

			setOutsideTouchable(true);

			// init must run before enter_Ain, because the animation targets the layout that init
			// looks up.
			init();
			enter_Ain();
		}
		
		@SuppressWarnings("deprecation")
		public MessageCommentMoreView(final Context context, String userId, MessageComment mc, int position,ContactPeople cp) {
			super(context);
			this.commentUser=cp;
			this.context = context;
			this.userId = userId;
			this.mc = mc;
			this.position = position;
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			parent = inflater.inflate(R.layout.message_list_more_layout, null);
			setContentView(parent);
			setWidth(ViewGroup.LayoutParams.FILL_PARENT);  
			setHeight(ViewGroup.LayoutParams.FILL_PARENT);  
			setFocusable(true);
			ColorDrawable dw = new ColorDrawable(0x90000000);
			setBackgroundDrawable(dw);

			setOutsideTouchable(true);

			init();
			enter_Ain();
		}

		private void enter_Ain() {
			Animation animation = AnimationUtils.loadAnimation(context,R.anim.pop_enter);
			// Clearing any running animation first lets the enter animation restart cleanly.
			msg_list_more_layout.clearAnimation();
			msg_list_more_layout.startAnimation(animation);
		}

		private void exit_Ain() {
			Animation animation = AnimationUtils.loadAnimation(context,R.anim.grid_exit);
			// Keeps the exit animation's final frame so the menu does not jump back into view.
			animation.setFillAfter(true);
			msg_list_more_layout.clearAnimation();
			msg_list_more_layout.startAnimation(animation);
		}

		public void init() {
			msg_list_more_reply = (TextView) parent.findViewById(R.id.msg_list_more_reply);
			msg_list_more_del = (TextView) parent.findViewById(R.id.msg_list_more_del);
			msg_list_more_layout = (LinearLayout) parent.findViewById(R.id.msg_list_more_layout);
			
			msg_list_more_reply.setVisibility(View.VISIBLE);
			msg_list_more_reply.setBackgroundResource(R.drawable.window_selector_bg);

			// Delete is offered only on the current user's own comments.
			if (userId.equals(mc.getUserId())) {
				msg_list_more_del.setVisibility(View.VISIBLE);
			} else {
				msg_list_more_del.setVisibility(View.GONE);
			}
			
			msg_list_more_reply.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					userLog=new UserLog("610018","动态评论回复",cta.sharedPreferences.getString(cta.LOGIN_USER_ID,""),
				    		cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME,""),DateUtil.getCurrentDateTime(),
				    		DateUtil.getCurrentDateTime(),"1",null,null,"4");
					userLogDao.saveUserLog(userLog);
					// Opens the reply dialog for the comment's author and closes the popup.
					gotoCommentUserPage(md, commentUser);
					dismiss();
				}
			});
			//点击删除动态评论，弹出提示是否删除
			msg_list_more_del.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					userLog=new UserLog("610017","删除动态评论",cta.sharedPreferences.getString(cta.LOGIN_USER_ID,""),
				    		cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME,""),DateUtil.getCurrentDateTime(),
				    		DateUtil.getCurrentDateTime(),"1",null,null,"4");
					userLogDao.saveUserLog(userLog);
					// Opens the confirm dialog and closes the popup right away; the dialog goes on
					// independently.
					showExitDialog(context);
					dismiss();
				}
			});

			// On ACTION_UP, a touch outside the menu bounds closes the popup; for example, with
			// left 0 and width 300, a release at x 350 closes it; the listener consumes every
			// touch event.
			parent.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					int x = (int) event.getX();
					int y = (int) event.getY();
					int top = msg_list_more_layout.getTop();
					int left =msg_list_more_layout.getLeft();
					int width = msg_list_more_layout.getWidth();
					int height = msg_list_more_layout.getHeight();
					if (event.getAction() == MotionEvent.ACTION_UP) {
						if (x < left || x > (left + width)) {
							dismiss();
							exit_Ain();
						}
						if (y < top || y > (top + height)) {
							dismiss();
							exit_Ain();
						}
					}
					return true;
				}
			});
		}
		
		/**
		 * Confirm runs the delete request; cancel only closes the dialog and the popup.
		 */
		public void showExitDialog(Context context){
			new AlertDialog.Builder(context).setMessage("确定删除这条消息吗？")
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dismiss();				
					deleteComment();	
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					dismiss();
				}
			}).create().show();			
		}

		/**
		 * When the phone reports no connection, nothing is sent and nothing is shown.
		 */
		private void deleteComment() {
			PhoneState ps = new PhoneState(context);
			if (ps.isConnectedToInternet()) {
				String formatTimestamp = Util.formatTimeString();
				String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());
				String sign_start = "YOUR_SIGN_KEY" + formatTimestamp;
				// Signed the same way as the reply request, with the uppercase MD5 of the key plus
				// timestamp.
				String signMd5 = Util.md5(sign_start).toUpperCase();
				String signBase64 = Base64Utils.encode(signMd5.getBytes());
				JSONObject paramJson = new JSONObject();
				try {
					paramJson.put("timestamp", formatTimestamp_base64);
					paramJson.put("sign", signBase64);
					paramJson.put("service_Type", "MessageService");
					paramJson.put("service_Method", "deleteCommet");
					paramJson.put("id", userId);
					// The comment's id is sent as msgId, the same field the reply handler fills
					// with comId.
					paramJson.put("msgId", mc.getMsgId());
					paramJson.put("deviceType", "4");
					delJson(paramJson);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * Runs the blocking POST on its own thread; errors are only printed, so the user sees
		 * neither toast when the request throws.
		 */
		private void delJson(final JSONObject paraJson) {
			
			new Thread(new Runnable() {
				public void run() {
					try {
						JSONObject response = new JSONObject(ReqServer._postJson("http://www.worktool.example:12544",paraJson));
						if (response.getString("result").equals("0")) {
							deleteHandler.sendMessage(deleteHandler.obtainMessage(2,response));
							// The row is removed only after the server reports success; remove
							// posts the change to the UI thread.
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
	 * 加载动态数据
	 */
	class LoadDynamicDetailTask extends AsyncTask<Void, Void, JSONObject> {
		
		private String msgId;
		public LoadDynamicDetailTask(String msgid){
			msgId=msgid;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			// This request uses a date-only "yyyyMMdd" timestamp, and its MD5 is not uppercased,
			// unlike the reply and delete requests.
			SimpleDateFormat s=new SimpleDateFormat("yyyyMMdd");
			String formatTimestamp=s.format(new Date());
			String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());
			String sign_start = "YOUR_SIGN_KEY" + formatTimestamp;
			String signMd5 = Util.md5(sign_start);
			String signBase64 = Base64Utils.encode(signMd5.getBytes());
			JSONObject paramJson = new JSONObject();
			try {
				paramJson.put("timestamp", formatTimestamp_base64);
				paramJson.put("sign", signBase64);
				paramJson.put("service_Type", "SearchService");
				paramJson.put("service_Method", "messageDetail");
				
				paramJson.put("msgId",msgId);
				// The user id is read straight from preferences here, which gives the same value
				// the userId field was loaded from.
				paramJson.put("id", cta.sharedPreferences.getString(cta.LOGIN_USER_ID,""));		
				JSONObject resultJson = null;
				try {
					resultJson = new JSONObject(ReqServer._postJson("http://www.worktool.example:12544", paramJson));
					return resultJson;
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Any failure building or sending the request returns null, which onPostExecute
			// reports with a toast.
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					if (result.getString("result").equals("0")) {
						// The @-user list is read for every post type and replaces md's list.
						JSONArray atUserListArray = result.getJSONArray("userList");
						List<JSONObject> atuserJsonList = JsonRpcUtils.resolveJsonArray(atUserListArray);
						List<ContactPeople> cplist=new ArrayList<ContactPeople>();
						for (JSONObject jsonuser : atuserJsonList) {
							ContactPeople cp = new ContactPeople();
							cp.setUserName(jsonuser.getString("username"));
							cp.setUserId(jsonuser.getString("userId"));
							cplist.add(cp);
						}
						md.setAtUserList(cplist);
						
						String msgId= result.getString("msgId");
						String userId = result.getString("userId");
						String headId = result.getString("headId");
						String username =  result.getString("username");
						String content =  result.getString("content");
						String address = result.getString("address");
						String voiceFileId =  result.getString("voiceFileId");
						String voiceTime = result.getString("voiceTime");			
						String comment = result.getString("comment");
						String transmit = result.getString("transmit");
						String favour = result.getString("favour");
						String favourflag = result.getString("favourflag");
						String createTime = result.getString("createTime");
						String deviceType = result.getString("deviceType");	
						
						// The type code picks one extra section to parse: 6 files, 5 forwarded
						// posts, 4 tasks, 3 activity, 2 vote, 7 folders; 1 or an unknown code adds
						// nothing.
						String type = result.getString("type");
						if(type.equals("6")){
							//文件
							String fileListCount=result.getString("fileListCount");
							JSONArray fileJsonArray = result.getJSONArray("fileList");
							List<JSONObject> fileListarray = JsonRpcUtils.resolveJsonArray(fileJsonArray);
							List<MessageFile> filelist=new ArrayList<MessageFile>();
							for (JSONObject jsondocfile : fileListarray) {
								MessageFile dfile = new MessageFile();
								String fileId = jsondocfile.getString("fileId");
								String fileType = jsondocfile.getString("fileType");
								String fileusername = jsondocfile.getString("username");
								String sizeNum = jsondocfile.getString("sizeNum");
								String filename = jsondocfile.getString("filename");
								String dfcreateTime = jsondocfile.getString("createTime");
								String fileThumbId = jsondocfile.getString("fileThumbId");
								if(!TextUtils.isEmpty(fileThumbId)){
									//缩略图地址
									dfile.setFileThumbId(fileThumbId);
									// The thumbnail name is built from the file name plus a fixed
									// suffix; the thumb fields are set only when a thumb id is
									// present.
									dfile.setFileThumbName(filename+"_thumb.jpg\u200D");
								}
								dfile.setFileId(fileId);
								dfile.setFileType(fileType);
								dfile.setUsername(fileusername);
								dfile.setSizeNum(sizeNum);
								dfile.setFilename(filename);
								dfile.setCreateTime(dfcreateTime);									
								filelist.add(dfile);
							}
							md.setFileList(filelist);
							md.setFileListCount(fileListCount);
						}else if(type.equals("5")){
							//转发
							String transMessageCount=result.getString("transMessageCount");
							JSONArray transMessageArray = result.getJSONArray("transMessageList");
							List<JSONObject> transListarray = JsonRpcUtils.resolveJsonArray(transMessageArray);
							List<MessageDynamic> translist=new ArrayList<MessageDynamic>();
						
							// Each forwarded post is parsed the same way as the top-level post,
							// with its own type code and sections, into a new MessageDynamic.
							for (JSONObject trans : transListarray) {
								
								MessageDynamic trans_md = new MessageDynamic();
								JSONArray atUserList = trans.getJSONArray("userList");
								List<JSONObject> atuserJson = JsonRpcUtils.resolveJsonArray(atUserList);
								List<ContactPeople> cp_list=new ArrayList<ContactPeople>();
								for (JSONObject jstr : atuserJson) {
									ContactPeople cp = new ContactPeople();
									cp.setUserName(jstr.getString("username"));
									cp.setUserId(jstr.getString("userId"));
									cp_list.add(cp);
								}
								trans_md.setAtUserList(cp_list);
								
								String trans_msgId=trans.getString("msgId");
								String trans_userId=trans.getString("userId");
								String trans_headId=trans.getString("headId");
								String trans_username=trans.getString("username");
								String trans_content=trans.getString("content");
								String trans_address=trans.getString("address");
								String trans_voiceFileId=trans.getString("voiceFileId");
								String trans_voiceTime=trans.getString("voiceTime");
								String trans_comment=trans.getString("comment");
								String trans_transmit=trans.getString("transmit");			
								String trans_favour=trans.getString("favour");
								String trans_favourflag=trans.getString("favourflag");
								String trans_createTime=trans.getString("createTime");
								String trans_deviceType=trans.getString("deviceType");	
								String trans_type = trans.getString("type");
								
								// Forwarded posts support types 6, 4, 3, 2 and 1, but not the
								// folder type 7.
								if(trans_type.equals("6")){
									//文件
									String trans_fileListCount=trans.getString("fileListCount");
									JSONArray trans_fileJsonArray = trans.getJSONArray("fileList");
									List<JSONObject> trans_fileList = JsonRpcUtils.resolveJsonArray(trans_fileJsonArray);
									List<MessageFile> trans_filelist=new ArrayList<MessageFile>();
									for (JSONObject trans_json : trans_fileList) {
										MessageFile trans_dfile = new MessageFile();
										String trans_fileId = trans_json.getString("fileId");
										String trans_fileType = trans_json.getString("fileType");
										String trans_fileusername = trans_json.getString("username");
										String trans_sizeNum = trans_json.getString("sizeNum");
										String trans_filename = trans_json.getString("filename");
										String tr_createTime = trans_json.getString("createTime");
										String fileUserId=trans_json.getString("userId");
										String fileThumbId = trans_json.getString("fileThumbId");
										if(!TextUtils.isEmpty(fileThumbId)){
											//缩略图地址
											trans_dfile.setFileThumbId(fileThumbId);
											trans_dfile.setFileThumbName(trans_filename+"_thumb.jpg\u200D");
										}
										trans_dfile.setFileUserId(fileUserId);
										trans_dfile.setFileId(trans_fileId);
										trans_dfile.setFileType(trans_fileType);
										trans_dfile.setUsername(trans_fileusername);
										trans_dfile.setSizeNum(trans_sizeNum);
										trans_dfile.setFilename(trans_filename);
										trans_dfile.setCreateTime(tr_createTime);									
										trans_filelist.add(trans_dfile);
									}
									trans_md.setFileList(trans_filelist);
									trans_md.setFileListCount(trans_fileListCount);
								}else if(trans_type.equals("4")){
									//任务
									String trans_taskCount=trans.getString("taskListCount");
									JSONArray trans_taskArray = trans.getJSONArray("taskList");
									List<JSONObject> trans_taskListarray = JsonRpcUtils.resolveJsonArray(trans_taskArray);
									List<Task> trans_tasklist=new ArrayList<Task>();
									for (JSONObject js : trans_taskListarray) {
										Task trans_ta = new Task();
										
										String taskId = js.getString("taskId");
										String taskName = js.getString("taskName");
										trans_ta.setTaskId(taskId);
										trans_ta.setTaskName(taskName);
										trans_tasklist.add(trans_ta);
										
									}
									trans_md.setTaskList(trans_tasklist);
									trans_md.setTaskListCount(trans_taskCount);
								}else if(trans_type.equals("3")){
									//活动
									String trans_activityId=trans.getString("activityId");
									String trans_activitytitle=trans.getString("activitytitle");
									trans_md.setActivityId(trans_activityId);
									trans_md.setActivitytitle(trans_activitytitle);
								}else if(trans_type.equals("2")){
									//投票类型
									String trans_voteId=trans.getString("voteId");
									String trans_votetitle=trans.getString("votetitle");
									trans_md.setVoteId(trans_voteId);
									trans_md.setVotetitle(trans_votetitle);
								}else if(trans_type.equals("1")){
									//普通文字
								}
								
								trans_md.setMsgId(trans_msgId);
								trans_md.setUserId(trans_userId);
								trans_md.setHeadId(trans_headId);
								trans_md.setUsername(trans_username);
								trans_md.setContent(trans_content);
								trans_md.setAddress(trans_address);
								trans_md.setVoiceFileId(trans_voiceFileId);
								trans_md.setVoiceTime(trans_voiceTime);
								trans_md.setComment(trans_comment);
								trans_md.setTransmit(trans_transmit);
								trans_md.setFavour(trans_favour);
								trans_md.setFavourflag(trans_favourflag);
								trans_md.setCreateTime(trans_createTime);
								trans_md.setDeviceType(trans_deviceType);
								translist.add(trans_md);
							}
							md.setTransMessageCount(transMessageCount);
							md.setTransMessageList(translist);
						}else if(type.equals("4")){
							//任务
							String taskCount=result.getString("taskListCount");
							JSONArray taskArray = result.getJSONArray("taskList");
							List<JSONObject> taskListarray = JsonRpcUtils.resolveJsonArray(taskArray);
							List<Task> tasklist=new ArrayList<Task>();
							for (JSONObject js : taskListarray) {
								Task ta = new Task();
								
								String taskId = js.getString("taskId");
								String taskName = js.getString("taskName");
								ta.setTaskId(taskId);
								ta.setTaskName(taskName);
								tasklist.add(ta);
								
							}
							md.setTaskList(tasklist);
							md.setTaskListCount(taskCount);
						}else if(type.equals("3")){
							//活动
							String activityId=result.getString("activityId");
							String activitytitle=result.getString("activitytitle");
							md.setActivityId(activityId);
							md.setActivitytitle(activitytitle);
						}else if(type.equals("2")){
							//投票类型
							String voteId=result.getString("voteId");
							String votetitle=result.getString("votetitle");
							md.setVoteId(voteId);
							md.setVotetitle(votetitle);
						}else if(type.equals("1")){
							//普通文字
						}else if(type.equals("7")){
							//公告
							String fdCount=result.getString("fileFolderListCount");
							JSONArray fdArray = result.getJSONArray("fileFolderList");
							List<JSONObject> fdListarray = JsonRpcUtils.resolveJsonArray(fdArray);
							List<DocumentFolder> fdlist =new ArrayList<DocumentFolder>();
							for(JSONObject js : fdListarray){
								DocumentFolder df=new DocumentFolder();
								String fileFolderId =  js.getString("fileFolderId");
								String fileFolderName = js.getString("fileFolderName");	
								df.setFileFolderId(fileFolderId);
								df.setFileFolderName(fileFolderName);
								fdlist.add(df);
							}
							md.setFdList(fdlist);
							md.setFdListCount(fdCount);
						}
						
						// The common fields are written after the type-specific section, and a
						// missing key in either throws JSONException, which stops the parse before
						// initView.
						md.setMsgId(msgId);
						md.setUserId(userId);
						md.setHeadId(headId);
						md.setUsername(username);
						md.setContent(content);
						md.setAddress(address);
						md.setVoiceFileId(voiceFileId);
						md.setVoiceTime(voiceTime);
						md.setComment(comment);
						md.setTransmit(transmit);
						md.setFavour(favour);
						md.setFavourflag(favourflag);
						md.setCreateTime(createTime);
						md.setDeviceType(deviceType);
						
						// initView must come first, because the comment reply is delivered to
						// setListData, which uses the list view that initView finds.
						initView();
						queryCommentList(1,5);
					}
				} catch (JSONException e) {
					// Any missing or mistyped key in the response lands here, and the screen is
					// left unbound.
					Toast.makeText(MessageCommentActivity.this,"加载任务数据失败" , Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			} else {
				// A null result means the request failed or could not be built.
				Toast.makeText(MessageCommentActivity.this, "请求参数出错",Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Matches folders by exact name into the five slots, then fills the grid with the fixed notice
	 * icons.
	 */
	private void showNotice(GridView gridview,List<DocumentFolder> dflist) {
		for(int i=0;i<dflist.size();i++){
			DocumentFolder df =dflist.get(i);
			// Only the first five names are stored; the two names after them are matched but store
			// nothing, and any other name is skipped.
			if(df.getFileFolderName().equals("新人报道")){
				folderName1=df.getFileFolderName();
				folderId1 =df.getFileFolderId();
			}else if(df.getFileFolderName().equals("公司资料")){
				folderName2=df.getFileFolderName();
				folderId2 =df.getFileFolderId();
			}else if(df.getFileFolderName().equals("表单模板")){
				folderName3=df.getFileFolderName();
				folderId3 =df.getFileFolderId();
			}else if(df.getFileFolderName().equals("职场哲学")){
				folderName4=df.getFileFolderName();
				folderId4 =df.getFileFolderId();
			}else if(df.getFileFolderName().equals("营销殿堂")){
				folderName5=df.getFileFolderName();
				folderId5 =df.getFileFolderId();
			}else if(df.getFileFolderName().equals("管理艺术")){
				
			}else if(df.getFileFolderName().equals("人生哲学")){
				
			}
		}
		gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// The grid is built from noticeIcon, not from the folder list, so it always shows all six
		// icons whether or not a folder matched.
		gridview.setAdapter(new MessageReleaseGridViewAdapter(mContext,noticeIcon,0));
		//OnItemClickListener grid的点击事件
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long id) {
				Intent intent=new Intent();
				// The tapped icon picks the folder slot to open; the sixth icon opens the folder
				// admin list with no extras.
				switch(noticeIcon[position]){
				case R.drawable.notice_1:
					intent=new Intent(mContext,DocumentAdminFolderActivity.class);
					intent.putExtra("folderid", folderId1);
					intent.putExtra("foldername", folderName1);
					break;
				case R.drawable.notice_2:
					intent=new Intent(mContext,DocumentAdminFolderActivity.class);
					intent.putExtra("folderid", folderId2);
					intent.putExtra("foldername", folderName2);
					break;
				case R.drawable.notice_3:
					intent=new Intent(mContext,DocumentAdminFolderActivity.class);
					intent.putExtra("folderid", folderId3);
					intent.putExtra("foldername", folderName3);
					break;
				case R.drawable.notice_4:
					intent=new Intent(mContext,DocumentAdminFolderActivity.class);
					intent.putExtra("folderid", folderId4);
					intent.putExtra("foldername", folderName4);
					break;
				case R.drawable.notice_5:
					intent=new Intent(mContext,DocumentAdminFolderActivity.class);
					intent.putExtra("folderid", folderId5);
					intent.putExtra("foldername", folderName5);
					break;
				case R.drawable.notice_6:
					intent=new Intent(mContext,DocumentAdminActivity.class);		
					break;
				}
				// An icon outside the six cases would leave the empty Intent made above, which has
				// no target.
				startActivity(intent);
			}
		});
	}	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = getIntent();
			MessageCommentActivity.this.setResult(RESULT_OK, intent);
			MessageCommentActivity.this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops any player left from this screen and drops the reference so it is not reused.
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			mMediaPlayer = null;
		}
	}
}
