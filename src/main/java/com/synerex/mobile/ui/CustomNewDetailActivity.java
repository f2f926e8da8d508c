/*
 * Shows one customer's company details and the follow-up records the service holds for that
 * customer. onCreate reads the Customer passed in the Intent under CUSTOMER, fills the text fields
 * from it and attaches an empty RecordAdapter. When a network is available, it then starts
 * GetFollowRecordTask. That task posts a signed comList request for up to 100 records, turns each
 * returned object into a FollowRecord, and on success hands the list to the adapter.
 */
package com.synerex.mobile.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.util.NetUtils;
import com.synerex.mobile.R;
import com.synerex.mobile.adapter.RecordAdapter;
import com.synerex.mobile.entity.Customer;
import com.synerex.mobile.entity.FollowRecord;
import com.synerex.mobile.json.JsonRpcUtils;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.DimenUtil;
import com.synerex.mobile.util.Util;
import com.synerex.mobile.view.WaitDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomNewDetailActivity extends WrapActivity {
	private TextView custom_detail_new_name_tv;//公司名称
	private TextView custom_detail_new_url_tv;//公司网址
	private TextView custom_detail_new_telephone_tv;//公司电话
	private TextView custom_detail_new_fax_tv;//公司传真
	private TextView custom_detail_new_address_tv;//公司地址
	private ListView custom_detail_new_recordlist_lv;//跟进记录列表
	private Customer customer;
	private RecordAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_detail_new);
		// The Intent must carry a Customer, because findView dereferences it right away.
		customer = (Customer) getIntent().getSerializableExtra("CUSTOMER");
		findView();
	}
	
	private void findView() {
		custom_detail_new_name_tv = (TextView)findViewById(R.id.custom_detail_new_name_tv);
		custom_detail_new_url_tv = (TextView)findViewById(R.id.custom_detail_new_url_tv);
		custom_detail_new_telephone_tv = (TextView)findViewById(R.id.custom_detail_new_telephone_tv);
		custom_detail_new_fax_tv = (TextView)findViewById(R.id.custom_detail_new_fax_tv);
		custom_detail_new_address_tv = (TextView)findViewById(R.id.custom_detail_new_address_tv);
		custom_detail_new_recordlist_lv = (ListView)findViewById(R.id.custom_detail_new_recordlist_lv);
		
		custom_detail_new_name_tv.setText(customer.getName());
		custom_detail_new_url_tv.setText(customer.getUrl());
		custom_detail_new_telephone_tv.setText(customer.getTelephone());
		custom_detail_new_fax_tv.setText(customer.getFax());
		custom_detail_new_address_tv.setText(customer.getAddress());
		adapter = new RecordAdapter(this);
		custom_detail_new_recordlist_lv.setAdapter(adapter);
		if(NetUtils.hasNetwork(this)){
			new GetFollowRecordTask().execute();
		}else{
			Toast.makeText(this, "请检查网络连接状况", 1000).show();
		}
	}
	
	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		((TextView) findViewById(R.id.title_maintitle)).setText("客户详情");
		Button button = addLeftButton();// 添加左边按钮
		button.setOnClickListener(new View.OnClickListener() {// 实现左边按钮点击事件方法
					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}

	@Override
	public Button addLeftButton() {
		Button backBtn = new Button(this);// 定义返回按钮
		setImageByOriginalSize(backBtn, R.drawable.return_btn_selector, leftTitle);
		leftTitle.setPadding(DimenUtil.dip(this, 10), 4, 10, 4);
		leftTitle.addView(backBtn);
		backBtn.setGravity(Gravity.LEFT);
		return backBtn;
	}
	
	/**
	 * Loads the follow-up records once; each task instance has its own wait dialog and record
	 * list.
	 */
	private class  GetFollowRecordTask extends AsyncTask<Void, Void, String>{
		private WaitDialog waitDlg;
		private List<FollowRecord> lists;
		@Override
		protected void onPreExecute() {
			if(waitDlg == null){
				waitDlg = new WaitDialog(CustomNewDetailActivity.this);
				waitDlg.setStyle(1);
			}
			waitDlg.setText("正在加载数据,请稍后");
			waitDlg.show();
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(Void... params) {
			try {
				//md5
				String formatTimestamp = Util.formatTimeString();//当前时间
				String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());//base64编码
				String sign_start = "server" + formatTimestamp;
				String signMd5 = Util.md5(sign_start);
				//base64
				String signBase64 = Base64Utils.encode(signMd5.getBytes());

				JSONObject paramJson = new JSONObject();
				paramJson.put("timestamp", formatTimestamp_base64);
				paramJson.put("sign", signBase64);
				paramJson.put("service_Type", "CustomerSearchService");
				paramJson.put("service_Method", "comList");
				// id is the logged-in user id, or an empty string when none is stored.
				paramJson.put("id", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
				paramJson.put("customerId", customer.getId());
				// Requests a single page starting at 1 with size 100, so this screen asks for at
				// most 100 records.
				paramJson.put("startNumber", String.valueOf(1));
				paramJson.put("pageSize", String.valueOf(100));
				JSONObject result = new JSONObject(ReqServer._postJson("http://www.service-host.example:12544", paramJson));
				// A non-zero result code is returned as it is, and no records are parsed.
				if(!"0".equals(result.getString("result"))){
					return result.getString("result");
				}
				JSONArray mJsonArray = result.getJSONArray("comList");
				List<JSONObject> recordList = JsonRpcUtils.resolveJsonArray(mJsonArray);
				if(lists == null){
					lists = new ArrayList<FollowRecord>();
				}
				// Every listed key must be present in each record. One missing key throws
				// JSONException and the whole load returns null, discarding any records already
				// parsed.
				for(JSONObject jsnews : recordList){
					FollowRecord fr = new FollowRecord();
					fr.setId(jsnews.getString("comId"));
					fr.setUserId(jsnews.getString("userId"));
					fr.setHeadId(jsnews.getString("headId"));
					fr.setUsername(jsnews.getString("username"));
					fr.setCreateTime(jsnews.getString("createTime"));
					fr.setContent(jsnews.getString("content"));
					fr.setDeviceType(jsnews.getString("deviceType"));
					fr.setReplyId(jsnews.getString("replyId"));
					fr.setReplyname(jsnews.getString("replyname"));
					
					lists.add(fr);
				}
				return result.getString("result");
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Null means the request or parsing failed; onPostExecute then only writes a log line.
			return null;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The dialog is closed only if it is still showing.
			if(waitDlg != null){
				if(waitDlg.isShowing()){
					waitDlg.close();
				}
			}
			if(result == null){
				Log.v("TAG", "==_______result is null");
			}else{
				// A zero result with no records shows a no-data toast instead of updating the
				// adapter.
				if("0".equals(result)){
					if(lists == null || lists.isEmpty()){
						Toast.makeText(CustomNewDetailActivity.this, "没有跟进记录数据", Toast.LENGTH_SHORT).show();
					}else{
						adapter.setLists(lists);
						adapter.notifyDataSetChanged();
					}
				}else{
					Toast.makeText(CustomNewDetailActivity.this, "加载数据失败", Toast.LENGTH_SHORT).show();
					Log.v("TAG", "==_______result is " + result);
				}
			}
		}
		
	}
}
