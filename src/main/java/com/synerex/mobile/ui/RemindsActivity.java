/*
 * Shows the signed-in user's reminders in a pull-to-refresh list that is loaded page by page from
 * a JSON server. onCreate inflates the layout and calls findView, which wires the adapter and
 * starts the first load behind a wait dialog. getDatas builds a timestamped, signed request and
 * runs GetDataTask. That task's background step parses remindList into the shared remindsList
 * field, and its post step either clears and refills the adapter or appends to it, depending on
 * currentpage. The title-bar buttons close the screen or open the create screen, and
 * onActivityResult merges reminders returned by the create and detail screens into the list.
 */
package com.synerex.mobile.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.synerex.mobile.R;
import com.synerex.mobile.adapter.RemindsAdapter;
import com.synerex.mobile.entity.Reminds;
import com.synerex.mobile.json.JsonRpcUtils;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.DimenUtil;
import com.synerex.mobile.util.PhoneState;
import com.synerex.mobile.util.Util;
import com.synerex.mobile.view.WaitDialog;
import com.synerex.mobile.view.pullToRefreshListView.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemindsActivity extends WrapActivity {
	/**
	 * Request code for the create screen; onActivityResult handles it as case 1.
	 */
	private int JUMP_CREATE = 1;
	/**
	 * Request code for the detail screen; onActivityResult handles it as case 2.
	 */
	private int JUMP_DETAIL = 2;
	private com.synerex.mobile.view.pullToRefreshListView.PullToRefreshListView remind_listview;
    private RemindsAdapter adapter;
	
    private TextView title;
    /**
     * Page last requested. getDatas sets it before sending the request, onPostExecute clears the
     * adapter when it is 1, and a pull-up asks for currentpage + 1.
     */
    private int currentpage;
    
    /**
     * Filled on the background thread in GetDataTask.doInBackground, then read and reset to null
     * in onPostExecute.
     */
    private List<Reminds> remindsList;
	private View activityView;
    
    private WaitDialog waitDlg;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activityView = getLayoutInflater().inflate(R.layout.reminds, null);
		setContentView(activityView);
		// Has to follow setContentView, because findViewById only finds the list once the inflated
		// layout is set.
		findView();
	}
	private void initTop() {
		remind_listview=(com.synerex.mobile.view.pullToRefreshListView.PullToRefreshListView) findViewById(R.id.remind_listview);
	}

	private void findView() {
		initTop();
		initPullToRefreshListView(remind_listview);
	}
	
	/**
	 * Creates the wait dialog once and reuses it. The dialog is closed either by onPostExecute or
	 * by getDatas when there is no connection.
	 */
	private void addDate(){
		if (waitDlg == null) {
			waitDlg = new WaitDialog(this);
			waitDlg.setStyle(1);
		}
		waitDlg.setText("正在加载数据，请稍等");
		waitDlg.show();
		getDatas(1,1);
	}
	
	public void initPullToRefreshListView(com.synerex.mobile.view.pullToRefreshListView.PullToRefreshListView rtflv){
		// BOTH enables pull-down, which reloads page 1, and pull-up, which loads the next page.
		rtflv.setMode(PullToRefreshBase.Mode.BOTH);
		rtflv.setOnRefreshListener(new MyOnRefreshListener2(rtflv));
		adapter = new RemindsAdapter(this);
		adapter.setOnItemClickListener(new RemindsAdapter.OnItemClick() {
			@Override
			public void onItemClick(int position) {
				Intent intent = new Intent(RemindsActivity.this, ReminddetailActivity.class);
				Bundle bundle = new Bundle();
				// The tapped reminder goes to the detail screen as a Serializable extra, and any
				// edited copy comes back through onActivityResult case 2.
				Reminds remind=adapter.getItem(position);
				bundle.putSerializable("remind", remind);
				intent.putExtras(bundle);
				RemindsActivity.this.startActivityForResult(intent, JUMP_DETAIL);
			}
		});
		remind_listview.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		// The adapter is attached before the first load, so onPostExecute already has a list to
		// fill.
		addDate();
	}

	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		// Removes whatever the base initTopMenu put in the title bar before this screen's back and
		// create buttons are added.
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		title = (TextView) findViewById(R.id.title_maintitle);
		title.setText("提醒");
		Button button = addLeftButton();
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView tv_faqi = addRightButton();
		tv_faqi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RemindsActivity.this,CreateRemindActivity.class);
				RemindsActivity.this.startActivityForResult(intent, JUMP_CREATE);
			}
		});

	}

	@Override
	public TextView addRightButton() {
		tv_finish.setVisibility(View.VISIBLE);
		tv_finish.setText("创建");
		// 将按钮加入TitleBar
		rightTitle.addView(tv_finish);
		return tv_finish;
	};

	@Override
	public Button addLeftButton() {
		Button backBtn = new Button(this);
		setImageByOriginalSize(backBtn, R.drawable.return_btn_selector,leftTitle);
		leftTitle.setPadding(DimenUtil.dip(this, 10), 4, 10, 4);
		leftTitle.addView(backBtn);
		backBtn.setGravity(Gravity.LEFT);
		return backBtn;
	}
	
	class MyOnRefreshListener2 implements PullToRefreshBase.OnRefreshListener2<ListView>{
		public MyOnRefreshListener2(com.synerex.mobile.view.pullToRefreshListView.PullToRefreshListView ptflv){
		}
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Formats the current time as the last-updated label shown on the pull-down header.
			String label = DateUtils.formatDateTime(getApplicationContext(),System.currentTimeMillis(),DateUtils.FORMAT_SHOW_TIME	| DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
			// Update the LastUpdatedLabel
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			getDatas(1,1);
		}
		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			getDatas(currentpage + 1, 1);
		}	
	}
	
	public void getDatas(int pageIndex, int action){
		// With no connection nothing is sent. The dialog and refresh spinner are stopped here
		// instead, so the list does not stay in its loading state.
		if(new PhoneState(this).isConnectedToInternet()){
			currentpage=pageIndex;
			String formatTimestamp = Util.formatTimeString();
			String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());
			// The sign is the Base64 of Util.md5 applied to "server" followed by the plain
			// timestamp. The timestamp itself is also sent in Base64, so both sides can derive the
			// same sign.
			String sign_start = "server" + formatTimestamp;
			String signMd5 = Util.md5(sign_start);
			String signBase64 = Base64Utils.encode(signMd5.getBytes());
			JSONObject paramJson = new JSONObject();
			try {				
				paramJson.put("timestamp", formatTimestamp_base64);
				paramJson.put("sign", signBase64);
				paramJson.put("service_Type", "RemindSearchService");
				paramJson.put("service_Method", "remindList");
				
				paramJson.put("id", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
				// startNumber carries the page index itself, for example 2 on the first pull-up,
				// with pageSize fixed at 25.
				int startNum = pageIndex;
				paramJson.put("startNumber", String.valueOf(startNum));
				paramJson.put("pageSize", String.valueOf(25));
				new GetDataTask(paramJson).execute();
			} catch (JSONException e) {
				e.printStackTrace();
			}
	
		}else{
				if(waitDlg!=null){
					if (waitDlg.isShowing()) {waitDlg.close();}
				}
				remind_listview.onRefreshComplete();
		}
	}
	
	class GetDataTask extends AsyncTask<Void, Void, JSONObject>{
		private JSONObject mParamJson;
		public GetDataTask(JSONObject paramJson){
			mParamJson = paramJson;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected JSONObject doInBackground(Void... params) {
			try {
				// Posts the parameters and parses the reply. Any exception in the request or the
				// parsing is caught, and null is returned, which onPostExecute treats as a
				// failure.
				JSONObject object = new JSONObject(ReqServer._postJson("http://www.server.example:12544",mParamJson));
				Log.v("LEAVES_TAG","=======___result:"+object.getString("result"));
					JSONArray typesJsonArray = object.getJSONArray("remindList");
					List<JSONObject> auditList = JsonRpcUtils.resolveJsonArray(typesJsonArray);
					remindsList = new ArrayList<Reminds>();
					for (JSONObject jsnews : auditList) {
						Reminds remind = new Reminds();
						remind.setId(jsnews.getString("remindId"));
						remind.setTitle(jsnews.getString("title"));
						remind.setDegree(jsnews.getString("levels"));
						remind.setState(jsnews.getString("status"));
						// The user id comes from the stored login id, not from the server reply.
						remind.setUserId(cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
						remindsList.add(remind);
					}
					return object;
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onPostExecute(JSONObject result) {
			// The dialog and the refresh spinner are stopped first, on both success and failure.
			if(waitDlg.isShowing()){waitDlg.close();}
			remind_listview.onRefreshComplete();
			if (result == null) {
				remindsList = null;
			}else{
				super.onPostExecute(result);
				try {
					// Only a result of "0" changes the list. On page 1 the old items are cleared
					// first, so a pull-down replaces the list instead of duplicating it.
					if(result.getString("result").equals("0")){
						if(currentpage==1){
							adapter.clear();
						}
						adapter.addReminds(remindsList);
                        adapter.notifyDataSetChanged();
					}
					remindsList=null;
				} catch (JSONException e) {
					e.printStackTrace();
				}}
		}
	}
		@Override
		protected void onActivityResult(int requestCode, int resultCode,Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// Results without data or without RESULT_OK are ignored.
			if(!(data==null)&&resultCode==RESULT_OK){
				switch (requestCode) {
				case 1:
					Reminds reminds_new=(Reminds) data.getSerializableExtra("reminds");
					if(reminds_new!=null){ //创建提醒后，将提醒添加到现有列表中
						// A newly created reminder is put at the top of the list without reloading
						// from the server.
						adapter.addReminds(0,reminds_new);
						adapter.notifyDataSetChanged();
					}
					break;
				case 2:
					Reminds reminds_native=(Reminds) data.getSerializableExtra("reminds");
					if(reminds_native!=null){ //如果用户更新了提醒，删除已有提醒，然后将更新后的提醒添放在开头
						// Finds the old copy by id and removes it. The break ends the for-each
						// right after the removal, so iteration does not continue over the changed
						// list.
						for(Reminds remind:adapter.remindlist){
							if(remind.getId().equals(reminds_native.getId())){
								adapter.remindlist.remove(remind);
								break;
							}
						}
						adapter.addReminds(0,reminds_native);
						adapter.notifyDataSetChanged();
					}
					break;
				default:
					break;
				}
			}
		}
}
