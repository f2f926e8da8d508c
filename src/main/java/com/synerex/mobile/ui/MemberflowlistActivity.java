/*
 * Lists member records for the createTime passed in the intent and opens the detail screen for a
 * tapped one. onCreate sets up the title and list, then getMemberflowList posts a signed
 * "joinOutList" request on a plain background thread. The thread hands the parsed response, or a
 * failure code, to memberFlowHandler, which runs on the main thread. There it builds MemberFile
 * objects and installs a new FlowMemberAdapter. A tapped item is passed as the "memberfile" extra
 * that MemberfileDetailActivity reads in its onCreate.
 */
package com.synerex.mobile.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.synerex.mobile.R;
import com.synerex.mobile.adapter.FlowMemberAdapter;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.entity.MemberFile;
import com.synerex.mobile.json.JsonRpcUtils;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.CommonData;
import com.synerex.mobile.util.DimenUtil;
import com.synerex.mobile.util.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberflowlistActivity extends WrapActivity {
	private Context context;
	private ListView member_flow_list;
	private FlowMemberAdapter dmfAdapter;
	/**
	 * Taken from the intent; it is sent as the request's createTime filter and also shown in the
	 * title when non-empty.
	 */
	private String createTime;
	TextView rightBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.member_flow_list);

		createTime = getIntent().getStringExtra("createTime");
		initTopMenu();

		initView();
		// Called after initView so member_flow_list is assigned before the handler can call
		// setAdapterData.
		getMemberflowList();

	}
	
	/**
	 * Each load builds a fresh adapter and replaces any earlier one, rather than updating it in
	 * place.
	 */
	private void setAdapterData(List<MemberFile> doc) {

		dmfAdapter = new FlowMemberAdapter(this, doc);
		member_flow_list.setAdapter(dmfAdapter);
	}
	
	private void initView() {
		
		member_flow_list = (ListView) findViewById(R.id.member_flow_list);
		member_flow_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(context,MemberfileDetailActivity.class);
				// The adapter item is cast to MemberFile and sent as a serializable extra under
				// the key the detail screen reads.
				intent.putExtra("memberfile", (MemberFile) dmfAdapter.getItem(position));
				startActivity(intent);
			}
		});
	}
	
	@Override
	public Button addLeftButton() {
		
		Button backBtn = new Button(this);
		setImageByOriginalSize(backBtn, R.drawable.return_btn_selector,
				leftTitle);
		leftTitle.setPadding(DimenUtil.dip(this, 10.0F), 4, 10,
				4);
		leftTitle.addView(backBtn);
		backBtn.setGravity(Gravity.LEFT);

		return backBtn;
	}
	
	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		
		TextView textView = (TextView) findViewById(R.id.title_maintitle);
		// The title shows the createTime extra when present, otherwise a fixed text.
		if (!TextUtils.isEmpty(getIntent().getStringExtra("createTime"))) {
			textView.setText(getIntent().getStringExtra("createTime"));
		}else{
			textView.setText("2015年12月");
		}
		
		Button button = addLeftButton();
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void getMemberflowList(){
		new Thread(new Runnable() 
		{
			@Override
			public void run() 
			{   
				// The timestamp has day precision (yyyyMMdd in the default time zone). The sign is
				// Base64 of the MD5 of a fixed prefix joined with that string, the same scheme as
				// the detail request.
				SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd");			
				String formatTimestamp = s.format(new Date());
				String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());
				String sign_start = "server"+formatTimestamp;
				String signMd5 = Util.md5(sign_start);
				String signBase64=Base64Utils.encode(signMd5.getBytes());

				JSONObject paramJson = new JSONObject();
				try {
					paramJson.put("timestamp", formatTimestamp_base64);
					paramJson.put("sign", signBase64);
					paramJson.put("service_Type", "UserRecordSearchService");
					paramJson.put("service_Method", "joinOutList");
					paramJson.put("id", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
					// regionId is sent only when cached login user data exists; otherwise the key
					// is left out of the request.
					if (Util.webUtil.isExistDataCache(CommonData.SAVE_LOGIN_USER_DATA)) {
						paramJson.put("regionId", ((ContactPeople) Util.webUtil.readObject(CommonData.SAVE_LOGIN_USER_DATA)).getRegionId());
					}
					paramJson.put("createTime", createTime);
					JSONObject resultJson = new JSONObject(ReqServer._postJson("http://server.example:12544",paramJson));
					// Message 2 carries the response JSON to the main thread, and any exception on
					// the way sends message 1 instead. The result code in the response is not
					// inspected here.
					memberFlowHandler.sendMessage(memberFlowHandler.obtainMessage(2, resultJson));
					
				} catch (Exception e) {
					e.printStackTrace();
					memberFlowHandler.sendEmptyMessage(1);
				}
			}
		}).start();
	}

	/**
	 * Created with the no-argument constructor while the activity is built, so it is tied to the
	 * main thread's looper and may touch views.
	 */
	Handler memberFlowHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Toast.makeText(MemberflowlistActivity.this, "获取列表数据失败", Toast.LENGTH_SHORT).show();
				break;
				
			case 2:
				JSONObject obj = (JSONObject) msg.obj;
				try {
					// If objectList is missing or any item lacks one of the keys read below, the
					// JSONException is only printed, no toast is shown, and the list keeps its
					// previous adapter.
					JSONArray objArray = obj.getJSONArray("objectList");
					List<JSONObject> docJsonList = JsonRpcUtils.resolveJsonArray(objArray);
					List<MemberFile> mfList = new ArrayList<MemberFile>();
					for (JSONObject jsonPr : docJsonList) {
						MemberFile mf = new MemberFile();
						
						String objectId = jsonPr.getString("objectId");
						String companyName = jsonPr.getString("companyName");
						String departmentName = jsonPr.getString("departmentName");
						String username = jsonPr.getString("username");
						String createTime = jsonPr.getString("createTime");
						String headId = jsonPr.getString("headId");
						String userId = jsonPr.getString("userId");
						
						mf.setObjectId(objectId);
						mf.setCompanyName(companyName);
						mf.setDepartmentName(departmentName);
						mf.setUsername(username);
						mf.setCreateTime(createTime);
						mf.setHeadId(headId);
						mf.setUserId(userId);
						mf.setType(jsonPr.getString("type"));
						
						mfList.add(mf);
					}
					// The whole list is applied at once, only after every item parsed
					// successfully.
					setAdapterData(mfList);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
				
			default:
				break;
			}
		}
	};
}
