/*
 * Shows one field-work record fetched from the server by `objectId`. When the `Type` extra is "1",
 * it also lets the user pick people and submit an edit of that record. `onCreate` reads the
 * extras, binds the views, then starts `LegworkDetailTask`. That task fills the text views and
 * image grid and stores the values `UpdateLegworkTask` later sends back: `address`, `latitude`,
 * `longitude`, `fileList`, `userList` and `userId`. Picking people in another screen returns
 * through `onActivityResult`, which replaces `userList` and `userId` before submit.
 */
package com.synerex.mobile.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.util.NetUtils;
import com.synerex.mobile.R;
import com.synerex.mobile.adapter.NewCommenImageGridAdapter;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.entity.MessageFile;
import com.synerex.mobile.json.JsonRpcUtils;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.DimenUtil;
import com.synerex.mobile.util.Util;
import com.synerex.mobile.view.WaitDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LegworkDetailActivity extends WrapActivity {
	private NewCommenImageGridAdapter imageAdapter;
	private GridView image_announcement_grid;
	private TextView legwork_select_person_tv;
	private LinearLayout legwork_select_person_ll;
	private WaitDialog waitDlg;
	private TextView legwork_positon_tv;
	private TextView legwork_createtime_tv;
	private TextView legwork_remark_tv;
	private LinearLayout legwork_createtime_ll;
	/**
	 * Mode flag from the `Type` extra: "1" makes the screen editable, any other value makes it
	 * read-only.
	 */
	public String type;
	/**
	 * Request code shared by the contact picker and the selection result screen, so both results
	 * arrive in the same `onActivityResult` branch.
	 */
	public static final int SELECT_TASK_RESPON = 1;
	/**
	 * Stays null until the detail response is parsed, so taps on the person row do nothing before
	 * the load finishes.
	 */
	List<ContactPeople> userList;
	List<MessageFile> fileList;
	/**
	 * `address`, `latitude` and `longitude` are copied from the detail response and sent back
	 * unchanged on submit. `userId` holds the selected user ids joined by commas, such as "u1,u2",
	 * and is empty when nobody is selected.
	 */
	private String address,longitude,latitude,userId;
	/**
	 * Identifies the record in both the detail request and the edit request.
	 */
	String objectId;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.legwork_detail);
		Intent intent = getIntent();
		if (intent != null) {
			// `initComponents` calls `equals` on `type`, so the `Type` extra must be present
			// before that call.
			type= intent.getExtras().getString("Type");
			objectId = intent.getExtras().getString("objectId");
			setType(type);
		}
		initComponents();
		// Runs after the views are bound, because the task's `onPostExecute` writes straight into
		// them.
		getLegWorkDetail();
		
	}
	public void getLegWorkDetail(){
		// Without a network only a toast is shown. The fields stay null and the grid stays empty.
		if(NetUtils.hasNetwork(this)){
			new LegworkDetailTask().execute();
		}else{
			Toast.makeText(this, "请检查网络连接状况", 1000).show();
		}
	}

	private void initComponents() {
		legwork_positon_tv = (TextView) findViewById(R.id.legwork_positon_tv);
		legwork_createtime_ll = (LinearLayout) findViewById(R.id.legwork_createtime_ll);
		legwork_createtime_tv = (TextView) findViewById(R.id.legwork_createtime_tv);
		legwork_remark_tv = (TextView) findViewById(R.id.legwork_remark_tv);
		legwork_select_person_ll = (LinearLayout) findViewById(R.id.legwork_select_person_ll);
		image_announcement_grid = (GridView) findViewById(R.id.image_announcement_grid);
		
		legwork_select_person_tv = (TextView) findViewById(R.id.legwork_select_person_tv);
		// In mode "1" the create-time row is hidden, and the person selector and submit button are
		// shown. In any other mode this is reversed. `onPostExecute` applies the same switch again
		// after loading.
		if(getType().equals("1")){
			legwork_createtime_ll.setVisibility(View.GONE);
			legwork_select_person_ll.setVisibility(View.VISIBLE);
			rightTitle.setVisibility(View.VISIBLE);
		}else{
			legwork_createtime_ll.setVisibility(View.VISIBLE);
			legwork_select_person_ll.setVisibility(View.GONE);
			rightTitle.setVisibility(View.INVISIBLE);
		}
		imageAdapter = new NewCommenImageGridAdapter(this);
		image_announcement_grid.setAdapter(imageAdapter);
		image_announcement_grid
				.setOnItemClickListener(imageAdapter.messageImageClickItem);
		legwork_select_person_ll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An empty list opens the contact picker. A non-empty list opens the result screen
				// with the current selection. Both use `SELECT_TASK_RESPON`, so either screen can
				// hand back a new list.
				if(userList != null){
					if(userList.isEmpty()){
					Intent intent_takepart = new Intent(LegworkDetailActivity.this,NewSelectContactActivity.class);
					Bundle databundle = new Bundle();
					databundle.putString("whichSelect", "takepart");
					// Only the key's presence carries meaning here; the value is passed as a
					// `Serializable` string.
					databundle.putSerializable("selectself", "selectself"); 
					intent_takepart.putExtras(databundle);
					startActivityForResult(intent_takepart, SELECT_TASK_RESPON);
					}else{
						Intent intent_result = new Intent(LegworkDetailActivity.this, SignresultActivity.class);
						intent_result.putExtra("taskPartStaffList", (Serializable)userList);
						intent_result.putExtra("from", "LegWork");
						startActivityForResult(intent_result, SELECT_TASK_RESPON);
					}
				}
			}
		});

	}
	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		// Clears whatever the base class put in both title areas before adding this screen's own
		// controls.
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		((TextView) findViewById(R.id.title_maintitle)).setText("外勤记录详情");
		Button button = addLeftButton();
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides the soft keyboard from the focused view before closing, but only when a
				// view has focus and the keyboard is not already set hidden.
				if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						&& getCurrentFocus() != null) {
					InputMethodManager inputMethodManager = (InputMethodManager) getSystemService("input_method");
					inputMethodManager.hideSoftInputFromWindow(
							LegworkDetailActivity.this.getCurrentFocus()
									.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
				finish();
			}
		});
		// `addNewRightButton` returns the `rightTitle` container itself, so the click listener
		// covers the whole container, not just the text.
		rightTitle = addNewRightButton();
		rightTitle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Submission needs at least one selected person; `userId` is empty when the
				// selection is empty.
				if(TextUtils.isEmpty(userId)){
					Toast.makeText(LegworkDetailActivity.this, "请选择要提交的人", 1000).show();
				}else{
					if(NetUtils.hasNetwork(LegworkDetailActivity.this)){
						new UpdateLegworkTask().execute();
					}else{
						Toast.makeText(LegworkDetailActivity.this, "请检查网络连接状况", 1000).show();
					}
				}
				
			}
		});
	}
	public LinearLayout addNewRightButton() {
		TextView rightBtn = new TextView(this);
		rightBtn.setText("提交");
		rightBtn.setTextColor(getResources().getColor(R.color.white));
		// The right padding is converted from dip; the other paddings are raw pixels.
		rightTitle.setPadding(10, 4, DimenUtil.dip(this, 10), 4);
		rightTitle.addView(rightBtn);
		rightBtn.setGravity(Gravity.RIGHT);
		return rightTitle;
	}
	

	/**
	 * Appends one photo and refreshes the grid. Each loaded file calls this once, so the grid
	 * grows in response order.
	 */
	private void addImage(LoadedImage value) {
		imageAdapter.addPhoto(value);
		imageAdapter.notifyDataSetChanged();
	}

	@Override
	public Button addLeftButton() {
		Button backBtn = new Button(this);
		setImageByOriginalSize(backBtn, R.drawable.return_btn_selector,
				leftTitle);
		leftTitle.setPadding(DimenUtil.dip(this, 10), 4, 10, 4);
		leftTitle.addView(backBtn);
		backBtn.setGravity(Gravity.LEFT);
		return backBtn;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored, so the previous selection and `userId` stay as they were.
		if(resultCode == RESULT_OK){
			switch (requestCode) {
			case SELECT_TASK_RESPON:

				// For ids u1 and u2 the builder holds "u1,u2,". Its length is over 1, so the
				// trailing comma is cut to give "u1,u2". An empty list leaves the builder empty,
				// so `userId` is cleared explicitly; without that, the old ids would still be
				// submitted.
				if(data.getSerializableExtra("listContacts")!=null){
					userList	= (ArrayList<ContactPeople>) data.getSerializableExtra("listContacts");
					StringBuilder sb_noUserIds = new StringBuilder();
					for (ContactPeople cp : userList) {
						sb_noUserIds.append(cp.getUserId());
						sb_noUserIds.append(",");
					}
					if(sb_noUserIds.length() > 1){
						userId=sb_noUserIds.substring(0, sb_noUserIds.length()-1);
					}
					if(userList.size()==0){
						userId="";
					}
					// Shows the number of selected people followed by a unit suffix.
					legwork_select_person_tv.setText(new StringBuilder(String.valueOf(userList.size())).append("人").toString());
				}
				break;
			
			}
		}
	}

	private class LegworkDetailTask extends AsyncTask<Void, Void, JSONObject> {

		@Override
		protected void onPreExecute() {
			// Both tasks share one dialog. It is built only once, so its text is whichever the
			// first task set.
			if (waitDlg == null) {
				waitDlg = new WaitDialog(LegworkDetailActivity.this);
				waitDlg.setStyle(1);
				waitDlg.setText("正在加载数据");
			}
			waitDlg.show();
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(Void... params) {

			// Request signature: base64 of the md5 over the prefix plus timestamp
			String formatTimestamp = Util.formatTimeString();
			// The timestamp is sent base64-encoded, while the signature is computed over the raw
			// timestamp.
			String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp
					.getBytes());
			String sign_start = "server" + formatTimestamp;
			String signMd5 = Util.md5(sign_start);
			String signBase64 = Base64Utils.encode(signMd5.getBytes());
			JSONObject paramJson = new JSONObject();
			try {
				paramJson.put("timestamp", formatTimestamp_base64);
				paramJson.put("sign", signBase64);
				paramJson.put("service_Type",
						"LegworkSearchService");
				paramJson.put("service_Method", "detail");
				// Sends the stored login user id, or an empty string if none is saved.
				paramJson
						.put("id",
								cta.sharedPreferences.getString(
										cta.LOGIN_USER_ID, ""));
				paramJson.put("objectId", objectId);
				return new JSONObject(ReqServer._postJson("http://server.example:12544",
						paramJson));
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (waitDlg != null && waitDlg.isShowing()) {
				waitDlg.close();
			}
			if (result != null) {
				try {
					// A result of "0" marks success; any other code shows a failure toast and is
					// logged.
					if ("0".equals(result.getString("result"))) {
					    latitude = result.getString("latitude");
						longitude = result.getString("longitude");
						address = result.getString("address");
                        legwork_positon_tv.setText(result.getString("address"));
                        // Keeps the first 16 characters of the time text, so `createTime` must be
                        // at least that long.
                        legwork_createtime_tv.setText(result.getString("createTime").substring(0, 16));
                        legwork_remark_tv.setText(result.getString("content"));
                        JSONArray userJsonArray = result.getJSONArray("userList");
        				List<JSONObject> userList_js = JsonRpcUtils.resolveJsonArray(userJsonArray);
        				// Rebuilt from the server's list, replacing any earlier selection held by
        				// this activity.
        				userList = new ArrayList<ContactPeople>();

        				for (JSONObject jsonuser : userList_js) {

        					ContactPeople cp = new ContactPeople();
        					cp.setUserId(jsonuser.getString("userId"));
        					cp.setUserName(jsonuser.getString("username"));
        					cp.setHeadId(jsonuser.getString("headId"));
        					userList.add(cp);
        				}
        				// Same comma join as in `onActivityResult`: users u1 and u2 give `userId`
        				// "u1,u2", and an empty list gives "".
        				StringBuilder sb_noUserIds = new StringBuilder();
        				for (ContactPeople cp : userList) {
        					sb_noUserIds.append(cp.getUserId());
        					sb_noUserIds.append(",");
        				}
        				if(sb_noUserIds.length() > 1){
        					userId=sb_noUserIds.substring(0, sb_noUserIds.length()-1);
        				}
        				if(userList.isEmpty()){
        					userId="";
        				}
        				legwork_select_person_tv.setText(String.valueOf(userList.size()) + "人");
        				
        				// Files are kept as `MessageFile` objects so that their ids can be sent
        				// back on submit.
        				JSONArray fileJsonArray = result.getJSONArray("fileList");
        				List<JSONObject> fileList_js = JsonRpcUtils.resolveJsonArray(fileJsonArray);
        				fileList = new ArrayList<MessageFile>();
        				for (JSONObject jsonfile : fileList_js) {
        					MessageFile mf = new MessageFile();
        					mf.setFileId(jsonfile.getString("fileId"));
        					mf.setFileThumbId(jsonfile.getString("fileThumbId"));
        					mf.setFileType(jsonfile.getString("fileType"));
        					mf.setFileUserId(jsonfile.getString("userId"));
        					mf.setUsername(jsonfile.getString("username"));
        					mf.setSizeNum(jsonfile.getString("sizeNum"));
        					mf.setCreateTime(jsonfile.getString("createTime"));
        					mf.setFilename(jsonfile.getString("filename"));
        					fileList.add(mf);
        				}
        				// Each file becomes one grid image. A `sizeNum` of "35" is parsed as a
        				// long and shown as "35K", and an empty `sizeNum` shows as "0k".
        				for (int i = 0; i < fileList.size(); i++) {
        					MessageFile messageFile = fileList.get(i);
        					LoadedImage image = new LoadedImage();
        					image.setFileName(messageFile.getFilename());
        					if(!TextUtils.isEmpty(messageFile.getSizeNum())){
        						image.sizeNum = Long.valueOf(messageFile.getSizeNum())+"K";
        					}else{
        						image.sizeNum = "0k";
        					}
        					
        					image.setFileid(messageFile.getFileId());
        					// A thumbnail id is set only when the server sent a non-empty one.
        					if(!TextUtils.isEmpty(messageFile.getFileThumbId())){
        						image.setThumbFileId(messageFile.getFileThumbId());
        					}
        					addImage(image);
        				}
        				// Reapplies the mode switch from `initComponents` once the data is in
        				// place.
        				if(getType().equals("1")){
        					legwork_createtime_ll.setVisibility(View.GONE);
    						legwork_select_person_ll.setVisibility(View.VISIBLE);
    						rightTitle.setVisibility(View.VISIBLE);
    					}else{
    						legwork_createtime_ll.setVisibility(View.VISIBLE);
    						legwork_select_person_ll.setVisibility(View.GONE);
    						rightTitle.setVisibility(View.INVISIBLE);
    					}
        				
					} else {
						Toast.makeText(LegworkDetailActivity.this,
								"加载外勤记录失败", Toast.LENGTH_SHORT).show();
						Log.v("TAG", result.getString("result"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}

	}
	
	private class UpdateLegworkTask extends AsyncTask<Void, Void, JSONObject> {

		@Override
		protected void onPreExecute() {
			if (waitDlg == null) {
				waitDlg = new WaitDialog(LegworkDetailActivity.this);
				waitDlg.setStyle(1);
				waitDlg.setText("正在提交数据");
			}
			waitDlg.show();
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			String formatTimestamp = Util.formatTimeString();
			String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());
			String sign_start = "server" + formatTimestamp;
			String signMd5 = Util.md5(sign_start);
			String signBase64 = Base64Utils.encode(signMd5.getBytes());
			JSONObject paramJson = new JSONObject();
			try {
				paramJson.put("timestamp", formatTimestamp_base64);
				paramJson.put("sign", signBase64);
				paramJson.put("service_Type", "LegworkService");
				paramJson.put("service_Method", "edit");
				paramJson.put("id",cta.sharedPreferences.getString(
										cta.LOGIN_USER_ID, ""));
				paramJson.put("address", address);
				paramJson.put("latitude", latitude);
				paramJson.put("longitude", longitude);
				paramJson.put("content", legwork_remark_tv.getText().toString());
				// File ids are joined with commas, such as "f1,f2". The `fileId` key is left out
				// entirely when there are no files.
				StringBuilder imgIdSb = null;
				if (fileList != null&&!fileList.isEmpty()) {
					for (MessageFile str : fileList) {
						if (imgIdSb == null) {
							imgIdSb = new StringBuilder();
							imgIdSb.append(str.getFileId());
						} else {
							imgIdSb.append("," + str.getFileId());
						}
					}
					paramJson.put("fileId", imgIdSb.toString());
				}
				
				// The submit button only starts this task when `userId` is non-empty, so a
				// comma-joined id list is always sent here.
				paramJson.put("userId", userId);
				paramJson.put("objectId", objectId);
				return new JSONObject(ReqServer._postJson("http://server.example:12544", paramJson));
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;

		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (waitDlg != null && waitDlg.isShowing()) {
				waitDlg.close();
			}
			if (result != null) {
				try {
					if ("0".equals(result.getString("result"))) {
						// Returns the launching intent with `RESULT_OK` before finishing, so the
						// caller can tell the edit succeeded.
						Intent intent = getIntent();
						setResult(RESULT_OK, intent);
						finish();
						Toast.makeText(LegworkDetailActivity.this, "提交外勤记录成功", Toast.LENGTH_SHORT).show();
							} else {
						Toast.makeText(LegworkDetailActivity.this, "提交外勤记录失败",
								Toast.LENGTH_SHORT).show();
						Log.v("TAG", result.getString("result"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

	}

}
