/*
 * Shows the meeting rooms fetched from the server and returns the tapped one to the activity that
 * opened this screen. onCreate inflates the layout and wires the list click, then starts the fetch
 * only when NetUtils reports a network. A worker thread builds a signed request, posts it and
 * reports back through getMeetingRoomListHandle: message 2 carries the response and message 1
 * means failure. The handler, on the main thread, turns the "mettingRoomList" array into
 * MeetingRoom objects in meetingList and binds them with the adapter from
 * SelectMeetingRoomActivity.
 */
package com.synerex.mobile.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.util.NetUtils;
import com.synerex.mobile.R;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.entity.MeetingRoom;
import com.synerex.mobile.entity.User;
import com.synerex.mobile.json.JsonRpcUtils;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.CommonData;
import com.synerex.mobile.util.DimenUtil;
import com.synerex.mobile.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MeetingRoomAllActivity extends WrapActivity {
	
	//会议室列表
	private ListView listView;
	
	//会议室列表数据
	private List<MeetingRoom> meetingList = new ArrayList<MeetingRoom>();
	//数据的适配器
	private SelectMeetingRoomActivity.MeetingRoomAdapter adapter ;
   //上下文对象 
	private Context context;
	private String userId;
	private TextView title;
	
	/**
	 * Keeps the inflated root so the same view object is passed to setContentView.
	 */
	private View activityView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		activityView =getLayoutInflater().inflate(R.layout.meeting_rooms, null);
		setContentView(activityView);
		findView();
		// Without a network no request is made, so the list stays empty and only the toast
		// appears.
		if(NetUtils.hasNetwork(this)){
			getMeetingRoomList();
		}else{
			Toast.makeText(this, "网络异常！请检查网络连接状况！", 1000).show();
		}
	}
	
	//初始化控件
	private void findView(){
		userId = "";
		listView = (ListView) findViewById(R.id.meeting_listview);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes meetingList directly, which holds because the adapter is
				// given this same list in the handler.
				MeetingRoom room = meetingList.get(position);
				Intent intent = new Intent(context, MeetingRoomBookActivity.class);
				intent.putExtra("meetingRoomId", room.getId());
				intent.putExtra("meetingRoomName", room.getName());
				// The intent only carries the room id and name back through setResult; nothing is
				// started with the component it names.
				setResult(RESULT_OK, intent);
				finish();
			}

		});
		
	}
	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		// Clears what the base class put in the title bar so this screen shows just its own title
		// and one back button.
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		title = (TextView)findViewById(R.id.title_maintitle);
		title.setText("会议室列表");
		Button button = addLeftButton();
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@Override
	public Button addLeftButton() {
		Button backBtn = new Button(this);
		// 按原图分辨率设置button背景
		setImageByOriginalSize(backBtn, R.drawable.return_btn_selector, leftTitle);
		// Only the left padding is converted from dip; the other sides are raw pixels.
		leftTitle.setPadding(DimenUtil.dip(this, 10), 4, 10, 4);
		leftTitle.addView(backBtn);
		backBtn.setGravity(Gravity.LEFT);
		return backBtn;
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	
	

	/**
	 * Built when the activity is constructed, so it is bound to the main looper and handleMessage
	 * can touch views; the worker thread only posts messages to it.
	 */
	Handler getMeetingRoomListHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.d("handleMessage", "msg.what:" + msg.what);
			switch (msg.what) {
			case 1:
				Toast.makeText(MeetingRoomAllActivity.this, "获取会议室列表失败！", 1000).show();
				break;
			case 2:
				JSONObject obj = (JSONObject) msg.obj;
				try {
					// These key spellings, "mettingRoom...", must match the server's JSON exactly,
					// or getJSONArray and getString throw into the catch below.
					JSONArray jsonArray = obj.getJSONArray("mettingRoomList");
					List<JSONObject> docJsonList = JsonRpcUtils.resolveJsonArray(jsonArray);
					for(int i = 0; i < docJsonList.size(); i++){
						JSONObject obj1 = docJsonList.get(i);
						MeetingRoom meetingRoom = new MeetingRoom();
						meetingRoom.setId(obj1.getString("mettingRoomId"));
						meetingRoom.setName(obj1.getString("mettingRoomName"));
						
						// Only the booking user's id is kept, wrapped in a User through setEid.
						User user = new User();
						user.setEid(obj1.getString("mettingRoomBookUserId"));
						meetingRoom.setUser(user);
						
						meetingList.add(meetingRoom);
					}
					Log.d("MeetingRoomAllActivity", "mettingRoomList:" + meetingList);
					adapter = new SelectMeetingRoomActivity.MeetingRoomAdapter(context);
					listView.setAdapter(adapter);
					adapter.setDateList(meetingList);
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}

	};

	/**
	 * @category 会议室列表
	 */
	public void getMeetingRoomList(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The timestamp is sent Base64-encoded, and the sign is "server" plus that same
				// plain timestamp, passed through Util.md5, upper-cased, then Base64-encoded; for
				// a timestamp T the signed text is "serverT".
				String formatTimestamp = Util.formatTimeString();
				String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());
				String sign_start = "server" + formatTimestamp;
				String signMd5 = Util.md5(sign_start).toUpperCase();
				String signBase64 = Base64Utils.encode(signMd5.getBytes());
				JSONObject paramJson = new JSONObject();
				try {
					paramJson.put("timestamp", formatTimestamp_base64);
					paramJson.put("sign", signBase64);
					paramJson.put("service_Type", "MettingRoomService");
					paramJson.put("service_Method", "getMettingRoomList");
					paramJson.put("id", "");

					// regionId is sent only when a logged-in user is cached; otherwise the request
					// goes without it.
					if (Util.webUtil.isExistDataCache(CommonData.SAVE_LOGIN_USER_DATA)) {
						paramJson.put("regionId", ((ContactPeople) Util.webUtil .readObject(CommonData.SAVE_LOGIN_USER_DATA)).getRegionId());
					}
					JSONObject response = new JSONObject(ReqServer._postJson("http://server.example:12544", paramJson));
					Log.d("MeetingRoomAllActivity", " 2.会议室列表,response:" + response);
					
					// Only a "result" of the string "0" counts as success; a missing "result" key
					// throws and ends as message 1.
					if(response.getString("result").equals("0")){
						getMeetingRoomListHandle.sendMessage(getMeetingRoomListHandle.obtainMessage(2, (Object) response));
					}else{
						getMeetingRoomListHandle.sendMessage(getMeetingRoomListHandle.obtainMessage(1, (Object) null));
					}
				} catch (Exception e) {
					// Network and JSON errors report the same failure code, so the user sees the
					// same toast as for a refused request.
					getMeetingRoomListHandle.sendMessage(getMeetingRoomListHandle.obtainMessage(1, (Object) null));
					e.printStackTrace();
				}
			}
		}).start();
	}
}
