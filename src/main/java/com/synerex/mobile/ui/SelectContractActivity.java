/*
 * Lists the user's contracts for picking. On creation, if the device is online, a background task
 * posts a signed request for up to 100 contracts starting at row 1. It parses the reply into
 * ContractBean objects, and on the UI thread it hands them to the adapter. Tapping a row returns
 * that contract under the extra key CONTRACT with RESULT_OK and closes the screen. A shared
 * WaitDialog covers the load, and failures end in a toast or a log line with no retry.
 */
package com.synerex.mobile.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.synerex.mobile.R;
import com.synerex.mobile.entity.ContractBean;
import com.synerex.mobile.json.JsonRpcUtils;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.CalendarUtil;
import com.synerex.mobile.util.DimenUtil;
import com.synerex.mobile.util.PhoneState;
import com.synerex.mobile.util.Util;
import com.synerex.mobile.view.WaitDialog;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectContractActivity extends WrapActivity {
    private ListView listView;
    private ContractAdapter adapter;
    private WaitDialog waitDlg;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listview);
		initComponents();
		PhoneState phoneState = new PhoneState(cta);//判断网络是否连接
		// Offline, no task runs and the list stays empty; only a toast is shown.
		if(phoneState.isConnectedToInternet()){
			new GetContractListTask().execute();
		}else {
			Toast.makeText(this, "请检查网络状态是否正常", Toast.LENGTH_SHORT).show();
		}
	}
	
	private void initComponents(){
        listView = (ListView)findViewById(R.id.listview);
        listView.setDivider(getResources().getDrawable(R.drawable.line));
        adapter = new ContractAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Intent data = new Intent();
				// The ContractBean at the tapped position is placed in the result Intent for the
				// caller.
				data.putExtra("CONTRACT", adapter.getItem(position));
				setResult(Activity.RESULT_OK, data);
				finish();
			}
		});
	}

	private class GetContractListTask extends AsyncTask<Void, Void, String>{
		/**
		 * Filled in doInBackground and read in onPostExecute; it stays null when the reply carries
		 * an error code or parsing fails before the first record.
		 */
		private List<ContractBean> lists;

		@Override
		protected void onPreExecute() {
			// The dialog is created once and kept on the activity; a later run of the task reuses
			// it with the refresh text instead of the loading text.
			if (waitDlg == null) {
				waitDlg = new WaitDialog(SelectContractActivity.this);
				waitDlg.setStyle(1);
				waitDlg.setText("正在加载数据");
			} else {
				waitDlg.setText("正在刷新数据");
			}
			waitDlg.show();
			super.onPreExecute();
		}
		
		@Override
		protected String doInBackground(Void... params) {		
			try {
				// timestamp and sign derive from this same time string; sign is the Base64 of the
				// MD5 text of a fixed prefix joined to it.
				String time = Util.formatTimeString();// 时间戳
				String timestamp = Base64Utils.encode(time.getBytes());// 时间戳base64(放在参数里发送过去)
				String sign = "server" + time;// 签名字符串
				String md5 = Util.md5(sign);
				String signBase64 = Base64Utils.encode(md5.getBytes());// 最终签名
				JSONObject paramJson = new JSONObject();
				paramJson.put("timestamp", timestamp);
				paramJson.put("sign", signBase64);
				paramJson.put("service_Type", "ContractSearchService");
				paramJson.put("service_Method", "objectList");// 获取合同接口
				paramJson.put("id", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
				// Both paging values are sent as strings, from row 1 with at most 100 rows; no
				// later page is requested anywhere here.
				paramJson.put("startNumber", String.valueOf(1));// 开始条数
				paramJson.put("pageSize", String.valueOf(100));// 每页条数
				JSONObject result = new JSONObject(ReqServer._postJson("http://server.example:12544", paramJson));// 提交数据给服务器
				// A result code other than "0" is returned as is so onPostExecute can report it;
				// "0" means the records follow in objectList.
				if (!"0".equals(result.getString("result"))) {
					// 返回错误码
					return result.getString("result");// 网络请求失败
				} else {
					JSONArray mJsonArray = result.getJSONArray("objectList");
					List<JSONObject> recordList = JsonRpcUtils.resolveJsonArray(mJsonArray);
					if (lists == null) {
						lists = new ArrayList<ContractBean>();
					}
					// Each record must carry all seven keys; a missing one throws JSONException,
					// which ends the loop and returns null, so records already added are not
					// shown.
					for (JSONObject jsnews : recordList) {
						ContractBean c = new ContractBean();
						c.setObjectId(jsnews.getString("objectId"));
						c.setTitle(jsnews.getString("title"));
						c.setUsername(jsnews.getString("username"));
						c.setCode(jsnews.getString("code"));
						c.setStatus(jsnews.getString("status"));
						c.setFileNum(jsnews.getString("fileNum"));
						c.setCreateTime(jsnews.getString("createTime"));
						lists.add(c);
					}
					return result.getString("result");// 网络请求成功
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Null tells onPostExecute that an exception occurred, and it only logs it.
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The dialog is closed before the result is examined, so it is dismissed on every
			// outcome.
			if (waitDlg != null && waitDlg.isShowing()) {
				waitDlg.close();
			}
			if (result == null) {
				Log.v("TAG", "==_______result is null");
			} else{
				if ("0".equals(result)) {
					// A success code with no records shows 没有数据 and leaves the adapter as it was.
					if (lists == null || lists.isEmpty()) {
						Toast.makeText(SelectContractActivity.this, "没有数据", Toast.LENGTH_SHORT).show();
					}else {
						// The adapter takes this list object itself; notifyDataSetChanged makes
						// the ListView redraw from it.
						adapter.setList(lists);
						adapter.notifyDataSetChanged();
					}
					
				}else {
					Toast.makeText(SelectContractActivity.this, "加载数据失败", Toast.LENGTH_SHORT).show();
					Log.v("TAG", "==_______result is " + result);
				}
			}
		}
		
	}

	
	private class ContractAdapter extends BaseAdapter {
		
		private List<ContractBean> lists;
		
		public ContractAdapter() {
			// Starts empty so the ListView can bind before the task returns.
			lists = new ArrayList<ContractBean>();
			
		}
		
		@Override
		public int getCount() {
			return lists.size();
		}
		
		/**
		 * Replaces the backing list reference only; callers must call notifyDataSetChanged
		 * afterwards.
		 */
		public void setList(List<ContractBean> lists){
			this.lists = lists;
		}
		
		@Override
		public ContractBean getItem(int position){
			return lists.get(position);
		}
		
		@Override
		public long getItemId(int id) {
			return id;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent){
			Holder holder;
			// A Holder inflates its own row in its field initialisers, so creating one is what
			// produces a new view; the tag keeps it for reuse.
			if (convertView == null){
				holder = new Holder();
				convertView = holder.view;
				convertView.setTag(holder);
			} else {
				holder = (Holder)convertView.getTag();
			}
			ContractBean cb = getItem(position);
			// Status "2" shows the selected icon; any other value, null included, shows the
			// unselected one.
			if ("2".equals(cb.getStatus())) {
				holder.remind_iv.setImageResource(R.drawable.photo_select);
			} else {
				holder.remind_iv.setImageResource(R.drawable.photo_no_select);
			}
			holder.name_tv.setText(cb.getTitle());
			holder.loaderName_tv.setText(cb.getUsername());
			holder.identifier_tv.setText(cb.getCode());
			// The attachment label is hidden only when fileNum is exactly "0"; null or any other
			// value shows it.
			if ("0".equals(cb.getFileNum())) {
				holder.isHaveFile_tv.setVisibility(View.GONE);
			} else {
				holder.isHaveFile_tv.setVisibility(View.VISIBLE);
			}
			try {
				// createTime is parsed as yyyy-MM-dd HH:mm:ss and shown as yyyy年MM月dd日, dropping
				// the time of day; on a ParseException setText is skipped.
				holder.createTime_tv.setText(CalendarUtil.getInstance().transFormat(cb.getCreateTime(), "yyyy-MM-dd HH:mm:ss", "yyyy年MM月dd日"));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			return convertView;			
		}
		
		class Holder{
			 /**
			  * Field initialisers run in order, so view must be inflated before the lookups below
			  * use it.
			  */
			 View view = LayoutInflater.from(SelectContractActivity.this).inflate(R.layout.contract_item, null);
		        ImageView remind_iv = (ImageView)view.findViewById(R.id.remind_iv);//状态图标
		        TextView name_tv = (TextView)view.findViewById(R.id.name_tv);//合同名称
				TextView createTime_tv = (TextView)view.findViewById(R.id.createTime_tv);//创建时间
		    	TextView loaderName_tv = (TextView)view.findViewById(R.id.loaderName_tv);//发起人
		    	TextView identifier_tv = (TextView)view.findViewById(R.id.identifier_tv);//编号
		    	TextView isHaveFile_tv = (TextView)view.findViewById(R.id.isHaveFile_tv);//附件
		    	
		}
	}

	
	
	
	/**
	 * 顶部菜单条
	 */
	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		// Both sides of the inherited bar are emptied and only a back button is added, so a result
		// is returned only through a row tap.
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		TextView tv_center = (TextView) findViewById(R.id.title_maintitle);
		tv_center.setText("合同");

		Button button = addLeftButton();
		button.setOnClickListener(new View.OnClickListener() {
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
  		// Only the left padding is scaled by density; the other values are raw pixels.
  		leftTitle.setPadding(DimenUtil.dip(this, 10), 4, 10, 4);
  		leftTitle.addView(backBtn);
  		backBtn.setGravity(Gravity.LEFT);
  		return backBtn;
  	}
}
