/*
 * Shows one event's detail screen. onCreate reads the event id from the intent, and getData posts
 * an activityDetail request through EventDetail; the result arrives in handler, which renders it
 * through setEventInfo, showEventImage and setListData and then calls getCommentDatas to load the
 * comment list into handler_comment. Posting or replying, deleting a comment, opening or closing
 * the event, signing up and sharing each run an AsyncTask that builds the same day-based signed
 * JSON, posts it, and then updates the views in onPostExecute. The fields eventStatus, eventFlag,
 * isEventEnd, isEventCreatePerson, endDate and dealNote are shared between the rendering code and
 * the click listeners. The state, sign-up and share listeners return early until a detail response
 * has filled the fields they check.
 */
package com.synerex.mobile.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.synerex.mobile.AppContext;
import com.synerex.mobile.R;
import com.synerex.mobile.adapter.NewCommenImageGridAdapter;
import com.synerex.mobile.adapter.NoteAdapter;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.entity.EventDetail;
import com.synerex.mobile.entity.Note;
import com.synerex.mobile.entity.NoteDetailPage;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.CommonData;
import com.synerex.mobile.util.PhoneState;
import com.synerex.mobile.util.RoundImage;
import com.synerex.mobile.util.StringUtils;
import com.synerex.mobile.util.Util;
import com.synerex.mobile.view.EditDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses leftTitle, rightTitle, addLeftButton and showDialog without declaring them, so it depends
 * on the WrapActivity superclass chain for them.
 */
public class EventActivity extends WrapActivity{
	
	/**
	 * Set to this activity in onCreate and used as the Context for toasts, dialogs, PhoneState and
	 * the participant adapter.
	 */
	public Activity context;
	private String eventId;
	private String eventName;
	private TextView event_name;
	private TextView event_start_time;
	private TextView event_end_time;
	private TextView event_go_tv;
	private TextView event_end_tv;
	private TextView event_share_tv;
	/**
	 * Sign-up flag from the detail. "0" shows the sign-up button and lets a click send
	 * EventApplyTask, and "1" shows the signed-up label. It stays null until the first detail is
	 * rendered.
	 */
	private String eventFlag;
	private String createId;
	private ImageView event_huizhi_open_iv;
	private ImageView event_huizhi_close_iv;
	/**
	 * Open/closed status. "2" shows the open icon and any other value shows the closed icon.
	 * setEventInfo assigns it only when the end date is still ahead; EventCloseTask and the
	 * expired branch of the state listener also change it.
	 */
	private String eventStatus;
	private AppContext cta;
	private TextView event_commentcount_tv;          
	private String userId;
	private TextView event_get_address;
	private TextView event_get_explain;
	private TextView event_apply_number_tv;
	private LinearLayout event_show_layout;
	private LinearLayout event_hide_layout;
	private TextView event_release_create;
	/**
	 * Becomes true once the detail's creator id equals the logged-in userId and is never set back
	 * to false. It gates opening or closing the event and deleting other users' comments.
	 */
	private boolean isEventCreatePerson = false;
	private GridView image_event_grid;
	private NewCommenImageGridAdapter imageAdapter;
	private ImageView activity_comment_commit_iv;
	private EditText activity_comment_et;
	private ScrollView scrollView;
	private RelativeLayout task_detail_dynamiccomment_rl;
	private ListView event_commentlist_lv;
	private RelativeLayout event_applymember_rl;
	private GridView event_apply_member_gv;
	private EventAdapter adapter;
	private LinearLayout event_prop_comment_ll;
	private LinearLayout event_takepart_ll;
	private ProgressDialog loadingDialog;
	private EventDetail eventPage;
	private NoteDetailPage noteDetailPage;
	private List<ContactPeople> cpList;
	private RelativeLayout event_state_rl;
	/**
	 * Set when the current time is at or after endDate. Once true it stays true for the life of
	 * the activity, so reloads cannot reopen sign-up.
	 */
	private boolean isEventEnd = false;
	private LinearLayout event_detail_bottom_ll;
	
	/**
	 * Both are filled by setEventInfo. While either is null (detail not rendered, or end date
	 * missing or unparsable) the state and sign-up listeners return at once.
	 */
	private Date currentTime = null;
	private Date endDate = null;
	
	/**
	 * Stamps the creation time on comments that AddEventNoteTask inserts locally after a
	 * successful post.
	 */
	private DateFormat timecurrent_format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private EventDetail eventDetail;
    private NoteAdapter noteAdapter;
    
	/**
	 * Receives results from noteDetailPage. Only what 2 with arg1 5 carrying a NoteDetailPage is
	 * handled; it replaces the adapter rows with that page's records and switches the lower panel
	 * to the comment tab.
	 */
	private Handler handler_comment = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				switch (msg.arg1) {
				case 5:
					if(msg.obj instanceof NoteDetailPage){
						NoteDetailPage ndp = (NoteDetailPage)msg.obj;
						if(noteAdapter == null)
						  noteAdapter = new NoteAdapter(EventActivity.this, R.layout.note_list_item);
						  // Clearing first makes each load replace the rows rather than append to
						  // rows from an earlier load.
						  noteAdapter.clear();
						  for(Note note:ndp.getRecords()){
							  noteAdapter.add(note);
						  }
						  event_commentlist_lv.setAdapter(noteAdapter);
						  // Rows open the reply/delete popup through clickItem_reply, which reads
						  // the tapped Note back from noteAdapter by position.
						  event_commentlist_lv.setOnItemClickListener(clickItem_reply);
						  event_applymember_rl.setVisibility(View.GONE);
						  task_detail_dynamiccomment_rl.setVisibility(View.VISIBLE);
					}
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}
			
		}
	};
	
	/**
	 * The comment currently being replied to or deleted. A row tap sets it, and a top-level post
	 * sets it to null so that AddEventNoteTask does not mark the new note as a reply.
	 * DeleteEventNote removes exactly this object from the adapter.
	 */
	private Note dealNote;
	private ReplyCommentView replyCommentView;
	
	/**
	 * Chooses which popup actions to show. Reply is hidden on the user's own comment. Delete is
	 * hidden unless the user is the event creator or the comment's author. For example, the
	 * creator tapping another user's comment sees both actions, and when both stay visible they
	 * get the top and bottom backgrounds.
	 */
	private AdapterView.OnItemClickListener clickItem_reply = new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
		   dealNote = noteAdapter.getItem(position);
		   replyCommentView = new ReplyCommentView(EventActivity.this,popClick);
		   // The popup is anchored to the title bar's right area and placed at the bottom of the
		   // window.
		   replyCommentView.showAtLocation(rightTitle, Gravity.BOTTOM, 0, 0);
		   if(dealNote.getUserId().equals(userId)){
			   replyCommentView.comment_reply_tv.setVisibility(View.GONE);
		   }
		   if(!isEventCreatePerson){//非帖子作者
			   if(!dealNote.getUserId().equals(userId)){//非评论人不可以删除帖子评论
				   replyCommentView.comment_delete_tv.setVisibility(View.GONE);
			   }
		   }
		   if (replyCommentView.comment_reply_tv.getVisibility() == View.VISIBLE && replyCommentView.comment_delete_tv.getVisibility() == View.VISIBLE){
			  replyCommentView.comment_reply_tv.setBackgroundResource(R.drawable.window_selector_up);
			  replyCommentView.comment_delete_tv.setBackgroundResource(R.drawable.window_selector_down);
		   }
		}
	};
	
	/**
	 * Dismisses the popup before acting on the click. Reply opens an EditDialog capped at 100
	 * characters, and its confirm button posts AddEventNoteTask with the tapped comment's author
	 * as reply target. Delete posts DeleteEventNote with the tapped comment's comId.
	 */
	private View.OnClickListener popClick = new View.OnClickListener() {
		public void onClick(View v) {
			if (replyCommentView != null)
				replyCommentView.dismiss();
			switch(v.getId()){
				case R.id.comment_reply_tv:
					final EditDialog editDialog = new EditDialog(EventActivity.this);
					editDialog.setTitle("请输入回复信息：");
					editDialog.setHint("输入回复");
					editDialog.setMaxInputLenth(100);
					editDialog.setLeftListener(new EditDialog.LeftListener(){

						@Override
						public void OnLeftClickListener(String content) {
							  String sendNote = editDialog.getEditContent();
							  // The same Util.StringFilter pass as the top-level comment path is
							  // applied before sending.
							  sendNote = Util.StringFilter(sendNote);
							  new AddEventNoteTask(eventId,sendNote,dealNote.getUserId()).execute(new Void[]{});
						}
					});
					editDialog.show();
					break;
				case  R.id.comment_delete_tv:
					new DeleteEventNote(eventId,dealNote.getComId()).execute(new Void[]{});
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cta = (AppContext) getApplicationContext();
		setContentView(R.layout.event_layout);
		// Empty when no login id is stored. All creator and comment-author comparisons are made
		// against this value.
		userId = cta.sharedPreferences.getString(cta.LOGIN_USER_ID, "");
		context = this;
		// The event id comes from the "message_event" extra and is reused by every request on this
		// screen.
		eventId = (String) getIntent().getSerializableExtra(
				"message_event");
		cpList = new ArrayList<ContactPeople>();
		// Binds the detail loader to handler, so it must exist before getData runs.
		eventPage = new EventDetail(handler);
		// Must run before any response arrives, because handler writes into these views and
		// getCommentDatas needs the noteDetailPage created there.
		findViews();
		// Page 1 with action 5, one of the two arg1 values that handler renders.
		getData(1, 5,eventId);
		
	}
	
	/**
	 * Builds the activityComList request: startNumber is pageIndexx and pageSize is fixed at 50,
	 * and the result reaches handler_comment. The timestamp is Base64 of the current day as
	 * yyyyMMdd, and the sign is Base64 of Util.md5 over "server" plus that same day string. Every
	 * request in this class signs the same way, so timestamp and sign always come from one
	 * formatted value.
	 */
	private void getCommentDatas(int pageIndexx,int action){
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
		String formatTimestamp = dateFormat.format(new java.util.Date());
		String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());
		String sign_start = "server" + formatTimestamp;
		String signMd5 = Util.md5(sign_start);
		String signBase64 = Base64Utils.encode(signMd5.getBytes());
		JSONObject paramJson = new JSONObject();
		// Any failure while putting keys is swallowed, and the request is still sent with the keys
		// put so far.
		try {
			paramJson.put("timestamp", formatTimestamp_base64);  
			paramJson.put("sign",signBase64);
			paramJson.put("service_Type", "ActivitySearchService");
			paramJson.put("service_Method", "activityComList");
			paramJson.put("activityId", eventId);
			paramJson.put("id", userId);
			paramJson.put("startNumber", pageIndexx);
			paramJson.put("pageSize", 50);
		}catch(Exception e){
			
		}
		noteDetailPage.getData(paramJson, pageIndexx,action);
	}
	
	/**
	 * Clears both title areas before adding the title text and a back button that finishes the
	 * activity.
	 */
	@Override
	protected void initTopMenu() {
		
		super.initTopMenu();
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		TextView title_maintitle = (TextView) this.findViewById(R.id.title_maintitle);
		title_maintitle.setText("活动详情");
		Button button = addLeftButton();
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * Looks up every view and attaches the listeners. It also creates noteDetailPage, which the
	 * comment-loading path depends on.
	 */
	private void findViews() {
		image_event_grid = (GridView) findViewById(R.id.image_event_grid);
		imageAdapter = new NewCommenImageGridAdapter(this);
		image_event_grid.setAdapter(imageAdapter);
		image_event_grid.setOnItemClickListener(imageAdapter.messageImageClickItem);
		event_share_tv = (TextView) findViewById(R.id.event_share_tv);
		event_share_tv.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Sharing is ignored until a detail with a non-empty title has been
						// rendered, because the title is passed to the share dialog.
						if(eventDetail!=null && !StringUtils.isEmpty(eventDetail.getTitle())){
							new ShareEvent(eventId,eventDetail.getTitle()).execute(new Void[]{});
						}
						
					}
				});
		event_detail_bottom_ll = (LinearLayout)findViewById(R.id.event_detail_bottom_ll);
		scrollView = (ScrollView)findViewById(R.id.newtask_scrollview);
		event_state_rl = (RelativeLayout)findViewById(R.id.event_state_rl);
		activity_comment_et = (EditText)findViewById(R.id.activity_comment_et);
		activity_comment_commit_iv = (ImageView)findViewById(R.id.activity_comment_commit_iv);
		activity_comment_commit_iv.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						String sendNote = activity_comment_et.getText().toString();
						// Text that is empty after trimming only shows a toast, and nothing is
						// sent.
						if(!TextUtils.isEmpty(sendNote.trim())){
							// Marks the post as a top-level comment, so onPostExecute does not
							// fill the reply fields from an earlier row tap.
							dealNote = null;
							sendNote = Util.StringFilter(sendNote);
							// An empty reply target makes AddEventNoteTask leave out the userId
							// key.
							new AddEventNoteTask(eventId,sendNote,"").execute(new Void[]{});
							// The input is cleared right away, before the server answers.
							activity_comment_et.setText("");
						}else{
							Toast.makeText(EventActivity.this, "请输入留言", Toast.LENGTH_SHORT).show();
						}
					}
				});
		event_apply_member_gv = (GridView)findViewById(R.id.event_apply_member_gv);
		task_detail_dynamiccomment_rl = (RelativeLayout)findViewById(R.id.task_detail_dynamiccomment_rl);
		event_applymember_rl = (RelativeLayout)findViewById(R.id.event_applymember_rl);
		event_commentcount_tv = (TextView) findViewById(R.id.event_commentcount_tv);
		event_prop_comment_ll = (LinearLayout)findViewById(R.id.event_prop_comment_ll);
		// The two tab rows switch the lower panel between the comment list and the participant
		// grid.
		event_prop_comment_ll.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						task_detail_dynamiccomment_rl.setVisibility(View.VISIBLE);
						event_applymember_rl.setVisibility(View.GONE);
					}
				});
		event_takepart_ll = (LinearLayout)findViewById(R.id.event_takepart_ll);
		event_takepart_ll.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						task_detail_dynamiccomment_rl.setVisibility(View.GONE);
						event_applymember_rl.setVisibility(View.VISIBLE);
					}
				});
		event_commentlist_lv = (ListView)findViewById(R.id.event_commentlist_lv);
		// Comment results go to handler_comment, separate from the detail handler.
		noteDetailPage = new NoteDetailPage(handler_comment);
		event_name = (TextView) findViewById(R.id.event_name);
		event_start_time = (TextView) findViewById(R.id.event_start_time);
		event_end_time = (TextView) findViewById(R.id.event_end_time);
		event_go_tv = (TextView) findViewById(R.id.event_go_tv);
		event_end_tv = (TextView) findViewById(R.id.event_end_tv);
		event_share_tv = (TextView) findViewById(R.id.event_share_tv);
		event_release_create = (TextView) findViewById(R.id.event_release_create);
		
		event_huizhi_open_iv = (ImageView) findViewById(R.id.event_huizhi_open_iv);
		event_huizhi_close_iv = (ImageView) findViewById(R.id.event_huizhi_close_iv);
		
		event_get_address = (TextView)findViewById(R.id.event_get_address);
		event_get_explain = (TextView) findViewById(R.id.event_get_explain);
		event_apply_number_tv = (TextView) findViewById(R.id.event_apply_number_tv);
		
		event_show_layout = (LinearLayout) findViewById(R.id.event_show_layout);
		event_hide_layout = (LinearLayout) findViewById(R.id.event_hide_layout);
		
		// Only for a not-yet-ended event whose creator is the user: status "2" sends "1" and any
		// other status sends "2". Non-creators get no request. For an ended event no request is
		// sent; the closed icon and the deadline label are forced locally instead.
		event_state_rl.setOnClickListener(
			new View.OnClickListener() {
				public void onClick(View view) {
					if(currentTime==null || endDate==null)
						return;
					if(eventStatus==null)
						return;
					if(!isEventEnd){
						if(eventStatus.equals("2")){//活动开启
							if(isEventCreatePerson){
								new EventCloseTask(eventId,"1").execute(new Void[]{});
							}
						}else{
							if(isEventCreatePerson){
								new EventCloseTask(eventId,"2").execute(new Void[]{});
							}
						}
					}else{
						event_huizhi_open_iv.setVisibility(View.GONE);
						event_huizhi_close_iv.setVisibility(View.VISIBLE);
                        eventStatus = "1";
						event_go_tv.setVisibility(View.GONE);
                        event_end_tv.setVisibility(View.VISIBLE);
                        event_end_tv.setText("已截止");
                        Toast.makeText(context, "活动已过期!", Toast.LENGTH_LONG).show();
					}
				}
		});
			
		// Checks run in order. An expired event disables the button. Status "1" only shows a
		// toast. Flag "0" sends EventApplyTask. Flag "1" only swaps in the signed-up label.
		event_go_tv.setOnClickListener(
			new View.OnClickListener() {
					public void onClick(View view) {
						if(currentTime==null || endDate==null)
							return;
						if(eventStatus==null)
							return;
						if(eventFlag==null)
							return;
						if(isEventEnd){
							event_go_tv.setEnabled(false);
							Toast.makeText(context, "活动已过期!", Toast.LENGTH_LONG).show();
							return;
						}
						if(eventStatus.equals("1")){
							Toast.makeText(context, "活动已关闭!", Toast.LENGTH_LONG).show();
							return;
						}
						
						if(eventFlag.equals("0")){
							new EventApplyTask(eventId).execute(new Void[]{});
						}else if(eventFlag.equals("1")){
							event_go_tv.setVisibility(View.GONE);
							event_end_tv.setVisibility(View.VISIBLE);
							event_end_tv.setText("已报名");
						}
					}
	    });
	}
	
	/**
	 * Builds and sends the activityDetail request only when PhoneState reports a connection;
	 * otherwise it shows a dialog and sends nothing. The result reaches handler through eventPage.
	 */
	public void getData(int pageIndexx,int action,String eventId) {
		if (new PhoneState(context).isConnectedToInternet()) {
			
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
			String formatTimestamp = dateFormat.format(new java.util.Date());
			String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());
			String sign_start = "server" + formatTimestamp;
			String signMd5 = Util.md5(sign_start);
			String signBase64 = Base64Utils.encode(signMd5.getBytes());
			JSONObject paramJson = new JSONObject();
			try {
				
				paramJson.put("timestamp", formatTimestamp_base64);  
				paramJson.put("sign",signBase64);
				paramJson.put("service_Type", "ActivitySearchService");
				paramJson.put("service_Method", "activityDetail");
				paramJson.put("id", userId);
				paramJson.put("activityId", eventId);
				
			}catch(Exception e){
				
			}
			eventPage.getData(paramJson, pageIndexx, action);
		} else {
			showDialog("请检查网络状态是否正常", context);
		}

	}
	
	/**
	 * Dismisses loadingDialog when one exists. On what 2 it shows the detail layout; for arg1 5 or
	 * 6 it re-renders the detail when the object is an EventDetail, and it loads comments either
	 * way. On what 23 it hides the title's right area, the detail layout and the bottom bar, and
	 * shows the alternate layout.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			switch (msg.what) {
			case 2:
				event_show_layout.setVisibility(View.VISIBLE);
				event_hide_layout.setVisibility(View.GONE);
				switch (msg.arg1) {
				case 5:
				case 6:
	     			if (msg.obj instanceof EventDetail) {
	     				// Clearing the shared list first makes a reload (for example after signing
	     				// up) replace the participants rather than append to them.
	     				cpList.clear();
	     				eventDetail =(EventDetail)msg.obj; 
	     				setEventInfo(eventDetail);
	     				cpList.addAll(eventDetail.getRecords());
	     				setListData(cpList);
	     			}
	     		    
	     		    // Comments are reloaded on every detail load, so a successful sign-up also
	     		    // refreshes the comment list.
	     		    getCommentDatas(1,5);
	     		    return;
	     		default:
	     			return;
				}
				
			case 23:
				rightTitle.setVisibility(View.GONE);
				event_show_layout.setVisibility(View.GONE);
				event_hide_layout.setVisibility(View.VISIBLE);
				event_detail_bottom_ll.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}


	};
	
	/**
	 * Returns at once on null. Otherwise it fills the text views, parses endDate, sets the creator
	 * flag, then derives the open/closed and sign-up states in that order, because the sign-up
	 * part depends on isEventEnd.
	 */
	private void setEventInfo(EventDetail event){
		if(event ==null){
			return;
		}
		 eventName =  event.getTitle();
		 event_name.setText(eventName);
        String startTime = event.getStartDate();
        // The current time is taken once per render and compared against endDate below.
        currentTime = new Date();
        if(!StringUtils.isEmpty(startTime)){
        	// For a 19-character value in yyyy-MM-dd HH:mm:ss form, substring(5,16) keeps the
        	// MM-dd HH:mm part and drops the year and seconds. A shorter string would throw here.
        	event_start_time.setText(startTime.substring(5,16));
        }
        String endTime = event.getEndDate();
        if(!StringUtils.isEmpty(endTime)){
        	// An end date containing this fixed marker value is shown as a label instead of a
        	// date.
        	if(endTime.indexOf("2050-01-01 00:00:00") > -1 ){
        		event_end_time.setText("无限期");
        	}else{
        		event_end_time.setText(endTime.substring(5,16));
        	}
        }
        
        // Parsed with the same pattern as the display. A ParseException is only printed and leaves
        // endDate at its previous value.
        if(endTime!=null){
        	DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        	try {
				 endDate = df.parse(endTime);
			} catch (ParseException e) {
				e.printStackTrace();
			}
        } 
        event_commentcount_tv.setText(event.getComNum());
        event_get_explain.setText(event.getContent());
        event_release_create.setText(event.getName());
  		// The participant count comes from getTotalRecords, with a unit suffix appended.
  		event_apply_number_tv.setText(String.valueOf(event.getTotalRecords()) + "人");
        String address = event.getAddress();
        if(address!=null && !address.equals("")){
        	event_get_address.setText(address);
        }
       
        createId = event.getUserId();
        // An empty creator id leaves both isEventCreatePerson and the state row's visibility
        // unchanged.
        if(!TextUtils.isEmpty(createId)){
			if(createId.equals(userId)){
				 isEventCreatePerson = true;
				 event_state_rl.setVisibility(View.VISIBLE);
			}else{
				event_state_rl.setVisibility(View.GONE);
			}
		}
        if(currentTime!=null && endDate!=null){
        	// A negative difference means the end date is still ahead. For example, an end one
        	// hour away gives -3,600,000 ms and takes the open branch; zero or more takes the
        	// ended branch.
        	if(currentTime.getTime() - endDate.getTime() < 0){
                eventStatus = event.getStatus();
                if(!StringUtils.isEmpty(eventStatus)){
            		if(eventStatus.equals("2")){
                		event_huizhi_open_iv.setVisibility(View.VISIBLE);
                	}else{
                		event_huizhi_close_iv.setVisibility(View.VISIBLE);
                	}
            	}else{
            		event_huizhi_close_iv.setVisibility(View.VISIBLE);
            	}
        	}else{
        		isEventEnd = true;
        		event_huizhi_close_iv.setVisibility(View.VISIBLE);
                event_huizhi_open_iv.setVisibility(View.GONE);
        	    event_go_tv.setVisibility(View.GONE);
        	    event_end_tv.setVisibility(View.VISIBLE);
        	    event_end_tv.setText("已截止");
        	}
        }
       
        // The flag is always stored, but it only changes the buttons when the event has not ended,
        // so an ended event keeps its deadline label.
        eventFlag = event.getFlag();
        if(!isEventEnd){
        	if(!StringUtils.isEmpty(eventFlag)){
            	if(eventFlag.equals("0")){
            		 event_go_tv.setVisibility(View.VISIBLE);
                     event_end_tv.setVisibility(View.GONE);
                     event_go_tv.setText("报名");
            	}else if(!StringUtils.isEmpty(eventFlag) && eventFlag.equals("1")){
            		event_go_tv.setVisibility(View.GONE);
                    event_end_tv.setVisibility(View.VISIBLE);
                    event_end_tv.setText("已报名");       
            	}
        	}
        }
        
        showEventImage(event);
        
	}

	/**
	 * Creates a new adapter on every call, so reloading the detail does not duplicate images. Each
	 * image in the detail's list is then added.
	 */
	private void showEventImage(EventDetail detail) {
		imageAdapter = new NewCommenImageGridAdapter(this);
		image_event_grid.setAdapter(imageAdapter);
		image_event_grid.setOnItemClickListener(imageAdapter.messageImageClickItem);
		if(detail.getImageList()!=null && !detail.getImageList().isEmpty()){
			for (LoadedImage image : detail.getImageList()) {
				addImage(image);
			}
		}
	}

	/**
	 * Notifies the grid after each single photo is added.
	 */
	private void addImage(LoadedImage image) {
			imageAdapter.addPhoto(image);
			imageAdapter.notifyDataSetChanged();
	}
	
	/**
	 * The adapter is built over the same list object it is given (cpList), so clearing cpList also
	 * empties the adapter's data.
	 */
	private void setListData(List<ContactPeople> list) {
		if(list!=null){
			adapter = new EventAdapter(context, list);
			event_apply_member_gv.setAdapter(adapter);  
			adapter.notifyDataSetChanged(); 
		}
		
	}
	
	/**
	 * Posts an activityComment request with deviceType "4", and adds the userId key only when a
	 * reply target is given. On result "0" it inserts a locally built Note at the top instead of
	 * reloading the list.
	 */
	class AddEventNoteTask extends AsyncTask<Void, Void, JSONObject> {
		private String activityId;
		private String showText;
		private String replyTouserId;
		public AddEventNoteTask(String eventid,String showText, String replyTouserId) {
			activityId = eventid;
			this.showText = showText;
			this.replyTouserId = replyTouserId;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
			String simpleTime = dateFormat.format(new java.util.Date());
			String formatTimestamp_base64 = Base64Utils.encode(simpleTime.getBytes());
			String sign_start = "server" + simpleTime;
			String signMd5 = Util.md5(sign_start);
			String signBase64 = Base64Utils.encode(signMd5.getBytes());
			JSONObject paramJson = new JSONObject();
			try {
				paramJson.put("timestamp", formatTimestamp_base64);
				paramJson.put("sign", signBase64);
				paramJson.put("service_Type", "ActivityService");
				paramJson.put("service_Method", "activityComment");
				paramJson.put("activityId", activityId);
				// The author id is read again from shared preferences rather than from the userId
				// field.
				paramJson.put("id",cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
				if(!TextUtils.isEmpty(replyTouserId)){
				   paramJson.put("userId", replyTouserId);
				}
				paramJson.put("content", showText);
				paramJson.put("deviceType", "4");
				try {
					return new JSONObject(ReqServer._postJson("http://www.tasksite.example:12544", paramJson));
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Returned when building or sending the request fails; onPostExecute then shows the
			// request-error toast.
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					// Any result other than "0" changes nothing on screen. A response without a
					// "result" key throws and shows the failure toast.
					if (result.getString("result").equals("0")) {
						Note note = new Note();
						note.setDeviceType("4");//用户提交留言的设备;
						note.setUserId(userId);
						if(timecurrent_format == null)
							timecurrent_format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						String currentTime = timecurrent_format.format(new Date());
						note.setCreateTime(currentTime);
						// A non-null dealNote means the post was a reply, so the tapped comment's
						// author id and name are copied onto the new note.
						if(dealNote !=null ){
							note.setReplyId(dealNote.getUserId());
							note.setReplyname(dealNote.getUsername());
						}
						note.setContent(showText);
						String imgid = null;
						// The author's name and head image come from the cached login user when it
						// exists. Otherwise the head id falls back to "1" and the name to the
						// stored username.
						if(Util.webUtil.isExistDataCache(CommonData.SAVE_LOGIN_USER_DATA)){
							 ContactPeople cp =  (ContactPeople)Util.webUtil.readObject(CommonData.SAVE_LOGIN_USER_DATA);
							 imgid = cp.getHeadId();
							 note.setUsername(cp.getUserName());
							 note.setHeadId(imgid);
						}else{
							note.setHeadId("1");
							note.setUsername(cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""));
						}
						// The server's comId is stored so the inserted row can later be deleted
						// through DeleteEventNote.
						if(!TextUtils.isEmpty(result.getString("comId"))){
							note.setComId(result.getString("comId"));
						}
						// The adapter is created here if comments were never loaded, and the
						// list's click listener is attached along with it.
						if(noteAdapter == null){
							noteAdapter = new NoteAdapter(EventActivity.this, R.layout.note_list_item);
							noteAdapter.insert(note, 0);
							event_commentlist_lv.setAdapter(noteAdapter);
							event_commentlist_lv.setOnItemClickListener(clickItem_reply);
						}else{
							noteAdapter.insert(note, 0);
						}
						noteAdapter.notifyDataSetChanged();
						// The count shown is the number of adapter rows, not a count from the
						// server.
						event_commentcount_tv.setText(String.valueOf(noteAdapter.getCount()));
						//隐藏输入法
						InputMethodManager imm = (InputMethodManager)getSystemService(EventActivity.this.INPUT_METHOD_SERVICE);
					    imm.hideSoftInputFromWindow(activity_comment_et.getWindowToken(), 0);
						// Scrolls the screen to the top so the newly inserted first comment is in
						// view.
						if(scrollView != null)
							scrollView.fullScroll(ScrollView.FOCUS_UP);  
						
					}
				} catch (JSONException e) {
					Toast.makeText(EventActivity.this, "提交活动回执失败", Toast.LENGTH_SHORT).show();
				}
			} else {
					Toast.makeText(EventActivity.this, "请求参数出错", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Backs the participant grid. It keeps a reference to the list it is given, not a copy.
	 */
	class EventAdapter extends BaseAdapter {
		private List<ContactPeople> list;
		private Context mContext;

		public EventAdapter(Context context, List<ContactPeople> list) {
			this.mContext = context;
			this.list = list;

		}

		public void addContactPeople(ContactPeople people) {
			// A person is added only when the list is already non-empty, but the grid is notified
			// either way.
			if (list != null && !list.isEmpty())
				list.add(people);
			notifyDataSetChanged();
		}

		public void clearData() {
			list.clear();
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses row views through ViewHolder tags. Each row shows the user name and loads the
		 * head image by appending the person's headId to a fixed download path.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.task_takepart_member,
						null);
				holder = new ViewHolder();

				holder.show_photo = (RoundImage) convertView
						.findViewById(R.id.task_takepart_iv);
				holder.task_takepart_tv = (TextView) convertView
						.findViewById(R.id.task_takepart_name_tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			ContactPeople  cp = list.get(position);
			holder.task_takepart_tv.setText(cp.getUserName());
			ImageLoader.getInstance().displayImage(
					"http://www.tasksite.example/rest/download/" + cp.getHeadId(),
					holder.show_photo,
					Util.getViewPagerOption());

			return convertView;
		}

		public class ViewHolder {
			public RoundImage show_photo;
			public TextView task_takepart_tv;
		}

	}
	
	/**
	 * Posts a status change, where "1" closes the event and "2" reopens it. On result "0" it
	 * updates the icons, the sign-up controls and eventStatus; other results and null responses
	 * change nothing.
	 */
	class EventCloseTask extends AsyncTask<Void, Void, JSONObject> {
		private String status;
		private String eventId;
		public EventCloseTask(String eventId ,String status) {
			this.eventId = eventId;
			this.status = status;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
			String formatTimestamp = dateFormat.format(new java.util.Date());
			String formatTimestamp_base64 = Base64Utils
					.encode(formatTimestamp.getBytes());
			String sign_start = "server" + formatTimestamp;
			String signMd5 = Util.md5(sign_start);
			String signBase64 = Base64Utils.encode(signMd5.getBytes());
			JSONObject paramJson = new JSONObject();
			try {
				paramJson.put("timestamp", formatTimestamp_base64);
				paramJson.put("sign", signBase64);
				paramJson.put("service_Type", "ActivityService");
				paramJson.put("service_Method", "status");
				paramJson.put("id", userId);
				paramJson.put("activityId", eventId);
				paramJson.put("status", status);
				
				try {
					return new JSONObject(ReqServer._postJson("http://www.tasksite.example:12544", paramJson));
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
					
					if (status.equals("1")) {
						event_huizhi_open_iv.setVisibility(View.GONE);
						event_huizhi_close_iv.setVisibility(View.VISIBLE);
						eventStatus = "1";
						event_go_tv.setVisibility(View.GONE);
                        event_end_tv.setVisibility(View.VISIBLE);
                        event_end_tv.setText("已关闭");
                        
					} else {
						event_huizhi_close_iv.setVisibility(View.GONE);
						event_huizhi_open_iv.setVisibility(View.VISIBLE);
						eventStatus = "2";
						// On reopening, the sign-up controls are restored from eventFlag: the
						// sign-up button for "0" and the signed-up label for "1".
						if(eventFlag!=null && eventFlag.equals("0")){
							 event_go_tv.setVisibility(View.VISIBLE);
							 event_go_tv.setText("报名");
		                     event_end_tv.setVisibility(View.GONE);
						}
						if(eventFlag!=null && eventFlag.equals("1")){
							event_go_tv.setVisibility(View.GONE);
		                    event_end_tv.setVisibility(View.VISIBLE);
		                    event_end_tv.setText("已报名");   
						}
						
					}
					// Keeps the cached eventDetail's status in step with the local field.
					eventDetail.setStatus(eventStatus);
					if(!StringUtils.isEmpty(eventStatus)){
						if(eventStatus.equals("2")){
							event_huizhi_open_iv.setVisibility(View.VISIBLE);
						}
					}else{
						event_huizhi_close_iv.setVisibility(View.VISIBLE);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} 
		}
	}
	/**
	 * Created once, on the first share, and reused by later shares.
	 */
	private ProgressDialog shareEventpd;
	// 获取活动分享二维码并弹出分享框
	class ShareEvent extends AsyncTask<Void, Void, JSONObject>{
		private String eventId;
		private String name;
		public ShareEvent(String eventId,String name) {
			this.name = name;
		    this.eventId = eventId;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(shareEventpd==null){
				shareEventpd = new ProgressDialog(context);
				shareEventpd .setMessage("正在获取分享链接...");
			}
			shareEventpd.show();
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
			String formatTimestamp = dateFormat.format(new java.util.Date());
			String formatTimestamp_base64 = Base64Utils
					.encode(formatTimestamp.getBytes());
			String sign_start = "server" + formatTimestamp;
			String signMd5 = Util.md5(sign_start);
			String signBase64 = Base64Utils.encode(signMd5.getBytes());
			JSONObject paramJson = new JSONObject();
			try {
				paramJson.put("timestamp", formatTimestamp_base64);
				paramJson.put("sign", signBase64);
				paramJson.put("service_Type", "ActivitySearchService");
				paramJson.put("service_Method", "qrcode");
				paramJson.put("id", userId);
				paramJson.put("activityId", eventId);		
				try {
					return new JSONObject(ReqServer._postJson("http://www.tasksite.example:12544", paramJson));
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
			if(shareEventpd != null)
				shareEventpd.dismiss();
			if (result != null) {
				try {
					if (result.getString("result").equals("0")) {//成功
							String qrcode = result.getString("qrcode");
							if(!qrcode.equals("")){
								StringBuilder sb_desc = new StringBuilder();
								String desc = "马上报名!";
								if(eventDetail!=null){
									// The description is the first 16 characters of the end date
									// (yyyy-MM-dd HH:mm), or a label when the end date holds the
									// fixed marker, followed by the sign-up prompt.
									if(eventDetail.getEndDate().indexOf("2050-01-01 00:00:00") > -1 ){
										sb_desc.append("时间:");
										sb_desc.append("无限期");
										sb_desc.append("\n");
										sb_desc.append("马上报名!");
									}else{
										sb_desc.append("时间:");
										sb_desc.append(eventDetail.getEndDate().substring(0,16));
										sb_desc.append("\n");
										sb_desc.append("马上报名!");
									}
									desc = sb_desc.toString();
								}
								ShareLinkDialog dialog = new ShareLinkDialog(context, R.style.customDialog,
										R.layout.share_doc,name,qrcode,"2",desc);
								dialog.show();
							}else
								Toast.makeText(context, "暂未获取到分享链接地址", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(context, "生成二维码失败", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(context, "请求参数出错",Toast.LENGTH_SHORT).show();
			}
		}

	}
	
		/**
		 * Posts the sign-up request. Result "0" reloads the whole detail through getData, which
		 * re-renders the flag, participants and comments; "1" shows a toast; other results and a
		 * null response stay silent.
		 */
		class EventApplyTask extends AsyncTask<Void, Void, JSONObject> {
			private String eventId;

			public EventApplyTask(String eventId) {
				this.eventId = eventId;
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected JSONObject doInBackground(Void... params) {

				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
				String formatTimestamp = dateFormat.format(new java.util.Date());
				String formatTimestamp_base64 = Base64Utils
						.encode(formatTimestamp.getBytes());
				String sign_start = "server" + formatTimestamp;
				String signMd5 = Util.md5(sign_start);
				String signBase64 = Base64Utils.encode(signMd5.getBytes());

				JSONObject paramJson = new JSONObject();
				try {
					paramJson.put("timestamp", formatTimestamp_base64);
					paramJson.put("sign", signBase64);
					paramJson.put("service_Type", "ActivityService");
					paramJson.put("service_Method", "apply");
					paramJson.put("id", userId);
					paramJson.put("activityId", eventId);
					
					try {
						return new JSONObject(ReqServer._postJson("http://www.tasksite.example:12544", paramJson));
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
							getData(1, 5,eventId);
						}else if(result.getString("result").equals("1")){
                            Toast.makeText(context, "报名失败!", Toast.LENGTH_SHORT).show();
                            
                            
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
	/**
	 * Posts a commentDelete request for one comId. On result "0" it removes that comment from the
	 * list and refreshes the count.
	 */
	class DeleteEventNote extends AsyncTask<Void, Void, JSONObject> {
		private String activityId;
		private String comId;
		public DeleteEventNote(String activityId,String comId) {
			this.activityId = activityId;
			this.comId = comId;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
			String formatTimestamp = dateFormat.format(new java.util.Date());
			String formatTimestamp_base64 = Base64Utils
					.encode(formatTimestamp.getBytes());
			String sign_start = "server" + formatTimestamp;
			String signMd5 = Util.md5(sign_start);
			String signBase64 = Base64Utils.encode(signMd5.getBytes());
			JSONObject paramJson = new JSONObject();
			try {
				paramJson.put("timestamp", formatTimestamp_base64);
				paramJson.put("sign", signBase64);
				paramJson.put("service_Type", "ActivityService");
				paramJson.put("service_Method", "commentDelete");
				paramJson.put("activityId", activityId);
				paramJson.put("id", userId);
				paramJson.put("comId", comId);
				paramJson.put("deviceType", "4");
				try {
					return new JSONObject(ReqServer._postJson("http://www.tasksite.example:12544", paramJson));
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
					   // Removal is by the object held in dealNote, which is the row that was
					   // tapped before the delete started.
					   noteAdapter.remove(dealNote);
					   noteAdapter.notifyDataSetChanged();
					   event_commentcount_tv.setText(String.valueOf(noteAdapter.getCount()));
					}
				} catch (JSONException e) {
					Toast.makeText(EventActivity.this, "删除评论信息失败", Toast.LENGTH_SHORT).show();
				}
			} else {
					Toast.makeText(EventActivity.this, "请求参数出错", Toast.LENGTH_SHORT).show();
				}
			}
		}
}
