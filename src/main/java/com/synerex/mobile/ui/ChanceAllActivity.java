/*
 * Shows one sales opportunity fetched from a server and lets the user claim it. onCreate reads a
 * Chance passed in the launching intent under "chance". findView then takes its id, starts a
 * background detail request, and wires up the visitor row and the header's right-hand claim label.
 * allChanceDetail and assignChance each build the same signed JSON request on a worker thread,
 * post it, and report to their own Handler: what 1 means failure, and what 2 carries the parsed
 * response. Both Handlers are created with the activity, so filling the views and finishing the
 * activity happen on the activity's thread rather than the worker thread.
 */
package com.synerex.mobile.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.util.NetUtils;
import com.synerex.mobile.R;
import com.synerex.mobile.entity.Chance;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.json.JsonRpcUtils;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.DimenUtil;
import com.synerex.mobile.util.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChanceAllActivity extends WrapActivity {
	private TextView chance_all_chancename_tv;
	private TextView chance_all_customname_tv;
	private TextView chance_all_productname_tv;
	private TextView chance_all_sale_account_tv;
	private TextView chance_all_sale_stage_tv;
	private TextView chance_all_account_date_tv;
	private TextView chance_all_remark_tv;
	private TextView chance_all_visitor_number_tv;
	private RelativeLayout chance_all_visitor_detail_rl;

	/**
	 * Set only from the "chance" intent extra; when that extra is absent, chanceId stays null and
	 * neither request is ever sent.
	 */
	private Chance chance;
	/**
	 * Filled only by the detail handler from "userList"; it stays null until a successful detail
	 * response arrives, and that value is what the visitor row hands on.
	 */
	private List<ContactPeople> visitors;

	private String chanceId;
	private TextView title;
	private TextView rightBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chance_all_layout);
		if (getIntent().getSerializableExtra("chance") != null) {
			chance = (Chance) getIntent()
					.getSerializableExtra("chance");
		}
		findView();
	}

	private void findView() {
		chance_all_chancename_tv = (TextView) findViewById(R.id.chance_all_chancename_tv);
		chance_all_customname_tv = (TextView) findViewById(R.id.chance_all_customname_tv);
		chance_all_productname_tv = (TextView) findViewById(R.id.chance_all_productname_tv);
		chance_all_sale_account_tv = (TextView) findViewById(R.id.chance_all_sale_account_tv);
		chance_all_sale_stage_tv = (TextView) findViewById(R.id.chance_all_sale_stage_tv);
		chance_all_account_date_tv = (TextView) findViewById(R.id.chance_all_account_date_tv);
		chance_all_remark_tv = (TextView) findViewById(R.id.chance_all_remark_tv);
		chance_all_visitor_detail_rl = (RelativeLayout) findViewById(R.id.chance_all_visitor_detail_rl);
		chance_all_visitor_number_tv = (TextView) findViewById(R.id.chance_all_visitor_number_tv);
		if(chance!=null){
			chanceId=chance.getChanceId();
		}
		/**
		 * 服务端获取机会详情
		 */
		if(NetUtils.hasNetwork(ChanceAllActivity.this)){
			// A null or empty id skips the request without any message; only a missing network
			// shows a toast.
			if(!TextUtils.isEmpty(chanceId)){
				allChanceDetail(chanceId);
			}
		}else{
			Toast.makeText(ChanceAllActivity.this, "请检查网络连接状况！ ", 1000).show();
		}
		
		// 访问人详情
		chance_all_visitor_detail_rl
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Opens the visitor list with "edit" set to false; if the details have not
						// loaded yet, the "visitors" extra is null.
						Intent intent = new Intent(ChanceAllActivity.this,
								ChanceEditVisitorActivity.class);
						intent.putExtra("visitors", (Serializable) visitors);
						intent.putExtra("edit", false);
						startActivity(intent);

					}
				});
		// addRightNewButton adds the claim label into the inherited rightTitle container and
		// returns that same container, so the click listener covers the whole right header area,
		// not just the label.
		rightTitle = addRightNewButton();
		rightTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				/**
				 * 领取
				 */
				if(NetUtils.hasNetwork(ChanceAllActivity.this)){
					// Claiming needs the same non-empty id that the detail request uses.
					if(!TextUtils.isEmpty(chanceId)){
						assignChance(chanceId);
					}
				}else{
					Toast.makeText(ChanceAllActivity.this, "请检查网络连接状况！ ", 1000).show();
				}
			}
		});
	}

	@SuppressLint("ResourceAsColor")
	private LinearLayout addRightNewButton() {
		rightBtn = new TextView(this);
		// The left padding is 10 raw pixels, while the right padding is 10 dp converted to pixels
		// by DimenUtil.dip.
		rightTitle.setPadding(10, 4, DimenUtil.dip(this, 10), 4);
		rightBtn.setText("领取");
		rightBtn.setTextColor(getResources().getColor(R.color.white));
		rightTitle.addView(rightBtn);
		rightBtn.setGravity(Gravity.RIGHT);
		return rightTitle;
	}

	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		// Both header containers are emptied first, so the title and the back button added here
		// are the only custom header content at this point.
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		title = (TextView) findViewById(R.id.title_maintitle);
		title.setText("销售机会详情");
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
		setImageByOriginalSize(backBtn, R.drawable.return_btn_selector,
				leftTitle);
		// This mirrors the right header: the dp-converted padding is on the outer (left) edge and
		// the raw 10 pixels on the inner edge.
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
	 * Receives claim results posted from the worker thread in assignChance; the response object in
	 * message 2 is read into obj but not used further.
	 */
	Handler assignChanceHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.d("handleMessage", "msg.what:" + msg.what);
			switch (msg.what) {
			case 1:
				Toast.makeText(ChanceAllActivity.this,
							"服务器数据异常！", 1000).show();
				break;
			case 2:
				JSONObject obj = (JSONObject) msg.obj;
				try {
					Toast.makeText(ChanceAllActivity.this,
							"领取机会成功！", 1000).show();
					// The result hands back the same intent this activity was started with, under
					// RESULT_OK, and then the screen closes.
					Intent intent = getIntent();
					setResult(RESULT_OK, intent);
					finish();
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
	 * The network is checked again inside the thread; if it is gone by then, no message is sent
	 * and the user sees nothing.
	 */
	public void assignChance(final String chanceId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (NetUtils.hasNetwork(ChanceAllActivity.this)) {
					String formatTimestamp = Util.formatTimeString();
					String formatTimestamp_base64 = Base64Utils
							.encode(formatTimestamp.getBytes());
					// The sign is "server" followed by the plain timestamp, hashed with Util.md5,
					// upper-cased, then Base64-encoded; the timestamp itself is sent
					// Base64-encoded as well.
					String sign_start = "server" + formatTimestamp;
					String signMd5 = Util.md5(sign_start).toUpperCase();
					String signBase64 = Base64Utils.encode(signMd5.getBytes());
					JSONObject paramJson = new JSONObject();
					try {
						paramJson.put("timestamp", formatTimestamp_base64);
						paramJson.put("sign", signBase64);
						paramJson.put(
								"service_Type",
								"ChanceService");
						paramJson
								.put("service_Method",
										"assignChance");
						// The caller's user id comes from shared preferences and falls back to an
						// empty string when none is stored.
						paramJson.put(
								"id",
								cta.sharedPreferences.getString(
										cta.LOGIN_USER_ID, ""));
						paramJson.put("chanceId", chanceId);
						Log.d("ChanceAllActivity", "领取机会,paramJson:" + paramJson);

						JSONObject response = new JSONObject(
								ReqServer
										._postJson(
												"http://server.example:12544",
												paramJson));
						Log.d("ChanceAllActivity", "领取机会,response:" + response);
						// Only a "result" of "0" counts as success; any other value sends message
						// 1, and a missing key, a failed post or an unparsable reply also end as
						// message 1 through the catch block.
						if((response.getString("result")).equals("0")){
							assignChanceHandle
							.sendMessage(assignChanceHandle.obtainMessage(
									2, response));
						}else{
							assignChanceHandle
							.sendMessage(assignChanceHandle.obtainMessage(
									1, null));
						}
					} catch (Exception e) {
						assignChanceHandle.sendMessage(assignChanceHandle
								.obtainMessage(
										1,
										null));
						e.printStackTrace();
					}
				}
			}
		}).start();
	}
	
	/**
	 * Receives detail results from allChanceDetail and copies the response fields into the views;
	 * message 1 only shows an error toast and leaves the views unchanged.
	 */
	Handler allChanceDetailHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.d("handleMessage", "msg.what:" + msg.what);
			switch (msg.what) {
			case 1:
				Toast.makeText(ChanceAllActivity.this,
							"服务器数据异常！", 1000).show();
				break;
			case 2:
				JSONObject response = (JSONObject) msg.obj;
				try {
					chance_all_chancename_tv.setText(response.getString("chanceName"));
					chance_all_customname_tv.setText(response.getString("customerName"));
					chance_all_productname_tv.setText(response.getString("productName"));
					// chanceAmount is read with getLong, so a fractional amount such as 1500.75 is
					// shown as "1500".
					chance_all_sale_account_tv.setText(String.valueOf(response.getLong("chanceAmount")));
					chance_all_sale_stage_tv.setText(response.getString("chanceStage"));
					chance_all_account_date_tv.setText(response.getString("chanceDate"));
					chance_all_remark_tv.setText(response.getString("chanceRemark"));
					
					// Each getString or getJSONArray throws on a missing key; the catch only logs,
					// so every view after the failing key keeps its old text, and visitors is left
					// as it was if the failure happens before the new list is created.
					JSONArray jsonArray = response.getJSONArray("userList");
					List<JSONObject> docJsonList = JsonRpcUtils.resolveJsonArray(jsonArray);
					// A new list replaces visitors on each successful response, so entries are
					// never duplicated across responses.
					visitors=new ArrayList<ContactPeople>();
					for (int i = 0; i < docJsonList.size(); i++) {
						 JSONObject obj=docJsonList.get(i);
						 ContactPeople people = new ContactPeople();
						 String userId=obj.getString("userId");
						 String username=obj.getString("username");
						 String headId=obj.getString("headId");
						 people.setUserId(userId);
						 people.setUserName(username);
						 people.setHeadId(headId);
						 visitors.add(people);
					}
					// The count shown is the number of userList entries, for example three entries
					// give "3人"; it is reached only if every entry had userId, username and
					// headId.
					chance_all_visitor_number_tv.setText(docJsonList.size()+"人");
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
	 * Uses the same signed request and message codes as assignChance, with service_Method set to
	 * detailChance instead of assignChance.
	 */
	public void allChanceDetail(final String chanceId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (NetUtils.hasNetwork(ChanceAllActivity.this)) {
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
						paramJson.put(
								"service_Type",
								"ChanceService");
						paramJson
								.put("service_Method",
										"detailChance");
						paramJson.put(
								"id",
								cta.sharedPreferences.getString(
										cta.LOGIN_USER_ID, ""));
						paramJson.put("chanceId", chanceId);
						Log.d("ChanceAllActivity", "机会详情,paramJson:" + paramJson);

						JSONObject response = new JSONObject(
								ReqServer
										._postJson(
												"http://server.example:12544",
												paramJson));
						Log.d("ChanceAllActivity", "机会详情,response:" + response);
						// As with claiming, only a "result" of "0" passes the whole response
						// object to the handler.
						if((response.getString("result")).equals("0")){
							allChanceDetailHandle
							.sendMessage(allChanceDetailHandle.obtainMessage(
									2, response));
						}else{
							allChanceDetailHandle
							.sendMessage(allChanceDetailHandle.obtainMessage(
									1, null));
						}
					} catch (Exception e) {
						allChanceDetailHandle.sendMessage(allChanceDetailHandle
								.obtainMessage(
										1,
										null));
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

}
