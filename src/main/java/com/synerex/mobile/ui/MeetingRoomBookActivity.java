/*
 * Lets the user book a meeting room and shows that room's existing bookings. The user picks a
 * room, or it arrives fixed by the launching intent, then picks start and end times from popup
 * pickers and enters a remark. Each room choice runs getMeetingRoomDetail on a worker thread; it
 * posts a signed JSON request and passes the reply to getMeetingDetailHandle, which rebuilds the
 * booking list. The "完成" button validates the inputs and compares the times, then calls
 * addMeetingOrder, whose reply goes to addMeetingOrderkHandle; on success the activity returns
 * RESULT_OK and closes. meetingRoomId is the shared state: booking is refused while it is empty.
 */
package com.synerex.mobile.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.util.NetUtils;
import com.synerex.mobile.R;
import com.synerex.mobile.adapter.MeetingRoomBookAdapter;
import com.synerex.mobile.entity.MeetingRoomBook;
import com.synerex.mobile.entity.User;
import com.synerex.mobile.json.JsonRpcUtils;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.DimenUtil;
import com.synerex.mobile.view.PickerPopupWindow;
import com.tencent.utils.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MeetingRoomBookActivity extends  WrapActivity{
	private View activityView;
	private RelativeLayout meeting_order_start_time_rl;
	private RelativeLayout meeting_order_end_time_rl;
	PickerPopupWindow pickerWindow;
	private RelativeLayout meeting_order_select_room_rl;
	private TextView title;
	private TextView rightBtn;
	private TextView meeting_order_select_room_tv;
	private ImageView meeting_order_select_room_iv;
	/**
	 * Request code used when opening MeetingRoomAllActivity; onActivityResult accepts only results
	 * carrying this code.
	 */
	public int MEETINGROOMSELECTED=1;
	private ListView meeting_order_listview;
	private MeetingRoomBookAdapter adapter;
	private TextView startTime;
	private TextView endTime;
	InputMethodManager imm;
	String room;
	private EditText remark;
	private String end;
	private String start;
	private String userId;
	private List<MeetingRoomBook> meetingRoomBooks;
	SimpleDateFormat dateFormat;
	Date currentDate;
	/**
	 * Stays empty until it is set from the launch extras or from a selection result; submit shows
	 * "请选择会议室" while it is empty.
	 */
	private String meetingRoomId;
	private String meetingRoomName;
	/**
	 * Passed unchanged to every PickerPopupWindow this activity creates.
	 */
	private int space = 30;
	/**
	 * Filled on submit: the two times are the picker text with ":00" appended, so they carry
	 * seconds for compairToDate's pattern and are sent to the server in that form.
	 */
	String dateTimeStart,dateTimeEnd,bookRemark;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activityView = getLayoutInflater().inflate(R.layout.meeting_room_book_layout, null);
		setContentView(activityView);
		findView();
		Bundle bundle = getIntent().getExtras();
		// Both extras must be present; if either is missing the activity behaves as if no room was
		// given and the user must pick one.
		if (bundle != null && bundle.containsKey("meetingRoomId")&& bundle.containsKey("meetingRoomName")) {
			meetingRoomId = bundle.getString("meetingRoomId");
			meetingRoomName = bundle.getString("meetingRoomName");
			getMeetingRoomDetail(meetingRoomId);
			meeting_order_select_room_tv.setText(meetingRoomName);
			// A room given by the caller is fixed: the arrow is hidden and the row stops
			// responding to taps.
			meeting_order_select_room_iv.setVisibility(View.INVISIBLE);
			meeting_order_select_room_rl.setClickable(false);
		}
	}

	private void findView() {
		// Empty string when no login id is stored; it is later handed to the booking adapter.
		userId=cta.sharedPreferences.getString(cta.LOGIN_USER_ID, "");
		meeting_order_listview = (ListView)findViewById(R.id.meeting_order_listview);
		meeting_order_select_room_tv = (TextView) findViewById(R.id.meeting_order_select_room_tv);
		meeting_order_select_room_iv = (ImageView) findViewById(R.id.meeting_order_select_room_iv);
		startTime = (TextView) findViewById(R.id.meeting_order_start_time_tv);
		endTime = (TextView) findViewById(R.id.meeting_order_end_time_tv);
		remark=(EditText) findViewById(R.id.meeting_order_remark_et);
		meeting_order_select_room_rl =  (RelativeLayout)findViewById(R.id.meeting_order_select_room_rl);
		meeting_order_select_room_rl.setClickable(true);
		meeting_order_start_time_rl =  (RelativeLayout)findViewById(R.id.meeting_order_start_time_rl);
		meeting_order_end_time_rl =  (RelativeLayout)findViewById(R.id.meeting_order_end_time_rl);
		//列表页,跳转选择
		meeting_order_select_room_rl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideInputKeyCode();
				Intent intent=new Intent(MeetingRoomBookActivity.this,MeetingRoomAllActivity.class);
				startActivityForResult(intent, MEETINGROOMSELECTED);
			}
		});
		//选择开始时间
		meeting_order_start_time_rl.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hideInputKeyCode();
				// A new picker is built on each tap and handed the startTime view, whose text is
				// what submit later reads.
				pickerWindow = new PickerPopupWindow(MeetingRoomBookActivity.this,startTime,space);
				// The list view serves only as the anchor window; the popup sits at the bottom
				// centre of the screen.
				pickerWindow.showAtLocation((View) findViewById(R.id.meeting_order_listview), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
		//选择结束时间
		meeting_order_end_time_rl.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hideInputKeyCode();
				pickerWindow = new PickerPopupWindow(MeetingRoomBookActivity.this,endTime,space);
				pickerWindow.showAtLocation((View) findViewById(R.id.meeting_order_listview), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
		
	}

	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		// Both title bars are emptied first so a repeated call does not stack duplicate buttons.
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		title = (TextView)findViewById(R.id.title_maintitle);
		title.setText("预定会议室");
		Button leftBtn = addLeftButton();
		leftBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hideInputKeyCode();
				finish();
		}});
		TextView rightBtn = addRightButton();
		rightBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hideInputKeyCode();
				bookRemark = remark.getText().toString();
				// Checks run in a fixed order (room, start, end, remark) and only the first
				// missing item is reported; the remark is mandatory.
				if(Util.isEmpty(meetingRoomId)){
					Toast.makeText(MeetingRoomBookActivity.this, "请选择会议室", 1000).show();
				}else if(Util.isEmpty(startTime.getText().toString())){
					Toast.makeText(MeetingRoomBookActivity.this, "请选择开始时间", 1000).show();
				}else if(Util.isEmpty(endTime.getText().toString())){
					Toast.makeText(MeetingRoomBookActivity.this, "请选择结束时间", 1000).show();
				}else if(Util.isEmpty(remark.getText().toString())){
					Toast.makeText(MeetingRoomBookActivity.this, "请输入备注信息", 1000).show();
				}else{
					dateTimeStart=startTime.getText().toString()+":00";
					dateTimeEnd=endTime.getText().toString()+":00";
					// Equal start and end times also fail here, because Date.before is false for
					// equal instants.
					if(compairToDate(dateTimeStart, dateTimeEnd)==false){
						System.out.println("开始时间必须早于结束时间");
						Toast.makeText(MeetingRoomBookActivity.this, "开始时间必须早于结束时间", 1000).show();
					}else{
						if(!Util.isEmpty(meetingRoomId))
							addMeetingOrder(meetingRoomId, dateTimeStart,dateTimeEnd, bookRemark);
					}
					}
			}
				});
		}

	/**
	 * Parses both strings with the "yyyy-MM-dd HH:mm:ss" pattern and returns true only when the
	 * start is strictly earlier than the end.
	 */
	public boolean compairToDate(String dateTimeStart,String dateTimeEnd){
		SimpleDateFormat sys = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		 Date priousDate;
		try {
			priousDate = sys.parse(dateTimeStart);
			 Date date = sys.parse(dateTimeEnd);
			 if(priousDate.before(date)==true)
			 return true;
			 else
				 return false;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Reached only when either string fails to parse; the method then returns true and the
		// submit proceeds.
		return true;
	}
	/**
	 * Also stores the view in the rightBtn field; initTopMenu uses the returned view to attach the
	 * submit listener.
	 */
	public TextView addRightButton() {
		rightBtn = new TextView(this);
		rightBtn.setText("完成");
		rightBtn.setTextColor(getResources().getColor(R.color.white));
		rightTitle.setPadding(10, 4, DimenUtil.dip(this, 10), 4);
		rightTitle.addView(rightBtn);
		rightBtn.setGravity(Gravity.RIGHT);
		return rightBtn;
	}
	
	public void hideInputKeyCode(){
		// Hides the keyboard for the window of the currently focused view; called before every
		// navigation and picker so the keyboard does not cover them.
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getCurrentFocus()
				.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	@Override
	public Button addLeftButton() {
		Button backBtn = new Button(this);
		setImageByOriginalSize(backBtn, R.drawable.return_btn_selector,leftTitle);
		leftTitle.setPadding(DimenUtil.dip(this, 10), 4, 10, 4);
		leftTitle.addView(backBtn);
		backBtn.setGravity(Gravity.LEFT);
		return backBtn;
	}
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled selection, or any other request code, leaves the current room and list
		// untouched.
		if (Activity.RESULT_OK == resultCode
				&& MEETINGROOMSELECTED== requestCode) {
				if(data.getExtras().containsKey("meetingRoomId")&& data.getExtras().containsKey("meetingRoomName")){
				    meetingRoomId = data.getExtras().getString("meetingRoomId");
					// This local shadows the field, so only the label changes and the
					// meetingRoomName field keeps its earlier value.
					String meetingRoomName = data.getExtras().getString("meetingRoomName");
					meeting_order_select_room_tv.setText(meetingRoomName);
					// Reloads the booking list for the newly chosen room.
					getMeetingRoomDetail(meetingRoomId);
				}else{
					Toast.makeText(MeetingRoomBookActivity.this, "选择会议室失败！", 1000).show();
				}
		}
	}
	
	/**
	 * Drops everything up to the first dash and from the last colon on; for a "yyyy-MM-dd
	 * HH:mm:ss" string, indexOf gives 4 and lastIndexOf gives 16, so substring(5, 16) returns
	 * "MM-dd HH:mm".
	 */
	public String dealDate(String date){
		int start=date.indexOf("-");
		int last=date.lastIndexOf(":");
		return date.substring(start+1, last);
	}
	
	/**
	 * 2.根据会议室id获取会议室预约信息
	 */
	Handler getMeetingDetailHandle = new Handler(){
		// The Handler is created with the activity, on the main thread, so this runs on the UI
		// thread and may touch views.
		@Override
		public void handleMessage(Message msg) {
			Log.d("handleMessage", "msg.what:"+msg.what);
			switch (msg.what) {
			case 2://成功获取会议详情
                JSONObject response = (JSONObject)msg.obj;
                try {
                	// The key must match the server's reply exactly; if it is absent, the
                	// exception is caught below and the list stays as it was.
                	JSONArray jsonArray = response.getJSONArray("mettingRoomBookList");
                	List<JSONObject> docJsonList = JsonRpcUtils.resolveJsonArray(jsonArray);
                	// A fresh list is built on every reply, so switching rooms replaces the old
                	// bookings rather than appending to them.
                	meetingRoomBooks = new ArrayList<MeetingRoomBook>();
                	for(int i = 0;i<docJsonList.size();i++){
			    		  JSONObject obj = docJsonList.get(i);
					      // getString throws if any of these keys is missing, which abandons the
					      // whole reply before the adapter is set.
					      String mettingRoomBookId = obj.getString("mettingRoomBookId");
				          String startTime = obj.getString("startTime");
				          String endTime = obj.getString("endTime");
				          String bookRemark = obj.getString("bookRemark");
				          String bookUserName = obj.getString("bookUserName");
				          String mettingRoomBookUserId = obj.getString("mettingRoomBookUserId");
				          String headId = obj.getString("headId");
				          MeetingRoomBook meetingRoomBook = new MeetingRoomBook();
				          meetingRoomBook.setId(mettingRoomBookId);
				          meetingRoomBook.setStartTime(dealDate(startTime));
				          meetingRoomBook.setEndTime(dealDate(endTime));
				          meetingRoomBook.setBookRemark(bookRemark);
				          User user = new User();
				          user.setEid(mettingRoomBookUserId);
				          user.setHeader(headId);
				          user.setUsername(bookUserName);
				          meetingRoomBook.setBookUser(user);
				          meetingRoomBooks.add(meetingRoomBook);
				      }
                	// A new adapter is made for each load; it receives the logged-in user id
                	// alongside the bookings.
                	adapter=new MeetingRoomBookAdapter(MeetingRoomBookActivity.this,userId);
					adapter.setData(meetingRoomBooks);
					meeting_order_listview.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
			        e.printStackTrace(); 
				}
                break;
			// Sent for any non-"0" result and for any exception while requesting or parsing.
			case 1:
				Toast.makeText(MeetingRoomBookActivity.this,"查看预约详情失败！",1000).show(); break;
				default:
					break;
			}
		}
	};
	
	/**
	 * Runs the request off the UI thread, because the network call blocks, and reports back only
	 * through getMeetingDetailHandle.
	 */
	public void getMeetingRoomDetail(final String roomId){
		new Thread(new Runnable() {
			@SuppressLint("SimpleDateFormat")
			@Override
			public void run() {
				// Without a network the request is skipped and only a toast is shown, posted to
				// the UI thread because this code runs on the worker.
				if(NetUtils.hasNetwork(MeetingRoomBookActivity.this)){
					// The request is signed from the current time: the timestamp is
					// Base64-encoded, and the sign is the upper-cased MD5 of a fixed prefix plus
					// the same timestamp, also Base64-encoded.
					String formatTimestamp = com.synerex.mobile.util.Util.formatTimeString();
					String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());
					String sign_start = "server"+formatTimestamp;
					String signMd5 = com.synerex.mobile.util.Util.md5(sign_start).toUpperCase();
					String signBase64= Base64Utils.encode(signMd5.getBytes());
					JSONObject paramJson = new JSONObject();
					
					try {
						paramJson.put("timestamp", formatTimestamp_base64);
						paramJson.put("sign", signBase64);
						paramJson.put("service_Type", "MettingRoomService");
						paramJson.put("service_Method", "mettingRoomBook");
						paramJson.put("mettingRoomId", roomId);
						Log.d("MeetingRoomBookActivity", "3  会议列预约信息,request:"
								+ "mettingRoomId:" + meetingRoomId);
						JSONObject response = new JSONObject(ReqServer._postJson("http://api.server.example:12544",
								paramJson));
						Log.d("MeetingRoomBookActivity", "3  会议列预约信息,response:"
								+ response);
							// Only a result of "0" counts as success; the whole JSON reply is
							// passed to the handler for parsing on the UI thread.
							if(response.getString("result").equals("0")){ // 获取成功
								getMeetingDetailHandle.sendMessage(getMeetingDetailHandle.obtainMessage(2, response));
							}else{
								getMeetingDetailHandle.sendMessage(getMeetingDetailHandle.obtainMessage(1,null));
							}
					} catch (Exception e) {
						// Network, JSON and missing-"result" failures all end here and show the
						// same failure toast.
						getMeetingDetailHandle.sendMessage(getMeetingDetailHandle.obtainMessage(1,null));
						e.printStackTrace();
					}
				}else{
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(MeetingRoomBookActivity.this, "请检查网络连接情况！", 1000).show();
						}
					});
				}
			}
		}).start();
	}
	
	/**
	 * 3.添加预约
	 */
	Handler addMeetingOrderkHandle = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Log.d("handleMessage", "msg.what:"+msg.what);
			switch (msg.what) {
			// obj is not read; success only shows a toast and closes.
			case 2:
				JSONObject obj = (JSONObject) msg.obj;
				try{
					Toast.makeText(MeetingRoomBookActivity.this, "预约成功！", 1000).show();
					Intent intent = getIntent();
					// Returns the launching intent with RESULT_OK so the caller can tell that a
					// booking was made.
					setResult(RESULT_OK,intent);
					finish();
				}catch (Exception e) {
			        e.printStackTrace(); 
				}
                break;
			case 1:
				// This message is shown both when the server answers "1" and when the request
				// threw an exception.
				Toast.makeText(MeetingRoomBookActivity.this,"该时间段已被预定",1000).show(); break;
			case 99:
				Toast.makeText(MeetingRoomBookActivity.this,"服务器维护，请耐心等待",1000).show();break;
				default:
					break;
			}
		}
	};
	
	/**
	 * Sends the booking from a worker thread; the two times must already be in the "yyyy-MM-dd
	 * HH:mm:ss" form built on submit.
	 */
	public void addMeetingOrder(final String mettingRoomId,final String startTime,final String endTime,final String bookRemark){
		new Thread(new Runnable() {
			@SuppressLint("SimpleDateFormat")
			@Override
			public void run() {
				if(NetUtils.hasNetwork(MeetingRoomBookActivity.this)){
					String formatTimestamp = com.synerex.mobile.util.Util.formatTimeString();
					String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());
					String sign_start = "server"+formatTimestamp;
					String signMd5 = com.synerex.mobile.util.Util.md5(sign_start).toUpperCase();
					String signBase64= Base64Utils.encode(signMd5.getBytes());
					JSONObject paramJson = new JSONObject();
					try {
						paramJson.put("timestamp", formatTimestamp_base64);
						paramJson.put("sign", signBase64);
						paramJson.put("service_Type", "MettingRoomService");
						paramJson.put("service_Method", "addMettingRoomBook");
						// Reads the same stored login id as findView, defaulting to an empty
						// string.
						paramJson.put("id", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
						paramJson.put("mettingRoomId", mettingRoomId);
						paramJson.put("startTime", startTime);
						paramJson.put("endTime", endTime);
						paramJson.put("bookRemark", bookRemark);
						Log.d("MeetingRoomBookActivity", "4 ．添加预约,request:"
								+ "mettingRoomId:" + mettingRoomId+",startTime:"+startTime+",endTime:"+endTime);
						
						JSONObject response = new JSONObject(ReqServer._postJson("http://api.server.example:12544",
								paramJson));
						Log.d("MeetingRoomBookActivity", "4 ．添加预约,response:"+response);
							// Results "0", "1" and "99" map to messages 2, 1 and 99; any other
							// result sends no message, so the screen stays open and nothing is
							// shown.
							if(response.getString("result").equals("0")){ // 获取成功
								addMeetingOrderkHandle.sendMessage(addMeetingOrderkHandle.obtainMessage(2, response));
							}else if(response.getString("result").equals("1")){ 
								addMeetingOrderkHandle.sendMessage(addMeetingOrderkHandle.obtainMessage(1, response));
							}else{
								if(response.getString("result").equals("99"))
							    addMeetingOrderkHandle.sendMessage(addMeetingOrderkHandle.obtainMessage(99,response));	
							}
					} catch (Exception e) {
						// Any exception is reported as message 1, so it shows the same text as a
						// slot that is already taken.
						addMeetingOrderkHandle.sendMessage(addMeetingOrderkHandle.obtainMessage(1,null));
						e.printStackTrace();
					}
				}else{
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(MeetingRoomBookActivity.this, "请检查网络连接情况！", 1000).show();
						}
					});
				}
			}
		}).start();
	}
	
}
