/*
 * Shows and edits the logged-in user's location-sharing setting: who may see their position,
 * whether sharing is on, and an end time. onCreate looks up the views and wires their listeners,
 * then detailPositionSet fetches the saved setting on a background thread and passes the result to
 * detailHandle, which fills the views and the shared fields taskPartStaffList, isopen and
 * objectId. The title bar's finish button checks those fields and builds the comma-joined id
 * string. It logs a UserLog entry and calls commitPositionSet, whose thread reports to setHandle.
 * setHandle closes the page with RESULT_OK once the server answers with an objectId. The contact
 * pickers return through onActivityResult, which replaces taskPartStaffList.
 */
package com.synerex.mobile.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.util.NetUtils;
import com.synerex.mobile.R;
import com.synerex.mobile.db.UserLogDao;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.entity.UserLog;
import com.synerex.mobile.json.JsonRpcUtils;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.task.DefaultLeaderTask;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.CommonData;
import com.synerex.mobile.util.DateUtil;
import com.synerex.mobile.util.Util;
import com.synerex.mobile.view.WaitDialog;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：立即共享设置页面
 */
public class PositionsetActivity extends WrapActivity{
	/**
	 * Set in onCreate; each submission saves a UserLog entry through it before committing.
	 */
	UserLogDao userLogDao;
	UserLog userLog = null;
	private LinearLayout position_whosee_ll,position_share_ll,position_endtime_ll;///谁可以看到，是否共享位置，截至日期
	private TextView position_seecounts_tv,position_endtime_tv,position_share_tv,position_notshare_tv;///可查看位置人数，结束日期，是(red),否(black)
	private List<ContactPeople> taskPartStaffList;//联系人集合
	/**
	 * One request code serves both contact pickers opened from the "who can see" row, so
	 * onActivityResult handles them in a single case.
	 */
	private final int SELECT_TASK_TAKEPART = 2;
	/**
	 * Built on submit from taskPartStaffList, e.g. ids 12 and 34 give "12,34", and sent as
	 * userIds.
	 */
	private String partsId_chaosong;//存放人id集合
	private WaitDialog waitDlg;//提交等待框
	/**
	 * Flipped by the share row, overwritten by the server's isopen on load, and sent unchanged on
	 * commit.
	 */
	private String isopen = "0";//是否共享位置，0不共享，1共享
	/**
	 * Filled from the detail response; when non-empty, submit asks for confirmation first and the
	 * commit carries it.
	 */
	private String objectId;///如果返回objectId，表示已设置过，只需修改
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.position_set);
		userLogDao = cta.getUserLogDao(PositionsetActivity.this);
		// Must run before detailPositionSet, because detailHandle writes into the views found
		// here.
		findView();
		detailPositionSet();//先获取已设置数据
		
	}
	@Override
	public TextView addRightButton() {
		tv_finish.setVisibility(View.VISIBLE);
		tv_finish.setText("完成");
		rightTitle.addView(tv_finish);
		return tv_finish;
	}
	

	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		TextView title = (TextView) this.findViewById(R.id.title_maintitle);
		title.setText("位置");
		
		Button button = addLeftButton();
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		TextView submitButton = addRightButton();
		submitButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Checks run in order: sharers chosen, then end time set, then network; the first
				// two failures each show their own toast, and without network nothing is
				// submitted.
				if(taskPartStaffList!=null&&!taskPartStaffList.isEmpty()){
					if(!TextUtils.isEmpty(position_endtime_tv.getText())){//判断是否选择了截止时间
						//共享人id集合
						StringBuilder sb_part = new StringBuilder();
						for(ContactPeople cp : taskPartStaffList){
							sb_part.append(cp.getUserId());
							sb_part.append(",");
						}
						// Drops the trailing comma, e.g. "12,34," becomes "12,34".
						if(sb_part.length() > 1)
							partsId_chaosong = sb_part.substring(0, sb_part.length()-1);
						if(NetUtils.hasNetwork(PositionsetActivity.this)){
							// A stored objectId means the setting already exists, so the edit goes
							// through a confirm dialog; both branches log the same entry and then
							// commit.
							if(!TextUtils.isEmpty(objectId)){//如果已设置，再次提交为编辑模式
								new AlertDialog.Builder(PositionsetActivity.this)  
						         .setTitle("提示")  
						         .setMessage("确定修改位置设置吗？")  
						         .setPositiveButton("确定", new DialogInterface.OnClickListener() {  

						         @Override  
						         public void onClick(DialogInterface dialogInterface, int i) {
										userLog = new UserLog("511008", "点完成提交共享位置", cta.sharedPreferences
												.getString(cta.LOGIN_USER_ID, ""), cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""), 
												DateUtil.getCurrentDateTime(), DateUtil
												.getCurrentDateTime(), "1", null, null,"4");
										userLogDao.saveUserLog(userLog);
						        	 
						        	  commitPositionSet();
						         }  

						      }).setNegativeButton("取消", new DialogInterface.OnClickListener() {  

						         @Override  
						         public void onClick(DialogInterface dialog, int which) {  
						        	 dialog.dismiss();
						         }  
						      }).create().show();
								
								
							}else{//如果第一次设置，直接提交
								userLog = new UserLog("511008", "点完成提交共享位置", cta.sharedPreferences
										.getString(cta.LOGIN_USER_ID, ""), cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""), 
										DateUtil.getCurrentDateTime(), DateUtil
										.getCurrentDateTime(), "1", null, null,"4");
								userLogDao.saveUserLog(userLog);
								
								commitPositionSet();
							}
							
						}
						
					}else{
		        		Toast.makeText(PositionsetActivity.this, "请选择时间!", Toast.LENGTH_SHORT).show();
		        	}
	        	
					
				}else{
					Toast.makeText(PositionsetActivity.this, "请选择位置共享人!", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * 第一次打开页面，获取已设置数据
	 * **/
	private void detailPositionSet(){
		// The wait dialog is created once and reused by commitPositionSet, which only changes its
		// text.
		if (waitDlg == null) {
			waitDlg = new WaitDialog(PositionsetActivity.this);
			waitDlg.setStyle(1);
	    }
		waitDlg.setText("正在获取数据");
	    if (waitDlg != null && (!waitDlg.isShowing()))
	    	waitDlg.show();
		
	    // Network work runs off the UI thread; every outcome is posted to detailHandle, which runs
	    // on the thread that created it.
	    new Thread(new Runnable(){
			@Override
			public void run(){
				// With no logged-in id or no network, message 1 is posted, the same as a server
				// error.
				if(!TextUtils.isEmpty(cta.sharedPreferences.getString(cta.LOGIN_USER_ID,""))){
					if(NetUtils.hasNetwork(PositionsetActivity.this)){
						//服务器请求
						String formatTimestamp = Util.formatTimeString();
						String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());
						String sign_start = "server" + formatTimestamp;
						String signMd5 = Util.md5(sign_start).toUpperCase();

						String signBase64 = Base64Utils.encode(signMd5.getBytes());
						JSONObject paramJson = new JSONObject();
						try {
							paramJson.put("timestamp", formatTimestamp_base64);
							paramJson.put("sign", signBase64);
							paramJson.put("service_Type", "LocationSearchService");
			                paramJson.put("service_Method", "detail");
			                paramJson.put("id", cta.sharedPreferences.getString(cta.LOGIN_USER_ID,""));
				
							JSONObject response = new JSONObject(ReqServer._postJson("http://www.taskserver.example:12544", paramJson));
							// A result of "0" is success; any other result, or any exception while
							// building, sending or parsing, leads to message 1.
							if (response.getString("result").equals("0")) {
								detailHandle.sendMessage(detailHandle.obtainMessage(2, response));
					    		
							} else {
								// 服务器返回错误信息
								detailHandle.sendMessage(detailHandle.obtainMessage(1, null));
							}
						} catch (Exception e) {
							detailHandle.sendMessage(detailHandle.obtainMessage(1, null));
							e.printStackTrace();
						}
					}else{
						detailHandle.sendMessage(detailHandle.obtainMessage(1, null));
					}
				}else{
					detailHandle.sendMessage(detailHandle.obtainMessage(1, null));
				}
				}
		}).start();
	}

	/**
	 * Message 1 is the failure fallback; message 2 carries the response JSON.
	 */
	Handler detailHandle = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (waitDlg != null) {
							if (waitDlg.isShowing()) {
								waitDlg.close();
							}
						}
				// On failure the list is reset. If the saved login record lacks an audit id or
				// name, DefaultLeaderTask is run with the count label. Otherwise the current user
				// is added as the only sharer. The failure toast shows either way.
				taskPartStaffList = new CopyOnWriteArrayList<ContactPeople>();
				ContactPeople contact = (ContactPeople) Util.webUtil.readObject(CommonData.SAVE_LOGIN_USER_DATA);
				//默认领导
			if(TextUtils.isEmpty(contact.getAuditId())|| TextUtils.isEmpty(contact.getAuditName())){
					//默认领导
				   //如果当前登陆人没有领导，则请求默认领导
						new DefaultLeaderTask(PositionsetActivity.this,"8", position_seecounts_tv, true).execute();
					
				}else{//有领导，将当前登录人加入列表
					ContactPeople cp = new ContactPeople();
					cp.setUserId(contact.getUserId());
					cp.setUserName(contact.getUserName());
					cp.setHeadId(contact.getHeadId());
					taskPartStaffList.add(cp);
				}
				Toast.makeText(PositionsetActivity.this, "获取位置设置信息失败!", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				if (waitDlg != null) {
					if (waitDlg.isShowing()) {
						waitDlg.close();
					}
				}
				JSONObject response = (JSONObject) msg.obj;
				try {
					Toast.makeText(PositionsetActivity.this, "获取位置设置信息成功!", Toast.LENGTH_SHORT).show();
					// getString throws JSONException when a key is absent, so a missing objectId,
					// isopen or endTime stops the rest of the fill.
					objectId = response.getString("objectId");//如果返回objectId,则为编辑
					isopen = response.getString("isopen");
					// An empty value or "0" shows "not shared"; any other value shows "shared".
					if(!TextUtils.isEmpty(isopen)){
						if(isopen.equals("0")){
							position_share_tv.setVisibility(View.GONE);
							position_notshare_tv.setVisibility(View.VISIBLE);
						}else{
							position_share_tv.setVisibility(View.VISIBLE);
							position_notshare_tv.setVisibility(View.GONE);
						}
					}else{
						position_share_tv.setVisibility(View.GONE);
						position_notshare_tv.setVisibility(View.VISIBLE);
					}
					
					position_endtime_tv.setText(response.getString("endTime"));
					
					// The list is replaced, not appended to, so sharers picked before the response
					// arrived are dropped.
					taskPartStaffList = new CopyOnWriteArrayList<ContactPeople>();//清空列表数据
					JSONArray contactJsonArray = response.getJSONArray("userList");//联系人集合
	    			List<JSONObject> contactJsonList = JsonRpcUtils.resolveJsonArray(contactJsonArray);
					for (JSONObject cp_json : contactJsonList) {
						ContactPeople cp = new ContactPeople();
						cp.setUserId(cp_json.getString("userId"));
						cp.setUserName(cp_json.getString("username"));
						cp.setHeadId(cp_json.getString("headId"));
						taskPartStaffList.add(cp);
					}
					// Count label, e.g. three contacts give "3人".
					position_seecounts_tv.setText(taskPartStaffList.size()+"人");
					
					
				} catch (JSONException e) {
					e.printStackTrace();
				}break;
			
			}
		}
	};
	
	/**
	 * 提交位置设置
	 * **/
	private void commitPositionSet(){
		if (waitDlg == null) {
			waitDlg = new WaitDialog(PositionsetActivity.this);
			waitDlg.setStyle(1);
	    }
		waitDlg.setText("正在提交设置数据");
	    if (waitDlg != null && (!waitDlg.isShowing()))
	    	waitDlg.show();

	    // Runs the commit off the UI thread and reports to setHandle: 2 when the result is "0", 1
	    // on any other result or an exception.
	    new Thread(new Runnable(){
			@Override
			public void run(){
				if(NetUtils.hasNetwork(PositionsetActivity.this)){
					//服务器请求
					String formatTimestamp = Util.formatTimeString();
					String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());
					String sign_start = "server" + formatTimestamp;
					String signMd5 = Util.md5(sign_start).toUpperCase();

					String signBase64 = Base64Utils.encode(signMd5.getBytes());
					JSONObject paramJson = new JSONObject();
					try {
						paramJson.put("timestamp", formatTimestamp_base64);
						paramJson.put("sign", signBase64);
						paramJson.put("service_Type", "LocationService");
		                paramJson.put("service_Method", "edit");
		                paramJson.put("id", cta.sharedPreferences.getString(cta.LOGIN_USER_ID,""));
		                // objectId is sent only when editing an existing setting; on first setup
		                // the key is left out.
		                if(!TextUtils.isEmpty(objectId)){///如果已设置过则为编辑，带objectId
		                	paramJson.put("objectId", objectId);
		                }
		                paramJson.put("isopen", isopen);
		                // The end date is sent as the label text, set either by the picker
		                // (yyyy-MM-dd HH:mm:59) or from the server's endTime.
		                paramJson.put("endDate", position_endtime_tv.getText().toString());
		                paramJson.put("userIds", partsId_chaosong);
			
						JSONObject response = new JSONObject(ReqServer._postJson("http://www.taskserver.example:12544", paramJson));
						if (response.getString("result").equals("0")) {
							setHandle.sendMessage(setHandle.obtainMessage(2, response));
				    		
						} else {
							// 服务器返回错误信息
							setHandle.sendMessage(setHandle.obtainMessage(1, null));
						}
					} catch (Exception e) {
						setHandle.sendMessage(setHandle.obtainMessage(1, null));
						e.printStackTrace();
					}
				}
			}
	    }).start();
	}

	/**
	 * Message 1 shows a failure toast. Message 2 closes the page with RESULT_OK only when the
	 * response carries a non-empty objectId.
	 */
	Handler setHandle = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			if (waitDlg != null) {
				if (waitDlg.isShowing()) {
					waitDlg.close();
				}
			}
			Toast.makeText(PositionsetActivity.this, "提交位置失败!", Toast.LENGTH_SHORT).show();
			break;
		case 2:
			if (waitDlg != null) {
				if (waitDlg.isShowing()) {
					waitDlg.close();
				}
			}
			JSONObject obj = (JSONObject) msg.obj;
			try {
				if(!TextUtils.isEmpty(obj.getString("objectId"))){
					Toast.makeText(PositionsetActivity.this, "提交位置成功!", Toast.LENGTH_SHORT).show();
					
					// The launching intent is handed back as the result data.
					Intent intent = getIntent();
					PositionsetActivity.this.setResult(RESULT_OK, intent);
					PositionsetActivity.this.finish();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		
		}
	};
	private void findView() {
		position_whosee_ll = (LinearLayout)findViewById(R.id.position_whosee_ll);
		position_whosee_ll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With sharers already chosen, the current list is passed to the selection screen
				// under "listContacts"; otherwise a fresh picker opens with whichSelect
				// "takepart".
				if(taskPartStaffList!=null&&!taskPartStaffList.isEmpty()){
					
					Intent intent_takepart = new Intent(PositionsetActivity.this, ContactPeopleSelectActivity.class);
	    			Bundle bundle_takepart = new Bundle();
	    			// The cast is valid because both list types assigned to this field,
	    			// CopyOnWriteArrayList and ArrayList, are Serializable.
	    			bundle_takepart.putSerializable("listContacts", (Serializable) taskPartStaffList);
	    			intent_takepart.putExtras(bundle_takepart);
	    			startActivityForResult(intent_takepart, SELECT_TASK_TAKEPART);
					
					
				}else{
					Intent intent_takepart = new Intent(PositionsetActivity.this, NewSelectContactActivity.class);
	    			Bundle bundle_takepart = new Bundle();
	    			bundle_takepart.putString("whichSelect", "takepart");
	    			intent_takepart.putExtras(bundle_takepart);
	    			startActivityForResult(intent_takepart, SELECT_TASK_TAKEPART);
				}
				
			}
		});
		position_seecounts_tv = (TextView)findViewById(R.id.position_seecounts_tv);
		position_endtime_tv = (TextView)findViewById(R.id.position_endtime_tv);
		position_share_tv = (TextView)findViewById(R.id.position_share_tv);
		position_notshare_tv = (TextView)findViewById(R.id.position_notshare_tv);
		position_share_ll = (LinearLayout)findViewById(R.id.position_share_ll);
		position_endtime_ll = (LinearLayout)findViewById(R.id.position_endtime_ll);
		position_share_ll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Switches between "0" and "1"; any value other than "0" turns sharing off.
				if(isopen.equals("0")){
					isopen = "1";
					position_share_tv.setVisibility(View.VISIBLE);
					position_notshare_tv.setVisibility(View.GONE);
				}else{
					isopen = "0";
					position_share_tv.setVisibility(View.GONE);
					position_notshare_tv.setVisibility(View.VISIBLE);
				}
			}
		});
		position_endtime_ll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MyDateTimePickerDialog timedialog = new MyDateTimePickerDialog(
						PositionsetActivity.this,
						new MyDateTimePickerDialog.OnDateTimeSetListener() {

							@Override
							public void onDateTimeSet(int year, int monthOfYear,
									int dayOfMonth, int hour, int minute) {
								String monthOfYearStr = String.valueOf(monthOfYear);
								String dayOfMonthStr = String.valueOf(dayOfMonth);
								String hourStr = String.valueOf(hour);
								String minuteStr = String.valueOf(minute);
								
								// Zero-pads each part to two digits, e.g. month 3, day 7, hour 9
								// and minute 5 give "-03-07 09:05".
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
								// Seconds are fixed at 59, so the end time covers the whole picked
								// minute.
								String dateStr = year + "-" + monthOfYearStr + "-" + dayOfMonthStr
										+ " " + hourStr + ":" + minuteStr + ":59";
								DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
								Date pickedDate = null;
								try {
									pickedDate = df.parse(dateStr);
								} catch (ParseException e) {
									e.printStackTrace();
								}
								Date date_now = new Date();
								// Only a strictly future time is kept; otherwise the label is
								// cleared, so submit is refused until a new time is picked.
								if((pickedDate.getTime()-date_now.getTime())>0){
									
									position_endtime_tv.setText(dateStr);
								}
								else{
									Toast.makeText(PositionsetActivity.this, "截止时间必须大于当前时间", Toast.LENGTH_SHORT).show();
									position_endtime_tv.setText("");
								}

							}
						});
				timedialog.show();
				
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		 // Only RESULT_OK is handled, so a cancelled picker keeps the previous list.
		 if (resultCode == RESULT_OK) {
	            switch (requestCode) {
	            case SELECT_TASK_TAKEPART://选择位置共享人
	            	if(data.getSerializableExtra("listContacts")!=null){
	            		// Replaces the list with the returned one and updates the count label to
	            		// match.
	            		taskPartStaffList = (ArrayList<ContactPeople>)data.getSerializableExtra("listContacts");
	            		position_seecounts_tv.setText(taskPartStaffList.size()+"人");
	            	}
	            	
	            	break;
	
	            }
		 }
	}
}
