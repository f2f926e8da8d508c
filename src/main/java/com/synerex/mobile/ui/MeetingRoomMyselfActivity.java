/*
 * Lists the meeting rooms tied to the logged-in user and starts the detail, booking and
 * room-creation screens from it. onCreate inflates the layout and, if a network is available,
 * calls getMeetingRoomList. That method posts a signed JSON request on a worker thread and sends
 * the outcome to getMeetingRoomListHandle on the main thread. The handler rebuilds meetingList and
 * attaches a fresh adapter. The title bar's right button toggles a rotation animation and a
 * TitlePopup, and its state lives in rightBtn's tag. Results from the booking and detail screens
 * trigger a fresh reload.
 */
package com.synerex.mobile.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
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
import com.synerex.mobile.view.TitlePopup;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MeetingRoomMyselfActivity extends WrapActivity {

	private View activityView;
	private TextView title;

	/**
	 * Recreated on every successful load; the adapter class is borrowed from
	 * SelectMeetingRoomActivity.
	 */
	private SelectMeetingRoomActivity.MeetingRoomAdapter adapter; //Listview的Adapter
	private String userId;

	private List<MeetingRoom> meetingList = new ArrayList<MeetingRoom>();
	private ListView listView;
	private Context context;
	/**
	 * Request codes for startActivityForResult; onActivityResult reloads only for 2 and 3, so a
	 * result from the add screen (1) causes no refresh.
	 */
	private int MEETING_ROOM_ADD =  1; // 添加会议室结果
	private int MEETING_ROOM_BOOK_ADD = 2; //预定会议室结果
	private int MEETING_ROOM_BOOK_DETAIL = 3; //会议详情结果

	/**
	 * Created by addRightNewButton; its tag is 1 while rotated open and 0 (or unset) otherwise,
	 * and the title click handler reads it to decide between opening and closing.
	 */
	private TextView rightBtn;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		activityView = getLayoutInflater().inflate(R.layout.meeting_rooms, null);
		setContentView(activityView);
		findView();
		// Without a network the list stays empty and only a toast is shown; nothing retries later.
		if (NetUtils.hasNetwork(this)) /* 若网络正常则获取会议室列表 */
			getMeetingRoomList();
		else /* 如果网络异常即不能上网，弹出提示信息 */
			Toast.makeText(MeetingRoomMyselfActivity.this, "网络异常！请检查网络连接状况！", 1000).show();
	}

	private void findView() {
		// Read here so the worker thread in getMeetingRoomList can send it as "id"; an empty
		// string is used if no login ID is stored.
		userId = cta.sharedPreferences.getString(cta.LOGIN_USER_ID, "");
		listView = (ListView) findViewById(R.id.meeting_listview);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterView, View arg1, int index, long id) {
				// The clicked position indexes meetingList, the same list handed to the adapter,
				// so the list must not change between rendering and the click.
				MeetingRoom room  = meetingList.get(index);
				Intent intent = new Intent(context, MeetingDetailActivity.class);
				intent.putExtra("meetingRoomId",room.getId());
				intent.putExtra("meetingRoomName",room.getName());
				startActivityForResult(intent, MEETING_ROOM_BOOK_DETAIL);
			}
		});

	}

	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();

		// 设置标题
		title = (TextView) findViewById(R.id.title_maintitle);
		title.setText("我的会议室");

		Button button = addLeftButton();
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MeetingRoomMyselfActivity.this.finish();
			}
		});

		// addRightNewButton returns rightTitle itself, so the listener sits on the whole right
		// container rather than on rightBtn.
		rightTitle = addRightNewButton(); //新建创建按钮
		rightTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tag of 1 means the open animation already ran, so the click only rotates the
				// icon back; otherwise it rotates to -45 degrees and shows the popup.
				if (null != rightBtn.getTag() && ((Integer) rightBtn.getTag()) == 1) {
					addCancleAni();
				} else {
					addClickAni();
					openTitlePop(v);
				}
			}
		});
	}

	@Override
	public Button addLeftButton() {

		Button backBtn = new Button(this);
		setImageByOriginalSize(backBtn, R.drawable.return_btn_selector, leftTitle);
		// Only the left padding is converted from dp; the other three values are raw pixels.
		leftTitle.setPadding(DimenUtil.dip(this, 10f), 4, 10, 4);
		leftTitle.addView(backBtn);
		backBtn.setGravity(Gravity.LEFT);

		return backBtn;
	}

	TitlePopup titlepop;

	private void openTitlePop(View view) {

		titlepop = new TitlePopup(this);

		// Category "2" gets both actions; any other value, including a missing one (empty string),
		// gets only booking, so position 1 is reachable only for category "2".
		if(!cta.sharedPreferences.getString(cta.LOGIN_USER_CATEGORY, "").equals("2")){//非管理员用户
			titlepop.addAction("预订会议室");

		}else{ //管理员用户
			titlepop.addAction("预订会议室");
			titlepop.addAction("创建会议室");
		}
		titlepop.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {
			@Override
			public void onItemClick(String item, int position) {
				// Positions follow the order of addAction above: 0 books a room and 1 creates one.
				switch (position) {
					case 0:
						bookMeetingRoom();
						break;
					case 1:
						createMeetingRoom();
						break;
					case 2:
						break;
				}
			}

			private void createMeetingRoom() {
				Intent intent = new Intent(MeetingRoomMyselfActivity.this, MeetingAddActivity.class);
				startActivityForResult(intent, MEETING_ROOM_ADD);
			}

			private void bookMeetingRoom() {
				Intent intent = new Intent(MeetingRoomMyselfActivity.this, MeetingRoomBookActivity.class);
				startActivityForResult(intent, MEETING_ROOM_BOOK_ADD);
			}
		});

		//设置监听窗口回收
		titlepop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Dismissing the popup, for example by touching outside it, rotates the icon back
				// and resets the tag to 0.
				addCancleAni();
			}
		});
		titlepop.showRight(view);
	}
	private void addClickAni() {

		// Pivot 0.5/0.5 relative to the view rotates around its centre; fillAfter keeps the final
		// -45 degree angle after the 500 ms run.
		RotateAnimation animation = new RotateAnimation(0, -45, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(500);
		animation.setFillAfter(true);
		rightBtn.clearAnimation();
		rightBtn.startAnimation(animation);

		rightBtn.setTag(1);
	}

	private void addCancleAni() {

		RotateAnimation animation = new RotateAnimation(-45, 0, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(500);
		animation.setFillAfter(true);
		rightBtn.clearAnimation();
		rightBtn.startAnimation(animation);

		rightBtn.setTag(0);
	}
	private LinearLayout addRightNewButton() {

		rightBtn = new TextView(this);
		setImageByOriginalSize(rightBtn, R.drawable.btn_create, rightTitle);
		rightTitle.setPadding(10, 4, DimenUtil.dip(this, 10f), 4);
		rightTitle.addView(rightBtn);
		rightBtn.setGravity(Gravity.RIGHT);

		return rightTitle;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK ) {
			// Reloads after a successful booking (2) or after returning from a room's detail (3);
			// other request codes and non-OK results leave the list as it is.
			switch (requestCode){
				case 2: // 预定成功,刷新列表
					getMeetingRoomList();
					break;
				case 3:
					getMeetingRoomList();
					break;
			}
		}
	}

	//获取会议列表
	public void getMeetingRoomList(){
		new Thread(new Runnable() {
			public void run() {
				// The request is signed: the timestamp is sent Base64-encoded, and "sign" is the
				// Base64 of the upper-cased Util.md5 output of "server" followed by the same
				// timestamp.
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
					paramJson.put("service_Type", "MettingRoomService");
					paramJson.put("service_Method", "getMettingRoomList");
					paramJson.put("id", userId);
					// regionId is added only when cached login data exists; otherwise the request
					// goes without it.
					if(Util.webUtil.isExistDataCache(CommonData.SAVE_LOGIN_USER_DATA)){
						ContactPeople contactPeopleEntity = (ContactPeople) Util.webUtil.readObject(CommonData.SAVE_LOGIN_USER_DATA);
						paramJson.put("regionId", contactPeopleEntity.getRegionId());
					}

					Log.d("MeetingActivity"," 2.会议室列表,request:service:MettingRoomService,method:getMettingRoomList,userId:" + cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
					JSONObject response = new JSONObject(ReqServer._postJson(
							"http://www.appserver.example:12544", paramJson));
					Log.d("MeetingActivity"," 2.会议室列表,response:" + response);
					// Only a "result" of "0" counts as success (what 2, carrying the whole
					// response); any other value, and any exception below, sends what 1.
					if (response.getString("result").equals("0")) {
						getMeetingRoomListHandle.sendMessage(getMeetingRoomListHandle.obtainMessage(2, response));
					}else{
						getMeetingRoomListHandle.sendMessage(getMeetingRoomListHandle.obtainMessage(1, null));
					}

				} catch (Exception e) {
					// Covers JSON building, the network call, unparsable responses and a missing
					// "result" key alike, so each failure reaches the handler as the same message.
					getMeetingRoomListHandle.sendMessage(getMeetingRoomListHandle.obtainMessage(1, null));
					e.printStackTrace();
				}
			}
		}).start();

	}

	/**
	 * Created with the no-argument constructor while the activity is constructed on the main
	 * thread, so handleMessage runs there and may touch views.
	 */
	Handler  getMeetingRoomListHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.d("handleMessage", "msg.what:" + msg.what);
			switch (msg.what) {
				case 1:
					Toast.makeText(MeetingRoomMyselfActivity.this, "获取我的会议室失败！", 1000).show();
					break;
				case 2:
					JSONObject resultObject = (JSONObject) msg.obj;
					try {
						JSONArray jsonArray = resultObject.getJSONArray("mettingRoomList");
						List<JSONObject> docJsonList = JsonRpcUtils
								.resolveJsonArray(jsonArray);
						// The list is cleared before parsing; if a key is missing mid-loop, the
						// exception leaves it holding only the rooms parsed so far, and no new
						// adapter is set.
						meetingList.clear();

						for (int i = 0; i < docJsonList.size(); i++) {
							JSONObject paramObject = docJsonList.get(i);
							MeetingRoom roomEntity = new MeetingRoom();
							roomEntity.setId(paramObject.getString("mettingRoomId"));
							roomEntity.setName(paramObject.getString("mettingRoomName"));
							User user = new User();
							// Only the booking user's ID is kept, wrapped in a bare User whose
							// other fields stay unset.
							user.setEid(paramObject.getString("mettingRoomBookUserId"));
							roomEntity.setUser(user);
							meetingList.add(roomEntity);

						}


					Log.d("MeetingActivity", "mettingRoomList:" +  String.valueOf(meetingList));

						// A list size is never negative, so this branch runs even for an empty
						// list and the "没有数据" toast is never reached.
						if (meetingList.size() >= 0) {
							adapter = new SelectMeetingRoomActivity.MeetingRoomAdapter(context);
							adapter.setDateList(meetingList);
							listView.setAdapter(adapter);
							adapter.notifyDataSetChanged();
						}else {
							Toast.makeText(MeetingRoomMyselfActivity.this, "没有数据", 1000).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
			}
		};
	};
}
